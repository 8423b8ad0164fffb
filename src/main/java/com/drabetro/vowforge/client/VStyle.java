package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.TipLayout;
import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Shared palette and drawing helpers for the Vow Forge screens: panels,
 * cards, headers and the themed tooltip.
 */
public final class VStyle {
    /**
     * Colors are ARGB ints; every palette entry is fully opaque (alpha FF).
     */
    public static final int TEXT_BRAND = 0xFFA8C3D5;
    public static final int TEXT       = 0xFFDCE2EA;
    public static final int TEXT_DIM   = 0xFF9AA5C2;
    public static final int TEXT_HOVER = 0xFFD3EAF2;
    public static final int TEXT_ACTIVE = 0xFFD0D8F0;
    public static final int RED        = 0xFFFF8A8A;
    public static final int BLUE       = 0xFF8AD8FF;
    public static final int GOLD       = 0xFFF3D27A;
    public static final int GREEN      = 0xFF8EF0A8;
    public static final int MUTED      = 0xFF6A7088;
    public static final int PACT       = 0xFFF3AEBC;
    /** Drawing-time panel origin; {@link #header} offsets its drawing by it. */
    public static float PX, PY;

    /** The given color with its alpha replaced by {@code alpha} in [0,1] (clamped). */
    public static int withAlpha(int color, double alpha) {
        // Clamping keeps out-of-range alpha from spilling into the color bits. For example, 0.34 *
        // 255 = 86.7 rounds to 87 (0x57), and 2.0 clamps to 255.
        int al = (int)Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        // The mask drops whatever alpha the input color had, so only the alpha argument counts.
        return (al << 24) | (color & 0xFFFFFF);
    }

    /** The color with alpha {@code a} (0..1); the same as {@link UiKit#a}. */
    public static int a(int color, double a) {
        return UiKit.a(color, a);
    }

