/*
 * Draws a full-window picker for proposing a pact to a party member and turns clicks into a
 * PROPOSE network action. Each render call rebuilds the category map from PactClient.catalog and
 * checks the kept view state (cat, selected, asB, target, scroll) against it. It draws the tabs,
 * list, detail pane and action bar, and registers click handlers into hots as it draws them.
 * click() and scroll() therefore act on the targets and maxScroll left by the most recent render.
 * The propose button sends "<id>:<A|B>" through the sender and closes the picker.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowPacts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Full-window pact picker: category tabs, a scrollable list of pacts and a
 * detail pane for the selected one. Everything is drawn, and its click targets
 * registered into {@link UiKit.Hots}, anew every frame.
 */
public final class PactPickerView {

    /**
     * Picks the picker's colours: accent for outlines and buttons, plate for the panel fill, and
     * light for highlights. The title colour switches to CovenantPacts.RED when accent equals
     * UiKit.CRIMSON.
     */
    public enum Theme {
        VOWS(UiKit.PACT, 0xFA0E0A12, UiKit.PACT),
        COVENANT(UiKit.CRIMSON, 0xFA0E0509, UiKit.CRIMSON_LT);

        final int accent, plate, light;
        Theme(int accent, int plate, int light) {
            this.accent = accent; this.plate = plate; this.light = light;
        }
    }

    private final Theme theme;
    /**
     * Receives the proposal action; it is only called from the propose button.
     */
    private final Consumer<Net.Action> sender;
    /** Hit targets live here, not in widget lists — registered during draw. */
    final UiKit.Hots hots = new UiKit.Hots();

    // View state
    boolean open;
    /**
     * Both hold ids and are rechecked each render: an unknown cat falls back to the first
     * category, and an unknown selected falls back to that list's first pact.
     */
    String cat, selected;
    /**
     * True when the proposer takes role B; it is ignored for symmetric pacts and reset to false
     * whenever the selection changes.
     */
    boolean asB;
    /**
     * target is an unbounded party index that partner() wraps; scroll is a pixel offset into the
     * list.
     */
    int target, scroll;
    /**
     * Set by render; before the first render it is 0, so scroll() clamps to 0.
     */
    private int maxScroll;
    /**
     * Cleared at the start of every render and read through tip() after it.
     */
    private UiKit.Tip tip;
    /** Time of the current frame. */
    long now;
    /** Open animation clock. */
    final Motion.Clock pop = new Motion.Clock();
    private final Motion.Clock listClock = new Motion.Clock();
    private final Motion.Clock selClock = new Motion.Clock();
    /**
     * Last category and pact that were animated; openPicker nulls shownCat so the row stagger
     * replays on open.
     */
    private String shownCat, shownSel;
    /**
     * Row pitch in pixels; rows are drawn ROW - 2 tall, leaving a 2px gap.
     */
    static final int ROW = 19;

    PactPickerView(Theme theme, Consumer<Net.Action> sender) {
        this.theme = theme;
        this.sender = sender;
    }

    UiKit.Tip tip() { return tip; }

    /** Opens the picker scrolled to the top, replaying its entrance animation. */
    public void openPicker() { open = true; scroll = 0; pop.reset(); shownCat = null; }

    /**
     * Only lowers the open flag; hard has no effect, and category, selection and scroll are kept
     * for the next open.
     */
    public void close(boolean hard) {
        open = false;
    }

    // ==========================================================
    // DATA — the category map
    // ==========================================================

    static boolean greyed(PactClient.Cat c, Pacts.Pact p) {
        return PactPanel.greyed(c, p);
    }

    /** Known pacts grouped by category: the {@link Pacts#CATEGORIES declared}
     *  ones first in their order, any others after; empty categories are
     *  dropped and greyed-out pacts sort last within each. */
    static Map<String, List<Pacts.Pact>> byCategory() {
        // The LinkedHashMap keeps insertion order, so the declared categories are seeded first and
        // keep their positions. Undeclared ones are appended in the order the catalog yields them.
        Map<String, List<Pacts.Pact>> cats = new LinkedHashMap<>();
        for (String c : Pacts.CATEGORIES) cats.put(c, new ArrayList<>());
        for (PactClient.Cat cat : PactClient.catalog.values()) {
            Pacts.Pact p = Pacts.get(cat.id());
            // Catalog entries that Pacts.get does not resolve are skipped.
            if (p != null) cats.computeIfAbsent(Pacts.category(p), c -> new ArrayList<>()).add(p);
        }
        // Boolean keys sort false before true, so greyed pacts go last; List.sort is stable, so
        // ties keep catalog order.
        for (List<Pacts.Pact> pacts : cats.values()) {
            // Stable sort: available pacts first, otherwise catalogue order.
            pacts.sort(Comparator.comparing(p -> greyed(PactClient.catalog.get(p.id()), p)));
        }
        // Drops seeded categories left empty, so an empty map means no known pacts at all.
        cats.values().removeIf(List::isEmpty);
        return cats;
    }

