package com.drabetro.vowforge.client;

/** The VowsUi currently on screen, so static server-push hooks can route to it. Handlers work whether or not a
 *  screen is open. */
public final class UiHub {
    /**
     * Volatile because server-push hooks read this field. vowNotice copies it to a local once, so
     * the null check and the call see the same screen.
     */
    static volatile VowsUi live;

    private UiHub() {}

    /** A vow notice arrived: offered to the open VowsUi (if any) and to VowPanel; true if either took it. */
    public static boolean vowNotice(int ch, String body) {
        long now = System.currentTimeMillis();
        VowsUi screen = live;
        boolean taken = screen != null && screen.onNotice(ch, body, now);
        // Non-short-circuit | so VowPanel always gets the notice, even when the open screen
        // already took it.
        return VowPanel.onNotice(ch, body) | taken;
    }

    /** A pact notice arrived: offered to both CovenantPacts and PactPanel; true if either took it. */
    public static boolean pactNotice(int ch, String body) {
        // Same rule: both handlers always run, whichever takes the notice.
        return CovenantPacts.onNotice(ch, body, System.currentTimeMillis()) | PactPanel.onNotice(ch, body);
    }
}
