// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The sounds the mod plays (ids follow the field names). */
public final class SoundEvents {
    private SoundEvents() {}
    private static SoundEvent of(String name) { return new SoundEvent(new ResourceLocation("minecraft", name)); }

    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11713_ = of("f_11713_");
    public static final SoundEvent f_11739_ = of("f_11739_");
    public static final SoundEvent f_11887_ = of("f_11887_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11930_ = of("f_11930_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final SoundEvent f_215750_ = of("f_215750_");
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(of("f_12209_"));
}
