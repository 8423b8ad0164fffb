// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/** A living entity with a target (the one it attacks); AI is not modelled. */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getTarget */
    public LivingEntity m_5448_() { return target; }
    /** setTarget: Forge posts LivingChangeTargetEvent first; cancelled keeps the old target, else its new target is set. */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent e = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(e)) this.target = e.getNewTarget();
    }

    /** setNoAi: there is no AI here to turn off. */
    public void m_21557_(boolean noAi) { }
}
