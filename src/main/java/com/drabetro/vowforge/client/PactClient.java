/*
 * Holds the client's copy of pact state. onSync turns the sync's string arrays into records and
 * replaces every field with a new collection, so a reader that still holds an old list keeps a
 * consistent snapshot. send() forwards a pact action to the server.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.net.Net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Client copy of the last pact sync. */
public final class PactClient {

    public record Cat(String id, String reqA, String reqB, boolean creativeOnly) {}

    public record Active(int id, String pact, String partner, boolean isA,
            long secsLeft, boolean near) {}

    public record Offer(int id, String from, String pact, boolean iAmA, long secsLeft) {}

    public static Map<String, Cat> catalog = new LinkedHashMap<>();
    public static int hidden;
    public static List<Active> active = new ArrayList<>();
    public static List<Offer> incoming = new ArrayList<>();
    public static List<String[]> outgoing = new ArrayList<>();
    public static List<String> party = new ArrayList<>();
    public static long syncedAt;

    public static void onSync(Net.PactSync s) {
        var cat = new LinkedHashMap<String, Cat>();
        for (var c : s.catalog()) {
            // Flags arrive as strings, and any non-empty string means true. The creative-only
            // column may be missing. A duplicate id keeps its first position in the map but takes
            // the later values.
            cat.put(c[0], new Cat(c[0], c[1], c[2], c.length > 3 && !c[3].isEmpty()));
        }
        var act = new ArrayList<Active>();
        for (var a : s.active()) {
            // A number that fails to parse throws before any field is assigned, so the previous
            // state stays in place.
            act.add(new Active(Integer.parseInt(a[0]), a[1], a[2], !a[3].isEmpty(),
                    Long.parseLong(a[4]), !a[5].isEmpty()));
        }
        var inc = new ArrayList<Offer>();
        for (var o : s.incoming()) {
            inc.add(new Offer(Integer.parseInt(o[0]), o[1], o[2], !o[3].isEmpty(),
                    Long.parseLong(o[4])));
        }
        catalog = cat;
        hidden = s.hidden();
        active = act;
        incoming = inc;
        outgoing = s.outgoing();
        party = s.party();
        // Wall-clock time of this sync. The secsLeft values were current at this moment.
        syncedAt = System.currentTimeMillis();
    }

    public static void send(Net.Kind k, String a, String b) {
        Net.CH.sendToServer(new Net.Action(k, a, b));
    }

    private PactClient() {}
}
