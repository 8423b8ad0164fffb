// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.client.party;

import java.util.ArrayList;
import java.util.List;

/** The client's view of its party. */
public final class PartyClient {
    /** The party last received from the server; null when not in one. */
    public static Party current;

    private PartyClient() {
    }

    /** A party as the client sees it: members' names, in joining order. */
    public static final class Party {
        public final List<String> members = new ArrayList<>();
    }
}
