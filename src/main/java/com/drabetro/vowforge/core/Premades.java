/*
 * Builds an ordered catalogue of vow templates keyed by id. The catalogue is filled once in the
 * static initializer by six helper methods, each fixing a different mix of record fields:
 * technique set, grade gate, unlock key and restriction tier. Each template's components come from
 * a "Name|KEY:value,..." string that VowSpec.decode parses at class load, so VowSpec, Comp and
 * Unlocks must already answer correctly when this class initialises. The nested record derives
 * gating and budget behaviour from those fields, and callers read entries through get or by
 * iterating ALL.
 */
package com.drabetro.vowforge.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Curated vow templates: general themes, grade-gated identities, technique-exclusive
 *  signatures, Heavenly Restrictions, unlock boons and limit-breaks. */
public final class Premades {
    /**
     * One immutable template. The empty string and the empty set act as "not set" markers:
     * techName, mechanic and unlock are "" and techniques is empty unless the tech, limit, unlock
     * or hr helper fills them. minGrade is 0 for plain templates and 3 to 7 for gated ones. hrTier
     * is 0 everywhere except Heavenly Restriction entries, which use 1 to 3.
     */
    public record Premade(String id, String inspiredBy, String flavor, VowSpec spec,
                          String techName, Set<Integer> techniques, String mechanic, int minGrade,
                          String unlock, int hrTier) {
        /** Heavenly Restriction templates are exempt from the slot budget. */
        public boolean overBudget() { return hrTier > 0; }
        /**
         * Only the tech and limit helpers pass a non-empty technique set, so only their entries
         * count as exclusive.
         */
        public boolean exclusive() { return !techniques.isEmpty(); }
        /**
         * An empty set means no technique restriction, so every index passes. For example,
         * "overtime" allows any index, t_copy allows only 5, and t_csm allows 18 or 51 but rejects
         * 5.
         */
        public boolean allows(int techIndex) { return techniques.isEmpty() || techniques.contains(techIndex); }
        /** The grade needed to take this: the highest of the explicit gate and
         *  the grades its components demand. */
        public int requiredGrade() {
            // Three gates are combined and the strictest one wins. For Heavenly Restriction
            // entries the slot term becomes 0 and minGrade is also 0, so only the components' own
            // grade counts. For g2_vanguard the result is at least 4, and it rises only if
            // Grading.specGrade or Grading.slotGrade reports more than 4.
            return Math.max(Math.max(minGrade, Grading.specGrade(spec)),
                    overBudget() ? 0 : Grading.slotGrade(spec));
        }
        /** True if any component is a limit-break mechanic. */
        public boolean limitBreak() { return spec.parts.keySet().stream().anyMatch(Comp::isLimitBreak); }
        /** Technique exclusives and unlock boons are hidden. */
        public boolean hidden() { return exclusive() || !unlock.isEmpty(); }
        /**
         * Over-budget (Heavenly Restriction) templates get a zero benefit allowance and the
         * over-budget flag. Every other template gets CURATED_ALLOWANCE. The returned String is
         * whatever VowSpec.validate reports for that pair.
         */
        public String validate() { return spec.validate(overBudget(), overBudget() ? 0 : CURATED_ALLOWANCE); }
    }

    /**
     * The benefit allowance Premade.validate() gives every template that is not over budget.
     */
    public static final int CURATED_ALLOWANCE = 3;
    /**
     * A LinkedHashMap keeps entries in the order the static block inserts them, so iterating ALL
     * lists templates in exactly that order. Re-putting an existing id would replace the value
     * silently while keeping its first position, so each id in the block must be distinct.
     */
    public static final Map<String, Premade> ALL = new LinkedHashMap<>();

    /**
     * Plain template with no techniques, grade gate 0, unlock key "" and tier 0. It is therefore
     * not exclusive, not hidden, and validated with CURATED_ALLOWANCE. Its required grade comes
     * only from what Grading derives from the spec.
     */
    private static void add(String id, String by, String flavor, String specText) {
        ALL.put(id, new Premade(id, by, flavor, VowSpec.decode(specText), "", Set.of(), "", 0, "", 0));
    }

    /** Technique-exclusive signature, gated at grade 3. */
    private static void tech(String id, String techName, String by, String flavor,
                             String mechanic, String bundleText, Integer... techs) {
        // Set.of rejects duplicate or null elements by throwing, so each technique index may
        // appear only once per call. The boxed varargs must also hold no nulls.
        ALL.put(id, new Premade(id, by, flavor, VowSpec.decode(bundleText), techName,
                Set.of(techs), mechanic, 3, "", 0));
    }

    /** Gated at the given grade and credited to that grade's title. */
    private static void grade(String id, int minGrade, String flavor, String specText) {
        // The grade number doubles as an index into Comp.GRADES to pick the credit shown in
        // inspiredBy. Since this block passes values up to 7, that array must hold at least eight
        // entries or class loading fails with an out-of-bounds error.
        ALL.put(id, new Premade(id, Comp.GRADES[minGrade], flavor, VowSpec.decode(specText),
                "", Set.of(), "", minGrade, "", 0));
    }

    /** Unlock-gated boon at grade 4, credited to the unlock's title. */
    private static void unlock(String id, String unlockKey, String flavor, String specText) {
        // The unlock's title is read at once while the class initialises, so every key used below
        // must be known to Unlocks.get at that moment. Because the key is stored, these templates
        // report hidden() as true even though their technique set is empty.
        ALL.put(id, new Premade(id, Unlocks.get(unlockKey).title(), flavor, VowSpec.decode(specText), "",
                Set.of(), "", 4, unlockKey, 0));
    }

    /** Heavenly Restriction template; a positive tier marks it as over budget. */
    private static void hr(String id, int tier, String flavor, String mechanic, String bundleText) {
        // minGrade stays 0 and the tier is positive. As a result overBudget() holds,
        // requiredGrade() ignores the slot grade, and validate() passes a zero allowance.
        ALL.put(id, new Premade(id, "Heavenly Restriction", flavor, VowSpec.decode(bundleText), "",
                Set.of(), mechanic, 0, "", tier));
    }

