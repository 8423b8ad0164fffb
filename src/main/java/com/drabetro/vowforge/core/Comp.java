/*
 * Defines the catalogue of vow components as enum constants, each carrying whether it is a
 * restriction, display text with {m} and {inv} placeholders, a magnitude band (min, max, step), a
 * point cost (flat plus per unit), an effect id, a level encoding and a level cap. The class
 * initializer finishes the table in a fixed order. First, retired rungs raise their base channel's
 * max and cap. Then each restriction passed to mirror() is overwritten with its benefit twin's
 * band, rate and cap, and only after that is Grading.init() called. Because min, max, step,
 * perUnit and cap are rewritten there, the literal arguments of a constant are not always the
 * values callers see. At use time, clamp snaps a magnitude onto the band, points, describe and
 * level build on a magnitude, and byName and byEffect look constants up, returning null when
 * nothing matches.
 */
package com.drabetro.vowforge.core;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The vow component vocabulary. Each component is one effect scaled by a single magnitude value
 * (or is presence-only when it has no magnitude track).
 */
public enum Comp {
    // ---- Restrictions ----
    LIFE_TOLL(true, "Life Toll", "Max health reduced by {m}%", 10, 50, 10, "%", 0, 0.5, "vow_life_toll",
            0, true, 75),
    /**
     * The band declared here (up to 100, 0.25 points per percent, cap 300) is first widened by
     * RECKLESS_GUARD and SPECIAL_CURSE to max 150, then replaced wholesale by HARDENED_BODY's in
     * the class initializer, so at run time it scales 10..50 in steps of 10 at 0.5 points per
     * percent with cap 75.
     */
    GLASS_BODY(true, "Glass Body", "Take {m}% more damage from all sources", 10, 100, 10, "%", 0, 0.25,
            "vow_glass_body", 0, true, 300),
    HEAVY_TOLL(true, "Heavy Toll", "All cursed energy spending costs {m}% more", 25, 200, 25, "%", 0, 0.1,
            "vow_heavy_toll", 0, true, 300),
    SHALLOW_RESERVE(true, "Shallow Reserve", "Max cursed energy reduced by {m}%", 10, 50, 10, "%", 0, 0.5,
            "vow_shallow_reserve", 0, true, 75),
    /**
     * Encoding 1 makes the effect level equal the magnitude, so 4 HP per cast gives level 4 and
     * round(0 + 4.0 * 4) = 16 points.
     */
    BLOOD_PRICE(true, "Blood Price", "Each technique cast costs {m} HP", 1, 6, 1, " HP", 0, 4.0,
            "vow_blood_price", 1, true, 18),
    /**
     * Mirrored from FLEET, so the 6.0 points per level declared here becomes FLEET's 5.0; the
     * level still runs 1..3 because encoding 1 passes the magnitude through.
     */
    LEADEN_STEP(true, "Leaden Step", "Move 20% slower per level ({m})", 1, 3, 1, "", 0, 6.0, "vow_leaden",
            1, false, 3),
    /**
     * Step 0 makes this presence-only: clamp returns 0, the cost is the flat 20 points, and level
     * returns 1 under encoding 2.
     */
    SEALED_DOMAIN(true, "Sealed Domain", "You cannot open a Domain Expansion (blocked)", 0, 0, 0, "", 20, 0.0,
            "vow_sealed_domain", 2, false, 1),
    NO_REVERSAL(true, "No Reversal", "You cannot use Reverse Cursed Technique (blocked)", 0, 0, 0, "", 15, 0.0,
            "vow_no_reversal", 2, false, 1),
    UNARMED_OATH(true, "Unarmed Oath", "Melee with anything in your main hand BREAKS the vow", 0, 0, 0, "", 12, 0.0,
            "vow_unarmed_oath", 2, false, 1),
    /**
     * Treated as a condition by isCondition through an explicit check, as is SUNBOUND, since
     * neither has the C_ prefix the test otherwise relies on.
     */
    NIGHTBOUND(true, "Nightbound", "This vow's benefits only work at night", 0, 0, 0, "", 15, 0.0, "vow_nightbound",
            2, false, 1),
    FRAIL_STRIKES(true, "Frail Strikes", "Your melee hits deal {m}% less damage", 10, 50, 10, "%", 0, 1 / 3.0,
            "vow_frail_strikes", 0, true, 75),
    TECHNIQUE_DAMPENER(true, "Dampened Technique", "Your non-melee (technique) damage is {m}% lower", 10, 50, 10,
            "%", 0, 1 / 3.0, "vow_technique_dampener", 0, true, 75),
    SLOW_RECOVERY(true, "Slow Recovery", "Technique cooldowns are {m}% longer", 20, 100, 20, "%", 0, 0.2,
            "vow_slow_recovery", 0, true, 200),
    SUNBOUND(true, "Sunbound", "This vow's benefits only work by day", 0, 0, 0, "", 15, 0.0, "vow_sunbound",
            2, false, 1),
    BRITTLE_GUARD(true, "Brittle Guard", "Armor reduced by {m} points", 2, 10, 2, " armor", 0, 1.5,
            "vow_brittle_guard", 1, true, 20),
    HEAVY_LIMBS(true, "Heavy Limbs", "Attack speed reduced by {m}%", 10, 40, 10, "%", 0, 0.5, "vow_heavy_limbs",
            0, true, 75),
    WITHERED_HEALING(true, "Withered Healing", "All healing you receive (incl. RCT) is {m}% weaker", 25, 75, 25,
            "%", 0, 0.2, "vow_withered_healing", 0, true, 90),
    EXHAUSTING_CASTS(true, "Exhausting Casts", "Each technique cast slows you (Slowness I) for {m} s", 2, 10, 2,
            " s", 0, 1.0, "vow_exhausting_casts", 1, false, 10),
    BACKLASH(true, "Backlash", "You take {m}% of the technique damage you deal (never lethal)", 5, 25, 5, "%", 0,
            1.0, "vow_backlash", 0, true, 50),
    /**
     * GRADE1_BURDEN channels into this constant, but anything it widens is overwritten when
     * INSECT_ARMOR is mirrored onto it, leaving 10..50 by 10, 1/3 point per percent and cap 75.
     */
    MARKED_PREY(true, "Marked Prey", "Take {m}% more damage from techniques and projectiles", 20, 100, 20, "%", 0,
            0.2, "vow_marked_prey", 0, true, 300),

