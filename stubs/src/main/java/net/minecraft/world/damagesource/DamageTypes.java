// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the damage types, and the type each key stands for. */
public final class DamageTypes {
    private DamageTypes() {}

    public static final ResourceKey<Registry<DamageType>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));
    /**
     * Damage types are fixed in this map here and looked up through get; in the game they are
     * loaded from data packs into the damage type registry, and DamageTypes only holds keys.
     */
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new LinkedHashMap<>();

    static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0f);
    static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0f);
    /** player_attack */
    public static final ResourceKey<DamageType> f_268464_ = register("player_attack", "player", 0.1f);
    /** mob_attack */
    public static final ResourceKey<DamageType> f_268566_ = register("mob_attack", "mob", 0.1f);
    /** thorns */
    public static final ResourceKey<DamageType> f_268511_ = register("thorns", "thorns", 0.1f);

    private static ResourceKey<DamageType> register(String path, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(REGISTRY, new ResourceLocation(path));
        TYPES.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    public static DamageType get(ResourceKey<DamageType> key) { return TYPES.get(key); }
}
