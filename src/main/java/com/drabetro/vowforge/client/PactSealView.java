/*
 * Draws the pacts page each frame from the shared PactClient lists (active pacts, incoming and
 * outgoing offers, sync time) and turns clicks into network actions through ui.act. Every render
 * clears and rebuilds the hot regions and tooltip, so click() always acts on the regions laid out
 * by the most recent frame. The page shows the selected pact's two sigils joined by a growing
 * seal, its terms on the left, and the offers card on the right. Break and withdraw need two
 * clicks: the first arms a string key in confirm, and the second, if made within
 * VowPanel.CONFIRM_MS, sends the action.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowPacts;

import java.util.List;
import java.util.Locale;

/** Pacts page: the two sigils with their bond, the terms column and the offers card. */
public final class PactSealView {
    private final VowsUi ui;
    /**
     * Rebuilt on every render; click() tests against whatever regions the last frame registered.
     */
    final UiKit.Hots hots = new UiKit.Hots();
    final PactPickerView picker;
    /**
     * The pager lambdas change this freely, even past either end; render wraps it with floorMod,
     * so -1 with two pacts becomes 1.
     */
    int index;
    /**
     * Armed key of the pending two-click action: "b" plus the pact id for breaking, or "o" plus
     * the name and pact id for withdrawing. Only one can be pending at a time.
     */
    String confirm;
    long confirmAt;
    private UiKit.Tip tip;

    /** Intro, page slide and seal animation clocks. */
    final Motion.Clock intro = new Motion.Clock();

    private final Motion.Clock pageClock = new Motion.Clock();
    private final Motion.Clock sealClock = new Motion.Clock();
    /**
     * A value of -1 means no frame has been drawn yet, so the first frame neither slides the page
     * nor flashes the seal.
     */
    private int shownIndex = -1;
    private int shownCount = -1;
    /**
     * Slide direction: 1 moves the page in from the right, -1 from the left.
     */
    private int dir = 1;

    PactSealView(VowsUi ui, PactPickerView.Theme theme) {
        this.ui = ui;
        // Picker actions go straight to the network as a kind plus two string arguments.
        this.picker = new PactPickerView(theme,
                a -> ui.act.send(a.kind(), a.a(), a.b()));
    }

    UiKit.Tip tip() {
        // While the picker is open, its tooltip replaces this page's tooltip.
        return picker.open ? picker.tip() : tip;
    }

    static long secsLeft(PactClient.Active active, long now) {
        // Subtracts the whole seconds elapsed since the last sync from the server's count and
        // clamps the result at zero. For example, 100 s synced 2500 ms ago gives 100 - 2 = 98.
        return Math.max(0L, active.secsLeft() - (now - PactClient.syncedAt) / 1000L);
    }

    static String timeLeft(PactClient.Active active, long now) {
        // A negative raw value marks a pact with no limit, so it is checked before secsLeft clamps
        // it to zero.
        if (active.secsLeft() < 0L) return "NO TIME LIMIT";
        long s = secsLeft(active, now);
        // Examples: 3725 s gives "1h 2m", 90 s gives "1m" and 45 s gives "45s". Seconds drop once
        // minutes show, and hours keep the leftover minutes.
        return (s >= 3600 ? s / 3600 + "h " + (s / 60) % 60 + "m"
                : s >= 60 ? s / 60 + "m" : s + "s") + " LEFT";
    }

