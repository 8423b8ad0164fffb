// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.party;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A party: its members' UUIDs, in joining order. */
public class Party {
    public final Set<UUID> members = new LinkedHashSet<>();
}
