package com.drabetro.vowforge.client;

import java.util.Random;

/** Animation math for the canvas views: clocks, springs, easing, and small 3D glyphs drawn through
 *  {@link UiCanvas}. */
public final class Motion {
    private Motion() {}

    // ================= time and easing =================
    /** Canvas time in seconds. */
    public static double sec(UiCanvas c) {
        return c.now() / 1000.0;
    }

    /** Fractional part in 0..1; negative inputs wrap, so -0.25 gives 0.75. */
    public static double frac(double x) {
        return x - Math.floor(x);
    }

    private static double clamp(double x) {
        return Math.max(0, Math.min(1, x));
    }

    /** Ease-out cubic over clamped progress: quick start, soft landing. */
    private static double ease(double p) {
        double q = 1 - clamp(p);
        return 1 - q * q * q;
    }

    /** Ease-out with a small overshoot (about 10% near p = 0.6) before settling at 1. Input is
     *  clamped to 0..1, so ages past the end read as 1. */
    public static double back(double p) {
        double q = clamp(p) - 1;
        return 1 + 2.70158 * q * q * q + 1.70158 * q * q;
    }

    /** Typewriter reveal: the first {@code p} (0..1, clamped) of {@code s}. */
    public static String typed(String s, double p) {
        return s.substring(0, (int) Math.round(s.length() * clamp(p)));
    }

    /** The canvas's current fade, read by setting it and putting it back. */
    public static double fadeOf(UiCanvas c) {
        double f = c.fade(1);
        c.fade(f);
        return f;
    }

    /** {@code argb} with its own alpha scaled by {@code k}. */
    private static int scaleA(int argb, double k) {
        return UiKit.a(argb, (argb >>> 24) / 255.0 * k);
    }

    /** Seconds since a start. A clock never started reads as finished; reset() arms it to start on
     *  its next read, restart() starts it now. */
    public static final class Clock {
        private static final long NEVER = Long.MIN_VALUE;
        private long start = NEVER;
        private boolean armed;

        public void reset() {
            armed = true;
        }

        public void restart(UiCanvas c) {
            armed = false;
            start = c.now();
        }

        public double age(UiCanvas c) {
            if (armed) restart(c);
            // A never-started clock is a long way past every entrance window.
            return start == NEVER ? 1e9 : (c.now() - start) / 1000.0;
        }

        /** Eased 0..1 progress through the window from {@code delay} s lasting {@code dur} s. */
        public double in(UiCanvas c, double delay, double dur) {
            return ease((age(c) - delay) / dur);
        }
    }

    /** A damped spring easing toward a target, stepped by canvas time. */
    public static final class Spring {
        private final double k, damp;
        private double x;
        private long last = Long.MIN_VALUE;
        /** Velocity in units per second. */
        public double vel;

        /** Stiffness {@code k} with a damping ratio of 0.5: settles with a small wobble. */
        public Spring(double k) {
            this(k, 0.5);
        }

        /** Stiffness {@code k} and damping ratio (1 settles without overshoot). */
        public Spring(double k, double ratio) {
            this.k = k;
            this.damp = 2 * ratio * Math.sqrt(k);
        }

        /** Steps toward {@code target} and returns the value. The first call starts at the target. */
        public double to(UiCanvas c, double target) {
            long now = c.now();
            if (last == Long.MIN_VALUE) {
                last = now;
                vel = 0;
                return x = target;
            }
            // Gaps are capped at 0.1 s, so a screen reopened later doesn't jump; 4 ms sub-steps
            // keep stiff springs stable.
            double dt = Math.max(0, Math.min(0.1, (now - last) / 1000.0));
            last = now;
            int n = (int) Math.ceil(dt / 0.004);
            for (int i = 0; i < n; i++) {
                vel += (k * (target - x) - damp * vel) * dt / n;
                x += vel * dt / n;
            }
            return x;
        }
    }

