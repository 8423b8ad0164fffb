package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.client.VowTab;
import com.drabetro.vowforge.client.VowTabHost;
import com.stovetoptoad.jujutsuslop.AdvancedJujutsuScreen;
import com.stovetoptoad.jujutsuslop.gui.IMenuTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds VOWS to Advanced Jujutsu's tab list as a proper {@link IMenuTab}.
 *
 * <p>VOWS is kept as the last tab: before init, render, mouse clicks and
 * {@code rebuildTabWidgets} the list is checked and, if another tab ended up
 * behind ours, our entry is moved back to the tail while the active tab
 * selection is preserved.
 *
 * <p>{@link #vowforge$moved()} surfaces a small diagnostic counter (times
 * the tab was physically displaced).
 */
@Mixin(value = AdvancedJujutsuScreen.class, remap = false)
public abstract class AdvancedJujutsuScreenMixin implements VowTabHost {

    @Shadow @Final @Mutable private List<IMenuTab> mainTabs;
    @Shadow private int activeTab;

    @Shadow private void rebuildTabWidgets() {
        throw new AssertionError();
    }

    /** Current position of our tab in {@code mainTabs}, or -1 before it is added. */
    @Unique private int vowforge$index = -1;
    @Unique private static boolean vowforge$logged;

    /**
     * Runs at RETURN, so the screen's own tabs are already in mainTabs and ours lands after them.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void vowforge$addTab(CallbackInfo ci) {
        // Copy into a fresh mutable list before appending our tab.
        List<IMenuTab> tabs = new ArrayList<>(this.mainTabs);
        tabs.add(new VowTab());
        this.mainTabs = tabs;
        this.vowforge$index = tabs.size() - 1;
        // mainTabAccent is static and cannot read vowforge$index, so the index is also published
        // in this static field.
        VowTab.INDEX = this.vowforge$index;
        VowTab.MIXIN_APPLIED = true;
        // The flag is static, so this logs once per run, not each time the screen opens.
        if (!vowforge$logged) {
            vowforge$logged = true;
            VowForge.LOG.info(
                    "Vow Forge: Binding Vows tab attached to Jujutsu Slop's Advanced Jujutsu screen (tab {})",
                    this.vowforge$index);
        }
    }

    /**
     * Re-position our entry to the tail of {@code mainTabs} and refresh
     * {@link VowTab#INDEX}. Called before {@code init}, {@code render},
     * any mouse click and {@code rebuildTabWidgets}. No-op when we're
     * already last ({@code MOVED} only counts real displacements).
     */
    @Inject(method = {"m_7856_", "init"}, require = 1, at = @At("HEAD"))
    private void vowforge$lastOnInit(CallbackInfo ci) {
        vowforge$ensureLast();
    }

    @Inject(method = {"m_88315_", "render"}, require = 1, at = @At("HEAD"))
    private void vowforge$lastOnRender(GuiGraphics g,
                                       int mx, int my, float pt, CallbackInfo ci) {
        // Runs every frame, which is why ensureLast returns early without allocating when nothing
        // moved.
        vowforge$ensureLast();
    }

    @Inject(method = {"m_6375_", "mouseClicked"}, require = 1, at = @At("HEAD"))
    private void vowforge$lastOnClick(double x, double y, int button,
                                      CallbackInfoReturnable<Boolean> cir) {
        vowforge$ensureLast();
    }

    @Inject(method = "rebuildTabWidgets", at = @At("HEAD"))
    private void vowforge$lastOnRebuild(CallbackInfo ci) {
        vowforge$ensureLast();
    }

