/*
 * Draws a scrollable pact screen with three kinds of section: pending offers, active pacts and the
 * pact catalogue grouped by category. Below the list sit a fixed detail card for proposing the
 * selected pact and a short-lived status strip. All state is static. Each render call clears and
 * refills HOTS with clickable rectangles, records the panel bounds and the tooltip to show, and
 * recomputes maxScroll, so click, renderTooltip and scroll act on whatever the latest render
 * produced. Layout uses a running offset yy that starts at minus the scroll amount and grows with
 * every header, note and row, whether or not that element was drawn. Button actions either send a
 * request through PactClient.send or flip local state such as the selection, the collapsed set,
 * the chosen role or the target party member.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowPacts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Category-grouped pact browser with collapsible sections. The footer is a
 * fixed strip that never scrolls away, so the propose button is always
 * reachable.
 */
public final class PactPanel {

    public static boolean OPEN;
    /* Set when the caller already drew the backdrop for this frame. */
    static boolean bgDrawnExternally;
    /**
     * Accent colour passed to the backdrop; header sets it to a section's colour while that header
     * is hovered, and nothing here resets it, so it keeps the last hovered header's colour.
     */
    static int hoverAccent = VStyle.PACT;
    public static void markBackgroundDrawn() { bgDrawnExternally = true; }

    public static final int BTN_X = 22, BTN_Y = 444, BTN_W = 44, BTN_H = 26;
    /**
     * Keys of collapsed sections: "pending", "active", or "cat:" plus a category name; toggled by
     * clicking a header and kept across renders.
     */
    static final Set<String> COLLAPSED = new HashSet<>();

    /**
     * Id of the catalogue pact whose detail card is shown; clicking the same row again sets it
     * back to null.
     */
    static String selected;
    /**
     * Key of the button awaiting a second click: "o" plus recipient plus pact id for cancelling an
     * offer, or "b" plus the pact id for breaking one; render clears it once VowPanel.CONFIRM_MS
     * has passed since confirmAt.
     */
    static String confirm;
    static long confirmAt;
    static boolean DBG;
    /**
     * Arms a two-click confirmation: the button shows "Sure?" and acts only if clicked again with
     * the same key before the window runs out.
     */
    static void ask(String k) { confirm = k; confirmAt = System.currentTimeMillis(); }
    /**
     * An empty status means no strip; otherwise it shows for 5000 ms after statusAt.
     */
    static String status = "";
    static int statusColor;
    static long statusAt;

    /**
     * Time of the latest render call, which onNotice uses to decide whether the panel is on
     * screen.
     */
    static long lastRenderMs;

    /*
     * Notices only go to the status bar while the panel has been rendered
     * within the last second; otherwise the caller has to show them itself.
     */
    static boolean onNotice(int kind, String text) {
        // For example, if the last render was 1500 ms ago this returns false and changes nothing.
        if (System.currentTimeMillis() - lastRenderMs > 1000L) return false;
        status = text;
        // Kind 1 shows in red; any other kind shows in green.
        statusColor = kind == 1 ? VStyle.RED : VStyle.GREEN;
        statusAt = System.currentTimeMillis();
        return true;
    }
    /**
     * Index into the party list, moved by the arrow buttons without bounds; detail wraps it with
     * floorMod, so with three members a target of -1 picks index 2.
     */
    static int target;
    /**
     * Whether the player takes role B in the detail card; reset to false whenever a catalogue row
     * is clicked.
     */
    static boolean asB;
    /**
     * Pixel offset of the list, kept between 0 and maxScroll by scroll().
     */
    static double scroll;