    // ================= entrances =================
    /** Starts an entrance: slides in from side {@code dir} (-1 left, 1 right) by up to
     *  {@code dist} px and fades with progress {@code p}. Returns the token for endIn. */
    public static double beginIn(UiCanvas c, double p, double dir, double dist) {
        c.push(dir * (1 - p) * dist, 0, 1);
        return c.fade(fadeOf(c) * p);
    }

    /** Starts a zoom-pop about (cx, cy): 0.85 to full size with a slight overshoot, fading with
     *  {@code p}. Returns the token for endIn. */
    public static double beginPop(UiCanvas c, double p, double cx, double cy) {
        double s = 0.85 + 0.15 * back(p);
        // The canvas translates then scales, so this offset keeps (cx, cy) in place.
        c.push(cx * (1 - s), cy * (1 - s), s);
        return c.fade(fadeOf(c) * p);
    }

    /** Ends beginIn or beginPop: restores the fade and pops the pose. */
    public static void endIn(UiCanvas c, double token) {
        c.fade(token);
        c.pop();
    }

    /** Page header: the title types itself in, then the subtitle fades in below it. */
    public static void header(UiCanvas c, Clock clock, String title, String sub, int x, int y,
                              float scale, int titleColor, int subColor) {
        UiKit.title(c, typed(title, (clock.age(c) - 0.05) / 0.4), x, y, titleColor, scale);
        double f = c.fade(fadeOf(c) * clock.in(c, 0.25, 0.5));
        // A line of heavy text is 9 px at scale 1, so the subtitle sits 3 px below the title.
        c.text(sub, x, y + Math.round(9 * scale) + 3, subColor, 0.6f);
        c.fade(f);
    }

    // ================= 3D glyphs =================
    /**
     * Where a glyph sits: centre, size in px (the unit model's radius), then turns in radians: spin
     * about its own vertical axis, tilt of its top toward the viewer, roll in the screen plane.
     * Screen y grows downward.
     */
    public record Pose(double x, double y, double size, double spin, double tilt, double roll) {
        /** A point of the unit model as {screen x, screen y, depth (negative is nearer the viewer),
         *  perspective scale}. */
        double[] project(double px, double py, double pz) {
            double ca = Math.cos(spin), sa = Math.sin(spin);
            double cb = Math.cos(tilt), sb = Math.sin(tilt);
            double cc = Math.cos(roll), sc = Math.sin(roll);
            double x1 = px * ca + pz * sa, z1 = pz * ca - px * sa;
            double y2 = py * cb - z1 * sb, z2 = py * sb + z1 * cb;
            double x3 = x1 * cc - y2 * sc, y3 = x1 * sc + y2 * cc;
            // Mild perspective: near points grow up to 15%, far ones shrink as much.
            double s = 1 - 0.15 * z2;
            return new double[]{x + x3 * size * s, y + y3 * size * s, z2, s};
        }
    }

    /** A convex solid of the unit model, centred on the origin: vertices and triangular faces. */
    public record Shape(double[][] v, int[][] faces) {}

