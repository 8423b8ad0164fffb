/*
 * Runs host worlds in which the mod's hooks change JujutsuCraft and Jujutsu Slop code paths. These
 * cover pact kill XP, domain clash power, limit-break charges on Granite Blast, Piercing Blood and
 * Hairpin, copying without Rika, and the Pure Love seal. The assertions pin exact damage, CE, XP
 * and chat numbers, so a change to any multiplier shows up here. One test also reads the start
 * output for the mod's hook reports.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** J26, J29, J30: the mod's mixins at work in JujutsuCraft's and Jujutsu Slop's code, run by the host. */
class MixinHooksTest {
    @Test
    void pactPartnersShareKillRewards() throws Exception {
        HostRun run = new HostRun("pact-xp");
        // Offers are numbered across worlds (the mod keeps them in memory): Bob reads the number from his list.
        String list = run.type("player Bob", "player Dev", "party Dev Bob",
                "/vowforge pact propose Bob p_sparring", "player Bob", "/vowforge pact list");
        // The regex reduces the list to the digits after "offer #". Worked: 10 XP plus 15 % is
        // 11.5, and Bob's half of the 1.5 bonus is 0.75, shown rounded as 0.8.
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
        // With equal power the clash is even, and the zombie keeps its domain.
        assertHas(even, "[actionbar] Domain clash: 20.0 vs 20.0", "effects: jujutsucraft:domain_expansion");
        String vowed = run.type("/vowforge debug grade 7", "/vowforge forge Dev Clash|GLASS_BODY:20,CLASH_MASTERY:10",
                "tick", "status zombie");
        // CLASH_MASTERY 10 lifts Dev's power from 20 to 22, which is 10 %, and the zombie loses
        // its domain.
        assertHas(vowed, "[actionbar] Domain clash: 22.0 vs 20.0", "zombie: hp 20.0/20.0 in minecraft:overworld, no effects");
    }

    @Test
    void limitBreakHoldsGraniteBlastPastItsCap() throws Exception {
        HostRun run = new HostRun("granite");
        // Every report must read true, because the later tests depend on each of these hooks.
        assertHas(run.start, "pact combat-XP hooks: JJC kills=true, Slop aberrations=true, Slop CSM absorbs=true",
                "limit-break hooks: Granite Blast=true/true, Granite size=true, Piercing Blood=true (width true), "
                        + "Hollow Purple=true, Hairpin=true",
                "Black Flash hooks: rolls=true, multiplier=true");
        // JJC's own charge lets go at 50 ticks; the vow holds it for the 60.
        String out = run.type("/vowforge debug grade 7", "/vowforge debug technique 12", "/vowforge activate l_granite",
                "/vowforge debug charge 1205", "tick 60", "/vowforge debug release", "tick", "quit");
        // Releasing after the 60-tick hold gives the x1.10 multiplier.
        assertHas(out, "[chat] [Vow Forge] Released at x1.10 damage (0.7 s past the limit).");
    }

    @Test
    void graniteReleaseWidensTheBlastAndRaisesTechniqueDamage() throws Exception {
        HostRun run = new HostRun("granite-shot");
        run.type("/vowforge debug grade 7", "/vowforge debug technique 12", "/vowforge activate l_granite", "/vowforge debug ce 1000",
                "spawn zombie near", "spawn zombie far - 6", "look near");
        // A 20-tick cast hits only the near zombie; the far one, placed further along, stays out
        // of the normal blast.
        String shortCharge = run.type("cast 1205 20");
        assertHas(shortCharge, "[host] near took 5.90");
        assertFalse(shortCharge.contains("far took"), shortCharge);
        // A 60-tick cast passes the limit: damage rises from 5.90 to 6.47 (about x1.10), and the
        // wider blast now reaches the far zombie too.
        assertHas(run.type("tick 100", "cast 1205 60"), "[chat] [Vow Forge] Released at x1.10 damage",
                "[host] near took 6.47", "[host] far took 6.47");
    }

    @Test
    void overflowReleaseWidensPiercingBlood() throws Exception {
        HostRun run = new HostRun("piercing-width");
        run.type("/vowforge debug grade 7", "/vowforge debug technique 10", "/vowforge activate l_overflow", "/vowforge debug ce 1000",
                "spawn zombie", "look zombie 30");
        String narrow = run.type("cast 1007 5");
        assertFalse(narrow.contains("zombie took"), narrow);
        // A 5-tick cast leaves the beam too narrow to hit. A 100-tick cast releases at x1.37 and
        // widens the beam enough to hit for 8.10.
        assertHas(run.type("tick 140", "cast 1007 100"), "[chat] [Vow Forge] Released at x1.37", "[host] zombie took 8.10");
    }

    @Test
    void hairpinChainSetsOffEveryNailAtOnce() throws Exception {
        String out = new HostRun("hairpin").type("/vowforge debug grade 7", "/vowforge debug technique 34",
                "/vowforge activate l_hairpin", "/vowforge debug ce 1000", "spawn zombie a", "spawn zombie b - -3", "look a",
                "cast 3405", "tick 140", "look b", "cast 3405", "tick 140", "cast 3406 6");
        // One nail is placed on each zombie, with 140 ticks between the casts. Cast 3406 then sets
        // both nails off, so each zombie takes the same 12.79.
        assertHas(out, "[host] a took 12.79", "[host] b took 12.79");
    }

    @Test
    void covenantCopiesWithoutRika() throws Exception {
        HostRun run = new HostRun("copy");
        // Bob stands where Dev stands and looks down at him; Dev is Yuta (Copy).
        run.type("/vowforge debug grade 7", "/vowforge debug technique 5", "player Bob", "player Dev", "/op Bob", "player Bob",
                "/vowforge debug ce 1000", "look Dev", "tick 60");
        // Without Rika, Bob's cast hurts Dev, but Dev gains nothing.
        assertHas(run.type("cast 1007", "status Dev"), "[host] Dev took 6.00", "no effects\n");
        // With Rika present, the same cast leaves Dev carrying a copied technique for skill 1007.
        assertHas(run.type("player Dev", "spawn jujutsucraft:rika rika Dev", "player Bob", "tick 100", "cast 1007", "status Dev"),
                "carries: 1 jujutsucraft:copied_cursed_technique {skill:1007.0}\n");
        // Rika is gone; with the covenant a second copy still comes, and the regen falls from 6 to 4 a second.
        String out = run.type("player Dev", "kill rika", "/vowforge activate t_rikas_covenant", "/vowforge debug ce 100",
                "/vowforge debug ce 50", "tick 20", "status", "player Bob", "tick 100", "cast 1205", "player Dev", "tick 20", "status");
        // After Rika is killed and the covenant is active, Bob's cast 1205 still gives Dev a
        // second copy.
        assertHas(out, "ce 56.0/", "{skill:1007.0}, 1 jujutsucraft:copied_cursed_technique {skill:1205.0}", "ce 90.0/");
    }

    @Test
    void rikasSealCancelsPureLove() throws Exception {
        String out = new HostRun("pure-love").type("/vowforge debug grade 7", "/vowforge debug technique 5",
                "/vowforge activate t_rikas_covenant", "tick 50", "/vowforge debug charge 515", "tick",
                "/vowforge debug status");
        // The seal both shows its notice and clears the skill and the Z press, as the debug status
        // line confirms.
        assertHas(out, "[actionbar] Your covenant seals Rika's Pure Love.", "skill=0 pressZ=false");
    }
}
