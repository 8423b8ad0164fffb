/*
 * Draws the binding-vows talisman page each frame and records its clickable regions for the next
 * click. render clears the hot regions, tooltip and hovered limit break, then draws in a fixed
 * order: sky, header and vitals, beams, central mote, limit breaks, pact seal, sockets, left vow
 * card, right side card and tab strip. The side card reads hoverLimit, which the limit-break loop
 * sets earlier in the same frame, so that order must hold. Selection, the armed dissolve, the
 * clocks, springs and last sworn count carry over between frames, and click replays the hot
 * regions of the most recent render.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.net.Net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The talisman page: the sworn vows as sockets around a central mote, the selected vow's
 * detail on the left, the oath's vitals on the right, limit breaks above and the pact seal below. */
public final class TalismanView {
    /**
     * Owner used to switch pages, open the vow picker, send actions and read the time stored when
     * a dissolve is armed.
     */
    private final VowsUi ui;

    TalismanView(VowsUi ui) { this.ui = ui; }

    /** Hot regions, rebuilt each frame. */
    final UiKit.Hots hots = new UiKit.Hots();
    /** The source id of the currently selected vow. */
    String selected;
    /** A vow armed for dissolve awaiting confirmation, with the time it was armed. */
    String confirm;
    /**
     * Set from ui.now when a dissolve is armed; render clears confirm once more than
     * VowPanel.CONFIRM_MS has passed since then.
     */
    long confirmAt;
    /** The tooltip for this frame. */
    private UiKit.Tip tip;
    /** Index of the limit break under the cursor, or -1; the side card then shows its demand. */
    int hoverLimit = -1;

    /** The tooltip armed this frame. */
    UiKit.Tip tip() { return tip; }

    /** Clock for the page's entrance animation. */
    final Motion.Clock intro = new Motion.Clock();

    /**
     * Restarted when the selection changes, so the left card can replay its short rise.
     */
    private final Motion.Clock selClock = new Motion.Clock();
    /**
     * Restarted when the sworn count grows, driving the bloom on the newest socket.
     */
    private final Motion.Clock bloomClock = new Motion.Clock();
    private String lastSelected;
    /**
     * -1 until the first frame, so opening the page never counts as a newly sworn vow.
     */
    private int lastSworn = -1;
    /**
     * Index of the socket that blooms; it keeps its value until the sworn count grows again.
     */
    private int bloomAt = -1;
    /**
     * Springs are keyed by glyph: 0 to 8 for sockets, 9 for the pact seal, 10 and 11 for the two
     * limit breaks.
     */
    private final Motion.Spring[] grow = new Motion.Spring[12];

    /** Hover-grow per glyph key: sockets by index, 9 the pact seal, 10..11 the limit breaks. */
    private double grow(UiCanvas c, int key, boolean hovered) {
        // Springs are created lazily, on the first frame a glyph is drawn.
        if (grow[key] == null) grow[key] = new Motion.Spring(180);
        // The target is 1.2 while hovered and 1.0 otherwise; the spring eases between them, and
        // its value multiplies the glyph size.
        return grow[key].to(c, hovered ? 1.2 : 1.0);
    }

    /** Angle of socket i of n around the ring, socket 0 at the top, +y down. */
    static double socketAngle(int i, int n) { return -Math.PI / 2 + 2 * Math.PI * i / n; }

    /** The grade that opens the next socket, if it is above the current grade; -1 otherwise. */
    static int nextSocketGrade() {
        // Walks grades upward to the first whose slot count exceeds the current maxVows. For
        // example, with slots {1, 1, 2, 3} and maxVows 2, the search stops at grade 3.
        for (int g = 0; g < Grading.VOW_SLOTS.length; g++) {
            // That grade is returned only when it lies above the effective grade; otherwise no
            // preview socket is shown.
            if (Grading.VOW_SLOTS[g] > ClientHooks.maxVows) return g > ClientHooks.effGrade() ? g : -1;
        }
        // No grade offers more slots than maxVows, so there is nothing left to unlock.
        return -1;
    }

    /** Limit breaks, active ones first. */
    static List<VowsModel.Vow> limitBreaks() {
        List<VowsModel.Vow> out = new ArrayList<>();
        // Only vows whose section is "limit" count as limit breaks.
        for (VowsModel.Vow v : VowsModel.all()) if ("limit".equals(v.section())) out.add(v);
        // Compares the negated active flags, so active entries (false) sort ahead of inactive
        // ones. List.sort is stable, so catalogue order is kept within each group.
        out.sort((a, b) -> Boolean.compare(!ClientHooks.isActive(a.src()), !ClientHooks.isActive(b.src())));
        return out;
    }

