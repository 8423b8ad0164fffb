/*
 * Builds composite widgets on top of the bare UiCanvas primitives: ARGB colour helpers, text
 * measuring, fitting and wrapping, box shapes, and the buttons, tabs, tooltips and toasts that
 * panels draw. Every text helper measures through w(), which scales and rounds the canvas width,
 * so fit, wrap and para all compare the same rounded pixel counts. Clickable widgets draw and then
 * register a Runnable in a Hots passed in by the caller. The caller clears that Hots at the start
 * of each frame and later routes mouse input through click or at, which favour the region
 * registered last.
 */
package com.drabetro.vowforge.client;

import java.util.ArrayList;
import java.util.List;

/** Composite drawing over any {@link UiCanvas}. */
public final class UiKit {
    private UiKit() {}

    // ================= palette (ARGB) =================
    public static final int WHITE      = 0xFFFFFFFF;
    public static final int TEXT       = 0xFFE8EEF2;
    public static final int MID        = 0xFFC9D3DA;
    public static final int DIM        = 0xFFA7B2BB;
    public static final int FAINT      = 0xFF6F7C88;
    public static final int VIOLET     = 0xFFB98CFF;
    public static final int VIOLET_LT  = 0xFFD7C2FF;
    public static final int LOCKED     = 0xFF8F86A6;
    public static final int BENEFIT    = 0xFF7FD8C0;
    public static final int RESTRICT   = 0xFFFF8FA3;
    public static final int GOLD       = 0xFFE8C46A;
    public static final int PACT       = 0xFFF3AEBC;
    public static final int CRIMSON    = 0xFFFF4D6A;
    public static final int CRIMSON_LT = 0xFFFF9AA9;

