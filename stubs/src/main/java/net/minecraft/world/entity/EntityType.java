// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, and its size. */
public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_NAME = new LinkedHashMap<>();
    /** Path (under "minecraft") -> type, for the host to enter into the entity type registry. */
    public static final Map<String, EntityType<?>> REGISTERED = Collections.unmodifiableMap(BY_NAME);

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
    private final Set<TagKey<EntityType<?>>> tags = new HashSet<>();

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        BY_NAME.put(name, type);
        return type;
    }

    /** create: a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** The entity type tags this type is in (filled by the host). */
    public Set<TagKey<EntityType<?>>> tags() { return tags; }

    /** is (tag) */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tags.contains(tag); }

    /** Makes an entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
