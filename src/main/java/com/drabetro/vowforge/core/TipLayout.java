package com.drabetro.vowforge.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Wraps long tooltip text to a readable column width and splits it into
 * column-major columns so a tall tooltip becomes side-by-side sections.
 */
public final class TipLayout {
    public static final int PAD = 6, TITLE_H = 12, LINE_H = 10, MARGIN = 4, GAP = 10, MAX_COLS = 3;
    public static final int CURSOR = 10;

    /** Wrap ceiling: widthPct of the screen, at least 150, within the usable width, never below 60. */
    public static int maxTextWidth(int screenW) {
        // Example: a 400 px screen gives 200 (50%); a 100 px screen wants 150 but is held to the
        // usable 80.
        return Math.max(60, Math.min(screenW - 2 * MARGIN - PAD * 2, Math.max(150, screenW * widthPct / 100)));
    }
    /**
     * Read on every call, so a change applies to the next layout.
     */
    public static volatile int widthPct = 50;

    public final List<String> title = new ArrayList<>();
    public final List<List<String>> cols = new ArrayList<>();
    public int colW, x, y, w, h;
    public float scale = 1f;   // <1 only when the layout is larger than the screen
    /** >0 when the overflow was truncated with an "… N more lines" sentinel. */
    public int truncated;
    public int icon;         // >0: a sprite of this edge is drawn before the title text

    /** Title text is indented to clear the icon. */
    public int titleX() { return icon > 0 ? icon + 4 : 0; }
    /**
     * With an icon the title block is at least icon + 2 tall, even for a one-line title.
     */
    public int titleBlock() { return icon > 0 ? Math.max(title.size() * LINE_H, icon + 2) : title.size() * LINE_H; }

    /** Width/height the laid-out columns need, before any screen fit. */
    int rawW() { return PAD * 2 + cols.size() * colW + (cols.size() - 1) * GAP; }
    int rawH() {
        int mx = 0;
        for (List<String> c : cols) mx = Math.max(mx, c.size());
        // Ends with PAD but subtracts LINE_H − 8, which is 2 px with LINE_H at 10.
        return PAD + titleBlock() + PAD / 2 + mx * LINE_H + PAD - (LINE_H - 8);
    }

    public static final float MIN_SCALE = 0.5f;

    public static TipLayout of(String title, List<String> lines, ToIntFunction<String> width,
                               int screenW, int screenH, int mx, int my) { return of(title, lines, width, screenW, screenH, mx, my, 0); }

    /** Lays text out in up to MAX_COLS columns, taking the first that fits the screen,
     *  then shrinks (down to MIN_SCALE) and truncates if it still doesn't fit. */
    public static TipLayout of(String title, List<String> lines, ToIntFunction<String> width,
                               int screenW, int screenH, int mx, int my, int icon) {
        int outerH = screenH - 2 * MARGIN, outerW = screenW - 2 * MARGIN;
        int base = maxTextWidth(screenW);
        TipLayout best = null;
        // Takes the first column count that fits unscaled; if none does, keeps the shortest layout
        // tried.
        for (int cols = 1; cols <= MAX_COLS; cols++) {
            int cw = cols == 1 ? base                                        // 1 col: the readable ceiling
                    : Math.min(base, (outerW - PAD * 2 - (cols - 1) * GAP) / cols); // multi: as wide as fits, capped by it
            // Stops adding columns once each would be under 90 px; one column is always tried.
            if (cw < 90 && cols > 1) break;                                  // columns too skinny to read
            TipLayout t = build(title, lines, width, cw, cols, icon);
            if (best == null || t.rawH() < best.rawH()) best = t;
            if (t.rawH() <= outerH && t.rawW() <= outerW) { best = t; break; } // fits unscaled
        }
        // Shrink only if the content outgrows the screen.
        float s = Math.min(1f, Math.min((float) outerH / best.rawH(), (float) outerW / best.rawW()));
        // Never shrink below MIN_SCALE: truncate the tail instead.
        if (s < MIN_SCALE) {
            // Lines per column that make rawH equal outerH / MIN_SCALE, i.e. exactly outerH once
            // drawn at half scale; at least one.
            int rawLinesPerCol = Math.max(1, (int) ((outerH / MIN_SCALE - PAD - best.titleBlock() - PAD / 2 - PAD + LINE_H - 8) / LINE_H));
            // flatten, append a sentinel, re-split across the existing columns
            List<String> flat = new ArrayList<>();
            for (List<String> c : best.cols) flat.addAll(c);
            // One slot is kept for the "more lines" sentinel; if everything fits, nothing is
            // dropped.
            int keep = rawLinesPerCol * best.cols.size() - 1; // reserve one slot for the sentinel
            if (flat.size() > keep) {
                int dropped = flat.size() - keep;
                List<String> shown = new ArrayList<>(flat.subList(0, keep));
                shown.add("… " + dropped + " more lines");
                best.cols.clear();
                // The re-split fills columns of rawLinesPerCol in order, so a short tail may leave
                // fewer columns.
                for (int i = 0; i < shown.size(); i += rawLinesPerCol)
                    best.cols.add(new ArrayList<>(shown.subList(i, Math.min(shown.size(), i + rawLinesPerCol))));
                best.truncated = dropped;
            }
            s = Math.min(1f, Math.min((float) outerH / best.rawH(), (float) outerW / best.rawW()));
        }
        best.scale = Math.max(MIN_SCALE, s); best.w = (int) Math.ceil(best.rawW() * best.scale); best.h = (int) Math.ceil(best.rawH() * best.scale);
        // Placed 10 px right of and below the cursor, flipped to the other side where it would
        // cross the margin, then clamped on screen.
        best.x = mx + CURSOR; best.y = my + CURSOR;
        if (best.x + best.w > screenW - MARGIN) best.x = mx - CURSOR - best.w;
        if (best.y + best.h > screenH - MARGIN) best.y = my - CURSOR - best.h;
        best.x = Math.max(MARGIN, Math.min(best.x, screenW - MARGIN - best.w));
        best.y = Math.max(MARGIN, Math.min(best.y, screenH - MARGIN - best.h));
        return best;
    }

