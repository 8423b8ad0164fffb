package com.drabetro.vowforge.core;

/**
 * Decides whether this client may edit the gameplay options.
 */
public final class ConfigAccess {

    /**
     * How the options screen opens, given who sits behind this client.
     *
     * @param inWorld              a world is loaded
     * @param ownIntegratedServer  this client runs the integrated server
     * @param publishedToLan       the integrated server is open to LAN
     * @param op                   the local player has op
     *
     * @return `null` when the options are editable; otherwise the reason they are read-only
     */
    public static String serverLock(boolean inWorld, boolean ownIntegratedServer,
                                    boolean publishedToLan, boolean op) {
        // A client that does not host is always read-only. No other flag matters in that case.
        if (!ownIntegratedServer) {
            // Not hosting: the options belong to a remote server, or no world is open.
            return inWorld
                ? "Read-only: gameplay options belong to the server you joined"
                : "Open a world to edit gameplay options";
        }
        // Hosting a LAN world: editing needs op.
        if (publishedToLan && !op) {
            // Op only matters on a LAN-published host. A host not open to LAN may always edit,
            // even without op.
            return "Read-only: LAN host needs op (cheats) to edit";
        }
        return null;
    }

    private ConfigAccess() {}
}
