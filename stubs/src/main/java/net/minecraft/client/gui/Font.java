// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed-width font: every visible character is 6 px wide and a line is 9 px high. A section
 * sign and the code after it are formatting: they take no width and, when drawn, set the colour.
 */
public class Font {
    public static final int CHAR_W = 6;
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private static final String CODES = "0123456789abcdef";
    private static final int[] COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    /** width */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) i++;
            else if (!Character.isLowSurrogate(c)) n++;
        }
        return n * CHAR_W;
    }

    /** plainSubstrByWidth: the longest start of the text no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null) return "";
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            if (w + CHAR_W > maxWidth) return text.substring(0, i);
            w += CHAR_W;
        }
        return text;
    }

    /** split: word-wraps the text into lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), Math.max(CHAR_W, maxWidth))) out.add(new FormattedCharSequence(line, Style.f_131099_));
        return out;
    }

    /** The lines of a word-wrapped text; the colour code in force at a break is carried onto the next line. */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String carry = "";
            String rest = para;
            while (m_92895_(rest) > maxWidth) {
                String head = m_92834_(rest, maxWidth);
                int cut = head.lastIndexOf(' ');
                if (cut <= 0) cut = head.length();
                String line = rest.substring(0, cut);
                lines.add(carry + line);
                carry = lastCode(carry + line);
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(carry + rest);
        }
        return lines;
    }

    private static String lastCode(String s) {
        int i = s.lastIndexOf('\u00a7');
        return i >= 0 && i + 1 < s.length() ? s.substring(i, i + 2) : "";
    }

    /** Opaque colour for text given with no alpha byte, as the call sites pass 0xRRGGBB. */
    static int textColor(int argb) {
        return (argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb;
    }

    /**
     * Draws the text with its top-left at x, y in the graphics' current space and returns the end
     * x. A shadow pass darkens the colour and every colour code to a quarter.
     */
    float draw(Graphics2D g, String text, float x, float y, int argb, boolean shadow) {
        if (text == null) return x;
        int alpha = argb & 0xFF000000;
        g.setColor(new Color(shade(argb, shadow), true));
        try {
            g.setFont(AWT);
        } catch (Throwable ignored) {
            return x + m_92895_(text);
        }
        float cx = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                int k = CODES.indexOf(code);
                if (k >= 0) g.setColor(new Color(shade(alpha | COLORS[k], shadow), true));
                else if (code == 'r') g.setColor(new Color(shade(argb, shadow), true));
                continue;
            }
            if (Character.isLowSurrogate(c)) continue;
            if (c != ' ') {
                try {
                    g.drawString(new String(Character.toChars(text.codePointAt(i))), cx, y + 7);
                } catch (Throwable ignored) {
                    // no glyph rasteriser: the text still takes its width
                }
            }
            cx += CHAR_W;
        }
        return cx;
    }

    private static int shade(int argb, boolean shadow) {
        return shadow ? (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2) : argb;
    }
}
