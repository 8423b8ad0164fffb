package com.drabetro.vowforge.core;

import java.util.EnumMap;
import java.util.Map;

/**
 * Grades of vow components, slot limits per grade and grade names.
 */
public final class Grading {
    /** Percentage of a component's range available at each grade 0..7. */
    public static final int[] FRACTION = {40, 40, 50, 60, 70, 80, 90, 100};

    /** Base grade per component. */
    private static void put(int g, Comp... cs) { for (Comp c : cs) BASE.put(c, g); }

    /**
     * Field initializers run in text order, so both maps exist before the static block below fills
     * them.
     */
    private static final Map<Comp, Integer> BASE = new EnumMap<>(Comp.class);
    /** A channel's own grade before retired components folded into it lowered it. */
    private static final Map<Comp, Integer> OWN_GRADE = new EnumMap<>(Comp.class);
    /**
     * Calling this forces class initialization, so the static block has set the grades on Comp
     * before any limit is read.
     */
    public static void init() {}
    static {
        // A component named more than once keeps the grade from its last put.
        put(1, Comp.LIFE_TOLL, Comp.GLASS_BODY, Comp.HEAVY_TOLL, Comp.NIGHTBOUND, Comp.AMPLIFIED_OUTPUT, Comp.HARDENED_BODY, Comp.FLEET);
        put(2, Comp.SLOW_RECOVERY, Comp.SPRING_STEP);
        put(3, Comp.SHALLOW_RESERVE, Comp.TECHNIQUE_FOCUS, Comp.HR_LESSER);
        put(4, Comp.LEADEN_STEP, Comp.SUNBOUND, Comp.FRAIL_STRIKES, Comp.BRITTLE_GUARD, Comp.HEAVY_LIMBS, Comp.TECHNIQUE_DAMPENER, Comp.EXHAUSTING_CASTS, Comp.BACKLASH, Comp.BLOOD_PRICE, Comp.WITHERED_HEALING, Comp.MARKED_PREY, Comp.UNARMED_OATH, Comp.IRON_SKIN, Comp.STEADFAST, Comp.DEEP_RESERVE, Comp.VITALITY, Comp.FLURRY, Comp.HEAVY_FISTS, Comp.EFFICIENT_FLOW, Comp.SWIFT_RECOVERY, Comp.CE_SIPHON, Comp.SECOND_WIND, Comp.INSECT_ARMOR);
        put(5, Comp.NO_REVERSAL, Comp.PHYSICAL_PRIME, Comp.BLACK_FLASH_AFFINITY, Comp.VAMPIRIC_STRIKES, Comp.BLOOD_FRENZY, Comp.HR_GREATER);
        put(6, Comp.SEALED_DOMAIN, Comp.DOMAIN_MASTERY, Comp.EXECUTIONER, Comp.REVERSE_FLOW);
        put(7, Comp.HR_ABSOLUTE);
        put(5, Comp.STUN_WARD);

        // Conditions.
        put(1, Comp.C_WOUNDED, Comp.C_LONE_WOLF, Comp.C_EMPTY_HANDS, Comp.C_DEPTHS, Comp.C_BOND_RANGE);
        put(2, Comp.C_RETALIATION, Comp.C_EXORCIST, Comp.C_STORM, Comp.C_UNTOUCHED);
        put(3, Comp.C_REVEALED, Comp.C_COMBO);
        put(4, Comp.C_DUELIST, Comp.C_ROOTED, Comp.C_FUMES, Comp.C_HIDDEN_STANCE, Comp.C_UNDER_SIEGE);
        put(5, Comp.C_AFTERGLOW);
        put(6, Comp.C_OWN_DOMAIN);
        put(2, Comp.C_BRIMMING, Comp.C_HIGH_GROUND, Comp.C_COOLDOWN, Comp.C_CURSED_TOOL);
        put(3, Comp.C_SHIKIGAMI, Comp.C_AFFLICTED, Comp.C_THUNDER, Comp.C_MISSION, Comp.C_FROST, Comp.C_SCORCHED, Comp.C_SUBMERGED, Comp.C_AIRBORNE, Comp.C_TWILIGHT, Comp.C_SURROUNDED, Comp.C_PARTNER);
        put(4, Comp.C_BURNING, Comp.C_FULL_MOON, Comp.C_NEW_MOON, Comp.C_GIANT_SLAYER, Comp.C_CHAIN, Comp.C_FIRST_STRIKE, Comp.C_SIMPLE_DOMAIN);
        put(5, Comp.C_POST_DOMAIN, Comp.C_NETHER, Comp.C_END, Comp.C_BLACK_FLASH_TAKEN, Comp.C_RCT_ACTIVE);
        // Restrictions.
        put(2, Comp.NO_SPRINT, Comp.ANNOUNCE, Comp.NO_CURSED_TOOLS, Comp.MORTAL_OATH, Comp.FLEETING);
        put(3, Comp.HEALTH_CAP, Comp.STILL_REGEN, Comp.ANCHORED, Comp.GROUNDED, Comp.CURSE_MAGNET, Comp.NO_GUARD, Comp.LEAKING, Comp.SELF_REND);
        put(4, Comp.VEILED_EYES, Comp.NO_SIMPLE_DOMAIN);
        put(2, Comp.C_OVERWORLD);

        // Techniques.
        put(4, Comp.T_GRANITE, Comp.T_FEVER, Comp.T_ENCORE, Comp.T_CLAP, Comp.T_BLOOD, Comp.T_FRAMES, Comp.T_DISMANTLE, Comp.T_REBOOT, Comp.T_VOLCANO, Comp.T_PIERCING, Comp.T_PURPLE, Comp.T_HAIRPIN);
        put(2, Comp.SPOTTED, Comp.UNSEEN_BLADE);
        put(3, Comp.C_FROM_BEHIND);
        put(4, Comp.T_RIKA_SEAL);

        put(5, Comp.T_COVENANT);

        put(4, Comp.C_FINISHER);

        put(5, Comp.CLASH_MASTERY, Comp.CLASH_WEAKNESS);
        put(4, Comp.FOLLOWER_FURY, Comp.FOLLOWER_FRAILTY);
        put(1, Comp.FOLLOWER_WARD, Comp.FOLLOWER_FRAGILITY);

        put(4, Comp.T_SHADOW_SOVEREIGN);
        put(4, Comp.T_SPIRIT_SOVEREIGN);

        // Components without a grade of their own take the base grade.
        for (Map.Entry<Comp, Integer> e : BASE.entrySet())
            if (e.getKey().grade == 0) e.getKey().grade = e.getValue();
        // A retired component folded into a channel lets that channel open at the lower of the
        // two grades; the channel's own grade is remembered in OWN_GRADE.
        for (Comp old : Comp.RETIRED) {
            // This fold must run after the base grades are set. putIfAbsent keeps the pre-fold
            // grade when several retired components feed one channel.
            Comp into = old.channel();
            if (into != old) {
                OWN_GRADE.putIfAbsent(into, into.grade);
                into.grade = Math.min(into.grade, old.grade);
            }
        }
    }