    public void render(UiCanvas c, int x, int y, int w, int h, int mx, int my) {
        // Hots, tooltip and hoverLimit are rebuilt from scratch each frame, so nothing from the
        // last frame can be clicked or shown.
        hots.clear();
        tip = null;
        hoverLimit = -1;
        long now = c.now();
        double t = Motion.sec(c);
        intro.age(c);
        // An armed dissolve lapses once the confirm window passes, so the button returns to
        // DISSOLVE.
        if (confirm != null && now - confirmAt > VowPanel.CONFIRM_MS) confirm = null;

        List<VowsModel.Vow> actives = VowsModel.active();
        // Drops a selection whose vow is no longer sworn, for example after a dissolve.
        if (selected != null && actives.stream().noneMatch(v -> v.src().equals(selected))) selected = null;
        // Falls back to the first sworn vow. With no vows sworn, selected stays null and the card
        // shows its placeholder.
        if (selected == null && !actives.isEmpty()) selected = actives.get(0).src();

        // Selection swap and the bloom when a vow lands, both driven by their clocks.
        if (!Objects.equals(selected, lastSelected)) {
            // The clock restarts only when a previous selection existed, so the automatic first
            // pick does not animate.
            if (lastSelected != null) selClock.restart(c);
            lastSelected = selected;
        }
        // The newest vow is taken to be the last in the active list, so the bloom goes on that
        // socket.
        if (lastSworn >= 0 && actives.size() > lastSworn) {
            bloomAt = actives.size() - 1;
            bloomClock.restart(c);
        }
        lastSworn = actives.size();

        c.gradient(x, y, x + w, y + h, 0xFF120D1E, 0xFF0A0B12); // the page sky

        // The talisman centre sits 138 px below the page top, and everything else is laid out
        // around it.
        int cx = x + w / 2, cy = y + 138;

        // The field: the violet glow, stars and the dashed orbit ring around the central mote.
        double e = intro.in(c, 0, 1);
        // Breath runs from 0 to 1 and softly pulses the glow and the empty-socket fill.
        double breath = 0.5 + 0.5 * Math.sin(t * 1.4);
        c.glowBegin();
        c.dot(cx, cy, 130 * (0.7 + 0.3 * e), UiKit.a(UiKit.VIOLET, (0.13 + 0.04 * breath) * e));
        c.glowEnd();
        Motion.stars(c, x, y, w, h, t, 26, UiKit.TEXT, 7);
        double ringIn = intro.in(c, 0.15, 0.9);
        // The dashed ring fades in with its own entrance.
        double pageFade = c.fade(ringIn);
        // The phase term (1 - ringIn) * 0.8 makes the ring turn into place while it fades in.
        Motion.dashedRing(c, cx, cy, 92, 1.0, 64, 0.35, t * 0.04 + (1 - ringIn) * 0.8, UiKit.a(UiKit.VIOLET, 0.45));
        c.fade(pageFade);
        // A faint tilted ring of depth behind the orbs.
        Motion.ring(c, new Motion.Pose(cx, cy, 58 * (0.85 + 0.15 * ringIn),
                        Math.sin(t * 0.31) * 0.22, Math.sin(t * 0.23) * 0.18, 0),
                1.0, 1.4, UiKit.VIOLET, 0.6 * ringIn, 0.30 * ringIn);
        // The mote's private orbit: a small ring with one star riding it.
        Motion.Pose orb = new Motion.Pose(cx, cy, 44, t * 0.35, 1.15 + Math.sin(t * 0.2) * 0.12, 0.3);
        // A small tilted ring of its own, with a star travelling on it.
        Motion.ring(c, orb, 1, 1, UiKit.VIOLET_LT, 0.28 * ringIn, 0.10 * ringIn);
        // The code uses mark[0] and mark[1] as the star's position and mark[3] to scale its
        // radius. It draws at 0.8 alpha when mark[2] is negative and 0.3 otherwise.
        double[] mark = Motion.onRing(orb, 1, t * 1.1);
        c.glowBegin();
        c.dot(mark[0], mark[1], 3 * mark[3], UiKit.a(UiKit.VIOLET_LT, (mark[2] < 0 ? 0.8 : 0.3) * ringIn));
        c.glowEnd();

        // The header, then the vitals sliding in at the top right.
        int titleColor = UiKit.VIOLET_LT, subColor = UiKit.VIOLET;
        Motion.header(c, intro, "BINDING VOWS", "THE WEIGHT OF YOUR WORD", x + 12, y + 9, 1.6f, titleColor, subColor);
        // row counts the vitals lines, so the forge-lock line lands just below the last one.
        int row = 0;
        int activeLimits = 0;
        List<VowsModel.Vow> limits = limitBreaks();
        for (VowsModel.Vow l : limits) if (ClientHooks.isActive(l.src())) activeLimits++;
        for (String[] kv : new String[][] {
                { "SOCKETS", actives.size() + " / " + ClientHooks.maxVows },
                { "PACTS", PactClient.active.size() + " / 2" },
                { "", Comp.GRADES[Math.max(0, Math.min(7, ClientHooks.effGrade()))].toUpperCase(java.util.Locale.ROOT) } }) {
            // Each row starts its slide 0.08 later than the one above, giving a staggered
            // entrance.
            double p = Motion.beginIn(c, intro.in(c, 0.30 + row * 0.08, 0.5), 1, 12);
            int ry = y + 9 + row * 9;
            UiKit.textR(c, kv[1], x + w - 12, ry, UiKit.WHITE, 0.7f);
            // The key is right-anchored at the value's left edge, so key and value read as one
            // right-aligned line.
            if (!kv[0].isEmpty()) UiKit.textR(c, kv[0] + "  ", x + w - 12 - UiKit.w(c, kv[1], 0.7f), ry, UiKit.MID, 0.7f);
            Motion.endIn(c, p);
            row++;
        }
        // After the three vitals rows, row is 3, so the lock countdown sits 27 px below the first
        // row and blinks between 0.65 and 1.0 alpha.
        if (ClientHooks.lockSecondsLeft() > 0) {
            double lk = c.fade(0.65 + 0.35 * Math.abs(Math.sin(t * 2.0)));
            UiKit.textR(c, "FORGE LOCKED " + ClientHooks.mmss(ClientHooks.lockMillisLeft()),
                    x + w - 12, y + 9 + row * 9, UiKit.RESTRICT, 0.7f);
            c.fade(lk);
        }

        // Beams from the mote to each socket: sworn sockets get a beam with a light running
        // inward, empty ones flowing notches, locked ones nothing.
        int cap = Math.max(1, ClientHooks.maxVows);
        // Creative mode never shows a locked preview socket.
        int nextGrade = ClientHooks.creative ? -1 : nextSocketGrade();
        // The ring holds every usable socket plus one locked preview when a higher grade opens
        // another. For example, cap 3 with a next grade gives 4 seats at 90° apart: seats 0 to 2
        // usable and seat 3 locked.
        int seats = cap + (nextGrade >= 0 ? 1 : 0);
        double R = 62;
        // Sockets unfurl from the mote as the page enters.
        double unfurl = intro.in(c, 0.3, 0.7);
        c.glowBegin();
        for (int i = 0; i < seats; i++) {
            double a = socketAngle(i, seats);
            double sx = cx + Math.cos(a) * R, sy = cy + Math.sin(a) * R;
            // The beam end is pulled toward the centre by unfurl, so beams grow outward during the
            // entrance.
            double ex = cx + (sx - cx) * unfurl, ey = cy + (sy - cy) * unfurl;
            if (i < actives.size()) {
                Motion.beam(c, cx, cy, ex, ey, 1.1, UiKit.TEXT, 0.5);
                // A mote of light running inward along each bound beam.
                double f = Motion.frac(t * 0.7 + i * 0.37);
                // f runs from the socket (0) to the centre (1). The light travels inward, and
                // sin(PI * f) fades it at both ends.
                double px = sx + (cx - sx) * f, py = sy + (cy - sy) * f;
                // Lights appear only once the beams are fully unfurled, so none float past a
                // beam's drawn end.
                if (unfurl > 0.99) c.dot(px, py, 3.2, UiKit.a(UiKit.VIOLET_LT, 0.75 * Math.sin(Math.PI * f)));
            } else if (i < cap) {
                // An empty socket: small violet notches flow inward at a fixed gap.
                for (int n = 0; n < 6; n++) {
                    // Six notches spaced by a sixth. Subtracting time lowers f, which moves each
                    // notch toward the mote.
                    double f = Motion.frac(n / 6.0 - t * 0.12);
                    // Notches cover 18% to 98% of the spoke and stay 7% long, with the end capped
                    // at 98%.
                    double f0 = 0.18 + f * 0.8, f1 = Math.min(0.98, f0 + 0.07);
                    // A notch is drawn only when its far end lies within the unfurled length.
                    if (f1 <= unfurl) {
                        c.line(cx + (sx - cx) * f0, cy + (sy - cy) * f0,
                                cx + (sx - cx) * f1, cy + (sy - cy) * f1, 1, UiKit.a(UiKit.VIOLET, 0.6));
                    }
                }
            }
        }
        c.glowEnd();

        // The central talisman: motes drain inward, the stacked tetrahedra, and the hot core.
        Motion.inflow(c, cx, cy, 52, t, 10, UiKit.VIOLET_LT, 0.55 * e);
        double pulse = 0.5 + 0.5 * Math.sin(now / 700.0);
        // The elastic back easing over the first 0.9 s of the page scales the mote up with a
        // slight overshoot.
        double bloom = Motion.back(intro.age(c) / 0.9);
        // The cursor offset from the centre, scaled down, leans the solids toward the pointer.
        double tilt = (mx - cx) / 578.0, tilt2 = (my - cy) / 310.0; // cursor leans it
        double mote = 22 * bloom * (1 + 0.04 * pulse);
        double spin = t * 0.22 + (1 - e) * 2.5;
        // Cursor coordinates at or below -500 add no lean, so only the idle sway remains.
        double tx = Math.sin(t * 0.45) * 0.32 + (mx > -500 ? tilt * 0.4 : 0);
        double ty = Math.sin(t * 0.31) * 0.22 + (my > -500 ? tilt2 * 0.25 : 0);
        c.glowBegin();
        c.dot(cx, cy, 22 + 6 * pulse, UiKit.a(UiKit.VIOLET, 0.22 * e));
        c.glowEnd();
        // Both tetrahedra share one pose, so they turn and lean together.
        Motion.solid(c, Motion.TETRA_DOWN, new Motion.Pose(cx, cy, mote, tx, ty, spin),
                UiKit.VIOLET, UiKit.VIOLET, 0.8, 0.55, e);
        Motion.solid(c, Motion.TETRA_UP, new Motion.Pose(cx, cy, mote, tx, ty, spin),
                UiKit.VIOLET_LT, UiKit.WHITE, 0.6, 0.45, e);
        c.glowBegin();
        c.dot(cx, cy, 9 + 3 * pulse, UiKit.a(UiKit.VIOLET, 0.55 * e));
        c.dot(cx, cy, 3, UiKit.a(UiKit.WHITE, e));
        c.glowEnd();

        // Limit breaks: up to two, at the upper shoulders of a wider ring.
        int lim = Math.min(2, limits.size());
        double limitR = 92;
        for (int i = 0; i < lim; i++) {
            VowsModel.Vow lb = limits.get(i);
            // With five or more seats the spread is PI / seats, half a socket step, so each limit
            // break sits between socket 0 and its neighbour. For example, 6 seats give 30°,
            // placing them at -120° and -60°. Otherwise the spread is a fixed 60°.
            double spread = seats >= 5 ? Math.PI / seats : Math.toRadians(60);
            double a = -Math.PI / 2 + (i == 0 ? -spread : spread);
            double lx = cx + Math.cos(a) * limitR, ly = cy + Math.sin(a) * limitR;
            boolean on = ClientHooks.isActive(lb.src());
            String demand = VowsModel.requirement(lb);
            // Hover uses a 20 px box, while the click region added below is 24 px.
            boolean over = UiKit.in(mx, my, lx - 10, ly - 10, 20, 20);
            // The second limit break enters 0.1 later than the first.
            double g = 0.7 + i * 0.1;
            double lin = intro.in(c, g, 0.6);
            double gr = grow(c, 10 + i, over);
            Motion.Pose pose = new Motion.Pose(lx, ly, 8 * Motion.back(lin) * gr, t * (on ? 0.7 : 0.25) + i, 0.3, 0);
            Motion.solid(c, Motion.OCTA, pose, on ? UiKit.VIOLET : UiKit.LOCKED,
                    on ? UiKit.WHITE : UiKit.a(UiKit.LOCKED, over ? 1.0 : 0.85), on ? 1.0 : 0.15, 0.9, lin);
            if (on) {
                c.glowBegin();
                c.dot(lx, ly, 5 + 1.5 * pulse, UiKit.a(UiKit.VIOLET, 0.8 * lin));
                c.glowEnd();
            }
            // ACTIVE when sworn, SEALED when a requirement is still unmet, READY otherwise.
            String state = on ? "ACTIVE" : demand != null ? "SEALED" : "READY";
            double limitPrevFade = c.fade(lin);
            // With five or more seats the labels sit beside the glyph; otherwise they are centred
            // above it.
            if (seats >= 5) {
                // The side follows the cosine of the glyph angle. Left-side labels are
                // right-anchored so they extend away from the ring.
                boolean leftSide = Math.cos(a) < 0;
                int lbx = (int) (leftSide ? lx - 12 : lx + 12);
                String lbName = UiKit.fit(c, lb.name().toUpperCase(java.util.Locale.ROOT), 80, 0.6f);
                String lbState = UiKit.fit(c, "LIMIT BREAK \u00b7 " + state, 80, 0.52f);
                if (leftSide) {
                    UiKit.textR(c, lbName, lbx, (int) ly - 7, on ? UiKit.WHITE : UiKit.LOCKED, 0.6f);
                    UiKit.textR(c, lbState, lbx, (int) ly + 1, on ? UiKit.VIOLET_LT : UiKit.a(UiKit.LOCKED, 0.9), 0.52f);
                } else {
                    c.text(lbName, lbx, (int) ly - 7, on ? UiKit.WHITE : UiKit.LOCKED, 0.6f);
                    c.text(lbState, lbx, (int) ly + 1, on ? UiKit.VIOLET_LT : UiKit.a(UiKit.LOCKED, 0.9), 0.52f);
                }
            } else {
                String lbName = UiKit.fit(c, lb.name().toUpperCase(java.util.Locale.ROOT), 96, 0.62f);
                UiKit.textC(c, lbName, (int) lx, (int) ly - 24,
                        on ? UiKit.WHITE : UiKit.LOCKED, 0.62f);
                UiKit.textC(c, "LIMIT BREAK \u00b7 " + state, (int) lx, (int) ly - 16,
                        on ? UiKit.VIOLET_LT : UiKit.a(UiKit.LOCKED, 0.9), 0.55f);
            }
            c.fade(limitPrevFade);
            // Clicking opens the picker on the LIMIT tab focused on this vow, with socket index
            // -1.
            hots.add((int) lx - 12, (int) ly - 12, 24, 24,
                    () -> ui.picker.openOn(VowPickerView.Tab.LIMIT, lb.src(), -1));
            if (over) {
                // Read later in the same frame by sideCard to show this limit break's demand.
                hoverLimit = i;
                List<String> lines = new ArrayList<>();
                // The first tooltip line follows the same three states as the caption, using the
                // demand text while sealed.
                lines.add(on ? "Active." : demand != null ? demand : "Ready to swear. Click to open it.");
                lines.add(lb.flavor());
                tip = new UiKit.Tip(lb.name() + " \u00b7 limit break", lines, UiKit.VIOLET);
            }
        }

        // The pact seal below the talisman, with a pulsing dot while offers are pending.
        double px = cx, py = cy + 104;
        boolean pOver = UiKit.in(mx, my, px - 14, py - 10, 28, 20);
        double plin = intro.in(c, 0.85, 0.6);
        double pgr = grow(c, 9, pOver);
        int pcol = UiKit.a(UiKit.PACT, pOver ? 1.0 : 0.85);
        // Two rings offset 4 px each way and a quarter turn apart in phase form the interlocked
        // seal.
        Motion.ring(c, new Motion.Pose(px - 4, py, 5.8 * pgr * plin, 0.15, t * 0.9, 0), 1, 1.4, pcol, 0.95 * plin, 0.35 * plin);
        Motion.ring(c, new Motion.Pose(px + 4, py, 5.8 * pgr * plin, -0.15, t * 0.9 + Math.PI / 2, 0), 1, 1.4, pcol, 0.95 * plin, 0.35 * plin);
        int pend = PactClient.incoming.size();
        // For example, 1 bound pact and 2 incoming offers give "PACTS · 1 BOUND · 2 OFFERS"; the
        // plural S is added only above one offer.
        String lbl = "PACTS \u00b7 " + PactClient.active.size() + " BOUND" + (pend > 0 ? " \u00b7 " + pend + " OFFER" + (pend > 1 ? "S" : "") : "");
        double lf = c.fade(plin);
        UiKit.textC(c, lbl, (int) px, (int) py + 10, pOver ? UiKit.WHITE : UiKit.PACT, 0.62f);
        if (pend > 0) {
            c.glowBegin();
            // The label is centred, so half its width past px puts the pending dot just after its
            // right edge.
            c.dot(px + UiKit.w(c, lbl, 0.62f) / 2.0 + 5, py + 12.5, 2.5 + 1.2 * pulse, UiKit.a(UiKit.PACT, 0.8));
            c.glowEnd();
        }
        c.fade(lf);
        // The click region is wider than the hover box so the caption below is clickable too.
        hots.add((int) px - 40, (int) py - 10, 80, 28, () -> ui.go(VowsUi.Page.PACTS));
        // Tooltips assigned later in the frame replace earlier ones, so the last hovered element
        // drawn wins.
        if (pOver) tip = new UiKit.Tip("Binding pacts", List.of(
                "Pacts you hold with covenant members, and offers waiting for you.",
                "Click to open the pact seal."), UiKit.PACT);

        // The sockets themselves, hit-tested and captioned: sworn, empty, or locked by grade.
        for (int i = 0; i < seats; i++) {
            double a = socketAngle(i, seats);
            double sx = cx + Math.cos(a) * R, sy = cy + Math.sin(a) * R;
            boolean over = UiKit.in(mx, my, sx - 11, sy - 11, 22, 22);
            // Sockets within cos ±0.2 of vertical count as top or bottom and get centred labels.
            boolean onL = Math.cos(a) < -0.2, onR = Math.cos(a) > 0.2;
            int labelX = (int) (onL ? sx - 15 : onR ? sx + 15 : sx);
            // Side labels sit level with the socket. A top socket's label goes 27 px above it and
            // a bottom socket's 14 px below.
            int labelY = (int) (onL || onR ? sy - 7 : Math.sin(a) < 0 ? sy - 27 : sy + 14);
            String num = VowsUi.roman(i + 1);
            // Each socket enters 0.07 later than the previous one.
            double enter = intro.in(c, 0.4 + i * 0.07, 0.55);
            // The same progress as enter, computed directly from the clock age, so the back easing
            // can overshoot the size.
            double elIn = Math.max(0, Math.min(1, (intro.age(c) - 0.4 - i * 0.07) / 0.55));
            double elastic = Motion.back(elIn);
            double gr = grow(c, i, over);
            double prevFade = c.fade(enter);
            if (i < actives.size()) {
                VowsModel.Vow v = actives.get(i);
                boolean sel = v.src().equals(selected);
                // A vow shows as suspended, in gold, when the hooks report it so or when it is in
                // the paused set.
                boolean susp = ClientHooks.suspended(v.src(), v.spec()) || ClientHooks.paused.contains(v.src());
                int col = susp ? UiKit.GOLD : UiKit.VIOLET;
                Motion.Pose pose = new Motion.Pose(sx, sy, 10 * elastic * gr, t * (sel ? 1.3 : 0.55) + i * 0.9, 0.32 + Math.sin(t * 0.7 + i) * 0.12, 0);
                c.glowBegin();
                c.dot(sx, sy, (sel ? 13 : 10) * elastic, UiKit.a(col, 0.28 + 0.1 * pulse));
                c.glowEnd();
                Motion.solid(c, Motion.OCTA, pose, col, sel ? UiKit.WHITE : UiKit.a(UiKit.TEXT, over ? 1.0 : 0.85), 1.0, 0.95, 1.0);
                if (sel) Motion.reticle(c, sx, sy, 15, t, UiKit.WHITE, 0.6);
                // Only the socket recorded when the sworn count last grew blooms, timed by
                // bloomClock.
                if (i == bloomAt) Motion.bloom(c, sx, sy, bloomClock.age(c), 22, UiKit.VIOLET_LT);
                String lbl2 = UiKit.fit(c, num + "  " + v.name().toUpperCase(java.util.Locale.ROOT), 104, 0.66f);
                label(c, lbl2, susp ? "SUSPENDED" : sel ? "SELECTED" : null, labelX, labelY, onL, onR, sel ? UiKit.WHITE : UiKit.TEXT, susp ? UiKit.GOLD : UiKit.VIOLET_LT);
                // Clicking selects the vow. The selection change restarts selClock on the next
                // frame.
                hots.add((int) sx - 12, (int) sy - 12, 24, 24, () -> selected = v.src());
                if (over) {
                    Premades.Premade pm = v.premade();
                    List<String> lines = new ArrayList<>(Tips.vow(v.spec(), pm, v.flavor(), List.of()));
                    // The tooltip is capped at nine lines.
                    tip = new UiKit.Tip(v.name(), lines.subList(0, Math.min(lines.size(), 9)), UiKit.VIOLET);
                }
            } else if (i < cap) {
                Motion.Pose pose = new Motion.Pose(sx, sy, 10 * elastic * gr, t * (over ? 1.1 : 0.3) + i, 0.3, 0);
                c.poly(UiKit.a(UiKit.VIOLET, over ? 0.22 : 0.08 + 0.05 * breath),
                        sx, sy - 10 * elastic * gr, sx + 10 * elastic * gr, sy,
                        sx, sy + 10 * elastic * gr, sx - 10 * elastic * gr, sy);
                Motion.dashedSolid(c, Motion.OCTA, pose, UiKit.VIOLET_LT, t, over ? 1.0 : 0.8);
                UiKit.textC(c, "+", (int) sx + 1, (int) sy - 4,
                        UiKit.a(over ? UiKit.WHITE : UiKit.VIOLET_LT, over ? 1.0 : 0.65 + 0.35 * breath), 1.0f);
                label(c, num + "  EMPTY SOCKET", "CLICK TO SWEAR A VOW", labelX, labelY, onL, onR,
                        over ? UiKit.WHITE : UiKit.VIOLET_LT, UiKit.a(UiKit.VIOLET_LT, 0.8));
                // A final copy of the loop index for the lambda.
                final int socketIdx = i;
                // Clicking opens the picker on the PREMADE tab, targeting this socket's index.
                hots.add((int) sx - 12, (int) sy - 12, 24, 24,
                        () -> ui.picker.openOn(VowPickerView.Tab.PREMADE, null, socketIdx));
            } else {
                // Locked by grade: a dim socket named with the grade that opens it.
                Motion.Pose pose = new Motion.Pose(sx, sy, 9 * elastic, t * 0.12, 0.3, 0);
                Motion.solid(c, Motion.OCTA, pose, UiKit.LOCKED, UiKit.a(UiKit.LOCKED, 0.7), 0, 0.9, 0.85);
                // Locked seats exist only when nextGrade >= 0, so indexing GRADES with it is in
                // range here.
                label(c, num + "  LOCKED", "OPENS AT " + Comp.GRADES[nextGrade].toUpperCase(java.util.Locale.ROOT),
                        labelX, labelY, onL, onR, UiKit.LOCKED, UiKit.a(UiKit.LOCKED, 0.85));
                if (over) tip = new UiKit.Tip("Socket " + num, List.of(
                        "Your grade allows " + ClientHooks.maxVows + " vows. Reach "
                        + Comp.GRADES[nextGrade] + " to open this socket."), UiKit.LOCKED);
            }
            c.fade(prevFade);
        }

        // Left: the chosen vow in full. It swaps with a small rise when the selection
        // changes.
        double vc = intro.in(c, 0.35, 0.6);
        // The selection swap runs 0.35 s.
        double selE = selClock.in(c, 0, 0.35);
        double pA = Motion.beginIn(c, vc, -1, 24);
        // The card starts 6 px low and rises to rest as selE reaches 1.
        c.push(0, (1 - selE) * 6.0, 1.0);
        // Multiplies the current fade, so the card also fades from 30% to full during the swap.
        double vA = c.fade(Motion.fadeOf(c) * (0.3 + 0.7 * selE));
        vowCard(c, x + 10, y + 46, 138, h - 76, mx, my);
        c.fade(vA);
        c.pop();
        Motion.endIn(c, pA);
        // Right: the hovered limit break's demand, or the oath's vital signs.
        double sc = intro.in(c, 0.45, 0.6);
        double pB = Motion.beginIn(c, sc, 1, 24);
        // Called after the limit-break loop so hoverLimit already reflects this frame's cursor.
        sideCard(c, x + w - 148, y + 46, 138, mx, my, limits);
        // A light sweep along the top of the side card, scaled by the card's entrance.
        Motion.sweep(c, x + w - 148, y + 46, 138, t, 0.2, UiKit.VIOLET_LT, 0.55 * sc);
        Motion.endIn(c, pB);

        // Bottom tab strip. Talisman is the current page; the others switch page.
        int by = y + h - 18;
        // Tab actions are matched by these labels in the switch below, so renaming a tab needs
        // both changed.
        String[] tabs = { "Talisman", "Pacts", "Vow Log", "Field guide" };
        int tabX = x + 10;
        double tA = c.fade(intro.in(c, 0.55, 0.5));
        for (String tb : tabs) {
            int tw = UiKit.w(c, tb, 0.85f) + 16;
            // Talisman is drawn as the selected tab; its action does nothing.
            UiKit.tab(c, hots, tabX, by, tw, 14, tb, tb.equals("Talisman"), UiKit.VIOLET, mx, my, () -> {
                switch (tb) {
                    case "Pacts": ui.go(VowsUi.Page.PACTS); break;
                    // The log and guide open through legacy commands rather than a page switch.
                    case "Vow Log": ui.act.legacy("LOG", ""); break;
                    case "Field guide": ui.act.legacy("HELP", ""); break;
                    default: break; // Talisman is this page
                }
            });
            if (tb.equals("Talisman")) Motion.sweep(c, tabX, by, tw, t, 0, UiKit.WHITE, 0.6);
            tabX += tw + 2;
        }
        // The hint compares sworn vows with cap, which is at least 1.
        UiKit.textR(c, actives.size() < cap ? "Click an empty socket to swear a vow." : "Every socket is sworn.",
                x + w - 10, by + 4, UiKit.DIM, 0.62f);
        c.fade(tA);
    }

