package com.drabetro.vowforge.core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Folds the active vows into gameplay magnitudes and applies clamps. */
public final class Totals {

    // ===== CONFIGURABLE LIMITS ===========================================
    // The lim* values are the active caps; the SAFE_* values are the hard
    // ceilings they are clamped to, and the caps used while limits are off.
    public static final int PCT_STEP = 5, MAX_BF_ROLLS = 6, MAX_BF_DMG = 20;
    /**
     * These runtime caps only ever lower the Black Flash limits, because bfRolls and bfMultiplier
     * also take the min with MAX_BF_ROLLS and MAX_BF_DMG. Setting either one above 6 or 20 has no
     * effect.
     */
    public static volatile int bfRollCap = MAX_BF_ROLLS;
    public static volatile int bfDmgCap = MAX_BF_DMG;

    public static final int MAX_DEALT = 150, MAX_REDUCTION = 60, MAX_REFUND = 60, MAX_CD_CUT = 50, MAX_ZONE = 40,
            MAX_REGEN = 30;
    public static final int MAX_HP_LOSS = 60, MAX_CD_PENALTY = 150;
    public static final int SAFE_DR = 95, SAFE_REFUND = 75, SAFE_CD_CUT = 90, SAFE_DEALT = 10000, SAFE_HP_LOSS = 95,
            SAFE_CD_PENALTY = 1000;

    public static volatile int limDR = MAX_REDUCTION;
    public static volatile int limRefund = MAX_REFUND;
    public static volatile int limCdCut = MAX_CD_CUT;
    public static volatile int limDealt = MAX_DEALT;
    public static volatile int limHpLoss = MAX_HP_LOSS;
    public static volatile int limCdPen = MAX_CD_PENALTY;
    public static volatile boolean limitsOn = true;

    /** Apply server limits. safe* hard-cap each value; when disabled the
     *  effective limit collapses to that safe ceiling. */
    public static void setLimits(boolean enabled, int dr, int refund, int cdCut, int dealt, int hpLoss, int cdPen) {
        limitsOn = enabled;
        // Each value is kept in 0..SAFE_*, e.g. dr 120 -> 95 and dr -5 -> 0. When disabled, the
        // argument is ignored.
        limDR = enabled ? clampI(dr, SAFE_DR) : SAFE_DR;
        limRefund = enabled ? clampI(refund, SAFE_REFUND) : SAFE_REFUND;
        limCdCut = enabled ? clampI(cdCut, SAFE_CD_CUT) : SAFE_CD_CUT;
        limDealt = enabled ? clampI(dealt, SAFE_DEALT) : SAFE_DEALT;
        limHpLoss = enabled ? clampI(hpLoss, SAFE_HP_LOSS) : SAFE_HP_LOSS;
        limCdPen = enabled ? clampI(cdPen, SAFE_CD_PENALTY) : SAFE_CD_PENALTY;
    }

    /** Restore every server limit to its shipped default and re-enable. */
    public static void resetLimits() {
        setLimits(true, MAX_REDUCTION, MAX_REFUND, MAX_CD_CUT, MAX_DEALT, MAX_HP_LOSS, MAX_CD_PENALTY);
    }

    /**
     * The lower bound of 0 matters: a negative limit would turn floors like Math.max(-limDR, ...)
     * into forced positive minimums.
     */
    private static int clampI(int v, int hi) { return Math.max(0, Math.min(hi, v)); }

    /** [enabled, dr, refund, cdCut, dealt, hpLoss, cdPenalty] for sync. */
    public static java.util.List<Integer> limitsList() {
        // The index order must match limitsFrom, with the flag sent as 1/0.
        return java.util.List.of(limitsOn ? 1 : 0, limDR, limRefund, limCdCut,
            limDealt, limHpLoss, limCdPen);
    }

    public static void limitsFrom(java.util.List<Integer> v) {
        // Lists shorter than 7 leave the current limits untouched, and extra entries are ignored.
        // Values go back through setLimits, so clamping reapplies.
        if (v == null || v.size() < 7) return;
        setLimits(v.get(0) != 0, v.get(1), v.get(2), v.get(3), v.get(4), v.get(5), v.get(6));
    }