    // ---- Benefits ----
    AMPLIFIED_OUTPUT(false, "Amplified Output", "Deal {m}% more damage", 10, 100, 10, "%", 0, 1 / 3.0,
            "vow_amplified_output", 0, true, 200),
    /**
     * GRADE4_GRIT and GRADE1_PHYSIQUE channel into this constant, but their max and cap (20 and
     * 40) are below its own, so its range is unchanged when it is copied onto GLASS_BODY.
     */
    HARDENED_BODY(false, "Hardened Body", "Take {m}% less damage", 10, 50, 10, "%", 0, 0.5, "vow_hardened_body",
            0, true, 75),
    DEEP_RESERVE(false, "Deep Reserve", "Regenerate +{m} cursed energy per second", 1, 10, 1, " CE/s", 0, 3.0,
            "vow_deep_reserve", 1, true, 30),
    EFFICIENT_FLOW(false, "Efficient Flow", "Refund {m}% of all cursed energy spent", 10, 50, 10, "%", 0, 0.5,
            "vow_efficient_flow", 0, true, 75),
    SWIFT_RECOVERY(false, "Swift Recovery", "Technique cooldowns are {m}% shorter", 10, 50, 10, "%", 0, 0.5,
            "vow_swift_recovery", 0, true, 75),
    BLACK_FLASH_AFFINITY(false, "Black Flash Affinity", "{m}% chance per melee hit to enter the Zone for 10 s", 5, 30, 5, "%", 0,
            1.0, "vow_black_flash_affinity", 0, true, 60),
    REVERSE_FLOW(false, "Reverse Flow", "While RCT is active, heal +{m} HP per second", 1, 4, 1, " HP/s", 0,
            5.0, "vow_reverse_flow", 1, true, 12),
    /**
     * Retired without a channel name, so it is its own channel, the widening loop skips it, and
     * premadeOnly is true through isRetired.
     */
    DOMAIN_MASTERY(false, "Domain Mastery", "Deal {m}% more damage while your Domain is active", 20, 100, 20, "%", 0, 0.25,
            "vow_domain_mastery", 0, true, 200),
    VITALITY(false, "Vitality", "Max health increased by {m}%", 10, 50, 10, "%", 0, 0.5, "vow_vitality",
            0, true, 100),
    /**
     * The effect id does not match the constant's name, so byEffect finds this constant only with
     * "vow_swiftness".
     */
    FLEET(false, "Fleet", "Move 20% faster per level ({m})", 1, 3, 1, "", 0, 5.0, "vow_swiftness", 1,
            false, 3),
    PHYSICAL_PRIME(false, "Physical Prime", "+3 attack damage per level ({m}), stacks with Strength", 1, 3, 1, "", 0,
            7.0, "vow_strength", 1, false, 3),
    TECHNIQUE_FOCUS(false, "Technique Focus", "Your non-melee (technique) damage is {m}% higher", 10, 100, 10, "%",
            0, 1 / 3.0, "vow_technique_focus", 0, true, 200),
    HEAVY_FISTS(false, "Heavy Fists", "Your melee hits deal {m}% more damage", 10, 100, 10, "%", 0, 0.25,
            "vow_heavy_fists", 0, true, 200),
    IRON_SKIN(false, "Iron Skin", "Armor increased by {m} points", 2, 10, 2, " armor", 0, 1.5, "vow_iron_skin",
            1, true, 20),
    FLURRY(false, "Flurry", "Attack speed increased by {m}%", 10, 40, 10, "%", 0, 0.5, "vow_flurry", 0,
            true, 100),
    SPRING_STEP(false, "Spring Step", "Jump higher (level {m})", 1, 3, 1, "", 0, 4.0, "vow_spring_step", 1,
            false, 3),
    VAMPIRIC_STRIKES(false, "Vampiric Strikes", "Heal {m}% of the melee damage you deal", 5, 25, 5, "%", 0, 1.0,
            "vow_vampiric_strikes", 0, true, 50),
    CE_SIPHON(false, "Cursed Siphon", "Gain {m} cursed energy per melee hit", 1, 10, 1, " CE", 0, 2.0,
            "vow_ce_siphon", 1, true, 20),
    SECOND_WIND(false, "Second Wind", "Regenerate {m} HP every 4 s", 1, 4, 1, " HP", 0, 5.0, "vow_second_wind",
            1, true, 8),
    STEADFAST(false, "Steadfast", "Knockback resistance +{m}%", 10, 50, 10, "%", 0, 0.2, "vow_steadfast",
            0, true, 100),
    EXECUTIONER(false, "Executioner", "Deal {m}% more damage to targets below 30% health", 20, 100, 20, "%", 0, 0.25,
            "vow_executioner", 0, true, 200),
    BLOOD_FRENZY(false, "Cornered Beast", "Deal {m}% more damage while you're below 50% health", 20, 100, 20,
            "%", 0, 0.2, "vow_blood_frenzy", 0, true, 200),
    INSECT_ARMOR(false, "Insect Armor", "Take {m}% less damage from techniques and projectiles", 10, 50, 10,
            "%", 0, 1 / 3.0, "vow_insect_armor", 0, true, 75),
    /**
     * Step 10 from min 20 up to max 60 allows the magnitudes 20, 30, 40, 50 and 60.
     */
    STUN_WARD(false, "Stun Ward", "Stuns on you last {m}% shorter (very short ones are shrugged off)", 20, 60,
            10, "%", 0, 0.5, "vow_stun_ward", 0, true, 60),

