// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Posted with the final damage, just before it is taken from health; canceling stops it. */
public class LivingDamageEvent extends LivingEvent {
    private final float amount;

    public LivingDamageEvent(LivingEntity entity, float amount) {
        super(entity);
        this.amount = amount;
    }

    public float getAmount() { return amount; }
}