    // Effect ids used by the gameplay handlers.
    public static final String STRENGTH = "vow_strength";
    public static final String SWIFTNESS = "vow_swiftness";
    public static final String LEADEN = "vow_leaden";
    public static final String VITALITY = "vow_vitality";
    public static final String LIFE_TOLL = "vow_life_toll";
    public static final String GLASS = "vow_glass_body";
    public static final String HARDENED = "vow_hardened_body";
    public static final String HEAVY_TOLL = "vow_heavy_toll";
    public static final String FLOW = "vow_efficient_flow";
    public static final String OUTPUT = "vow_amplified_output";
    public static final String DOMAIN = "vow_domain_mastery";
    public static final String RECOVERY = "vow_swift_recovery";
    public static final String AFFINITY = "vow_black_flash_affinity";
    public static final String SHALLOW = "vow_shallow_reserve";
    public static final String RESERVE = "vow_deep_reserve";
    public static final String REVERSE_FLOW = "vow_reverse_flow";
    public static final String BLOOD = "vow_blood_price";
    public static final String SEALED_DOMAIN = "vow_sealed_domain";
    public static final String NO_REVERSAL = "vow_no_reversal";
    public static final String UNARMED = "vow_unarmed_oath";
    public static final String NIGHTBOUND = "vow_nightbound";

    /** Effect ids of every component, in declaration order. */
    public static final List<String> ALL_IDS = Arrays.stream(Comp.values()).map(c -> c.effectId).toList();

    public static String effectOf(Comp c) { return c.effectId; }

    /**
     * values() clones its array on every call; mag and maxDealt loop over this copy instead.
     */
    private static final Comp[] VALUES = Comp.values();

    public double healthPct, damageTakenPct, damageDealtPct, domainDealtPct, ceSpendPct;
    public double ceRegen, cooldownCutPct, zoneChancePct, rctHeal;
    /** Max cursed energy this player can hold, as a % of their base max. 0 under
     *  HR_ABSOLUTE; otherwise cut by Shallow Reserve, the lesser/greater HR tiers
     *  and Black Flash mastery, but never below 20. */
    public double ceCapPct = 100;
    public int bloodPrice, slowness, speed, strength;
    public boolean sealedDomain, noReversal, unarmedOath;

    /**
     * Empty by default so mag works on a bare Totals.
     */
    public Map<String, Integer> lv = Map.of();
    /** Enhancement active at fold time: dealt channels past their caps raise
     *  the dealt ceiling (see maxDealt). */
    public boolean enhanced;

    /**
     * Sums every component whose channel is c, each converting its own level through fromLevel, so
     * the result can include components other than c. Ids missing from lv count as level 0.
     */
    public int mag(Comp c) {
        int sum = 0;
        for (var o : VALUES) {
            if (o.channel() == c) sum += o.fromLevel(lv.getOrDefault(o.effectId, 0));
        }
        return sum;
    }

    public static Totals fromLevels(Map<String, Integer> lv) { return fromLevels(lv, false); }

    public static Totals fromLevels(Map<String, Integer> lv, boolean enhanced) {
        var t = new Totals();
        t.enhanced = enhanced;
        // enhanced and lv must be set before anything below runs, because mag() and maxDealt()
        // read them. The copy also keeps later edits to the caller's map out of this Totals.
        t.lv = Map.copyOf(lv);

        // Life Toll is capped at limHpLoss before subtracting, then the net is floored at
        // -limHpLoss. With a limit of 60, Vitality 10 and Toll 80 give 10 - 60 = -50.
        t.healthPct = Math.max(-limHpLoss, t.mag(Comp.VITALITY) - Math.min(limHpLoss, t.mag(Comp.LIFE_TOLL)));
        // Negative means less damage taken. With limDR 60, Glass 10 and Hardened 90 give -80,
        // which is floored to -60.
        t.damageTakenPct = Math.max(-limDR, t.mag(Comp.GLASS_BODY) - t.mag(Comp.HARDENED_BODY));
        t.ceSpendPct = Math.max(-limRefund, t.mag(Comp.HEAVY_TOLL) - t.mag(Comp.EFFICIENT_FLOW));
        t.damageDealtPct = Math.min(t.maxDealt(), t.mag(Comp.AMPLIFIED_OUTPUT));
        t.domainDealtPct = t.mag(Comp.DOMAIN_MASTERY);
        t.cooldownCutPct = Math.min(limCdCut, t.mag(Comp.SWIFT_RECOVERY));
        // Fixed at 40 (and regen at 30 below), so setLimits does not move these. In the pool cut,
        // Greater replaces Lesser rather than stacking: Shallow 10, Lesser and BF mastery give
        // 100-10-25-20 = 45%.
        t.zoneChancePct = Math.min(MAX_ZONE, t.mag(Comp.BLACK_FLASH_AFFINITY));
        // HR_ABSOLUTE empties the pool; otherwise the cuts stack down to a 20% floor.
        t.ceCapPct = t.mag(Comp.HR_ABSOLUTE) > 0 ? 0
            : Math.max(20, 100 - t.mag(Comp.SHALLOW_RESERVE)
                - (t.mag(Comp.HR_GREATER) > 0 ? 50 : t.mag(Comp.HR_LESSER) > 0 ? 25 : 0)
                - (t.lv.getOrDefault(Comp.BF_MASTERY.effectId, 0) > 0 ? 20 : 0));
        t.ceRegen = Math.min(MAX_REGEN, t.mag(Comp.DEEP_RESERVE));
        t.rctHeal = t.mag(Comp.REVERSE_FLOW);
        t.bloodPrice = t.mag(Comp.BLOOD_PRICE);
        t.slowness = t.mag(Comp.LEADEN_STEP);
        t.speed = t.mag(Comp.FLEET);
        t.strength = t.mag(Comp.PHYSICAL_PRIME);
        t.sealedDomain = t.mag(Comp.SEALED_DOMAIN) > 0;
        t.noReversal = t.mag(Comp.NO_REVERSAL) > 0;
        t.unarmedOath = t.mag(Comp.UNARMED_OATH) > 0;
        return t;
    }

