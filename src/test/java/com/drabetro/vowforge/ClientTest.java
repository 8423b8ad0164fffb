/*
 * Works the mod's client screens through a host run per test. Each test types clicks at fixed GUI
 * coordinates, key presses and text, then searches the screen dump, chat and toasts that follow.
 * Every test starts in its own fresh world directory, so no world state carries over between
 * tests. The after-each sleep is still needed, because a panel can keep taking notices for a
 * moment after the run that drew it.
 */
package com.drabetro.vowforge;

import static com.drabetro.vowforge.HostRun.assertHas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J33-J41: the client screens, reached and worked as a player does (GUI 640 x 360). Socket I of
 * the talisman sits at 366,100; the picker's swear button at 548,327.
 */
class ClientTest {
    /** The mod's panels take its notices for a second after they were last drawn; the next test's chat waits that out. */
    @AfterEach
    void letThePanelsLapse() throws InterruptedException {
        // The sleep runs 100 ms past the one-second window, so timing jitter cannot let a
        // lingering panel catch the next test's first notice.
        Thread.sleep(1100);
    }

    @Test
    void j33JoinHintOpensBindingVowsAndThePickerSwearsAPremade() throws Exception {
        HostRun h = new HostRun("client-talisman");
        // The join hint is a clickable chat line, and clicking it must land on the talisman screen
        // with its empty-socket prompt.
        assertHas(h.type("click-chat Open Binding Vows", "screen"), "[screen] AdvancedJujutsuScreen", "CLICK TO SWEAR A VOW");
        assertHas(h.type("click 366 100", "screen"), "INTO SOCKET I", "Novice's Oath");
        // The swear is checked three ways: by the socket label, by the sealed notice, and by the
        // server's list. In that list, p: marks a premade id and c: a custom one.
        assertHas(h.type("click 548 327", "screen", "/vowforge list"),
                "I  NOVICE'S OATH", "Vow sealed: Novice's Oath", "[chat] 1. [p:s_novice] Novice's Oath");
    }

    @Test
    void j33ForgePageBuildsSavesAndSwearsACustomVow() throws Exception {
        HostRun h = new HostRun("client-forge");
        assertHas(h.type("/vowforge open", "click 366 100", "click 187 327", "screen"), "+ ADD BENEFIT", "FORGE & SWEAR");
        // Amplified Output from Damage, Heavy Toll as the restriction, then a name.
        String out = h.type("click 155 87", "click 183 92", "click 300 82", "click 580 50",
                "click 503 87", "click 300 82", "click 580 50", "click 218 334", "type My Oath", "screen");
        // The 3 : 5 points readout and the BALANCED label show that one benefit and one
        // restriction make a vow that can be forged.
        assertHas(out, "3 : 5", "BALANCED · READY TO FORGE");
        assertHas(h.type("click 580 335", "screen", "/vowforge list"),
                "I  MY OATH", "Saved custom vows", "1 / 12", "[chat] 1. [c:1] My Oath");
    }

    @Test
    void j33PactsPageAndJ34OlderPanelPages() throws Exception {
        HostRun h = new HostRun("client-pages");
        // Activating a premade, raising the grade and granting the domain unlock give the later
        // pages something to show.
        h.type("/vowforge activate s_novice", "/vowforge debug grade 7", "/vowforge unlock grant Dev domain", "/vowforge open");
        // Each bottom-bar tab is closed with escape, so the next click starts from the main panel
        // again.
        assertHas(h.type("click 190 340", "screen", "press escape"), "TWO SIGNATURES, ONE PROMISE", "No offers waiting.");
        assertHas(h.type("click 238 340", "screen", "press escape"), "Vow Log", "Sealed", "\"Novice's Oath\" (premade)");
        assertHas(h.type("click 302 340", "screen", "press escape"), "VOW FORGE 1.1.0");
        // Clicking the filled socket and then 207,142 reaches the enhance view, where the first
        // level costs 100 TP.
        assertHas(h.type("click 366 100", "click 207 142", "screen"), "BEYOND THE LIMIT", "Enhance to +1 · 100 TP");
    }

