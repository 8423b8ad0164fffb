/*
 * Draws the pacts panel and its corner tag on each frame, and answers the clicks, scrolls and
 * notices that follow. Each render clears HOTS and then registers a click region for every enabled
 * button as it draws, so click only acts on regions from the latest render. Static fields carry
 * state between frames: the shown pact index, a pending two-click confirmation, the intro clock
 * and a status toast. While the picker popup is open, the panel ignores hover, and the picker
 * draws on top, takes every click and supplies the tooltip.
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
import java.util.Map;
import java.util.function.Consumer;

/**
 * The pacts panel: the selected pact drawn as two tiles joined by a bond
 * line, its terms, the offer lists, and the picker popup for proposing one.
 */
public final class CovenantPacts {

    private CovenantPacts() {}

    // Position and size of the small PACTS tag, the panel and the picker popup.
    public static final int TAG_X = 22, TAG_Y = 444, TAG_W = 44, TAG_H = 26;
    public static final int PANEL_X = 470, PANEL_Y = 66, PANEL_W = 238, PANEL_H = 378;
    /**
     * These popup bounds also set the tooltip's clamping area in renderTooltip, widened by a
     * margin on each side.
     */
    public static final int POP_X = 78, POP_Y = 60, POP_W = 632, POP_H = 408;

    static final int INK = 0xFFE8DFE2, INK_DIM = 0xFFB8A9AE, LINE = 0xFF4A1626, RED = 0xFFFF5A72;

    public static boolean popupOpen() { return PICKER.open; }
    public static void closePopup() { PICKER.open = false; }

