/*
 * Lists client and gameplay config options as rows of cycling buttons, keeps edits in a staging
 * map and commits them only on Done. The opts list drives both button layout and rendering. Both
 * place rows on a 22px pitch and insert a 34px gap before the sixth row for the gameplay header
 * and preset row, so the two passes must stay in step. Button callbacks write to staged through
 * cycle or preset and then rebuild the buttons. value and get read staged first and fall back to
 * the live config. save splits staged entries by side, and writes the server group on the
 * integrated server only while serverLock returns null.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.ConfigAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Options screen: every client + gameplay setting as a row, cycled with
 * left-click (right-click for the previous step). Edits are staged while the
 * screen is open and committed once on Done; gameplay rows are read-only
 * while {@link #serverLock()} reports a reason.
 */
public final class VowConfigScreen extends Screen {
    /**
     * Screen shown again when this one closes, through either Done or Cancel.
     */
    private final Screen parent;
    /** Registers this screen as the mod's config screen. */
    public static void register() {
        // The factory builds a new screen for each request, so every visit starts with an empty
        // staged map.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new com.drabetro.vowforge.client.VowConfigScreen(parent)));
    }

    /** Latest value per option this visit; nothing is written to the config
     *  until Done. */
    private final Map<ForgeConfigSpec.ConfigValue<?>, Object> staged = new LinkedHashMap<>();
    /**
     * Pixel offset subtracted from the row origin 44; the wheel handler keeps it between 0 and
     * contentH minus viewH, in steps of 22.
     */
    private int scroll;

    /**
     * A null steps array works only for Boolean values, which cycle flips; numeric options need
     * steps. The server flag decides whether the lock applies and which group save writes to.
     */
    private record Opt(String label, ForgeConfigSpec.ConfigValue<?> config, boolean server, Object[] steps, String hint) {}

    /**
     * Order matters: index 0 gets the client header, and index 5 is the first gameplay row, where
     * both layout passes insert the header and preset block.
     */
    private final List<Opt> opts = new ArrayList<>();
    public VowConfigScreen(Screen parent) {
        super(Component.m_237113_("Vow Forge Config"));
        this.parent = parent;
        // Client rows: saved to the client config.
        opts.add(new Opt("Tooltip max width (% of screen)", VowConfig.TIP_WIDTH, false, new Object[]{25, 35, 50, 65, 80, 100}, "Tooltips still wrap, flip and clamp to stay on screen"));
        opts.add(new Opt("Show lockout countdown", VowConfig.SHOW_LOCK_TIMER, false, null, "Live mm:ss chip on the Binding Vows main page"));
        opts.add(new Opt("Show Reveal key hint", VowConfig.SHOW_KEY_HINT, false, null, "Main-page hint when you hold a Technique Revealed vow"));
        opts.add(new Opt("Compact effect list", VowConfig.COMPACT_EFFECTS, false, null, "One \"Binding Vows\" status effect whose tooltip lists every part, instead of one icon per part"));
        opts.add(new Opt("First-join hint", VowConfig.JOIN_HINT, false, null, "Clickable \"Open Binding Vows\" message once per session"));
        // Gameplay rows: server config - staged while editing, saved on Done.
        opts.add(new Opt("Jujutsu mob loot", VowConfig.MOB_LOOT, true, null, "Player kills of JJC/Slop curses & sorcerers drop vanilla materials"));
        opts.add(new Opt("Loot multiplier", VowConfig.LOOT_MULT, true, new Object[]{0.0, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 3.0, 5.0}, "Scales loot amounts"));
        opts.add(new Opt("Lockout multiplier", VowConfig.LOCK_MULT, true, new Object[]{0.0, 0.25, 0.5, 1.0, 1.5, 2.0, 3.0}, "Scales every forge lockout"));
        opts.add(new Opt("Black Flash: max extra rolls", VowConfig.BF_ROLLS, true, new Object[]{0, 1, 2, 3, 4, 5, 6}, "All vows together (hard max 6)"));
        opts.add(new Opt("Black Flash: max damage bonus %", VowConfig.BF_DMG, true, new Object[]{0, 5, 10, 15, 20}, "Of JJC's x4.0 (hard max 20 = x4.8)"));
        opts.add(new Opt("Vow Enhancement", VowConfig.ENH_ENABLED, true, null, "Off = no new enhancement levels"));
        opts.add(new Opt("Liquid Metal arrow fix", VowConfig.LIQUID_ARROW, true, null, "Better Yorozu arrow homing"));
        opts.add(new Opt("Ignore Slop grades", VowConfig.IGNORE_GRADES, true, null, "Everyone counts as Special Grade"));
    }

