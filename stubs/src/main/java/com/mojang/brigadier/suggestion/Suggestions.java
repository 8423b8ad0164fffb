// Stand-in for the host (Brigadier): plain, written from the mod's calls; not the library.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The completions offered for the end of the input. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** All the given suggestions, duplicates dropped, sorted by text. */
    public static Suggestions merge(Collection<Suggestions> all) {
        LinkedHashSet<Suggestion> set = new LinkedHashSet<>();
        for (Suggestions s : all) set.addAll(s.list);
        List<Suggestion> out = new ArrayList<>(set);
        out.sort((a, b) -> a.text().compareToIgnoreCase(b.text()));
        return new Suggestions(out);
    }
}