    /** Condition check: is {@code condition} of vow {@code v}, at its magnitude, met? */
    public interface CondCheck { boolean met(VowSpec v, Comp condition, int magnitude); }

    /** Assumes every condition met except Nightbound/Sunbound, which follow {@code night}. */
    public static CondCheck assume(boolean night) {
        // Every other condition counts as met; Sunbound is the inverse of Nightbound.
        return (v, c, m) -> c == Comp.NIGHTBOUND ? night : c == Comp.SUNBOUND ? !night : true;
    }

    /** Are all of a vow's conditions met, so its benefits apply? Restrictions
     *  apply regardless. */
    public static boolean benefitsActive(VowSpec v, CondCheck ctx) {
        // A vow with no conditions always has its benefits active.
        for (var c : v.conditions())
            if (!ctx.met(v, c, v.mag(c))) return false;
        return true;
    }

    public static Map<String, Integer> levels(List<VowSpec> vows, boolean night) {
        // Defaults to grading grade 7.
        return levels(vows, night, 7);
    }

    /** Effect levels of the vows at a grading grade, with conditions assumed by day/night. */
    public static Map<String, Integer> levels(List<VowSpec> vows, boolean night, int gradingGrade) {
        return levels(vows, assume(night), gradingGrade);
    }

    public static Map<String, Integer> levels(List<VowSpec> vows, CondCheck ctx, int gradingGrade) {
        return levels(vows, ctx, gradingGrade, null, 0);
    }

    /** @param enhancedVow the vow whose magnitudes are scaled by {@code enhancementLevel};
     *  the gain beyond each magnitude is folded into the amplified level. */
    public static Map<String, Integer> levels(List<VowSpec> vows, CondCheck ctx,
            int gradingGrade, VowSpec enhancedVow, int enhancementLevel) {
        return levels(vows, ctx, gradingGrade, enhancedVow, enhancementLevel, 0, null);
    }

