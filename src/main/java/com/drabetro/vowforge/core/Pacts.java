/*
 * Builds a fixed, ordered catalog of two-party pacts when the class loads, and answers lookups,
 * browser categories, potency and term text for them. The static block starts a Builder for each
 * entry through p(). Each option call only sets a builder field, and add() turns the builder into
 * a Pact record stored in ALL under its id. Mech holds each mechanic's term text and potency rule.
 * Pact.potency sums both vow specs, the mechanic contributions and the gating bonuses, while terms
 * formats the same mechanics into readable lines. ALL is filled during class initialization, so it
 * is complete before get or category can run.
 */
package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Catalog of two-party pacts. Each pact gives both sides a vow spec (one shared spec, or one per role) and layers
 * shared mechanics on top; entries are kept in declaration order.
 */
public final class Pacts {

    /**
     * Keyed by pact id, in the order of the add() calls in the static block. A repeated id would
     * replace the earlier Pact but keep its original position, and the map stays mutable after
     * loading.
     */
    public static final Map<String, Pact> ALL = new LinkedHashMap<>();

    /**
     * Every string category() can return appears here; the order of this list is independent of
     * the order of the checks inside category().
     */
    public static final List<String> CATEGORIES = List.of("Protection", "Shared Resources", "Combat Links", "Mentorship", "Non-aggression", "Contracts");

    /**
     * Mechanics a pact can layer onto the involved parties. The text is formatted with the mechanic's value and the
     * two role names, in that order.
     */
    public enum Mech {
        /**
         * Texts are formatted with (value, roleA, roleB). Plain specifiers take the arguments in
         * order, starting with value (as SHARED_FATE's %d does), %2$s is roleA and %3$s is roleB,
         * and texts with fewer specifiers ignore the extra arguments. So under CE_TITHE, roleB
         * pays roleA.
         */
        NON_AGGRESSION("Neither may harm the other: an attack breaks the pact", 0),
        /**
         * %2$s is roleA, so Protector and Ward redirects 30% of the Ward's damage to the
         * Protector.
         */
        DAMAGE_LINK("%1$d%% of the %3$s's damage is redirected to the %2$s", 4),
        SHARED_POOL("Cursed energy pools are shared (averaged every second)", -1),
        CE_TITHE("The %3$s pays %1$d CE per second to the %2$s", 2),
        /**
         * For Life Debt this reads: the Debtor is saved once from death, and the Creditor pays 30%
         * max HP.
         */
        REVIVE_DEBT("Once, the %3$s is saved from death; the %2$s pays %1$d%% max HP", 3),
        BOUNTY("The %2$s deals +%1$d%% damage to the %3$s; the winner is paid in XP", 4),
        MENTOR_XP("The %3$s earns +%1$d%% combat XP (Jujutsu kill Experience only) near the %2$s, who also gets half that bonus", 5),
        GRADE_BOOST("The %3$s counts as one grade higher while near the %2$s", -1),
        /**
         * The value is the block distance shown in the text; potency ignores it and always
         * contributes -5.
         */
        LEASH("The %3$s must stay within %1$d blocks of the %2$s (30 s apart breaks it)", -6),
        SHARED_FATE("If one dies, the other loses %d%% max HP", 5),
        XP_FEE("The %3$s pays %1$d XP levels to the %2$s up front", 1);

        public final String text;

        /**
         * Divisor applied to the value for mechanics without a fixed potency contribution.
         */
        final int weight;

        Mech(String text, int weight) {
            this.text = text;
            this.weight = weight;
        }

        /**
         * @return the potency delta this mechanic contributes at a given value
         */
        int potency(int value) {
            // Only DAMAGE_LINK, REVIVE_DEBT, BOUNTY, MENTOR_XP and SHARED_FATE reach the default
            // branch, so only their weights (4, 3, 4, 5, 5) act as divisors; the zero and negative
            // weights never divide. Integer division truncates: DAMAGE_LINK 30 gives 30 / 4 = 7,
            // and MENTOR_XP 45 gives 9.
            return switch (this) {
                case NON_AGGRESSION -> 0;
                // Cursed Tithe's value 2 adds 8 and the Vessel's value 3 adds 12.
                case CE_TITHE -> value * 4;
                // SHARED_POOL, GRADE_BOOST and LEASH ignore the value and add fixed amounts.
                case SHARED_POOL -> 10;
                case GRADE_BOOST -> 15;
                case LEASH -> -5;
                // Contributes the value one-for-one, so 4 XP levels add 4.
                case XP_FEE -> value;
                default -> value / weight;
            };
        }
    }