    static String partner(int idx) {
        List<String> party = PactClient.party;
        // floorMod keeps negative indices in range: idx -1 with 3 members gives 2, so the "<"
        // button cycles backwards.
        return party.isEmpty() ? null : party.get(Math.floorMod(idx, party.size()));
    }

    /** Why the pact can't be proposed in the chosen role, or null if it can. */
    String cantPropose(Pacts.Pact p, PactClient.Cat c) {
        // Symmetric pacts and role A use reqA; an empty string means no requirement. The checks
        // run in this order: empty party, then the role requirement, then the pact cap.
        String myReq = (p.symmetric() || !asB) ? c.reqA() : c.reqB();
        if (PactClient.party.isEmpty()) return "Join a covenant (party) first: pacts are made between members.";
        // The cap is VowPacts.MAX_PACTS, while the message text names the number 2 as a literal.
        return !myReq.isEmpty() ? myReq
                : PactClient.active.size() >= VowPacts.MAX_PACTS ? "You already hold 2 pacts. Break one first." : null;
    }

    // ==========================================================
    // RENDER — the whole picker, every frame
    // ==========================================================

    public void render(UiCanvas g, int x, int y, int w, int h, int mx, int my) {
        // Click targets are rebuilt every frame, so the previous frame's targets must be cleared
        // before any are added.
        hots.clear();
        tip = null;
        now = g.now();
        int acc = theme.accent, light = theme.light;
        double t = Motion.sec(g);
        // Open progress from 0 to 1 over 0.3s; it scales the scrim alpha and the zoom.
        double pk = pop.in(g, 0, 0.3); // open zoom-pop
        g.fill(x, y, x + w, y + h, UiKit.a(0xC4040206, 0.77 * pk)); // scrim

        int pw = w - 32, ph = h - 20, px = x + 16, py = y + 10;
        // Paired with Motion.endIn at the very end of render, so every drawing step between them
        // is zoomed.
        double zoom = Motion.beginPop(g, pk, px + pw / 2.0, py + ph / 2.0);
        g.fill(px, py, px + pw, py + ph, theme.plate);
        UiKit.outline(g, px, py, pw, ph, UiKit.a(acc, 0.45));
        UiKit.corners(g, px, py, pw, ph, 7, acc);
        Motion.sweep(g, px + 7, py, pw - 14, t, 0, light, 0.6); // top glint
        // A no-op target covering the whole window, registered before any control, so clicks
        // outside the controls are consumed.
        hots.add(x, y, w, h, () -> {}); // swallow clicks behind the picker

        // Typing starts 0.05s after opening and completes at 0.45s.
        UiKit.title(g, Motion.typed("PROPOSE A PACT",
                (pop.age(g) - 0.05) / 0.4), px + 10, py + 8,
                acc == UiKit.CRIMSON ? CovenantPacts.RED : UiKit.WHITE, 1.2f);
        g.text("BINDING PACTS · " + PactClient.catalog.size() + " PACTS"
                + (PactClient.hidden > 0 ? " · " + PactClient.hidden + " STILL HIDDEN" : ""),
                px + 10, py + 21, UiKit.a(light, 0.9), 0.62f);
        UiKit.button(g, hots, px + pw - 46, py + 6, 38, 13, "ESC ✕",
                UiKit.MID, true, mx, my, () -> open = false);

        // ---- counterpart cycler: which party member the proposal goes to --
        String partnerName = partner(target);
        int cx = px + pw / 2 - 40;
        g.text("WITH", cx - 26, py + 10, UiKit.DIM, 0.62f);
        // The arrows are enabled only when there is more than one member to cycle through.
        boolean multi = PactClient.party.size() > 1;
        // target may go negative; partner() wraps it with floorMod.
        UiKit.button(g, hots, cx, py + 6, 12, 13, "<", UiKit.MID, multi, mx, my, () -> target--);
        g.fill(cx + 14, py + 6, cx + 120, py + 19, 0xFF1A0A10);
        UiKit.outline(g, cx + 14, py + 6, 106, 13, UiKit.a(acc, 0.45));
        UiKit.textC(g, UiKit.fit(g, partnerName == null ? "no one online" : partnerName, 100, 0.72f),
                cx + 67, py + 9, partnerName == null ? UiKit.FAINT : UiKit.WHITE, 0.72f);
        UiKit.button(g, hots, cx + 122, py + 6, 12, 13, ">", UiKit.MID, multi, mx, my, () -> target++);

        // ---- category tabs -------------------------------------------------
        Map<String, List<Pacts.Pact>> cats = byCategory();
        // Keeps the current tab if it still exists, otherwise the first one, or null if there are
        // none.
        if (cat == null || !cats.containsKey(cat)) cat = cats.isEmpty() ? null : cats.keySet().iterator().next();
        int tx = px + 8, ty = py + 31;
        for (Map.Entry<String, List<Pacts.Pact>> en : cats.entrySet()) {
            String label = en.getKey() + " · " + en.getValue().size();
            int tw = UiKit.w(g, label, 0.85f) + 12;
            // Once a tab overflows, it and every later category get no tab.
            if (tx + tw > px + pw - 8) break; // out of room
            // This local shadows the field so the lambda captures this tab's key; clicking a tab
            // also resets scroll to the top.
            String cat = en.getKey();
            UiKit.tab(g, hots, tx, ty, tw, 13, label, cat.equals(this.cat), acc, mx, my,
                    () -> { this.cat = cat; scroll = 0; });
            tx += tw + 2;
        }
        UiKit.sep(g, px + 8, ty + 14, pw - 16, acc);

        // ---- main panes: list | detail ----------------------------------
        int bodyY = ty + 18, bodyH = py + ph - 26 - bodyY;
        List<Pacts.Pact> list = cat == null ? List.of() : cats.get(cat);
        // A new category (or the window's first open) entrance-staggers its rows.
        if (!Objects.equals(shownCat, cat)) { shownCat = cat; listClock.restart(g); }
        // A selection missing from the shown list is replaced by its first pact, and the role goes
        // back to A.
        if (selected == null || list.stream().noneMatch(p -> p.id().equals(selected))) {
            selected = list.isEmpty() ? null : list.get(0).id();
            asB = false;
        }
        int lx = px + 8, lw = (int) (pw * 0.52), lh = bodyH;
        // Example: 10 pacts × 19 = 190px of rows in a 150px pane gives maxScroll 40.
        maxScroll = Math.max(0, list.size() * ROW - lh);
        // The list can shrink between frames, so a stale scroll is clamped back into 0..maxScroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (cats.isEmpty()) {
            UiKit.para(g, "No pacts are known yet. They sync when you join the world.",
                    lx + 4, bodyY + 6, lw - 8, UiKit.DIM, 0.75f, 3);
        }

