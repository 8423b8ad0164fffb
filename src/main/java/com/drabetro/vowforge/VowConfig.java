package com.drabetro.vowforge;

import com.drabetro.vowforge.core.Totals;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server and client config. Read through safe accessors that fall back to defaults
 * when the config hasn't loaded yet, so they never throw.
 */
public final class VowConfig {
    /**
     * Server-side spec, registered as a SERVER config in VowForge. It is built once in the static
     * block below, before any value can be read.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue IGNORE_GRADES;
    /** JJC liquid-metal (Yorozu) arrow homing fix. */
    public static final ForgeConfigSpec.BooleanValue LIQUID_ARROW;
    /** Vanilla materials from jujutsu mobs (table-tunable). */
    public static final ForgeConfigSpec.BooleanValue MOB_LOOT;
    public static final ForgeConfigSpec.DoubleValue LOOT_MULT;
    /** Global scale for all forge lockouts (0 = none). */
    public static final ForgeConfigSpec.DoubleValue LOCK_MULT;
    // Global Black Flash caps
    public static final ForgeConfigSpec.IntValue BF_ROLLS;
    public static final ForgeConfigSpec.IntValue BF_DMG;
    // Vow Enhancement
    public static final ForgeConfigSpec.BooleanValue ENH_ENABLED;
    public static final ForgeConfigSpec.IntValue ENH_GRADE;
    public static final ForgeConfigSpec.IntValue ENH_SUSPEND;

