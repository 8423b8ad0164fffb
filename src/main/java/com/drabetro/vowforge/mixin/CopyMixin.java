package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.RikaCovenant;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Rika's Covenant: Copy works without Rika manifested.
 *
 * <p>JujutsuCraft's "is Rika here?" answer in its Copy procedure is passed through
 * {@link RikaCovenant#rikaPresent}, so a covenant-vowed player copies without her.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.CopyTechniqueProcedure", remap = false)
public abstract class CopyMixin {

    @ModifyExpressionValue(method = "execute", remap = false,
            at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RikaManifestedProcedure;"
                    + "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z"))
    private static boolean vowforge$rikaPresent(boolean jjcReal, LevelAccessor world, Entity entity, Entity sourceentity) {
        return RikaCovenant.rikaPresent(jjcReal, entity);
    }
}
