// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A kind of entity: how to make one, and its size. The vanilla types here enter the entity type
 * registry as "minecraft:<name>".
 */
public class EntityType<T extends Entity> {
    /** zombie */
    public static final EntityType<Zombie> f_20501_ = register("zombie", new EntityType<>(Zombie::new, 0.6f, 1.95f));
    /** pig */
    public static final EntityType<Pig> f_20510_ = register("pig", new EntityType<>(Pig::new, 0.9f, 0.9f));
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, 0.25f, 0.25f));
    /** Players are made by the game (log in), not by the type. */
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(null, 0.6f, 1.8f));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** create: a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** is (tag): whether the entity type registry's tag holds this type */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return ForgeRegistries.ENTITY_TYPES.tags().getTag(tag).contains(this); }

    /** Makes an entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