    public void render(UiCanvas c, int x, int y, int w, int h, int mx, int my) {
        hots.clear();
        tip = null;
        long now = c.now();
        boolean open = picker.open;
        // While the picker is open, the mouse is moved off-screen for this page, so nothing
        // underneath shows hover or opens a tip.
        int mxE = open ? -999 : mx, myE = open ? -999 : my;
        // A pending confirmation expires after three seconds.
        if (confirm != null && now - confirmAt > VowPanel.CONFIRM_MS) confirm = null;
        List<PactClient.Active> pactsList = PactClient.active;
        // An empty list pins the index at 0; otherwise a wrapped index keeps a stale value valid
        // after pacts are removed.
        index = pactsList.isEmpty() ? 0 : Math.floorMod(index, pactsList.size());
        PactClient.Active pact = pactsList.isEmpty() ? null : pactsList.get(index);
        Pacts.Pact def = pact == null ? null : Pacts.get(pact.pact());
        double sec = Motion.sec(c);
        double fadeIn = intro.in(c, 0.0, 0.9);
        // Restart the page slide when the displayed pact changes.
        if (shownIndex != index) {
            if (shownIndex >= 0) {
                // The direction comes only from comparing indices, so wrapping from the last pact
                // to the first slides as if going back.
                dir = index > shownIndex ? 1 : -1;
                pageClock.restart(c);
            }
            shownIndex = index;
        }
        // Restart the seal flash when a pact is sealed.
        if (shownCount >= 0 && pactsList.size() > shownCount) sealClock.restart(c);
        shownCount = pactsList.size();

        c.gradient(x, y, x + w, y + h, 0xFF160C14, 0xFF0A0B12);
        int cx = x + w / 2;
        int cy = y + 122;
        c.glowBegin();
        c.dot(cx, cy, 120 * (0.75 + 0.25 * fadeIn), UiKit.a(UiKit.PACT, (0.11 + 0.03 * Math.sin(sec * 1.2)) * fadeIn));
        c.glowEnd();
        Motion.stars(c, x, y, w, h, sec, 20, UiKit.PACT, 5L);
        {
            // The value returned by c.fade is passed back to it afterwards to restore the earlier
            // fade.
            double f = c.fade(intro.in(c, 0.1, 0.8));
            Motion.dashedRing(c, cx, cy, 92, 1.0, 64, 0.35, sec * 0.04,
                    UiKit.a(UiKit.PACT, 0.4));
            c.fade(f);
        }

        // ===== Header =====
        Motion.header(c, intro, "BINDING PACTS", "TWO SIGNATURES, ONE PROMISE",
                x + 12, y + 9, 1.6f, UiKit.PACT, UiKit.PACT);
        double f = Motion.beginIn(c, intro.in(c, 0.3, 0.5), 1, 12);
        UiKit.textR(c, "ACTIVE  " + pactsList.size() + " / 2", x + w - 12, y + 9, UiKit.MID, 0.7f);
        UiKit.textR(c, "OFFERS  " + PactClient.incoming.size(), x + w - 12, y + 18, UiKit.MID, 0.7f);
        Motion.endIn(c, f);

        // ===== Sigil + linked seal =====
        double s = intro.in(c, 0.15, 0.9);
        double page = pageClock.in(c, 0, 0.4);
        // The page starts 30 px off in the slide direction and settles at 0 as the clock reaches 1
        // after 0.4 s.
        double slide = (1 - page) * dir * 30;
        // The sigils start 110 px from the centre and close to 50 px as the intro finishes.
        double gap = 50 + 60 * (1 - s);
        double ax = cx - gap, bx = cx + gap;
        double baseAlpha = Motion.fadeOf(c);
        c.push(slide, 0, 1);
        // Even at the start of a slide, the sigils keep 20% of their alpha.
        c.fade(baseAlpha * s * (0.2 + 0.8 * page));
        sigil(c, ax, cy, 24, UiKit.WHITE, UiKit.a(UiKit.WHITE, 0.9), false, sec, 0);
        if (def != null) {
            sigil(c, bx, cy, 24, UiKit.PACT, UiKit.a(UiKit.PACT, 0.95), true, sec, 1);
            // Linked seal filaments dance between the two sigils.
            double seal = intro.in(c, 0.7, 0.6);
            c.glowBegin();
            // The filaments run between the sigils' rims, 24 px in from each centre.
            double x1 = ax + 24, x2 = bx - 24;
            for (int i = 0; i < 2; i++) {
                double prevY = 0;
                for (int k = 0; k <= 16; k++) {
                    double t = k / 16.0;
                    // The seal grows outward from the middle: at seal 0.5 only t in [0.25, 0.75]
                    // is drawn. Setting the NaN marker stops a segment from joining a hidden
                    // sample.
                    if (Math.abs(t - 0.5) > 0.5 * seal + 0.001) {
                        prevY = Double.NaN;
                        continue;
                    }
                    double px = x1 + (x2 - x1) * t;
                    // The second strand is shifted by half a turn and drawn at 0.7 of the
                    // amplitude, so the two strands cross instead of overlapping.
                    double py = cy + Math.sin(t * Math.PI * 2 + now / 600.0 + i * Math.PI) * 7 * (i == 0 ? 1 : 0.7);
                    if (k > 0 && !Double.isNaN(prevY)) {
                        c.line(x1 + (x2 - x1) * (k - 1) / 16.0, prevY, px, py,
                                i == 0 ? 1.6 : 1.0, UiKit.a(UiKit.PACT, i == 0 ? 0.95 : 0.55));
                    }
                    prevY = py;
                }
            }
            double tt = Motion.frac(sec * 0.45);
            // Ping-pongs the travelling dot: tt 0.25 and tt 0.75 both give trav 0.5, so the dot
            // crosses and comes back once per cycle.
            double trav = tt < 0.5 ? tt * 2 : 2 - tt * 2;
            double dx = x1 + (x2 - x1) * trav;
            double dy = cy + Math.sin(trav * Math.PI * 2 + now / 600.0) * 7;
            // The travelling dot appears only once the seal spans the full gap.
            if (seal > 0.99) c.dot(dx, dy, 4, UiKit.a(UiKit.WHITE, 0.6));
            c.dot(cx, cy, 3 + Math.sin(sec * 3) * 0.8, UiKit.a(UiKit.WHITE, seal));
            c.glowEnd();
            Motion.bloom(c, cx, cy, sealClock.age(c), 60, UiKit.PACT);
            // Labels under each sigil.
            UiKit.textC(c, "YOU", (int) ax, cy + 30, UiKit.WHITE, 0.75f);
            // Your role uses pact.isA() and the partner's role uses its negation; symmetric pacts
            // show MUTUAL on both sides.
            UiKit.textC(c, def.symmetric() ? "MUTUAL" : def.role(pact.isA()).toUpperCase(Locale.ROOT),
                    (int) ax, cy + 39, UiKit.PACT, 0.58f);
            UiKit.textC(c, UiKit.fit(c, pact.partner().toUpperCase(Locale.ROOT), 90, 0.75f), (int) bx, cy + 30, UiKit.WHITE, 0.75f);
            UiKit.textC(c, def.symmetric() ? "MUTUAL" : def.role(!pact.isA()).toUpperCase(Locale.ROOT),
                    (int) bx, cy + 39, UiKit.PACT, 0.58f);
            {
                double af = c.fade(Motion.fadeOf(c) * intro.in(c, 0.5, 0.5));
                UiKit.textC(c, UiKit.fit(c, def.name().toUpperCase(Locale.ROOT), 200, 0.8f), cx, cy - 48, UiKit.PACT, 0.8f);
                UiKit.textC(c, (pact.near() ? "OATH INTACT · PARTNER NEARBY" : "PARTNER AWAY") + " · "
                        + timeLeft(pact, now), cx, cy - 38, pact.near() ? UiKit.MID : UiKit.GOLD, 0.58f);
                c.fade(af);
            }
        } else {
            // Empty seal: clicking the empty-sigil region opens the picker.
            boolean ehov = UiKit.in(mxE, myE, bx - 26, cy - 26, 52, 52);
            double spin = sec;
            double ep = 0.5 + 0.5 * Math.sin(spin * 1.6);
            c.poly(UiKit.a(UiKit.PACT, ehov ? 0.16 : 0.05 + 0.04 * ep),
                    bx, cy - 24, bx + 24, cy, bx, cy + 24, bx - 24, cy);
            Motion.dashedRing(c, bx, cy, 24, 1.2, 24, 0.5, spin * (ehov ? 0.6 : 0.2),
                    UiKit.a(UiKit.PACT, ehov ? 1.0 : 0.7));
            Motion.dashedSolid(c, Motion.OCTA,
                    new Motion.Pose(bx, cy, 13, spin * 0.4, 0.35, 0),
                    UiKit.PACT, sec, ehov ? 0.9 : 0.5);
            UiKit.textC(c, "+", (int) bx + 1, cy - 5, ehov ? UiKit.WHITE : UiKit.PACT, 1.3f);
            UiKit.textC(c, "YOU", (int) ax, cy + 30, UiKit.WHITE, 0.75f);
            UiKit.textC(c, "+ PROPOSE A PACT", (int) bx, cy + 30, ehov ? UiKit.WHITE : UiKit.PACT, 0.66f);
            UiKit.textC(c, "TO A COVENANT MEMBER", (int) bx, cy + 39, UiKit.a(UiKit.PACT, 0.75), 0.55f);
            UiKit.textC(c, "NO PACT SEALED", cx, cy - 48, UiKit.PACT, 0.8f);
        }
        c.fade(baseAlpha);
        c.pop();

        // ===== Pager (only with 2+ pacts) =====
        if (def != null && pactsList.size() > 1) {
            UiKit.textC(c, "<  " + VowsUi.roman(index + 1) + " / " + VowsUi.roman(pactsList.size()) + "  >",
                    cx, cy + 54, UiKit.MID, 0.75f);
            // Each arrow's hot area is 30x14 px on its side of the numerals; the index is wrapped
            // on the next render.
            hots.add(cx - 40, cy + 50, 30, 14, () -> index--);
            hots.add(cx + 10, cy + 50, 30, 14, () -> index++);
        } else if (def == null) {
            // This click area is placed at cx + 50, which lines up with bx only once the intro has
            // closed the gap to 50.
            hots.add(cx + 50 - 26, cy - 26, 52, 70, picker::openPicker);
        }

        // ===== Left: the terms column =====
        int px = x + 10, py = y + 46, pw = 140;
        double sLeft = Motion.beginIn(c, intro.in(c, 0.35, 0.6) * (0.3 + 0.7 * page), -1, 24);
        if (def != null) {
            // Your side is side A for asymmetric pacts. Symmetric pacts always use the mine spec.
            boolean mine = def.symmetric() || pact.isA();
            py = terms(c, def, mine, def.symmetric() ? "BOTH OF YOU" : "YOUR TERMS · " + def.role(mine), px, py, pw);
            // The partner's terms start 4 px below wherever your terms ended.
            if (!def.symmetric()) terms(c, def, !mine, "THEIR TERMS · " + def.role(!mine), px, py + 4, pw);
        } else {
            c.text("NO PACT SEALED", px, py, UiKit.PACT, 0.66f);
            UiKit.para(c, "A pact binds you and a covenant member to shared terms. "
                    + "Propose one, or accept an offer on the right.", px, py + 11, pw, UiKit.MID, 0.7f, 6);
        }
        Motion.endIn(c, sLeft);

        // ===== Right: this pact + offers =====
        int rx = x + w - 150, ry = y + 46, rw = 140;
        double sRight = Motion.beginIn(c, intro.in(c, 0.45, 0.6), 1, 24);
        UiKit.card(c, rx, ry, rw, h - 76, UiKit.PACT);
        Motion.sweep(c, rx, ry, rw, sec, 0.3, UiKit.PACT, 0.55);
        int ly = ry + 6;
        if (def != null) {
            c.text("THE PACT HOLDS", rx + 6, ly, UiKit.PACT, 0.66f); ly += 10;
            c.text(UiKit.fit(c, "With " + pact.partner(), rw - 12, 0.66f), rx + 6, ly, UiKit.MID, 0.66f); ly += 9;
            // Lower-cases the countdown, then restores the capital on the no-limit phrase.
            c.text(timeLeft(pact, now).toLowerCase(Locale.ROOT).replace("no time limit", "No time limit"),
                    rx + 6, ly, UiKit.MID, 0.66f); ly += 9;
            ly = UiKit.para(c, "Breaking it: " + Penalty.forPotency(def.potency()).summary(),
                    rx + 6, ly, rw - 12, UiKit.DIM, 0.58f, 3) + 2;
            // The key includes the pact id, so arming one pact's break never arms another's.
            String bid = "b" + pact.id();
            boolean bconfirm = bid.equals(confirm);
            UiKit.button(c, hots, rx + 6, ly, rw - 12, 13,
                    bconfirm ? "SURE? BREAK IT" : "BREAK THE PACT", UiKit.RESTRICT, true, mxE, myE, () -> {
                        // The check uses the current confirm, not the captured bconfirm, so a key
                        // that render has already expired needs a fresh first click.
                        if (bid.equals(confirm)) {
                            ui.act.send(Net.Kind.PACT_DISSOLVE, String.valueOf(pact.id()), "");
                            confirm = null;
                        } else {
                            confirm = bid;
                            confirmAt = now;
                        }
                    });
            ly += 18;
        }
        c.text("OFFERS", rx + 6, ly, UiKit.PACT, 0.66f); ly += 10;
        if (PactClient.incoming.isEmpty() && PactClient.outgoing.isEmpty()) {
            ly = UiKit.para(c, "No offers waiting.", rx + 6, ly, rw - 12, UiKit.DIM, 0.62f, 2);
        }
        for (PactClient.Offer offer : PactClient.incoming) {
            Pacts.Pact pd = Pacts.get(offer.pact());
            // Unknown pacts, and offers that would fall within 24 px of the card's bottom, are
            // skipped and not drawn.
            if (pd == null || ly >= ry + h - 76 - 24) continue;
            ly = UiKit.para(c, offer.from() + " proposes " + pd.name()
                            + " (you: " + pd.role(offer.iAmA()) + ")", rx + 6, ly, rw - 12, UiKit.MID, 0.62f, 2) + 1;
            UiKit.button(c, hots, rx + 6, ly, 62, 12, "ACCEPT", UiKit.BENEFIT, true, mxE, myE,
                    () -> ui.act.send(Net.Kind.ACCEPT, String.valueOf(offer.id()), ""));
            UiKit.button(c, hots, rx + 72, ly, 62, 12, "DECLINE", UiKit.RESTRICT, true, mxE, myE,
                    () -> ui.act.send(Net.Kind.DECLINE, String.valueOf(offer.id()), ""));
            // The tooltip region is the 18 px just above the buttons, where the offer's text was
            // drawn.
            if (UiKit.in(mxE, myE, rx + 6, ly - 18, rw - 12, 18))
                tip = new UiKit.Tip(pd.name(), Tips.pact(pd, "Offer from " + offer.from()
                        + " · expires in " + offer.secsLeft() + " s"), UiKit.PACT);
            ly += 16;
        }
        for (String[] offer : PactClient.outgoing) {
            Pacts.Pact pd = Pacts.get(offer[1]);
            if (pd == null || ly >= ry + h - 76 - 24) continue;
            ly = UiKit.para(c, "Waiting for " + offer[0] + ": " + pd.name(),
                    rx + 6, ly, rw - 12, UiKit.DIM, 0.62f, 2) + 1;
            // Withdraw keys combine the recipient and the pact id, so two offers to one player
            // stay distinct.
            String oid = "o" + offer[0] + offer[1];
            boolean oconfirm = oid.equals(confirm);
            UiKit.button(c, hots, rx + 6, ly, 62, 12, oconfirm ? "SURE?" : "WITHDRAW", UiKit.MID, true, mxE, myE,
                    () -> {
                        if (oid.equals(confirm)) {
                            ui.act.send(Net.Kind.PACT_CANCEL, offer[0], offer[1]);
                            confirm = null;
                        } else {
                            confirm = oid;
                            confirmAt = now;
                        }
                    });
            ly += 16;
        }
        Motion.endIn(c, sRight);

        // ===== Bottom tabs =====
        int tabY = y + h - 18, tx = x + 10;
        double tFade = c.fade(Motion.fadeOf(c) * intro.in(c, 0.55, 0.5));
        for (String t : new String[]{"Talisman", "Pacts"}) {
            int tw = UiKit.w(c, t, 0.85f) + 16;
            // Pacts is always shown as selected, and only the Talisman tab navigates.
            UiKit.tab(c, hots, tx, tabY, tw, 14, t, t.equals("Pacts"), UiKit.PACT, mxE, myE, () -> {
                if (t.equals("Talisman")) ui.go(VowsUi.Page.TALISMAN);
            });
            tx += tw + 2;
        }
        // At the cap the propose button is disabled and a hover tip explains why; below the cap it
        // gets a highlight sweep.
        boolean full = pactsList.size() >= VowPacts.MAX_PACTS;
        UiKit.button(c, hots, x + w - 120, tabY, 110, 14, "+ PROPOSE A PACT",
                UiKit.PACT, !full, mxE, myE, picker::openPicker);
        if (full && UiKit.in(mxE, myE, x + w - 120, tabY, 110, 14))
            tip = new UiKit.Tip("Propose a pact", List.of(
                    "You already hold 2 pacts. Break one first."), UiKit.PACT);
        else if (!full) Motion.sweep(c, x + w - 120, tabY, 110, sec, 0.6, UiKit.PACT, 0.5);
        c.fade(tFade);

        // The picker is drawn last with the real mouse position, so it overlays the page and alone
        // receives hover.
        if (open) picker.render(c, x, y, w, h, mx, my);
    }