    /** Draw a socket label block on the left (right-anchored), right (left-anchored), or
     *  centred (top/bottom), as the socket sits on the ring. */
    private static void label(UiCanvas c, String top, String sub, int x, int y, boolean leftSide, boolean rightSide,
                              int topCol, int subCol) {
        // Left labels are right-anchored at x and right labels left-anchored; the sub line sits 8
        // px below in a smaller size.
        if (leftSide) {
            UiKit.textR(c, top, x, y, topCol, 0.66f);
            if (sub != null) UiKit.textR(c, sub, x, y + 8, subCol, 0.55f);
        } else if (rightSide) {
            c.text(top, x, y, topCol, 0.66f);
            if (sub != null) c.text(sub, x, y + 8, subCol, 0.55f);
        } else {
            UiKit.textC(c, top, x, y, topCol, 0.66f);
            if (sub != null) UiKit.textC(c, sub, x, y + 8, subCol, 0.55f);
        }
    }

    private void vowCard(UiCanvas c, int x, int y, int w, int h, int mx, int my) {
        // find may return null; the card then shows the placeholder text.
        VowsModel.Vow v = selected == null ? null : VowsModel.find(selected);
        if (v == null) {
            c.text("NO VOW SWORN", x, y, UiKit.VIOLET_LT, 0.7f);
            UiKit.para(c, "Click an empty socket on the talisman to swear a premade vow or forge your own.", x, y + 12, w, UiKit.MID, 0.75f, 5);
            return;
        }
        List<VowsModel.Vow> actives = VowsModel.active();
        int pos = 0;
        // The position is the vow's index among active vows. It stays 0 when not found, giving
        // numeral I.
        for (int i = 0; i < actives.size(); i++) if (actives.get(i).src().equals(v.src())) pos = i;
        c.text(VowsUi.roman(pos + 1) + " \u00b7 THE SWORN WORD", x, y, UiKit.VIOLET_LT, 0.66f);
        // para returns the y below the wrapped text, which chains the blocks down the card.
        int ty = UiKit.para(c, v.name().toUpperCase(java.util.Locale.ROOT), x, y + 10, w, UiKit.WHITE, 0.9f, 2) + 2;
        if (!v.flavor().isEmpty()) ty = UiKit.para(c, v.flavor(), x, ty, w, UiKit.MID, 0.66f, 3) + 3;
        int shown = 0;
        for (Map.Entry<Comp, Integer> p : v.spec().parts.entrySet()) {
            // The part list stops 40 px above the card foot, leaving room for the action row, and
            // reports the count left unshown.
            if (ty > y + h - 40) {
                c.text("+ " + (v.spec().parts.size() - shown) + " more (hover the socket)", x, ty, UiKit.DIM, 0.6f);
                ty += 8;
                break;
            }
            Comp comp = p.getKey();
            // Each part is tinted by kind: conditions, restrictions, and other effects.
            int tint = comp.isCondition() ? UiKit.GOLD : comp.restriction ? UiKit.RESTRICT : UiKit.BENEFIT;
            ty = UiKit.para(c, Tips.prefix(comp) + comp.describe(p.getValue()), x, ty, w, tint, 0.66f, 2);
            shown++;
        }
        int enh = EnhClient.levelOf(v.src());
        if (enh > 0) {
            c.text("ENHANCED +" + enh, x, ty + 2, UiKit.GOLD, 0.62f);
            ty += 10;
        }
        String demand = VowsModel.requirement(v);
        if (demand != null || ClientHooks.paused.contains(v.src())) {
            ty = UiKit.para(c, "Suspended (no penalty): " + (demand != null ? demand : "another vow holds this limit"),
                    x, ty + 2, w, UiKit.GOLD, 0.6f, 3);
        }
        // Action row at the card's foot: dissolve needs a second click inside three seconds.
        int ay = Math.min(y + h - 16, ty + 6);
        // The tag joins an action prefix with the source id, so the armed state belongs to one vow
        // only.
        String tag = "d:" + v.src();
        boolean armed = tag.equals(confirm);
        // Armed, the button asks for confirmation and warns when an enhancement would be lost.
        UiKit.button(c, hots, x, ay, 62, 14, armed ? (enh > 0 ? "LOSE +" + enh + "?" : "SURE?") : "DISSOLVE",
                armed ? UiKit.RESTRICT : UiKit.VIOLET, true, mx, my, () -> {
                    if (tag.equals(confirm)) {
                        // The second click within the window sends DISSOLVE and disarms.
                        ui.act.send(Net.Kind.DISSOLVE, v.src(), "");
                        confirm = null;
                    } else {
                        // The first click only arms; render expires it after the confirm window.
                        confirm = tag;
                        confirmAt = ui.now;
                    }
                });
        // Enhancing is blocked only for an unenhanced vow while the enhance state has a source or
        // a requirement set. An already enhanced vow can always be enhanced again.
        boolean canEnh = !(!EnhClient.state.src().isEmpty() && enh <= 0
                || !EnhClient.state.req().isEmpty() && enh <= 0);
        // An unenhanced vow can't be enhanced while another enhancement or requirement is
        // pending; the disabled button explains why on hover.
        if (canEnh) UiKit.button(c, hots, x + 66, ay, 62, 14, enh > 0 ? "ENHANCE +" + enh : "ENHANCE", UiKit.GOLD, true, mx, my,
                () -> ui.act.legacy("ENHANCE", v.src()));
        else if (UiKit.in(mx, my, x + 66, ay, 62, 14))
            tip = new UiKit.Tip("Enhance", List.of(EnhClient.state.req().isEmpty()
                    ? "Another vow is already enhanced." : EnhClient.state.req()), UiKit.GOLD);
        // The disabled button is drawn with no action.
        if (!canEnh) UiKit.button(c, hots, x + 66, ay, 62, 14, "ENHANCE", UiKit.GOLD, false, mx, my, null);
        if (UiKit.in(mx, my, x, ay, 62, 14)) tip = new UiKit.Tip("Dissolve " + v.name(), List.of(
                enh > 0 ? "Ends this vow and its +" + enh + " enhancement. The forge then locks for a while."
                        : "Ends this vow. The forge then locks for a while."), UiKit.VIOLET);
    }

