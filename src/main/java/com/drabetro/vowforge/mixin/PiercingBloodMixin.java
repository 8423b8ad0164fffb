package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.server.VowLimits;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Piercing Blood held past JujutsuCraft's cap (Overflow), and its beam widened by the charge.
 *
 * <ul>
 *   <li>{@code chargeHead} - HEAD - the PIERCING charge tick, as in {@link GraniteBlastMixin}.</li>
 *   <li>{@code bloodRange} - HEAD, after chargeHead - while the release window is open the beam's
 *       {@code Range} is scaled by {@link VowLimits#scaleRange}; RETURN puts the old value back,
 *       so each tick scales from JJC's own width.</li>
 * </ul>
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure", remap = false)
public abstract class PiercingBloodMixin {

    /** Range before scaling, or -1 when this call scaled nothing. */
    @Unique private static double vowforge$oldRange = -1;

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$chargeHead(LevelAccessor world, double x, double y, double z, Entity entity,
                                            CallbackInfo ci) {
        VowLimits.chargeHead(VowLimits.Kind.PIERCING, entity);
    }

    /** Declared after chargeHead, so a release on this tick already opens the window. */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$bloodRange(LevelAccessor world, double x, double y, double z, Entity entity,
                                            CallbackInfo ci) {
        vowforge$oldRange = VowLimits.scaleRange(VowLimits.Kind.PIERCING, entity, "Range", 2.0);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void vowforge$bloodRangeRestore(LevelAccessor world, double x, double y, double z, Entity entity,
                                                   CallbackInfo ci) {
        if (vowforge$oldRange >= 0) entity.getPersistentData().m_128347_("Range", vowforge$oldRange);
        vowforge$oldRange = -1;
    }
}
