package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.client.CovenantPacts;
import com.drabetro.vowforge.client.McCanvas;
import com.drabetro.vowforge.client.PactPanel;
import com.drabetro.vowforge.client.PartyEvents;
import com.drabetro.vowforge.client.PartyHost;
import com.stovetoptoad.jujutsuslop.client.party.PartyClient;
import com.stovetoptoad.jujutsuslop.gui.PartyScreen;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plugs Vow Forge's second panel into the Party screen.
 *
 * <ul>
 *   <li>{@code spine} - TAIL - draws the PACTS button and tags its hit box.</li>
 *   <li>{@code panel} - HEAD - when the user has toggled to our panel, draws
 *       it instead and cancels the original panel.</li>
 * </ul>
 */
@Mixin(value = PartyScreen.class, remap = false)
public abstract class PartyScreenMixin implements PartyHost {

    @Shadow private int mx;
    @Shadow private int my;
    @Shadow private float scale;
    @Shadow private float ox;
    @Shadow private float oy;

    @Unique private static boolean vowforge$logged;

    /**
     * TAIL, so the PACTS button is drawn over the finished spine.
     */
    @Inject(method = "spine", at = @At("TAIL"))
    private void vowforge$spine(GuiGraphics g, PartyClient.Party party, CallbackInfo ci) {
        if (!vowforge$logged) {
            vowforge$logged = true;
            VowForge.LOG.info("Vow Forge: PACTS tab attached to Jujutsu Slop's Party screen");
            // MIXIN_APPLIED is set only on the first spine draw of the run, alongside the log
            // line.
            PartyEvents.MIXIN_APPLIED = true;
        }
        McCanvas c = McCanvas.of(g);
        try {
            CovenantPacts.tag(c, PactPanel.OPEN, mx, my);
        } finally {
            c.finish();
        }
    }

    @Inject(method = "panel", at = @At("HEAD"), cancellable = true)
    private void vowforge$panel(GuiGraphics g, PartyClient.Party party, CallbackInfo ci) {
        if (PactPanel.OPEN) {
            McCanvas c = McCanvas.of(g);
            try {
                CovenantPacts.render(c, mx, my);
                // The tooltip is drawn after the panel so it sits on top.
                CovenantPacts.renderTooltip(c, mx, my);
            } finally {
                c.finish();
            }
            // The original panel is cancelled only while our panel is open. Otherwise it draws as
            // usual.
            ci.cancel();
        }
    }

    /** Maps screen coordinates into the screen's scaled, offset local space. */
    @Override
    public double[] vowforge$toLocal(double mx, double my) {
        // Example: ox 10, scale 2, mx 30 gives a local x of 10. A scale of 0 would produce
        // infinite or NaN coordinates.
        return new double[] { (mx - this.ox) / this.scale, (my - this.oy) / this.scale };
    }
}