    /** With {@code scalePct > 0}, the stack caps from {@code StackCaps} are applied
     *  to the raw stacked magnitudes before level folding; what they report lands
     *  in {@code capOut} when given. */
    public static Map<String, Integer> levels(List<VowSpec> vows, CondCheck ctx,
            int gradingGrade, VowSpec enhancedVow, int enhancementLevel, int scalePct, Map<Comp, Integer> capOut) {
        // Insertion order follows the vow list and then part order, so the output map keeps that
        // order.
        var raw = new LinkedHashMap<Comp, Integer>();
        var extra = new LinkedHashMap<Comp, Integer>(); // enhanced-vow contribution beyond the magnitude
        for (var v : vows) {
            boolean ben = benefitsActive(v, ctx);
            // Identity comparison: an equal but different VowSpec instance is not enhanced.
            boolean enh = enhancedVow != null && v == enhancedVow && enhancementLevel > 0;
            for (var e : v.parts.entrySet()) {
                var c = e.getKey();
                // Restrictions always count; benefits drop when any condition of the vow fails.
                if (!c.restriction && !ben) continue;
                // Parts without a magnitude count as 1, acting as presence flags.
                int m = c.hasMagnitude() ? e.getValue() : 1;
                // Sum-stacking parts add up; the rest keep the strongest. Cap
                // clamping happens after the merge.
                raw.merge(c, m, c.sumStacks && c.hasMagnitude() ? Integer::sum : Math::max);
                if (enh && c.hasMagnitude() && !c.isCondition() && c.encoding != 2)
                    extra.merge(c, Math.max(0, Enhance.scale(m, enhancementLevel) - m), Integer::sum);
            }
        }
        // Non-stack-capped parts are grader-clamped here so StackCaps.apply sees clamped values.
        // The later clamp in the output loop repeats the same min.
        if (scalePct > 0) {
            for (var rawEntry : raw.entrySet()) {
                if (StackCaps.capped(rawEntry.getKey()))
                    continue;
                rawEntry.setValue(Math.min(rawEntry.getValue(), Grading.capFor(rawEntry.getKey(), gradingGrade)));
            }
            var stackCapOut = StackCaps.apply(raw, gradingGrade, scalePct);
            if (capOut != null)
                capOut.putAll(stackCapOut);
        }
        var out = new LinkedHashMap<String, Integer>();
        for (var e : raw.entrySet()) {
            var c = e.getKey();
            // Stack-capped parts keep their value; everything else is clamped to the grader cap.
            int capped = scalePct > 0 && StackCaps.capped(c) ? e.getValue()
                : Math.min(e.getValue(), Grading.capFor(c, gradingGrade));
            int ex = extra.getOrDefault(c, 0);
            // Stack-capped parts (except stun ward) level at one per 5 points.
            boolean st = scalePct > 0 && StackCaps.capped(c) && c != Comp.STUN_WARD;
            // An enhanced part levels on base plus gain; the base is held to c.cap unless it is
            // stack-capped. Other stack-capped parts use one level per 5 points, e.g. 23 -> 4; the
            // rest use c.level.
            int lvl = ex > 0 ? Enhance.ampLevel(c, (st ? capped : Math.min(capped, c.cap)) + ex)
                : st ? (capped / 5) : c.level(capped);
            // Level 0 is omitted, so a missing id means inactive, and mag reads it as 0.
            if (lvl > 0) out.put(c.effectId, lvl);
        }
        return out;
    }

    /** Fold a vow list into totals, clamped to the server-enforced limits;
     *  {@code isNight} decides the day/night conditions. */
    public static Totals of(List<VowSpec> vows, boolean isNight) {
        // Uses grade 7, with no enhancement and no stack caps.
        return fromLevels(levels(vows, isNight));
    }

    /** Damage-taken multiplier (Glass/Hardened). Floor scales with the DR limit. */
    public float takenMultiplier() { return takenMultiplier(false); }

    /** {@code technique}: the attack was a technique. Marked Prey and Insect Armor
     *  apply only then. */
    public float takenMultiplier(boolean technique) {
        double n = damageTakenPct + (technique ? mag(Comp.MARKED_PREY) - mag(Comp.INSECT_ARMOR) : 0);
        // Floored at 1 - limDR/100, so limDR 60 keeps at least 0.4x. There is no upper cap, so
        // Glass and Marked Prey can exceed 2x.
        return (float) Math.max(1.0 - limDR / 100.0, 1.0 + n / 100.0);
    }

    /** Base dealt multiplier; Domain Mastery applies only in-domain. */
    public float dealtMultiplier(boolean inDomain) {
        // Unlike the four-argument overload, this one has no 0.1 floor.
        return (float) (1.0 + Math.min(maxDealt(), damageDealtPct + (inDomain ? domainDealtPct : 0)) / 100.0);
    }

