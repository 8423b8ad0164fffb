/*
 * Decides which vow effects appear in the inventory and the in-game effect display, and draws its
 * own inventory effect column while the player has any vow effect. visible() sets the rule: the
 * summary entry shows only in compact mode, and component entries show only outside it.
 * extensions() gives each vow effect a client extension built on that rule, and the summary's
 * extension also draws its own two lines of text. size() runs on the inventory effect event: it
 * cancels the vanilla column and records the screen, compact flag and offset in pending. post()
 * then takes pending after that same screen renders and draws the replacement, so the two handlers
 * must run in that order within one frame.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.server.VowEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Inventory display of vow effects: components show one by one, or collapse into a single summary
 * entry in compact mode. While any vow effect is active, the vanilla effect column is replaced by
 * one drawn after the screen renders.
 */
@Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT)
public final class EffectHud {

    private static final ResourceLocation INV =
            new ResourceLocation("textures/gui/container/inventory.png");

    /**
     * Summary effects follow the compact setting, and component effects show only when compact is
     * off and the instance's m_19575_ check passes. Every other effect always shows, so turning
     * compact on hides all components and leaves one summary entry.
     */
    static boolean visible(MobEffect e, MobEffectInstance i) {
        if (VowEffects.isSummary(e)) {
            return VowConfig.compactEffects();
        }
        if (VowEffects.isComponent(e)) {
            return !VowConfig.compactEffects() && i.m_19575_();
        }
        return true;
    }

    public static IClientMobEffectExtensions extensions(MobEffect e) {
        return new IClientMobEffectExtensions() {
            @Override public boolean isVisibleInInventory(MobEffectInstance i) {
                return EffectHud.visible(e, i);
            }

            @Override public boolean isVisibleInGui(MobEffectInstance i) {
                return EffectHud.visible(e, i);
            }

            @Override public boolean renderInventoryText(MobEffectInstance i,
                    EffectRenderingInventoryScreen<?> s, GuiGraphics g, int x, int y, int z) {
                // Returning false lets the default name and duration draw for every non-summary
                // vow effect.
                if (!VowEffects.isSummary(e)) {
                    return false;
                }
                var f = Minecraft.m_91087_().f_91062_;
                g.m_280430_(f, Component.m_237115_("effect.vowforge.binding_vows"), x + 28, y + 6, 0xFFF3AEBC);
                // The count covers every component effect on the local player, including hidden
                // ones, so it stays correct in compact mode where none of them are drawn.
                g.m_280488_(f, partsCount() + " effects · hover", x + 28, y + 16, 0x7F7F7F);
                return true;
            }
        };
    }