    // ---- Graded tiers (grade 1..7), each tied to the base component it channels into ----
    APPRENTICE_DEBT(true, "Apprentice's Debt", "All CE spending costs {m}% more", 25, 100, 25, "%", 0, 0.15,
            "vow_g_apprentice_debt", 0, true, 100, 1, "HEAVY_TOLL"),
    /**
     * The two trailing arguments select the longer constructor. Grade 1 indexes GRADES to Grade 4,
     * and the channel name is resolved later by channel().
     */
    GRADE4_GRIT(false, "Grade 4 Grit", "Take {m}% less damage", 5, 20, 5, "%", 0, 0.4, "vow_g_grade4_grit",
            0, true, 20, 1, "HARDENED_BODY"),
    FIELD_FATIGUE(true, "Field Fatigue", "Technique cooldowns are {m}% longer", 20, 80, 20, "%", 0, 0.25,
            "vow_g_field_fatigue", 0, true, 80, 2, "SLOW_RECOVERY"),
    FIELD_TECHNIQUE(false, "Field Technique", "Technique damage +{m}%", 10, 40, 10, "%", 0, 0.28,
            "vow_g_field_technique", 0, true, 40, 2, "TECHNIQUE_FOCUS"),
    RECKLESS_GUARD(true, "Reckless Guard", "Take {m}% more damage", 10, 60, 10, "%", 0, 0.3, "vow_g_reckless_guard",
            0, true, 60, 3, "GLASS_BODY"),
    HONED_FLOW(false, "Honed Flow", "Refund {m}% of CE spent", 10, 30, 10, "%", 0, 0.42, "vow_g_honed_flow",
            0, true, 30, 3, "EFFICIENT_FLOW"),
    GRADE2_SACRIFICE(true, "Grade 2 Sacrifice", "Max health reduced by {m}%", 10, 40, 10, "%", 0, 0.6,
            "vow_g_grade2_sacrifice", 0, true, 40, 4, "LIFE_TOLL"),
    VETERANS_EDGE(false, "Veteran's Edge", "Deal {m}% more damage", 10, 60, 10, "%", 0, 0.28, "vow_g_veterans_edge",
            0, true, 60, 4, "AMPLIFIED_OUTPUT"),
    PRACTICED_RECOVERY(false, "Practiced Recovery", "Cooldowns {m}% shorter", 10, 40, 10, "%", 0, 0.42,
            "vow_g_practiced_recovery", 0, true, 40, 4, "SWIFT_RECOVERY"),
    OVERDRAW(true, "Overdraw", "Max cursed energy reduced by {m}%", 10, 40, 10, "%", 0, 0.6, "vow_g_overdraw",
            0, true, 40, 5, "SHALLOW_RESERVE"),
    BLACK_FLASH_INSTINCT(false, "Black Flash Instinct", "{m}% Zone chance per melee hit", 5, 30, 5, "%", 0, 0.8,
            "vow_g_black_flash_instinct", 0, true, 30, 5, "BLACK_FLASH_AFFINITY"),
    GRADE1_BURDEN(true, "Grade 1 Burden", "Take {m}% more technique/projectile damage", 20, 100, 20, "%", 0,
            0.25, "vow_g_grade1_burden", 0, true, 100, 6, "MARKED_PREY"),
    GRADE1_PHYSIQUE(false, "Grade 1 Physique", "Take {m}% less damage", 10, 40, 10, "%", 0, 0.42,
            "vow_g_grade1_physique", 0, true, 40, 6, "HARDENED_BODY"),
    DOMAIN_POLISH(false, "Domain Polish", "Deal {m}% more damage in your Domain", 20, 120, 20, "%", 0, 0.2,
            "vow_g_domain_polish", 0, true, 120, 6, "DOMAIN_MASTERY"),
    /**
     * With min 50 and step 25, clamp(140) takes (140 - 50) / 25 = 3.6 steps, rounds to 4 and
     * returns 150.
     */
    SPECIAL_CURSE(true, "Special Grade Curse", "Take {m}% more damage", 50, 150, 25, "%", 0, 0.3, "vow_g_special_curse",
            0, true, 150, 7, "GLASS_BODY"),
    /**
     * Feeds the widening loop: AMPLIFIED_OUTPUT's max rises from 100 to 150, while its cap stays
     * 200 and its ownMax stays 100.
     */
    SPECIAL_OUTPUT(false, "Special Grade Output", "Deal {m}% more damage", 20, 150, 10, "%", 0, 0.25,
            "vow_g_special_output", 0, true, 150, 7, "AMPLIFIED_OUTPUT"),
    /**
     * Raises DEEP_RESERVE's max from 10 to 20 (its cap of 30 is already higher). LEAKING is
     * mirrored from DEEP_RESERVE afterwards, so it ends with 1..20 and cap 30 as well.
     */
    BOUNDLESS_RESERVE(false, "Boundless Reserve", "Regenerate +{m} CE per second", 2, 20, 2, " CE/s", 0, 2.4,
            "vow_g_boundless_reserve", 1, true, 20, 7, "DEEP_RESERVE"),

    // ---- Heavenly Restriction tiers (premade only, presence-only) ----
    HR_LESSER(true, "Lesser Heavenly Bind", "Max cursed energy reduced by 25% (premade only)", 0, 0, 0, "", 12, 0.0,
            "vow_hr_lesser", 2, false, 1),
    HR_GREATER(true, "Greater Heavenly Bind", "Max cursed energy halved (premade only)", 0, 0, 0, "", 25, 0.0,
            "vow_hr_greater", 2, false, 1),
    HR_ABSOLUTE(true, "Absolute Heavenly Bind", "Max cursed energy is 0: no techniques (premade only)", 0, 0, 0, "",
            40, 0.0, "vow_hr_absolute", 2, false, 1),

