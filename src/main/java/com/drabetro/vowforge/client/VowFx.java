package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowForge;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The shader plumbing for the panel backdrops, guarded so that the screen never throws
 * because of a shader.
 *
 * <p>Whenever a shader cannot be used, the page keeps its gradient backdrop instead.
 *
 * <ul>
 *   <li>It never loads. {@code registerShader} is asked once per page; if creating the
 *       shader throws, the page is marked failed and draw never uses it.</li>
 *   <li>It starts failing later. Every draw is guarded, and the first time one throws
 *       that page is gradient-only for the rest of the session.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "vowforge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VowFx {
    private VowFx() {}

    /** One panel. The {@link ShaderInstance} is held here rather than looked back up per frame. */
    public enum Page {
        /**
         * The shader name resolves as the "vowforge" namespace plus this string.
         */
        LIST("vow_chamber"),
        BUILDER("vow_scroll"),
        PACTS("pact_clasp");

        final String shader;
        ShaderInstance inst;
        boolean failed;
        /**
         * Negative means the open ease has not started; draw stamps it on first use if opened was
         * never called.
         */
        long openedAt = -1L;

        Page(final String shader) {
            this.shader = shader;
        }
    }

    /** Epoch for {@code iTime}. */
    private static final long T0 = System.nanoTime();

    // Far in the past, but far enough from Long.MIN_VALUE that nanoTime() - since does not overflow.
    private static long pulseAt = -4611686018427387904L;
    private static long breakAt = -4611686018427387904L;

    /** Forced {@code iBreak}, or a negative number to let a break play out. */
    public static float FORCE_BREAK = -1f;

    @SubscribeEvent
    public static void register(final RegisterShadersEvent e) {
        for (final Page p : Page.values()) {
            try {
                // Each page is wrapped on its own, so one page failing to load leaves the others
                // registered.
                e.registerShader(new ShaderInstance(e.getResourceProvider(),
                        new ResourceLocation("vowforge", p.shader), DefaultVertexFormat.f_85817_),
                        s -> {
                            // A fresh instance replaces whatever failed, so the failed flag is
                            // cleared with it.
                            p.inst = s;
                            p.failed = false;
                        });
            } catch (final Throwable ex) {
                p.failed = true;
                p.inst = null;
                // Broad on purpose: every failure resolves to the same thing, gradient-only.
                VowForge.LOG.warn("Vow Forge: shader {} unavailable, using the gradient fallback ({})",
                        p.shader, ex.toString());
            }
        }
    }

    /** Bump {@code iPulse}. */
    public static void pulse() {
        pulseAt = System.nanoTime();
    }

    /** Fire {@code iBreak}. */
    public static void breakFx() {
        breakAt = System.nanoTime();
    }

    /** The page just opened. Starts that page's {@code iOpen} ease. */
    public static void opened(final Page p) {
        p.openedAt = System.nanoTime();
    }

    /**
     * Both checks are needed because a draw-time failure sets failed but keeps inst.
     */
    public static boolean available(final Page p) {
        return p.inst != null && !p.failed;
    }

    /**
     * Example: a stamp taken 2.5e9 ns ago gives 2.5 seconds.
     */
    private static float secs(final long since) {
        return (System.nanoTime() - since) / 1_000_000_000f;
    }

    /** Cubic ease-out over [0,1]. */
    private static float ease(float x) {
        // Without the clamp, x = 2 would give 2 and x = -1 would give -7; ease(0.5) = 0.875.
        x = Math.max(0f, Math.min(1f, x));
        return 1f - (1f - x) * (1f - x) * (1f - x);
    }

    /** Mouse relative to the panel, -1 at the left/top edge, 0 at centre, +1 at the right/bottom, clamped. */
    public static float[] mouse(final int x, final int y, final int w, final int h,
                                final double mx, final double my) {
        // Example: x = 0, w = 100, mx = 75 gives (75 - 50) / 50 = 0.5. Expects w and h above zero.
        final float ux = (float) ((mx - (x + w / 2.0)) / (w / 2.0));
        final float uy = (float) ((my - (y + h / 2.0)) / (h / 2.0));
        return new float[]{Math.max(-1f, Math.min(1f, ux)), Math.max(-1f, Math.min(1f, uy))};
    }

    /**
     * Parallax offset for a widget layer: moves opposite to the mouse, scaled by 2
     * horizontally and 1.5 vertically.
     */
    public static float[] parallax(final int x, final int y, final int w, final int h,
                                   final double mx, final double my) {
        final float[] m = mouse(x, y, w, h, mx, my);
        // Example: mouse (0.5, -1) gives (-1, 1.5).
        return new float[]{-m[0] * 2f, -m[1] * 1.5f};
    }

    /**
     * Draw a page's shader surface. Call this first, call the widgets second.
     *
     * <p>Anything that throws here degrades that page to its gradient for the rest of
     * the session and falls through to the gradient for this one frame. {@link #available}
     * is therefore not a check required before calling, since the fallback happens inside.
     */
    public static void draw(final GuiGraphics g, final Page page, final int x, final int y, final int w, final int h,
                            final double mx, final double my, final int accent) {
        if (page.openedAt < 0) page.openedAt = System.nanoTime();
        // Read once so the uniforms and the setShader supplier all use the same instance.
        final ShaderInstance s = page.inst;
        if (s == null || page.failed) {
            fallback(g, x, y, w, h, accent);
            return;
        }
        try {
            // iPanel is in framebuffer pixels: w = 200 at GUI scale 2 gives 400.
            final double sc = Minecraft.m_91087_().m_91268_().m_85449_();
            final float[] m = mouse(x, y, w, h, mx, my);

            set(s, "iTime", secs(T0));
            if (s.m_173348_("iPanel") != null) s.m_173348_("iPanel").m_7971_((float) (w * sc), (float) (h * sc));
            if (s.m_173348_("iMouse") != null) s.m_173348_("iMouse").m_7971_(m[0], -m[1]); // ±1, +y = up
            set(s, "iOpen", ease(secs(page.openedAt) / 0.8f)); // settled after 0.8s
            set(s, "iPulse", Math.max(0f, 1f - secs(pulseAt) / 1.2f));
            set(s, "iBreak", FORCE_BREAK >= 0f ? FORCE_BREAK : Math.max(0f, 1f - secs(breakAt) / 1.5f));
            // accent is 0xRRGGBB with any alpha byte ignored; 0xFF8000 gives (1, 0.502, 0).
            if (s.m_173348_("iAccent") != null)
                s.m_173348_("iAccent").m_5889_(((accent >> 16) & 0xff) / 255f, ((accent >> 8) & 0xff) / 255f, (accent & 0xff) / 255f);

            RenderSystem.setShader(() -> s);
            // With blending off, the shader output replaces the pixels beneath instead of mixing
            // with them.
            RenderSystem.disableBlend();
            // The current pose matrix keeps the quad under any transform already applied to the
            // GUI.
            final Matrix4f mat = g.m_280168_().m_85850_().m_252922_();
            final BufferBuilder b = Tesselator.m_85913_().m_85915_();
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // The vertices go bottom-left, bottom-right, top-right, top-left, with v = 0 at the
            // bottom edge, matching the flipped y in iMouse.
            b.m_252986_(mat, x, y + h, 0).m_7421_(0, 0).m_5752_();
            b.m_252986_(mat, x + w, y + h, 0).m_7421_(1, 0).m_5752_();
            b.m_252986_(mat, x + w, y, 0).m_7421_(1, 1).m_5752_();
            b.m_252986_(mat, x, y, 0).m_7421_(0, 1).m_5752_();
            Tesselator.m_85913_().m_85914_();
            // Restore blending for the widgets drawn after this.
            RenderSystem.enableBlend();
        } catch (final Throwable ex) {
            page.failed = true;
            VowForge.LOG.warn("Vow Forge: shader {} failed at draw time, using the gradient fallback ({})", page.shader, ex.toString());
            fallback(g, x, y, w, h, accent);
        }
    }

    /** A uniform a shader might not declare is not an error. */
    private static void set(final ShaderInstance s, final String name, final float value) {
        final Uniform u = s.m_173348_(name);
        if (u != null) u.m_5985_(value);
    }

    /** Gradient stand-in for the shader surface, with a faint accent tint across the top third. */
    static void fallback(final GuiGraphics g, final int x, final int y, final int w, final int h, final int accent) {
        g.m_280024_(x, y, x + w, y + h, 0xF00A0F1C, 0xF0050710);
        // The tint fades to fully transparent; h / 3 truncates, so h = 100 covers 33 rows.
        g.m_280024_(x, y, x + w, y + h / 3, VStyle.a(accent, 0.10), 0);
    }

    /** The 60% scrim behind a panel's controls. */
    public static void scrim(final GuiGraphics g, final int x, final int y, final int w, final int h) {
        // The alpha byte 0x9A is 154 of 255.
        g.m_280509_(x, y, x + w, y + h, 0x9A070A14);
    }
}
