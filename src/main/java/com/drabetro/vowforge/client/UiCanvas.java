package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Pacts;

/** Per-frame draw surface. Primitive ops only — composite building blocks live in UiKit, animation math in
 *  Motion. */
public interface UiCanvas {
    // ---- primitives ----
    void fill(int x1, int y1, int x2, int y2, int color);

    void gradient(int x1, int y1, int x2, int y2, int ca, int cb);

    int width(String s);

    void text(String s, float x, float y, int color, float scale);

    /**
     * Heavy text falls back to the plain font. title() and titleW() both go through these two
     * methods, so drawing and measuring stay in step.
     */
    default void textHeavy(String s, float x, float y, int color, float scale) {
        text(s, x, y, color, scale);
    }

    default int widthHeavy(String s) {
        return width(s);
    }

    // ---- glow batch ----
    void glowBegin();

    /**
     * Closes the batch opened by glowBegin. UiKit.dashedDiamond wraps all its lines in one
     * begin/end pair, so every begin needs a matching end.
     */
    void glowEnd();

    // ---- line geometry ----
    void line(double x1, double y1, double x2, double y2, double width, int color);

    void dot(double x, double y, double size, int color);

    void arc(double cx, double cy, double radius, double startDeg, double sweepDeg, double width, int color);

    void poly(int color, double... xy);

    // ---- engravings ----
    void compIcon(Comp c, int x, int y, int sz, float alpha);

    void pactIcon(Pacts.Pact p, int x, int y, int sz, float alpha);

    // ---- clock + fade ----
    long now();

    /** Translate by (dx, dy), then scale, until {@link #pop()}. */
    void push(double dx, double dy, double scale);

    /**
     * Each pop must follow a matching push.
     */
    void pop();

    /** Sets the fade multiplier to {@code a}, clamped to 0..1, and returns the previous one. */
    double fade(double a);
}