    // ================= colour =================
    /** The colour's RGB with alpha {@code a} (0..1). */
    public static int a(int rgb, double a) {
        // Alpha is round(a * 255) clamped to 0..255, so a(TEXT, 0.18) gives 46 = 0x2E, which is
        // 0x2EE8EEF2. Out-of-range values like 1.5 or -1 clamp to fully opaque or fully clear
        // instead of spilling into the RGB bits.
        return (Math.max(0, Math.min(255, (int) Math.round(a * 255))) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Interpolates all four channels linearly, alpha included, with t clamped to 0..1 and results
     * truncated; mix(0xFF000000, 0xFFFFFFFF, 0.5) gives red 127.5 → 127, so 0xFF7F7F7F. The alpha
     * is read with >>> so it stays unsigned.
     */
    public static int mix(int a, int b, double t) {
        t = Math.max(0, Math.min(1, t));
        int ra = (a >> 16) & 0xFF, ga = (a >> 8) & 0xFF, ba = a & 0xFF, aa = a >>> 24;
        int rb = (b >> 16) & 0xFF, gb = (b >> 8) & 0xFF, bb = b & 0xFF, ab = b >>> 24;
        return ((int) (aa + (ab - aa) * t) << 24)
                | ((int) (ra + (rb - ra) * t) << 16)
                | ((int) (ga + (gb - ga) * t) << 8)
                | (int) (ba + (bb - ba) * t);
    }

    /**
     * The rectangle is half-open: the left and top edges count as inside, the right and bottom
     * edges do not, so two boxes that share an edge never both claim one point.
     */
    public static boolean in(double mx, double my, double x, double y, double w, double h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // ================= text =================
    /** Text width at the given scale. */
    public static int w(UiCanvas c, String s, float scale) {
        return Math.round(c.width(s) * scale);
    }

    /**
     * Null becomes "". Text that already fits comes back unchanged; otherwise characters are
     * dropped from the end one at a time until the prefix plus ellipsis fits. If nothing fits, n
     * reaches 0 and the bare ellipsis is returned even if it is wider than maxPx.
     */
    public static String fit(UiCanvas c, String s, int maxPx, float scale) {
        if (s == null) return "";
        if (w(c, s, scale) <= maxPx) return s;
        String ell = "…";
        int n = s.length();
        while (n > 0 && w(c, s.substring(0, n) + ell, scale) > maxPx) n--;
        return s.substring(0, n).stripTrailing() + ell;
    }

    /** Greedy word wrap by scaled width; single words wider than the line are fit() instead of overflowing. */
    public static List<String> wrap(UiCanvas c, String text, int maxPx, float scale) {
        // Null or empty text yields no lines at all, while every paragraph split on "\n" yields at
        // least one line.
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;
        for (String para : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (w(c, next, scale) <= maxPx) {
                    line.setLength(0);
                    line.append(next);
                } else {
                    if (line.length() > 0) lines.add(line.toString());
                    line.setLength(0);
                    // A single word too wide for a line is truncated by fit, and the rest of that
                    // word is dropped.
                    line.append(w(c, word, scale) <= maxPx ? word : fit(c, word, maxPx, scale));
                }
            }
            // The last line of each paragraph is added even when empty, so "a\n\nb" yields three
            // lines with a blank one in the middle.
            lines.add(line.toString());
        }
        return lines;
    }

    /** Draw a wrapped paragraph; returns the y after the last line (capped lines get an ellipsis, never clipping). */
    public static int para(UiCanvas c, String text, int x, int y, int maxPx, int color, float scale, int maxLines) {
        List<String> lines = wrap(c, text, maxPx, scale);
        // Line height is 10 units scaled and rounded, so at 0.8 each line advances 8 px. When
        // maxLines is 0 or less nothing is drawn and y comes back unchanged.
        int step = Math.round(10 * scale);
        for (int i = 0; i < lines.size() && i < maxLines; i++) {
            String s = lines.get(i);
            // Only the last allowed line is marked, and only when more lines remain, so a cut-off
            // paragraph always ends in a visible ellipsis.
            if (i == maxLines - 1 && lines.size() > maxLines) s = fit(c, s + " …", maxPx, scale);
            c.text(s, x, y, color, scale);
            y += step;
        }
        return y;
    }

    public static void textR(UiCanvas c, String s, int rightX, int y, int color, float scale) {
        c.text(s, rightX - w(c, s, scale), y, color, scale);
    }

    public static void textC(UiCanvas c, String s, int cx, int y, int color, float scale) {
        // Halving the width as a float keeps odd widths centred to the half pixel instead of
        // shifting them left.
        c.text(s, cx - w(c, s, scale) / 2f, y, color, scale);
    }

    /** Big heavy title: each char advances by (charWidth + 1) * scale. */
    public static void title(UiCanvas c, String s, int x, int y, int color, float scale) {
        // Drawing character by character adds one unscaled unit of spacing after each glyph; two
        // glyphs 5 wide at scale 2 advance (6 + 6) * 2 = 24.
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            c.textHeavy(ch, cx, y, color, scale);
            cx += (c.widthHeavy(ch) + 1) * scale;
        }
    }

    /**
     * Sums the same per-character advances as title but rounds once at the end, so callers can
     * centre a title to within a pixel of what title draws.
     */
    public static int titleW(UiCanvas c, String s, float scale) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += c.widthHeavy(String.valueOf(s.charAt(i))) + 1;
        return Math.round(w * scale);
    }