    /**
     * Ensure {@link VowTab} sits at the tail of {@link #mainTabs}, swap a
     * fresh list in if it does not (mutating {@code activeTab} in
     * lock-step so the user's selection survives), and keep
     * {@link VowTab#INDEX} current. Cheap fast path: early-return when
     * we're already last.
     */
    @Override
    public void vowforge$ensureLast() {
        List<IMenuTab> tabs = this.mainTabs;
        int n = tabs.size();
        int mine = -1;
        // Fast path: already last.
        if (n > 0 && tabs.get(n - 1) instanceof VowTab) {
            // Still last, but tabs ahead of ours may have been added or removed, so the cached
            // index can be stale.
            if (this.vowforge$index != n - 1) {
                this.vowforge$index = n - 1;
                VowTab.INDEX = n - 1;
            }
            return;
        }
        // Slow path: find us, rebuild at the tail, fix up activeTab.
        for (int i = 0; i < n; i++) {
            if (tabs.get(i) instanceof VowTab) { mine = i; break; }
        }
        // If our tab is gone, vowforge$index and VowTab.INDEX keep their previous values.
        if (mine < 0) return; // our tab is not in the list
        // The active tab is remembered by reference, because its index shifts once ours moves. An
        // out-of-range activeTab means there is no selection to restore.
        IMenuTab active = (this.activeTab >= 0 && this.activeTab < n)
                ? tabs.get(this.activeTab) : null;
        List<IMenuTab> out = new ArrayList<>(n);
        IMenuTab vow = tabs.get(mine);
        for (IMenuTab t : tabs) if (t != vow) out.add(t);
        // Example: [A, V, B] with activeTab 2 (B) becomes [A, B, V], with activeTab 1 and index 2.
        out.add(vow);
        this.mainTabs = out;
        this.vowforge$index = n - 1;
        VowTab.INDEX = n - 1;
        if (active != null) this.activeTab = out.indexOf(active);
        // MOVED is static, so it counts moves across every screen instance.
        MOVED++;
    }

    /** Our tab uses the full-width panel layout. */
    @Inject(method = "fullWidth", at = @At("HEAD"), cancellable = true)
    private void vowforge$fullWidth(CallbackInfoReturnable<Boolean> cir) {
        // The check is against this instance's index, so the full-width layout applies only while
        // our tab is selected.
        if (this.activeTab == this.vowforge$index) cir.setReturnValue(true);
    }

    /** Our tab is always allowed. */
    @Inject(method = "tabAllowed", at = @At("HEAD"), cancellable = true)
    private void vowforge$allowed(int id, CallbackInfoReturnable<Boolean> cir) {
        if (id == this.vowforge$index) cir.setReturnValue(true);
    }

    /** Pink accent colour (VowTab.ACCENT) for our tab. */
    @Inject(method = "mainTabAccent", at = @At("HEAD"), cancellable = true)
    private static void vowforge$accent(int idx, CallbackInfoReturnable<Integer> cir) {
        // Reads the static INDEX, which reflects the screen that last set it.
        if (idx == VowTab.INDEX) cir.setReturnValue(VowTab.ACCENT);
    }

    // ── Hooks exposed through VowTabHost. ─────

    /** The screen's own tab visibility check. */
    @Shadow private boolean tabAllowed(int id) {
        throw new AssertionError();
    }

    /** Times we have physically displaced our entry within mainTabs. */
    @Unique private static int MOVED;

    @Override public int vowforge$moved() { return MOVED; }

    @Override
    public List<String> vowforge$visibleTabs() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < this.mainTabs.size(); i++) {
            // Tabs are identified by simple class name, so two tabs of one class give the same
            // name.
            if (tabAllowed(i)) out.add(this.mainTabs.get(i).getClass().getSimpleName());
        }
        return out;
    }

    @Override
    public boolean vowforge$selectTabNamed(String name) {
        for (int i = 0; i < this.mainTabs.size(); i++) {
            // With duplicate class names, the first match is selected.
            if (this.mainTabs.get(i).getClass().getSimpleName().equals(name)) {
                this.activeTab = i;
                rebuildTabWidgets();
                return true;
            }
        }
        return false;
    }

    @Override public void vowforge$rebuild() { rebuildTabWidgets(); }

    @Override
    public void vowforge$selectVowTab() {
        // Stays -1 until the constructor hook has added our tab.
        if (this.vowforge$index < 0) return;
        this.activeTab = this.vowforge$index;
        rebuildTabWidgets();
    }

    @Override
    public boolean vowforge$isVowTabActive() {
        return this.activeTab == this.vowforge$index;
    }
}
