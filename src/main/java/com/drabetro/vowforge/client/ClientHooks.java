package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.Uniqueness;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Client-side state cache fed by {@link Net.Sync}.
 */
public final class ClientHooks {
	/** Vow source id + its decoded vow. */
	public record Entry(String src, VowSpec spec) {
	}

	/**
	 * Both lists are replaced as a whole on each Sync, never changed in place.
	 */
	public static List<Entry> active = new ArrayList<>(); // server active vows
	public static List<Entry> templates = new ArrayList<>(); // server saved vows
	/**
	 * technique stays -1 until the first Sync sets it.
	 */
	public static int lockTicks, maxVows = 3, grade, technique = -1;
	public static long syncedAt;
	public static Set<String> unlocks = new HashSet<>();
	/** Premade ids the player can see. */
	public static List<String> visible = new ArrayList<>();
	public static int hiddenCount;
	/** Creative players bypass the requirement checks. */
	public static boolean creative;
	public static List<String> creativeOnly = new ArrayList<>();
	public static List<String> needsEdit = new ArrayList<>();
	public static int stackScale = 100;
	/** The server's uniqueness rule flags (bits 1 and 2 of the Sync's ruleFlags). */
	public static boolean uniqueCond = true, uniqueRestr = true;

	/** Vows paused by the server. */
	public static List<String> paused = new ArrayList<>();
	/** Per active charge, keyed by entity id: {@code long[]{kind, startTick}}. */
	public static final Map<Integer, long[]> CHARGES = new ConcurrentHashMap<>();
	/**
	 * The first Sync only seeds the visible set. Without this flag, every card visible on join
	 * would raise a toast.
	 */
	private static boolean gotFirst; // set once the first Sync is in; no discovery toasts before that
	public static long lockEndMs; // wall-clock end of the lock

	public static void charge(int eid, byte kind, long t, boolean on) {
		// The kind byte is widened into the long array next to the start tick.
		if (on) CHARGES.put(eid, new long[]{kind, t});
		else CHARGES.remove(eid);
	}

	/**
	 * Effective grade for requirement checks: 7 in creative, at least 1 otherwise.
	 */
	public static int effGrade() {
		// A grade of 0 or below counts as 1.
		return creative ? 7 : Math.max(1, grade);
	}

	/**
	 * Opens the vows through Jujutsu Slop's Advanced Jujutsu screen; a chat
	 * line when that can't be hooked.
	 */
	public static void openForge() {
		var mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return;
		try {
			if (SlopBridge.openInSlop(mc)) return;
		} catch (Throwable t) {
			VowForge.LOG.warn("Vow Forge: couldn't open Jujutsu Slop's Advanced Jujutsu screen", t);
		}
		mc.f_91074_.m_5661_(Component.m_237113_(
						"Binding Vows unavailable: Jujutsu Slop's Advanced Jujutsu menu couldn't be hooked.")
				.m_130940_(ChatFormatting.RED), false);
	}

	// -- Sync ----------------------------------------------------------------

	public static void onSync(Net.Sync m) {
		// r[0] is the source id and r[1] the encoded vow. Rows that fail to decode are dropped.
		List<Entry> na = new ArrayList<>(), nt = new ArrayList<>();
		for (String[] r : m.active()) {
			VowSpec s = VowSpec.decode(r[1]);
			if (s != null) na.add(new Entry(r[0], s));
		}
		for (String[] r : m.templates()) {
			VowSpec s = VowSpec.decode(r[1]);
			if (s != null) nt.add(new Entry(r[0], s));
		}
		active = na;
		templates = nt;
		lockTicks = m.lockTicks();
		maxVows = m.maxVows();
		grade = m.grade();
		technique = m.technique();
		// Snapshot the previous visible ids before they are replaced, so that new cards can be
		// found.
		var oldVisible = new HashSet<>(visible);
		visible = Discovered.visible(m);
		hiddenCount = m.hiddenCount();
		creative = m.creative();
		creativeOnly = m.creativeOnly();
		needsEdit = m.needsEdit();
		stackScale = m.stackScale();
		// ruleFlags 3 turns both rules on, 2 turns on only uniqueRestr, and 0 turns both off.
		uniqueCond = (m.ruleFlags() & 1) != 0;
		uniqueRestr = (m.ruleFlags() & 2) != 0;
		paused = m.paused();
		Totals.limitsFrom(m.limits());
		var newUnlocks = new HashSet<>(m.unlocks());
		// Discovery toasts for cards that appeared since the previous Sync,
		// except in creative.
		if (gotFirst && !creative) {
			for (String id : visible) {
				if (oldVisible.contains(id)) continue;
				var pm = Premades.get(id);
				if (pm != null && Discovered.announce(pm)) {
					SystemToast.m_94855_(
							Minecraft.m_91087_().m_91300_(), SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
							Component.m_237113_("New vow discovered: " + pm.spec().name),
							Component.m_237113_("See Binding Vows"));
				}
			}
		}
		unlocks = newUnlocks;
		// Set only after the toast loop, so the first Sync never toasts.
		gotFirst = true;
		syncedAt = System.currentTimeMillis();
		// One tick is 50 ms, so 1200 lock ticks end 60000 ms after the sync. The countdown keeps
		// running between Syncs.
		lockEndMs = syncedAt + (long)lockTicks * 50L;
		// The panel is notified only after every field above is updated.
		VowPanel.onSyncedAll();
	}

