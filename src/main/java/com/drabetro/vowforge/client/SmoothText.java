package com.drabetro.vowforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Text for {@link McCanvas}. Heavy text is the plain glyphs drawn again across one extra text
 * pixel to the right, so it advances one pixel further; width() adds that pixel, so measuring and
 * drawing stay in step.
 */
public final class SmoothText {
    private SmoothText() {}

    public static int width(Font f, String s, boolean heavy) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        return f.m_92895_(s) + (heavy ? 1 : 0);
    }

    /** Draws at the pose origin; the caller has already moved the pose and scaled it by scale. */
    public static void draw(GuiGraphics g, Font f, String s, int argb, boolean heavy, float scale) {
        if (!heavy) {
            g.m_280056_(f, s, 0, 0, argb, false);
            return;
        }
        // The copies sit at most one screen pixel apart, so the stroke stays solid when scaled up.
        // For example, scale 2 puts copies at 0, 0.5 and 1.
        int n = Math.max(1, (int) Math.ceil(scale));
        for (int i = 0; i <= n; i++) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_((float) i / n, 0, 0);
            g.m_280056_(f, s, 0, 0, argb, false);
            g.m_280168_().m_85849_();
        }
    }
}