    private static TipLayout build(String title, List<String> lines, ToIntFunction<String> width, int cw, int cols, int icon) {
        TipLayout t = new TipLayout(); t.icon = icon;
        // The title spans the full block of columns.
        int tw = cols == 1 ? cw : cw * cols + GAP * (cols - 1);
        t.title.addAll(wrap(title, width, Math.max(40, tw - t.titleX())));
        // wrap every line at the column width, then distribute the sequence across columns
        List<String> all = new ArrayList<>();
        for (String l : lines) all.addAll(wrap(l, width, cw));
        // Ceiling division: 7 lines over 3 columns gives 3, 3, 1.
        int per = (all.size() + cols - 1) / Math.max(1, cols);
        for (int c = 0; c < cols; c++) {
            int a = c * per, b = Math.min(all.size(), a + per);
            // Empty columns are dropped except the first: 4 lines over 3 columns gives 2 and 2, so
            // fewer columns than asked.
            if (a < b || c == 0) t.cols.add(new ArrayList<>(all.subList(Math.min(a, all.size()), Math.max(a, b))));
        }
        int used = 0; for (List<String> c : t.cols) for (String s : c) used = Math.max(used, width.applyAsInt(s));
        t.colW = Math.max(1, Math.min(cw, used)); // 1 col: content width (panel follows the text); multi: uniform
        if (t.cols.size() > 1) t.colW = cw;
        // If the title still outgrows the chosen width, widen the columns evenly.
        int titleW = 0; for (String s : t.title) titleW = Math.max(titleW, width.applyAsInt(s) + t.titleX());
        int colsW = t.cols.size() * t.colW + GAP * (t.cols.size() - 1);
        // Extra width is split across columns rounding up, so the columns together cover the
        // title.
        if (titleW > colsW) t.colW += (titleW - colsW + t.cols.size() - 1) / t.cols.size();
        return t;
    }

    /** Soft-wrap one line to {@code maxW} px; words wider than a line are hard-broken, and
     *  continuations keep the line's leading indent plus a two-space hang. */
    public static List<String> wrap(String s, ToIntFunction<String> width, int maxW) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        // A line that fits is returned unchanged, indent included.
        if (width.applyAsInt(s) <= maxW) { out.add(s); return out; }
        // continuation indent = the source line's own leading spaces (+2 for the hang)
        int ind = 0; while (ind < s.length() && s.charAt(ind) == ' ') ind++;
        String indent = s.substring(0, ind) + "  ";
        // The hang indent is dropped when it is wider than a third of maxW.
        if (width.applyAsInt(indent) > maxW / 3) indent = ""; // no room to hang-indent
        // Words wrap whole; a word that doesn't fit even on a fresh line is cut into pieces.
        String[] words = s.substring(ind).split(" ");
        StringBuilder cur = new StringBuilder(s.substring(0, ind));
        boolean fresh = true; // no word placed on the current line yet
        for (String wd : words) {
            String cand = fresh ? cur + wd : cur + " " + wd;
            if (width.applyAsInt(cand) <= maxW) { cur = new StringBuilder(cand); fresh = false; continue; }
            if (!fresh) { out.add(cur.toString()); cur = new StringBuilder(indent); fresh = true; }
            String piece = wd;
            // Cuts each piece as long as fits but never under one character, so the loop always
            // advances even if one glyph exceeds maxW.
            while (width.applyAsInt(cur + piece) > maxW) {
                int k = piece.length();
                while (k > 1 && width.applyAsInt(cur + piece.substring(0, k)) > maxW) k--;
                out.add(cur + piece.substring(0, k));
                piece = piece.substring(k);
                cur = new StringBuilder(indent);
            }
            cur.append(piece);
            fresh = false;
        }
        // A trailing indent-only line is not emitted.
        if (cur.length() > 0 && !cur.toString().isBlank()) out.add(cur.toString());
        return out;
    }
}