    /**
     * Clickable rectangle with its action; the bounds are half-open, so two rectangles that share
     * an edge never both match one point.
     */
    private record Hot(int x, int y, int w, int h, Runnable r) {
        boolean in(double mx, double my) { return mx >= x && my >= y && mx < x + w && my < y + h; }
    }
    /**
     * Filled in draw order during render, so later entries lie on top; click checks from the end
     * so the topmost hit wins.
     */
    private static final List<Hot> HOTS = new ArrayList<>();
    /**
     * Tooltip content set by setTip while the mouse is over a row, cleared at the start of each
     * render and read by renderTooltip.
     */
    private static String tipTitle; private static List<String> tip; private static int tipColor;
    private static int maxX;
    private static Icons.Icon tipIcon;
    /**
     * Panel bounds from the latest render, used by click to consume clicks inside the panel and by
     * note for its text width.
     */
    private static int lastX, lastY, lastW, lastH;
    /**
     * HDR is the header height (a header advances yy by HDR + 1), ROWH is the row height and also
     * the scroll unit, DETAIL_H is the footer card height, and IC is the icon size.
     */
    static final int HDR = 15, ROWH = 19, DETAIL_H = 84, IC = 18;
    static final int C_PENDING = 0xFFFFD27A;
    static final int C_ACTIVE = VStyle.GREEN;
    private static int maxScroll;

    /**
     * Any category not listed falls back to VStyle.PACT.
     */
    static int catColor(String c) {
        return switch (c) {
            case "Protection"       -> VStyle.BLUE;
            case "Non-aggression"   -> 0xFFC8D2E0;
            case "Combat Links"     -> VStyle.RED;
            case "Shared Resources" -> 0xFFB49CFF;
            case "Mentorship"       -> VStyle.GREEN;
            default                 -> VStyle.PACT;
        };
    }

    private static Font font() { return Minecraft.m_91087_().f_91062_; }

    /** Grey a pact out when no role in it is open to the player. */
    static boolean greyed(PactClient.Cat c, Pacts.Pact d) {
        // A symmetric pact has one set of terms, so a non-empty reqA alone greys it out. An
        // asymmetric pact greys out only when both reqA and reqB are non-empty, because one open
        // role is still pickable.
        return !c.reqA().isEmpty() && (d.symmetric() || !c.reqB().isEmpty());
    }

    /* ------------------------------------------------------------------ */