    static {
        // Each chain ends in add(), so an entry exists only once add() runs, and its position in
        // ALL follows this order. Options that are not called keep the Builder defaults: both
        // roles "Signatory" (a symmetric pact), one spec for both sides, grade 0, no unlock or
        // technique, a 16-block range and duration 0, which counts as permanent. Spec strings are
        // comma-separated SYMBOL:value entries handed to VowSpec.decode.
        p("p_non_aggression", "Non-Aggression Pact", "Universal", "Two signatures, one promise: no blade between us.").spec("C_BOND_RANGE:16,HARDENED_BODY:20").mech(Mech.NON_AGGRESSION, 0).grade(1).add();
        // time(900) gives a 15-minute term, so this entry misses the +5 permanent bonus that the
        // entry above gets.
        p("p_back_to_back", "Back to Back", "Universal", "Stand close and cover each other's blind side.").spec("C_BOND_RANGE:8,HARDENED_BODY:20").grade(1).time(900).add();
        p("p_sparring", "Sparring Contract", "Jujutsu High", "Train together; both grow.").spec("C_BOND_RANGE:16,AMPLIFIED_OUTPUT:10").mech(Mech.MENTOR_XP, 15).grade(1).time(1800).add();
        p("p_classmates", "Jujutsu High Classmates", "First-years", "Classmates watch each other's backs.").spec("C_BOND_RANGE:32,HARDENED_BODY:10,AMPLIFIED_OUTPUT:10").grade(2).add();
        p("p_shared_reservoir", "Shared Reservoir", "Universal", "Two wells joined underground.").spec("EFFICIENT_FLOW:20").mech(Mech.SHARED_POOL, 0).grade(3).add();
        p("p_pain_sharing", "Pain Sharing", "Universal", "What strikes one, strikes both, halved.").spec("HARDENED_BODY:10").mech(Mech.DAMAGE_LINK, 25).grade(3).time(1200).add();
        p("p_twin_resonance", "Twin Resonance", "Maki & Mai", "Twins are one person in jujutsu; so is their fate.").spec("C_BOND_RANGE:16,AMPLIFIED_OUTPUT:10,FLEET:1").mech(Mech.SHARED_FATE, 30).grade(3).time(1800).add();
        p("p_war_council", "War Council", "Universal", "Allied in a single campaign.").spec("C_BOND_RANGE:24,AMPLIFIED_OUTPUT:20").grade(4).time(1200).add();
        p("p_blood_oath", "Mutual Blood Oath", "Universal", "Cut palms, shared blood, shared fate.").spec("LIFE_TOLL:10,AMPLIFIED_OUTPUT:20").mech(Mech.SHARED_FATE, 25).grade(4).add();
        p("p_curse_alliance", "Curse Alliance", "Jogo, Hanami & Dagon", "Disasters don't fight disasters.").spec("C_BOND_RANGE:32,TECHNIQUE_FOCUS:30").mech(Mech.NON_AGGRESSION, 0).grade(5).add();
        p("p_stalemate", "Binding Stalemate", "Gojo & Geto", "Old friends who can no longer meet as friends.").spec("HEAVY_TOLL:25,DEEP_RESERVE:4").mech(Mech.NON_AGGRESSION, 0).grade(6).add();
        // unlock(...) marks the pact hidden and adds 10 to its potency.
        p("p_non_interference", "Non-Interference Covenant", "Mahito & Geto", "Neither will interfere with the other's plans.").spec("DEEP_RESERVE:3").mech(Mech.NON_AGGRESSION, 0).grade(4).unlock("kill_mahito").add();
        p("p_brotherhood", "Brotherhood of Blood", "Choso's brothers", "Brothers feel each other's death.").spec("C_BOND_RANGE:24,SECOND_WIND:1,VITALITY:10").mech(Mech.SHARED_FATE, 15).grade(4).unlock("kill_brothers").add();
        p("p_besto_friendo", "Besto Friendo Bond", "Todo & Yuji", "Brothers of the soul, clapping in sync.").spec("C_BOND_RANGE:16,BLACK_FLASH_AFFINITY:5,STEADFAST:20").grade(5).unlock("kill_todo").time(1800).add();
        // tech(...) fills techA, which also makes the pact hidden and adds 5 potency.
        p("p_jackpot_partners", "Jackpot Partners", "Hakari & Kirara", "Ride the fever together.").spec("C_BOND_RANGE:24,EFFICIENT_FLOW:20").mech(Mech.SHARED_POOL, 0).grade(3).tech("Private Pure Love Train", 29).add();
        p("p_domain_truce", "Domain Truce", "Domain users", "Two barriers agree never to clash.").spec("C_OWN_DOMAIN:0,AMPLIFIED_OUTPUT:40").mech(Mech.NON_AGGRESSION, 0).grade(6).unlock("domain").time(900).add();
        // Here roles() names the two sides, and the two-argument spec() gives roleA the first
        // string and roleB the second. DAMAGE_LINK and LEASH each place it in Protection.
        p("p_protector", "Protector and Ward", "Universal", "One shields; one stays close.").roles("Protector", "Ward").spec("HARDENED_BODY:20", "C_BOND_RANGE:16,HARDENED_BODY:10").mech(Mech.DAMAGE_LINK, 30).mech(Mech.LEASH, 40).grade(1).add();
        p("p_life_debt", "Life Debt", "Universal", "I'll save you once. You'll owe me.").roles("Creditor", "Debtor").spec("AMPLIFIED_OUTPUT:10", "C_BOND_RANGE:32,HARDENED_BODY:10").mech(Mech.REVIVE_DEBT, 30).grade(3).add();
        p("p_sentinel", "Sentinel's Watch", "Universal", "A watchman and the one he guards.").roles("Sentinel", "Charge").spec("C_BOND_RANGE:24,HARDENED_BODY:20", "C_BOND_RANGE:24,FLEET:1").mech(Mech.LEASH, 32).grade(2).time(900).add();
        p("p_overtime", "Overtime Agreement", "Nanami", "Paid by the hour; the hours after dark cost extra.").roles("Salaryman", "Employer").spec("NIGHTBOUND:0,AMPLIFIED_OUTPUT:30", "LIFE_TOLL:10").mech(Mech.XP_FEE, 2).grade(2).time(1200).add();
        p("p_tithe", "Cursed Tithe", "Universal", "The devotee pays energy; the patron lends strength.").roles("Patron", "Devotee").spec("AMPLIFIED_OUTPUT:10", "HEAVY_TOLL:25,AMPLIFIED_OUTPUT:30").mech(Mech.CE_TITHE, 2).grade(3).add();
        p("p_bounty", "Bounty Contract", "Universal", "A sanctioned hunt between allies. Winner takes the purse.").roles("Hunter", "Mark").spec("C_BOND_RANGE:32,FLEET:1", "HARDENED_BODY:10").mech(Mech.BOUNTY, 40).grade(4).time(1200).add();
        // With both CE_TITHE and LEASH present, category() answers Protection, because LEASH is
        // checked before CE_TITHE.
        p("p_master_servant", "Master and Servant", "Kenjaku & Uraume", "The servant's energy flows upward.").roles("Master", "Servant").spec("DEEP_RESERVE:2,AMPLIFIED_OUTPUT:10", "HEAVY_TOLL:25,FLEET:1").mech(Mech.CE_TITHE, 2).mech(Mech.LEASH, 64).grade(4).add();
        p("p_bodyguard", "Bodyguard Detail", "Mei Mei", "Money buys a shield.").roles("Bodyguard", "Principal").spec("C_BOND_RANGE:8,HARDENED_BODY:10,STEADFAST:20", "LIFE_TOLL:10").mech(Mech.DAMAGE_LINK, 40).mech(Mech.XP_FEE, 4).grade(4).time(1800).add();
        p("p_executioners_writ", "Executioner's Writ", "Higuruma", "The judge passes sentence; the witness is spared.").roles("Judge", "Witness").spec("C_FINISHER:0,AMPLIFIED_OUTPUT:60", "C_BOND_RANGE:32,INSECT_ARMOR:10").mech(Mech.NON_AGGRESSION, 0).grade(5).time(1200).add();
        // grade(6, 1) sets gradeA to 6 and gradeB to 1, so minGrade() reports 6. MENTOR_XP 30 adds
        // 30 / 5 = 6 potency, and GRADE_BOOST adds a flat 15.
        p("p_mentor", "Mentor and Student", "Jujutsu High", "A senior teaches; the student rises faster.").roles("Mentor", "Student").spec("C_BOND_RANGE:32,SWIFT_RECOVERY:10", "C_BOND_RANGE:32,HARDENED_BODY:10").mech(Mech.MENTOR_XP, 30).mech(Mech.GRADE_BOOST, 1).grade(6, 1).add();
        p("p_death_wager", "Death Wager", "Universal", "A duel to settle it; the survivor collects.").roles("Challenger", "Champion").spec("AMPLIFIED_OUTPUT:20", "HARDENED_BODY:20").mech(Mech.BOUNTY, 50).grade(6).time(600).add();
        p("p_toji_contract", "Sorcerer Killer's Contract", "Toji", "Pay up front. No questions. No refunds.").roles("Contractor", "Client").spec("AMPLIFIED_OUTPUT:30,FLEET:1", "LIFE_TOLL:10").mech(Mech.XP_FEE, 4).grade(4).unlock("kill_toji").time(1800).add();
        p("p_reverse_lifeline", "Reverse Lifeline", "Shoko", "A healer's promise: you won't die on my watch.").roles("Healer", "Patient").spec("C_RCT_ACTIVE:0,SECOND_WIND:3", "C_BOND_RANGE:16,SECOND_WIND:1").mech(Mech.REVIVE_DEBT, 25).grade(5, 4).unlock("rct").add();
        // NON_AGGRESSION decides category() here even though CE_TITHE is also present.
        p("p_vessel", "Vessel's Contract", "Sukuna & Yuji", "Enchain: the King may not harm his vessel, and feeds on it.").roles("King", "Vessel").spec("TECHNIQUE_FOCUS:20,DEEP_RESERVE:2", "MARKED_PREY:20,PHYSICAL_PRIME:1").mech(Mech.NON_AGGRESSION, 0).mech(Mech.CE_TITHE, 3).grade(5).unlock("finger").time(600).add();
        p("p_body_lease", "Body Lease", "Kenjaku", "A tenant borrows the host's flow.").roles("Tenant", "Host").spec("EFFICIENT_FLOW:20,TECHNIQUE_FOCUS:20", "SHALLOW_RESERVE:10,VITALITY:20").mech(Mech.SHARED_POOL, 0).grade(5).unlock("kill_kenjaku").time(1800).add();
        p("p_black_flash_tutelage", "Black Flash Tutelage", "Todo & Yuji", "Feel the spark through someone who has.").roles("Tutor", "Pupil").spec("STEADFAST:10", "C_BOND_RANGE:16,BLACK_FLASH_AFFINITY:10").mech(Mech.MENTOR_XP, 25).grade(4, 5).unlock("black_flash").time(1800).add();
        // tech("Limitless", 2) makes it hidden and adds 5 potency; grade(7, 1) gives minGrade 7,
        // and the 3600 s term shows as "60 min".
        p("p_strongest_pupil", "The Strongest's Pupil", "Gojo & Yuji", "Taught by the strongest, you grow fast.").roles("Teacher", "Pupil").spec("DEEP_RESERVE:2", "C_BOND_RANGE:32,AMPLIFIED_OUTPUT:20,HARDENED_BODY:10").mech(Mech.MENTOR_XP, 45).mech(Mech.GRADE_BOOST, 1).grade(7, 1).tech("Limitless", 2).time(3600).add();
        p("p_shikigami_bond", "Shikigami Bond", "Megumi", "A summoner and the one who fights at his side.").roles("Summoner", "Shikigami").spec("C_BOND_RANGE:24,TECHNIQUE_FOCUS:20", "C_BOND_RANGE:24,FLEET:1,AMPLIFIED_OUTPUT:10").mech(Mech.LEASH, 40).grade(3).tech("Ten Shadows", 6).add();
        p("p_ratio_overseer", "Overseer's Ratio", "Nanami & Yuji", "The senior sets the pace; the junior strikes the 7:3 point.").roles("Senior", "Junior").spec("SLOW_RECOVERY:20,C_FINISHER:0,AMPLIFIED_OUTPUT:20", "C_BOND_RANGE:16,AMPLIFIED_OUTPUT:20").mech(Mech.MENTOR_XP, 20).grade(4, 3).tech("Ratio", 13).time(1800).add();
    }

