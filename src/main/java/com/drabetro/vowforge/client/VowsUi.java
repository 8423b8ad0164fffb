package com.drabetro.vowforge.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The vows surface: three pages on one canvas — the talisman (with the vow picker layered over
 * it), the forge, and the pact seals. Routes render, tooltip, click, scroll, key and field
 * handling to the current page, and shows status toasts.
 */
public final class VowsUi {

    public enum Page {TALISMAN, FORGE, PACTS}

    public final UiActions act;
    public final TalismanView talisman = new TalismanView(this);
    public final VowPickerView picker = new VowPickerView(this);
    public final ForgeView forge = new ForgeView(this);
    public final PactSealView pacts = new PactSealView(this, PactPickerView.Theme.VOWS);
    public Page page = Page.TALISMAN;
    long lastRender;
    long now;

    String status = "";
    int statusColor = 0xFFE8EEF2;
    long statusAt;

    public VowsUi(UiActions act) {
        this.act = act;
    }

    public void go(Page p) {
        if (page == p) return;
        page = p;
        // Leaving a page clears its toast and closes both pickers, so no picker layer carries over
        // to the new page.
        status = "";
        picker.close(false);
        pacts.picker.close(false);
        replay();
        act.rebuild();
    }

    /** The entrance animation replays whenever the surface shows again. */
    void replay() {
        talisman.intro.reset();
        forge.intro.reset();
        pacts.intro.reset();
    }

    void flash(String s, int color) {
        status = s == null ? "" : s;
        statusColor = color;
        statusAt = now;
    }

    public void render(UiCanvas g, int x, int y, int w, int h, int mx, int my) {
        now = g.now();
        // a gap since the last frame means the surface wasn't shown → treat this frame as a re-entry
        if (now - lastRender > 1000) replay();
        lastRender = now;
        // Runs every frame whatever the page, so pending forge work advances even while the forge
        // isn't shown.
        forge.tickPending();
        switch (page) {
            case TALISMAN -> {
                // Coordinates of -999 keep the talisman from showing hover state while the picker
                // covers it.
                talisman.render(g, x, y, w, h, picker.open ? -999 : mx, picker.open ? -999 : my);
                if (picker.open) picker.render(g, x, y, w, h, mx, my);
            }
            case PACTS -> pacts.render(g, x, y, w, h, mx, my);
            case FORGE -> forge.render(g, x, y, w, h, mx, my);
        }
        UiKit.toast(g, status, statusColor, statusAt, x + w / 2, y + h - 34, w - 40);
    }

    public void renderTooltip(UiCanvas g, int x, int y, int w, int h, int mx, int my) {
        UiKit.Tip tip = switch (page) {
            case TALISMAN -> picker.open ? picker.tip() : talisman.tip();
            case PACTS -> pacts.tip();
            case FORGE -> forge.tip();
        };
        UiKit.tooltip(g, tip, mx, my, x + 2, y + 2, x + w - 2, y + h - 2);
    }

    public boolean click(double mx, double my, int button) {
        // Only the primary button (0) is handled; other buttons are never consumed.
        if (button != 0) return false;
        return switch (page) {
            case TALISMAN -> picker.open ? picker.click(mx, my) : talisman.click(mx, my);
            case PACTS -> pacts.click(mx, my);
            case FORGE -> forge.click(mx, my);
        };
    }

    public boolean scroll(double mx, double my, double amount) {
        return switch (page) {
            // The talisman itself doesn't scroll; only an open picker does.
            case TALISMAN -> picker.open && picker.scroll(mx, my, amount);
            case PACTS -> pacts.scroll(mx, my, amount);
            case FORGE -> forge.scroll(mx, my, amount);
        };
    }

    /** Esc: close an open picker layer, back out of the forge, or leave the pacts page.
     *  Returns true when consumed here. */
    public boolean key(int code) {
        if (code != 256) return false; // Esc only
        // Open pickers close before any page change, so one Esc undoes one layer.
        if (page == Page.TALISMAN && picker.open) {
            picker.close(true);
            return true;
        }
        if (page == Page.PACTS && pacts.picker.open) {
            pacts.picker.close(true);
            return true;
        }
        // The forge decides whether Esc is consumed.
        if (page == Page.FORGE) return forge.back();
        if (page == Page.PACTS) {
            go(Page.TALISMAN);
            return true;
        }
        return false;
    }

    public List<UiField> fields() {
        return switch (page) {
            case TALISMAN -> picker.open ? picker.fields() : new ArrayList<>();
            case FORGE -> forge.fields();
            case PACTS -> new ArrayList<>();
        };
    }

    /** Shows a notice as a toast and passes it to the forge and picker. Returns false when the
     *  surface hasn't rendered within the last second. */
    public boolean onNotice(int kind, String msg, long now) {
        // Uses the same 1000 ms window as render.
        if (now - lastRender > 1000) return false; // surface not currently shown
        // Stores the notice time so the toast's start time is the notice's own time rather than
        // the last frame.
        this.now = now;
        // Kind 1 and kind 2 have their own colors; every other kind uses the third.
        flash(msg, kind == 1 ? 0xFFFF8FA3 : kind == 2 ? 0xFFE8C46A : 0xFF7FD8C0);
        forge.onNotice(kind);
        picker.onNotice(kind);
        return true;
    }

    /** Roman numeral for 0..10 (0 → ""), otherwise the plain number. */
    static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // Values of n below 0 or above 10 fall back to decimal.
        return n >= 0 && n < r.length ? r[n] : String.valueOf(n);
    }
}