    public static void render(GuiGraphics g, int x, int y, int w, int h,
                              int mx, int my) {
        // When DBG is set and VowPanel.DBG_MX is non-negative, the mouse position is replaced by
        // that offset from the panel origin.
        if (VowPanel.DBG_MX >= 0 && DBG) { mx = x + VowPanel.DBG_MX; my = y + VowPanel.DBG_MY; }
        lastX = x; lastY = y; lastW = w; lastH = h; maxX = x + w;
        // Clearing first ensures no hotspot or tooltip from the previous frame survives into this
        // one.
        HOTS.clear(); tip = null; tipIcon = null;
        long now = System.currentTimeMillis();
        lastRenderMs = now;
        // Lets an armed "Sure?" button fall back to its normal label once the confirmation window
        // has passed.
        if (confirm != null && now - confirmAt > VowPanel.CONFIRM_MS) confirm = null;
        Font f = font();

        /* Backdrop and title bar. */
        if (!bgDrawnExternally) {
            VowFx.draw(g, VowFx.Page.PACTS, x, y, w, h, mx, my, hoverAccent);
        }
        // The flag is reset every frame, so the caller must call markBackgroundDrawn before each
        // render it has already drawn the backdrop for.
        bgDrawnExternally = false;
        // The parallax offsets are stored in VStyle.PX and VStyle.PY for the drawing that follows.
        float[] px = VowFx.parallax(x, y, w, h, mx, my);
        VStyle.PX = px[0]; VStyle.PY = px[1];
        String hid = PactClient.hidden > 0 ? "??? " + PactClient.hidden + " hidden"
                                           : PactClient.catalog.size() + " pacts";
        VStyle.header(g, f, "BINDING PACTS", hid, x + 6, y + 3, w - 12, VStyle.PACT);

        // detail dereferences both the Pacts entry and the catalogue entry for selected, so the
        // card is shown only when both exist.
        boolean det = selected != null && Pacts.get(selected) != null
                && PactClient.catalog.containsKey(selected);
        // The list band runs from below the title strip to just above the footer. For example,
        // with y = 0, h = 300 and a card shown, top is 19 and bottom is 212.
        int top = y + ROWH, bottom = y + h - (det ? DETAIL_H + 4 : 2);
        // yy is relative to top, so starting at minus scroll shifts every section up by the scroll
        // amount.
        int yy = (int) -scroll;
        int rowIdx = 0;

        /* ---- Pending offers first. ---- */
        int pend = PactClient.incoming.size() + PactClient.outgoing.size();
        yy = header(g, f, "pending", "PENDING PROPOSALS", pend, C_PENDING,
                x, top, bottom, yy, w, mx, my);
        if (!COLLAPSED.contains("pending")) {
            if (pend == 0) yy = note(g, f, "No offers. Pick a pact below to propose one.",
                    x, top, bottom, yy);
            for (PactClient.Offer o : PactClient.incoming) {
                Pacts.Pact d = Pacts.get(o.pact());
                if (d == null) continue;
                int ry = top + yy; yy += ROWH;
                // Rows outside the band still advance yy and rowIdx, so the stripe pattern and
                // total height stay the same while scrolling; a row only partly inside the band is
                // not drawn at all.
                if (ry < top || ry + ROWH > bottom) { rowIdx++; continue; }
                row(g, x, ry, w, rowIdx++, C_PENDING);
                int bw = 30;
                Icons.pact(d).draw(g, x + 6, ry, IC);
                // The width budget leaves room for the icon and the two 30-pixel buttons.
                String t = f.m_92834_(o.from() + " \u00b7 " + d.name(), w - 2 * bw - 22 - IC);
                g.m_280056_(f, t, x + 8 + IC, ry + 5, VStyle.TEXT, false);
                button(g, f, x + w - 2 * bw - 8, ry + 2, bw, 15, "Yes", VStyle.GREEN, true,
                        mx, my, () -> PactClient.send(Net.Kind.ACCEPT, String.valueOf(o.id()), ""));
                button(g, f, x + w - bw - 5, ry + 2, bw, 15, "No", VStyle.RED, true,
                        mx, my, () -> PactClient.send(Net.Kind.DECLINE, String.valueOf(o.id()), ""));
                // The hover area stops short of the buttons, so their rectangles don't trigger the
                // row tooltip.
                if (hover(mx, my, x, ry, w - 2 * bw - 10, ROWH))
                    setTip(d, "Offer from " + o.from() + " \u00b7 you: "
                            + d.role(o.iAmA()) + " \u00b7 expires in " + o.secsLeft() + " s");
            }
            // Each outgoing entry holds the recipient name at index 0 and the pact id at index 1,
            // as the label and PACT_CANCEL use them.
            for (String[] o : PactClient.outgoing) {
                Pacts.Pact d = Pacts.get(o[1]);
                if (d == null) continue;
                int ry = top + yy; yy += ROWH;
                if (ry < top || ry + ROWH > bottom) { rowIdx++; continue; }
                row(g, x, ry, w, rowIdx++, C_PENDING);
                Icons.pact(d).draw(g, x + 6, ry, IC, 0.8F);
                g.m_280056_(f, f.m_92834_("\u2192 " + o[0] + " \u00b7 " + d.name(), w - 70 - IC),
                        x + 8 + IC, ry + 5, VStyle.TEXT_DIM, false);
                // Combining the recipient and pact id gives each outgoing row its own confirmation
                // key.
                String ck = "o" + o[0] + o[1];
                button(g, f, x + w - 46 - 5, ry + 2, 46, 15,
                        ck.equals(confirm) ? "Sure?" : "Cancel", VStyle.TEXT_DIM, true, mx, my, () -> {
                            if (ck.equals(confirm)) { PactClient.send(Net.Kind.PACT_CANCEL, o[0], o[1]); confirm = null; }
                            else ask(ck);
                        });
                if (hover(mx, my, x, ry, w - 56, ROWH))
                    setTip(d, "Waiting for " + o[0] + " to accept. Cancel withdraws the offer.");
            }
        }

        /* ---- Active pacts. ---- */
        yy = header(g, f, "active", "ACTIVE PACTS", PactClient.active.size(), C_ACTIVE,
                x, top, bottom, yy, w, mx, my);
        if (!COLLAPSED.contains("active")) {
            if (PactClient.active.isEmpty()) yy = note(g, f, "None. You can hold 2 pacts.",
                    x, top, bottom, yy);
            // Stripe numbering restarts in each section so that every list begins on the same
            // shade.
            rowIdx = 0;
            for (PactClient.Active a : PactClient.active) {
                Pacts.Pact d = Pacts.get(a.pact());
                if (d == null) continue;
                int ry = top + yy; yy += ROWH;
                if (ry < top || ry + ROWH > bottom) { rowIdx++; continue; }
                row(g, x, ry, w, rowIdx++, C_ACTIVE);
                String key = "b" + a.id();
                int bw = 38;
                // Remaining time is the synced value minus the seconds elapsed since
                // PactClient.syncedAt. For example, 300 s synced 75 s ago gives 225, shown as
                // "3m"; a negative secsLeft shows the infinity sign instead.
                long left = Math.max(0, a.secsLeft()
                        - (System.currentTimeMillis() - PactClient.syncedAt) / 1000);
                String time = a.secsLeft() < 0 ? "\u221e"
                        : left >= 60 ? left / 60 + "m" : left + "s";
                Icons.pact(d).draw(g, x + 6, ry, IC);
                String t = f.m_92834_(d.name(), w - bw - 60 - IC);
                g.m_280056_(f, t, x + 8 + IC, ry + 5, VStyle.GOLD, false);
                // A filled circle marks a nearby partner and a hollow one marks a partner who is
                // away.
                String side = (a.near() ? "\u25cf " : "\u25cb ") + time;
                g.m_280056_(f, side, x + w - bw - 12 - f.m_92895_(side), ry + 5,
                        a.near() ? VStyle.GREEN : VStyle.MUTED, false);
                button(g, f, x + w - bw - 5, ry + 2, bw, 15,
                        key.equals(confirm) ? "Sure?" : "Break", VStyle.GOLD, true, mx, my, () -> {
                            if (key.equals(confirm)) { PactClient.send(Net.Kind.PACT_DISSOLVE, String.valueOf(a.id()), ""); confirm = null; }
                            else ask(key);
                        });
                if (hover(mx, my, x, ry, w - bw - 10, ROWH))
                    setTip(d, "With " + a.partner() + " \u00b7 you: " + d.role(a.isA())
                            + (a.near() ? " \u00b7 partner nearby" : " \u00b7 partner away"),
                            "Breaking it: " + Penalty.forPotency(d.potency()).summary());
            }
        }

        /* ---- Catalogue, grouped by category. ---- */
        Map<String, List<Pacts.Pact>> bycat = new LinkedHashMap<>();
        // Pre-seeding the buckets in Pacts.CATEGORIES order fixes the section order. Every
        // category returned by Pacts.category must appear in that list for the add below to find
        // its bucket.
        for (String c : Pacts.CATEGORIES) bycat.put(c, new ArrayList<>());
        for (PactClient.Cat c : PactClient.catalog.values()) {
            Pacts.Pact d = Pacts.get(c.id());
            if (d != null) bycat.get(Pacts.category(d)).add(d);
        }
        for (var e : bycat.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            /* Greyed-out entries sink to the bottom of each category so the
             * pickable pacts stay together at the top. */
            e.getValue().sort(Comparator.comparing(
                    d -> greyed(PactClient.catalog.get(d.id()), d)));
            // Collapse key for this category, kept separate from "pending" and "active" by its
            // prefix.
            String k = "cat:" + e.getKey();
            int col = catColor(e.getKey());
            yy = header(g, f, k, e.getKey().toUpperCase(Locale.ROOT), e.getValue().size(), col,
                    x, top, bottom, yy, w, mx, my);
            // A collapsed category keeps its header but adds no rows, so yy advances only by the
            // header.
            if (COLLAPSED.contains(k)) continue;
            rowIdx = 0;
            for (Pacts.Pact d : e.getValue()) {
                PactClient.Cat c = PactClient.catalog.get(d.id());
                int ry = top + yy; yy += ROWH;
                if (ry < top || ry + ROWH > bottom) { rowIdx++; continue; }
                boolean grey = greyed(c, d);
                boolean sel = d.id().equals(selected);
                row(g, x, ry, w, rowIdx++, grey ? VStyle.MUTED : col);
                /* Highlight the selected row in its category colour. */
                if (sel) g.m_280509_(x + 4, ry, x + w - 4, ry + ROWH - 1,
                        VStyle.a(col, 0.18));
                // Chip text has a fixed priority: CREATIVE first, then the requirement without its
                // "Requires: " prefix when greyed, then "mutual", then the two role names.
                String chip = c.creativeOnly() ? "CREATIVE"
                        : grey ? "\u2716 " + c.reqA().replace("Requires: ", "")
                        : d.symmetric() ? "mutual" : d.roleA() + "/" + d.roleB();
                // The chip may use at most half the panel width minus 10, and the pact name gets
                // what remains after the icon.
                int cw = Math.min(f.m_92895_(chip), w / 2 - 10);
                Icons.pact(d).draw(g, x + 6, ry, IC, grey ? 0.45F : 1.0F);
                g.m_280056_(f, f.m_92834_(d.name(), w - cw - 26 - IC), x + 8 + IC, ry + 5,
                        grey ? VStyle.MUTED : VStyle.TEXT, false);
                g.m_280056_(f, f.m_92834_(chip, cw), x + w - 8 - cw, ry + 5,
                        c.creativeOnly() ? 0xFF7FE3FF
                                : grey ? 0xFF8A90A8 : VStyle.a(col, 0.85), false);
                // Clicking a row toggles its selection and always resets the chosen role to A.
                HOTS.add(new Hot(x + 4, ry, w - 8, ROWH, () -> {
                    selected = d.id().equals(selected) ? null : d.id(); asB = false;
                }));
                if (hover(mx, my, x, ry, w, ROWH))
                    setTip(d, grey ? c.reqA()
                            : "Click to select, then propose below.",
                            "Breaking it: " + Penalty.forPotency(d.potency()).summary());
            }
        }
        // yy + scroll is the total content height, so the maximum is that height minus the visible
        // band. For example, 500 of content in a 193-pixel band allows 307.
        maxScroll = Math.max(0, yy + (int) scroll - (bottom - top));

        /* Fixed footer (never scrolls away). */
        if (det) {
            /* Darken behind the detail card. */
            VowFx.scrim(g, x + 2, y + h - DETAIL_H - 2, w - 4, DETAIL_H);
            // The card sits in the space that bottom reserved, just above the panel's lower edge.
            detail(g, f, x, y + h - DETAIL_H - 2, w, DETAIL_H, mx, my);
        }
        // The strip is centred and sits just above the card when one is shown, otherwise at the
        // panel's bottom.
        if (!status.isEmpty() && now - statusAt < 5000) {
            String s = f.m_92834_(status, w - 24);
            int sw = f.m_92895_(s) + 10, sx = x + (w - sw) / 2;
            int sy = det ? y + h - DETAIL_H - 2 - 14 : y + h - 14;
            g.m_280509_(sx, sy, sx + sw, sy + 12, 0xE0080B16);
            VStyle.outline(g, sx, sy, sw, 12, VStyle.a(statusColor, 0.7));
            g.m_280056_(f, s, sx + 5, sy + 2, statusColor, false);
        }
    }

