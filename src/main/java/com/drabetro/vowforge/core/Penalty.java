/*
 * Maps a potency number to one of five fixed break-penalty tiers and renders a tier as a one-line
 * summary. vowPotency derives potency from a vow's benefit points plus premade bonuses, forPotency
 * scans the ascending TIERS table, and forVow chains the two.
 */
package com.drabetro.vowforge.core;

/**
 * The five break-penalty tiers, chosen by potency: the highest tier whose minimum potency is reached applies.
 */
public final class Penalty {

    public enum Curse { NONE, HOLLOWED, SEALED }

    public record Tier(int n, String name, int minPotency, int hpPct, int weakSec, int weakLvl,
                       int slowSec, int slowLvl, int ceLockSec, int lockoutSec,
                       Curse curse, int curseSec) {
        public String summary() {
            // Weakness is always listed, while slowness and the CE lock appear only when their
            // seconds are positive, and the curse text only for HOLLOWED or SEALED. lockoutSec
            // becomes milliseconds as a long before Tips.mmss, and curseSec / 60 gives whole
            // minutes, so Shattered's 180 shows as 3 min.
            StringBuilder b = new StringBuilder("Tier " + n + " (" + name + "): -" + hpPct + "% HP, Weakness " + roman(weakLvl) + " " + weakSec + " s");
            if (slowSec > 0) b.append(", Slowness ").append(roman(slowLvl)).append(" ").append(slowSec).append(" s");
            if (ceLockSec > 0) b.append(", CE locked ").append(ceLockSec).append(" s");
            b.append(", forge locked ").append(Tips.mmss(lockoutSec * 1000L));
            if (curse == Curse.HOLLOWED) b.append(", Hollowed Reserve (max CE -50%) ").append(curseSec / 60).append(" min");
            if (curse == Curse.SEALED) b.append(", Sealed Technique (CE held at 0) ").append(curseSec / 60).append(" min");
            return b.toString();
        }
    }

    /**
     * Kept in ascending minPotency order, which forPotency depends on.
     */
    public static final Tier[] TIERS = {
            new Tier(1, "Frayed",             0,  10, 15, 1, 0,  0, 0,   60,  Curse.NONE, 0),
            new Tier(2, "Snapped",            20, 20, 30, 1, 15, 1, 10,  180, Curse.NONE, 0),
            new Tier(3, "Severed",            40, 30, 45, 2, 30, 1, 30,  300, Curse.NONE, 0),
            new Tier(4, "Shattered",          60, 40, 60, 2, 45, 2, 60,  480, Curse.HOLLOWED, 180),
            new Tier(5, "Oathbreaker's Curse", 80, 50, 90, 3, 60, 2, 120, 720, Curse.SEALED, 300),
    };

    public static Tier forPotency(int potency) {
        Tier t = TIERS[0];
        // Keeps the last tier whose minimum is met: potency 55 stops at Severed (40), and anything
        // below 20, negatives included, stays at Frayed.
        for (Tier x : TIERS) if (potency >= x.minPotency) t = x;
        return t;
    }

    /**
     * Potency = the vow's benefit points, plus for a premade 10 per HR tier, 10 more if unlock-gated and 5 more if
     * exclusive.
     */
    public static int vowPotency(VowSpec vow, Premades.Premade premade) {
        // A null premade leaves just the benefit points, while a premade at HR tier 2 that is
        // unlock-gated and exclusive adds 20 + 10 + 5 = 35.
        int potency = vow.benefitPoints();
        if (premade != null) {
            potency += 10 * premade.hrTier();
            if (!premade.unlock().isEmpty()) potency += 10;
            if (premade.exclusive()) potency += 5;
        }
        return potency;
    }

    public static Tier forVow(VowSpec vow, Premades.Premade premade) {
        return forPotency(vowPotency(vow, premade));
    }

    static String roman(int n) {
        // Every level above 2 prints III. Frayed's slowLvl 0 would print I, but its slowness
        // clause is skipped because slowSec is 0.
        return n <= 1 ? "I" : n == 2 ? "II" : "III";
    }

    private Penalty() {
    }
}
