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
 * Granite Blast's blast size grows with the released charge.
 *
 * <p>At HEAD, while the GRANITE release window is open, the caster's {@code Range} is scaled by
 * sqrt of the window multiplier (at most x4) and {@code BlockRange} by at most x2
 * ({@link VowLimits#scaleRange}); at RETURN both get their old values back.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.CannonHitProcedure", remap = false)
public abstract class CannonHitMixin {

    /** Values before scaling, or -1 when this call scaled nothing. */
    @Unique private static double vowforge$oldRange = -1, vowforge$oldBlockRange = -1;

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void vowforge$cannonRange(LevelAccessor world, double x, double y, double z, Entity entity,
                                             CallbackInfo ci) {
        vowforge$oldRange = VowLimits.scaleRange(VowLimits.Kind.GRANITE, entity, "Range", 4.0);
        vowforge$oldBlockRange = VowLimits.scaleRange(VowLimits.Kind.GRANITE, entity, "BlockRange", 2.0);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void vowforge$cannonRangeRestore(LevelAccessor world, double x, double y, double z, Entity entity,
                                                    CallbackInfo ci) {
        if (vowforge$oldRange >= 0) entity.getPersistentData().m_128347_("Range", vowforge$oldRange);
        if (vowforge$oldBlockRange >= 0) entity.getPersistentData().m_128347_("BlockRange", vowforge$oldBlockRange);
        vowforge$oldRange = vowforge$oldBlockRange = -1;
    }
}
