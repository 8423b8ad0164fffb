package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.Test;

/** J8 and J25: two players make a pact, and its terms work between them over time. */
class PactsTest {
    /** Offers are numbered across worlds (the mod keeps them in memory), so the partner reads the number from its list. */
    private static String accept(HostRun run, String partner) {
        String list = run.type("player " + partner, "/vowforge pact list");
        return run.type("/vowforge pact accept " + list.replaceAll("(?s).*offer #(\\d+) from .*", "$1"));
    }

    @Test
    void proposeAcceptListDissolve() throws Exception {
        HostRun run = new HostRun("pact");
        String offer = run.type("player Alex", "player Dev", "party Dev Alex", "/vowforge pact propose Alex p_non_aggression");
        assertHas(offer, "[chat Alex] [Vow Forge] Dev proposes the pact \"Non-Aggression Pact\" (you: Signatory). [Accept] [Decline]",
                "[chat] [Vow Forge] Pact proposed to Alex. It expires in 60 s.");
        assertHas(accept(run, "Alex"), "[chat Dev] [Vow Forge] Pact sealed: Non-Aggression Pact with Alex (you: Signatory).",
                "[chat] [Vow Forge] Pact sealed: Non-Aggression Pact with Dev (you: Signatory).");
        assertHas(run.type("/vowforge pact list", "/vowforge pact dissolve 1", "/vowforge pact list"),
                "[chat] #1 Non-Aggression Pact with Dev (you: Signatory)",
                "[chat] [Vow Forge] The seal breaks: the pact \"Non-Aggression Pact\" (dissolved by Alex).",
                "[chat Dev] [Vow Forge] Your pact \"Non-Aggression Pact\" was broken: dissolved by Alex.");
    }

    @Test
    void devoteePaysTheTitheEachSecond() throws Exception {
        HostRun run = new HostRun("tithe");
        run.type("player Alex", "player Dev", "/op Alex", "player Alex", "advancement Alex jujutsucraft:sorcerer_grade_2", "/vowforge debug ce 100",
                "player Dev", "advancement Dev jujutsucraft:sorcerer_grade_2", "/vowforge debug ce 100", "/vowforge debug ce 50",
                "party Dev Alex", "tick 20", "/vowforge pact propose Alex p_tithe patron");
        accept(run, "Alex");
        // Cursed Tithe: the Devotee (Alex) pays the Patron (Dev) 2 CE a second.
        assertHas(run.type("tick 20", "status", "player Dev", "status"),
                "[host] Alex: hp 20.0/20.0 in minecraft:overworld, ce 98.0/100.0", "[host] Dev: hp 20.0/20.0 in minecraft:overworld, ce 52.0/100.0");
    }
}
