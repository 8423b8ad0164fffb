/*
 * Builds the vow panel for one server player: rows() lists each active vow and pact half with its
 * parts (group A), then appends the combined stats (group C). combined() pairs each capped engine
 * total from live() with an uncapped sum from rawChannels(), so a Stat can report "capped from x"
 * when the two differ. Only the active vow whose src equals VowEnhance.src gets the enhancement
 * level; pacts never do. fmt() renders every value and raw figure shown in the rows.
 */
package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowSpec;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.server.level.ServerPlayer;

/**
 * The per-vow PARTS list plus the COMBINED SUMMARY of netted stats
 * (final value, with "(capped from x)" when limits cut the raw sum),
 * built from a player's current vows and pacts.
 */
public final class VowSummary {
    private VowSummary() {
    }

    /** One combined final stat: final {@code value}, raw vow sum {@code raw}, and how it helps. */
    public record Stat(String key, String label, double value, double raw, boolean higherIsBetter,
                       String unit, String how) {
        public boolean capped() {
            // The tolerance hides floating-point noise; for example, value 30 with raw 45 is
            // capped, and 30 with 30.0000001 is not.
            return Math.abs(value - raw) > 1e-6;
        }

        public boolean buff() {
            // For lower-is-better stats a negative value is the good direction, so damage taken of
            // -10 counts as a buff; zero is never a buff.
            return higherIsBetter ? value > 0 : value < 0;
        }
    }

    /** Live engine totals for a player. */
    public static Totals live(ServerPlayer sp) {
        // The second argument is true only when the player has an enhancement level above zero.
        return Totals.fromLevels(VowEffects.levelsOn(sp), VowEnhance.level(sp) > 0);
    }

    /** Raw channel sums before any cap, from every vow that could affect this player. */
    public static Map<Comp, Integer> rawChannels(ServerPlayer sp) {
        Map<Comp, Integer> raw = new HashMap<>();
        String enhSrc = VowEnhance.src(sp);
        int enhLevel = VowEnhance.level(sp);
        Totals.CondCheck c = VowConditions.ctx(sp);
        // Each entry pairs a spec with its enhancement level; this uses effectiveActives, while
        // rows() lists VowData.actives.
        List<Object[]> specs = new ArrayList<>();
        for (VowData.Active a : VowData.effectiveActives(sp)) {
            // An empty enhancement source means no vow is enhanced; otherwise only the active
            // whose src matches gets the level.
            specs.add(new Object[]{a.spec(), enhSrc.isEmpty() || !a.src().equals(enhSrc) ? 0 : enhLevel});
        }
        for (VowSpec ps : VowPacts.specs(sp)) specs.add(new Object[]{ps, 0});
        for (Object[] e : specs) {
            VowSpec s = (VowSpec) e[0];
            int lvl = (int) e[1];
            // conditions gate OTHER parts: benefits only count while they hold
            boolean benefits = Totals.benefitsActive(s, c);
            for (Map.Entry<Comp, Integer> en : s.parts.entrySet()) {
                Comp comp = en.getKey();
                // Condition parts only gate other parts and add nothing to any channel.
                if (comp.isCondition()) continue;
                // Restrictions always count; benefits are dropped while the vow's conditions fail.
                if (!comp.restriction && !benefits) continue;
                // Parts without a magnitude count as 1, so they only mark presence.
                int mag = comp.hasMagnitude() ? en.getValue() : 1;
                // Encoding-2 parts keep their stored value unscaled.
                if (lvl > 0 && comp.hasMagnitude() && comp.encoding != 2) {
                    mag = Enhance.scale(mag, lvl);
                }
                // The key is the channel, so several comps can feed one entry; summing channels
                // add stacks (10 and 15 give 25), others keep the largest (15).
                raw.merge(comp.channel(), mag, (comp.sumStacks && comp.hasMagnitude()) ? Integer::sum : Math::max);
            }
        }
        return raw;
    }

    /** Comp ids folded into a named combined row — the free-entry loop skips them. */
    private static final Set<Comp> COVERED = EnumSet.of(Comp.VITALITY, Comp.LIFE_TOLL,
            Comp.GLASS_BODY, Comp.HARDENED_BODY, Comp.HEAVY_TOLL, Comp.EFFICIENT_FLOW,
            Comp.AMPLIFIED_OUTPUT, Comp.DOMAIN_MASTERY, Comp.SWIFT_RECOVERY, Comp.SLOW_RECOVERY,
            Comp.BLACK_FLASH_AFFINITY, Comp.DEEP_RESERVE, Comp.SHALLOW_RESERVE,
            Comp.HR_LESSER, Comp.HR_GREATER, Comp.HR_ABSOLUTE, Comp.BF_FOCUS, Comp.BF_IMPACT,
            Comp.BF_CATACLYSM, Comp.BF_MASTERY, Comp.HEAVY_FISTS, Comp.FRAIL_STRIKES,
            Comp.TECHNIQUE_FOCUS, Comp.TECHNIQUE_DAMPENER, Comp.MARKED_PREY, Comp.INSECT_ARMOR,
            Comp.WITHERED_HEALING, Comp.REVERSE_FLOW);

