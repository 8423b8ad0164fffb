package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.VowBlackFlash;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds Black Flash vows into JujutsuCraft's melee strike.
 *
 * <ul>
 *   <li>HEAD / RETURN - the striker is pushed on {@link VowBlackFlash}'s stack and popped again,
 *       so the two hooks below read that striker's vows.</li>
 *   <li>{@code bfRolls} - the Black Flash roll is drawn once more per extra roll and the lowest
 *       draw counts, so any draw under JJC's chance is a Black Flash.</li>
 *   <li>{@code bfMult} - JJC's x4.0 Black Flash damage is multiplied by the vow multiplier.</li>
 * </ul>
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.RangeAttackProcedure", remap = false)
public abstract class BlackFlashMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$bfPush(LevelAccessor world, double x, double y, double z, Entity entity,
                                        CallbackInfo ci) {
        VowBlackFlash.push(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void vowforge$bfPop(LevelAccessor world, double x, double y, double z, Entity entity,
                                       CallbackInfo ci) {
        VowBlackFlash.pop();
    }

    @WrapOperation(method = "execute", remap = false,
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;random()D"))
    private static double vowforge$bfRolls(Operation<Double> original) {
        double roll = original.call();
        for (int i = VowBlackFlash.extraRolls(); i > 0; i--) roll = Math.min(roll, original.call());
        return roll;
    }

    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 4.0), remap = false)
    private static double vowforge$bfMult(double mult) {
        // For example, x4.0 with a 10 % Impact vow becomes x4.4.
        return mult * VowBlackFlash.multiplier();
    }
}
