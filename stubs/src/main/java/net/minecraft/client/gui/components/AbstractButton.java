// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget pressed by a left click, Enter or Space. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();

    @Override
    public void onClick(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter, Space and keypad Enter press a focused button.
        if (!f_93623_ || !f_93624_ || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) m_7435_(mc.m_91106_());
        m_5691_();
        return true;
    }

    /** A plain grey button with its message centred. */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_(), w = f_93618_, h = f_93619_;
        g.m_280509_(x, y, x + w, y + h, f_93623_ && m_274382_() ? 0xFFFFFFFF : 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        Font f = Minecraft.m_91087_().f_91062_;
        String s = f.m_92834_(m_6035_().getString(), w - 4);
        g.m_280056_(f, s, x + (w - f.m_92895_(s)) / 2, y + (h - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
