// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A zombie. */
public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        attribute(Attributes.f_22279_, 0.23);
        attribute(Attributes.f_22281_, 3.0);
        attribute(Attributes.f_22284_, 2.0);
    }
}
