// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.entity.LiquidMetalCreationEntity;
import net.mcreator.jujutsucraft.entity.LiquidMetalEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The entity types the mod names by id, registered under "jujutsucraft". Each is a plain mob that
 * carries its kind in its persistent data, the way the mod reads it: "CursedSpirit" for curses,
 * "JujutsuSorcerer" for sorcerers, "CurseUser" for curse users; shikigami carry none. Also the
 * liquid metal creation and its bullets (ids the stand-in's own).
 */
public class JujutsucraftModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsucraft");
    public static final RegistryObject<EntityType<LiquidMetalCreationEntity>> LIQUID_METAL_CREATION =
            REGISTRY.register("liquid_metal_creation", () -> new EntityType<>(LiquidMetalCreationEntity::new, 0.5f, 0.5f));
    public static final RegistryObject<EntityType<LiquidMetalEntity>> LIQUID_METAL =
            REGISTRY.register("liquid_metal", () -> new EntityType<>(LiquidMetalEntity::new, 0.25f, 0.25f));

    static {
        for (String id : new String[] {"cursed_spirit_grade_01", "mahito", "sukuna", "sukuna_perfect", "sukuna_fushiguro",
                "choso", "eso", "kechizu", "rika", "transfigured_human"})
            reg(id, "CursedSpirit", 40.0);
        for (String id : new String[] {"gojo_satoru", "gojo_satoru_school_days", "todo_aoi", "fushiguro_toji", "fushiguro_toji_bug"})
            reg(id, "JujutsuSorcerer", 40.0);
        reg("kenjaku", "CurseUser", 40.0);
        reg("curse_user", "CurseUser", 40.0);
        for (String id : new String[] {"divine_dog_black", "divine_dog_white", "divine_dog_totality", "nue", "toad", "toad_2",
                "max_elephant", "rabbit_escape", "round_deer", "piercing_ox", "tiger_funeral", "great_serpent", "merged_beast_agito"})
            reg(id, null, 20.0);
        reg("eight_handled_sword_divergent_sila_divine_general_mahoraga", null, 100.0);
    }

    private static void reg(String id, String kind, double health) {
        REGISTRY.register(id, () -> new EntityType<JujutsuMob>((type, level) -> new JujutsuMob(type, level, kind, health), 0.6f, 1.95f));
    }

    /** A JujutsuCraft mob: its kind flag and its health; AI and techniques are not modelled. */
    public static class JujutsuMob extends Mob implements Enemy {
        public JujutsuMob(EntityType<? extends Mob> type, Level level, String kind, double health) {
            super(type, level);
            attribute(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, health);
            m_21153_((float) health);
            if (kind != null) getPersistentData().m_128379_(kind, true);
        }
    }
}