    /**
     * The hover state changes only the face colour of the closed tag; the open state overrides it.
     */
    public static void tag(UiCanvas c, boolean open, int mx, int my) {
        // Light face with a two-loop knot over the label; red rim and glow while open
        int tx = TAG_X, ty = TAG_Y, tw = TAG_W, th = TAG_H;
        boolean hot = UiKit.in(mx, my, tx, ty, tw, th);
        if (open) {
            c.fill(tx - 2, ty - 2, tx + tw + 2, ty + th + 2, UiKit.a(UiKit.CRIMSON, 0.35));
        }
        c.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, open ? UiKit.CRIMSON : 0xFF3A1A22);
        c.fill(tx, ty, tx + tw, ty + th, open ? 0xFFF2E8CF : (hot ? 0xFFEDE3CA : 0xFFE6DCC3));
        UiKit.outline(c, tx + 1, ty + 1, tw - 2, th - 2, open ? 0xFFF4D6DC : 0xFFCFC2A2);
        int ink = open ? 0xFFB0283C : 0xFF6B5A50;
        int cx = tx + tw / 2, cy = ty + 8;
        // Both loops always get 0xFFB0283C: the closed ink is swapped for it, and the open ink
        // already equals it.
        c.arc(cx - 3.5, cy, 2.6, 3.5, 0, Math.PI * 2, ink == 0xFF6B5A50 ? 0xFFB0283C : ink);
        c.arc(cx + 3.5, cy, 2.6, 3.5, 0, Math.PI * 2, ink == 0xFF6B5A50 ? 0xFFB0283C : ink);
        UiKit.textC(c, "PACTS", cx + 1, ty + 15, ink, 0.62f);
        // Incoming offers show a pulsing count badge
        int awaiting = PactClient.incoming.size();
        if (awaiting > 0) {
            c.glowBegin();
            // The glow radius swings between 5 and 9 px, at 3 radians per second of the canvas
            // clock.
            c.dot(tx + tw - 2.5, ty + 1, 7 + 2 * Math.sin(Motion.sec(c) * 3), UiKit.a(UiKit.CRIMSON, 0.45));
            c.glowEnd();
            c.fill(tx + tw - 8, ty - 4, tx + tw + 3, ty + 6, 0xFFE03A50);
            UiKit.textC(c, String.valueOf(awaiting), tx + tw - 2, ty - 3, UiKit.WHITE, 0.62f);
        }
    }

    /**
     * Uses the same rectangle as the hover test in tag.
     */
    public static boolean tagHit(double mx, double my) {
        return UiKit.in(mx, my, TAG_X, TAG_Y, TAG_W, TAG_H);
    }

    // ----- Page ---------------------------------------------------------

    static final UiKit.Hots HOTS = new UiKit.Hots();
    /** Sends the page's pact actions; replaceable. */
    public static Consumer<Net.Action> sender =
            a -> PactClient.send(a.kind(), a.a(), a.b());
    /** Opens the vows screen on its pacts page. */
    public static Runnable openVows = () -> { VowTab.START = VowsUi.Page.PACTS; ClientHooks.openForge(); };

    /**
     * The lambda reads sender at call time, so a sender swapped in later also reaches the picker's
     * actions.
     */
    static final PactPickerView PICKER = new PactPickerView(
            PactPickerView.Theme.COVENANT, a -> sender.accept(a));
    static int index;           // which active pact the panel shows
    /**
     * Holds the key of the button that waits for a second click, such as "b" plus a pact id or "o"
     * plus name and pact id; it is null when nothing waits.
     */
    static String confirm;
    static long confirmAt;
    static UiKit.Tip tip;
    /**
     * Drives two checks: a gap over one second restarts the intro, and onNotice only shows toasts
     * while this is recent.
     */
    static long lastRender;
    static String status = ""; static int statusColor;
    static long statusAt;
    /**
     * Set once per render; the click lambdas read it later, so confirmAt takes the time of the
     * last frame.
     */
    static long now;

    /** Intro animation clock, restarted when the panel reappears. */
    static final Motion.Clock INTRO = new Motion.Clock();

    public static void render(final UiCanvas c, final int mx, final int my) {
        HOTS.clear();
        tip = null;
        now = c.now();
        // A gap of over a second means the panel was not shown, so the intro plays again.
        if (now - lastRender > 1000) INTRO.reset();
        lastRender = now;
        double t = Motion.sec(c);
        boolean modal = PICKER.open;
        // With the picker open, the hover point moves far off-panel, so no panel button lights up
        // or sets a tooltip; the picker still gets the real mouse.
        final int hx = modal ? -999 : mx, hy = modal ? -999 : my;
        // An armed confirmation lapses after VowPanel.CONFIRM_MS, and the button label reverts.
        if (confirm != null && now - confirmAt > VowPanel.CONFIRM_MS) confirm = null;

        final int PX = PANEL_X, PY = PANEL_Y, PW = PANEL_W, PH = PANEL_H;
        // A do-nothing region covering the whole panel, so a click on blank space still hits a
        // panel region.
        HOTS.add(PX, PY, PW, PH, () -> { });
        // Opens the intro transform, which Motion.endIn closes near the end of render.
        double intro = Motion.beginIn(c, INTRO.in(c, 0.0, 0.45), 1, 28);
        c.fill(PX, PY, PX + PW, PY + PH, 0xE60E0509);
        UiKit.outline(c, PX, PY, PW, PH, LINE);
        Motion.sweep(c, PX, PY, PW, t, 0.0, UiKit.CRIMSON, 0.6);
        double ti = INTRO.age(c);
        // The title types out over 0.3 s, starting 0.1 s into the intro.
        c.text(Motion.typed("PACTS", (ti - 0.1) / 0.3), PX + 10, PY + 10, RED, 1.0f);
        List<PactClient.Active> all = PactClient.active;
        UiKit.textR(c, all.size() + " BOUND \u00b7 " + PactClient.incoming.size()
                + " OFFER" + (PactClient.incoming.size() == 1 ? "" : "S"),
                PX + PW - 10, PY + 11, INK_DIM, 0.62f);

        // ===== the selected pact, drawn on its tiles ======================
        index = all.isEmpty() ? 0 : Math.floorMod(index, all.size());
        // index is normalised first: with 3 pacts, stepping back from 0 gives floorMod(-1, 3) = 2.
        // With none it resets to 0.
        PactClient.Active cur = all.isEmpty() ? null : all.get(index);
        // An id that Pacts.get cannot resolve gives a null pc, so it renders like having no pact.
        Pacts.Pact pc = cur == null ? null : Pacts.get(cur.pact());
        int rowY = PY + 26;
        c.fill(PX + 10, rowY, PX + PW - 10, rowY + 42, 0xFF1F0910);
        UiKit.outline(c, PX + 10, rowY, PW - 20, 42, LINE);
        // Status line of the selected pact
        UiKit.textC(c, pc == null ? "NO PACT SEALED"
                : (cur.near() ? "OATH INTACT" : "PARTNER AWAY"),
                PX + PW / 2, rowY + 7, pc == null ? INK_DIM : (cur.near() ? 0xFFFF7A8E : UiKit.GOLD), 0.85f);
        double in = INTRO.in(c, 0.20, 0.60);
        // The bond line grows from the centre. At full intro its half-length is (238 - 48) / 2 =
        // 95 px.
        int lineHalf = (int) (((PW - 48) / 2.0) * in);
        c.fill(PX + PW / 2 - lineHalf, rowY + 20, PX + PW / 2 + lineHalf, rowY + 21,
                UiKit.a(UiKit.CRIMSON, 0.5));
        c.glowBegin();
        // While the partner is near, the tiles draw slightly together and sway
        double tremble = pc != null && cur.near() ? 0.04 * Math.sin(t * 1.8) : 0;
        // At full intro and no tremble, the offsets are 0.5 ∓ 0.2, so ax = PX + 81 and bx = PX +
        // 157. The tremble moves the 0.2 between 0.16 and 0.24.
        double ax = PX + 24 + (PW - 48) * (0.5 - (0.2 - tremble) * in);
        double bx = PX + 24 + (PW - 48) * (0.5 + (0.2 - tremble) * in);
        c.dot(ax, rowY + 20.5, 6 + 1.5 * Math.sin(t * 3), UiKit.a(UiKit.CRIMSON, 0.35));
        c.dot(bx, rowY + 20.5, 6 + 1.5 * Math.sin(t * 3 + 1), UiKit.a(UiKit.CRIMSON, 0.35));
        // A pulse travels along the bond while a pact is held
        if (pc != null) {
            double pp = Motion.frac(t * 0.5);
            // A triangle wave: pp from 0 to 0.5 maps 0 to 1, and back to 0 by pp = 1, so the dot
            // crosses and returns once every 2 s.
            double pulse = pp < 0.5 ? pp * 2 : 2 - pp * 2;
            c.dot(ax + (bx - ax) * pulse, rowY + 20.5, 3.2, UiKit.a(0xFFFFB0BC, 0.55 * in));
        }
        c.glowEnd();
        int tileC = pc == null ? 0xFF8A4A58 : UiKit.CRIMSON;
        // With no pact the tiles stay faint, at 0.20 against 0.80.
        Motion.solid(c, Motion.TETRA_UP, new Motion.Pose(ax, rowY + 20.5, 6.5 * in, Math.sin(t * 0.7) * 0.5, 0.25, t * 0.5), tileC, 0xFFFFC2CC, pc == null ? 0.20 : 0.80, 0.8, in);
        Motion.solid(c, Motion.TETRA_DOWN, new Motion.Pose(bx, rowY + 20.5, 6.5 * in, Math.sin(t * 0.7 + 1) * 0.5, 0.25, -t * 0.5), tileC, 0xFFFFC2CC, pc == null ? 0.20 : 0.80, 0.8, in);
        String sub = pc == null ? "PROPOSE ONE BELOW, OR ACCEPT AN OFFER"
            : (pc.name() + " \u00b7 with " + cur.partner()).toUpperCase(java.util.Locale.ROOT);
        UiKit.textC(c, UiKit.fit(c, sub, PW - 36, 0.56f), PX + PW / 2, rowY + 28, INK, 0.56f);
        rowY += 48;
        if (pc != null) {
            // mine marks the spec of the side the local player holds. A symmetric pact has one
            // shared side, so it is drawn once.
            boolean mine = pc.symmetric() || cur.isA();
            rowY = side(c, pc, mine, pc.symmetric() ? "BOTH OF YOU"
                : "YOU \u00b7 " + pc.role(mine), PX + 10, rowY, PW - 20);
            if (!pc.symmetric()) {
                rowY = side(c, pc, !mine, cur.partner() + " \u00b7 " + pc.role(!mine),
                        PX + 10, rowY + 2, PW - 20);
            }
            rowY = UiKit.para(c, PactSealView.timeLeft(cur, now).toLowerCase(java.util.Locale.ROOT)
                + " \u00b7 Breaking it: " + Penalty.forPotency(pc.potency()).summary(),
                PX + 10, rowY + 3, PW - 20, INK_DIM, 0.56f, 3) + 2;
            // The key is per pact id, so arming one pact's break never arms another's.
            String bk = "b" + cur.id();
            rbtn(c, PX + 10, rowY, PW - 20, 14,
                    bk.equals(confirm) ? "SURE? BREAK IT" : "BREAK THE PACT",
                    true, false, hx, hy, () -> {
                // The first click only arms the confirmation; the second, within the timeout,
                // sends the dissolve.
                if (bk.equals(confirm)) {
                    sender.accept(new Net.Action(Net.Kind.PACT_DISSOLVE, String.valueOf(cur.id()), ""));
                    confirm = null;
                } else { confirm = bk; confirmAt = now; }
            });
            rowY += 18;
            // The pager appears only with more than one active pact.
            if (all.size() > 1) {
                UiKit.textC(c, "<  " + (index + 1) + " / " + all.size() + "  >",
                        PX + PW / 2, rowY, INK, 0.7f);
                // The arrows only change index; the floorMod at the next render wraps it into
                // range.
                HOTS.add(PX + PW / 2 - 34, rowY - 3, 26, 13, () -> index--);
                HOTS.add(PX + PW / 2 + 8, rowY - 3, 26, 13, () -> index++);
                rowY += 12;
            }
        }

        // ===== incoming / outgoing ========================================
        c.fill(PX + 10, rowY, PX + PW - 10, rowY + 1, LINE);
        rowY += 6;
        c.text("OFFERS", PX + 10, rowY, RED, 0.75f);
        rowY += 11;
        if (PactClient.incoming.isEmpty() && PactClient.outgoing.isEmpty()) {
            c.text("No offers waiting.", PX + 10, rowY, INK_DIM, 0.66f);
            rowY += 10;
        }
        // Keeps 44 px free for the bottom buttons. Once rowY reaches limit - 26, every later offer
        // is skipped, since continue leaves rowY unchanged.
        int limit = PY + PH - 44;
        for (PactClient.Offer o : PactClient.incoming) {
            Pacts.Pact p = Pacts.get(o.pact());
            if (p == null || rowY >= limit - 26) continue;
            int rowTop = rowY;
            rowY = UiKit.para(c, o.from() + " proposes " + p.name()
                    + " (you: " + p.role(o.iAmA()) + ")",
                    PX + 10, rowY, PW - 20, INK, 0.66f, 2) + 2;
            rbtn(c, PX + 10, rowY, (PW - 26) / 2, 14, "ACCEPT", true, true, hx, hy,
                    () -> sender.accept(new Net.Action(Net.Kind.ACCEPT, String.valueOf(o.id()), "")));
            rbtn(c, PX + 16 + (PW - 26) / 2, rowY, (PW - 26) / 2, 14, "DECLINE", true, false, hx, hy,
                    () -> sender.accept(new Net.Action(Net.Kind.DECLINE, String.valueOf(o.id()), "")));
            // Hovering anywhere over the offer's text and buttons shows the pact's tooltip with
            // sender and expiry.
            if (UiKit.in(hx, hy, PX + 10, rowTop, PW - 20, rowY - rowTop)) {
                tip = new UiKit.Tip(p.name(), Tips.pact(p, "Offer from " + o.from()
                        + " \u00b7 expires in " + o.secsLeft() + " s"), UiKit.CRIMSON);
            }
            // Clears the 14 px buttons plus a 5 px gap.
            rowY += 19;
        }
        for (String[] o : PactClient.outgoing) {
            Pacts.Pact p = Pacts.get(o[1]);
            if (p == null || rowY >= limit - 26) continue;
            rowY = UiKit.para(c, "Waiting for " + o[0] + ": " + p.name(),
                    PX + 10, rowY, PW - 20, INK_DIM, 0.66f, 2) + 2;
            String wk = "o" + o[0] + o[1];
            rbtn(c, PX + 10, rowY, 80, 14, wk.equals(confirm) ? "SURE?" : "WITHDRAW", true, false, hx, hy, () -> {
                if (wk.equals(confirm)) {
                    // Withdrawing sends the partner name and pact id, taken from the outgoing
                    // entry's first two slots.
                    sender.accept(new Net.Action(Net.Kind.PACT_CANCEL, o[0], o[1]));
                    confirm = null;
                } else { confirm = wk; confirmAt = now; }
            });
            rowY += 19;
        }

        // ===== propose ==================================================
        boolean full = all.size() >= VowPacts.MAX_PACTS;
        rbtn(c, PX + 10, PY + PH - 40, PW - 20, 15,
                "PROPOSE A PACT", !full, true, hx, hy, PICKER::openPicker);
        if (!full) Motion.sweep(c, PX + 16, PY + PH - 40, PW - 26, t, 0.5, UiKit.CRIMSON_LT, 0.5);
        if (full && UiKit.in(hx, hy, PX + 10, PY + PH - 40, PW - 20, 15)) {
            tip = new UiKit.Tip("Propose a pact", List.of("You already hold 2 pacts. Break one first."), UiKit.CRIMSON);
        }
        // Button leading to the pact seal in the vows screen
        c.poly(UiKit.in(hx, hy, PX + 10, PY + PH - 22, PW - 20, 15) ? 0xFF2A1838 : 0xFF1B1022,
                PX + 18, PY + PH - 22, PX + PW - 10, PY + PH - 22, PX + PW - 18, PY + PH - 7, PX + 10, PY + PH - 7);
        UiKit.outline(c, PX + 10, PY + PH - 22, PW - 20, 15, 0xFF6A4A9A);
        UiKit.textC(c, "OPEN PACT SEAL IN BINDING VOWS", PX + PW / 2, PY + PH - 18, 0xFFE3D2FF, 0.66f);
        // openVows is read at click time, so a replacement assigned later takes effect.
        HOTS.add(PX + 10, PY + PH - 22, PW - 20, 15, () -> openVows.run());

        UiKit.toast(c, status, statusColor, statusAt, PX + PW / 2, PY + PH - 58, PW - 10);
        Motion.endIn(c, intro);

        // Drawn after endIn, so the intro transform leaves the picker alone; the picker gets the
        // real mouse coordinates.
        if (modal) PICKER.render(c, POP_X, POP_Y, POP_W, POP_H, mx, my);
    }

    /** One side's terms; returns the next free y. */
    private static int side(UiCanvas c, Pacts.Pact p, boolean a, String title,
                            int x, int y, int w) {
        c.text(UiKit.fit(c, title.toUpperCase(java.util.Locale.ROOT), w, 0.66f),
                x, y, UiKit.CRIMSON_LT, 0.66f);
        y += 10;
        // One paragraph per component of this side's spec, coloured gold for conditions, else by
        // restriction or benefit.
        for (Map.Entry<Comp, Integer> e : p.spec(a).parts.entrySet()) {
            Comp comp = e.getKey();
            y = UiKit.para(c, Tips.prefix(comp) + comp.describe(e.getValue()),
                    x, y, w, comp.isCondition() ? UiKit.GOLD
                        : (comp.restriction ? UiKit.RESTRICT : UiKit.BENEFIT), 0.66f, 2);
        }
        return y;
    }

    static void rbtn(UiCanvas c, int x, int y, int w, int h, String s,
                     boolean enabled, boolean primary, int mx, int my, Runnable r) {
        // A disabled button never hovers and never registers a click region.
        boolean hov = enabled && UiKit.in(mx, my, x, y, w, h);
        // A parallelogram slanted 6 px, with edge strips along its top and bottom.
        c.poly(!enabled ? 0xFF1A0A10 : (hov ? 0xFF4A1020 : (primary ? 0xFF2A0B14 : 0xFF1F0910)),
                x + 6, y, x + w, y, x + w - 6, y + h, x, y + h);
        int bc = enabled ? (primary ? 0xFF7A2236 : LINE) : 0xFF3A1622;
        c.fill(x + 6, y, x + w, y + 1, bc);
        c.fill(x, y + h - 1, x + w - 6, y + h, bc);
        UiKit.textC(c, UiKit.fit(c, s, w - 12, 0.7f), x + w / 2, y + (h - 6) / 2,
                !enabled ? 0xFF6A5A60 : (hov ? UiKit.WHITE : 0xFFF4D6DC), 0.7f);
        if (enabled) HOTS.add(x, y, w, h, r);
    }

    public static void renderTooltip(UiCanvas c, int mx, int my) {
        // While the picker is open its tooltip replaces the panel's, which render suppressed
        // anyway.
        UiKit.Tip t = PICKER.open ? PICKER.tip() : tip;
        UiKit.tooltip(c, t, mx, my, POP_X - 8, POP_Y - 20, POP_W + 84, POP_H + 68);
    }

    /** While the picker is open it takes every click. */
    public static boolean click(double mx, double my) {
        // Returns true whatever the picker does, so no click falls through to the panel or the
        // game.
        if (PICKER.open) { return PICKER.click(mx, my) || true; }
        return HOTS.click(mx, my);
    }

    public static boolean scroll(double mx, double my, double amount) {
        // Scrolling only matters to the picker; with it closed this reports false.
        return PICKER.open && PICKER.scroll(mx, my, amount);
    }

    /** Shows a notice as a toast if the panel was rendered within the last second. */
    public static boolean onNotice(int kind, String msg, long at) {
        // The notice time is compared with the last render. If the panel has not shown in the last
        // second, this returns false and stores nothing.
        if (at - lastRender > 1000) return false;
        status = msg;
        // Kind 1 shows in the restriction colour; any other kind uses the benefit colour.
        statusColor = kind == 1 ? UiKit.RESTRICT : UiKit.BENEFIT;
        statusAt = at;
        return true;
    }
}