    /** The fixed combined-summary stats (netted stats) for one player. */
    public static List<Stat> combined(Totals t, Map<Comp, Integer> raw) {
        List<Stat> out = new ArrayList<>();
        // Channels absent from the raw map read as 0.
        ToIntFunction<Comp> r = c -> raw.getOrDefault(c, 0);
        // Value comes from the capped totals, and raw is the difference of the two sums; Vitality
        // 30 with Life Toll 10 gives raw 20.
        add(out, "max_hp", "Max health", t.healthPct,
                r.applyAsInt(Comp.VITALITY) - r.applyAsInt(Comp.LIFE_TOLL), true, "%",
                "Vitality minus Life Toll; floor -" + Totals.limHpLoss + "%");
        // Lower is better here, so a negative net reads as a buff.
        add(out, "taken", "Damage taken", t.damageTakenPct,
                r.applyAsInt(Comp.GLASS_BODY) - r.applyAsInt(Comp.HARDENED_BODY), false, "%",
                "Glass Body minus Hardened Body; reduction limit " + Totals.limDR + "%");
        // technique-bypass intake sits ON TOP of natural damage taken
        add(out, "tech_taken", "Technique damage taken (extra)",
                t.mag(Comp.MARKED_PREY) - t.mag(Comp.INSECT_ARMOR),
                r.applyAsInt(Comp.MARKED_PREY) - r.applyAsInt(Comp.INSECT_ARMOR), false, "%",
                "Marked Prey minus Insect Armor, on top of damage taken");
        // Lower is better: Efficient Flow above Heavy Toll gives a negative, beneficial cost
        // change.
        add(out, "ce_cost", "CE cost", t.ceSpendPct,
                r.applyAsInt(Comp.HEAVY_TOLL) - r.applyAsInt(Comp.EFFICIENT_FLOW), false, "%",
                "Heavy Toll minus Efficient Flow; refund limit " + Totals.limRefund
                        + "% (hard ceiling 75%)");
        // The limit text comes from the live totals, truncated to a whole percent.
        add(out, "dealt", "Damage dealt", t.damageDealtPct, r.applyAsInt(Comp.AMPLIFIED_OUTPUT), true, "%",
                "Amplified Output; limit +" + (int) t.maxDealt() + "%");
        add(out, "domain", "Domain damage (extra)", t.domainDealtPct,
                r.applyAsInt(Comp.DOMAIN_MASTERY), true, "%",
                "while your domain is active");
        // Value is the difference of the two capped magnitudes rather than a dedicated totals
        // field.
        add(out, "melee", "Melee damage (extra)",
                t.mag(Comp.HEAVY_FISTS) - t.mag(Comp.FRAIL_STRIKES),
                r.applyAsInt(Comp.HEAVY_FISTS) - r.applyAsInt(Comp.FRAIL_STRIKES), true, "%",
                "Heavy Fists minus Frail Strikes");
        add(out, "technique", "Technique damage (extra)",
                t.mag(Comp.TECHNIQUE_FOCUS) - t.mag(Comp.TECHNIQUE_DAMPENER),
                r.applyAsInt(Comp.TECHNIQUE_FOCUS) - r.applyAsInt(Comp.TECHNIQUE_DAMPENER), true, "%",
                "Technique Focus minus Dampened Technique");
        // Value is the capped cut from totals; raw is Swift Recovery alone.
        add(out, "cd_cut", "Cooldown cut", t.cooldownCutPct, r.applyAsInt(Comp.SWIFT_RECOVERY), true, "%",
                "Swift Recovery; limit " + Totals.limCdCut + "%");
        // Raw adds a flat 25 when Cataclysm's effect level is above zero; Slow Recovery 10 plus
        // Cataclysm gives 35.
        int slow = r.applyAsInt(Comp.SLOW_RECOVERY)
                + (t.lv.getOrDefault(Comp.BF_CATACLYSM.effectId, 0) > 0 ? 25 : 0);
        add(out, "cd_pen", "Cooldown penalty", t.cooldownPenaltyPct(), slow, false, "%",
                "Slow Recovery (+25% from Cataclysm); floor +" + Totals.limCdPen + "%");
        // Raw is the Black Flash Affinity sum; value is the capped zone chance from totals.
        add(out, "zone", "Zone chance", t.zoneChancePct, r.applyAsInt(Comp.BLACK_FLASH_AFFINITY), true, "%",
                "limit 40%");
        // Raw is the Deep Reserve sum; value is the capped regen from totals.
        add(out, "regen", "CE regen", t.ceRegen, r.applyAsInt(Comp.DEEP_RESERVE), true, " CE/s",
                "limit 30 CE/s");
        // Absolute binding sets the raw cap to 0 regardless of the other parts.
        boolean absolute = raw.containsKey(Comp.HR_ABSOLUTE);
        // Greater takes precedence over Lesser; Shallow 10, Lesser and Mastery give 100-10-25-20 =
        // 45, shown as -55.
        double rawCap = absolute ? 0 : 100 - r.applyAsInt(Comp.SHALLOW_RESERVE)
                - (raw.containsKey(Comp.HR_GREATER) ? 50 : raw.containsKey(Comp.HR_LESSER) ? 25 : 0)
                - (raw.containsKey(Comp.BF_MASTERY) ? 20 : 0);
        // Added directly rather than through add() because both numbers are offsets from 100; the
        // row appears when either side differs from 100.
        if (t.ceCapPct != 100 || rawCap != 100) out.add(new Stat("ce_cap", "Max CE",
                t.ceCapPct - 100, rawCap - 100, true, "%",
                "Shallow Reserve, Heavenly Binds, Black Flash Mastery; never below 20% of max CE"));
        // Raw is the Reverse Flow sum; the unit is empty, so fmt() shows a bare number.
        add(out, "rct", "RCT heal", t.rctHeal, r.applyAsInt(Comp.REVERSE_FLOW), true, "",
                "Reverse Flow");
        // Both sides are negated so a Withered Healing penalty reads as a loss under
        // higher-is-better.
        add(out, "heal", "Healing received", -t.mag(Comp.WITHERED_HEALING), -r.applyAsInt(Comp.WITHERED_HEALING), true,
                "%", "Withered Healing");
        // The hint shows the smaller of the two roll limits.
        add(out, "bf_rolls", "Black Flash rolls", t.bfRolls(), r.applyAsInt(Comp.BF_FOCUS), true, "",
                "limit " + Math.min(Totals.MAX_BF_ROLLS, Totals.bfRollCap));
        // Turns the multiplier into a percent with one decimal; 1.375 gives round(375)/10 = 37.5.
        add(out, "bf_dmg", "Black Flash damage",
                Math.round((t.bfMultiplier() - 1) * 1000) / 10.0, r.applyAsInt(Comp.BF_IMPACT), true, "%",
                "on JJC's x4.0; limit +" + Math.min(Totals.MAX_BF_DMG, Totals.bfDmgCap) + "%");
        // Stats with no named row get a free combined entry via their Comp ids.
        for (Comp c : Comp.values()) {
            // Only comps that are their own channel get a row, skipping conditions and those
            // already shown above.
            if (c.channel() != c || c.isCondition() || COVERED.contains(c)) continue;
            int mag = t.mag(c);
            // A row appears when totals are nonzero or any vow supplied the channel.
            if (mag == 0 && !raw.containsKey(c)) continue;
            // Magnitude-less and encoding-2 comps show as 1 or 0 with unit "flag", which fmt()
            // prints as in force or off.
            boolean flag = !c.hasMagnitude() || c.encoding == 2;
            // Restriction magnitudes are negated so that, with higherIsBetter true, restriction 20
            // becomes -20 and tags as N.
            out.add(new Stat(c.name().toLowerCase(Locale.ROOT), c.title,
                    flag ? (mag > 0 ? 1 : 0) : (c.restriction ? -mag : mag),
                    flag ? (raw.containsKey(c) ? 1 : 0) : (c.restriction ? -raw.getOrDefault(c, 0) : raw.getOrDefault(c, 0)),
                    true, flag ? "flag" : c.unit, c.describeRaw(mag)));
        }
        return out;
    }

