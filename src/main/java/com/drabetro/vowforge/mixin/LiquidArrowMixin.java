package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.compat.liquidarrow.LiquidArrowAim;

import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Liquid Metal arrow homing: at the head of each bullet tick the velocity is turned toward
 * the aim point of the creation that fired it ({@link LiquidArrowAim#steer}).
 *
 * <p>The creation is the bullet's owner (its {@code OWNER_UUID}); with the fix switched off, or
 * without a creation, the bullet flies as JujutsuCraft moves it.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.entity.LiquidMetalEntity", remap = false)
public abstract class LiquidArrowMixin {

    @Inject(method = {"m_8119_", "tick"}, require = 1, at = @At("HEAD"))
    private void vowforge$steer(CallbackInfo ci) {
        Entity bullet = (Entity) (Object) this;
        if (!LiquidArrowAim.isLiquidArrowBullet(bullet)) return;
        Entity creation = GetEntityFromUUIDProcedure.execute(bullet.m_9236_(),
                bullet.getPersistentData().m_128461_("OWNER_UUID"));
        if (creation != null) LiquidArrowAim.steer(bullet, creation, bullet.m_20184_());
    }
}
