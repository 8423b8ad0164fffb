package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J31: liquid metal bullets home onto a zombie inside the aim cone; with liquidArrowFix off they fly straight past it. */
class LiquidArrowTest {
    @Test
    void bulletsHomeOnlyWithTheFix() throws Exception {
        HostRun h = new HostRun("liquid-arrow");
        assertHas(h.type("spawn zombie", "look zombie 16", "/vowforge debug charge 9905", "tick 20", "status zombie"),
                "[host] zombie: hp 10.2/20.0");
        // Mods > Vow Forge > Config: the "Liquid Metal arrow fix" row to Off, Done.
        assertHas(h.type("config vowforge", "scroll 320 250 -5", "click 425 307", "click 265 341", "tick",
                "/vowforge debug charge 9905", "tick 20", "status zombie"), "[host] zombie: hp 10.2/20.0");
    }
}