    /**
     * Starts a fresh builder per entry, so no option leaks from one catalog entry to the next.
     */
    private static Builder p(String id, String name, String who, String flavor) {
        return new Builder(id, name, who, flavor);
    }

    /**
     * Returns null for an id not in ALL.
     */
    public static Pact get(String id) {
        return ALL.get(id);
    }

    /**
     * @return the browser category a catalog pact belongs to, by its mechanics
     */
    public static String category(Pact pact) {
        // The checks run in a fixed precedence and the first hit wins, so a pact holding mechanics
        // from several groups lands in the earliest group. A pact with no mechanics, such as Back
        // to Back, falls through to Combat Links.
        Map<Mech, Integer> mechs = pact.mech;
        if (mechs.containsKey(Mech.NON_AGGRESSION)) return "Non-aggression";
        if (mechs.containsKey(Mech.DAMAGE_LINK) || mechs.containsKey(Mech.REVIVE_DEBT) || mechs.containsKey(Mech.LEASH))
            return "Protection";
        if (mechs.containsKey(Mech.SHARED_POOL) || mechs.containsKey(Mech.CE_TITHE)) return "Shared Resources";
        if (mechs.containsKey(Mech.MENTOR_XP) || mechs.containsKey(Mech.GRADE_BOOST)) return "Mentorship";
        if (mechs.containsKey(Mech.BOUNTY) || mechs.containsKey(Mech.XP_FEE)) return "Contracts";
        return "Combat Links";
    }

