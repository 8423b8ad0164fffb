// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * One tab of the Advanced Jujutsu screen. It draws inside the panel (px, py, w, h) the screen gives
 * it; the input methods return true when the tab used the event.
 */
public interface IMenuTab {
    Component getTitle();

    /** Widgets the screen adds while this tab is active. */
    default List<AbstractWidget> buildWidgets(int px, int py, int w, int h) {
        return List.of();
    }

    void render(GuiGraphics g, int px, int py, int w, int h, int mouseX, int mouseY, float partialTick);

    default void renderTooltips(GuiGraphics g, int px, int py, int w, int h, int mouseX, int mouseY) {
    }

    default void tick() {
    }

    default boolean onMouseScrolled(double mouseX, double mouseY, double amount) {
        return false;
    }

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean keyPressed(int key, int scan, int modifiers) {
        return false;
    }

    default void onClose() {
    }

    /** ARGB colour of the tab's title. */
    default int titleColor() {
        return 0xFFFFFFFF;
    }
}
