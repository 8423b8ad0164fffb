package com.drabetro.vowforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Shared custom-drawn button. The label always fits: with an icon it starts beside the icon; when too wide it is
 * shrunk (down to 70%) before being truncated with an ellipsis.
 */
public class VButton extends AbstractButton {
    private final Runnable onPress;
    private final int accent;

    /** Drawn with a static accent tint, independent of hover. */
    public boolean selected;
    /** Optional icon drawn at the left edge. */
    public Icons.Icon icon;
    /** Optional reason text for a disabled state. */
    public String disabledReason;

    public VButton(int x, int y, int w, int h, String msg, int accent, Runnable onPress) {
        super(x, y, w, h, Component.m_237113_(msg));
        this.onPress = onPress;
        this.accent = accent;
    }

    @Override
    public void m_5691_() {
        onPress.run();
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partialTick) {
        // Hover only counts while f_93623_ is true.
        boolean hov = this.f_93623_ && this.m_274382_();
        // While f_93623_ is false, the card and text use a fixed grey in place of the accent.
        int c = this.f_93623_ ? this.accent : VStyle.MUTED;
        VStyle.card(g, this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, c);
        // selected: a static tint, independent of the hover highlight below
        if (this.selected) {
            g.m_280509_(this.m_252754_() + 2, this.m_252907_() + 1,
                    this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1,
                    VStyle.a(this.accent, 0.18));
        }
        if (hov) {
            g.m_280509_(this.m_252754_() + 2, this.m_252907_() + 1,
                    this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1, 0x20303C3C);
        }
        Font f = Minecraft.m_91087_().f_91062_;
        int tc = !this.f_93623_ ? VStyle.MUTED : hov ? VStyle.TEXT_HOVER : (this.selected ? this.accent : VStyle.TEXT_DIM);
        String s = this.m_6035_().getString();

        // icon at the left, text beside it
        int left = 0; // x reserved for the icon
        if (this.icon != null) {
            // The icon is at most 18 px and never taller than the button, centred vertically. left
            // reserves its width plus a 3 px gap.
            int is = Math.min(18, this.f_93619_);
            this.icon.draw(g, this.m_252754_() + 1, this.m_252907_() + (this.f_93619_ - is) / 2, is, this.f_93623_ ? 1.0f : 0.70f);
            left = is + 3;
        }
        int avail = this.f_93618_ - 8 - left;
        int tw = f.m_92895_(s);
        // With an icon the text starts beside it; without one it is centred.
        if (left > 0 && tw <= avail) {
            // icon + text side-by-side
            g.m_280056_(f, s, this.m_252754_() + left + 1, this.m_252907_() + (this.f_93619_ - 8) / 2, tc, false);
        } else if (tw <= avail) {
            g.m_280056_(f, s, this.m_252754_() + (this.f_93618_ - tw) / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, tc, false);
        } else { // too wide: shrink, then truncate as last resort
            // Shrinks the text, but never below 70%. For example, avail 60 and tw 80 give 0.75,
            // which fits. tw 100 gives 0.6, raised to 0.70, so the text is also truncated.
            float k = Math.max(0.70f, (float) avail / tw);
            // The cut is measured in unscaled pixels (avail / k) because the text is drawn scaled.
            if (tw * k > avail) s = f.m_92834_(s, (int) (avail / k) - f.m_92895_("\u2026")) + "\u2026";
            // Push/pop keeps the translate and scale from affecting later drawing. The text draws
            // at 0,0 since the pose already translates it.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(left > 0 ? this.m_252754_() + left + 1 : this.m_252754_() + (this.f_93618_ - f.m_92895_(s) * k) / 2f,
                    this.m_252907_() + (this.f_93619_ - 8f * k) / 2f, 0);
            g.m_280168_().m_85841_(k, k, 1);
            g.m_280056_(f, s, 0, 0, tc, false);
            g.m_280168_().m_85849_();
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
        m_168802_(out);
    }
}