    /**
     * Draws four 1px edges, all inside the w x h box, so an outline never enlarges the area it
     * surrounds.
     */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }

    /** Glass panel: gradient fill + double hairline + accent corner brackets. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.m_280024_(x, y, x + w, y + h, 0xF40A0F1D, 0xF5021013);
        frameOutline(g, x, y, w, h, accent);
    }

    /** Outline + brackets only (no fill) for custom panel drawing. */
    public static void frameOutline(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // Double hairline: bright outer, faint inner echo.
        outline(g, x, y, w, h, withAlpha(accent, 0.34));
        // The echo is inset by 3px on every side, so its width and height go negative when w or h
        // is under 6.
        outline(g, x + 3, y + 3, w - 6, h - 6, withAlpha(accent, 0.09));
        // Corner brackets: 16px arms, 9px deep.
        for (int corner = 0; corner < 2; corner++) {
            for (int side = 0; side < 2; side++) {
                // Right-hand arms start 16px from the right edge, so left and right arms meet or
                // overlap on panels narrower than 32px.
                int cx = corner == 0 ? x : x + w - 16;
                // Bottom arms sit on the last row inside the box (y + h - 1), not below it.
                int cy = side == 0 ? y : y + h - 1;
                g.m_280509_(cx, cy, cx + 16, cy + 1, withAlpha(accent, 0.9));
                int vx = corner == 0 ? x : x + w - 1;
                int vy = side == 0 ? y : y + h - 9;
                g.m_280509_(vx, vy, vx + 1, vy + 9, withAlpha(accent, 0.7));
            }
        }
    }

    /** A raised card: soft fill, hairline, left accent rail, faint top sheen. */
    public static void card(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.m_280024_(x, y, x + w, y + h, 0xDD0D1A2B, 0xE5061420);
        outline(g, x, y, w, h, withAlpha(accent, 0.24));
        g.m_280509_(x, y, x + 2, y + h, withAlpha(accent, 0.62));
        g.m_280509_(x + 6, y + 1, x + Math.min(w - 6, 32), y + 2, withAlpha(accent, 0.4));
    }

    /**
     * Screen header. The title is scaled up and drawn letter by letter with a
     * dark offset shadow; the subtitle is right-aligned and an accent rule
     * runs underneath.
     */
    public static void header(GuiGraphics g, Font f, String title, String sub,
                              int x, int y, int w, int accent) {
        var pose = g.m_280168_();
        pose.m_85836_();
        // Everything in the header, including the subtitle and the rule, is shifted by the panel
        // origin until the final closing call.
        pose.m_252880_(PX, PY, 0);
        final float TS = 1.35f; // title scale
        pose.m_85836_();
        // The title starts 2px above y and is scaled by 1.35, so one title unit is 1.35 screen px.
        pose.m_252880_(x, y - 2, 0);
        pose.m_85841_(TS, TS, 1f);
        // 1px extra advance between letters.
        int cursor = 0;
        for (int i = 0; i < title.length(); i++) {
            String ch = String.valueOf(title.charAt(i));
            // Half-transparent black copy 1 unit right and down, which is about 1.35px after
            // scaling.
            g.m_280056_(f, ch, cursor + 1, 1, 0x80000000, false);
            g.m_280056_(f, ch, cursor, 0, TEXT_ACTIVE, false);
            // Each letter is measured on its own, so the extra 1-unit gap lands between every pair
            // of letters.
            cursor += f.m_92895_(ch) + 1;
        }
        // Ends the scaled block only; the subtitle and rule are drawn at normal size but still
        // carry the PX/PY shift.
        pose.m_85849_();
        // The subtitle's right edge lands exactly on x + w.
        g.m_280056_(f, sub, x + w - f.m_92895_(sub), y + 2, VStyle.withAlpha(accent, 0.85), false);
        // Accent rule under the header, brighter over its first 48px.
        g.m_280509_(x, y + 12, x + w, y + 13, VStyle.withAlpha(accent, 0.35));
        // Drawn after the full-width rule so it sits on top. Clamping to w keeps it inside narrow
        // headers.
        g.m_280509_(x, y + 12, x + Math.min(w, 48), y + 13, VStyle.withAlpha(accent, 0.9));
        pose.m_85849_();
    }

    // --- cohesive tooltip chrome ---------------------------------------

    /** Tooltip without an icon. */
    public static void tooltip(GuiGraphics g, Font f, int mx, int my, int panelW,
                               String heading, List<String> lines, int accent) {
        // A null icon reserves no icon column.
        tooltip(g, f, mx, my, panelW, heading, lines, accent, null);
    }

    /** Themed tooltip panel placed near the cursor by {@link TipLayout}; an
     *  optional {@code art} icon is drawn on a tinted plinth beside the title. */
    public static void tooltip(GuiGraphics g, Font f, int mx, int my, int panelW,
                               String heading, List<String> lines, int accent, Icons.Icon art) {
        Window win = Minecraft.m_91087_().m_91268_();
        int sw = win.m_85445_(), sh = win.m_85446_();
        // Convert the cursor through the active pose to screen coordinates.
        Matrix4f activePose = new Matrix4f(g.m_280168_().m_85850_().m_252922_());
        Vector4f mouseScreen = activePose.transform(new Vector4f(mx, my, 0, 1));
        // Refreshed on every call, before the layout is built, so config changes show on the next
        // tooltip.
        TipLayout.widthPct = VowConfig.tipWidthPct();
        TipLayout lay = TipLayout.of(heading, lines, f::m_92895_, sw, sh,
                Math.round(mouseScreen.x()), Math.round(mouseScreen.y()),
                art == null ? 0 : 32 + 4);
        g.m_280168_().m_85836_();
        g.m_280168_().m_166856_();
        // lay.x and lay.y are screen coordinates, like the converted cursor handed to the layout.
        // z = 400 lifts the tooltip above other widgets.
        g.m_280168_().m_252880_(lay.x, lay.y, 400);
        g.m_280168_().m_85841_(lay.scale, lay.scale, 1f);
        // Dividing by the scale makes the scaled card cover exactly lay.w x lay.h on screen. For
        // example, w = 200 at scale 0.8 gives 250 units.
        int rw = Math.round(lay.w / lay.scale), rh = Math.round(lay.h / lay.scale);
        // The text inset clears the card's 2px left rail.
        int cx = 6;
        // Card (drawn at the same reduced geometry as the text).
        card(g, 0, 0, rw, rh, accent);
        // With an icon, the title lines are centred vertically in the title
        // block and shifted right of the icon.
        int yy = 4;
        if (art != null) {
            // The 38x38 plinth runs from (5,4) to (43,42); the 36px icon at (6,5) sits 1px inside
            // it.
            g.m_280509_(5, 4, 43, 42, VStyle.withAlpha(accent, 0.16));
            art.draw(g, 6, 5, 36);
            // Example: a 40px title block with 2 lines of 10px gives (40 - 20) / 2 = 10, so the
            // first line is drawn at y 14.
            int titleOffset = (lay.titleBlock() - lay.title.size() * 10) / 2;
            int titleY = 4 + titleOffset;
            for (String titleLine : lay.title) {
                g.m_280056_(f, titleLine, cx + lay.titleX(), titleY, accent, false);
                titleY += 10;
            }
            // Advances by the whole title block, not the line count, so the body starts below the
            // icon even for a one-line title.
            yy += lay.titleBlock();
        } else {
            for (String titleLine : lay.title) {
                g.m_280056_(f, titleLine, cx, yy, accent, false);
                yy += 10;
            }
        }
        yy += 1;
        for (int colIndex = 0; colIndex < lay.cols.size(); colIndex++) {
            // Columns are colW plus a 10px gap apart. For example, colW 90 puts them at 6, 106,
            // 206.
            int columnX = cx + colIndex * (lay.colW + 10);
            List<String> column = lay.cols.get(colIndex);
            for (int row = 0; row < column.size(); row++)
                g.m_280056_(f, column.get(row), columnX, yy + row * 10, TEXT, false);
        }
        // Matches the opening call before the card, so the caller's matrix is restored.
        g.m_280168_().m_85849_();
    }

}
