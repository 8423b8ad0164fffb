package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Uniqueness;
import com.drabetro.vowforge.core.VowHolds;
import com.drabetro.vowforge.core.VowNeeds;
import com.drabetro.vowforge.core.VowSpec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client-side helpers for the vow editor: menu categories, log labels and
 * the in-use/requirement reasons shown on components.
 */
public final class ClientCompat {
	/**
	 * Reflective handles are cached after the first successful lookup and stay null until then, so
	 * a failed lookup is retried on the next call.
	 */
	private static Field editIdField;
	private static Field pickedField;

	private ClientCompat() {}

	// -- vow menu categories
	public static String cat(Comp c) {
		return c == Comp.C_FINISHER ? "Combat"
				: c == Comp.FOLLOWER_FURY || c == Comp.FOLLOWER_FRAILTY
				|| c == Comp.FOLLOWER_WARD || c == Comp.FOLLOWER_FRAGILITY ? "Allies"
				: VowPanel.cat(c);
	}

	/** Log labels for events VowPanel.logLabel doesn't name. */
	public static String logLabel(String key) {
		return "OVERHAUL".equals(key) ? "Vow overhaul"
				: "MIRROR".equals(key) ? "Mirror update" : VowPanel.logLabel(key);
	}

	/** Pickable only when editable and not config-authored. */
	public static boolean pickable(boolean canEdit, boolean configAuthored) {
		return canEdit && !configAuthored;
	}

	/**
	 * The editor's live {@code editId}, read by reflection; empty when it
	 * can't be read.
	 */
	static String editing(VowPanel s) {
		try {
			if (editIdField == null) {
				Field f = VowPanel.class.getDeclaredField("editId");
				f.setAccessible(true);
				editIdField = f;
			}
			// A null or non-String value gives "", the same result as a failed read.
			return editIdField.get(s) instanceof String id ? id : "";
		} catch (ReflectiveOperationException | RuntimeException e) {
			return "";
		}
	}

	/**
	 * Maps each blocked component to its reason. Active vows keep their source id, and saved vows
	 * get a "c:" prefix so that the vow being edited can be excluded by id.
	 */
	public static Map<Comp, String> inUse(VowPanel s) {
		List<Uniqueness.Entry> others = new ArrayList<>();
		for (ClientHooks.Entry a : ClientHooks.active) {
			if (a.spec() != null) others.add(new Uniqueness.Entry(a.src(), a.spec()));
		}
		for (ClientHooks.Entry a : ClientHooks.templates) {
			if (a.spec() != null) others.add(new Uniqueness.Entry("c:" + a.src(), a.spec()));
		}
		String own = editing(s);
		// This passes "c:" plus the edit id so that the vow's own saved copy doesn't mark its own
		// components as in use. An empty id passes null, and then nothing is excluded.
		Map<Comp, String> inUse = VowHolds.full(VowHolds.distinct(others, own.isEmpty() ? null : "c:" + own),
				ClientHooks.uniqueCond, ClientHooks.uniqueRestr);
		// Components whose needs the current technique doesn't meet.
		if (!ClientHooks.creative) {
			for (Comp c : Comp.values()) {
				String why = VowNeeds.why(c, ClientHooks.technique);
				// putIfAbsent keeps an existing in-use reason. The "!" prefix tells inUseLine that
				// this is a worded reason, not an owner name.
				if (why != null) inUse.putIfAbsent(c, "!" + why + ".");
			}
		}
		// Components exclusive with one already picked in this vow.
		for (Comp mine : picked(s)) {
			Comp opp = VowHolds.exclusiveWith(mine);
			// The "can't be combined" wording is what inUseLine looks for, so changing it there or
			// here breaks the rewrite.
			if (opp != null) inUse.putIfAbsent(opp,
					opp.title + " can't be combined with " + mine.title
							+ ", which is in this vow (a sealed domain never clashes)");
		}
		return inUse;
	}

	/** Components picked in the editor, read by reflection. */
	@SuppressWarnings("unchecked")
	static Set<Comp> picked(VowPanel s) {
		try {
			if (pickedField == null) {
				Field f = VowPanel.class.getDeclaredField("picked");
				f.setAccessible(true);
				pickedField = f;
			}
			// Returns the key set of the editor's own map, so later picks show through. Anything
			// else gives an empty set.
			return pickedField.get(s) instanceof Map<?, ?> pm
					? (Set<Comp>)pm.keySet() : Set.of();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return Set.of();
		}
	}

	public static String inUseLine(String reason) {
		// Rewrite an "In use by "...": one active vow per ..." reason into editor wording.
		String pre = "In use by \"", mid = "\": one active vow per";
		int i = reason.indexOf(mid);
		// i <= pre.length() rejects both a missing middle part (-1) and an empty name.
		if (!reason.startsWith(pre) || i <= pre.length()) return reason;
		String who = reason.substring(pre.length(), i);
		if (who.startsWith("!")) {
			// A worded reason, not an owner name.
			return who.substring(1);
		}
		if (who.contains("can't be combined")) {
			// Exclusivity reason from this vow's own picks.
			return who + ".";
		}
		// A quoted "\" and \"" means the reason names several owning vows.
		return who + (who.contains("\" and \"")
				? ". Take it out of one of those vows" : ". Take it out of that vow") + " to use it here.";
	}

	public static String requirement(String src, VowSpec s) {
		String r = ClientHooks.requirement(src, s);
		// The server or premade reason comes first. Technique needs are checked only when that
		// reason is null, outside creative and with a non-null spec.
		return r == null && !ClientHooks.creative && s != null ? VowNeeds.requirement(s, ClientHooks.technique) : r;
	}
}