	// -- lookups -------------------------------------------------------------

	/**
	 * null = castable; otherwise the reason shown on the greyed-out card/button.
	 */
	public static String requirement(String src, VowSpec s) {
		if (creative) return null;
		int need = Grading.specGrade(s);
		// Premade ids ("p:") raise the need to the premade's grade. Other vows use the slot grade
		// instead.
		if (src != null && src.startsWith("p:")) {
			var pm = Premades.get(src.substring(2));
			if (pm != null) {
				if (!pm.allows(technique)) return "Requires: " + pm.techName();
				if (!pm.unlock().isEmpty() && !unlocks.contains(pm.unlock()))
					return "Requires: " + Unlocks.get(pm.unlock()).how();
				if (pm.hrTier() > 0 && technique == -1)
					return "Requires: no innate Heavenly Restriction";
				need = Math.max(need, pm.requiredGrade());
			}
		} else {
			need = Math.max(need, Grading.slotGrade(s));
		}
		if (effGrade() < need) return "Requires: " + Grading.gradeName(need);
		return null;
	}

	/**
	 * Only active vows count here. ClientCompat.inUse also counts saved ones.
	 */
	public static Map<Comp, String> inUse() {
		List<Uniqueness.Entry> l = new ArrayList<>();
		for (Entry e : active) {
			if (e.spec() != null) l.add(new Uniqueness.Entry(e.src(), e.spec()));
		}
		return Uniqueness.inUse(l, uniqueCond, uniqueRestr);
	}

	public static boolean isActive(String src) {
		return active.stream().anyMatch(e -> e.src().equals(src));
	}

	public static boolean suspended(String src, VowSpec spec) {
		// Suspended means active but currently failing a requirement.
		return isActive(src) && requirement(src, spec) != null;
	}

	// -- notifications (server -> client) ------------------------------------

	/**
	 * Shows a notice through {@link UiHub}; sounds for kinds 1 (only when
	 * shown), 3 and 4. Falls back to a chat line when nothing was shown.
	 */
	public static void notice(int kind, String msg) {
		var mc = Minecraft.m_91087_();
		// The non-short-circuit | makes sure both hubs always get the notice.
		boolean on = UiHub.vowNotice(kind, msg) | UiHub.pactNotice(kind, msg);
		var snd = switch (kind) {
			// Kind 1 sounds only when a notice was shown, and its sound uses 0.6 where other kinds
			// use 1.0.
			case 1 -> on ? SoundEvents.f_12209_.m_203334_() : null;
			case 3 -> SoundEvents.f_144243_;
			case 4 -> SoundEvents.f_11713_;
			default -> null;
		};
		if (snd != null) {
			mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(snd,
					kind == 1 ? 0.6F : 1.0F, 0.8F));
		}
		// Chat line (red/purple/cyan) when no notice was shown.
		if (!on && mc.f_91074_ != null) {
			// Kind 1 shows red, kind 2 light purple, and any other kind aqua.
			mc.f_91074_.m_5661_(Component.m_237113_("[Vow Forge] " + msg)
							.m_130940_(kind == 1 ? ChatFormatting.RED
									: kind == 2 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA),
					false);
		}
	}

	// -- vow log (server -> client) ------------------------------------------

	public static List<VowLog.Entry> log = List.of();
	/**
	 * Readers compare this number to notice a new log.
	 */
	public static int logVer; // bumped per update
	public static List<String[]> summary = List.of();

	public static void log(List<VowLog.Entry> es, List<String[]> sum) {
		// Copied so that later changes to the caller's lists don't show here.
		log = List.copyOf(es);
		summary = List.copyOf(sum);
		logVer++;
	}

	// -- derived -------------------------------------------------------------

	/**
	 * Lock remaining in milliseconds.
	 */
	public static long lockMillisLeft() {
		// Clamped at 0 once the lock has ended.
		return Math.max(0, lockEndMs - System.currentTimeMillis());
	}

	/**
	 * Lock remaining in whole seconds, rounded up.
	 */
	public static int lockSecondsLeft() {
		// Rounds up: 1 ms gives 1 s, 1000 ms gives 1 s, and 1001 ms gives 2 s.
		return (int)((lockMillisLeft() + 999) / 1000);
	}

	/**
	 * mm:ss readout of a duration in milliseconds.
	 */
	public static String mmss(long ms) {
		return Tips.mmss(ms);
	}
}