    private static void add(List<Stat> out, String key, String label, double v, double raw,
                            boolean higherIsBetter, String unit, String how) {
        // Rows where both value and raw are zero are dropped.
        if (v == 0 && raw == 0) return;
        out.add(new Stat(key, label, v, raw, higherIsBetter, unit, how));
    }

    public static String fmt(double v, String unit) {
        // The flag unit ignores the magnitude and shows only on or off.
        if ("flag".equals(unit)) return v != 0 ? "in force" : "off";
        // Whole numbers print without decimals and others with one; 2.5 gives "2.5", 3.0000001
        // gives "3".
        String num = Math.abs(v - Math.rint(v)) < 1e-6 ? String.valueOf((long) Math.rint(v))
                : String.format(Locale.ROOT, "%.1f", v);
        // Positives get a plus sign except with " CE/s"; fmt(2.5, "%") is "+2.5%", fmt(12, "
        // CE/s") is "12 CE/s".
        return (v > 0 && !unit.equals(" CE/s") && !unit.isEmpty() || (v > 0 && unit.isEmpty())
                ? "+" : "") + num + unit;
    }

    /**
     * Full panel rows: [group A/C, tag, label, display value, tip].
     * Group A (vows, pacts and their parts) comes first, then group C (combined stats).
     * Tag: H vow header, P paused vow, B beneficial, N negative/restriction, X inactive-now, C condition.
     */
    public static List<String[]> rows(ServerPlayer sp) {
        List<String[]> out = new ArrayList<>();
        String enhSrc = VowEnhance.src(sp);
        int enhLevel = VowEnhance.level(sp);
        Totals.CondCheck c = VowConditions.ctx(sp);
        for (VowData.Active a : VowData.actives(sp)) {
            // A non-null reason marks the vow paused: tag P, and its parts are shown as not in
            // force.
            String why = VowData.pausedReason(sp, a.src());
            // Same enhancement rule as rawChannels, so the panel and the sums agree.
            int lvl = enhSrc.isEmpty() || !a.src().equals(enhSrc) ? 0 : enhLevel;
            boolean benefits = Totals.benefitsActive(a.spec(), c);
            // The display column picks paused first, then enhanced, then benefits off.
            out.add(new String[]{"A", why != null ? "P" : "H", a.spec().name.trim(),
                    why != null ? "paused" : (lvl > 0 ? "enhanced +" + lvl : (!benefits ? "benefits off (condition not met)" : "")),
                    (why != null ? "Paused: " + why + "\nIts effects are suspended. Dissolving it is free."
                            : (a.src().startsWith("p:") ? "Premade vow" : "Custom vow"))});
            // Parts are shown inactive when the vow is paused or its conditions fail.
            parts(out, a.spec(), lvl, why != null || !benefits);
        }
        // Pact halves are listed like vows, with this player's side of the pact.
        for (VowPacts.Inst inst : VowPacts.of(sp.m_20148_())) {
            Pacts.Pact pd = inst.def();
            // Instances whose definition resolves to null are skipped.
            if (pd == null) continue;
            // isA selects which half of the pact applies to this player.
            VowSpec ps = pd.spec(inst.isA(sp.m_20148_()));
            out.add(new String[]{"A", "H", "Pact: " + pd.name(),
                    "with " + inst.partnerName(sp.m_20148_()),
                    pd.flavor() == null ? "Pact" : pd.flavor()});
            // Pact parts are never enhanced.
            parts(out, ps, 0, !Totals.benefitsActive(ps, c));
        }
        Totals t = live(sp);
        // Combined rows follow all group A rows.
        for (Stat s : combined(t, rawChannels(sp))) {
            String disp = fmt(s.value(), s.unit())
                    + (s.capped() ? "  (capped from " + fmt(s.raw(), s.unit()) + ")" : "");
            // The tip gains a sentence naming the raw sum and the limit when capped.
            out.add(new String[]{"C", s.buff() ? "B" : "N", s.label(), disp,
                    s.how() + (s.capped()
                            ? "\nYour vows add up to " + fmt(s.raw(), s.unit()) + "; limits allow "
                            + fmt(s.value(), s.unit()) + "." : "")});
        }
        return out;
    }

    private static void parts(List<String[]> out, VowSpec spec, int enh, boolean benefitsOff) {
        for (var part : spec.parts.entrySet()) {
            Comp c = part.getKey();
            int mag = part.getValue();
            // Same scaling rule as rawChannels, with conditions also left unscaled.
            if (enh > 0 && c.hasMagnitude() && !c.isCondition() && c.encoding != 2) mag = Enhance.scale(mag, enh);
            // Tag order: condition C, restriction N, then X while benefits are off, else B.
            String tag = c.isCondition() ? "C" : (c.restriction ? "N" : (benefitsOff ? "X" : "B"));
            // Magnitude-less parts show an empty value column.
            out.add(new String[]{"A", tag, Tips.prefix(c) + c.title,
                    c.hasMagnitude() ? mag + c.unit : "", c.describeRaw(mag)
                    + (!c.restriction && !c.isCondition() && benefitsOff ? "\nNot in force right now." : "")});
        }
    }
}
