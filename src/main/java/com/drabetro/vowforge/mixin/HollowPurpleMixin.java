package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.VowLimits;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets Hollow Purple be charged past JujutsuCraft's cap (Unlimited Purple).
 *
 * <p>Same HEAD hook as {@link GraniteBlastMixin}, for the PURPLE charge.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure", remap = false)
public abstract class HollowPurpleMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$chargeHead(LevelAccessor world, double x, double y, double z, Entity entity,
                                            CallbackInfo ci) {
        VowLimits.chargeHead(VowLimits.Kind.PURPLE, entity);
    }
}
