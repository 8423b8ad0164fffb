/*
 * Checks the static catalogs by walking every premade vow and every two-sided pact. Each broken
 * rule becomes a readable string, and one assertEquals against an empty list reports them all at
 * once. Two further tests pin worked values: the required grade, pact potency, the rendered terms
 * text and the category names.
 */
package com.drabetro.vowforge.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Every premade and every pact against its own rules. */
class CatalogTest {

    @Test
    void everyPremadeKeepsItsRules() {
        List<String> bad = new ArrayList<>();
        for (Premades.Premade pm : Premades.ALL.values()) {
            VowSpec s = pm.spec();
            String why = pm.validate();
            if (why != null) bad.add(pm.id() + ": " + why);
            int need = pm.requiredGrade();
            // The required grade must fit the seven-grade scale and may not be below the premade's
            // own minimum grade.
            if (need > 7 || need < pm.minGrade()) bad.add(pm.id() + ": required grade " + need);
            // A premade flagged over budget must hold at least one HR_ component, and a premade
            // that is not flagged must hold none.
            if (pm.overBudget() != s.parts.keySet().stream().anyMatch(c -> c.name().startsWith("HR_")))
                bad.add(pm.id() + ": HR tier and HR component disagree");
            // A limit-break premade must be exclusive to techniques and must demand at least grade
            // 4.
            if (pm.limitBreak() && (!pm.exclusive() || pm.minGrade() < 4))
                bad.add(pm.id() + ": limit-break not technique-bound at grade 4");
            if (s.has(Comp.C_BOND_RANGE)) bad.add(pm.id() + ": pacts-only condition");
            // The held list is empty and both uniqueness switches are on, so only a clash inside
            // this one spec can be reported.
            String held = VowHolds.conflict(s, List.of(), true, true);
            if (held != null) bad.add(pm.id() + ": " + held);
            if (!pm.exclusive() && VowFollowers.needsFollowers(s) != null)
                bad.add(pm.id() + ": needs followers but is open to every technique");
            // Each technique id the premade lists must also pass the followers requirement for
            // that technique.
            for (int t : pm.techniques())
                if (VowFollowers.requirement(s, t) != null) bad.add(pm.id() + ": refused for its technique " + t);
        }
        assertEquals(List.of(), bad);
    }

    @Test
    void requiredGradeTakesTheHighestOfGateSpecAndSlots() {
        // t_shrine: gate 3, Technique Focus 90 needs grade 6.
        assertEquals(6, Premades.get("t_shrine").requiredGrade());
        // g1_bulwark: gate 6 beats its spec grade 5.
        assertEquals(5, Grading.specGrade(Premades.get("g1_bulwark").spec()));
        assertEquals(6, Premades.get("g1_bulwark").requiredGrade());
        // hr_absolute has seven benefits (slot grade 8) but is over budget, so slots don't count.
        assertEquals(8, Grading.slotGrade(Premades.get("hr_absolute").spec()));
        assertEquals(7, Premades.get("hr_absolute").requiredGrade());
    }

    @Test
    void everyPactKeepsItsRules() {
        List<String> bad = new ArrayList<>();
        for (Pacts.Pact p : Pacts.ALL.values()) {
            // An empty unlock string means no unlock is needed; any other value must name an entry
            // Unlocks knows.
            if (!p.unlock().isEmpty() && Unlocks.get(p.unlock()) == null) bad.add(p.id() + ": unknown unlock " + p.unlock());
            if (!Pacts.CATEGORIES.contains(Pacts.category(p))) bad.add(p.id() + ": category");
            if (p.techA().isEmpty() != p.techName().isEmpty()) bad.add(p.id() + ": technique name and ids disagree");
            // Both sides are checked: true selects side A with gradeA, and false selects side B
            // with gradeB.
            for (boolean a : new boolean[] {true, false}) {
                VowSpec s = p.spec(a);
                int seat = a ? p.gradeA() : p.gradeB();
                if (s.parts.isEmpty()) bad.add(p.id() + ": empty side " + p.role(a));
                if (seat < 1 || seat > 7) bad.add(p.id() + ": seat grade " + seat);
                // A side's spec may not need a higher grade than the seat it is offered at.
                if (Grading.specGrade(s) > seat) bad.add(p.id() + ": " + p.role(a) + " spec needs grade " + Grading.specGrade(s));
            }
            // Terms hold one line per mechanic plus two more, like the four p_protector lines
            // checked below for its two mechanics.
            if (p.terms().size() != p.mech().size() + 2) bad.add(p.id() + ": terms");
        }
        assertEquals(List.of(), bad);
    }

    @Test
    void pactPotencyCategoryAndTerms() {
        Pacts.Pact ward = Pacts.get("p_protector");
        // Benefits 10 + 5, restrictions (0 + 5) / 2 = 2, Damage Link 30/4 = 7, Leash -5, permanent +5.
        assertEquals(20, ward.potency());
        // Mechanic order isn't fixed (Map.copyOf), so compare as a set.
        assertEquals(Set.of("30% of the Ward's damage is redirected to the Protector",
                "The Ward must stay within 40 blocks of the Protector (30 s apart breaks it)",
                "Permanent until broken", "Propose within 16 blocks of a party member"), Set.copyOf(ward.terms()));
        assertEquals("The Devotee pays 2 CE per second to the Patron", Pacts.get("p_tithe").terms().get(0));
        assertEquals("Lasts 15 min", Pacts.get("p_back_to_back").terms().get(0));
        assertEquals("Non-aggression", Pacts.category(Pacts.get("p_vessel")));
        assertEquals("Protection", Pacts.category(Pacts.get("p_master_servant")));
        assertEquals("Contracts", Pacts.category(Pacts.get("p_bounty")));
        assertEquals("Combat Links", Pacts.category(Pacts.get("p_back_to_back")));
        assertEquals(6, Pacts.get("p_mentor").minGrade());
    }
}
