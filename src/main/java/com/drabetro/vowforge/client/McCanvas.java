/*
 * Implements the UI canvas on top of a GuiGraphics. Rectangles, gradients and text go straight to
 * the graphics, while lines and dots draw only inside a glow pass through DefenseFx. Arcs,
 * polygons and icons draw only outside a glow pass. The object holds state across calls: fade
 * scales the alpha of every color, glowing tracks an open pass, and depth counts the transforms
 * opened by push(). finish() closes all three at the end of a frame.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Pacts;
import com.stovetoptoad.jujutsuslop.client.defense.DefenseFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Renders canvas calls into a {@link GuiGraphics}, applying the current fade to every color.
 */
public final class McCanvas implements UiCanvas {

    private final GuiGraphics g;
    private final Font f;
    private boolean glowing;
    private double fade = 1;
    private int depth;

    private McCanvas(GuiGraphics g) {
        this.g = g;
        this.f = Minecraft.m_91087_().f_91062_;
    }

    public static McCanvas of(GuiGraphics g) {
        return new McCanvas(g);
    }

    /** Scales the alpha of argb by the current fade. */
    private int withFade(int argb) {
        // With fade at 0.5, an alpha of 0xFF becomes round(127.5) = 128, or 0x80. A result of zero
        // returns 0 for the whole color, which every caller treats as invisible.
        if (fade >= 0.999) {
            return argb;
        }
        int a = (int) Math.round((argb >>> 24) * Math.max(0, fade));
        return a <= 0 ? 0 : (a << 24) | (argb & 0x00FFFFFF);
    }

    @Override
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        argb = withFade(argb);
        if (x1 <= x0 || y1 <= y0 || argb >>> 24 == 0) {
            return;       // never emit an empty or invisible quad
        }
        g.m_280509_(x0, y0, x1, y1, argb);
    }

    @Override
    public void gradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        top = withFade(top);
        bottom = withFade(bottom);
        // A gradient is drawn if either end is still visible after fading.
        if (x1 <= x0 || y1 <= y0 || (top >>> 24 == 0 && bottom >>> 24 == 0)) {
            return;
        }
        g.m_280024_(x0, y0, x1, y1, top, bottom);
    }

    @Override
    public int width(String text) {
        return SmoothText.width(f, text, false);
    }

    @Override
    public int widthHeavy(String text) {
        return SmoothText.width(f, text, true);
    }

    @Override
    public void textHeavy(String text, float x, float y, int argb, float scale) {
        draw(text, x, y, argb, scale, true);
    }

    @Override
    public void text(String text, float x, float y, int argb, float scale) {
        draw(text, x, y, argb, scale, false);
    }

    /** Skips empty text and text that is nearly invisible after fading. */
    private void draw(String text, float x, float y, int argb, float scale, boolean heavy) {
        argb = withFade(argb);
        // An alpha of 6 or less after fading counts as invisible.
        if (text == null || text.isEmpty() || argb >>> 24 <= 6) {
            return;
        }
        // Translating before scaling keeps the text's top-left corner at (x, y) at any scale.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        if (scale != 1) {
            g.m_280168_().m_85841_(scale, scale, 1f);
        }
        SmoothText.draw(g, f, text, argb, heavy, scale);
        g.m_280168_().m_85849_();
    }

    @Override
    public void glowBegin() {
        // Calling this twice opens only one pass, and glowEnd() likewise closes one at most.
        if (!glowing) {
            glowing = true;
            DefenseFx.beginGlow(g);
        }
    }

    @Override
    public void glowEnd() {
        if (glowing) {
            glowing = false;
            DefenseFx.endGlow();
        }
    }

    @Override
    public void line(double x0, double y0, double x1, double y1, double width, int argb) {
        argb = withFade(argb);
        if (!glowing || argb >>> 24 == 0) {
            return;       // lines draw only inside a glow pass
        }
        DefenseFx.line(x0, y0, x1, y1, width, argb);
    }

    @Override
    public void dot(double x, double y, double radius, int argb) {
        argb = withFade(argb);
        if (!glowing || argb >>> 24 == 0 || radius <= 0.05) {
            return;
        }
        DefenseFx.dot(x, y, radius, argb);
    }

    @Override
    public void arc(double cx, double cy, double r0, double r1, double a0, double a1, int argb) {
        argb = withFade(argb);
        if (glowing || argb >>> 24 == 0) {
            return;   // solid arcs draw only outside a glow pass
        }
        DefenseFx.solidArc(g, cx, cy, r0, r1, a0, a1, argb);
    }

    @Override
    public void poly(int argb, double... xy) {
        argb = withFade(argb);
        if (glowing || argb >>> 24 == 0 || (xy.length != 6 && xy.length != 8)) {
            return;   // three or four points, only outside a glow pass
        }
        DefenseFx.poly(g, argb, xy);
    }

    @Override
    public void compIcon(Comp comp, int x, int y, int size, float alpha) {
        // The drawn alpha is alpha times fade, so fade 0.5 with alpha 1 draws at 0.5, which
        // Icon.draw also dims. Icons at a combined alpha of 0.02 or less are skipped.
        if (comp == null || glowing || fade * alpha <= 0.02) {
            return;
        }
        Icons.comp(comp).draw(g, x, y, size, (float) (alpha * Math.min(1, fade)));
    }

    @Override
    public void pactIcon(Pacts.Pact pact, int x, int y, int size, float alpha) {
        if (pact == null || glowing || fade * alpha <= 0.02) {
            return;
        }
        Icons.pact(pact).draw(g, x, y, size, (float) (alpha * Math.min(1, fade)));
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void push(double dx, double dy, double scale) {
        // An open glow pass is closed before the transform changes and reopened afterwards, so it
        // runs under the new transform.
        boolean was = glowing;
        glowEnd();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float) dx, (float) dy, 0);
        if (scale != 1) {
            g.m_280168_().m_85841_((float) scale, (float) scale, 1f);
        }
        depth++;
        if (was) {
            glowBegin();
        }
    }

    @Override
    public void pop() {
        // A pop with no matching push is ignored, so it can never unwind a transform the canvas
        // did not open.
        if (depth > 0) {
            boolean was = glowing;
            glowEnd();
            g.m_280168_().m_85849_();
            depth--;
            if (was) {
                glowBegin();
            }
        }
    }

    @Override
    public double fade(double a) {
        // The value is clamped to 0..1, so fade(1.4) stores 1. The previous value is returned so
        // the caller can restore it.
        double prev = fade;
        fade = Math.max(0, Math.min(1, a));
        return prev;
    }

    /** End of frame: close any open glow and unwind unclosed transforms. */
    public void finish() {
        glowEnd();
        while (depth > 0) {
            g.m_280168_().m_85849_();
            depth--;
        }
        // Resetting fade lets the next frame start fully opaque, even if a caller left it lowered.
        fade = 1;
    }
}