    /**
     * A catalog pact. It is symmetric when both roles carry the same name; specB is specA unless a second spec was
     * given.
     */
    public record Pact(String id, String name, String inspiredBy, String flavor, String roleA,
                       String roleB, VowSpec specA, VowSpec specB, Map<Mech, Integer> mech,
                       int gradeA, int gradeB, Set<Integer> techA, String techName, String unlock,
                       int maxDist, int durationSec) {

        /**
         * The Builder gives both roles "Signatory" by default, so entries that never call roles()
         * are symmetric.
         */
        public boolean symmetric() {
            return roleA.equals(roleB);
        }

        public boolean hidden() {
            // For catalog entries unlock is never null, because the Builder defaults it to an
            // empty string.
            return !techA.isEmpty() || !unlock.isEmpty();
        }

        public boolean permanent() {
            // Both the Builder's default 0 and any negative value count as permanent.
            return durationSec <= 0;
        }

        /**
         * @return the higher of the two role grades
         */
        public int minGrade() {
            // Mentor and Student, with grades 6 and 1, reports 6.
            return Math.max(gradeA, gradeB);
        }

        /**
         * @return the vow spec borne by the given side (true = roleA)
         */
        public VowSpec spec(boolean roleA) {
            return roleA ? specA : specB;
        }

        public String role(boolean roleA) {
            return roleA ? this.roleA : roleB;
        }

        /**
         * Pact potency = total benefit - half total restriction + mechanic contributions, plus bonuses for being
         * permanent, unlock-gated or technique-bound; never below 1.
         */
        public int potency() {
            // Both sides' restrictions are summed before halving, so 15 + 11 costs 13, not 7 + 5 = 12.
            // Mechanic contributions are added up, so the map's iteration order does not change
            // the result. For Protector and Ward, the mechanics and duration alone add 7 for
            // DAMAGE_LINK 30, -5 for LEASH and 5 for being permanent.
            int p = specA.benefitPoints() + specB.benefitPoints() - (specA.restrictionPoints() + specB.restrictionPoints()) / 2;
            // Bodyguard Detail adds 40 / 4 = 10 for DAMAGE_LINK and 4 for XP_FEE.
            for (Map.Entry<Mech, Integer> e : mech.entrySet()) p += e.getKey().potency(e.getValue());
            if (permanent()) p += 5;
            // The unlock and technique bonuses stack, so an entry with both would gain 15 here.
            if (!unlock.isEmpty()) p += 10;
            if (!techA.isEmpty()) p += 5;
            // Large restrictions can push the total to zero or below; the floor keeps potency at
            // least 1.
            return Math.max(1, p);
        }

        /**
         * @return the term lines describing the pact's mechanics, duration and proposal range
         */
        public List<String> terms() {
            List<String> out = new ArrayList<>();
            // Map.copyOf defines no iteration order, so when a pact has two mechanics, their lines
            // may come out in either order.
            for (Map.Entry<Mech, Integer> e : mech.entrySet())
                out.add(String.format(e.getKey().text, e.getValue(), roleA, roleB));
            // Durations of a minute or more show whole minutes by integer division: 1800 gives "30
            // min", while 45 would give "45 s".
            out.add(permanent() ? "Permanent until broken" : "Lasts " + (durationSec >= 60 ? durationSec / 60 + " min" : durationSec + " s"));
            // No catalog entry calls dist(), so every entry's line reads 16 blocks.
            out.add("Propose within " + maxDist + " blocks of a party member");
            return out;
        }
    }

