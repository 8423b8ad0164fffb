// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A rectangle on a screen with a message. It takes left clicks while active and visible, and
 * knows whether the pointer was over it when it was last drawn.
 */
public abstract class AbstractWidget {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** active: inactive widgets take no clicks or keys. */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private int x, y;
    private Component message;
    private boolean hovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** render: notes the hover state, then draws the widget if it is visible. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = within(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput out);

    /** defaultButtonNarrationText */
    protected void m_168802_(NarrationElementOutput out) {
    }

    /** isHovered (as of the last draw) */
    public boolean m_274382_() { return hovered; }

    /** getX */
    public int m_252754_() { return x; }

    /** getY */
    public int m_252907_() { return y; }

    /** setX */
    public void m_252865_(int x) { this.x = x; }

    /** setY */
    public void m_253211_(int y) { this.y = y; }

    /** getWidth */
    public int m_5711_() { return f_93618_; }

    /** getHeight */
    public int m_93694_() { return f_93619_; }

    /** setWidth */
    public void m_93674_(int width) { this.f_93618_ = width; }

    /** getMessage */
    public Component m_6035_() { return message; }

    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }

    /** isMouseOver: active, visible and inside. */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && within(mouseX, mouseY);
    }

    /** isFocused */
    public boolean m_93696_() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    /** playDownSound: the button click. */
    public void m_7435_(SoundManager sounds) {
        sounds.m_120367_(new SimpleSoundInstance(new ResourceLocation("minecraft", "ui.button.click")));
    }

    /** A left click inside an active, visible widget plays the click and goes to onClick. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !within(mouseX, mouseY)) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) m_7435_(mc.m_91106_());
        onClick(mouseX, mouseY);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) { return false; }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char c, int modifiers) { return false; }

    public void onClick(double mouseX, double mouseY) {
    }

    protected boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }
}
