package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.ClashPower;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Feeds vows into the JujutsuCraft domain-clash roll.
 *
 * <p>Replaces the clash margin constant with the value {@link ClashPower}
 * computes from both fighters and their domain powers.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure", remap = false)
public class ClashPowerMixin {

    @ModifyConstant(method = "execute",
            constant = @Constant(doubleValue = 10.0, ordinal = 3), remap = false)
    private static double vowforge$clashMargin(double margin, LevelAccessor world, double x, double y, double z,
                                               Entity entity, @Local(name = "domainPower1") double domainPower1,
                                               @Local(name = "domainPower2") double domainPower2,
                                               @Local(name = "entityiterator") Entity opponent) {
        return ClashPower.margin(margin, entity, domainPower1, opponent, domainPower2);
    }
}