        // scrollable card list; rows outside the pane are skipped
        for (int i = 0; i < list.size(); i++) {
            int ry = bodyY + i * ROW - scroll;
            // Only rows lying fully inside the pane (1px slack at the top) are drawn and
            // clickable.
            if (ry < bodyY - 1 || ry + ROW - 2 > bodyY + lh) continue;
            Pacts.Pact p = list.get(i);
            PactClient.Cat c = PactClient.catalog.get(p.id());
            boolean grey = greyed(c, p), sel = p.id().equals(selected),
                    hv = UiKit.in(mx, my, lx, ry, lw, ROW - 2);
            // The delay grows with the visible slot, using integer division: a row 38px below the
            // pane top is slot 2, so it starts at 0.06 + 2 × 0.035 = 0.13s.
            double rin = Motion.beginIn(g, listClock.in(g, 0.06 + ((ry - bodyY) / ROW) * 0.035, 0.32),
                    -1, 14);
            UiKit.slantRow(g, lx, ry, lw, ROW - 2, sel ? acc : UiKit.TEXT,
                    sel ? 1.0 : hv ? 0.45 : 0.16, sel);
            if (sel) Motion.sweep(g, lx + 5, ry, lw * 0.55 - 5, t, 0.5, UiKit.WHITE, 0.5);
            g.pactIcon(p, lx + 4, ry + 1, 15, grey ? 0.45f : 1.0f);
            // Tag precedence: creative-only, then the greyed requirement with "Requires: "
            // stripped, then MUTUAL or the two role names.
            String tag = c.creativeOnly() ? "CREATIVE"
                    : grey ? "✖ " + c.reqA().replace("Requires: ", "")
                    : p.symmetric() ? "MUTUAL" : p.roleA() + " / " + p.roleB();
            // The tag gets at most half the row minus 8px; the name gets the rest after the icon
            // and padding.
            int tagW = Math.min(UiKit.w(g, tag, 0.58f), lw / 2 - 8);
            g.text(UiKit.fit(g, p.name(), lw - tagW - 34, 0.78f), lx + 23, ry + 5,
                    grey ? UiKit.DIM : (sel ? UiKit.WHITE : UiKit.TEXT), 0.78f);
            UiKit.textR(g, UiKit.fit(g, tag, tagW, 0.58f), lx + lw - 6, ry + 6,
                    c.creativeOnly() ? 0xFF7FE3FF
                            : grey ? UiKit.FAINT : UiKit.a(light, 0.9), 0.58f);
            // Clicking a row selects it and resets the role to A.
            hots.add(lx, ry, lw, ROW - 2, () -> { selected = p.id(); asB = false; });
            if (hv && grey) tip = new UiKit.Tip(p.name(), java.util.List.of(c.reqA()), acc);
            // Closes the per-row entrance transform opened by beginIn; rows skipped by continue
            // never open one.
            Motion.endIn(g, rin);
        }
        if (maxScroll > 0) {
            // The thumb is proportional to the visible fraction, at least 12px: lh 150 over 190px
            // of content gives 150 × 150 / 190 = 118.
            int thumb = Math.max(12, lh * lh / (list.size() * ROW));
            // The thumb moves linearly from the top at scroll 0 to the bottom at maxScroll.
            int ty2 = bodyY + (lh - thumb) * scroll / maxScroll;
            g.fill(lx + lw + 1, bodyY, lx + lw + 3, bodyY + lh, UiKit.a(UiKit.TEXT, 0.08));
            g.fill(lx + lw + 1, ty2, lx + lw + 3, ty2 + thumb, UiKit.a(acc, 0.7));
        }