    // ---- Conditions: the vow's benefits only apply while the condition holds ----
    C_WOUNDED(true, "Wounded", "Benefits only below {inv}% health", 30, 80, 10, "%", 0, 0.25, "vow_c_wounded",
            0, false, 80),
    /**
     * A magnitude condition with a positive rate: 8 blocks cost round(4 + 0.4 * 8) = 7 points and
     * 32 blocks cost round(4 + 12.8) = 17.
     */
    C_LONE_WOLF(true, "Lone Wolf", "Benefits only with no other player within {m} blocks", 8, 32, 8, " blocks", 4,
            0.4, "vow_c_lone_wolf", 1, false, 32),
    C_EMPTY_HANDS(true, "Empty Hands", "Benefits only while your main hand is empty", 0, 0, 0, "", 8, 0.0,
            "vow_c_empty_hands", 2, false, 1),
    C_DEPTHS(true, "Deep Dark", "Benefits only below Y=30 or out of the open sky", 0, 0, 0, "", 10, 0.0,
            "vow_c_depths", 2, false, 1),
    /**
     * A negative rate makes points fall as the window grows: 2 s cost 22 - 2 = 20 points and 10 s
     * cost 22 - 10 = 12.
     */
    C_RETALIATION(true, "Retaliation", "Benefits only for {m} s after you take damage", 2, 10, 2, " s", 22, -1.0,
            "vow_c_retaliation", 1, false, 10),
    C_EXORCIST(true, "Exorcist's Focus", "Benefits only while fighting curses (hit or hit by one in the last 5 s)", 0, 0, 0, "", 12, 0.0, "vow_c_exorcist",
            2, false, 1),
    C_STORM(true, "Storm-Called", "Benefits only in rain or thunder", 0, 0, 0, "", 18, 0.0, "vow_c_storm",
            2, false, 1),
    C_UNTOUCHED(true, "Untouched", "Benefits only above 90% health", 0, 0, 0, "", 14, 0.0, "vow_c_untouched",
            2, false, 1),
    C_REVEALED(true, "Technique Revealed", "Benefits only for 60 s after you reveal your technique (reveal: glow + Weakness I for 5 s)", 0, 0, 0, "", 16, 0.0, "vow_c_revealed",
            2, false, 1),
    C_COMBO(true, "Combo Chain", "Benefits only after {m} consecutive melee hits (at most 2 s apart)", 2, 6, 1, " hits", 5, 2.5,
            "vow_c_combo", 1, false, 6),
    C_DUELIST(true, "Sorcerer Duelist", "Benefits only while fighting sorcerers or players (last 5 s)", 0, 0, 0, "", 14, 0.0, "vow_c_duelist",
            2, false, 1),
    C_ROOTED(true, "Rooted Stance", "Benefits only while standing still (1 s)", 0, 0, 0, "", 16, 0.0, "vow_c_rooted",
            2, false, 1),
    /**
     * {inv} renders 100 minus the magnitude, so 50 reads "below 50%" and 90 reads "below 10%";
     * encoding 0 gives level 90 / 5 = 18.
     */
    C_FUMES(true, "Running on Fumes", "Benefits only below {inv}% cursed energy", 50, 90, 10, "%", 0, 0.25, "vow_c_fumes",
            0, false, 90),
    C_HIDDEN_STANCE(true, "Hidden Stance", "Benefits only while sneaking", 0, 0, 0, "", 18, 0.0,
            "vow_c_hidden_stance", 2, false, 1),
    C_UNDER_SIEGE(true, "Under Siege", "Benefits only while another's Domain is open within 48 blocks", 0, 0, 0, "",
            22, 0.0, "vow_c_under_siege", 2, false, 1),
    C_AFTERGLOW(true, "Afterglow", "Benefits only for {m} s after a Black Flash (entering the Zone)", 10, 30, 10, " s",
            30, -0.4, "vow_c_afterglow", 1, false, 30),
    C_OWN_DOMAIN(true, "Within the Domain", "Benefits only while your own Domain is open", 0, 0, 0, "", 24, 0.0,
            "vow_c_own_domain", 2, false, 1),
    /**
     * Named explicitly in premadeOnly, unlike the other C_ constants such as C_PARTNER.
     */
    C_BOND_RANGE(true, "Bond Range", "Benefits only within {m} blocks of your pact partner (pacts only)", 8, 32, 8, " blocks",
            1, 0.25, "vow_c_bond_range", 1, false, 32),
    C_SHIKIGAMI(true, "Shadow Bond", "Benefits only while one of your summons (shikigami, Rika, spirits) is out within 48 blocks", 0, 0, 0, "", 14, 0.0,
            "vow_c_shikigami", 2, false, 1),
    C_POST_DOMAIN(true, "Domain Afterimage", "Benefits only for {m} s after your own Domain closes", 5, 30, 5, " s", 30, -0.5,
            "vow_c_post_domain", 1, false, 30),
    C_BURNING(true, "Kindled", "Benefits only while you are on fire", 0, 0, 0, "", 22, 0.0,
            "vow_c_burning", 2, false, 1),
    C_AFFLICTED(true, "Poisoned Resolve", "Benefits only while a harmful effect (poison, wither, cursed poison, bleeding...) is on you", 0, 0, 0, "", 16, 0.0,
            "vow_c_afflicted", 2, false, 1),
    C_BRIMMING(true, "Brimming", "Benefits only above {m}% cursed energy", 50, 90, 10, "%", 2, 0.2, "vow_c_brimming",
            0, false, 90),
    C_FULL_MOON(true, "Full Moon", "Benefits only at night under a full moon (1 night in 8)", 0, 0, 0, "", 34, 0.0,
            "vow_c_full_moon", 2, false, 1),
    C_NEW_MOON(true, "Moonless Night", "Benefits only at night under a new moon (1 night in 8)", 0, 0, 0, "", 34, 0.0,
            "vow_c_new_moon", 2, false, 1),
    C_THUNDER(true, "Thunderstruck", "Benefits only during a thunderstorm", 0, 0, 0, "", 26, 0.0,
            "vow_c_thunder", 2, false, 1),
    C_NETHER(true, "Hellbound", "Benefits only in the Nether", 0, 0, 0, "", 28, 0.0, "vow_c_nether",
            2, false, 1),
    C_END(true, "Void-Touched", "Benefits only in the End", 0, 0, 0, "", 32, 0.0, "vow_c_end",
            2, false, 1),
    C_MISSION(true, "On Assignment", "Benefits only inside a Jujutsu Slop mission instance", 0, 0, 0, "", 24, 0.0,
            "vow_c_mission", 2, false, 1),
    C_OVERWORLD(true, "Overworld-Bound", "Benefits only in the Overworld (not the Nether, the End, Slop missions or other dimensions)", 0, 0, 0, "", 6, 0.0,
            "vow_c_overworld", 2, false, 1),
    C_FROST(true, "Frostbound", "Benefits only in a cold biome (where snow falls)", 0, 0, 0, "", 20, 0.0,
            "vow_c_frost", 2, false, 1),
    C_SCORCHED(true, "Sunscorched", "Benefits only in a hot, dry biome (desert, badlands, savanna)", 0, 0, 0, "", 20, 0.0,
            "vow_c_scorched", 2, false, 1),
    C_HIGH_GROUND(true, "High Ground", "Benefits only above Y=120", 0, 0, 0, "", 14, 0.0,
            "vow_c_high_ground", 2, false, 1),
    C_SUBMERGED(true, "Tidebound", "Benefits only while you are in water", 0, 0, 0, "", 22, 0.0,
            "vow_c_submerged", 2, false, 1),
    C_AIRBORNE(true, "Skyborne", "Benefits only while airborne (off the ground, out of water)", 0, 0, 0, "", 22, 0.0,
            "vow_c_airborne", 2, false, 1),
    C_TWILIGHT(true, "Magic Hour", "Benefits only at dusk or dawn", 0, 0, 0, "", 28, 0.0,
            "vow_c_twilight", 2, false, 1),
    C_BLACK_FLASH_TAKEN(true, "Receiving End", "Benefits only for {m} s after a Black Flash lands on you", 10, 30, 10, " s",
            44, -0.4, "vow_c_black_flash_taken", 1, false, 30),
    C_GIANT_SLAYER(true, "Giant Slayer", "Benefits only while fighting (last 5 s) a higher-grade sorcerer or something with more max health than you", 0, 0, 0, "", 18, 0.0,
            "vow_c_giant_slayer", 2, false, 1),
    /**
     * Points are 8 + 3 per hit, so 3 hits cost 17 and 8 hits cost 32.
     */
    C_CHAIN(true, "Relentless Chain", "Benefits only after {m} consecutive hits (melee or technique) on the same target, at most 2 s apart", 3, 8, 1, " hits",
            8, 3.0, "vow_c_chain", 1, false, 8),
    C_SURROUNDED(true, "Surrounded", "Benefits only with at least {m} hostile creatures within 10 blocks", 2, 6, 1, " foes",
            6, 3.0, "vow_c_surrounded", 1, false, 6),
    C_FIRST_STRIKE(true, "Opening Gambit", "Benefits only for {m} s after you open a fight (your first hit after 15 s without combat)", 3, 10, 1, " s",
            30, -1.5, "vow_c_first_strike", 1, false, 10),
    C_FROM_BEHIND(true, "From Behind", "Benefits only while no enemy is aware of you (a foe stays aware for 10 s after any combat with you)", 0, 0, 0, "", 22, 0.0,
            "vow_c_from_behind", 2, false, 1),
    C_SIMPLE_DOMAIN(true, "Simple Shelter", "Benefits only while your Simple Domain is up", 0, 0, 0, "", 20, 0.0,
            "vow_c_simple_domain", 2, false, 1),
    C_RCT_ACTIVE(true, "Reversal Flow", "Benefits only while your Reverse Cursed Technique is active", 0, 0, 0, "", 18, 0.0,
            "vow_c_rct_active", 2, false, 1),
    C_COOLDOWN(true, "Between Casts", "Benefits only while your technique is on cooldown", 0, 0, 0, "", 10, 0.0,
            "vow_c_cooldown", 2, false, 1),
    C_CURSED_TOOL(true, "Tool Bearer", "Benefits only while holding a cursed tool in your main hand", 0, 0, 0, "", 10, 0.0,
            "vow_c_cursed_tool", 2, false, 1),
    C_PARTNER(true, "Side by Side", "Benefits only within {m} blocks of one of your pact partners", 8, 32, 8, " blocks",
            16, -0.25, "vow_c_partner", 1, false, 32),
    // ---- Always-on restrictions ----
    NO_SPRINT(true, "Measured Pace", "You can't sprint (sprinting is smothered by heavy Slowness)", 0, 0, 0, "", 10, 0.0, "vow_no_sprint",
            2, false, 1),
    ANNOUNCE(true, "Spoken Technique", "Every technique cast names your technique to players within 48 blocks and makes you glow for 3 s", 0, 0, 0, "",
            8, 0.0, "vow_announce", 2, false, 1),
    /**
     * {inv} inverts the magnitude: 10 describes a ceiling of 90% of max health and 50 a ceiling of
     * 50%.
     */
    HEALTH_CAP(true, "Capped Vessel", "Your health can't rise above {inv}% of max", 10, 50, 10, "%", 0, 0.6,
            "vow_health_cap", 0, false, 50),
    NO_CURSED_TOOLS(true, "Bare Sorcery", "Striking with a cursed tool BREAKS the vow", 0, 0, 0, "", 8, 0.0,
            "vow_no_cursed_tools", 2, false, 1),
    STILL_REGEN(true, "Stillwater Reserve", "Your cursed energy doesn't regenerate while you move", 0, 0, 0, "", 14, 0.0,
            "vow_still_regen", 2, false, 1),
    /**
     * Encoding 2 makes level return 1 for every magnitude, but the 32..256 band still drives clamp
     * and points: 256 blocks cost round(30 - 0.08 * 256) = round(9.52) = 10.
     */
    ANCHORED(true, "Anchored Oath", "Straying more than {m} blocks from where you sealed this vow (or leaving that dimension) BREAKS it",
            32, 256, 32, " blocks", 30, -0.08, "vow_anchored", 2, false, 256),
    GROUNDED(true, "Earthbound", "You can't jump", 0, 0, 0, "", 12, 0.0, "vow_grounded",
            2, false, 1),
    VEILED_EYES(true, "Veiled Eyes", "Your sight is shrouded (constant Darkness)", 0, 0, 0, "", 12, 0.0,
            "vow_veiled_eyes", 2, false, 1),
    CURSE_MAGNET(true, "Beacon of Malice", "Cursed spirits within {m} blocks are drawn to you", 16, 48, 16,
            " blocks", 4, 0.25, "vow_curse_magnet", 1, false, 48),
    MORTAL_OATH(true, "Mortal Oath", "If you die, this vow BREAKS (its penalty lands when you respawn)",
            0, 0, 0, "", 10, 0.0, "vow_mortal_oath", 2, false, 1),
    /**
     * Points drop as the lifetime lengthens: 5 min cost round(22 - 1.5) = 21 and 60 min cost 22 -
     * 18 = 4.
     */
    FLEETING(true, "Fleeting Vow", "This vow dissolves itself {m} min after sealing (no penalty; 2 min forge lock)", 5, 60, 5, " min",
            22, -0.3, "vow_fleeting", 2, false, 60),
    NO_SIMPLE_DOMAIN(true, "Open Stance", "You can't use Simple Domain (blocked)", 0, 0, 0, "", 10, 0.0,
            "vow_no_simple_domain", 2, false, 1),
    NO_GUARD(true, "No Guard", "You can't guard (JJC guard is blocked)", 0, 0, 0, "", 12, 0.0,
            "vow_no_guard", 2, false, 1),
    LEAKING(true, "Leaking Vessel", "Lose {m} cursed energy every second", 1, 5, 1, " CE/s", 0, 3.0,
            "vow_leaking", 1, true, 15),
    SELF_REND(true, "Self-Rend", "Each technique cast tears {m}% of your max health (never lethal)", 1, 10, 1,
            "%", 0, 3.0, "vow_self_rend", 1, true, 20),

