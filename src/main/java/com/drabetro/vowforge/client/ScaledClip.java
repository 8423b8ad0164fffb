/*
 * Maps a GUI rectangle through the current pose matrix to find its on-screen box, and shortens
 * text with an ellipsis to fit a given width.
 */
package com.drabetro.vowforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Scissor rectangles after applying the current pose transform. */
public final class ScaledClip {
    private static final String ELLIPSIS = "…";

    private ScaledClip() {
    }

    public static void enable(GuiGraphics gfx, int x1, int y1, int x2, int y2) {
        // The pose matrix is copied so that transforming the corners cannot change the live pose.
        Matrix4f m = new Matrix4f(gfx.m_280168_().m_85850_().m_252922_());
        Vector4f a = m.transform(new Vector4f(x1, y1, 0, 1));
        Vector4f b = m.transform(new Vector4f(x2, y2, 0, 1));
        // Min and max keep the rectangle ordered even if the transform flips an axis. Floor and
        // ceil round outward so partly covered pixels stay inside.
        gfx.m_280588_((int) Math.floor(Math.min(a.x(), b.x())),
                (int) Math.floor(Math.min(a.y(), b.y())),
                (int) Math.ceil(Math.max(a.x(), b.x())),
                (int) Math.ceil(Math.max(a.y(), b.y())));
    }

    public static String fit(Font font, String text, int width) {
        // Null becomes an empty string; text that already fits is returned unchanged.
        if (text == null || text.isEmpty() || font.m_92895_(text) <= width) return text == null ? "" : text;
        int room = width - font.m_92895_(ELLIPSIS);
        // If the ellipsis alone fills the width, nothing is drawn.
        if (room <= 0) return "";
        String cut = font.m_92834_(text, room);
        // Trailing spaces are dropped so the ellipsis sits right after the last visible character.
        return cut.stripTrailing() + ELLIPSIS;
    }
}
