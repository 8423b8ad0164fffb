// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.client.defense;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Shape drawing for the menus. Lines and dots draw into the glow pass opened by
 * {@link #beginGlow} (nothing outside one); arcs and polygons draw straight into the given
 * graphics. Every shape is filled plainly, pixel by pixel: a pixel is covered when its centre lies
 * inside the shape.
 */
public final class DefenseFx {
    /** Target of the open glow pass; null when none is open. */
    private static GuiGraphics glow;

    private DefenseFx() {
    }

    public static void beginGlow(GuiGraphics g) {
        glow = g;
    }

    public static void endGlow() {
        glow = null;
    }

    /** A segment of the given width. */
    public static void line(double x0, double y0, double x1, double y1, double width, int argb) {
        if (glow == null) return;
        double r = Math.max(0.5, width / 2);
        double dx = x1 - x0, dy = y1 - y0, len2 = dx * dx + dy * dy;
        fill(glow, Math.min(x0, x1) - r, Math.min(y0, y1) - r, Math.max(x0, x1) + r, Math.max(y0, y1) + r, argb,
                (px, py) -> {
                    double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x0) * dx + (py - y0) * dy) / len2));
                    double ex = px - (x0 + t * dx), ey = py - (y0 + t * dy);
                    return ex * ex + ey * ey <= r * r;
                });
    }

    /** A filled disc. */
    public static void dot(double x, double y, double radius, int argb) {
        if (glow == null) return;
        fill(glow, x - radius, y - radius, x + radius, y + radius, argb,
                (px, py) -> (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius);
    }

    /** The ring between radii r0 and r1, from angle a0 to a1 (radians, clockwise on screen). */
    public static void solidArc(GuiGraphics g, double cx, double cy, double r0, double r1, double a0, double a1, int argb) {
        double in = Math.min(r0, r1), out = Math.max(r0, r1), sweep = a1 - a0;
        fill(g, cx - out, cy - out, cx + out, cy + out, argb, (px, py) -> {
            double d2 = (px - cx) * (px - cx) + (py - cy) * (py - cy);
            if (d2 < in * in || d2 > out * out) return false;
            if (Math.abs(sweep) >= Math.PI * 2) return true;
            double from = sweep >= 0 ? a0 : a1;
            double rel = Math.atan2(py - cy, px - cx) - from;
            rel -= Math.floor(rel / (Math.PI * 2)) * Math.PI * 2;
            return rel <= Math.abs(sweep);
        });
    }

    /** A filled polygon; xy holds x, y of each corner in turn. */
    public static void poly(GuiGraphics g, int argb, double... xy) {
        int n = xy.length / 2;
        if (n < 3) return;
        double minX = xy[0], minY = xy[1], maxX = xy[0], maxY = xy[1];
        for (int i = 1; i < n; i++) {
            minX = Math.min(minX, xy[2 * i]);
            maxX = Math.max(maxX, xy[2 * i]);
            minY = Math.min(minY, xy[2 * i + 1]);
            maxY = Math.max(maxY, xy[2 * i + 1]);
        }
        fill(g, minX, minY, maxX, maxY, argb, (px, py) -> {
            boolean inside = false;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                double xi = xy[2 * i], yi = xy[2 * i + 1], xj = xy[2 * j], yj = xy[2 * j + 1];
                if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) inside = !inside;
            }
            return inside;
        });
    }

    private interface Cover {
        boolean test(double px, double py);
    }

    /** Fills the covered pixels of the box, one fill per run of covered pixels in a row. */
    private static void fill(GuiGraphics g, double x0, double y0, double x1, double y1, int argb, Cover cover) {
        int left = (int) Math.floor(x0), right = (int) Math.ceil(x1);
        int top = (int) Math.floor(y0), bottom = (int) Math.ceil(y1);
        for (int y = top; y < bottom; y++) {
            int run = Integer.MIN_VALUE;
            for (int x = left; x <= right; x++) {
                boolean in = x < right && cover.test(x + 0.5, y + 0.5);
                if (in && run == Integer.MIN_VALUE) run = x;
                if (!in && run != Integer.MIN_VALUE) {
                    g.m_280509_(run, y, x, y + 1, argb);
                    run = Integer.MIN_VALUE;
                }
            }
        }
    }
}