    /* ------------------------------------------------------------------ */

    private static int header(GuiGraphics g, Font f, String key, String title, int count,
                              int color, int x, int top, int bottom, int yy, int w, int mx, int my) {
        int ry = top + yy;
        // An off-band header still advances yy by HDR + 1 but adds no hotspot, so it can't be
        // toggled until it scrolls into view.
        if (ry < top || ry + HDR > bottom) return yy + HDR + 1;
        boolean collapsed = COLLAPSED.contains(key);
        boolean hov = hover(mx, my, x + 4, ry, w - 8, HDR - 2);
        g.m_280509_(x + 4, ry, x + w - 4, ry + HDR - 2, 0xC0080B16);
        g.m_280509_(x + 4, ry, x + w - 4, ry + HDR - 2, VStyle.a(color, hov ? 0.2 : 0.12));
        if (hov) hoverAccent = color;
        g.m_280509_(x + 4, ry, x + 6, ry + HDR - 2, VStyle.a(color, 0.9));
        g.m_280056_(f, (collapsed ? "\u25b8 " : "\u25be ") + title, x + 10, ry + 3, color, false);
        String c = String.valueOf(count);
        g.m_280509_(x + w - 12 - f.m_92895_(c), ry + 1,
                x + w - 6, ry + HDR - 3, VStyle.a(color, 0.25));
        g.m_280056_(f, c, x + w - 9 - f.m_92895_(c), ry + 3, VStyle.TEXT, false);
        // remove returns false when the key was absent, in which case it is added, so each click
        // toggles the section.
        HOTS.add(new Hot(x + 4, ry, w - 8, HDR - 2,
                () -> { if (!COLLAPSED.remove(key)) COLLAPSED.add(key); }));
        return yy + HDR + 1;
    }