    /**
     * Returns 0 when no local player exists yet, for example while the client is still joining a
     * world.
     */
    private static int partsCount() {
        var p = Minecraft.m_91087_().f_91074_;
        if (p == null) {
            return 0;
        }
        int n = 0;
        for (var i : p.m_21220_()) {
            if (VowEffects.isComponent(i.m_19544_())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds the summary tooltip from the synced client state: a heading, then each active vow's
     * name, marked when suspended, then one indented line per part. Conditions use the vow-name
     * color, restrictions get one color and benefits another. Pact lines follow the vows.
     */
    static List<Component> summaryTip() {
        var out = new ArrayList<Component>();
        out.add(Component.m_237115_("effect.vowforge.binding_vows").m_130938_(s -> s.m_178520_(0xF3AEBC)));
        for (var sw : ClientHooks.active) {
            boolean susp = ClientHooks.suspended(sw.src(), sw.spec());
            out.add(Component.m_237113_(sw.spec().name + (susp ? "  (suspended)" : ""))
                    .m_130938_(s -> s.m_178520_(susp ? 0x8A90A8 : 0xF3D27A)));
            for (var e : sw.spec().parts.entrySet()) {
                out.add(Component.m_237113_("  " + Tips.prefix(e.getKey())
                                + e.getKey().describe(e.getValue()))
                        .m_130938_(s -> s.m_178520_(e.getKey().isCondition() ? 0xF3D27A
                                : e.getKey().restriction ? 0xFF8A8A : 0x8AD8FF)));
            }
        }
        for (var p : PactClient.active) {
            var pact = Pacts.get(p.pact());
            // Pacts whose id is not known to Pacts are skipped, not shown as blanks.
            if (pact != null) {
                out.add(Component.m_237113_("Pact: " + pact.name() + " with " + p.partner())
                        .m_130938_(s -> s.m_178520_(0xB49CFF)));
            }
        }
        // A size of 1 means only the heading was added, because there were no vows and no known
        // pacts.
        if (out.size() == 1) {
            out.add(Component.m_237113_("No vows held").m_130938_(s -> s.m_178520_(0x7F7F7F)));
        }
        return out;
    }

    /**
     * Carries the state of one effect event over to the post-render draw of the same frame.
     */
    private record Pending(EffectRenderingInventoryScreen<?> screen, boolean compact, int x) {}

    /**
     * Set only when a vanilla column was cancelled, and cleared by the next post-render event
     * whether or not it draws.
     */
    private static Pending pending;

    @SubscribeEvent
    public static void size(ScreenEvent.RenderInventoryMobEffects e) {
        // An event that another handler already cancelled is left alone, so no second column is
        // drawn.
        if (!(e.getScreen() instanceof EffectRenderingInventoryScreen<?> s) || e.isCanceled()) {
            return;
        }
        if (!(Minecraft.m_91087_().f_91074_ instanceof LocalPlayer p)) {
            return;
        }
        boolean ours = false;
        for (var i : p.m_21220_()) {
            if (VowEffects.isComponent(i.m_19544_()) || VowEffects.isSummary(i.m_19544_())) {
                ours = true;
                break;
            }
        }
        if (!ours) {
            return;
        }
        pending = new Pending(s, e.isCompact(), e.getHorizontalOffset());
        e.setCanceled(true);
    }

    @SubscribeEvent
    public static void post(ScreenEvent.Render.Post e) {
        var p = pending;
        // Cleared before the screen check so a stale entry never outlives one render. The identity
        // comparison stops a different screen from drawing a column it did not request.
        pending = null;
        if (p == null || p.screen != e.getScreen()) {
            return;
        }
        try {
            draw(e.getGuiGraphics(), p, e.getMouseX(), e.getMouseY());
        } catch (Throwable t) {
            VowForge.LOG.debug("Vow Forge effect column", t);
        }
    }

    private static void draw(GuiGraphics g, Pending p, int mx, int my) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        var list = mc.f_91074_.m_21220_().stream()
                .filter(ForgeHooksClient::shouldRenderEffect)
                .sorted().toList();
        if (list.isEmpty()) {
            return;
        }
        final boolean wide = !p.compact;
        final int x = p.x;
        final int top = p.screen.getGuiTop();
        // Up to five effects sit 33 px apart. With more, they squeeze into a 132 px span: 7
        // effects give 132 / 6 = 22, so the last one starts 132 px below the top.
        final int step = list.size() > 5 ? 132 / (list.size() - 1) : 33;
        var tex = mc.m_91306_();
        var font = mc.f_91062_;
        int y = top;
        // All backgrounds are drawn before any icon or text, so overlapping backgrounds in the
        // squeezed layout don't cover the icons of earlier entries.
        for (var i : list) {
            if (wide) {
                g.m_280218_(INV, x, y, 0, 166, 120, 32);
            } else {
                g.m_280218_(INV, x, y, 0, 198, 32, 32);
            }
            y += step;
        }
        y = top;
        for (var i : list) {
            var ext = IClientMobEffectExtensions.of(i);
            if (!ext.renderInventoryIcon(i, p.screen, g, x + (wide ? 6 : 7), y, 0)) {
                g.m_280159_(x + (wide ? 6 : 7), y + 7, 0, 18, 18, tex.m_118732_(i.m_19544_()));
            }
            // Text is drawn only in wide mode. The summary extension draws its own lines and
            // returns true, which skips the default name and duration.
            if (wide && !ext.renderInventoryText(i, p.screen, g, x, y, 0)) {
                g.m_280430_(font, name(i), x + 28, y + 6, 0xFFFFFF);
                g.m_280430_(font, MobEffectUtil.m_267641_(i, 1f), x + 28, y + 16, 0x7F7F7F);
            }
            y += step;
        }
        // The hover area is 120 px wide in wide mode and 33 px in compact mode, measured from the
        // column's left edge.
        if (mx < x || mx > x + (wide ? 120 : 33)) {
            return;
        }
        MobEffectInstance hov = null;
        y = top;
        for (var i : list) {
            // The bands share their edges and the loop doesn't stop at the first match, so a
            // pointer exactly on a boundary selects the lower entry.
            if (my >= y && my <= y + step) {
                hov = i;
            }
            y += step;
        }
        if (hov == null) {
            return;
        }
        // The summary shows its full tooltip in both modes. Other effects get a name and duration
        // tooltip only in compact mode, because wide mode already prints that text.
        if (VowEffects.isSummary(hov.m_19544_())) {
            g.m_280666_(font, summaryTip(), mx, my);
        } else if (!wide) {
            g.m_280666_(font, List.of(name(hov), MobEffectUtil.m_267641_(hov, 1f)), mx, my);
        }
    }

    private static Component name(MobEffectInstance i) {
        var n = i.m_19544_().m_19482_().m_6881_();
        // Amplifiers 1 to 9 add a numeral one higher through the enchantment.level keys: amplifier
        // 2 looks up enchantment.level.3. Amplifier 0 and values above 9 add nothing.
        if (i.m_19564_() >= 1 && i.m_19564_() <= 9) {
            n.m_7220_(CommonComponents.f_263701_)
                    .m_7220_(Component.m_237115_("enchantment.level." + (i.m_19564_() + 1)));
        }
        return n;
    }

    private EffectHud() {}
}
