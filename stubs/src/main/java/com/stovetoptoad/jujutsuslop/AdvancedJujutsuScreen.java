// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop;

import com.stovetoptoad.jujutsuslop.gui.CelestialUi;
import com.stovetoptoad.jujutsuslop.gui.IMenuTab;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Advanced Jujutsu menu: a column of tab buttons on the left and the active tab's panel beside
 * it. The active tab draws the panel, gets the input first and supplies the screen's widgets.
 */
public class AdvancedJujutsuScreen extends Screen {
    private static final int TAB_X = 8, TAB_Y = 24, TAB_W = 84, TAB_H = 18, PANEL_X = 100, NARROW_W = 260;
    private static final int[] ACCENTS = {0xFF8FB8DE, 0xFFB58FDE, 0xFFDE8F8F, 0xFF8FDEA5};

    private final List<IMenuTab> mainTabs = new ArrayList<>();
    private int activeTab;

    public AdvancedJujutsuScreen() {
        super(Component.m_237113_("Advanced Jujutsu"));
        mainTabs.add(new OverviewTab());
    }

    /** The active tab, or null when none may show. */
    private IMenuTab active() {
        return tabAllowed(activeTab) ? mainTabs.get(activeTab) : null;
    }

    /** May the tab at this index show? */
    private boolean tabAllowed(int id) {
        return id >= 0 && id < mainTabs.size();
    }

    /** Does the active tab's panel span the whole width? The menu's own tabs use the narrow panel. */
    private boolean fullWidth() {
        return false;
    }

    /** Accent colour of the tab at this index. */
    private static int mainTabAccent(int idx) {
        return ACCENTS[Math.floorMod(idx, ACCENTS.length)];
    }

    private int panelW() {
        int w = f_96543_ - PANEL_X - 8;
        return fullWidth() ? w : Math.min(w, NARROW_W);
    }

    private int panelH() {
        return f_96544_ - TAB_Y - 8;
    }

    /** Swaps in the active tab's widgets. */
    private void rebuildTabWidgets() {
        m_169413_();
        IMenuTab tab = active();
        if (tab == null) return;
        for (AbstractWidget w : tab.buildWidgets(PANEL_X, TAB_Y, panelW(), panelH())) m_142416_(w);
    }

    /** Index of the tab button under the pointer, or -1. Buttons stack down in tab order, allowed tabs only. */
    private int tabAt(double mx, double my) {
        int slot = 0;
        for (int i = 0; i < mainTabs.size(); i++) {
            if (!tabAllowed(i)) continue;
            int y = TAB_Y + slot++ * (TAB_H + 2);
            if (mx >= TAB_X && mx < TAB_X + TAB_W && my >= y && my < y + TAB_H) return i;
        }
        return -1;
    }

    @Override
    protected void m_7856_() {
        rebuildTabWidgets();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280430_(f_96547_, f_96539_, TAB_X, 8, 0xFFFFFFFF);
        int slot = 0;
        for (int i = 0; i < mainTabs.size(); i++) {
            if (!tabAllowed(i)) continue;
            IMenuTab tab = mainTabs.get(i);
            int y = TAB_Y + slot++ * (TAB_H + 2);
            g.m_280509_(TAB_X, y, TAB_X + TAB_W, y + TAB_H, i == activeTab ? mainTabAccent(i) : 0xFF202028);
            g.m_280509_(TAB_X + 1, y + 1, TAB_X + TAB_W - 1, y + TAB_H - 1, 0xFF101016);
            g.m_280430_(f_96547_, tab.getTitle(), TAB_X + 4, y + 5, tab.titleColor());
        }
        IMenuTab tab = active();
        if (tab != null) {
            int w = panelW(), h = panelH();
            g.m_280509_(PANEL_X - 1, TAB_Y - 1, PANEL_X + w + 1, TAB_Y + h + 1, CelestialUi.theme(tab).accent);
            g.m_280509_(PANEL_X, TAB_Y, PANEL_X + w, TAB_Y + h, 0xFF0C0C12);
            tab.render(g, PANEL_X, TAB_Y, w, h, mouseX, mouseY, partialTick);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (tab != null) tab.renderTooltips(g, PANEL_X, TAB_Y, panelW(), panelH(), mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int hit = tabAt(mouseX, mouseY);
        if (hit >= 0) {
            activeTab = hit;
            rebuildTabWidgets();
            return true;
        }
        IMenuTab tab = active();
        if (tab != null && tab.mouseClicked(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        IMenuTab tab = active();
        if (tab != null && tab.onMouseScrolled(mouseX, mouseY, delta)) return true;
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        IMenuTab tab = active();
        if (tab != null && tab.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void tick() {
        IMenuTab tab = active();
        if (tab != null) tab.tick();
    }

    @Override
    public void m_7379_() {
        for (IMenuTab tab : mainTabs) tab.onClose();
        super.m_7379_();
    }

    /** The menu's own tab: the player's cursed energy and Combat XP. */
    static final class OverviewTab implements IMenuTab {
        @Override
        public Component getTitle() {
            return Component.m_237113_("Overview");
        }

        @Override
        public void render(GuiGraphics g, int px, int py, int w, int h, int mouseX, int mouseY, float partialTick) {
            Minecraft mc = Minecraft.m_91087_();
            JujutsucraftModVariables.PlayerVariables vars = mc.f_91074_ == null ? null
                    : mc.f_91074_.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (vars == null) {
                g.m_280056_(mc.f_91062_, "No player", px + 6, py + 6, 0xFFB8B8C0, false);
                return;
            }
            g.m_280056_(mc.f_91062_, "Cursed energy: " + Math.round(vars.PlayerCursePower) + " / "
                    + Math.round(vars.PlayerCursePowerMAX), px + 6, py + 6, 0xFFE8E8F0, false);
            g.m_280056_(mc.f_91062_, "Combat XP: " + Math.round(vars.PlayerFame), px + 6, py + 18, 0xFFE8E8F0, false);
        }
    }
}
