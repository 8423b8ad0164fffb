// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.gui;

/** The menu's look: which colour theme a tab is drawn in. */
public final class CelestialUi {
    private CelestialUi() {
    }

    public enum Theme {
        CELESTIAL(0xFF8FB8DE),
        PACT(0xFFF3AEBC);

        /** ARGB accent of frames and highlights. */
        public final int accent;

        Theme(int accent) {
            this.accent = accent;
        }
    }

    /** The theme a tab is drawn in: the menu's own theme. */
    public static Theme theme(Object tab) {
        return Theme.CELESTIAL;
    }
}