    // ================= shapes =================
    public static void outline(UiCanvas c, int x, int y, int w, int h, int color) {
        // The top and bottom rows span the full width, and the side columns cover only the rows
        // between them, so no pixel is filled twice. This matters for translucent colours, where a
        // double fill would look darker at the corners.
        c.fill(x, y, x + w, y + 1, color);
        c.fill(x, y + h - 1, x + w, y + h, color);
        c.fill(x, y + 1, x + 1, y + h - 1, color);
        c.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Corner brackets at the top-left and bottom-right corners, reaching one pixel outside the box. */
    public static void corners(UiCanvas c, int x, int y, int w, int h, int len, int color) {
        // Each bracket is two 2 px thick bars running len pixels inward from a corner; with x = 10
        // and len = 5, the top bar spans x 9..15.
        c.fill(x - 1, y - 1, x + len, y + 1, color);
        c.fill(x - 1, y - 1, x + 1, y + len, color);
        c.fill(x + w - len, y + h - 1, x + w + 1, y + h + 1, color);
        c.fill(x + w - 1, y + h - len, x + w + 1, y + h + 1, color);
    }

    /** The card/panel chrome: dark fill, faint outline, solid bracket accent. */
    public static void card(UiCanvas c, int x, int y, int w, int h, int accent) {
        c.fill(x, y, x + w, y + h, 0xE80A0C16);
        outline(c, x, y, w, h, a(TEXT, 0.18));
        corners(c, x, y, w, h, 5, accent);
    }

    /** Slanted row: chamfered accent segment + fading remainder + optional accent bar. */
    public static void slantRow(UiCanvas c, int x, int y, int w, int h, int color, double lit, boolean accentBar) {
        // The chamfer is at most 5 px and never more than half the row height. lit scales every
        // translucent alpha, while the edge bar keeps the full colour.
        int slope = Math.min(5, h / 2);
        int segRight = x + (int) (w * 0.55);
        c.poly(a(color, 0.30 * lit),
                x + slope, y, x + w * 0.55, y, x + w * 0.55, y + h, x, y + h); // accent segment
        // This triangle fills between the first polygon's slanted left edge and the row's left
        // side, so the two together leave only the top-left corner cut off.
        c.poly(a(color, 0.30 * lit),
                x, y + h, x, y + slope, x + slope, y, x + slope, y);   // slanted lower-left cut
        c.gradient(segRight, y, x + w, y + h,
                a(color, 0.14 * lit), a(color, 0.06 * lit));
        // The bar starts at y + slope so it does not paint over the chamfered corner.
        if (accentBar) c.fill(x, y + slope, x + 2, y + h, color);       // edge bar below the slope
    }

    public static void sep(UiCanvas c, int x, int y, int w, int color) {
        // A faint full-width rule first, then a brighter head of at most 28 px drawn over its
        // start.
        c.fill(x, y, x + w, y + 1, a(color, 0.22));
        c.fill(x, y, x + Math.min(w, 28), y + 1, a(color, 0.75));
    }

    /** Dashed circle ring; Motion.dashedRing draws it. */
    public static void dashedRing(UiCanvas c, double cx, double cy, double radius, double width, int color, double pulse, int segments) {
        Motion.dashedRing(c, cx, cy, radius, width, color, pulse, 0, segments);
    }

    /** Diamond: filled body (skipped when fillArgb has zero alpha) + stroke ring (skipped when strokeArgb has
     *  zero alpha). */
    public static void diamond(UiCanvas c, double cx, double cy, double half, double strokeW, int strokeArgb, int fillArgb) {
        // The top alpha byte is tested unsigned, so a colour with zero alpha skips its pass
        // entirely.
        if ((fillArgb >>> 24) != 0)
            c.poly(fillArgb, cx, cy - half, cx + half, cy, cx, cy + half, cx - half, cy);
        if ((strokeArgb >>> 24) != 0) {
            // The diamond's edges run at 45°, so moving the inner diamond in by strokeW·√2 along
            // an axis gives each edge a perpendicular thickness of strokeW. With half 10 and
            // stroke 2, inner is about 7.17; the ring is drawn as four quads, one per side.
            double inner = half - strokeW * 1.4142;
            c.poly(strokeArgb,
                    cx, cy - half, cx + half, cy, cx + inner, cy, cx, cy - inner);
            c.poly(strokeArgb,
                    cx + half, cy, cx, cy + half, cx, cy + inner, cx + inner, cy);
            c.poly(strokeArgb,
                    cx, cy + half, cx - half, cy, cx - inner, cy, cx, cy + inner);
            c.poly(strokeArgb,
                    cx - half, cy, cx, cy - half, cx, cy - inner, cx - inner, cy);
        }
    }

    /** Dashed diamond outline (four sides × four dashes). */
    public static void dashedDiamond(UiCanvas c, double cx, double cy, double half, int color) {
        double[][] v = {{cx, cy - half}, {cx + half, cy}, {cx, cy + half}, {cx - half, cy}};
        c.glowBegin();
        for (int i = 0; i < 4; i++) {
            double[] a = v[i], b = v[(i + 1) % 4];
            for (int d = 0; d < 4; d++) {
                // Each side gets four dashes starting at its quarter points, each 14% of the side
                // long, which leaves 11% gaps. The glowBegin/glowEnd pair groups all sixteen lines
                // into one batch.
                double t0 = d / 4.0, t1 = t0 + 0.14;
                c.line(a[0] + (b[0] - a[0]) * t0, a[1] + (b[1] - a[1]) * t0,
                        a[0] + (b[0] - a[0]) * t1, a[1] + (b[1] - a[1]) * t1, 2.2, color);
            }
        }
        c.glowEnd();
    }

    // ================= interaction registry =================
    /** Clickable regions registered during a frame, with last-registered winning on overlap. */
    public static final class Hots {
        /**
         * Each entry packs x, y, w, h and the action into an Object[], with the numbers boxed;
         * click and at cast them back. The list only grows until clear() is called, so regions
         * left over from a previous frame stay clickable.
         */
        private final List<Object[]> list = new ArrayList<>();

        public void clear() {
            list.clear();
        }

        public void add(int x, int y, int w, int h, Runnable action) {
            list.add(new Object[]{x, y, w, h, action});
        }

        public boolean click(double mx, double my) {
            // Scanning from the end lets the region registered last, usually the one drawn on top,
            // win. Only that first hit runs.
            for (int i = list.size() - 1; i >= 0; i--) {
                Object[] o = list.get(i);
                if (in(mx, my, (int) o[0], (int) o[1], (int) o[2], (int) o[3])) {
                    ((Runnable) o[4]).run();
                    return true;
                }
            }
            return false;
        }

        public int size() {
            return list.size();
        }

        /** Top-most region under the cursor, or null. */
        public Runnable at(double mx, double my) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Object[] o = list.get(i);
                if (in(mx, my, (int) o[0], (int) o[1], (int) o[2], (int) o[3])) return (Runnable) o[4];
            }
            return null;
        }
    }

    /** Hover tooltip content. */
    public record Tip(String title, List<String> lines, int color) {}

    // ================= widgets =================
    /** Outlined action button in a state colour; returns hover. Active with an action ⇒ registers its click target. */
    public static boolean button(UiCanvas c, Hots hots, int x, int y, int w, int h, String label,
                                 int color, boolean active, int mx, int my, Runnable action) {
        boolean hover = in(mx, my, x, y, w, h);
        int border = active ? color : FAINT;
        c.fill(x, y, x + w, y + h, active && hover ? mix(0xF0141C28, a(color, 1.0), 0.18) : 0xF00E1620);
        outline(c, x, y, w, h, a(border, active ? (hover ? 0.95 : 0.6) : 0.35));
        c.fill(x, y, x + 2, y + h, a(border, active ? 0.9 : 0.4));
        float scale = 0.75f;
        // Narrow buttons under 24 px keep 2 px of padding for the label; wider ones keep 8.
        String s = fit(c, label, w - (w < 24 ? 2 : 8), scale);
        // Glyph height is taken as 8 * scale = 6 at 0.75, so a 14 px button puts the text at y +
        // 4. The extra +1 on x offsets the 2 px bar on the left edge.
        textC(c, s, x + w / 2 + 1, y + (h - Math.round(8 * scale)) / 2, active ? (hover ? WHITE : TEXT) : FAINT, scale);
        if (active && action != null) hots.add(x, y, w, h, action);
        return hover;
    }

    /** Tab button: selected fills with the state colour and a top bar, unselected tints on hover. */
    public static void tab(UiCanvas c, Hots hots, int x, int y, int w, int h, String label,
                           boolean selected, int color, int mx, int my, Runnable action) {
        boolean hover = in(mx, my, x, y, w, h);
        if (selected) {
            c.gradient(x, y, x + w, y + h, a(color, 0.30), a(color, 0.05));
            c.fill(x, y, x + w, y + 1, color);
        } else if (hover) {
            c.fill(x, y, x + w, y + h, a(color, 0.10));
        }
        textC(c, fit(c, label, w - 4, 0.85f), x + w / 2, y + (h - 7) / 2,
                selected ? WHITE : (hover ? TEXT : MID), 0.85f);
        // Unlike button, tab registers its region whatever its state, including when it is already
        // selected.
        hots.add(x, y, w, h, action);
    }

    /** Hover tooltip, clamped to the given area. */
    public static void tooltip(UiCanvas c, Tip tip, int mx, int my,
                               int areaX, int areaY, int areaR, int areaB) {
        if (tip == null) return;
        float scale = 0.8f;
        // The width is capped at 170 and at the area width minus 12, and lines wrap 12 px narrower
        // than that to leave room for padding.
        int maxW = Math.min(170, areaR - areaX - 12);
        List<String> wrapped = new ArrayList<>();
        for (String l : tip.lines()) wrapped.addAll(UiKit.wrap(c, l, maxW - 12, scale));
        int w = Math.max(UiKit.w(c, tip.title(), 0.85f), 0);
        for (String l : wrapped) w = Math.max(w, UiKit.w(c, l, scale));
        w = Math.min(maxW, w + 12);
        int lineStep = Math.round(10 * scale);
        // Height is 16 for the title plus lineStep per wrapped line; at scale 0.8 lineStep is 8,
        // so three lines give 40.
        int h = 16 + wrapped.size() * lineStep;
        int x = mx + 10, y = my + 8;
        // The box flips to the cursor's left if it would pass the right edge, and moves up if it
        // would pass the bottom. The final max() clamps run last, so the left and top bounds win
        // when the area is too small.
        if (x + w > areaR) x = mx - w - 8;
        if (y + h > areaB) y = areaB - h;
        x = Math.max(areaX, x);
        y = Math.max(areaY, y);
        c.fill(x, y, x + w, y + h, 0xF70A0E16);
        outline(c, x, y, w, h, a(TEXT, 0.28));
        corners(c, x, y, w, h, 4, tip.color());
        c.text(UiKit.fit(c, tip.title(), w - 10, 0.85f), x + 6, y + 4, WHITE, 0.85f);
        int ly = y + 14;
        for (String l : wrapped) {
            c.text(l, x + 6, ly, MID, scale);
            ly += lineStep;
        }
    }

    /** Transient status line, shown for 5s. */
    public static void toast(UiCanvas c, String msg, int color, long shownAt, int centerX, int y, int maxWidth) {
        // The canvas clock decides expiry, so shownAt must come from c.now() or a clock that
        // matches it. Once 5000 ms have passed, the toast simply stops drawing.
        if (msg == null || msg.isEmpty() || c.now() - shownAt >= 5000) return;
        float scale = 0.8f;
        String s = fit(c, msg, maxWidth - 14, scale);
        // The pill is the fitted text plus 7 px of padding on each side, 12 px tall and centred on
        // centerX.
        int w = w(c, s, scale) + 14;
        int x = centerX - w / 2;
        c.fill(x, y, x + w, y + 12, 0xF00A0E16);
        outline(c, x, y, w, 12, a(color, 0.75));
        c.text(s, x + 7, y + 3, color, scale);
    }
}
