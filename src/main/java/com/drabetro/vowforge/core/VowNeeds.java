package com.drabetro.vowforge.core;

import java.util.EnumSet;
import java.util.Set;

/**
 * What a component needs before it can be held: followers for the
 * follower-dependent ones, cursed energy for the energy-priced ones.
 */
public final class VowNeeds {
    /** Components whose cost is paid in cursed energy — meaningless for a Heavenly Restriction. */
    public static final Set<Comp> CURSED_ENERGY = EnumSet.of(
            Comp.HEAVY_TOLL, Comp.SHALLOW_RESERVE, Comp.LEAKING, Comp.BLOOD_PRICE,
            Comp.EXHAUSTING_CASTS, Comp.CLASH_WEAKNESS, Comp.SEALED_DOMAIN, Comp.NO_REVERSAL);

    /**
     * -1 is not a key in VowFollowers.TECHNIQUES, so follower-dependent comps are refused for it
     * too.
     */
    public static final int HEAVENLY_RESTRICTION = -1;
    private VowNeeds() {}

    /** Why this component can't be held with this technique, else null. -1 = Heavenly Restriction. */
    public static String why(Comp c, int technique) {
        // The followers check runs first, so a comp that fails both checks gets the followers
        // message.
        if (VowFollowers.needsFollowers(c) && !VowFollowers.hasFollowers(technique))
            return VowFollowers.requirement();
        if (technique == HEAVENLY_RESTRICTION && CURSED_ENERGY.contains(c))
            return "Requires: cursed energy (an innate Heavenly Restriction has none, so "
                    + c.title + " would cost nothing)";
        return null;
    }

    /** The first reason this vow can't be held with this technique, else null. */
    public static String requirement(VowSpec spec, int technique) {
        // Reports the first failing comp in insertion order.
        for (Comp c : spec.parts.keySet()) {
            String b = why(c, technique);
            if (b != null) return b;
        }
        return null;
    }
}
