package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.RikaCovenant;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rika's seal: a seal-vowed caster's Pure Love beam is cancelled before it fires.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.TechniquePureLoveProcedure", remap = false)
public abstract class PureLoveMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void vowforge$sealBeam(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // sealBeam clears the skill and PRESS_Z; the beam itself is skipped here.
        if (RikaCovenant.sealBeam(entity)) ci.cancel();
    }
}
