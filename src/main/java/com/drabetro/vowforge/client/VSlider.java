package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** Magnitude slider for a component, labelled with the value, unit and points. */
public class VSlider extends AbstractSliderButton {
    private final Comp c;
    private final IntConsumer onChange;
    private final int accent;
    private final int hi; // upper bound of the slider's range

    /** @param hi ceiling magnitude; a hi <= min pins the slider at the floor. */
    public VSlider(int x, int y, int w, int h, Comp c, int val, int hi, int accent, IntConsumer onChange) {
        // Initial position. For example, min 1, hi 11, val 6 gives 0.5. A hi <= c.min gives 0 and
        // avoids dividing by zero.
        super(x, y, w, h, Component.m_237119_(), hi <= c.min ? 0
                : (double) (Math.min(hi, c.clamp(val)) - c.min) / (hi - c.min));
        this.c = c;
        this.onChange = onChange;
        this.accent = accent;
        // hi is floored at c.min, so with an empty range magnitude() always returns c.min.
        this.hi = Math.max(c.min, hi);
        // Builds the label for the initial value.
        m_5695_();
    }

    /** normalized 0..1 → magnitude (component space), clamped to the ceiling */
    public int magnitude() {
        // The value is rounded, clamped by the component, then capped at hi. For example, 0.5 over
        // 1..11 gives 6.
        return Math.min(this.hi, c.clamp((int) Math.round(c.min + this.f_93577_ * (hi - c.min))));
    }

    @Override
    protected void m_5695_() { // updateMessage
        m_93666_(Component.m_237113_(magnitude() + c.unit.trim() + " · " + c.points(magnitude()) + " pts"));
    }

    @Override
    protected void m_5697_() { // applyValue
        onChange.accept(magnitude());
    }

    /** Custom render in the VButton style: card, fill bar, knob and centred label. */
    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float partialTick) {
        int x = this.m_252754_(), y = this.m_252907_();
        VStyle.card(g, x, y, this.f_93618_, this.f_93619_, this.accent);
        // The fill and knob are placed in proportion to f_93577_ across the inner width (w - 4).
        int fillW = (int) ((this.f_93618_ - 4) * this.f_93577_);
        g.m_280509_(x + 2, y + this.f_93619_ - 3, x + 2 + fillW, y + this.f_93619_ - 1, VStyle.a(this.accent, 0.75));
        int kx = x + 2 + fillW;
        g.m_280509_(kx - 1, y + 2, kx + 1, y + this.f_93619_ - 2, VStyle.a(this.accent, this.m_274382_() ? 1.0 : 0.7));
        Font f = Minecraft.m_91087_().f_91062_;
        String s = this.m_6035_().getString();
        // First shortens " pts" to "p", and only cuts the text if it still doesn't fit.
        if (f.m_92895_(s) > this.f_93618_ - 4) s = s.replace(" pts", "p");
        if (f.m_92895_(s) > this.f_93618_ - 4) s = f.m_92834_(s, this.f_93618_ - 4);
        g.m_280056_(f, s, x + (this.f_93618_ - f.m_92895_(s)) / 2, y + (this.f_93619_ - 8) / 2, this.m_274382_() ? VStyle.TEXT_HOVER : VStyle.TEXT, false);
    }
}