    private static int note(GuiGraphics g, Font f, String s, int x, int top, int bottom, int yy) {
        int ry = top + yy;
        // Notes are 12 pixels tall and are drawn only when they fit inside the band.
        if (ry >= top && ry + 12 <= bottom)
            g.m_280056_(f, f.m_92834_(s, lastW - 20), x + 12, ry + 2, VStyle.MUTED, false);
        return yy + 12;
    }

    private static void row(GuiGraphics g, int x, int y, int w, int i, int accent) {
        // Even and odd row indices alternate between two background shades.
        g.m_280509_(x + 4, y, x + w - 4, y + ROWH - 1, i % 2 == 0 ? 0xB00B1322 : 0xB0111B2C);
        g.m_280509_(x + 4, y, x + 5, y + ROWH - 1, VStyle.a(accent, 0.7));
    }

    private static void button(GuiGraphics g, Font f, int x, int y, int w, int h,
                               String label, int color, boolean enabled,
                               int mx, int my, Runnable r) {
        // A disabled button never highlights and adds no hotspot, so a click on it falls through
        // to the panel-wide catch in click.
        boolean hov = enabled && hover(mx, my, x, y, w, h);
        g.m_280509_(x, y, x + w, y + h, VStyle.a(enabled ? color : VStyle.MUTED, hov ? 0.35 : 0.18));
        VStyle.outline(g, x, y, w, h, VStyle.a(enabled ? color : VStyle.MUTED, 0.6));
        String s = f.m_92834_(label, w - 4);
        g.m_280056_(f, s, x + (w - f.m_92895_(s)) / 2, y + (h - 8) / 2 + 1,
                enabled ? (hov ? 0xFFFFFFFF : VStyle.TEXT) : VStyle.MUTED, false);
        if (enabled) HOTS.add(new Hot(x, y, w, h, r));
    }

