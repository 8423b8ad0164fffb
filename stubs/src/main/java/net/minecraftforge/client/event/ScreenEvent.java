// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

/** Events about the open screen. Pre events are posted before the screen acts; canceling one stops it. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() { return screen; }

    /** Around the screen's render. */
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX, mouseY;

        /**
         * Forge's Render event also carries the partial tick; this stub has none.
         */
        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        /** After the screen has drawn. */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
                super(screen, guiGraphics, mouseX, mouseY);
            }
        }
    }

    /** Before an inventory screen draws its effect column; canceling stops that column. */
    public static class RenderInventoryMobEffects extends ScreenEvent {
        private final boolean compact;
        private final int horizontalOffset;

        /**
         * Forge's event also carries the available space and lets a listener make the column
         * compact or shift it (setCompact, addHorizontalOffset); here both values stay as
         * constructed.
         */
        public RenderInventoryMobEffects(Screen screen, boolean compact, int horizontalOffset) {
            super(screen);
            this.compact = compact;
            this.horizontalOffset = horizontalOffset;
        }

        public boolean isCompact() { return compact; }

        /** The column's left edge. */
        public int getHorizontalOffset() { return horizontalOffset; }
    }

    /** A pointer event at a position on the screen. */
    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX, mouseY;

        protected MouseInput(Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public int getButton() { return button; }

        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public abstract static class MouseScrolled extends MouseInput {
        private final double scrollDelta;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDelta) {
            super(screen, mouseX, mouseY);
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() { return scrollDelta; }

        public static class Pre extends MouseScrolled {
            public Pre(Screen screen, double mouseX, double mouseY, double scrollDelta) {
                super(screen, mouseX, mouseY, scrollDelta);
            }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        private final int keyCode;

        /**
         * Forge's KeyPressed also carries the scan code and modifier keys; this stub keeps only
         * the key code.
         */
        protected KeyPressed(Screen screen, int keyCode) {
            super(screen);
            this.keyCode = keyCode;
        }

        public int getKeyCode() { return keyCode; }

        public static class Pre extends KeyPressed {
            public Pre(Screen screen, int keyCode) { super(screen, keyCode); }
        }
    }
}