    /** Technique-exclusive limit-break, gated at grade 4. */
    private static void limit(String id, String techName, String by, String flavor,
                               String mechanic, String bundleText, Integer... techs) {
        // Same shape as tech, but gated at grade 4 instead of 3. Its entries are therefore
        // technique-exclusive and hidden like signatures, but need at least grade 4.
        ALL.put(id, new Premade(id, by, flavor, VowSpec.decode(bundleText), techName,
                Set.of(techs), mechanic, 4, "", 0));
    }

    /**
     * Returns null for an id that was never registered, because Map.get does so for absent keys.
     */
    public static Premade get(String id) { return ALL.get(id); }

    static {
        // Each call decodes its spec text immediately, and the call order below fixes the
        // iteration order of ALL, so "overtime" comes first. These plain entries all use minGrade
        // 0, so their gate depends wholly on what Grading computes from the decoded components.
        add("overtime", "Nanami", "Hold back by day; past sundown the restraint lifts.", "Overtime|NIGHTBOUND:0,HEAVY_TOLL:30,AMPLIFIED_OUTPUT:40,DEEP_RESERVE:3");
        add("glass_cannon", "Jogo", "Burn twice as hot, break twice as easily.", "Glass Cannon|GLASS_BODY:50,AMPLIFIED_OUTPUT:70");
        add("life_for_power", "Universal", "Trade years of life for strength now.", "Life for Power|LIFE_TOLL:30,AMPLIFIED_OUTPUT:50");
        add("amber_brawler", "Kashimo", "Forsake domain and healing for raw, overwhelming body.", "Amber Brawler|SEALED_DOMAIN:0,NO_REVERSAL:0,PHYSICAL_PRIME:2,AMPLIFIED_OUTPUT:30,FLEET:2");
        add("perfect_construction", "Yorozu", "Techniques bleed energy; the body is perfected.", "Perfect Construction|HEAVY_TOLL:40,PHYSICAL_PRIME:2");
        add("projection_mastery", "Naoya", "Speed above all, at the price of a fragile frame.", "Projection Mastery|GLASS_BODY:50,FLEET:3");
        add("heavy_barrage", "Jinichi", "Slow, costly, crushing.", "Heavy Barrage|HEAVY_TOLL:30,LEADEN_STEP:1,AMPLIFIED_OUTPUT:50");
        add("swarm_armor", "Kurourushi", "A thin reserve wrapped in a hard shell.", "Swarm Armor|SHALLOW_RESERVE:30,HARDENED_BODY:30");

        // The same spec text shape is reused across groups. For example, t_blood below repeats
        // these exact components as a grade-3 technique exclusive on index 10, while this entry
        // stays open to every technique.
        add("blood_sacrifice", "Choso", "Pay in blood, recover in an instant.", "Blood Sacrifice|BLOOD_PRICE:3,SWIFT_RECOVERY:30");
        add("domain_forsaken", "Universal", "Seal your domain away; pour it into every strike.", "Domain Forsaken|SEALED_DOMAIN:0,AMPLIFIED_OUTPUT:60");

        // ---- Technique-exclusive signatures.
        tech("t_shrine", "Shrine", "Sukuna", "Cleave and Dismantle cut deeper; the shrine demands its due.",
                "Technique damage +90%; all CE spending +40%, no RCT",
                "Malevolent Covenant|HEAVY_TOLL:40,NO_REVERSAL:0,TECHNIQUE_FOCUS:90", 1);
        // Index 2 is shared with the l_purple and l_reboot limit-breaks further down, so allows(2)
        // is true for three templates. The mechanic string is free text stored alongside the spec;
        // it is not parsed.
        tech("t_limitless", "Limitless", "Gojo", "Infinity drinks more energy; Blue and Red hit harder.",
                "Infinity upkeep and every cast cost +40% CE, cooldowns +40%; technique damage +60%, +2 CE/s",
                "Unlimited Void Oath|HEAVY_TOLL:40,SLOW_RECOVERY:40,TECHNIQUE_FOCUS:60,DEEP_RESERVE:2", 2);
        // Each signature's last argument or arguments become the technique set. Here only index 3
        // passes allows(), and required grade starts at 3 from the tech helper.
        tech("t_cursed_speech", "Cursed Speech", "Inumaki", "Every word costs dearly, but the throat recovers at once.",
                "Commands cost +40% CE; cooldowns -40%",
                "Onigiri Oath|HEAVY_TOLL:40,SWIFT_RECOVERY:40", 3);
        // Index 4 is also listed by t_eruption and l_volcano below, so one technique index can
        // unlock a signature, a condition vow and a limit-break.
        tech("t_disaster_flames", "Disaster Flames", "Jogo", "A volcano's heart in a brittle shell.",
                "Take +30% damage; flame (technique) damage +40%",
                "Volcanic Heart|GLASS_BODY:30,TECHNIQUE_FOCUS:40", 4);
        // t_rikas_covenant below reuses index 5. Two signatures can target the same technique
        // because the map is keyed by template id, not by technique.
        tech("t_copy", "Copy", "Yuta", "A shallow vessel endlessly refilled by Rika.",
                "Max CE -30%; +6 CE/s regeneration",
                "Pure Love|SHALLOW_RESERVE:30,DEEP_RESERVE:6", 5);
        // Yuta's other path: Copy without manifesting Rika; the Pure Love beam
        // and the domain stay sealed.
        tech("t_rikas_covenant", "Copy", "Yuta",
                "Rika's love, sworn instead of shown: she lends the gift without the beam or the domain.",
                "Copy works when a technique hits you even if Rika isn't manifested "
                + "(JJC's other Copy rules stay: technique hits only, 10-copy cap, copy CE cost "
                + "and cooldowns). Pure Love beam and Domain Expansion sealed. "
                + "+8 CE/s regeneration, -2 CE/s for each different copied technique you hold "
                + "(0 at 4+)",
                "Rika's Covenant|SEALED_DOMAIN:0,T_RIKA_SEAL:0,T_COVENANT:0", 5);
        // Megumi's second pool: upkeep-paid buffs for the tamed shikigami you own.
        tech("t_shadow_sovereign", "Ten Shadows", "Megumi",
                "Every shadow answers, and every one that falls is felt.",
                "Tamed shikigami you own get Speed I and Strength I (Grade 4-Semi-3), "
                + "II (Grade 3-2) or III (Semi-1+), plus Resistance I from Grade 2; your "
                + "tamed Mahoraga only Strength I (Strength II from Semi-Grade 1). Upkeep "
                + "3 CE/s per buffed shikigami, 10 CE/s for Mahoraga (out of CE: buffs "
                + "lapse). A buffed shikigami's death hits you for 10% max HP + Weakness I "
                + "5 s; Mahoraga's for 30% + Weakness II and Slowness I 10 s (never "
                + "lethal). Summons cost +30% CE, melee -30%",
                "Shadow Sovereign|HEAVY_TOLL:30,FRAIL_STRIKES:30,T_SHADOW_SOVEREIGN:0", 6);
        // Index 6 appears on t_shadow_sovereign above and t_shadow_stalker below as well, giving
        // this technique three signatures gated at grade 3.
        tech("t_ten_shadows", "Ten Shadows", "Megumi", "Lean on the shadows, not your fists.",
                "Summons cost +30% CE, melee -20%; technique damage +50%",
                "Shadow Pact|HEAVY_TOLL:30,FRAIL_STRIKES:20,TECHNIQUE_FOCUS:50", 6);
        // l_encore later repeats index 7 at grade 4, so the signature and the limit-break for this
        // technique differ in their minimum gate.
        tech("t_amber", "Mythical Beast Amber", "Kashimo", "One final bout: no healing, all lightning.",
                "No RCT, max HP -30%; melee +70%, attack speed +20%",
                "Final Bout|NO_REVERSAL:0,LIFE_TOLL:30,HEAVY_FISTS:70,FLURRY:20", 7);

        // Index 10 is also claimed by l_overflow and l_blood, so three templates accept it while
        // any other index is refused.
        tech("t_blood", "Blood Manipulation", "Choso", "Every technique bleeds you; Convergence returns fast.",
                "Each cast costs 3 HP; cooldowns -30%",
                "Piercing Blood Oath|BLOOD_PRICE:3,SWIFT_RECOVERY:30", 10);
        // Only index 13 passes allows() here, and no other template in this catalogue lists 13.
        tech("t_ratio", "Ratio", "Nanami", "Overtime begins at nightfall; the 7:3 point always finds the weak.",
                "Benefits only at night, cooldowns +40%; melee damage +90%",
                "Overtime 7:3|NIGHTBOUND:0,SLOW_RECOVERY:40,HEAVY_FISTS:90", 13);
        // Index 15 is exclusive to this single template.
        tech("t_idle_transfiguration", "Idle Transfiguration", "Mahito", "A fragile shape that keeps reshaping itself.",
                "Take +40% damage; regenerate 2 HP / 4 s, heal 5% of melee damage",
                "Soul Chaos|GLASS_BODY:40,SECOND_WIND:2,VAMPIRIC_STRIKES:5", 15);
        // Two indexes are passed, so the record's set holds both and allows() accepts either.
        // t_spirit_sovereign below repeats the same pair.
        tech("t_csm", "Cursed Spirit Manipulation", "Geto", "Swallowing curses wears the body down.",
                "Max HP -40%, melee -20%; +5 CE/s, technique damage +30%",
                "Spirit Hoarder|LIFE_TOLL:40,FRAIL_STRIKES:20,DEEP_RESERVE:5,TECHNIQUE_FOCUS:30", 18, 51);
        // Geto's second pool: upkeep-paid buffs for his deployed spirits.
        tech("t_spirit_sovereign", "Cursed Spirit Manipulation", "Geto",
                "Every curse you swallowed rises at your word, and every one "
                + "that falls tears at you.",
                "Your deployed CSM spirits (Slop deployments you own, within 64 blocks) "
                + "get max HP and damage +10% (Grade 4) rising +5% per grade to +40% "
                + "(Special), and move speed +5% rising +2.5% per grade to +20%. Upkeep "
                + "2 CE/s per deployed spirit (out of CE: that spirit's buffs lapse within "
                + "1.5 s). A buffed spirit's death hits you for 5% max HP + Weakness I and "
                + "Mining Fatigue I 5 s (never lethal; recalling a spirit is safe). Max HP "
                + "-30%, melee -30%",
                "Spirit Sovereign|LIFE_TOLL:30,FRAIL_STRIKES:30,T_SPIRIT_SOVEREIGN:0", 18, 51);
        // l_frames later reuses index 19 at grade 4.
        tech("t_projection", "Projection Sorcery", "Naoya", "24 frames a second, and one bad frame shatters you.",
                "Take +50% damage; +60% move speed, +20% attack speed",
                "Twenty-Four Frames|GLASS_BODY:50,FLEET:3,FLURRY:20", 19);
        // l_clap later reuses index 20 at grade 4.
        tech("t_boogie_woogie", "Boogie Woogie", "Todo", "Clap, swap, and let the Black Flash come.",
                "Take 40% more damage, Slowness I for 4 s after each cast; Black Flash zone chance +10%, knockback resistance +20%",
                "Besto Friendo|GLASS_BODY:40,EXHAUSTING_CASTS:4,BLACK_FLASH_AFFINITY:10,STEADFAST:20", 20);
        // Index 29 is shared with t_jackpot_reveal and l_all_in.
        tech("t_hakari", "Private Pure Love Train", "Hakari", "Bet the body, win the energy.",
                "Take +50% damage; 50% CE refund",
                "Gambler's Fever|GLASS_BODY:50,EFFICIENT_FLOW:50", 29);
        // l_hairpin later reuses index 34 at grade 4.
        tech("t_straw_doll", "Straw Doll", "Nobara", "Nails and hammer over fists.",
                "Melee -30%, -40% move speed; Resonance / nail (technique) damage +50%",
                "Resonant Nails|FRAIL_STRIKES:30,LEADEN_STEP:2,TECHNIQUE_FOCUS:50", 34);

        // A grade-gated entry placed among the signatures. Its position only affects where it
        // appears when iterating ALL. It takes its credit from Comp.GRADES[5] and needs at least
        // grade 5.
        grade("resist_stun", 5, "Stand through every blow; you no longer raise a guard to do it.",
                "Resist Stun|NO_GUARD:0,HEAVY_LIMBS:20,STUN_WARD:50");

        // ---- Starter themes.
        add("s_novice", "Starter", "A first, small promise: brittle, but sharper.", "Novice's Oath|GLASS_BODY:20,AMPLIFIED_OUTPUT:30");
        // Starter entries go through add, so their inspiredBy is the literal "Starter" and no
        // grade floor is set beyond what Grading derives.
        add("s_first_promise", "Starter", "Give up a little life for a little toughness.", "First Promise|LIFE_TOLL:20,HARDENED_BODY:20");
        add("s_patient", "Starter", "Wait longer between techniques; hit harder when you do.", "Patient Strike|SLOW_RECOVERY:30,AMPLIFIED_OUTPUT:40");
        add("s_narrow", "Starter", "A narrower channel makes a sharper technique.", "Narrow Channel|SHALLOW_RESERVE:30,TECHNIQUE_FOCUS:50");

        // ---- Grade-gated class identities.
        grade("g4_discipline", 1, "A new sorcerer's first promise: pay more, stand firmer.", "Grade 4 Discipline|HEAVY_TOLL:20,HARDENED_BODY:20");
        // The grade argument runs from 1 here up to 7 further down. Each value both sets the floor
        // in requiredGrade() and picks the credit from Comp.GRADES.
        grade("g3_field", 2, "Slower between casts, sharper when they land.", "Field Sorcerer|C_COOLDOWN:0,SLOW_RECOVERY:30,AMPLIFIED_OUTPUT:50");
        grade("g2s_gambit", 3, "Drop your guard; the energy comes back to you.", "Semi-2 Gambit|GLASS_BODY:30,EFFICIENT_FLOW:20,AMPLIFIED_OUTPUT:10");
        grade("g2_vanguard", 4, "Spend your life at the front line.", "Grade 2 Vanguard|LIFE_TOLL:30,AMPLIFIED_OUTPUT:40,SWIFT_RECOVERY:10");
        grade("g2_tactician", 4, "Weak hands, quick techniques.", "Grade 2 Tactician|FRAIL_STRIKES:30,HEAVY_LIMBS:30,SWIFT_RECOVERY:30,TECHNIQUE_FOCUS:20");
        grade("g1s_instinct", 5, "Empty the tank; chase the spark.", "Semi-1 Instinct|SHALLOW_RESERVE:40,BLACK_FLASH_AFFINITY:20");
        grade("g1_bulwark", 6, "Let techniques find you; let nothing else.", "Grade 1 Bulwark|MARKED_PREY:40,HARDENED_BODY:20,STEADFAST:10");
        grade("g1_domain_lord", 6, "Exposed outside, absolute within.", "Grade 1 Domain Lord|C_OWN_DOMAIN:0,MARKED_PREY:40,GLASS_BODY:20,AMPLIFIED_OUTPUT:90,HARDENED_BODY:20,DEEP_RESERVE:1");
        // Grade 7 is the highest gate passed anywhere in this block.
        grade("sg_heaven_earth", 7, "Throughout heaven and earth, one body bears the cost.", "Heaven and Earth|GLASS_BODY:50,LIFE_TOLL:30,AMPLIFIED_OUTPUT:110");
        // ---- Black Flash line.
        grade("g1_spark_discipline", 6, "Every blow is a rehearsal for the spark.", "Spark Discipline|GLASS_BODY:40,BF_FOCUS:1");
        // Two entries share grade 6, so the gate alone does not identify a template; lookup always
        // goes through the id.
        grade("g1_spark_impact", 6, "Slower hands; the spark lands harder.", "Spark Impact|HEAVY_LIMBS:20,BF_IMPACT:5");
        grade("sg_black_spark", 7, "Hunt the spark until it answers every swing.", "Black Spark|GLASS_BODY:50,HEAVY_TOLL:50,MARKED_PREY:40,BF_FOCUS:4");
        grade("sg_cataclysm_fist", 7, "Pour your life into the distortion.", "Cataclysm Fist|LIFE_TOLL:30,GLASS_BODY:40,SLOW_RECOVERY:20,BF_IMPACT:20");
        // Same grade 7 gate as sg_heaven_earth; requiredGrade() can still come out higher only if
        // Grading reports more.
        grade("sg_honored_one", 7, "Bottomless energy, overwhelming force, paper skin.", "The Honored One|GLASS_BODY:50,LIFE_TOLL:50,AMPLIFIED_OUTPUT:80,DEEP_RESERVE:7");

        // ---- Heavenly Restriction.
        hr("hr_lesser", 1, "Trade a quarter of your energy for a sharper body.",
                "Max CE -25%; +3 attack, +20% speed, -10% damage taken, jump +1",
                "Lesser Restriction|HR_LESSER:0,PHYSICAL_PRIME:1,FLEET:1,HARDENED_BODY:10,SPRING_STEP:1");
        // Tiers rise from 1 to 3 across the three restrictions. Any positive tier is enough to
        // make the record over budget; the exact number is only stored.
        hr("hr_greater", 2, "Half your energy, and no healing it back, for a body few can match.",
                "Max CE halved, no RCT; +6 attack, +40% speed, 20% less damage taken, +20% attack speed, jump +1",
                "Greater Restriction|HR_GREATER:0,NO_REVERSAL:0,PHYSICAL_PRIME:2,FLEET:2,HARDENED_BODY:20,FLURRY:20,SPRING_STEP:1");
        // The spec text is split over two string literals that are joined before decoding, so the
        // comma before "SPRING_STEP" must stay at the end of the first literal.
        hr("hr_absolute", 3, "Discard cursed energy entirely, like Toji.",
                "Max CE 0 (no techniques), no domain, no RCT; +9 attack, +60% speed, 20% less damage taken, +30% attack speed, jump +2, 2 HP/4 s, +30% knockback res.",
                "Absolute Restriction|HR_ABSOLUTE:0,SEALED_DOMAIN:0,NO_REVERSAL:0,PHYSICAL_PRIME:3,FLEET:3,HARDENED_BODY:20,FLURRY:30,"
                + "SPRING_STEP:2,SECOND_WIND:2,STEADFAST:30");

        // ---- Defeat unlocks.
        unlock("u_sukuna", "kill_sukuna", "You took the King's crown; his cruelty comes with it.",
                "King's Tithe|GLASS_BODY:40,HEAVY_TOLL:40,TECHNIQUE_FOCUS:90");
        // Defeat unlocks are all gated at grade 4 by the unlock helper. Each key is resolved
        // through Unlocks.get during class load.
        unlock("u_gojo", "kill_gojo", "Carry the strongest's weight: slow, deep, unbreakable.",
                "Strongest's Burden|SLOW_RECOVERY:50,HEAVY_TOLL:50,DEEP_RESERVE:5,HARDENED_BODY:30");
        // "kill_toji" is used again by u_hunters_solitude below, so one unlock key can gate
        // several templates, each credited with the same title.
        unlock("u_toji", "kill_toji", "Learn from the man who needed no energy.",
                "Sorcerer Killer|NO_REVERSAL:0,SHALLOW_RESERVE:30,HEAVY_FISTS:70,FLEET:2");
        unlock("u_mahito", "kill_mahito", "Your soul remembers the shape of his.",
                "Soul Shape|LIFE_TOLL:30,GLASS_BODY:20,SECOND_WIND:2,VAMPIRIC_STRIKES:10");
        unlock("u_brothers", "kill_brothers", "Their blood still answers to someone.",
                "Brother's Blood|BLOOD_PRICE:3,WITHERED_HEALING:50,SWIFT_RECOVERY:30,CE_SIPHON:5");
        unlock("u_kenjaku", "kill_kenjaku", "A thousand years of tricks, inherited.",
                "Brain Swap Pact|SEALED_DOMAIN:0,MARKED_PREY:40,EFFICIENT_FLOW:30,TECHNIQUE_FOCUS:40");
        unlock("u_todo", "kill_todo", "His rhythm stuck with you.",
                "Best Friend's Clap|HEAVY_LIMBS:20,LEADEN_STEP:1,BLACK_FLASH_AFFINITY:10,STEADFAST:20");

        // ---- Milestone unlocks.
        unlock("u_rct", "rct", "Positive energy flows; negative output suffers.",
                "Positive Energy|HEAVY_TOLL:40,TECHNIQUE_DAMPENER:20,SECOND_WIND:3,VITALITY:20");
        // "black_flash" is reused by u_spark_hunger below.
        unlock("u_black_flash", "black_flash", "Chase the spark again.",
                "Spark Chaser|GLASS_BODY:40,HEAVY_LIMBS:20,BLACK_FLASH_AFFINITY:15,HEAVY_FISTS:30");
        // "domain" is reused by u_domain_clash below.
        unlock("u_domain", "domain", "Your barrier is perfect; your reserve, not.",
                "Barrier Perfection|C_OWN_DOMAIN:0,SHALLOW_RESERVE:30,MARKED_PREY:20,AMPLIFIED_OUTPUT:90,EFFICIENT_FLOW:30");
        unlock("u_finger", "finger", "The finger marks you as prey, and lends its strength.",
                "Vessel's Pact|MARKED_PREY:40,LIFE_TOLL:20,AMPLIFIED_OUTPUT:40,PHYSICAL_PRIME:1");
        // This is the last milestone unlock; like the others, it is hidden because its unlock key
        // is non-empty.
        unlock("u_death_painting", "death_painting", "The womb withers healing but knits you anyway.",
                "Cursed Womb|WITHERED_HEALING:75,SECOND_WIND:3,STEADFAST:10");

        // ---- Combat conditions.
        add("c_last_stand", "Universal", "When the blood runs, the body hardens.", "Last Stand|C_WOUNDED:40,HARDENED_BODY:20");
        // Combat-condition entries go through add, so they are visible, not technique-bound and
        // gated only by Grading.
        add("c_bare_knuckle", "Universal", "Nothing in your hands, everything in your fists.", "Bare-Knuckle Oath|C_EMPTY_HANDS:0,HEAVY_FISTS:40");
        add("c_lone_wolf", "Toji", "Nobody to slow you down.", "Lone Wolf's Creed|C_LONE_WOLF:24,AMPLIFIED_OUTPUT:40");
        add("c_eye_for_eye", "Yuji", "Hit me and I hit back harder.", "Eye for an Eye|C_RETALIATION:6,AMPLIFIED_OUTPUT:40,STEADFAST:20");
        // A component with value 0 is still a key in spec.parts, so it takes part in
        // limitBreak()'s check like any other component.
        add("c_exorcist", "Yaga", "A sorcerer's work is exorcism.", "Exorcist's Vow|C_EXORCIST:0,AMPLIFIED_OUTPUT:40");
        add("c_thunderclap", "Kashimo", "The storm is the battlefield.", "Thunderclap Covenant|C_STORM:0,FLEET:1,HEAVY_FISTS:50");
        add("c_flawless", "Naoya", "Untouched, untouchable.", "Flawless Form|C_UNTOUCHED:0,TECHNIQUE_FOCUS:40");
        add("c_immovable", "Jinichi", "Plant your feet and become a wall.", "Immovable Mountain|C_ROOTED:0,HARDENED_BODY:30,STEADFAST:10");
        // "Universal" is just a credit string stored in inspiredBy; the record gives it no special
        // meaning.
        add("c_empty_tank", "Universal", "When the reserve runs dry, it flows back faster.", "Empty Tank|C_FUMES:60,DEEP_RESERVE:3,EFFICIENT_FLOW:10");
        add("c_siege_breaker", "Hakari", "Another's domain is just a bigger target.", "Siege Breaker|C_UNDER_SIEGE:0,HARDENED_BODY:20,AMPLIFIED_OUTPUT:30,FLEET:1");
        add("c_rush_down", "Yuji", "Keep swinging; the rhythm carries you.", "Rush Down|C_COMBO:3,HEAVY_FISTS:40,FLEET:1");
        add("c_afterglow", "Yuji", "After the spark, everything is sharper.", "Afterglow|C_AFTERGLOW:20,HEAVY_FISTS:50,FLURRY:20");
        // Shares its leading condition component with g1_domain_lord and u_domain. This entry has
        // no grade or unlock gate of its own.
        add("c_domain_sovereign", "Sukuna", "Inside the domain, you are the law.", "Domain Sovereign|C_OWN_DOMAIN:0,AMPLIFIED_OUTPUT:80");
        add("c_twilight", "Universal", "Fight in the dark, deep below.", "Twilight Ambush|C_DEPTHS:0,NIGHTBOUND:0,AMPLIFIED_OUTPUT:50,FLEET:1");

        // ---- Technique-exclusive condition vows.
        tech("t_shadow_stalker", "Ten Shadows", "Megumi", "Sink into the shadows; strike from below.",
                "Benefits only while sneaking below Y=30 / out of the sky; technique +50%, damage taken -20%, +1 CE/s",
                "Shadow Stalker|C_HIDDEN_STANCE:0,C_DEPTHS:0,TECHNIQUE_FOCUS:50,HARDENED_BODY:20,DEEP_RESERVE:1", 6);
        // Technique condition vows use the tech helper, so they are gated at grade 3 and hidden,
        // unlike the visible combat conditions above.
        tech("t_jackpot_reveal", "Private Pure Love Train", "Hakari", "Explain the rules, then hit the jackpot.",
                "Benefits for 60 s after revealing your technique; +3 CE/s, 20% CE refund",
                "Jackpot Reveal|C_REVEALED:0,DEEP_RESERVE:3,EFFICIENT_FLOW:20", 29);
        // Second template on index 4 after t_disaster_flames.
        tech("t_eruption", "Disaster Flames", "Jogo", "A wounded volcano erupts.",
                "Benefits only below 40% HP; technique damage +50%",
                "Eruption|C_WOUNDED:60,TECHNIQUE_FOCUS:50", 4);

        // ---- Combat-condition unlocks.
        unlock("u_hunters_solitude", "kill_toji", "Hunt sorcerers alone, as he did.",
                "Hunter's Solitude|C_LONE_WOLF:32,C_DUELIST:0,HEAVY_FISTS:80,FLEET:2");
        // Same unlock key as u_black_flash, so both gain the same title as their credit.
        unlock("u_spark_hunger", "black_flash", "Chain the hits; the spark follows.",
                "Spark Hunger|C_COMBO:4,BLACK_FLASH_AFFINITY:10,HEAVY_FISTS:20");
        // Same unlock key as u_domain.
        unlock("u_domain_clash", "domain", "Meet a domain with a domain.",
                "Clash of Domains|C_UNDER_SIEGE:0,HEAVY_TOLL:40,AMPLIFIED_OUTPUT:90");

        // These later plain entries are appended after the unlock groups, so they appear after
        // them when iterating ALL.
        add("s_measured_breath", "Jujutsu High", "Spend energy carefully and the body holds.", "Measured Breath|HEAVY_TOLL:20,HARDENED_BODY:10");
        add("s_light_feet", "Universal", "Run first, think later.", "Light Feet|GLASS_BODY:20,FLEET:1");
        add("s_night_watch", "Window", "The night shift sees more curses, and fights them better.", "Night Watch|NIGHTBOUND:0,AMPLIFIED_OUTPUT:30,HARDENED_BODY:10");
        add("c_recruit_fists", "Yuji", "No weapon, no problem.", "Recruit's Fists|C_EMPTY_HANDS:0,AMPLIFIED_OUTPUT:30");
        // Same condition component as c_lone_wolf, but with a different value, so the decoded
        // specs differ.
        add("c_lone_patrol", "Universal", "Walk the route alone and keep your guard up.", "Lone Patrol|C_LONE_WOLF:16,HARDENED_BODY:20");

        add("s_deliberate", "Kusakabe", "One careful technique beats three rushed ones.", "Deliberate Casting|SLOW_RECOVERY:30,TECHNIQUE_FOCUS:20,AMPLIFIED_OUTPUT:10");
        // Credits in inspiredBy are free text here; add does not check them against any list.
        add("s_springheel", "Panda", "Slow to recover, quick on your feet.", "Springheel|SLOW_RECOVERY:30,SPRING_STEP:1,FLEET:1");

        add("c_rainwalker", "Universal", "Bad weather is good cover.", "Rainwalker|C_STORM:0,FLEET:1,HARDENED_BODY:20");
        add("c_counterpunch", "Todo", "Get hit, hit back.", "Counterpunch|C_RETALIATION:6,AMPLIFIED_OUTPUT:40,HARDENED_BODY:10");
        add("s_narrow_well", "Universal", "A shallow well that refills itself.", "Narrow Well|SHALLOW_RESERVE:20,EFFICIENT_FLOW:20");
        add("s_open_guard", "Nobara", "Drop the guard, sharpen the technique.", "Open Guard|GLASS_BODY:30,TECHNIQUE_FOCUS:30");
        // No grade, unlock or technique gate is set here, so only the decoded spec decides who can
        // take it.
        add("c_momentum", "Maki", "Keep moving, keep swinging.", "Momentum|C_COMBO:3,AMPLIFIED_OUTPUT:30,SPRING_STEP:1");

        // Multi-line entries still use one spec string per call; the flavor and spec are separate
        // arguments.
        add("c_lunar", "Uraume", "Only under the full moon does the old body remember itself.",
                "Lunar Covenant|C_FULL_MOON:0,AMPLIFIED_OUTPUT:30,HARDENED_BODY:10,DEEP_RESERVE:3,SWIFT_RECOVERY:10");
        // Two condition components sit in one spec; decode receives them as separate KEY:value
        // pairs.
        add("c_moonless_hunt", "Toji", "No moon, no witnesses, no one else.",
                "Moonless Hunt|C_NEW_MOON:0,C_LONE_WOLF:16,AMPLIFIED_OUTPUT:40,FLEET:2,DEEP_RESERVE:3,EFFICIENT_FLOW:20");
        add("c_lightning_rod", "Kashimo", "Stand in the storm and let it choose you.",
                "Lightning Rod|C_THUNDER:0,HEAVY_FISTS:60,FLEET:2");
        // A plain entry with a condition component, visible and not bound to any technique.
        add("c_afterimage", "Yuta", "The barrier falls; its echo keeps you going.",
                "Domain Afterimage|C_POST_DOMAIN:10,SWIFT_RECOVERY:30,EFFICIENT_FLOW:20");
        add("c_kindled", "Jogo", "Burning is just how a volcano breathes.",
                "Kindled Spirit|C_BURNING:0,TECHNIQUE_FOCUS:40,HARDENED_BODY:10,DEEP_RESERVE:1");
        add("c_poisoned_resolve", "Eso", "Poison in the veins sharpens the will.",
                "Poisoned Resolve|C_AFFLICTED:0,AMPLIFIED_OUTPUT:30,VAMPIRIC_STRIKES:5");
        add("c_receiving_end", "Yuji", "Take the spark, and give it back.",
                "Receiving End|C_BLACK_FLASH_TAKEN:20,HARDENED_BODY:10,HEAVY_FISTS:40,FLEET:1,DEEP_RESERVE:3");
        // A single leading condition component followed by two benefits; requiredGrade() still
        // comes only from Grading for this add entry.
        add("c_giant_slayer", "Yuji", "The bigger they are, the harder you hit.",
                "Giant Slayer|C_GIANT_SLAYER:0,AMPLIFIED_OUTPUT:40,STEADFAST:20");
        add("c_shadow_bond", "Megumi", "While your shikigami stands, so do you.",
                "Shadow Bond|C_SHIKIGAMI:0,HARDENED_BODY:10,DEEP_RESERVE:2,SWIFT_RECOVERY:10");
        // A two-component spec; the slot grade computed from it can still raise requiredGrade()
        // above 0.
        add("c_cursed_arsenal", "Maki", "The right tool for every curse.",
                "Cursed Arsenal|C_CURSED_TOOL:0,HEAVY_FISTS:40");
        add("c_side_by_side", "Todo", "Best friends fight better together.",
                "Side by Side|C_PARTNER:16,HARDENED_BODY:10,STEADFAST:10,FLEET:1");
        add("c_skyborne", "Takaba", "Never touch the ground and nothing can touch you.",
                "Skyborne|C_AIRBORNE:0,HEAVY_FISTS:60,STEADFAST:20");
        add("c_home_ground", "Koba", "Strong where you grew up; ordinary everywhere else.",
                "Home Ground|C_OVERWORLD:0,AMPLIFIED_OUTPUT:10,HARDENED_BODY:10");
        // Like every add call, the mechanic string stays empty; only tech, hr and limit entries
        // store mechanic text.
        add("c_on_assignment", "Ijichi", "A mission is a promise to the people waiting outside.",
                "On Assignment|C_MISSION:0,AMPLIFIED_OUTPUT:30,HARDENED_BODY:10,EFFICIENT_FLOW:20");
        add("c_hellbound", "Jogo", "Where the ground already burns.",
                "Hellbound|C_NETHER:0,TECHNIQUE_FOCUS:40,HARDENED_BODY:10,DEEP_RESERVE:2");

        // The condition value here is carried into the spec exactly as written in the text.
        add("c_relentless", "Yuji", "Don't stop until it's over.",
                "Relentless Chain|C_CHAIN:5,AMPLIFIED_OUTPUT:50,FLURRY:10");
        add("c_opening_gambit", "Toji", "The first strike decides everything.",
                "Opening Gambit|C_FIRST_STRIKE:5,AMPLIFIED_OUTPUT:60");
        add("c_magic_hour", "Universal", "Between day and night, the veil is thin.",
                "Magic Hour|C_TWILIGHT:0,AMPLIFIED_OUTPUT:50,DEEP_RESERVE:3,HARDENED_BODY:10");
        // Mixes a valued condition with three benefits; validate() checks it against
        // CURATED_ALLOWANCE.
        add("c_back_to_wall", "Yuta", "Surrounded is just another word for target-rich.",
                "Back to the Wall|C_SURROUNDED:4,HARDENED_BODY:10,AMPLIFIED_OUTPUT:20,FLEET:1");
        add("c_frostbound", "Uraume", "Ice answers best where it already lives.",
                "Frostbound|C_FROST:0,TECHNIQUE_FOCUS:40,HARDENED_BODY:10");
        // The largest plain spec in this group; whether it fits the allowance is decided by
        // VowSpec.validate at call time, not here.
        add("c_stillwater", "Mei Mei", "Plant the feet, hold the breath, strike once.",
                "Stillwater Stance|C_ROOTED:0,STILL_REGEN:0,NO_SPRINT:0,TECHNIQUE_FOCUS:60,HARDENED_BODY:10,DEEP_RESERVE:3,EFFICIENT_FLOW:10");
        // The leading component here lacks the "C_" prefix that the other conditions use, but
        // decode treats it like any other key.
        add("c_anchored_watch", "Tengen", "Guard one place and it guards you back.",
                "Anchored Watch|ANCHORED:64,C_HIGH_GROUND:0,HARDENED_BODY:30,DEEP_RESERVE:3,SWIFT_RECOVERY:30");

        // ---- Limit-breaks.
        limit("l_granite", "Granite Blast", "Ishigori",
                "Hold the button. Keep holding it. The limiter is gone, and so is your excuse.",
                "Granite Blast charges past JJC's cap without limit (damage and blast size scale with charge). While overcharging: escalating CE drain, growing Slowness, glowing + rising roar, and any solid hit collapses the charge. Release: recoil, knockback and a CE lock that grow with the charge",
                "Granite Unbound|HEAVY_TOLL:40,MARKED_PREY:40,EXHAUSTING_CASTS:6,T_GRANITE:0", 12);
        // Limit-breaks use the limit helper, so each is gated at grade 4, hidden and bound to its
        // listed index. Here that is 29, shared with t_hakari and t_jackpot_reveal.
        limit("l_all_in", "Private Pure Love Train", "Hakari",
                "All in. Keep the fever going while the crowd still cheers.",
                "Each hit you land during Jackpot extends it by 1 s (twice a second at most), up to +30 s. Past its natural end you take +2% damage per extra second; when it finally ends you go bust: CE to 0, CE locked, Weakness II and Slowness II",
                "All-In|GLASS_BODY:30,HEAVY_TOLL:30,T_FEVER:0", 29);
        // Index 10 for this limit-break and for l_blood below matches t_blood, so a technique can
        // carry more than one limit-break.
        limit("l_overflow", "Blood Manipulation", "Choso",
                "Flowing Red Scale: Overflow. Hold the beam until the blood runs out.",
                "Piercing Blood can be held past JJC's cap; damage and width scale with the hold, up to x3 damage. While overholding: rooted, 1 HP lost every 10 ticks (forced release at 1 HP), extra CE drain, glowing; a solid hit or knockback collapses it. After release: blood loss (Weakness + Slowness for twice the overhold)",
                "Overflow|BLOOD_PRICE:4,LEADEN_STEP:2,T_PIERCING:0", 10);
        // This is the second template on index 2, after t_limitless; l_reboot adds a third.
        limit("l_purple", "Limitless", "Gojo", "Unlimited Purple. Infinity has to come down for this one.",
                "Hollow Purple can be charged past JJC's cap; damage scales with the charge, up to x3. While overcharging Infinity drops (and can't be raised), CE drain climbs fast, glowing; a solid hit collapses it and wastes the CE. Release: your technique is locked for 6 s after the shot, CE locked 3 s",
                "Unlimited Purple|HEAVY_TOLL:40,EXHAUSTING_CASTS:6,SLOW_RECOVERY:20,T_PURPLE:0", 2);
        // Index 34 matches t_straw_doll.
        limit("l_hairpin", "Straw Doll", "Nobara", "Hairpin Chain. Every nail, all at once.",
                "Hairpin detonates every nailed target within 64 blocks on the same tick (JJC: one per tick, within 32). Every nail you set off also costs you 1 HP (never lethal), and afterwards your technique is on a 15 s cooldown",
                "Hairpin Chain|BLOOD_PRICE:2,SLOW_RECOVERY:30,T_HAIRPIN:0", 34);
        // Index 7 matches t_amber.
        limit("l_encore", "Mythical Beast Amber", "Kashimo",
                "One more bout. And one more. The body will hold until it doesn't.",
                "Each melee hit during Mythical Beast Amber extends it by 1 s (twice a second at most), no ceiling. Its end is still fatal, exactly as in JJC; no RCT, healing halved",
                "Encore|NO_REVERSAL:0,WITHERED_HEALING:50,T_ENCORE:0", 7);
        // Index 20 matches t_boogie_woogie.
        limit("l_clap", "Boogie Woogie", "Todo", "Clap. Clap. Clap. Where was I standing again?",
                "Technique cooldowns are removed (3 ticks). Each cast within 3 s of the last adds Strain; at 8 Strain you're overclapped: dazed (Slowness V, Blindness, Mining Fatigue, Weakness) and CE-locked for 3 s. Every cast still costs 2 HP",
                "Clap Without Limit|BLOOD_PRICE:2,HEAVY_TOLL:30,GLASS_BODY:30,T_CLAP:0", 20);
        // Second limit-break on index 10 after l_overflow. Both are only reachable when the
        // technique index is 10.
        limit("l_blood", "Blood Manipulation", "Choso", "Why spend energy when you have so much blood?",
                "All CE you spend is refunded (past the usual 60% refund cap) and paid in HP instead: 1 HP per 20 CE, never lethal. At 4 HP or less the refund stops and you're anaemic (Weakness, Slowness); no refund while RCT runs",
                "Blood Over Energy|WITHERED_HEALING:50,LIFE_TOLL:30,GLASS_BODY:20,T_BLOOD:0", 10);
        // Index 19 matches t_projection.
        limit("l_frames", "Projection Sorcery", "Naoya", "Twenty-four frames a second was only ever a suggestion.",
                "Every second spent sprinting adds a Frame: +8% speed (up to +200%) and +6% damage (up to x3), costing 1 CE per Frame per second. Stop sprinting and they fall away; get hit and you freeze (rooted 1 s), lose them all, and that hit lands +5% per Frame",
                "Unbound Frames|GLASS_BODY:30,HEAVY_TOLL:30,T_FRAMES:0", 19);
        // Index 1 matches t_shrine.
        limit("l_dismantle", "Shrine", "Sukuna", "Cut, and cut again, until nothing is left to cut.",
                "Consecutive technique hits on the same target (within 3 s) stack +10% technique damage each, past the normal damage cap up to x3. Each stack also makes you take +3% damage; a hit for 10%+ of your max HP, or switching targets, shatters the chain; no RCT while you hold 5+ stacks",
                "Dismantle Unbound|HEAVY_TOLL:40,GLASS_BODY:40,SLOW_RECOVERY:40,T_DISMANTLE:0", 1);
        // Third template on index 2, completing the set noted at l_purple.
        limit("l_reboot", "Limitless", "Gojo", "Burn out the brain, then heal it before it notices.",
                "When your own Domain closes, JJC's burnout (Brain Damage) is skipped so you can open it again. Each skip costs 20% max HP times the number of skips in the last 5 min (never lethal), plus Nausea and Blindness; if you can't pay, the burnout lands as normal",
                "Brain Reboot|HEAVY_TOLL:40,SLOW_RECOVERY:40,LIFE_TOLL:20,T_REBOOT:0", 2);
        // The last entry inserted, so it is the last one when iterating ALL. Index 4 matches
        // t_disaster_flames and t_eruption.
        limit("l_volcano", "Disaster Flames", "Jogo", "A volcano doesn't stop erupting because it's hot.",
                "Each technique cast sets you ablaze for 4 s. While you burn, technique damage climbs +5% per second, up to x3; it resets when the flames go out. Fire Resistance is denied",
                "Living Volcano|WITHERED_HEALING:50,GLASS_BODY:30,MARKED_PREY:30,T_VOLCANO:0", 4);
    }
}