    public static final Shape OCTA = new Shape(
            new double[][]{{0, -1, 0}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 0, -1}, {0, 1, 0}},
            new int[][]{{0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 1}, {5, 1, 2}, {5, 2, 3}, {5, 3, 4}, {5, 4, 1}});
    /** Apex up on screen. */
    public static final Shape TETRA_UP = tetra(-1);
    public static final Shape TETRA_DOWN = tetra(1);

    private static Shape tetra(double apex) {
        // The base sits at -apex/3 with radius √8/3, so all four vertices are 1 from the origin.
        double[][] v = new double[4][];
        v[0] = new double[]{0, apex, 0};
        for (int i = 0; i < 3; i++) {
            double a = i * 2 * Math.PI / 3;
            v[i + 1] = new double[]{Math.cos(a) * 0.9428, -apex / 3, Math.sin(a) * 0.9428};
        }
        return new Shape(v, new int[][]{{0, 1, 2}, {0, 2, 3}, {0, 3, 1}, {1, 2, 3}});
    }

    private static double[][] project(Shape s, Pose p) {
        double[][] q = new double[s.v().length][];
        for (int i = 0; i < q.length; i++) q[i] = p.project(s.v()[i][0], s.v()[i][1], s.v()[i][2]);
        return q;
    }

    /** Outward unit normal of face t in view space, or null when the face has collapsed. */
    private static double[] normal(double[][] q, int[] t, Pose p) {
        double[] a = q[t[0]], b = q[t[1]], d = q[t[2]];
        // Depth is in model units; times size it matches the screen coordinates.
        double ux = b[0] - a[0], uy = b[1] - a[1], uz = (b[2] - a[2]) * p.size();
        double vx = d[0] - a[0], vy = d[1] - a[1], vz = (d[2] - a[2]) * p.size();
        double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 1e-9) return null;
        // The solid is centred on the pose, so an outward normal points away from it.
        double out = nx * ((a[0] + b[0] + d[0]) / 3 - p.x()) + ny * ((a[1] + b[1] + d[1]) / 3 - p.y())
                + nz * (a[2] + b[2] + d[2]) / 3 * p.size();
        if (out < 0) len = -len;
        return new double[]{nx / len, ny / len, nz / len};
    }

    /** Edge states by vertex pair (lower index first): 0 none, 1 hidden, 2 on a face toward the
     *  viewer. */
    private static int[][] edges(Shape s, double[][] q, Pose p) {
        int[][] e = new int[q.length][q.length];
        for (int[] t : s.faces()) {
            double[] n = normal(q, t, p);
            int state = n != null && n[2] < 0 ? 2 : 1;
            for (int k = 0; k < 3; k++) {
                int i = Math.min(t[k], t[(k + 1) % 3]), j = Math.max(t[k], t[(k + 1) % 3]);
                e[i][j] = Math.max(e[i][j], state);
            }
        }
        return e;
    }

    /** A shaded solid: faces toward the viewer filled in {@code fill} at {@code fillAlpha}, lit
     *  from the upper left; glowing edges in {@code edge} at {@code edgeAlpha}, hidden ones faint;
     *  everything times {@code alpha}. */
    public static void solid(UiCanvas c, Shape s, Pose p, int fill, int edge, double fillAlpha,
                             double edgeAlpha, double alpha) {
        if (alpha <= 0 || p.size() <= 0) return;
        double[][] q = project(s, p);
        if (fillAlpha > 0) {
            for (int[] t : s.faces()) {
                double[] n = normal(q, t, p);
                if (n == null || n[2] >= 0) continue;
                double lit = Math.max(0, -0.42 * n[0] - 0.57 * n[1] - 0.71 * n[2]);
                int col = UiKit.mix(fill, fill | 0xFFFFFF, 0.35 * lit * lit);
                c.poly(scaleA(col, fillAlpha * alpha * (0.45 + 0.55 * lit)),
                        q[t[0]][0], q[t[0]][1], q[t[1]][0], q[t[1]][1], q[t[2]][0], q[t[2]][1]);
            }
        }
        int[][] e = edges(s, q, p);
        c.glowBegin();
        for (int i = 0; i < q.length; i++) {
            for (int j = i + 1; j < q.length; j++) {
                if (e[i][j] > 0) c.line(q[i][0], q[i][1], q[j][0], q[j][1], 1.0,
                        scaleA(edge, edgeAlpha * alpha * (e[i][j] == 2 ? 1 : 0.3)));
            }
        }
        c.glowEnd();
    }

    /** An unfilled solid: four dashes per edge, crawling along it with time {@code t}. */
    public static void dashedSolid(UiCanvas c, Shape s, Pose p, int color, double t, double alpha) {
        if (alpha <= 0 || p.size() <= 0) return;
        double[][] q = project(s, p);
        int[][] e = edges(s, q, p);
        double off = frac(t * 0.6);
        c.glowBegin();
        for (int i = 0; i < q.length; i++) {
            for (int j = i + 1; j < q.length; j++) {
                if (e[i][j] == 0) continue;
                int col = scaleA(color, alpha * (e[i][j] == 2 ? 1 : 0.35));
                for (int d = 0; d < 4; d++) {
                    // Each dash covers 13% of the edge; the last one is cut at the vertex.
                    double f0 = (d + off) / 4, f1 = Math.min(1, f0 + 0.13);
                    c.line(q[i][0] + (q[j][0] - q[i][0]) * f0, q[i][1] + (q[j][1] - q[i][1]) * f0,
                            q[i][0] + (q[j][0] - q[i][0]) * f1, q[i][1] + (q[j][1] - q[i][1]) * f1, 1.0, col);
                }
            }
        }
        c.glowEnd();
    }

    /** A ring of radius {@code r} (in pose sizes), facing the viewer at rest: the near half at
     *  {@code front} alpha, the far half at {@code back}, blended by depth. */
    public static void ring(UiCanvas c, Pose p, double r, double width, int color, double front, double back) {
        if (r <= 0 || p.size() <= 0) return;
        double[] prev = p.project(r, 0, 0);
        c.glowBegin();
        for (int i = 1; i <= 48; i++) {
            double a = i * Math.PI / 24;
            double[] q = p.project(r * Math.cos(a), r * Math.sin(a), 0);
            // Segment depth from -1 (nearest) to 1 (farthest).
            double d = (prev[2] + q[2]) / (2 * r);
            c.line(prev[0], prev[1], q[0], q[1], width, scaleA(color, back + (front - back) * (0.5 - 0.5 * d)));
            prev = q;
        }
        c.glowEnd();
    }

    /** The point at {@code angle} on the ring drawn by ring(): {x, y, depth (negative is near),
     *  perspective scale}. */
    public static double[] onRing(Pose p, double r, double angle) {
        return p.project(r * Math.cos(angle), r * Math.sin(angle), 0);
    }

    // ================= flat effects =================
    /** Flat dashed circle: {@code n} dashes, each filling {@code dash} (0..1) of its slot, turned by
     *  {@code phase} radians. */
    public static void dashedRing(UiCanvas c, double cx, double cy, double r, double width, int n,
                                  double dash, double phase, int color) {
        if (n <= 0 || r <= 0) return;
        double span = 2 * Math.PI / n * dash;
        // Long dashes bend: each is drawn as chords of about 4 px.
        int steps = Math.max(1, (int) Math.ceil(r * span / 4));
        c.glowBegin();
        for (int i = 0; i < n; i++) {
            double a0 = phase + i * 2 * Math.PI / n;
            for (int k = 0; k < steps; k++) {
                double b0 = a0 + span * k / steps, b1 = a0 + span * (k + 1) / steps;
                c.line(cx + Math.cos(b0) * r, cy + Math.sin(b0) * r,
                        cx + Math.cos(b1) * r, cy + Math.sin(b1) * r, width, color);
            }
        }
        c.glowEnd();
    }

    /** A glowing line: a faint halo three times as wide under the core. Draws inside the caller's
     *  glow pass. */
    public static void beam(UiCanvas c, double x1, double y1, double x2, double y2, double width,
                            int color, double alpha) {
        c.line(x1, y1, x2, y2, width * 3, scaleA(color, 0.18 * alpha));
        c.line(x1, y1, x2, y2, width, scaleA(color, alpha));
    }

    /** A glint running left to right along row {@code y} from x to x + w, once every 3 s;
     *  {@code phase} shifts it by that share of the period. */
    public static void sweep(UiCanvas c, double x, double y, double w, double t, double phase,
                             int color, double alpha) {
        // The glint crosses during the first 40% of each period and rests for the remainder.
        double f = frac(t / 3.0 + phase) / 0.4;
        if (f >= 1 || w <= 0 || alpha <= 0) return;
        double len = Math.min(36, w * 0.4);
        double head = x + (w + len) * f;
        c.glowBegin();
        // Four pieces, brightening toward the head, clipped to the row.
        for (int i = 0; i < 4; i++) {
            double a = Math.max(x, head - len * (4 - i) / 4), b = Math.min(x + w, head - len * (3 - i) / 4);
            if (b > a) c.line(a, y + 0.5, b, y + 0.5, 1.2, scaleA(color, alpha * (i + 1) / 4));
        }
        c.glowEnd();
    }

    /** {@code n} stars scattered over the box by {@code seed}, drifting slowly upward and
     *  twinkling. */
    public static void stars(UiCanvas c, double x, double y, double w, double h, double t, int n,
                             int color, long seed) {
        Random r = new Random(seed);
        c.glowBegin();
        for (int i = 0; i < n; i++) {
            double sx = x + r.nextDouble() * w;
            // Each star climbs the box at its own pace and wraps to the bottom.
            double sy = y + h * frac(r.nextDouble() - t * (0.004 + 0.008 * r.nextDouble()));
            double tw = 0.5 + 0.5 * Math.sin(t * (0.8 + 1.6 * r.nextDouble()) + i * 2.1);
            c.dot(sx, sy, 1.0 + 1.2 * r.nextDouble(), scaleA(color, 0.15 + 0.45 * tw));
        }
        c.glowEnd();
    }

    /** {@code n} motes drawn in from radius {@code r} to the centre, fading in and out on the way. */
    public static void inflow(UiCanvas c, double cx, double cy, double r, double t, int n, int color,
                              double alpha) {
        if (alpha <= 0) return;
        c.glowBegin();
        for (int i = 0; i < n; i++) {
            double f = frac(t * 0.35 + (double) i / n);   // 0 at the rim, 1 at the centre
            // The golden angle spreads the motes evenly; the slow turn swirls them.
            double a = i * 2.39996 + t * 0.2;
            double d = r * (1 - f), d2 = Math.min(r, d + 5);
            double o = alpha * Math.sin(Math.PI * f);
            double ca = Math.cos(a), sa = Math.sin(a);
            c.line(cx + ca * d2, cy + sa * d2, cx + ca * d, cy + sa * d, 0.8, scaleA(color, 0.5 * o));
            c.dot(cx + ca * d, cy + sa * d, 1.6, scaleA(color, o));
        }
        c.glowEnd();
    }

    /** A one-shot flash over the first second of {@code age}: a ring swelling to radius {@code r}
     *  round a fading core. */
    public static void bloom(UiCanvas c, double x, double y, double age, double r, int color) {
        if (age < 0 || age >= 1) return;
        double k = 1 - age;
        ring(c, new Pose(x, y, r * ease(age), 0, 0, 0), 1, 1.5, color, k, k);
        c.glowBegin();
        c.dot(x, y, r * 0.6 * (0.5 + age), scaleA(color, 0.5 * k * k));
        c.glowEnd();
    }

    /** Selection reticle: four arcs turning round (x, y) at radius {@code r}, each with an outward
     *  tick. */
    public static void reticle(UiCanvas c, double x, double y, double r, double t, int color, double alpha) {
        int col = scaleA(color, alpha);
        double turn = t * 0.8;
        dashedRing(c, x, y, r, 1.2, 4, 0.3, turn, col);
        c.glowBegin();
        for (int i = 0; i < 4; i++) {
            // The middle of arc i: it starts at turn + i·90° and spans 30% of 90°.
            double a = turn + i * Math.PI / 2 + 0.15 * Math.PI / 2;
            c.line(x + Math.cos(a) * (r + 1.5), y + Math.sin(a) * (r + 1.5),
                    x + Math.cos(a) * (r + 4.5), y + Math.sin(a) * (r + 4.5), 1.0, col);
        }
        c.glowEnd();
    }
}
