// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraft.client.main;

/** Host verbs for what a player does in the world. */
final class HostWorld {
    static final String HELP = "";

    private HostWorld() {}

    /** Runs a world verb; false when the verb is not one of these. */
    static boolean run(Host h, String[] a) throws Exception {
        return false;
    }
}