    private void sideCard(UiCanvas c, int x, int y, int w, int mx, int my, List<VowsModel.Vow> limits) {
        // A hovered limit break replaces the vitals with its demand.
        if (hoverLimit >= 0) {
            VowsModel.Vow lb = limits.get(hoverLimit);
            String demand = VowsModel.requirement(lb);
            UiKit.card(c, x, y, w, 74, UiKit.VIOLET);
            c.text("THE LIMIT DEMANDS", x + 6, y + 6, UiKit.VIOLET_LT, 0.66f);
            int ty = UiKit.para(c, lb.name().toUpperCase(java.util.Locale.ROOT), x + 6, y + 16, w - 12, UiKit.WHITE, 0.8f, 2);
            // A met demand shows a filled diamond; otherwise the text appears with its "Requires:
            // " prefix removed.
            UiKit.para(c, demand == null ? "\u25c6 Every requirement met." : "\u25c7 " + demand.replace("Requires: ", ""),
                    x + 6, ty + 2, w - 12, UiKit.MID, 0.66f, 4);
            return;
        }
        int conds = 0, sworn = 0, revealed = 0;
        // Entries without a spec are skipped, so this count can differ from the header's socket
        // count.
        for (ClientHooks.Entry e : ClientHooks.active) {
            if (e.spec() == null) continue;
            sworn++;
            conds += e.spec().conditions().size();
        }
        int cardH = 86;
        UiKit.card(c, x, y, w, cardH, UiKit.VIOLET);
        c.text("THE OATH HOLDS", x + 6, y + 6, UiKit.VIOLET_LT, 0.66f);
        // The oath's vitals: labels on the left, values flush right.
        int ry = y + 17;
        for (String[] kv : new String[][] {
                { "Vows sworn", sworn + " / " + ClientHooks.maxVows },
                { "Saved custom vows", ClientHooks.templates.size() + " / 12" },
                { "Conditions in use", String.valueOf(conds) },
                { "Pacts held", PactClient.active.size() + " / 2" } }) {
            c.text(kv[0], x + 6, ry, UiKit.MID, 0.66f);
            UiKit.textR(c, kv[1], x + w - 6, ry, UiKit.WHITE, 0.66f);
            ry += 10;
        }
        UiKit.para(c, "A condition or one-per-player restriction fits one vow; a % effect fits two.",
                x + 6, ry + 2, w - 12, UiKit.DIM, 0.58f, 3);
        // Any active vow with the revealed condition shows the reveal button below the card.
        for (ClientHooks.Entry e : ClientHooks.active)
            if (e.spec() != null && e.spec().has(Comp.C_REVEALED)) revealed++;
        if (revealed > 0) UiKit.button(c, hots, x, y + cardH + 4, w, 14, "REVEAL YOUR TECHNIQUE",
                UiKit.GOLD, true, mx, my, () -> ui.act.send(Net.Kind.REVEAL, "", ""));
    }

    /**
     * Replays the regions from the last render; returns whether one was hit.
     */
    public boolean click(double mx, double my) { return hots.click(mx, my); }
}
