/*
 * Builds a fixed table of unlock definitions when the class loads and looks them up by id. Each
 * definition pairs display text with a kind (kill, advancement or carried item) and the namespaced
 * ids that satisfy it.
 */
package com.drabetro.vowforge.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlock definitions: a kill, an advancement or a carried item, each with the
 * ids that satisfy it.
 */
public final class Unlocks {
    public enum Kind { KILL, ADVANCEMENT, ITEM }

    /** id = the key in {@link #ALL} ("kill_sukuna", "rct", ...). */
    public record Unlock(String id, String title, String how, Kind kind, List<String> targets) {}

    /**
     * A LinkedHashMap, so iteration follows registration order in the static block below. Each
     * entry is put there through add.
     */
    public static final Map<String, Unlock> ALL = new LinkedHashMap<>();
    static {
        // One unlock can list several target ids, here three forms of the same character.
        add("kill_sukuna", "King of Curses slain", "Kill Sukuna (any form)", Kind.KILL,
            "jujutsucraft:sukuna", "jujutsucraft:sukuna_perfect", "jujutsucraft:sukuna_fushiguro");
        add("kill_gojo", "The Strongest felled", "Kill Satoru Gojo", Kind.KILL,
            "jujutsucraft:gojo_satoru", "jujutsucraft:gojo_satoru_school_days");
        add("kill_toji", "Sorcerer Killer killed", "Kill Toji Fushiguro", Kind.KILL,
            "jujutsucraft:fushiguro_toji", "jujutsucraft:fushiguro_toji_bug");
        add("kill_mahito", "Mahito exorcised", "Kill Mahito", Kind.KILL,
            "jujutsucraft:mahito");
        add("kill_brothers", "Death Painting brother slain", "Kill Choso, Eso or Kechizu", Kind.KILL,
            "jujutsucraft:choso", "jujutsucraft:eso", "jujutsucraft:kechizu");
        add("kill_kenjaku", "Kenjaku defeated", "Kill Kenjaku (Suguru Geto body)", Kind.KILL,
            "jujutsucraft:kenjaku");
        add("kill_todo", "Todo bested", "Kill Aoi Todo", Kind.KILL,
            "jujutsucraft:todo_aoi");
        add("rct", "Reverse Cursed Technique", "Learn RCT (advancement)", Kind.ADVANCEMENT,
            "jujutsucraft:reverse_cursed_technique_1");
        add("black_flash", "Black Flash", "Land a Black Flash (advancement)", Kind.ADVANCEMENT,
            "jujutsucraft:black_flash");
        add("domain", "Domain Expansion", "Master Domain Expansion (advancement)", Kind.ADVANCEMENT,
            "jujutsucraft:mastery_domain_expansion");
        add("finger", "Sukuna's Finger", "Carry a Sukuna's Finger", Kind.ITEM,
            "jujutsucraft:sukuna_finger");
        add("death_painting", "Death Painting", "Carry a Death Painting", Kind.ITEM, "jujutsucraft:death_painting");
    }

    /**
     * Uses the id both as the map key and as the record's id, so the two always agree. List.of
     * turns the varargs into an immutable list and throws on a null target. Reusing an id replaces
     * the earlier entry.
     */
    private static void add(String id, String t, String how, Kind k, String... targets) {
        ALL.put(id, new Unlock(id, t, how, k, List.of(targets)));
    }

    /**
     * A plain map lookup, so an unknown or null id yields null rather than an exception.
     */
    public static Unlock get(String id) {
        return ALL.get(id);
    }
}