        // detail pane — slides in when the selected pact changes;
        // divider only, no plate.
        Pacts.Pact p = selected == null ? null : Pacts.get(selected);
        PactClient.Cat c = p == null ? null : PactClient.catalog.get(p.id());
        int dx = lx + lw + 12, dw = px + pw - 8 - dx;
        g.fill(dx - 6, bodyY, dx - 5, bodyY + lh, UiKit.a(UiKit.TEXT, 0.12));
        String whyNot = null; // non-null: why it can't be proposed, shown in the pane and the button's tip
        // The slide restarts only when a different pact becomes selected.
        if (p != null && !p.id().equals(shownSel)) { shownSel = p.id(); selClock.restart(g); }
        double slideIn = p == null ? 1 : selClock.in(g, 0, 0.3);
        // This push is undone by g.pop below, and the fade value kept here is handed back to
        // g.fade, so the slide and dimming stay inside the pane.
        g.push(0, (1 - slideIn) * 5, 1); // the pane slides up into place
        // Opacity rises from 25% to full as the slide completes.
        double fade = g.fade(Motion.fadeOf(g) * (0.25 + 0.75 * slideIn));
        if (p != null && c != null) {
            g.text(UiKit.fit(g, p.name().toUpperCase(Locale.ROOT), dw, 0.75f),
                    dx, bodyY + 2, acc == UiKit.CRIMSON ? CovenantPacts.RED : light, 0.75f);
            int cy = bodyY + 11;
            g.text(UiKit.fit(g, p.inspiredBy(), dw, 0.6f), dx, cy, UiKit.DIM, 0.6f);
            cy = UiKit.para(g, p.flavor(), dx, cy + 9, dw, UiKit.MID, 0.66f, 2) + 2;

            boolean youA = p.symmetric() || !asB;
            if (!p.symmetric()) {
                // Shown only for asymmetric pacts; swapping flips which side is listed as yours
                // below.
                UiKit.button(g, hots, dx, cy, dw, 12,
                        "YOU: " + p.role(youA).toUpperCase(Locale.ROOT) + "  (CLICK TO SWAP)",
                        acc, true, mx, my, () -> asB = !asB);
                cy += 15;
            }
            g.fill(dx, cy, dx + dw, cy + 1, UiKit.a(acc, 0.3));
            cy += 3;

            // Reserves the bottom 18px for the status line drawn at bodyY + lh - 16 or -10.
            int limit = bodyY + lh - 18;
            cy = side(g, p, youA, p.symmetric() ? "BOTH OF YOU" : "YOU · " + p.role(youA), dx, cy, dw, limit) + 2;
            if (!p.symmetric()) {
                cy = side(g, p, !youA,
                        (partnerName == null ? "THEM" : partnerName.toUpperCase(Locale.ROOT)) + " · " + p.role(!youA),
                        dx, cy, dw, limit) + 2;
            }
            for (String term : p.terms()) {
                // Terms stop once they would reach the penalty and status lines.
                if (cy > bodyY + lh - 26) break;
                cy = UiKit.para(g, term, dx, cy, dw, UiKit.DIM, 0.58f, 2);
            }
            if (cy <= bodyY + lh - 24) {
                UiKit.para(g, "Breaking it: " + Penalty.forPotency(p.potency()).summary(),
                        dx, cy + 1, dw, UiKit.DIM, 0.56f, 2);
            }

            // Also read by the action bar, for the enabled state and the disabled button's
            // tooltip.
            whyNot = cantPropose(p, c);
            if (whyNot != null) UiKit.para(g, whyNot, dx, bodyY + lh - 16, dw, UiKit.RESTRICT, 0.58f, 2);
            else g.text(UiKit.fit(g, "They see the terms and accept or decline.", dw, 0.58f),
                    dx, bodyY + lh - 10, UiKit.DIM, 0.58f);
        }
        g.fade(fade);
        g.pop();