    /* Global limits (%). Active only when LIM_ON and the vowforgeGlobalLimits gamerule are both on. */
    public static final ForgeConfigSpec.BooleanValue LIM_ON;
    public static final ForgeConfigSpec.IntValue LIM_DR;
    public static final ForgeConfigSpec.IntValue LIM_REFUND;
    public static final ForgeConfigSpec.IntValue LIM_CD_CUT;
    public static final ForgeConfigSpec.IntValue LIM_DEALT;
    public static final ForgeConfigSpec.IntValue LIM_HP_LOSS;
    public static final ForgeConfigSpec.IntValue LIM_CD_PEN;
    public static final ForgeConfigSpec.ConfigValue<String> ENH_UNLOCK;

    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ForgeConfigSpec.IntValue TIP_WIDTH;          // tooltip max width, % of screen
    public static final ForgeConfigSpec.BooleanValue SHOW_LOCK_TIMER; // live lockout countdown on main page
    public static final ForgeConfigSpec.BooleanValue SHOW_KEY_HINT;   // Reveal key hint on main page
    // Collapse the per-component vow icons into one "Binding Vows" status effect (hovering it shows the parts).
    public static final ForgeConfigSpec.BooleanValue COMPACT_EFFECTS;
    /** Show the clickable join hint in chat. */
    public static final ForgeConfigSpec.BooleanValue JOIN_HINT;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        IGNORE_GRADES = b.comment(
            "Disable Slop sorcerer-grade gating of vows and magnitudes (everyone counts as Special Grade).",
            "Use this if Jujutsu Slop's overhauled progression (and so its grades) is turned off.")
            .define("ignoreGrades", false);
        LIQUID_ARROW = b.comment(
            "Fix JJC's Liquid Metal (Yorozu) arrow homing: aim at the body centre, smooth capped turning, crosshair target",
            "pick for player casts, thinner non-forced particles. Also: -Dvowforge.liquidArrowFix=false")
            .define("liquidArrowFix", true);
        MOB_LOOT = b.comment(
            "0.9.1: player kills of Jujutsu Craft / Jujutsu Slop curses, curse users and sorcerers drop vanilla materials scaled by the",
            "mob's grade. The table lives in config/vowforge-loot.json (written on first start; /vowforge loot reload).")
            .define("mobLoot", true);
        LOOT_MULT = b.comment("0.9.1: multiplier on jujutsu mob loot amounts (fractions round randomly). 1.0 = the table as written.")
            .defineInRange("lootMultiplier", 1.0, 0.0, 5.0);
        LOCK_MULT = b.comment("0.9.1: multiplier on every forge lockout (dissolving / breaking a vow, Fleeting Vow). 0 = no lockouts.")
            .defineInRange("lockoutMultiplier", 1.0, 0.0, 3.0);
        // Keys defined between push and pop nest under "blackFlash". Every push needs its pop
        // before build, or later keys land in the wrong section.
        b.push("blackFlash");
        BF_ROLLS = b.comment("0.9.1: cap on extra Black Flash rolls from all vows together (hard maximum 6; each roll ~0.2 %).")
            .defineInRange("maxExtraRolls", 6, 0, 6);
        BF_DMG = b.comment("0.9.1: cap on the vow bonus to Black Flash damage in % of JJC's x4.0 (hard maximum 20 = x4.8).")
            .defineInRange("maxDamageBonusPct", 20, 0, 20);
        b.pop();
        b.push("enhancement");
        ENH_ENABLED = b.comment("0.9.1: allow Vow Enhancement. Off = no new enhancement levels (existing levels are kept).")
            .define("enabled", true);
        ENH_GRADE = b.comment("Minimum Slop sorcerer grade for Vow Enhancement (7 = Special Grade).")
            .defineInRange("minGrade", 7, 1, 7);
        // Plain define with no validator, so any string is accepted. Only the empty string means
        // no extra unlock.
        ENH_UNLOCK = b.comment("Extra Vow Forge unlock required for Vow Enhancement (\"domain\" = Master Domain Expansion advancement). Empty = none.")
            .define("requiredUnlock", "domain");
        // The range 0..86400 allows up to one day. At 0, enhancement is lost as soon as the vow is
        // suspended.
        ENH_SUSPEND = b.comment("Seconds an enhanced vow may stay suspended (requirements unmet) before all enhancement is lost.")
            .defineInRange("suspendGraceSeconds", 600, 0, 86400);
        b.pop();
        // The comment is given before push, so it attaches to the whole "limits" section rather
        // than a single key.
        b.comment(
            "1.1.0: global stat limits on the combined effect of all vows and pacts (each vow's own 2x stack cap is the separate",
            "gamerule vowforgeStackCaps). Limits are LIFTED when EITHER globalLimits below is false OR the gamerule",
            "vowforgeGlobalLimits is false; lifted limits fall back to hard safety ceilings (95% damage reduction, 75% CE refund,",
            "90% cooldown cut, +10000% damage, 95% max HP loss, +1000% cooldown). Changes apply on config reload; clients re-sync.")
            .push("limits");
        LIM_ON = b.comment("Master switch. false = lift every limit below (same as /gamerule vowforgeGlobalLimits false).")
            .define("globalLimits", true);
        LIM_DR = b.comment("Max damage reduction in % from all vows/pacts combined (95 at most, so nobody is invulnerable).")
            .defineInRange("damageReductionMax", 60, 0, 95);
        LIM_REFUND = b.comment("Max cursed-energy cost reduction (refund) in % (75 at most: techniques always cost at least 25%).")
            .defineInRange("ceRefundMax", 60, 0, 75);
        LIM_CD_CUT = b.comment("Max cooldown cut in % (90 at most, so cooldowns never reach zero).")
            .defineInRange("cooldownCutMax", 50, 0, 90);
        LIM_DEALT = b.comment("Max extra damage dealt in % (an enhanced vow's surplus may still go beyond it).")
            .defineInRange("damageDealtMax", 150, 0, 10000);
        LIM_HP_LOSS = b.comment("Floor for max-HP drawbacks: at most this % of max HP can be lost (95 at most, max HP stays above 0).")
            .defineInRange("maxHpLossFloor", 60, 0, 95);
        LIM_CD_PEN = b.comment("Floor for cooldown drawbacks: cooldowns grow by at most this % (1000 at most).")
            .defineInRange("cooldownPenaltyMax", 150, 0, 1000);
        b.pop();
        SPEC = b.build();

