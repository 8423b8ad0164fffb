package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.ClashPower;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feeds vows into Jujutsu Slop's domain clashes.
 *
 * <p>This mirrors {@link ClashPowerMixin} for the Jujutsu Slop clash engine:
 * the value returned by {@code DomainClashes.power(LivingEntity)} is scaled
 * by {@link ClashPower#factor} at RETURN, leaving the original computation
 * intact.
 */
@Mixin(targets = "com.stovetoptoad.jujutsuslop.domain.clash.DomainClashes", remap = false)
public class SlopClashPowerMixin {

    @Inject(method = "power", at = @At("RETURN"), cancellable = true, remap = false)
    private static void vowforge$clashPower(LivingEntity entity, CallbackInfoReturnable<Double> cir) {
        double factor = ClashPower.factor(entity);
        // At 1.0 the original return value is kept as it is. Otherwise it is scaled, e.g. power 40
        // with factor 1.5 gives 60.
        if (factor != 1.0D) {
            cir.setReturnValue(cir.getReturnValue() * factor);
        }
    }
}
