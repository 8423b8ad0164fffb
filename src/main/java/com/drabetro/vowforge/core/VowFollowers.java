package com.drabetro.vowforge.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Which techniques keep followers, and which entities count as followers.
 * Cursed spirits in the jujutsucraft namespace (path `cursed_spirit_grade_*`)
 * always count alongside the named familiars below.
 */
public final class VowFollowers {

    /** The jujutsucraft entity paths that count as familiars. */
    public static final Set<String> FAMILIARS = Set.of(
            "divine_dog_black", "divine_dog_white", "divine_dog_totality",
            "nue", "toad", "toad_2", "max_elephant", "rabbit_escape",
            "round_deer", "piercing_ox", "tiger_funeral", "great_serpent",
            "merged_beast_agito", "eight_handled_sword_divergent_sila_divine_general_mahoraga",
            "rika", "rika_2", "shikigami_rika_dhruv",
            "garuda", "garuda_ball",
            "transfigured_human", "polymorphic_soul_isomer",
            "crow",
            "rozetsu_shikigami", "rozetsu_shikigami_vessel",
            "rozetsu_shikigami_vessel_2",
            "shikigami_pterosaur", "shikigami_heterocephalus_glaber", "moon_dregs"
    );

    /**
     * id -> display name for the techniques with followers, in menu order.
     */
    public static final Map<Integer, String> TECHNIQUES = new LinkedHashMap<>();
    static {
        // Insertion order is the menu order, and requirement() lists the names in this order.
        TECHNIQUES.put(6, "Ten Shadows");
        TECHNIQUES.put(5, "Rika (Okkotsu)");
        TECHNIQUES.put(9, "Garuda (Tsukumo)");
        TECHNIQUES.put(18, "Cursed Spirit Manipulation");
        TECHNIQUES.put(15, "Idle Transfiguration (Mahito)");
        TECHNIQUES.put(11, "Mei Mei's crows");
        TECHNIQUES.put(43, "Rozetsu's shikigami");
        TECHNIQUES.put(37, "Dhruv's shikigami");
        TECHNIQUES.put(35, "Moon Dregs (Junpei)");
    }

    private VowFollowers() {}

    /** Is this technique on the follower list? */
    public static boolean hasFollowers(int technique) {
        // Any id not put above is false, including VowNeeds.HEAVENLY_RESTRICTION (-1).
        return TECHNIQUES.containsKey(technique);
    }

    /**
     * Does this component depend on followers?
     */
    public static boolean needsFollowers(Comp c) {
        return c == Comp.FOLLOWER_FRAILTY || c == Comp.FOLLOWER_FRAGILITY;
    }

    /**
     * The first follower-dependent comp in a vow, or null.
     */
    public static Comp needsFollowers(VowSpec spec) {
        // Scans in the vow's insertion order, so the comp reported is the earliest one added; a
        // vow with no parts gives null.
        for (Comp c : spec.parts.keySet()) if (needsFollowers(c)) return c;
        return null;
    }

    /** The shared user-facing requirement line. */
    public static String requirement() {
        // Rebuilt on each call from the current values of TECHNIQUES, in menu order.
        return "Requires: a technique with followers (" + String.join(", ", TECHNIQUES.values()) + ")";
    }

    /**
     * Null if the vow is valid for this technique, else the refusal to show.
     */
    public static String requirement(VowSpec spec, int technique) {
        // A vow without follower comps passes for any technique, even one not on the list.
        return needsFollowers(spec) != null && !hasFollowers(technique)
                ? requirement() : null;
    }

    /**
     * Does this entity count as a follower? Always when the flag is set;
     * otherwise only jujutsucraft familiars and graded cursed spirits.
     */
    public static boolean follower(String ns, String path, boolean markedSpirit) {
        // && binds tighter than ||, so the flag alone decides when set; otherwise the namespace
        // must match and the path must be a listed familiar or start with the graded-spirit
        // prefix.
        return markedSpirit
                || "jujutsucraft".equals(ns)
                && (FAMILIARS.contains(path) || path.startsWith("cursed_spirit_grade_"));
    }
}