    /** Clamps a grade to 0..7. */
    private static int clampGrade(int g) { return Math.max(0, Math.min(7, g)); }

    /** Highest magnitude a component may take at a grade. */
    public static int maxFor(Comp c, int grade) {
        init();
        Comp p = Comp.mirrorOf(c); if (p != null) {
            // Mirrored components read their principal's limit.
            return clampGrade(grade) >= OWN_GRADE.getOrDefault(p, p.grade) ? maxFor(p, grade) : ownMaxFor(p, p.ownMax, grade);
        }
        if (!c.hasMagnitude()) return 0;
        int g = clampGrade(grade);
        // Below the channel's own grade, only c.min is allowed unless a retired component lends
        // reach.
        int m = g >= OWN_GRADE.getOrDefault(c, c.grade) ? ownMaxFor(c, c.ownMax, grade) : c.min;
        for (Comp old : Comp.RETIRED) if (old != c && old.channel() == c && old.hasMagnitude() && g >= old.grade) {
            // A retired component folded into this one lends its reach, snapped down to this one's step.
            int reached = ownMaxFor(old, old.ownMax, grade);
            // Example: min 0, step 5 and a reach of 23 give 20.
            m = Math.max(m, c.min + (reached - c.min) / c.step * c.step);
        }
        return Math.max(c.min, Math.min(c.max, m));
    }

    private static int ownMaxFor(Comp c, int ownMax, int grade) {
        int range = ownMax - c.min;
        // Integer division floors at each step. For example, min 0, ownMax 33, step 5 at grade 2
        // (50%) gives 16, then 15.
        int act = range * FRACTION[clampGrade(grade)] / 100 / c.step * c.step;
        return Math.max(c.min, Math.min(ownMax, c.min + act));
    }

    /** The lowest grade at which maxFor covers thr; 8 if no grade does. */
    public static int gradeFor(Comp c, int thr) {
        init();
        // For these components the value never changes the grade.
        if (!c.hasMagnitude() || c == Comp.C_BOND_RANGE) return c.grade;
        thr = c.clamp(thr);
        // The result is never below c.grade. A value of 8 means no grade reaches thr.
        for (int g = Math.max(c.grade, 0); g <= 7; g++) if (maxFor(c, g) >= thr) return Math.max(g, c.grade);
        return 8;
    }

