/*
 * Draws a modal overlay for choosing a vow to swear, optionally into a numbered socket, and turns
 * its clicks into actions on the shared VowsUi. Each render clears and refills the hotspots and
 * tooltip. It then lays out the tabs, a filtered and sorted list on the left and a preview of the
 * selected vow on the right, followed by footer buttons that send ACTIVATE or DELETE_TEMPLATE
 * requests or open the forge. The layout box stored during render is what fields() and click()
 * later use to place and shield the search box, so fields() returns nothing before the first
 * render. Selection, scroll, search text and a timed delete confirmation persist between frames.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VowPickerView {

	/**
	 * Tabs in the order the tab bar draws them.
	 */
	public enum Tab {
		PREMADE("Premade"), CUSTOM("Custom"), TECHNIQUE("Technique"), LIMIT("Limit breaks");

		final String label;

		Tab(String label) {
			this.label = label;
		}

		/**
		 * Unknown sections fall back to PREMADE, and both "tech" and "hr" map to TECHNIQUE.
		 */
		static Tab of(VowsModel.Vow vow) {
			return switch (vow.section()) {
			case "custom" -> CUSTOM;
			case "tech", "hr" -> TECHNIQUE;
			case "limit" -> LIMIT;
			default -> PREMADE;
			};
		}
	}

	private final VowsUi ui;
	/**
	 * Click targets, cleared and refilled on every render, so only what was drawn in the last
	 * frame can be clicked.
	 */
	final UiKit.Hots hots = new UiKit.Hots();
	boolean open;

	Tab tab = Tab.PREMADE;
	String selected;
	/**
	 * Zero-based socket to swear into, or -1 for none; the header passes socket + 1 to
	 * VowsUi.roman, so socket 0 is labelled with roman(1).
	 */
	int socket = -1;

	String search = "";
	int scroll;
	private int maxScroll;

	/**
	 * Armed delete key of the form "x:" plus the template id; render clears it once more than
	 * VowPanel.CONFIRM_MS have passed since confirmAt.
	 */
	String confirm;
	long confirmAt;

	private UiKit.Tip tip;

	/**
	 * Overlay box from the last render; lw stays 0 until the first render, and fields() and
	 * click() treat 0 as not laid out yet.
	 */
	private int lx, ly, lw, lh;
	final Motion.Clock pop = new Motion.Clock();
	private final Motion.Clock listClock = new Motion.Clock();
	private final Motion.Clock selClock = new Motion.Clock();
	/**
	 * Last selection and tab the animations were started for; a change restarts selClock or
	 * listClock.
	 */
	private String shownSel;
	private Tab shownTab;

	VowPickerView(VowsUi ui) {
		this.ui = ui;
	}

	UiKit.Tip tip() {
		return tip;
	}

	/**
	 * Resets scroll and any pending delete confirmation, restarts the pop-in and list animations,
	 * and asks for a widget rebuild so the search field exists.
	 */
	public void openOn(Tab tab, String sel, int slot) {
		open = true;
		this.tab = tab;
		this.selected = sel; 
		this.socket = slot;
		this.scroll = 0;
		this.confirm = null;
		pop.reset();
		listClock.reset();
		ui.act.rebuild();
	}

	/**
	 * Widgets are rebuilt only when toList is true; VowTab.onClose passes false.
	 */
	public void close(boolean toList) {
		if (!open)
			return;
		open = false;
		confirm = null;
		if (toList)
			ui.act.rebuild();
	}

	void onNotice(int code) {	
	}

	/**
	 * Example of the sort: a vow with a cantSwear reason that is not active gets key 1 and sinks
	 * below swearable or sworn vows; inside each group vows follow SECTION_ORDER, and a section
	 * missing from it gets indexOf -1 and comes first. List.sort is stable, so ties keep
	 * VowsModel.all() order.
	 */
	List<VowsModel.Vow> rows(Tab tab) {
		List<VowsModel.Vow> out = new ArrayList<>();
		for (VowsModel.Vow vow : VowsModel.all())
			if (Tab.of(vow) == tab && VowsModel.matches(vow, search))
				out.add(vow);
		// Vows that can't be sworn sink to the bottom, then by section order.
		out.sort(Comparator
				.comparingInt((VowsModel.Vow vow) -> VowsModel.cantSwear(vow) != null
						&& !ClientHooks.isActive(vow.src()) ? 1 : 0)
				.thenComparingInt(vow -> SECTION_ORDER.indexOf(vow.section())));
		return out;
	}

	/**
	 * Counts every vow of the tab without the search filter, so tab labels keep their totals while
	 * searching.
	 */
	int count(Tab tab) {
		int n = 0; 
		for (VowsModel.Vow vow : VowsModel.all())
			if (Tab.of(vow) == tab) 
				n++;
		return n;
	}


	static final List<String> SECTION_ORDER = List.of("custom", "starter", "g2", "g3", "g4", "g5", "g6", "g7", "cond",
			"unlock", "tech", "hr", "limit");

	/**
	 * Describes the search box for VowTab to turn into a widget; any text is accepted, and only an
	 * edit that actually changes the text resets scroll to the top.
	 */
	public List<UiField> fields() {
		List<UiField> out = new ArrayList<>(); 
		if (lw > 0) 
			out.add(new UiField("search", lx + lw - 128, ly + 31,
				120, 32, "search vows…", search, s -> true, s -> { 
				if (!s.equals(search)) { 
					search = s;
					scroll = 0; 
				} }));
		return out;
	}

	/**
	 * Row pitch in pixels; each row is drawn ROW - 2 high, leaving a two-pixel gap.
	 */
	static final int ROW = 22;

	public void render(UiCanvas c, int x, int y, int w, int h, int mx, int my) {
		hots.clear();
		tip = null;
		// Expires an armed delete, so a late second click acts as a fresh first click.
		if (confirm != null && c.now() - confirmAt > VowPanel.CONFIRM_MS)
			confirm = null;
		double t = Motion.sec(c);

		
		double prog = pop.in(c, 0, 0.3);
		c.fill(x, y, x + w, y + h, UiKit.a(0xC4040610, 0.77 * prog));
		int ax = x + 20, ay = y + 12, aw = w - 40, ah = h - 24;
		double popTok = Motion.beginPop(c, prog, ax + aw / 2.0, ay + ah / 2.0);

		if (shownTab != tab) {
			shownTab = tab;
			listClock.restart(c);
		}
		// The first frame stores the layout and then requests a rebuild, because fields() could
		// not return the search box before it.
		boolean firstLayout = lw == 0;
		lx = ax;
		ly = ay;
		lw = aw;
		lh = ah;
		if (firstLayout)
			ui.act.rebuild();
		c.fill(ax, ay, ax + aw, ay + ah, 0xFA090A12);
		UiKit.outline(c, ax, ay, aw, ah, UiKit.a(UiKit.VIOLET, 0.45));
		UiKit.corners(c, ax, ay, aw, ah, 7, UiKit.VIOLET);
		Motion.sweep(c, ax + 7, ay, aw - 14, t, 0, UiKit.VIOLET_LT, 0.6);
		// A no-op hotspot over the whole overlay, registered before the controls drawn on top of
		// it.
		hots.add(x, y, w, h, () -> {});

		UiKit.title(c, Motion.typed("SWEAR A VOW", (pop.age(c) - 0.05) / 0.4),
				ax + 10, ay + 8, -1, 1.25f);
		c.text(socket >= 0 ? "INTO SOCKET " + VowsUi.roman(socket + 1) : "BINDING VOWS", ax + 10,
				ay + 21, UiKit.VIOLET_LT, 0.66f);

		
		UiKit.button(c, hots, ax + aw - 46, ay + 6, 38, 13, "ESC ✕", UiKit.MID, true, mx, my, () -> close(true));

		
		int tx = ax + 8, ty = ay + 31;
		for (Tab tab : Tab.values()) {
			int count = count(tab);
			// Empty tabs are hidden, except Custom and Premade, which always show.
			if (count == 0 && tab != Tab.CUSTOM && tab != Tab.PREMADE)
				continue;
			String name = tab.label + " · " + count;
			int bw = UiKit.w(c, name, 0.85f) + 14;
			UiKit.tab(c, hots, tx, ty, bw, 13, name, this.tab == tab, UiKit.VIOLET, mx, my, () -> {
				this.tab = tab;
				this.scroll = 0;
			});
			tx += bw + 2;
		}
		// Backdrop for the search box widget.
		c.fill(ax + aw - 130, ty, ax + aw - 6, ty + 13, 0xFF0E1620);
		UiKit.outline(c, ax + aw - 130, ty, 124, 13, UiKit.a(UiKit.TEXT, 0.25));


		UiKit.sep(c, ax + 8, ty + 14, aw - 16, UiKit.VIOLET);

		List<VowsModel.Vow> rows = rows(tab);
		// Keeps the selection if it is still listed; otherwise picks the first swearable vow, else
		// the first row, else null for an empty list.
		if (selected == null || rows.stream().noneMatch(v -> v.src().equals(selected)))
			selected = rows.stream().filter(v -> VowsModel.cantSwear(v) == null).map(VowsModel.Vow::src).findFirst()
					.orElse(rows.isEmpty() ? null : rows.get(0).src());

		int listX = ax + 8, listY = ty + 18;
		int listW = (int) (aw * 0.56), listH = ay + ah - 26 - listY;
		// Example: 10 rows at 22 px give 220 px of content; with listH 150, maxScroll is 70 and
		// scroll is clamped into 0..70.
		maxScroll = Math.max(0, rows.size() * ROW - listH);
		scroll = Math.max(0, Math.min(scroll, maxScroll));
		if (rows.isEmpty()) {
			String msg = tab == Tab.CUSTOM ? "No custom vows yet. Forge one with \"+ Forge a custom vow\" below."
					: search.isBlank() ? "Nothing here yet." : "No vow matches \"" + search.trim() + "\".";
			UiKit.para(c, msg, listX + 4, listY + 6, listW - 8, UiKit.DIM, 0.75f, 3);
		}
		for (int i = 0; i < rows.size(); i++) {
			int ry = listY + i * ROW - scroll;
			// Only rows that fit wholly inside the list area are drawn, so a partly scrolled row
			// is skipped rather than clipped.
			if (ry < listY - 1 || ry + ROW - 2 > listY + listH)
				continue;
			VowsModel.Vow vow = rows.get(i);
			// pos is the row's visible slot, so the staggered entry delay 0.08 + pos * 0.035 s
			// counts from the top visible row; slot 3 starts at 0.185 s.
			int pos = (ry - listY) / ROW;
			double tk = Motion.beginIn(c, listClock.in(c, 0.08 + pos * 0.035, 0.32), -1, 14);
			row(c, vow, listX, ry, listW, mx, my);
			if (vow.src().equals(selected))
				Motion.sweep(c, listX + 5, ry, listW * 0.55 - 5, t, 0.5, -1, 0.5);
			Motion.endIn(c, tk);
		}
		if (maxScroll > 0) {
			// Thumb height is the visible share of the content, at least 12 px; with listH 150 and
			// 220 px of content it is 102 px, and barY travels the remaining 48 px as scroll goes
			// from 0 to maxScroll.
			int barH = Math.max(12, listH * listH / (rows.size() * ROW));
			int barY = listY + (listH - barH) * scroll / maxScroll;
			c.fill(listX + listW + 1, listY, listX + listW + 3, listY + listH, UiKit.a(UiKit.TEXT, 0.08));
			c.fill(listX + listW + 1, barY, listX + listW + 3, barY + barH, UiKit.a(UiKit.VIOLET, 0.70));
		}

		VowsModel.Vow vow = selected == null ? null : VowsModel.find(selected);
		int px = listX + listW + 12, pw = ax + aw - 8 - px;
		c.fill(px - 6, listY, px - 5, listY + listH, UiKit.a(UiKit.TEXT, 0.12));
		if (vow != null) {
			if (!vow.src().equals(shownSel)) {
				shownSel = vow.src();
				selClock.restart(c);
			}
			double tk = selClock.in(c, 0, 0.3);
			// After a selection change the preview slides up 5 px and fades in from 25% opacity
			// over 0.3 s; the saved fade is restored right after.
			c.push(0, (1 - tk) * 5, 1);
			double fade = c.fade(Motion.fadeOf(c) * (0.25 + 0.75 * tk));
			preview(c, vow, px, listY, pw, listH, mx, my);
			c.fade(fade);
			c.pop();
			boolean sworn = ClientHooks.isActive(vow.src());
			boolean can = VowsModel.cantSwear(vow) == null;
			// The spinning marker is BENEFIT when sworn, VIOLET when swearable, and a faint LOCKED
			// otherwise.
			Motion.solid(c, Motion.OCTA,
					new Motion.Pose(px + pw - 9, listY + 9, 7 * Motion.back(tk), t * 0.9, 0.35, 0), sworn ? UiKit.BENEFIT : can ? UiKit.VIOLET : UiKit.LOCKED, -1,
					sworn || can ? 1 : 0.2, 0.9, 1);
		}

		int footY = ay + ah - 20;
		UiKit.sep(c, ax + 8, footY - 4, aw - 16, UiKit.VIOLET);
		UiKit.button(c, hots, ax + 8, footY, 118, 14, "+ FORGE A CUSTOM VOW", UiKit.GOLD,
				ClientHooks.templates.size() < VowData.MAX_TEMPLATES, mx, my, () -> ui.forge.open(null, false, socket));
		if (ClientHooks.templates.size() >= VowData.MAX_TEMPLATES && UiKit.in(mx, my, ax + 8, footY, 118, 14))
			tip = new UiKit.Tip("Forge a custom vow", List.of("You already keep 12 custom vows (the maximum). Delete one first."), UiKit.GOLD);

		// A null vow yields the reason "Pick a vow.", which disables the swear button and feeds
		// its tooltip.
		String reason = vow == null ? "Pick a vow." : VowsModel.cantSwear(vow);
		boolean canSwear = reason == null;
		int swearW = 112;
		UiKit.button(c, hots, ax + aw - 8 - swearW, footY, swearW, 14,
				socket >= 0 ? "SWEAR INTO SOCKET" : "SWEAR THIS VOW", UiKit.VIOLET, canSwear, mx, my, () -> {
					// Sends ACTIVATE with the vow's src and an empty data string, then closes back
					// to the list.
					ui.act.send(Net.Kind.ACTIVATE, vow.src(), "");
					close(true);
				});
		if (!canSwear && UiKit.in(mx, my, ax + aw - 8 - swearW, footY, swearW, 14))
			tip = new UiKit.Tip("Can't swear it yet", List.of(reason), UiKit.RESTRICT);
		UiKit.button(c, hots, ax + aw - 8 - swearW - 54, footY, 50, 14, "CANCEL", UiKit.MID, true, mx, my, () -> close(true));

		if (canSwear) {
			c.glowBegin();
			c.line(ax + aw - 8 - swearW, footY + 14, ax + aw - 8, footY + 14, 2,
					UiKit.a(UiKit.VIOLET_LT, 0.3 + 0.25 * Math.sin(t * 3)));
			c.glowEnd();
		}
		Motion.endIn(c, popTok);
	}

	private void row(UiCanvas c, VowsModel.Vow vow, int x, int y, int w, int mx, int my) {
		boolean sel = vow.src().equals(selected);
		boolean hover = UiKit.in(mx, my, x, y, w, ROW - 2.0);
		boolean active = ClientHooks.isActive(vow.src());
		String reason = VowsModel.cantSwear(vow);
		boolean dim = reason != null && !active;

		UiKit.slantRow(c, x, y, w, ROW - 2, sel ? UiKit.VIOLET : UiKit.TEXT, sel ? 1.0 : hover ? 0.45 : 0.18, sel);
		// The icon uses the first component key of the spec's parts, or null when it has none.
		c.compIcon(vow.spec().parts.keySet().stream().findFirst().orElse(null), x + 5, y + 2, 16, dim ? 0.45f : 1);

		int tx = x + 25;
		// The badge comes from the reason's prefix: active shows SWORN, no reason READY,
		// "Requires: " SEALED, "Needs edits" EDIT, "Forge locked" LOCKED, and any other reason
		// FULL.
		String badge = active ? "SWORN" : reason == null ? "READY" : reason.startsWith("Requires: ") ? "SEALED"
				: reason.startsWith("Needs edits") ? "EDIT" : reason.startsWith("Forge locked") ? "LOCKED" : "FULL";
		int badgeColor = active ? UiKit.BENEFIT : reason == null ? UiKit.VIOLET_LT : UiKit.FAINT;
		int bw = UiKit.w(c, badge, 0.6f);
		c.text(UiKit.fit(c, vow.name(), w - bw - 40, 0.82f), tx, y + 3,
				dim ? UiKit.DIM : sel ? -1 : UiKit.TEXT, 0.82f);
		c.text(UiKit.fit(c, VowPanel.summary(vow.spec()), w - 34, 0.6f), tx, y + 12,
				dim ? UiKit.FAINT : UiKit.DIM, 0.6f);
		UiKit.textR(c, badge, x + w - 6, y + 4, badgeColor, 0.6f);
		// Clicking a row selects it and disarms any pending delete.
		hots.add(x, y, w, ROW - 2, () -> {
			selected = vow.src();
			confirm = null;
		});
		if (hover && reason != null && !active)
			tip = new UiKit.Tip(vow.name(), List.of(reason), dim ? UiKit.RESTRICT : UiKit.VIOLET);
	}

	private void preview(UiCanvas c, VowsModel.Vow vow, int x, int y, int w, int h, int mx, int my) {
		c.text("PREVIEW", x, y + 2, UiKit.VIOLET_LT, 0.62f);
		int yy = UiKit.para(c, vow.name().toUpperCase(Locale.ROOT), x, y + 11, w - 20, -1, 0.85f, 2);
		if (!vow.tag().isEmpty() && !vow.custom()) {
			c.text(UiKit.fit(c, vow.tag(), w, 0.6f), x, yy, UiKit.DIM, 0.6f);
			yy += 8;
		}
		if (!vow.flavor().isEmpty())
			yy = UiKit.para(c, vow.flavor(), x, yy + 2, w, UiKit.MID, 0.66f, 3);
		yy += 3;
		// Space kept free at the bottom for the reason line and button row: 34 px for custom or
		// copyable vows, 18 px otherwise.
		int footReserve = vow.custom() || VowsModel.copyable(vow) ? 34 : 18;
		for (Map.Entry<Comp, Integer> entry : vow.spec().parts.entrySet()) {
			// Parts stop with an ellipsis once the text cursor reaches the reserved footer area.
			if (yy > y + h - footReserve - 8) {
				c.text("…", x, yy, UiKit.DIM, 0.66f);
				break;
			}
			// Conditions, restrictions and benefits each get their own colour.
			yy = UiKit.para(c, Tips.prefix(entry.getKey()) + entry.getKey().describe(entry.getValue()), x, yy, w,
					entry.getKey().isCondition() ? UiKit.GOLD : entry.getKey().restriction ? UiKit.RESTRICT : UiKit.BENEFIT, 0.62f, 2);
		}
		// The points line and the penalty summary are drawn only while room is left above the
		// footer.
		if (yy < y + h - footReserve - 8) {
			c.text("Gives " + vow.spec().restrictionPoints() + " · costs " + vow.spec().benefitPoints() + " points",
					x, yy + 2, UiKit.DIM, 0.6f);
			yy += 9;
		}
		if (yy < y + h - footReserve - 8)
			UiKit.para(c, "Breaking it: " + Penalty.forVow(vow.spec(), vow.premade()).summary(), x, yy + 1, w, UiKit.DIM, 0.58f, 2);

		String reason = VowsModel.cantSwear(vow);
		if (reason != null && !ClientHooks.isActive(vow.src()))
			UiKit.para(c, reason, x, y + h - footReserve - 1, w, UiKit.RESTRICT, 0.6f, 2);

		int by = y + h - 16, bx = x;
		boolean active = ClientHooks.isActive(vow.src());
		if (vow.custom()) {
			// Edit and Delete are disabled while the vow is active, and hovering them then
			// explains it must be dissolved first.
			UiKit.button(c, hots, bx, by, 40, 13, "EDIT", UiKit.BENEFIT, !active, mx, my,
					() -> ui.forge.open(vow, false, socket));
			if (active && UiKit.in(mx, my, bx, by, 40, 13))
				tip = new UiKit.Tip("Edit", List.of("Dissolve the vow before editing it."), UiKit.BENEFIT);
			bx += 44;
			// Delete needs a second click on the same template to confirm.
			String armed = "x:" + vow.templateId();
			boolean confirming = armed.equals(confirm);
			// The first click arms confirm and stamps confirmAt; a second click on the same
			// template before expiry sends DELETE_TEMPLATE and disarms. A click on another
			// template's button re-arms for that template instead.
			UiKit.button(c, hots, bx, by, 44, 13, confirming ? "SURE?" : "DELETE", UiKit.RESTRICT, !active, mx, my, () -> {
				if (armed.equals(confirm)) {
					ui.act.send(Net.Kind.DELETE_TEMPLATE, vow.templateId(), "");
					confirm = null;
				} else {
					confirm = armed;
					confirmAt = ui.now;
				}
			});
			if (active && UiKit.in(mx, my, bx, by, 44, 13))
				tip = new UiKit.Tip("Delete", List.of("Dissolve the vow before deleting it."), UiKit.RESTRICT);
			bx += 48;
		}
		// COPY appears only for inactive vows and is disabled when copyBlocked gives a reason,
		// which becomes its tooltip.
		if (!active) {
			String block = VowsModel.copyBlocked(vow);
			UiKit.button(c, hots, bx, by, 40, 13, "COPY", UiKit.MID, block == null, mx, my,
					() -> ui.forge.open(vow, true, socket));
			if (block != null && UiKit.in(mx, my, bx, by, 40, 13))
				tip = new UiKit.Tip("Copy", List.of(block), UiKit.MID);
		}
	}

	/**
	 * Returns false for clicks on the search box so the caller passes them to the text widget;
	 * other clicks go to the hotspots from the last render.
	 */
	public boolean click(double mx, double my) {
		// Clicks on the search box go to the text widget, not the hotspots.
		if (lw > 0 && UiKit.in(mx, my, lx + lw - 130, ly + 31, 124, 13))
			return false;
		return hots.click(mx, my);
	}

	public boolean scroll(double mx, double my, double amount) {
		// Each wheel event moves two rows, 44 px, whatever its magnitude; a positive amount
		// scrolls up. The event is always reported as handled.
		scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(amount) * ROW * 2));
		return true;
	}
}
