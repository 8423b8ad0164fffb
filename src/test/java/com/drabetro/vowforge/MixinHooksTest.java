package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J26, J29, J30: the mod's mixins at work in JujutsuCraft's and Jujutsu Slop's code, run by the host. */
class MixinHooksTest {
    @Test
    void pactPartnersShareKillRewards() throws Exception {
        HostRun run = new HostRun("pact-xp");
        // Offers are numbered across worlds (the mod keeps them in memory): Bob reads the number from his list.
        String list = run.type("player Bob", "player Dev", "party Dev Bob",
                "/vowforge pact propose Bob p_sparring", "player Bob", "/vowforge pact list");
        String out = run.type("/vowforge pact accept " + list.replaceAll("(?s).*offer #(\\d+) from .*", "$1"), "player Dev",
                "spawn zombie", "kill zombie Dev");
        // A zombie pays 10 Combat XP in each mod; Sparring Contract adds 15 % and Bob gets half of that.
        assertHas(out, "[actionbar] Combat XP +\u00A7l11.5\u00A7r\u00A7d (+1.5 from Pact bonus)",
                "[actionbar] +11.5 Combat XP (+1.5 from Pact bonus)",
                "[chat Bob] [Vow Forge] +0.8 Combat XP from Pact bonus (Sparring Contract: Dev's gain)");
    }

    @Test
    void clashMasteryWinsTheDomainClash() throws Exception {
        HostRun run = new HostRun("clash");
        String even = run.type("spawn zombie", "effect zombie jujutsucraft:domain_expansion",
                "effect Dev jujutsucraft:domain_expansion", "tick", "status zombie");
        assertHas(even, "[actionbar] Domain clash: 20.0 vs 20.0", "effects: jujutsucraft:domain_expansion");
        String vowed = run.type("/vowforge debug grade 7", "/vowforge forge Dev Clash|GLASS_BODY:20,CLASH_MASTERY:10",
                "tick", "status zombie");
        assertHas(vowed, "[actionbar] Domain clash: 22.0 vs 20.0", "zombie: hp 20.0/20.0 in minecraft:overworld, no effects");
    }

    @Test
    void limitBreakHoldsGraniteBlastPastItsCap() throws Exception {
        HostRun run = new HostRun("granite");
        assertHas(run.start, "pact combat-XP hooks: JJC kills=true, Slop aberrations=true, Slop CSM absorbs=true",
                "limit-break hooks: Granite Blast=true/true, Granite size=true, Piercing Blood=true (width true), "
                        + "Hollow Purple=true, Hairpin=true",
                "Black Flash hooks: rolls=true, multiplier=true");
        // JJC's own charge lets go at 50 ticks; the vow holds it for the 60.
        String out = run.type("/vowforge debug grade 7", "/vowforge debug technique 12", "/vowforge activate l_granite",
                "/vowforge debug charge 1205", "tick 60", "/vowforge debug release", "tick", "quit");
        assertHas(out, "[chat] [Vow Forge] Released at x1.10 damage (0.7 s past the limit).");
    }

    @Test
    void rikasSealCancelsPureLove() throws Exception {
        String out = new HostRun("pure-love").type("/vowforge debug grade 7", "/vowforge debug technique 5",
                "/vowforge activate t_rikas_covenant", "tick 50", "/vowforge debug charge 515", "tick",
                "/vowforge debug status");
        assertHas(out, "[actionbar] Your covenant seals Rika's Pure Love.", "skill=0 pressZ=false");
    }
}
