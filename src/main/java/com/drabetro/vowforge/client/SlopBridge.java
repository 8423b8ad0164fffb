package com.drabetro.vowforge.client;

import com.stovetoptoad.jujutsuslop.AdvancedJujutsuScreen;

import net.minecraft.client.Minecraft;

/**
 * Opens (or reuses) JujutsuSlop's AdvancedJujutsuScreen and selects its vow tab when the VowTab mixin is applied.
 * Returns false otherwise, so the caller can open its own fallback.
 */
final class SlopBridge {
    static boolean openInSlop(Minecraft mc) {
        // Reuses the open screen when it is already an AdvancedJujutsuScreen, so its current state
        // is kept.
        AdvancedJujutsuScreen s = mc.f_91080_ instanceof AdvancedJujutsuScreen cur ? cur : new AdvancedJujutsuScreen();
        if (!(s instanceof VowTabHost host) || !VowTab.MIXIN_APPLIED) {
            return false;
        }
        // Only switches screens when a new instance was built. An already-open screen just has its
        // tab reselected.
        if (mc.f_91080_ != s) {
            mc.m_91152_(s);
        }
        host.vowforge$selectVowTab();
        return true;
    }
}
