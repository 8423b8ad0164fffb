package com.drabetro.vowforge.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Routes clicks, scrolls and keys on the party screen to the pacts panel. */
@Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT)
public final class PartyEvents {
    /** Flag for whether the party screen mixin has been applied. */
    public static volatile boolean MIXIN_APPLIED;

    private PartyEvents() {
    }

    /** Converts a pointer position into the party host's local space; null for any other screen. */
    static double[] local(Object host, double mouseX, double mouseY) {
        return host instanceof PartyHost screen ? screen.vowforge$toLocal(mouseX, mouseY) : null;
    }

    /**
     * Only left clicks on a party host are handled. An open popup takes all of them. Otherwise
     * only x ≥ 470 reaches the panel, and the event is cancelled only when the panel handled it.
     */
    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        double[] pointer = local(event.getScreen(), event.getMouseX(), event.getMouseY());
        if (pointer == null || event.getButton() != 0) return;

        if (PactPanel.OPEN && CovenantPacts.popupOpen()) {
            CovenantPacts.click(pointer[0], pointer[1]);
            event.setCanceled(true);
        } else if (CovenantPacts.tagHit(pointer[0], pointer[1])) {
            PactPanel.OPEN = !PactPanel.OPEN;
            CovenantPacts.INTRO.reset();
            CovenantPacts.closePopup();
            event.setCanceled(true);
        } else if (PactPanel.OPEN) {
            // A click in the left tab strip closes the panel and lets the click through.
            if (pointer[0] < 70 && pointer[1] < 440 && pointer[1] > 60)
                PactPanel.OPEN = false;
            else if (pointer[0] >= CovenantPacts.PANEL_X && CovenantPacts.click(pointer[0], pointer[1]))
                event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void scrolled(ScreenEvent.MouseScrolled.Pre event) {
        double[] pointer = local(event.getScreen(), event.getMouseX(), event.getMouseY());
        // Scrolls are taken anywhere while the popup is open, otherwise only in the panel column
        // at x ≥ 470.
        if (pointer != null && PactPanel.OPEN && (CovenantPacts.popupOpen() || pointer[0] >= CovenantPacts.PANEL_X)) {
            CovenantPacts.scroll(pointer[0], pointer[1], event.getScrollDelta());
            event.setCanceled(true);
        }
    }

    /** ESC closes an open popup first; 5 opens the pacts panel; 1-4 close it. */
    @SubscribeEvent
    public static void key(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof PartyHost)) return;
        int key = event.getKeyCode();
        // Cancelled so ESC closes just the popup and leaves the screen open.
        if (key == GLFW.GLFW_KEY_ESCAPE && PactPanel.OPEN && CovenantPacts.popupOpen()) {
            CovenantPacts.closePopup();
            event.setCanceled(true);
        } else if (key == GLFW.GLFW_KEY_5) {
            // The intro replays only when the panel was closed, so pressing 5 again does not
            // restart it.
            if (!PactPanel.OPEN) CovenantPacts.INTRO.reset();
            PactPanel.OPEN = true;
            event.setCanceled(true);
        } else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
            // Close the panel without cancelling, so the screen still handles the key.
            PactPanel.OPEN = false;
            CovenantPacts.closePopup();
        }
    }
}
