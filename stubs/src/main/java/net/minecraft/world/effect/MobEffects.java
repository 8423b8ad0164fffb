// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla effects the mod names; each enters the effect registry as "minecraft:<name>". */
public final class MobEffects {
    private MobEffects() {}

    /** speed */
    public static final MobEffect f_19596_ = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x7CAFC6)
            .m_19472_(Attributes.f_22279_, uuid("speed"), 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /** slowness */
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81)
            .m_19472_(Attributes.f_22279_, uuid("slowness"), -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /** mining_fatigue */
    public static final MobEffect f_19599_ = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217)
            .m_19472_(Attributes.f_22283_, uuid("mining_fatigue"), -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /** strength */
    public static final MobEffect f_19600_ = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0x932423)
            .m_19472_(Attributes.f_22281_, uuid("strength"), 3.0, AttributeModifier.Operation.ADDITION));
    /** nausea */
    public static final MobEffect f_19604_ = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    /** resistance */
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x99453A));
    /** fire_resistance */
    public static final MobEffect f_19607_ = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xE49A3A));
    /** blindness */
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    /** weakness */
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .m_19472_(Attributes.f_22281_, uuid("weakness"), -4.0, AttributeModifier.Operation.ADDITION));
    /** poison */
    public static final MobEffect f_19614_ = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x4E9331));
    /** health_boost */
    public static final MobEffect f_19616_ = register("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF87D23)
            .m_19472_(Attributes.f_22276_, uuid("health_boost"), 4.0, AttributeModifier.Operation.ADDITION));
    /** glowing */
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    /** darkness */
    public static final MobEffect f_216964_ = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static MobEffect register(String name, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }

    /** A fixed modifier id per effect (the stand-in's own, derived from the name). */
    private static String uuid(String name) {
        // The game gives each vanilla effect modifier a fixed UUID written into its code; these
        // ids, derived from the name, differ from the game's.
        return UUID.nameUUIDFromBytes(("minecraft:effect/" + name).getBytes()).toString();
    }
}
