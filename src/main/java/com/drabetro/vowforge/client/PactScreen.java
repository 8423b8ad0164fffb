package com.drabetro.vowforge.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The covenant book itself. All panel drawing and input handling live
 * in {@link PactPanel}; this screen only owns the full-screen shell around it.
 */
public class PactScreen extends Screen {

    private final Screen parent;
    private float scale;
    private int originX, originY;

    /**
     * Leaves parent null.
     */
    public PactScreen() {
        this(null);
    }

    public PactScreen(Screen parent) {
        super(Component.m_237113_("Binding Pacts"));
        this.parent = parent;
    }

    @Override
    public void m_7379_() {
        // Hands parent back to f_96541_. It is null when built with the no-argument constructor.
        f_96541_.m_91152_(parent);
    }

    @Override
    protected void m_7856_() {
        // Fit the fixed 250×390 page to the screen, scaled between 0.5 and 1.5.
        scale = Math.max(0.5F, Math.min(1.5F, Math.min((float) (f_96543_ - 10) / 250, (float) (f_96544_ - 10) / 390)));
        // Centres the scaled page. The offset is negative when the page is clamped to 0.5 and
        // still larger than the screen.
        originX = (int) ((f_96543_ - 250 * scale) / 2);
        originY = (int) ((f_96544_ - 390 * scale) / 2);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        m_280273_(g); // dim the world behind
        // Mouse is mapped into unscaled page space with the inverse of the translate and scale
        // below.
        int lx = (int) ((mx - originX) / scale), ly = (int) ((my - originY) / scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(originX, originY, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        int accent = VStyle.PACT;
        VowFx.draw(g, VowFx.Page.PACTS, 0, 0, 250, 390, lx, ly, accent);
        VStyle.frameOutline(g, 0, 0, 250, 390, accent);
        PactPanel.markBackgroundDrawn(); // shell owns the full-page backdrop
        PactPanel.render(g, 6, 6, 238, 378, lx, ly);
        PactPanel.renderTooltip(g, lx, ly);
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 reaches the panel, with the same inverse mapping as rendering.
        if (button == 0 && PactPanel.click((mx - originX) / scale, (my - originY) / scale)) {
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double amount) {
        // The pointer position is ignored; only the scroll amount is forwarded.
        return PactPanel.scroll(amount);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