    private static boolean hover(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /* ------------------------------------------------------------------ */

    private static void setTip(Pacts.Pact d, String... extra) {
        // Each call overwrites the previous tooltip, so the last hovered row drawn in a frame
        // decides it.
        tipTitle = d.name() + "  (" + d.inspiredBy() + ")";
        tipColor = catColor(Pacts.category(d));
        tip = Tips.pact(d, extra);
        tipIcon = Icons.pact(d);
    }

    private static void roleLines(Pacts.Pact d, boolean a) {
        tip.add((d.symmetric() ? "Both" : d.role(a)) + ":");
        for (var e : d.spec(a).parts.entrySet())
            tip.add("  " + (e.getKey().isCondition() ? "\u25b8 if: "
                    : e.getKey().restriction ? "\u2212 " : "+ ")
                    + e.getKey().describe(e.getValue()));
    }

    private static void detail(GuiGraphics g, Font f, int x, int y, int w, int h,
                               int mx, int my) {
        Pacts.Pact d = Pacts.get(selected);
        PactClient.Cat c = PactClient.catalog.get(selected);
        int col = catColor(Pacts.category(d));
        VStyle.card(g, x + 2, y, w - 4, h, col);
        Icons.pact(d).draw(g, x + w - 10 - IC, y + 3, IC);
        g.m_280056_(f, f.m_92834_(d.name(), w - 24 - IC), x + 10, y + 5, col, false);

        // A symmetric pact always proposes as role A, whatever asB says.
        boolean meA = d.symmetric() || !asB;
        String myReq = meA ? c.reqA() : c.reqB();
        if (!d.symmetric())
            button(g, f, x + 10, y + 18, w - 20, 13,
                    "You: " + d.role(meA) + "  (click to swap)", VStyle.BLUE, true, mx, my,
                    () -> asB = !asB);
        else
            g.m_280056_(f, "Mutual pact: both take the same terms", x + 10, y + 21,
                    VStyle.TEXT_DIM, false);

        List<String> party = PactClient.party;
        // floorMod keeps the index within range even when target is negative or past the end.
        String who = party.isEmpty() ? "no party members online" : party.get(Math.floorMod(target, party.size()));
        button(g, f, x + 10, y + 35, 14, 13, "<", VStyle.TEXT_DIM, !party.isEmpty(), mx, my, () -> target--);
        g.m_280056_(f, f.m_92834_(who, w - 64), x + 30, y + 38,
                party.isEmpty() ? VStyle.MUTED : VStyle.TEXT, false);
        button(g, f, x + w - 24, y + 35, 14, 13, ">", VStyle.TEXT_DIM, !party.isEmpty(), mx, my, () -> target++);

        // Proposing needs a party member, no unmet requirement for the chosen role, and fewer
        // active pacts than VowPacts.MAX_PACTS; why gives the first failing reason.
        boolean ok = !party.isEmpty() && myReq.isEmpty() && PactClient.active.size() < VowPacts.MAX_PACTS;
        String why = party.isEmpty() ? "Join a party first"
                : !myReq.isEmpty() ? myReq
                : PactClient.active.size() >= VowPacts.MAX_PACTS ? "You already hold 2 pacts" : "";
        // The request names the target player and sends the pact id with the chosen role, such as
        // "id:A".
        button(g, f, x + 10, y + 53, w - 20, 15, "PROPOSE", VStyle.PACT, ok, mx, my,
                () -> PactClient.send(Net.Kind.PROPOSE, who,
                        d.id() + ":" + (meA ? "A" : "B")));
        if (!why.isEmpty())
            g.m_280056_(f, f.m_92834_(why, w - 20), x + 10, y + 71, VStyle.MUTED, false);
        else g.m_280056_(f, f.m_92834_("They see the terms and accept or decline.",
                w - 20), x + 10, y + 71, VStyle.TEXT_DIM, false);
    }

    /* ------------------------------------------------------------------ */

    public static void renderTooltip(GuiGraphics g, int mx, int my) {
        // Uses the bounds stored by the last render, so this must run after render to place the
        // debug position.
        if (DBG && VowPanel.DBG_MX >= 0) { mx = lastX + VowPanel.DBG_MX; my = lastY + VowPanel.DBG_MY; }
        if (tip == null) return;
        // The right limit passed is at least 40 pixels past the cursor, even when the cursor is
        // beyond the panel's edge.
        VStyle.tooltip(g, font(), mx, my, Math.max(maxX, mx + 40),
                tipTitle, tip, tipColor, tipIcon);
    }

    public static boolean click(double mx, double my) {
        // Only the first matching hotspot from the top runs; its action takes effect on the next
        // render.
        for (int i = HOTS.size() - 1; i >= 0; i--)
            if (HOTS.get(i).in(mx, my)) { HOTS.get(i).r.run(); return true; }
        // With no hotspot hit, a click inside the panel is still reported as handled, so it
        // doesn't reach what lies behind.
        return mx >= lastX && my >= lastY && mx < lastX + lastW && my < lastY + lastH;
    }

    public static boolean scroll(double delta) {
        // Each wheel event moves two rows (38 pixels) whatever its magnitude, and a positive delta
        // scrolls up. For example, at scroll 20 a delta of +1 clamps to 0. Until a first render
        // has set maxScroll, the clamp keeps scroll at 0.
        scroll = Math.max(0, Math.min(maxScroll, scroll - Math.signum(delta) * ROWH * 2));
        return true;
    }

    /**
     * A private constructor keeps the class from being instantiated; it is used only through its
     * static members.
     */
    private PactPanel() {}
}
