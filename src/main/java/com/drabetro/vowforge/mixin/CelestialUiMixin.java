package com.drabetro.vowforge.mixin;

import com.drabetro.vowforge.client.VowTab;
import com.stovetoptoad.jujutsuslop.gui.CelestialUi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives our Advanced Jujutsu menu tab the PACT theme.
 *
 * <p>Every other tab keeps the theme the screen resolves for it.
 */
@Mixin(value = CelestialUi.class, remap = false)
public abstract class CelestialUiMixin {

    @Inject(method = "theme", at = @At("HEAD"), cancellable = true)
    private static void vowforge$theme(Object tab, CallbackInfoReturnable<CelestialUi.Theme> cir) {
        // Matched by type rather than index, so the theme follows our tab wherever it sits. Any
        // other tab falls through to the original lookup.
        if (tab instanceof VowTab) {
            cir.setReturnValue(CelestialUi.Theme.PACT);
        }
    }
}