        // ---- bottom action bar ----------------------------------------------
        int by = py + ph - 20;
        UiKit.sep(g, px + 8, by - 4, pw - 16, acc);
        // When enabled, partnerName is non-null, because cantPropose rejects an empty party.
        boolean canPropose = p != null && c != null && whyNot == null;
        String label = partnerName == null ? "PROPOSE" : "PROPOSE TO " + partnerName.toUpperCase(Locale.ROOT);
        // Width follows the label plus 16px, clamped to 80–130.
        int bw = Math.min(130, Math.max(80, UiKit.w(g, label, 0.75f) + 16));
        // The handler captures this frame's p and partnerName; the role letter is recomputed from
        // asB at click time.
        UiKit.button(g, hots, px + pw - 8 - bw, by, bw, 14, label, acc, canPropose, mx, my, () -> {
            boolean a = p.symmetric() || !asB;
            // payload: "<pact id>:<proposer's role, A or B>"
            sender.accept(new Net.Action(Net.Kind.PROPOSE, partnerName, p.id() + ":" + (a ? "A" : "B")));
            open = false;
        });
        // Explain why the button is disabled.
        if (!canPropose && whyNot != null && UiKit.in(mx, my, px + pw - 8 - bw, by, bw, 14))
            tip = new UiKit.Tip("Can't propose it yet", java.util.List.of(whyNot), acc);
        UiKit.button(g, hots, px + pw - 12 - bw - 50, by, 50, 14, "CANCEL",
                UiKit.MID, true, mx, my, () -> open = false);
        g.text(UiKit.fit(g, "You can hold 2 pacts. The member must be within range to accept.",
                pw - bw - 90, 0.58f), px + 10, by + 4, UiKit.DIM, 0.58f);
        // The glow pulses with sin(t × 3), its alpha swinging between 0.05 and 0.55.
        if (canPropose) {
            // Pulsing glow under the enabled button.
            g.glowBegin();
            g.line(px + pw - 8 - bw, by + 14, px + pw - 8, by + 14, 2.0,
                    UiKit.a(light, 0.3 + 0.25 * Math.sin(t * 3)));
            g.glowEnd();
        }
        Motion.endIn(g, zoom);
    }

    /** Draws one role's heading and its components, stopping past limit;
     *  returns the next free y. */
    private int side(UiCanvas g, Pacts.Pact p, boolean a, String title, int x, int y, int w, int limit) {
        // Past the limit nothing is drawn and y is returned unchanged, so callers can chain calls
        // safely.
        if (y > limit) return y;
        g.text(UiKit.fit(g, title.toUpperCase(Locale.ROOT), w, 0.6f), x, y, theme.light, 0.6f);
        y += 8;
        for (Map.Entry<Comp, Integer> t : p.spec(a).parts.entrySet()) {
            if (y > limit) break;
            Comp comp = t.getKey();
            // Colour order: conditions gold, then restrictions, otherwise benefit colour.
            y = UiKit.para(g, Tips.prefix(comp) + comp.describe(t.getValue()), x, y, w,
                    comp.isCondition() ? UiKit.GOLD : comp.restriction ? UiKit.RESTRICT : UiKit.BENEFIT, 0.6f, 2);
        }
        return y;
    }

    // ---- input ----

    public boolean click(double mx, double my) {
        // Dispatches against the targets registered by the last render.
        return hots.click(mx, my);
    }

    public boolean scroll(double mx, double my, double amount) {
        // Each wheel notch moves two rows (38px) whatever its magnitude; positive amounts scroll
        // up, and the event is always consumed.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(amount) * ROW * 2));
        return true;
    }

}
