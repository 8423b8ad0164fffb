package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.VowLimits;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hairpin Chain: on the impact tick every Nail-marked entity nearby erupts at once.
 *
 * <p>{@link VowLimits#hairpinHead} runs at HEAD and clears the marks it sets off, so
 * JujutsuCraft's own one-per-tick detonation finds nothing left to do.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.HairpinProcedure", remap = false)
public abstract class HairpinMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$hairpin(LevelAccessor world, double x, double y, double z, Entity entity,
                                         CallbackInfo ci) {
        VowLimits.hairpinHead(entity);
    }
}