    /** Highest grade needed by any part of the spec. */
    public static int specGrade(VowSpec s) {
        int g = 0;
        // An empty spec needs grade 0.
        for (Map.Entry<Comp, Integer> e : s.parts.entrySet()) g = Math.max(g, gradeFor(e.getKey(), e.getValue()));
        return g;
    }

    /** Highest cap a component may take at a grade. */
    public static int capFor(Comp c, int grade) {
        init();
        Comp p = Comp.mirrorOf(c); if (p != null) {
            // Below the principal's grade, this takes the larger of the mirror's own max and its
            // cap scaled by this grade's fraction.
            return clampGrade(grade) >= OWN_GRADE.getOrDefault(p, p.grade) ? capFor(p, grade)
                : Math.max(maxFor(c, grade), c.cap * FRACTION[clampGrade(grade)] / 100);
        }
        int g = clampGrade(grade);
        int tier = OWN_GRADE.getOrDefault(c, c.grade);
        // A component without a magnitude counts its own cap as 1.
        int own = c.hasMagnitude() ? maxFor(c, grade) : 1;
        // Example: cap 200 at grade 3 (60%) gives 120.
        if (g >= tier) return Math.max(own, c.cap * FRACTION[g] / 100);
        int best = own;
        for (Comp old : Comp.RETIRED) if (old != c && old.channel() == c && g >= old.grade)
            best = Math.max(best, old.cap * FRACTION[g] / 100);
        return best;
    }

    /**
     * Out-of-range grades clamp to 0..7 instead of throwing.
     */
    public static int vowSlots(int g)  { return VOW_SLOTS[clampGrade(g)]; }
    public static int sideSlots(int g) { return SIDE_SLOTS[clampGrade(g)]; }
    public static int condSlots(int g) { return COND_SLOTS[clampGrade(g)]; }

    public static final int MAX_VOWS = 6;
    public static final int MAX_SIDE = 6;
    public static final int MAX_COND = 6;

    /** Vow slots and per-side restriction/benefit slots by grade 0..7. */
    public static final int[] VOW_SLOTS  = {3, 3, 3, 4, 4, 5, 5, 6};
    public static final int[] SIDE_SLOTS = {4, 4, 4, 4, 5, 5, 6, 6};
    /** Condition slots by grade 0..7. */
    public static final int[] COND_SLOTS = {2, 2, 2, 3, 3, 4, 5, 6};

    public static int restrictionCount(VowSpec s) {
        // Conditions are left out of the restriction count even when they are flagged as
        // restrictions.
        return (int) s.parts.keySet().stream().filter(c -> c.restriction && !c.isCondition()).count();
    }
    /**
     * Counts every part not flagged as a restriction, conditions included.
     */
    public static int benefitCount(VowSpec s)     { return (int) s.parts.keySet().stream().filter(c -> !c.restriction).count(); }
    public static int conditionCount(VowSpec s)   { return (int) s.parts.keySet().stream().filter(Comp::isCondition).count(); }

    /** Lowest grade (at least 1) whose slot limits fit the spec. */
    public static int slotGrade(VowSpec s) {
        int r = restrictionCount(s), b = benefitCount(s), cond = conditionCount(s);
        for (int g = 0; g <= 7; g++)
            if (r <= SIDE_SLOTS[g] && b <= SIDE_SLOTS[g] && cond <= COND_SLOTS[g]) return Math.max(1, g);
        // 8 matches gradeName's "never".
        return 8; // can't fit at any grade
    }

    /** {@code null} when the spec fits the grade's slots; otherwise a message naming the limits and the spec's counts. */
    public static String slotError(VowSpec s, int g) {
        int r = restrictionCount(s), b = benefitCount(s), cond = conditionCount(s);
        int sides = sideSlots(g), conds = condSlots(g);
        if (r <= sides && b <= sides && cond <= conds) return null;
        // Names at least grade 1, matching slotGrade.
        return gradeName(Math.max(1, g)) + " allows " + sides + " restrictions, "
            + sides + " benefits and " + conds + " conditions per vow (this one: "
            + r + "/" + b + "/" + cond + ")";
    }

    /**
     * Grades from 8 up read "never". Negative grades take grade 0's name.
     */
    public static String gradeName(int g) { return g >= 8 ? "never" : Comp.GRADES[clampGrade(g)]; }
}