    /** Draw one holder's prefixed terms, return the new y. */
    private int terms(UiCanvas c, Pacts.Pact def, boolean mineSide, String head, int px, int py, int pw) {
        c.text(UiKit.fit(c, head.toUpperCase(Locale.ROOT), pw, 0.66f), px, py, UiKit.PACT, 0.66f);
        py += 10;
        // Flavour text is shown only under the first heading, which is detected from the heading's
        // prefix.
        if (head.startsWith("BOTH") || head.startsWith("YOUR"))
            py = UiKit.para(c, def.flavor(), px, py, pw, UiKit.MID, 0.66f, 2) + 2;
        for (var en : def.spec(mineSide).parts.entrySet()) {
            Comp comp = en.getKey();
            // Conditions are tested first, so a condition is gold even if it is also a
            // restriction.
            int color = comp.isCondition() ? UiKit.GOLD : comp.restriction ? UiKit.RESTRICT : UiKit.BENEFIT;
            py = UiKit.para(c, Tips.prefix(comp) + comp.describe(en.getValue()),
                    px, py, pw, color, 0.66f, 2);
        }
        return py;
    }

    /** A ring around a tetrahedron with a soft glow; down flips the tetrahedron. */
    static void sigil(UiCanvas c, double px, double py, double r, int glint, int col, boolean down, double sec, int seed) {
        double sx = down ? -1 : 1;
        Motion.ring(c, new Motion.Pose(px, py, r, Math.sin(sec * 0.5 + seed * 1.7) * 0.35,
                        Math.sin(sec * 0.37 + seed) * 0.25, 0),
                1.0, 1.6, glint == UiKit.WHITE ? UiKit.WHITE : glint, 0.95, 0.45);
        Motion.Pose tet = new Motion.Pose(px, py, r * 0.6, Math.sin(sec * 0.6 + seed) * 0.4,
                Math.sin(sec * 0.43 + seed * 2) * 0.25, Math.sin(sec * 0.3 + seed) * 0.5);
        Motion.solid(c, down ? Motion.TETRA_DOWN : Motion.TETRA_UP, tet, col, col, 0.7, 0.5, 1.0);
        c.glowBegin();
        c.dot(px, py, r * 0.55, UiKit.a(col, 0.12 + 0.05 * Math.sin(sec * 2 + seed)));
        c.glowEnd();
    }

    public boolean click(double px, double py) {
        // While the picker is open, it takes every click and this page's hot regions are ignored.
        return picker.open ? picker.click(px, py) : hots.click(px, py);
    }

    public boolean scroll(double px, double py, double d) {
        // Scrolls only matter to the picker; the page itself reports false.
        return picker.open && picker.scroll(px, py, d);
    }
}
