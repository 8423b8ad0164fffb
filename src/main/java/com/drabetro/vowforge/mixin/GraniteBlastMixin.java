package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.VowLimits;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets Granite Blast (both forms) be held past JujutsuCraft's charge cap.
 *
 * <p>{@link VowLimits#chargeHead} runs at HEAD of each charge tick, before the
 * procedure grows {@code cnt6}, so a held charge is pinned below the force-release
 * point before JJC can release it.
 */
@Mixin(targets = {"net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure",
        "net.mcreator.jujutsucraft.procedures.GraniteBlast2Procedure"}, remap = false)
public abstract class GraniteBlastMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$chargeHead(LevelAccessor world, double x, double y, double z, Entity entity,
                                            CallbackInfo ci) {
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, entity);
    }
}
