/*
 * Registers client-only event handlers. On the mod bus, a reload listener refreshes icons whenever
 * client resources reload. On the game bus, a join hint greets the player with a clickable chat
 * link that runs /vowforge open. The hint depends on the config setting and on a static flag that
 * stays set for the rest of the client run.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowConfig;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side wiring: reload listener for icons + the join hint.
 */
public final class ClientSetup {
	private ClientSetup() {}

	@Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class ModBus {
		@SubscribeEvent
		public static void reload(RegisterClientReloadListenersEvent e) {
			// The cast makes the lambda target ResourceManagerReloadListener, so Icons.reload runs
			// on each client resource reload.
			e.registerReloadListener((ResourceManagerReloadListener)(rm) -> Icons.reload());
		}
	}

	@Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT)
	public static final class Game {
		/**
		 * Static, so once it is set, later logins in the same client run get no hint, even on
		 * other servers.
		 */
		private static boolean shown;

		@SubscribeEvent
		public static void join(ClientPlayerNetworkEvent.LoggingIn e) {
			// These checks run before the flag is set, so a disabled hint or a null player leaves
			// the hint unshown and still due on a later login.
			if (shown || !VowConfig.joinHint() || e.getPlayer() == null) return;
			shown = true;
			var open = Component.m_237113_("[Open Binding Vows]")
					.m_130938_(s -> s.m_178520_(0xF3AEBC).m_131162_(true)
							.m_131142_(new ClickEvent(
									ClickEvent.Action.RUN_COMMAND, "/vowforge open"))
							.m_131144_(new HoverEvent(
									HoverEvent.Action.f_130831_,
									Component.m_237113_("Also: Jujutsu Slop's Advanced Jujutsu menu > Binding Vows tab, or /vowforge help"))));
			e.getPlayer().m_5661_(Component.m_237113_("[Vow Forge] Trade restrictions for power. ")
							.m_130938_(s -> s.m_178520_(0x9AA5C2))
							.m_7220_(open)
							.m_7220_(Component.m_237113_("  (hide this hint in Mods > Vow Forge > Config)")
									.m_130938_(s -> s.m_178520_(0x6A7088))),
					false);
		}
	}
}