        // Separate builder for the CLIENT spec. These keys are read per machine and never go
        // through the server spec.
        ForgeConfigSpec.Builder cb = new ForgeConfigSpec.Builder();
        TIP_WIDTH = cb.comment("Maximum tooltip width in % of the screen width (tooltips also wrap/flip/clamp to stay on screen).")
            .defineInRange("tooltipWidthPct", 50, 25, 100);
        SHOW_LOCK_TIMER = cb.comment("Show the live forge-lockout countdown on the Binding Vows main page.")
            .define("showLockoutTimer", true);
        SHOW_KEY_HINT = cb.comment("Show the Reveal Technique key hint on the main page when you hold a Technique Revealed vow.")
            .define("showKeybindHint", true);
        COMPACT_EFFECTS = cb.comment("1.0.0: show one 'Binding Vows' status effect (hover it in the inventory for the parts) instead of one icon per vow component.")
            .define("compactEffectList", false);
        JOIN_HINT = cb.comment("1.0.0: show the clickable 'open Binding Vows' hint in chat when you join a world.")
            .define("joinHint", true);
        CLIENT_SPEC = cb.build();
    }

    // ---- safe accessors (fall back to defaults if the config isn't loaded yet) ----
    /** Enhancement requires at least this Slop grade (default 7 = Special Grade). */
    public static int enhGrade() { try { return ENH_GRADE.get(); } catch (Throwable t) { return 7; } }
    /** Extra unlock ("domain" default) for Vow Enhancement; "" = none. */
    public static String enhUnlock() { try { return ENH_UNLOCK.get(); } catch (Throwable t) { return "domain"; } }
    /** Seconds an enhanced vow may stay suspended before enhancement is lost. */
    public static int enhSuspendGrace() { try { return ENH_SUSPEND.get(); } catch (Throwable t) { return 600; } }
    /** Whether to apply the JJC liquid-metal arrow homing fix. */
    public static boolean liquidArrowFix() { try { return LIQUID_ARROW.get(); } catch (Throwable t) { return true; } }
    /** Jujutsu-mob vanilla-material loot enabled. */
    public static boolean mobLoot() { try { return MOB_LOOT.get(); } catch (Throwable t) { return true; } }
    /** Jujutsu-mob loot amount multiplier. */
    public static double lootMult() { try { return LOOT_MULT.get(); } catch (Throwable t) { return 1.0; } }
    /** Global lockout multiplier (0 = no forge lockouts). */
    public static double lockMult() { try { return LOCK_MULT.get(); } catch (Throwable t) { return 1.0; } }
    /** Vow Enhancement is allowed at all. */
    public static boolean enhEnabled() { try { return ENH_ENABLED.get(); } catch (Throwable t) { return true; } }
    /** Master switch of the global limit layer. */
    public static boolean limitsOn() { try { return LIM_ON.get(); } catch (Throwable t) { return true; } }
    /** Re-apply every vow stat limit to {@link Totals}; limits are on only if both the gamerule and the config switch are. */
    public static void applyLimits(boolean gameruleOn) {
        try {
            // Limits stay on only while both the gamerule and LIM_ON are true; either one false
            // lifts them. Values are passed as whole percents in this order: DR, refund, cooldown
            // cut, dealt, HP loss, cooldown penalty.
            Totals.setLimits(gameruleOn && LIM_ON.get(), LIM_DR.get(), LIM_REFUND.get(),
                LIM_CD_CUT.get(), LIM_DEALT.get(), LIM_HP_LOSS.get(), LIM_CD_PEN.get());
        } catch (Throwable t) {
            // This runs when the config can't be read yet. The gamerule alone decides whether
            // limits apply, and the numbers repeat the defineInRange defaults of the limits
            // section, so a changed default must be changed here too.
            Totals.setLimits(gameruleOn, Totals.MAX_REDUCTION, Totals.MAX_REFUND, Totals.MAX_CD_CUT,
                Totals.MAX_DEALT, Totals.MAX_HP_LOSS, Totals.MAX_CD_PENALTY);
        }
    }
    /** Pushes the current config into runtime state. */
    public static void apply() {
        // Black Flash caps
        try { Totals.bfRollCap = BF_ROLLS.get(); Totals.bfDmgCap = BF_DMG.get(); } catch (Throwable ignored) {}
    }

    /**
     * Client-side accessors follow the same rule: catch any read failure and return the spec
     * default.
     */
    public static int tipWidthPct() { try { return TIP_WIDTH.get(); } catch (Throwable t) { return 50; } }
    public static boolean showLockTimer() { try { return SHOW_LOCK_TIMER.get(); } catch (Throwable t) { return true; } }
    public static boolean compactEffects() { try { return COMPACT_EFFECTS.get(); } catch (Throwable t) { return false; } }
    public static boolean joinHint() { try { return JOIN_HINT.get(); } catch (Throwable t) { return true; } }
    public static boolean showKeyHint() { try { return SHOW_KEY_HINT.get(); } catch (Throwable t) { return true; } }
    public static boolean ignoreGrades() { try { return IGNORE_GRADES.get(); } catch (Throwable t) { return false; } }
}