    @Test
    void j35PartyScreenShowsThePactsTagAndProposesFromItsPanel() throws Exception {
        HostRun h = new HostRun("client-party");
        // Dev ops Ally so Ally can run the debug grade command. Both players are set to grade 4,
        // and the last line runs as Dev.
        h.type("player Ally", "player Dev", "/op Ally", "player Ally", "/vowforge debug grade 4", "player Dev", "party Dev Ally", "/vowforge debug grade 4");
        // The party key must open PartyScreen, with the PACTS tag and Ally listed.
        assertHas(h.type("key key.jujutsuslop.party", "screen"), "[screen] PartyScreen", "PACTS", "Ally");
        assertHas(h.type("click 83 343", "click 491 308", "screen"), "PROPOSE A PACT", "Pain Sharing");
        // 533,333 sends the proposal. It must reach Ally's chat, and Dev's panel must show it as
        // waiting.
        assertHas(h.type("click 533 333", "screen"),
                "[chat Ally] [Vow Forge] Dev proposes the pact \"Pain Sharing\"", "Waiting for Ally: Pain Sharing");
    }

    @Test
    void j36ConfigScreenPresetIsSavedByDone() throws Exception {
        HostRun h = new HostRun("client-config");
        // Default is the preset shown before any change is made.
        assertHas(h.type("config vowforge", "screen"), "[screen] VowConfigScreen", "Compact effect list", "Default");
        // Tooltip width 50 -> 65 (client); Hardcore: loot 0.5x, lockout 2x, which Done hands to the
        // server to save on its next tick.
        assertHas(h.type("click 425 54", "click 380 180", "click 265 342", "tick", "config vowforge", "screen"),
                "[screen]   65\n", "0.5x", "2x");
    }

    @Test
    void j37InventoryShowsTheVowEffectColumn() throws Exception {
        HostRun h = new HostRun("client-effects");
        // Activating s_novice must show both of its effects in the inventory column, at the levels
        // named.
        assertHas(h.type("/vowforge activate s_novice", "inventory", "screen"),
                "[screen] InventoryScreen", "Amplified Output VI", "Glass Body IV");
    }

    @Test
    void j38RevealKeySendsItsPacket() throws Exception {
        // With no vow active, the server's refusal comes back on the action bar, which proves the
        // key's packet made the round trip.
        assertHas(new HostRun("client-key").type("key key.vowforge.reveal_technique"),
                "[actionbar] [Vow Forge] No active vow uses Technique Revealed");
    }

    @Test
    void j39NoticesAndDiscoveriesReachTheClient() throws Exception {
        HostRun h = new HostRun("client-notices");
        assertHas(h.type("/vowforge open", "/vowforge activate s_novice", "screen"), "Vow sealed: Novice's Oath");
        // Granting an unlock must send a discovery toast to the client.
        assertHas(h.type("/vowforge unlock grant Dev domain"), "[toast] New vow discovered: Clash of Domains / See Binding Vows");
    }

    @Test
    void j40TabletOpensBindingVowsAndShowsInTooltipAndCreativeTab() throws Exception {
        HostRun h = new HostRun("client-tablet");
        // Using the tablet opens the same screen as the join hint, and close returns to the world
        // for the next checks.
        assertHas(h.type("hold vowforge:vow_tablet", "use", "screen", "close"), "[screen] AdvancedJujutsuScreen", "CLICK TO SWEAR A VOW");
        assertHas(h.type("inventory", "hover 244 244", "screen", "close"), "Vow Tablet", "Right-click to forge a Binding Vow");
        // The creative inventory lays out its slots differently, so the tablet is hovered at
        // 238,137 there rather than at 244,244.
        assertHas(h.type("/gamemode creative", "inventory", "hover 238 137", "screen"), "Tools & Utilities", "Vow Tablet");
    }

    @Test
    void j41JeiShowsTheTabletInformation() throws Exception {
        // The jei command opens the tablet's information page.
        assertHas(new HostRun("client-jei").type("jei vowforge:vow_tablet", "screen"),
                "Vow Tablet", "Right-click the Vow Tablet");
    }
}
