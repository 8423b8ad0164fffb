// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * One effect on one entity: amplifier, remaining ticks (-1 = infinite) and display flags. Lists
 * of effects sort non-ambient first, then shortest remaining time first (infinite last), then by
 * the effect's name key.
 */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    /** duration, in ticks; -1 is infinite */
    public int f_19503_;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.f_19503_ = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.f_19503_, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }
    /** getDuration */
    public int m_19557_() { return f_19503_; }
    /** getAmplifier */
    public int m_19564_() { return amplifier; }
    /** isAmbient */
    public boolean m_19571_() { return ambient; }
    /** isVisible */
    public boolean m_19572_() { return visible; }
    /** showIcon */
    public boolean m_19575_() { return showIcon; }
    /** isInfiniteDuration */
    public boolean m_267577_() { return f_19503_ == INFINITE_DURATION; }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !m_267577_() && (f_19503_ < other.f_19503_ || other.m_267577_());
    }

    /**
     * Merges a newly applied instance of the same effect into this one: a higher amplifier takes
     * over with its duration, an equal amplifier extends the duration. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            f_19503_ = other.f_19503_;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            f_19503_ = other.f_19503_;
            changed = true;
        }
        if (other.ambient != ambient && (changed || !other.ambient)) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /** One tick on the entity: counts the duration down. Returns whether time remains. */
    public boolean tick(LivingEntity entity) {
        if (m_267577_()) return true;
        if (f_19503_ > 0) f_19503_--;
        return f_19503_ > 0;
    }

    @Override public String toString() {
        return effect + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (m_267577_() ? "infinite" : f_19503_);
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        if (ambient != o.ambient) return ambient ? 1 : -1;
        if (m_267577_() != o.m_267577_()) return m_267577_() ? 1 : -1;
        if (f_19503_ != o.f_19503_) return Integer.compare(f_19503_, o.f_19503_);
        return effect.getDescriptionId().compareTo(o.effect.getDescriptionId());
    }
}