    // ---- Black Flash tiers ----
    BF_FOCUS(false, "Black Flash Focus", "+{m} Black Flash rolls per melee hit (each roll is ~0.2 %)", 1, 2, 1, "", 0, 8.0,
            "vow_bf_focus", 1, true, 6, 6, null),
    /**
     * Retired and channeled into BF_FOCUS, so the widening loop raises BF_FOCUS's max from 2 to 4
     * (cap stays 6) and clamp on BF_FOCUS then accepts 1..4.
     */
    BF_MASTERY(false, "Black Flash Mastery", "+{m} Black Flash rolls per melee hit (~0.2 % each); costs 20 % of your max CE", 3, 4, 1, "", 4, 6.0,
            "vow_bf_mastery", 1, true, 6, 7, "BF_FOCUS"),
    BF_IMPACT(false, "Black Flash Impact", "Black Flash damage x4.0 -> +{m}% (x4.4 at 10 %)", 5, 10, 5, "%", 0, 1.5,
            "vow_bf_impact", 0, true, 20, 6, null),
    /**
     * Widens BF_IMPACT's max from 10 to 20; its cap is already 20.
     */
    BF_CATACLYSM(false, "Black Flash Cataclysm", "Black Flash damage x4.0 -> +{m}% (x4.8 at 20 %); technique cooldowns 25 % longer", 15, 20, 5, "%", 4, 1.2,
            "vow_bf_cataclysm", 0, true, 20, 7, "BF_IMPACT"),

