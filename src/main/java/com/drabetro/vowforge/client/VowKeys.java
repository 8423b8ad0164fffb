/*
 * Turns presses of one reveal key into server requests: the key is registered on the mod bus, and
 * each client tick drains its queued presses and, when a player and connection exist, sends one
 * request, throttled by the shared lastSent.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.net.Net;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client keys. */
public final class VowKeys {
    private VowKeys() {}

    public static final String CATEGORY = "key.categories.vowforge";

    /** Press to ask the server to reveal a veiled binding's technique. */
    public static final KeyMapping REVEAL = new KeyMapping("key.vowforge.reveal_technique", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);

    @Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reg {
        @SubscribeEvent
        public static void keys(final RegisterKeyMappingsEvent e) { e.register(REVEAL); }
    }

    @Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT)
    public static final class Ticks {
        /** Time of the last reveal request; requests are sent at most once every 500 ms. */
        private static long lastSent;

        @SubscribeEvent
        public static void tick(final TickEvent.ClientTickEvent e) {
            // The tick event fires in both phases, so only END is handled to avoid processing
            // presses twice.
            if (e.phase != TickEvent.Phase.END) return;
            final Minecraft mc = Minecraft.m_91087_();
            boolean pressed = false;
            while (REVEAL.m_90859_()) pressed = true; // drain all queued clicks
            // Presses are drained before these checks, so clicks made with no player or connection
            // are discarded rather than replayed later.
            if (!pressed || mc.f_91074_ == null || mc.m_91403_() == null) return;
            final long now = System.currentTimeMillis();
            // lastSent starts at 0, so the first press passes; a press at 1300 after a send at
            // 1000 is dropped without moving the window.
            if (now - lastSent < 500) return;
            lastSent = now;
            Net.CH.sendToServer(new Net.RevealKey());
        }
    }
}