    private Pacts() {
    }

    private static final class Builder {
        final String id, name, who, flavor;
        /**
         * specB stays null unless the two-argument spec() is used, and add() then decodes specA
         * for both sides. unlock and tech start empty, so hidden() and the potency bonuses see no
         * gating.
         */
        String roleA = "Signatory", roleB = "Signatory", specA = "", specB = null, tech = "",
                unlock = "";
        /**
         * EnumMap keeps one value per mechanic, so calling mech() twice with the same mechanic
         * keeps only the later value.
         */
        final Map<Mech, Integer> mechs = new EnumMap<>(Mech.class);
        /**
         * gradeA, gradeB and durationSec start at 0, and a duration of 0 means permanent.
         */
        int gradeA, gradeB, dist = 16, durationSec;
        Set<Integer> techs = Set.of();

        Builder(String id, String name, String who, String flavor) {
            this.id = id;
            this.name = name;
            this.who = who;
            this.flavor = flavor;
        }

        Builder roles(String a, String b) {
            roleA = a;
            roleB = b;
            return this;
        }

        Builder spec(String sym) {
            // Sets only specA; a specB from an earlier two-argument call would survive.
            specA = sym;
            return this;
        }

        Builder spec(String a, String b) {
            specA = a;
            specB = b;
            return this;
        }

        Builder mech(Mech m, int v) {
            mechs.put(m, v);
            return this;
        }

        Builder grade(int g) {
            gradeA = g;
            gradeB = g;
            return this;
        }

        Builder grade(int a, int b) {
            gradeA = a;
            gradeB = b;
            return this;
        }

        Builder tech(String name, Integer... ids) {
            tech = name;
            // Set.of throws on a duplicate or null id, so each technique id may appear only once.
            techs = Set.of(ids);
            return this;
        }

        Builder unlock(String id) {
            unlock = id;
            return this;
        }

        Builder dist(int blocks) {
            dist = blocks;
            return this;
        }

        Builder time(int seconds) {
            durationSec = seconds;
            return this;
        }

        void add() {
            // Both specs are decoded with the pact name and a '|' put in front, and the mechanics
            // are copied into an unmodifiable map, so later builder calls cannot change the stored
            // Pact. Putting a Pact into ALL under an existing id replaces that entry.
            ALL.put(id, new Pact(id, name, who, flavor, roleA, roleB, VowSpec.decode(name + "|" + specA), VowSpec.decode(name + "|" + (specB == null ? specA : specB)), Map.copyOf(mechs), gradeA, gradeB, techs, tech, unlock, dist, durationSec));
        }
    }
}