    // ---- Premade-only limit breaks: each bends one rule of a technique ----
    T_GRANITE(false, "Granite Unbound", "Granite Blast's charge limit is removed (premade only)", 0, 0, 0, "", 30,
            0.0, "vow_t_granite", 2, false, 1),
    /**
     * The T_ prefix alone makes it premade-only and a limit break.
     */
    T_FEVER(false, "Endless Fever", "Every hit you land during Jackpot extends it (premade only)", 0, 0, 0, "", 30,
            0.0, "vow_t_fever", 2, false, 1),
    T_ENCORE(false, "Encore", "Every hit you land extends Mythical Beast Amber (premade only)", 0, 0, 0, "", 25,
            0.0, "vow_t_encore", 2, false, 1),
    T_CLAP(false, "Clap Without Limit", "Technique cooldowns are removed, at the cost of strain (premade only)", 0, 0, 0, "", 28,
            0.0, "vow_t_clap", 2, false, 1),
    T_BLOOD(false, "Blood Over Energy", "Cursed energy you spend is paid back in blood (premade only)",
            0, 0, 0, "", 30, 0.0, "vow_t_blood", 2, false, 1),
    T_FRAMES(false, "Unbound Frames", "Sprinting stacks speed and damage without a ceiling (premade only)",
            0, 0, 0, "", 30, 0.0, "vow_t_frames", 2, false, 1),
    T_DISMANTLE(false, "Dismantle Unbound", "Technique hits on one target stack without a ceiling (premade only)",
            0, 0, 0, "", 30, 0.0, "vow_t_dismantle", 2, false, 1),
    T_REBOOT(false, "Brain Reboot", "Your Domain's burnout is skipped, at a growing cost (premade only)", 0, 0, 0, "", 30,
            0.0, "vow_t_reboot", 2, false, 1),
    T_PIERCING(false, "Overflow", "Piercing Blood can be held past JJC's cap without limit (premade only)", 0, 0, 0, "", 26,
            0.0, "vow_t_piercing", 2, false, 1),
    T_PURPLE(false, "Unlimited Purple", "Hollow Purple can be charged past JJC's cap without limit (premade only)", 0, 0, 0, "", 25,
            0.0, "vow_t_purple", 2, false, 1),
    T_HAIRPIN(false, "Hairpin Chain", "Hairpin detonates every nail within 64 blocks at once (premade only)", 0, 0, 0, "",
            20, 0.0, "vow_t_hairpin", 2, false, 1),
    T_VOLCANO(false, "Living Volcano", "While you burn, technique damage climbs without a ceiling (premade only)", 0, 0, 0, "",
            25, 0.0, "vow_t_volcano", 2, false, 1),

    // ---- Awareness ----
    UNSEEN_BLADE(false, "Unseen Blade", "+{m}% damage on a sneak attack (a hit on a target that isn't aware of you)",
            20, 100, 10, "%", 0, 0.3, "vow_unseen_blade", 0, true, 150),
    SPOTTED(true, "Spotted", "Deal {m}% less damage to targets that are already aware of you", 10, 50, 10, "%", 0, 0.4,
            "vow_spotted", 0, true, 60),

    // ---- Premade-only technique vows (not limit breaks) ----
    T_RIKA_SEAL(true, "Rika's Seal", "Rika's Pure Love beam is sealed (premade only)", 0, 0, 0, "", 16, 0.0,
            "vow_t_rika_seal", 2, false, 1),
    /**
     * Premade-only through its T_ prefix, but isLimitBreak excludes it by name, along with
     * T_RIKA_SEAL, T_SHADOW_SOVEREIGN and T_SPIRIT_SOVEREIGN.
     */
    T_COVENANT(false, "Rika's Covenant",
            "Copy works without Rika manifested; +8 CE/s, -2 per copied technique held (premade only)", 0, 0, 0, "", 34,
            0.0, "vow_rikas_covenant", 2, false, 1),
    T_SHADOW_SOVEREIGN(false, "Shadow Sovereign",
            "Your tamed Ten Shadows shikigami (Mahoraga less so) grow stronger with your grade; each costs CE per second and its death strikes back at you (premade only)",
            0, 0, 0, "", 20, 0.0, "vow_shadow_sovereign", 2, false, 1),
    T_SPIRIT_SOVEREIGN(false, "Spirit Sovereign",
            "Your deployed Cursed Spirit Manipulation spirits gain max HP, damage and speed with your grade; each costs CE per second and its death strikes back at you (premade only)",
            0, 0, 0, "", 20, 0.0, "vow_spirit_sovereign", 2, false, 1),
    C_FINISHER(true, "Finisher", "Benefits only for 3 s after you hit an enemy and leave it below 30% health", 0, 0, 0,
            "", 14, 0.0, "vow_c_finisher", 2, false, 1),

    // ---- Domain clash ----
    CLASH_MASTERY(false, "Clash Mastery", "Domain clash power +{m}%", 10, 50, 10, "%", 0, 0.3, "vow_clash_mastery", 0,
            true, 50),
    /**
     * Mirrored from CLASH_MASTERY, so its declared 0.2 points per percent becomes 0.3.
     */
    CLASH_WEAKNESS(true, "Clash Weakness", "Domain clash power -{m}% (can't be combined with Sealed Domain)", 10, 50,
            10, "%", 0, 0.2, "vow_clash_weakness", 0, true, 50),

