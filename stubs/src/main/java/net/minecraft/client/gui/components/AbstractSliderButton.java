// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A slider holding a value in 0..1, set by clicking along it or with the arrow keys. */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value, 0..1 */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue: called when the value changes. */
    protected abstract void m_5697_();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFromMouse(mouseX);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || (keyCode != 262 && keyCode != 263)) return false;
        setValue(f_93577_ + (keyCode == 263 ? -1.0 : 1.0) / (f_93618_ - 8));
        return true;
    }

    /** The knob is 8 px wide, so the value runs along the width less 8. */
    private void setFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (f_93618_ - 8));
    }

    private void setValue(double v) {
        double old = f_93577_;
        f_93577_ = Math.max(0, Math.min(1, v));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    /** A plain track with the knob and the message centred. */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, 0xFF3F3F3F);
        int kx = x + (int) (f_93577_ * (f_93618_ - 8));
        g.m_280509_(kx, y, kx + 8, y + f_93619_, m_274382_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        Font f = Minecraft.m_91087_().f_91062_;
        String s = m_6035_().getString();
        g.m_280056_(f, s, x + (f_93618_ - f.m_92895_(s)) / 2, y + (f_93619_ - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
    }
}
