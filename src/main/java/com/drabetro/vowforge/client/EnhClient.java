package com.drabetro.vowforge.client;

import com.drabetro.vowforge.net.Net;

/** Client copy of the last enhancement sync; level 0 until one arrives. */
public final class EnhClient {

    /**
     * Level 0 here means levelOf returns 0 for every source until the first sync arrives.
     */
    public static Net.EnhSync state =
            new Net.EnhSync("", 0, 0, 0, "Requires Special Grade", false);

    /** Enhancement level of the given vow source, or 0 if it is not the synced one. */
    public static int levelOf(String src) {
        // A null source is never matched.
        return src != null && src.equals(state.src()) ? state.level() : 0;
    }

    private EnhClient() {}
}
