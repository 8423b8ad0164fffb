// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The effects the mod names, registered under "jujutsucraft" (fields, or ids it looks up). */
public class JujutsucraftModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsucraft");

    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = reg("cursed_technique", MobEffectCategory.BENEFICIAL, 0x6A2C91);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = reg("cooldown_time_combat", MobEffectCategory.HARMFUL, 0x5A5A5A);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = reg("cooldown_time", MobEffectCategory.HARMFUL, 0x7A7A7A);
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION = reg("domain_expansion", MobEffectCategory.BENEFICIAL, 0x30103A);
    public static final RegistryObject<MobEffect> SIMPLE_DOMAIN = reg("simple_domain", MobEffectCategory.BENEFICIAL, 0x8FB8DE);
    public static final RegistryObject<MobEffect> REVERSE_CURSED_TECHNIQUE = reg("reverse_cursed_technique", MobEffectCategory.BENEFICIAL, 0xE8E8FF);
    public static final RegistryObject<MobEffect> INFINITY_EFFECT = reg("infinity_effect", MobEffectCategory.BENEFICIAL, 0x9FD8FF);
    public static final RegistryObject<MobEffect> JACKPOT = reg("jackpot", MobEffectCategory.BENEFICIAL, 0xF2C12E);
    public static final RegistryObject<MobEffect> ZONE = reg("zone", MobEffectCategory.BENEFICIAL, 0xD02020);
    public static final RegistryObject<MobEffect> GUARD = reg("guard", MobEffectCategory.BENEFICIAL, 0x8A8A8A);
    public static final RegistryObject<MobEffect> STUN = reg("stun", MobEffectCategory.HARMFUL, 0xFFFF80);
    public static final RegistryObject<MobEffect> BRAIN_DAMAGE = reg("brain_damage", MobEffectCategory.HARMFUL, 0x803040);
    public static final RegistryObject<MobEffect> PHYSICAL_GIFTED_EFFECT = reg("physical_gifted_effect", MobEffectCategory.BENEFICIAL, 0x406030);
    public static final RegistryObject<MobEffect> MYTHICAL_BEAST_AMBER_EFFECT = reg("mythical_beast_amber_effect", MobEffectCategory.BENEFICIAL, 0xE0A040);

    private static RegistryObject<MobEffect> reg(String id, MobEffectCategory category, int color) {
        return REGISTRY.register(id, () -> new Effect(category, color));
    }

    /** A plain effect: a category and a colour, no behaviour of its own. */
    public static class Effect extends MobEffect {
        public Effect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}