    // ---- Followers ----
    FOLLOWER_FURY(false, "Follower Fury", "Your followers deal {m}% more damage", 10, 100, 10, "%", 0, 1 / 4.0,
            "vow_follower_fury", 0, true, 200),
    FOLLOWER_FRAILTY(true, "Follower Frailty", "Your followers deal {m}% less damage (needs a technique with followers)", 10, 50,
            10, "%", 0, 1 / 3.0, "vow_follower_frailty", 0, true, 75),
    FOLLOWER_WARD(false, "Follower Ward", "Your followers take {m}% less damage", 10, 50, 10, "%", 0, 0.5,
            "vow_follower_ward", 0, true, 75),
    /**
     * Mirrored from FOLLOWER_WARD, so the declared 10..100 at 0.25 with cap 300 becomes 10..50 at
     * 0.5 with cap 75.
     */
    FOLLOWER_FRAGILITY(true, "Follower Fragility", "Your followers take {m}% more damage (needs a technique with followers)", 10, 100,
            10, "%", 0, 0.25, "vow_follower_fragility", 0, true, 300);

    /** Maximum number of conditions a vow may carry. */
    public static final int MAX_CONDITIONS = 2;
    /** Restriction -> benefit twin. The restriction shares the benefit's magnitude band, point rate and
     *  ceiling. Filled in the static block below. */
    private static final Map<Comp, Comp> MIRROR = new EnumMap<>(Comp.class);
    /**
     * Only restrictions are keys, so passing a benefit or any constant that was never mirrored
     * returns null.
     */
    public static Comp mirrorOf(Comp c){ return MIRROR.get(c); }
    /**
     * A prefix test with four explicit exclusions; any other T_ constant counts as a limit break
     * unless it is added to this list.
     */
    public boolean isLimitBreak(){ return name().startsWith("T_")
            && this != T_RIKA_SEAL && this != T_COVENANT && this != T_SHADOW_SOVEREIGN && this != T_SPIRIT_SOVEREIGN; }
    /**
     * Uses identity checks on the four BF_ constants and does not look at the name prefix.
     */
    public boolean isBlackFlashTier(){ return this==BF_FOCUS || this==BF_MASTERY || this==BF_IMPACT || this==BF_CATACLYSM; }
    /**
     * Every C_ constant qualifies, plus the two unprefixed time-of-day conditions.
     */
    public boolean isCondition(){ return this==NIGHTBOUND || this==SUNBOUND || name().startsWith("C_"); }

    /** Grade tier (1..7) of a graded component, an index into {@link #GRADES}. Zero = not graded. */
    public int grade;
    /** Name of the base component this one channels into (e.g. GRADE4_GRIT -> HARDENED_BODY).
     *  Null = its own channel. */
    private final String channelName;
    /**
     * Holds the resolved channel once channel() has run.
     */
    private Comp channelCache;
    /**
     * The valueOf lookup is deferred to the first call, when all constants exist, and is cached. A
     * null channelName makes the constant its own channel. A name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    public Comp channel(){ return channelCache != null ? channelCache : (channelCache =
            channelName == null ? this : Comp.valueOf(channelName)); }
    /**
     * True for the HR_ and T_ prefixes, for C_BOND_RANGE by name, and for every member of RETIRED,
     * so retired rungs fall out of the non-premade pool without being deleted.
     */
    public boolean premadeOnly(){ return name().startsWith("HR_") || name().startsWith("T_")
            || this == C_BOND_RANGE
            || isRetired(); }
    /**
     * Index 0 is what ungraded components map to, since their grade stays 0; graded rungs use
     * 1..7.
     */
    public static final String[] GRADES = {"Unranked","Grade 4","Grade 3","Semi-Grade 2","Grade 2","Semi-Grade 1","Grade 1","Special Grade"};
    // Retired components count as premade-only; their ranges are folded into their base channel below.
    public static final Set<Comp> RETIRED = Collections.unmodifiableSet(
            EnumSet.of(APPRENTICE_DEBT, GRADE4_GRIT, FIELD_FATIGUE, FIELD_TECHNIQUE,
                    RECKLESS_GUARD, HONED_FLOW, GRADE2_SACRIFICE, VETERANS_EDGE, PRACTICED_RECOVERY,
                    OVERDRAW, BLACK_FLASH_INSTINCT, GRADE1_BURDEN, GRADE1_PHYSIQUE, DOMAIN_POLISH,
                    SPECIAL_CURSE, SPECIAL_OUTPUT, BOUNDLESS_RESERVE, BF_MASTERY, BF_CATACLYSM,
                    DOMAIN_MASTERY, BLOOD_FRENZY, UNSEEN_BLADE, EXECUTIONER, REVERSE_FLOW,
                    IRON_SKIN, BRITTLE_GUARD, SELF_REND));
    public boolean isRetired(){ return RETIRED.contains(this); }

    /**
     * True for penalties and for every condition, and the side that mirror() overwrites.
     */
    public final boolean restriction;
    public final String title;
    /**
     * Template text; {m} and {inv} are replaced by describe and describeRaw.
     */
    public final String desc;
    public final String unit;
    public final String effectId;
    /**
     * Not final, because mirror() overwrites min, step, perUnit, max, ownMax and cap of
     * restriction twins during class initialization.
     */
    public int min;
    /**
     * May be raised by the widening loop to the largest max among the retired rungs that channel
     * here.
     */
    public int max;
    /**
     * Untouched by widening, so AMPLIFIED_OUTPUT keeps 100 here while its max becomes 150.
     */
    public int ownMax; // the max given at construction (or mirrored), kept when a retired rung raises max
    /**
     * Zero marks a presence-only component; hasMagnitude tests this alone.
     */
    public int step;
    public final int basePoints; // flat points of the component
    public double perUnit;       // additional points per unit of magnitude
    /**
     * Caps the magnitude inside level independently of max and can sit above it, e.g.
     * AMPLIFIED_OUTPUT ends with max 150 and cap 200.
     */
    public int cap;
    public final boolean sumStacks;
    public final int encoding;   // 0: level = magnitude/5, 1: level = magnitude, 2: presence = 1