    /**
     * Returns a reason string when gameplay rows must stay read-only, or null when they can be
     * edited and saved. The four flags are built from the client's world, its integrated server
     * and the local player.
     */
    public static String serverLock() {
        Minecraft mc = Minecraft.m_91087_();
        IntegratedServer srv = mc.m_91092_();
        return ConfigAccess.serverLock(mc.f_91073_ != null, mc.m_91091_()
                && srv != null, srv != null && srv.m_6992_(), mc.f_91074_ != null && mc.f_91074_.m_20310_(2));
    }

    /**
     * A read that throws gives null, which makes the row read-only in layout, shows a dash, and
     * makes cycle do nothing.
     */
    private Object value(Opt o) {
        if (staged.containsKey(o.config)) return staged.get(o.config);
        try { return o.config.get(); } catch (Throwable t) { return null; }
    }

    /**
     * Maps each row button built in the current layout to its option, so the right-click handler
     * can find the row under the cursor.
     */
    private final Map<Button, Opt> buttons = new HashMap<>();
    /**
     * Indexed 0 Casual, 1 Default, 2 Hardcore; entries stay null while the preset row is scrolled
     * out, and render checks for that.
     */
    private final Button[] presetBtns = new Button[3];

    /**
     * Rebuilds all row, preset, Done and Cancel buttons from the scroll offset and the staged
     * values. Clicks and scrolling call it again so labels and enabled states follow the staged
     * edits.
     */
    @Override
    protected void m_7856_() {
        m_169413_();
        buttons.clear();
        Arrays.fill(presetBtns, null);
        String lock = serverLock();
        int cx = f_96543_ / 2;
        // Example: with scroll 44 the first row sits at y 0, which is below 30, so it gets no
        // button.
        int y0 = 44 - scroll;
        int y = y0;
        for (int i = 0; i < opts.size(); i++) {
            Opt o = opts.get(i);
            if (i == 5) y += 34; // gameplay header + preset row
            // Only rows whose top lies between 30 and height minus 50 get a button; with height
            // 240 that is y from 30 to 190.
            if (y >= 30 && y <= f_96544_ - 50) {
                Object val = value(o);
                // A gameplay row under a lock, or any row whose value can't be read, gets a
                // disabled button.
                boolean ro = (o.server && lock != null) || val == null;
                Button b = Button.m_253074_(Component.m_237113_(show(val)), bb -> { cycle(o); m_7856_(); })
                        .m_252987_(cx + 50, y, 110, 20).m_253136_();
                // Disabled buttons are also skipped by the right-click handler, so read-only rows
                // can't be cycled backwards either.
                b.f_93623_ = !ro;
                m_142416_(b);
                buttons.put(b, o);
            }
            y += 22;
        }
        // Preset buttons on the row under the gameplay header; the active one
        // is outlined when rendering.
        int py = y0 + 5 * 22 + 16;
        // Five client rows plus 16px into the header block; with scroll 0 this gives y 170, just
        // under the gameplay header.
        if (py >= 30 && py <= f_96544_ - 50) {
            String[] names = {"Casual", "Default", "Hardcore"};
            for (int k = 0; k < 3; k++) {
                final int kk = k;
                Button b = Button.m_253074_(Component.m_237113_(names[k]), bb -> { preset(kk); m_7856_(); })
                        .m_252987_(cx - 160 + 50 + k * 72, py, 68, 20).m_253136_();
                b.f_93623_ = lock == null;
                m_142416_(b);
                presetBtns[k] = b;
            }
        }
        // Cancel closes without writing, so the staged edits are never committed.
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), bb -> { save(); this.m_7379_(); })
                .m_252987_(cx - 104, f_96544_ - 28, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), bb -> this.m_7379_())
                .m_252987_(cx + 4, f_96544_ - 28, 100, 20).m_253136_());
    }

    /** Height of the scrollable content: every row plus the gameplay
     *  header/preset block and padding. */
    private int contentH() { return opts.size() * 22 + 34 + 14 + 10; }

    /**
     * A right-click on an active row button steps that row backwards and rebuilds the buttons. Any
     * other click falls through to the default handling.
     */
    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        if (btn == 1) { // right-click cycles that row backwards
            for (Map.Entry<Button, Opt> en : buttons.entrySet()) {
                if (en.getKey().f_93623_ && en.getKey().m_5953_(mx, my)) {
                    cycle(en.getValue(), -1);
                    en.getKey().m_7435_(Minecraft.m_91087_().m_91106_());
                    m_7856_();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, btn);
    }

    /** Index of the preset matching the staged gameplay values, or -1 for a
     *  custom combination. */
    private int activePreset() {
        // The two multipliers are compared with a 1e-9 tolerance because they are doubles.
        // Example: loot 1.0, lockout 1.0, rolls 6, damage 20 and both toggles on gives 1
        // (Default). Casual and Default share rolls and damage, so only the multipliers tell them
        // apart.
        for (int k = 0; k < 3; k++) {
            if (Math.abs(num(get(VowConfig.LOOT_MULT)) - (new double[]{1.5, 1.0, 0.5})[k]) < 1e-9
                    && Math.abs(num(get(VowConfig.LOCK_MULT)) - (new double[]{0.5, 1.0, 2.0})[k]) < 1e-9
                    && num(get(VowConfig.BF_ROLLS)) == (new int[]{6, 6, 3})[k]
                    && num(get(VowConfig.BF_DMG)) == (new int[]{20, 20, 10})[k]
                    && Boolean.TRUE.equals(get(VowConfig.MOB_LOOT))
                    && Boolean.TRUE.equals(get(VowConfig.ENH_ENABLED)))
                return k;
        }
        // -1 means no preset button is outlined.
        return -1;
    }

    /**
     * Unlike value, a null or unreadable setting becomes 0 here, so the num calls in activePreset
     * always get a number.
     */
    private Object get(ForgeConfigSpec.ConfigValue<?> c) {
        if (staged.containsKey(c)) return staged.get(c);
        try { Object v = c.get(); return v == null ? 0 : v; } catch (Throwable t) { return 0; }
    }

    /**
     * Only the sign of delta counts, one 22px row per notch. With 13 options contentH is 344; at
     * height 240 viewH is 156, so scroll tops out at 188. Buttons are rebuilt only when the offset
     * changes.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int max = Math.max(0, contentH() - viewH());
        int old = scroll;
        scroll = Math.max(0, Math.min(max, scroll - (int)Math.signum(delta) * 22));
        if (old != scroll) m_7856_();
        return true;
    }

    /**
     * Matches the clip top used in render and the lowest y at which a row gets a button.
     */
    private int viewTop() { return 30; }
    private int viewH() { return f_96544_ - 34 - 50; }

    /**
     * Examples: 2.0 shows "2x", 0.25 shows "0.25x", Integer 5 shows "5", true shows "On" and null
     * shows a dash.
     */
    static String show(Object value) {
        if (value == null) return "—";
        if (value instanceof Boolean b) return b ? "On" : "Off";
        if (value instanceof Double d) return (d == Math.floor(d) ? String.valueOf(d.intValue()) : String.valueOf(d)) + "x";
        return String.valueOf(value);
    }

    private void cycle(Opt o) { cycle(o, 1); }

    private void cycle(Opt o, int dir) {
        Object v = value(o);
        if (v == null) return; // unreadable value: ignore
        if (v instanceof Boolean b) { staged.put(o.config, !b); return; }
        Object[] s = o.steps;
        int n = s.length, cur = -1;
        // Steps are matched numerically, so an Integer step still matches a Double config value.
        for (int i = 0; i < n; i++) if (Math.abs(num(s[i]) - num(v)) < 1e-9) { cur = i; break; }
        int idx;
        // Example on loot steps: a value of 0.6 moves forward to 0.75 and back to 0.5. A value
        // above every step, such as 7.0, wraps forward to the first step.
        if (cur < 0) { // custom value: continue from the nearest step
            idx = dir > 0 ? 0 : n - 1;
            if (dir > 0) { for (int i = 0; i < n; i++) if (num(s[i]) > num(v)) { idx = i; break; } }
            else { for (int i = n - 1; i >= 0; i--) if (num(s[i]) < num(v)) { idx = i; break; } }
        } else idx = Math.floorMod(cur + dir, n);
        // Stores the step object itself, so the staged value has the type used in the steps array.
        staged.put(o.config, s[idx]);
    }

    /**
     * Callers pass only numeric values here.
     */
    private static double num(Object o) { return ((Number) o).doubleValue(); }

    /** 0 = Casual, 1 = Default, 2 = Hardcore. Edits the staged server rows;
     *  nothing touches the config until Done. */
    private void preset(int k) {
        // These tables must stay identical to those in activePreset, or a chosen preset won't be
        // outlined.
        staged.put(VowConfig.LOOT_MULT,  (new double[]{1.5, 1.0, 0.5})[k]);
        staged.put(VowConfig.LOCK_MULT,  (new double[]{0.5, 1.0, 2.0})[k]);
        staged.put(VowConfig.BF_ROLLS, (new int[]{6, 6, 3})[k]);
        staged.put(VowConfig.BF_DMG,     (new int[]{20, 20, 10})[k]);
        staged.put(VowConfig.MOB_LOOT,       true);
        staged.put(VowConfig.ENH_ENABLED,    true);
    }

    /**
     * Walks opts in list order, so each group is written in the order the rows appear.
     */
    private void save() {
        // Split the staged values by side so each group is written and
        // persisted together.
        Map<ForgeConfigSpec.ConfigValue<?>, Object> client = new LinkedHashMap<>();
        Map<ForgeConfigSpec.ConfigValue<?>, Object> server = new LinkedHashMap<>();
        for (Opt o : opts)
            if (staged.containsKey(o.config)) (o.server ? server : client).put(o.config, staged.get(o.config));
        // Client values are set first and then saved together; a failing save is swallowed.
        if (!client.isEmpty()) {
            client.forEach((c, val) -> ((ForgeConfigSpec.ConfigValue<Object>) c).set(val));
            try { VowConfig.CLIENT_SPEC.save(); } catch (Throwable ignored) {}
        }
        // Gameplay values are written, saved and applied on the integrated
        // server's thread.
        if (!server.isEmpty() && serverLock() == null) {
            // When no integrated server is present, the gameplay group is not written.
            IntegratedServer srv = Minecraft.m_91087_().m_91092_();
            Runnable r = () -> {
                server.forEach((c, val) -> ((ForgeConfigSpec.ConfigValue<Object>) c).set(val));
                try { VowConfig.SPEC.save(); } catch (Throwable ignored) {}
                // Runs after the values are set and saved, on the server's thread.
                VowConfig.apply();
            };
            if (srv != null) srv.execute(r);
        }
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The lock is recomputed on every frame, so the gameplay header and the muted labels
        // follow it.
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFFFF);
        String lock = serverLock();
        int cx = f_96543_ / 2;
        int y0 = 44 - scroll;
        int y = y0;
        Opt tipOpt = null;
        // Clip the option rows to the body so scrolled-out rows never bleed
        // over the title above or the buttons below.
        g.m_280588_(0, 30, f_96543_, f_96544_ - 34);
        // Mirrors the layout pass row by row so each label lines up with its button; the label
        // sits 6px into the 20px row.
        for (int i = 0; i < opts.size(); i++) {
            Opt o = opts.get(i);
            if (i == 0) g.m_280056_(f_96547_, "Client  ·  saved for you only", cx - 160, y - 11, VStyle.BLUE, false);
            if (i == 5) {
                g.m_280056_(f_96547_, "Gameplay (server)" + (lock != null ? "  ·  " + lock : "  ·  saved to this world's serverconfig"), cx - 160, y + 2,
                        lock != null ? VStyle.GOLD : VStyle.GREEN, false);
                g.m_280056_(f_96547_, "Preset:", cx - 160, y + 22, VStyle.TEXT_DIM, false);
                y += 34;
            }
            // Only the lock mutes a label here; an unreadable value still draws in the normal text
            // color.
            boolean ro = o.server && lock != null;
            g.m_280056_(f_96547_, o.label, cx - 160, y + 6, ro ? VStyle.MUTED : VStyle.TEXT, false);
            // Hovering anywhere across the 320px row width selects its tooltip, but only inside
            // the clipped body.
            if (mx >= cx - 160 && mx < cx + 160 && my >= y && my < y + 20 && my >= viewTop() && my < f_96544_ - 34) tipOpt = o;
            y += 22;
        }
        // Clipping ends before the buttons draw, so Done and Cancel below the body stay visible.
        g.m_280618_();
        super.m_88315_(g, mx, my, pt); // buttons, drawn over the clipped rows
        // Outline the preset matching the current values.
        int activeIdx = activePreset();
        // The check on null covers the case where the preset row is scrolled out and has no
        // buttons.
        if (activeIdx >= 0 && presetBtns[activeIdx] != null) {
            Button b = presetBtns[activeIdx];
            com.drabetro.vowforge.client.VStyle.outline(g, b.m_252754_() - 1, b.m_252907_() - 1,
                    b.m_5711_() + 2, b.m_93694_() + 2, VStyle.GREEN);
        }
        if (tipOpt != null) {
            // The hint comes first, then the step-cycling help for options with steps, then a note
            // when the option has a staged edit.
            java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of(tipOpt.hint));
            if (tipOpt.steps != null) lines.add("Left-click: next value · right-click: previous");
            if (staged.containsKey(tipOpt.config)) lines.add("Changed; saved on Done");
            g.m_280168_().m_85836_();
            // Raises the depth to 400 so the tooltip draws over the buttons drawn before it.
            g.m_280168_().m_252880_(0, 0, 400);
            com.drabetro.vowforge.client.VStyle.tooltip(g, f_96547_, mx, my, f_96543_,
                    tipOpt.label, lines, VStyle.BLUE);
            g.m_280168_().m_85849_();
        }
    }

}