    /** Effective dealt cap: the base limit, raised while enhanced by each of the
     *  six dealt channels' magnitude beyond the channel's combined caps, up to 10000. */
    public double maxDealt() {
        // Without enhancement, the ceiling is just the server limit.
        if (!enhanced) return limDealt;
        double extra = 0;
        for (var c : new Comp[] { Comp.AMPLIFIED_OUTPUT, Comp.DOMAIN_MASTERY,
                Comp.HEAVY_FISTS, Comp.TECHNIQUE_FOCUS, Comp.EXECUTIONER, Comp.BLOOD_FRENZY }) {
            int capacity = 0;
            // capacity is the sum of cap over every component feeding channel c. Only magnitude
            // past it raises the ceiling, e.g. 180 against 150 adds 30.
            for (var o : VALUES) if (o.channel() == c) capacity += o.cap;
            extra += Math.max(0, mag(c) - capacity);
        }
        // 10_000 equals SAFE_DEALT.
        return Math.min(SAFE_DEALT, limDealt + extra);
    }

    /** Wielder dealt multiplier (melee/technique + conditionals), clamped to a
     *  floor of 0.1. */
    public float dealtMultiplier(boolean inDomain, boolean melee,
            boolean targetEndangered, boolean selfEndangered) {
        double n = damageDealtPct + (inDomain ? domainDealtPct : 0)
            + (melee ? mag(Comp.HEAVY_FISTS) - mag(Comp.FRAIL_STRIKES)
                     : mag(Comp.TECHNIQUE_FOCUS) - mag(Comp.TECHNIQUE_DAMPENER))
            + (targetEndangered ? mag(Comp.EXECUTIONER) : 0)
            + (selfEndangered ? mag(Comp.BLOOD_FRENZY) : 0);
        // The 0.1 floor keeps the multiplier positive when penalties outweigh bonuses: n = -95
        // would give 0.05 and becomes 0.1. The maxDealt clamp applies first.
        return (float) Math.max(0.1, 1.0 + Math.min(maxDealt(), n) / 100.0);
    }

    /**
     * Net CE adjustment for SPENDING {@code spent} cursed energy. Positive = the
     * player pays extra (Heavy Toll without Efficient Flow); negative = they are
     * refunded (Efficient Flow without Heavy Toll).
     */
    public double ceAdjustment(double spent) {
        // ceSpendPct is already the signed net adjustment, floored at -limRefund
        // in fromLevels. Just scale the spend.
        if (spent <= 0) return 0;
        // A spend of 40 at -25% returns -10, a refund of 10. A non-positive spend always returns
        // 0.
        return spent * ceSpendPct / 100.0;
    }

    /** Extra cooldown percent from Slow Recovery and Black Flash cataclysm. */
    public int cooldownPenaltyPct() {
        // Cataclysm adds a flat 25 whenever its level is present, regardless of level. The sum is
        // capped at limCdPen.
        return Math.min(limCdPen,
            mag(Comp.SLOW_RECOVERY)
                + (lv.getOrDefault(Comp.BF_CATACLYSM.effectId, 0) > 0 ? 25 : 0));
    }

    /** Black Flash rolls from BF_FOCUS, capped. */
    public int bfRolls() {
        // For example, bfRollCap 3 allows at most 3 rolls, whatever BF_FOCUS gives.
        int rollCap = Math.min(MAX_BF_ROLLS, bfRollCap);
        return Math.min(rollCap, mag(Comp.BF_FOCUS));
    }

    /** Black Flash damage multiplier from BF_IMPACT. */
    public double bfMultiplier() {
        int pct = Math.min(Math.min(MAX_BF_DMG, bfDmgCap), mag(Comp.BF_IMPACT));
        return 1.0 + pct / 100.0;
    }

    /** Multiplier on all incoming healing (0.0 = nullified). */
    public double healFactor() {
        // Withered Healing: % healing received (0% -> full, 100% -> nullified).
        return Math.max(0.0, 1.0 - mag(Comp.WITHERED_HEALING) / 100.0);
    }

    /** Max cursed energy after the pool cut, given the base max. */
    public double ceCap(double baseMax) {
        // 0 under HR_ABSOLUTE, so the cap is 0 for any base.
        return baseMax * ceCapPct / 100.0;
    }

    /**
     * Cooldown after cuts and penalties; never below 1.
     */
    public int cooldownDuration(int base) {
        // Cut and penalty combine additively on 1.0: cut 50 and penalty 25 give 0.75. The 0.1
        // floor and the minimum of 1 mean base 3 at 0.1 gives 0.3, which rounds to 0 and becomes
        // 1.
        double f = 1.0 - cooldownCutPct / 100.0 + cooldownPenaltyPct() / 100.0;
        return Math.max(1, (int) Math.round(base * Math.max(0.1, f)));
    }
}