    /**
     * The thirteen-argument form for ungraded constants forwards grade 0 and no channel name, so
     * such a constant is its own channel.
     */
    Comp(boolean restriction, String title, String desc, int min, int max, int step, String unit,
         int basePoints, double perUnit, String effectId, int encoding, boolean sumStacks, int cap) {
        this(restriction, title, desc, min, max, step, unit, basePoints, perUnit, effectId, encoding, sumStacks, cap, 0, null);
    }
    Comp(boolean restriction, String title, String desc, int min, int max, int step, String unit,
         int basePoints, double perUnit, String effectId, int encoding, boolean sumStacks, int cap, int grade, String channelName) {
        this.restriction = restriction; this.title = title; this.desc = desc; this.unit = unit;
        // ownMax starts equal to the declared max, so a later widening of max leaves the declared
        // value on record.
        this.min = min; this.max = max; this.ownMax = max; this.step = step; this.basePoints = basePoints; this.perUnit = perUnit;
        this.effectId = effectId; this.encoding = encoding; this.sumStacks = sumStacks; this.cap = cap;
        this.grade = grade; this.channelName = channelName;
    }
    /** False for presence-only components (no magnitude track). */
    public boolean hasMagnitude(){ return step > 0; }
    /**
     * Returns 0 for presence-only components. Otherwise it bounds v to [min, max] and snaps it to
     * the nearest step counted from min, with halves rounding up: with min 10 and step 10, 35 is
     * 2.5 steps, rounds to 3, and gives 40. points and describe both go through this, so an
     * off-band magnitude is scored and shown at its clamped value.
     */
    public int clamp(int v){ if(!hasMagnitude()) return 0; v = Math.max(min, Math.min(max, v)); return min + Math.round((float)(v - min)/step)*step; }
    /** Forge point value of a component at magnitude {@code v}. */
    public int points(int v){ return hasMagnitude() ? (int)Math.round(basePoints + perUnit * clamp(v)) : basePoints; }
    /**
     * Substitutes the clamped magnitude for {m} and 100 minus it for {inv}; for C_WOUNDED, 35
     * clamps to 40 and the text reads "below 60% health".
     */
    public String describe(int v){ int m = clamp(v); return desc.replace("{m}", String.valueOf(m)).replace("{inv}", String.valueOf(100-m)); }
    /**
     * Same substitution without clamping, so a value off the band or off a step appears as given;
     * 35 for C_WOUNDED reads "below 65%".
     */
    public String describeRaw(int m){ return desc.replace("{m}", String.valueOf(m)).replace("{inv}", String.valueOf(100-m)); }
    /** Effect level for a magnitude; the magnitude is capped at {@code cap} first. */
    public int level(int m){
        // Only cap bounds the magnitude here, not min, max or step: GLASS_BODY after mirroring has
        // cap 75, so a magnitude of 120 counts as 75.
        int eff = Math.min(m, cap);
        return switch (encoding) {
            // Integer division drops remainders: 75 gives level 15 and 12 gives level 2, and
            // fromLevel(2) returns 10, not 12.
            case 0 -> eff / 5;
            // The magnitude is the level, e.g. DEEP_RESERVE at 7 CE/s gives level 7, up to its
            // widened cap of 30.
            case 1 -> eff;
            // presence-only components
            default -> 1;
        };
    }

    /** Magnitude for a given effect level. */
    public int fromLevel(int level){ return encoding == 0 ? level * 5 : level; }

    /**
     * Any exception from valueOf, including an unknown name or a null argument, becomes a null
     * result, so callers must check for null.
     */
    public static Comp byName(String n){
        try{ return valueOf(n); } catch(Exception e){ return null; }
    }
    /**
     * Scans linearly in declaration order and returns the first constant whose effectId equals id;
     * a null or unknown id returns null.
     */
    public static Comp byEffect(String id){ for(Comp c : values()) if(c.effectId.equals(id)) return c; return null; }

    /** Retired rungs widen their base channel's range, then restrictions are mirrored onto their benefit twins. */
    static {
        // Static initializers run top to bottom, so this block must stay below the RETIRED and
        // MIRROR declarations it reads. Widening must also precede the mirror calls: GLASS_BODY is
        // first raised to max 150 (cap stays 300), then mirror replaces that with HARDENED_BODY's
        // 50 and 75. Taking maximums makes the result independent of iteration order.
        for (Comp rung : RETIRED) {
            // The first call here fills channelCache for each retired rung; rungs without a
            // channel name return themselves.
            Comp base = rung.channel();
            // Skips retired constants that have no channel, such as IRON_SKIN or SELF_REND, since
            // there is no base to widen.
            if (base == rung) continue;
            // Only max and cap are widened. The base keeps its own min, step and perUnit, so
            // BOUNDLESS_RESERVE's min of 2 does not carry over and DEEP_RESERVE's band becomes
            // 1..20.
            base.max = Math.max(base.max, rung.max);
            base.cap = Math.max(base.cap, rung.cap);
        }
        // Each call copies the benefit's already-widened values onto the restriction, so LIFE_TOLL
        // takes VITALITY's cap 100 in place of its declared 75.
        mirror(LIFE_TOLL, VITALITY);
        mirror(GLASS_BODY, HARDENED_BODY);
        mirror(HEAVY_TOLL, EFFICIENT_FLOW);
        mirror(SLOW_RECOVERY, SWIFT_RECOVERY);
        mirror(LEADEN_STEP, FLEET);
        mirror(TECHNIQUE_DAMPENER, TECHNIQUE_FOCUS);
        mirror(FRAIL_STRIKES, HEAVY_FISTS);
        mirror(HEAVY_LIMBS, FLURRY);
        mirror(BACKLASH, VAMPIRIC_STRIKES);
        // LEAKING receives DEEP_RESERVE's widened band 1..20 and cap 30, with ownMax 10 from
        // DEEP_RESERVE's declaration.
        mirror(LEAKING, DEEP_RESERVE);
        mirror(MARKED_PREY, INSECT_ARMOR);
        mirror(CLASH_WEAKNESS, CLASH_MASTERY);
        mirror(FOLLOWER_FRAILTY, FOLLOWER_FURY);
        mirror(FOLLOWER_FRAGILITY, FOLLOWER_WARD);
        // Called only after widening and mirroring have finished.
        Grading.init();
    }
    /** The restriction inherits the benefit's magnitude band, point rate and ceiling. */
    private static void mirror(Comp restriction, Comp benefit){ MIRROR.put(restriction, benefit);
        // min and step are copied together so the restriction snaps to the benefit's grid.
        // basePoints is not copied, but every pair mirrored above has 0 base points, so equal
        // magnitudes score equal points.
        restriction.min = benefit.min; restriction.step = benefit.step; restriction.perUnit = benefit.perUnit;
        // ownMax is taken from the benefit rather than kept, so a mirrored restriction records the
        // benefit's declared max, not its own.
        restriction.max = benefit.max; restriction.ownMax = benefit.ownMax; restriction.cap = benefit.cap; }
}
