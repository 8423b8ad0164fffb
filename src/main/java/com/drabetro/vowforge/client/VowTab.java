/*
 * Adapts the vow UI to an IMenuTab, switching between the older VowPanel and the newer VowsUi
 * depending on Legacy.mode. A widget rebuild is requested by setting dirty. That flag is flushed
 * in tick or right after a handled click or key, and the hosting VowTabHost screen then carries
 * the rebuild out, which ends in buildWidgets. buildWidgets turns ui.fields() into EditBoxes and
 * remembers their layout key, and render compares the current key against it to spot moved fields.
 * A START page set from elsewhere is applied on the next render.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.net.Net;
import com.stovetoptoad.jujutsuslop.gui.IMenuTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class VowTab implements IMenuTab {

	public static volatile boolean MIXIN_APPLIED = false;
	public static volatile int INDEX = -1;

	public static final int ACCENT = 0xFFF3AEBC;

	/**
	 * Page to open on: consumed once in {@link #render}.
	 */
	public static volatile VowsUi.Page START = null;

	private final VowPanel panel = new VowPanel(this::rebuild);

	/**
	 * Null ids and data are sent as empty strings. rebuild only sets dirty; the rebuild itself
	 * happens in tick or right after a click or key.
	 */
	private final VowsUi ui = new VowsUi(new UiActions() {
		@Override
		public void send(Net.Kind kind, String id, String data) {
			PactClient.send(kind, id == null ? "" : id, data == null ? "" : data);
		}

		@Override
		public void legacy(String sub, String param) {
			Legacy.open(panel, sub, param);
			VowTab.this.rebuild();
		}

		@Override
		public void rebuild() {
			dirty = true;
		}
	});

	private boolean dirty;
	private boolean lastLegacy;
	private String fieldKey = "";

	/**
	 * Asks the current screen to rebuild its widgets, but only if it is a VowTabHost; otherwise
	 * nothing happens.
	 */
	private void rebuild() {
		if (Minecraft.m_91087_().f_91080_ instanceof VowTabHost host)
			host.vowforge$rebuild();
	}

	/**
	 * Legacy mode is any panel mode other than "LIST".
	 */
	private boolean legacy() {
		return !"LIST".equals(Legacy.mode(panel));
	}

	public Component getTitle() {
		return Component.m_237113_("Binding Vows");
	}

	/**
	 * Signature of each field's id, x, y and width, e.g. "search@612,43,120;", so any moved or
	 * changed field gives a different string.
	 */
	private static String key(List<UiField> fields) {
		StringBuilder sb = new StringBuilder();
		for (UiField f : fields)
			sb.append(f.id()).append('@').append(f.x()).append(',').append(f.y()).append(',').append(f.w()).append(';');
		return sb.toString();
	}

	@Override
	public List<AbstractWidget> buildWidgets(int px, int py, int w, int h) {
		// Cleared first, because this call is the rebuild that dirty asked for.
		dirty = false;
		if (legacy()) {
			fieldKey = "";
			return panel.build(px, py, w, h);
		}
		List<AbstractWidget> out = new ArrayList<>();
		List<UiField> fields = ui.fields();
		fieldKey = key(fields);
		for (UiField f : fields) {
			// Every box is 10 px high, whatever the field describes.
			EditBox box = new EditBox(Minecraft.m_91087_().f_91062_, f.x(), f.y(), f.w(), 10,
					Component.m_237113_(f.hint()));
			box.m_94182_(false);
			box.m_94199_(f.maxLen());
			box.m_94202_(0xDCE2EA);
			box.m_257771_(Component.m_237113_(f.hint()));
			box.m_94153_(f.filter());
			box.m_94144_(f.value() == null ? "" : f.value());
			box.m_94151_(f.onChange());
			out.add(box);
		}
		return out;
	}

	@Override
	public void render(GuiGraphics g, int px, int py, int w, int h, int mouseX, int mouseY, float pt) {
		UiHub.live = ui;
		VowsUi.Page start = START;
		if (start != null) {
			START = null;
			if (legacy()) {
				panel.onHidden();
				Legacy.setMode(panel, "LIST");
			}
			ui.go(start);
			dirty = true;
		}
		// Switching between legacy and new UI needs a different widget set, so the flip marks
		// dirty.
		boolean legacyShown = legacy();
		if (legacyShown != lastLegacy) {
			lastLegacy = legacyShown;
			dirty = true;
		}
		if (legacyShown) {
			panel.render(g, px, py, w, h, mouseX, mouseY);
			return;
		}
		McCanvas c = McCanvas.of(g);
		// finish runs even if ui.render throws.
		try {
			ui.render(c, px, py, w, h, mouseX, mouseY);
		} finally {
			c.finish();
		}
		// Rebuild the widgets when the text fields moved or changed.
		if (!key(ui.fields()).equals(fieldKey))
			dirty = true;
	}

	@Override
	public void renderTooltips(GuiGraphics g, int px, int py, int w, int h, int mouseX, int mouseY) {
		if (legacy()) {
			panel.renderTooltip(g, mouseX, mouseY);
			return;
		}
		McCanvas c = McCanvas.of(g);
		try {
			ui.renderTooltip(c, px, py, w, h, mouseX, mouseY);
		} finally {
			c.finish();
		}
	}

	@Override
	public void tick() {
		if (dirty) {
			dirty = false;
			rebuild();
		}
	}

	@Override
	public boolean onMouseScrolled(double mx, double my, double amount) {
		return legacy() ? panel.scroll(amount) : ui.scroll(mx, my, amount);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (legacy())
			return false;
		boolean hit = ui.click(mouseX, mouseY, button);
		// A click that changed state flushes the rebuild at once instead of waiting for tick.
		if (hit && dirty) {
			dirty = false;
			rebuild();
		}
		return hit;
	}

	@Override
	public boolean keyPressed(int key, int scan, int mod) {
		if (legacy()) {
			// Key 256 in legacy mode hides the panel, returns it to "LIST" and rebuilds
			// immediately.
			if (key == 256) {
				panel.onHidden();
				Legacy.setMode(panel, "LIST");
				rebuild();
				return true;
			}
			return false;
		}
		boolean hit = ui.key(key);
		if (hit && dirty) {
			dirty = false;
			rebuild();
		}
		return hit;
	}

	@Override
	public void onClose() {
		panel.onHidden();
		ui.picker.close(false);
		ui.pacts.picker.close(false);
		if (ui.page == VowsUi.Page.PACTS)
			ui.page = VowsUi.Page.TALISMAN;
	}

	@Override
	public int titleColor() {
		return ACCENT;
	}

}
