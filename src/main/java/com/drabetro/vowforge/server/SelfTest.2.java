package com.drabetro.vowforge.server;
import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;
import com.stovetoptoad.jujutsuslop.progression.PlayerProgression;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * In-game self test that drives the vow system through real event-bus posts on fake players in a
 * live ServerLevel. Sections share player p and run in order. Many checks depend on what earlier
 * lines left behind, so each section resets vows and the test grade before moving on.
 */
final class SelfTest {
    /**
     * Collects a message for each later section that threw, so one broken section does not end the
     * whole run.
     */
    private final List<String> fails = new ArrayList<>();

    /**
     * Runs every section in order. The persistent-data key "vowforgeTestGrade" sets the grade
     * under test. Going by the check names, 1 is Grade 4, 2 is Grade 3, 4 is Grade 2 and 7 is
     * Special.
     */
    private void body(ServerLevel level, Consumer<String> log) {
        // Move the world clock past the first day before the timed tests run.
        if (level.m_46467_() < 24000L && level.m_6106_() instanceof ServerLevelData sld)
            sld.m_6253_(24000L);

        // Fake players are looked up by name and can carry vows from an earlier run, so every new
        // one is cleared before use.
        ServerPlayer p = fake(level, "vowforge_test_a");
        VowData.clear(p);

        // ---- forging: grade gate + validator ------------------------------
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        p.m_21153_(p.m_21233_());
        // Baseline vow game rules: stack caps off, cap scale 0, unique conditions and unique
        // restrictions off, break timer on, harshness 0, breaks not permanent, death does not
        // break. Argument order follows the rules110 parameter list.
        rules110(level, false, 0, false, false, true, 0, false, false);
        // Spec format is "name|COMP:magnitude,...". tryForge returns null on success and a message
        // otherwise. The enforcement checks below are tuned to exactly these magnitudes: Life Toll
        // 50, Heavy Toll 100, Glass Body 100, Amplified Output 40.
        check("valid vow accepted", VowData.tryForge(p, "Glass|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,AMPLIFIED_OUTPUT:40") == null);
        // A NIGHTBOUND restriction alone cannot pay for 100 Amplified Output plus 50 Hardened
        // Body.
        check("unbalanced vow rejected", VowData.tryForge(p, "Greedy|NIGHTBOUND:0,AMPLIFIED_OUTPUT:100,HARDENED_BODY:50") != null);
        check("malformed rejected", VowData.tryForge(p, "nonsense") != null);
        // Only the first forge succeeded, so exactly one vow exists. The save/load check on q
        // relies on this count.
        check("one vow stored", VowData.vows(p).size() == 1);

        // ---- persistence: survive a save / load --------------------------
        CompoundTag saved = p.m_20240_(new CompoundTag());
        // q receives p's saved tag. q must start empty so a single vow after loading can only have
        // come from that tag.
        ServerPlayer q = fake(level, "vowforge_test_b");
        VowData.clear(q);
        q.m_20258_(saved);
        VowData.invalidate(q);
        check("vow survives save/load", VowData.vows(q).size() == 1 && VowData.vows(q).get(0).name.equals("Glass"));
        // q is cleared again so its copy of the vow does not leak into later sections.
        VowData.clear(q);

        // ---- enforcement ---------------------------------------------------
        tick(p, 20);
        // Life Toll 50 halves max health: the default 20 becomes 10.
        check("Life Toll halves max health (got " + p.m_21233_() + ")", Math.abs(p.m_21233_() - 10.0f) < 0.01f);

        // This section writes the capability fields directly and lets the next tick react to the
        // change.
        JujutsucraftModVariables.PlayerVariables c = cap(p);
        c.PlayerCursePowerMAX = 200.0;
        c.PlayerCursePower = 100.0;
        tick(p, 21); // settle
        // A drop from 100 to 90 is a spend of 10. Heavy Toll 100 doubles it to 20, so the expected
        // value is 80.
        c.PlayerCursePower = 90.0;
        tick(p, 22); // spend 10
        check("Heavy Toll doubles CE spent (got " + c.PlayerCursePower + ")",
                Math.abs(c.PlayerCursePower - 80.0) < 1e-6);

        // The damage source has no attacker, so only p's incoming modifiers apply: 4 × 2 (Glass
        // Body 100) = 8.
        LivingHurtEvent taken = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 4.0f);
        MinecraftForge.EVENT_BUS.post(taken);
        check("Glass Body doubles damage taken (got " + taken.getAmount() + ")",
                Math.abs(taken.getAmount() - 8.0f) < 1e-4);

        // The target has no vows, so the only change to the amount is p's outgoing bonus.
        ServerPlayer dummy = fake(level, "vowforge_test_target");
        VowData.clear(dummy);
        // 10 × 1.4 (Amplified Output 40) = 14.
        LivingHurtEvent dealt = new LivingHurtEvent(dummy, p.m_269291_().m_269075_(p), 10.0f);
        MinecraftForge.EVENT_BUS.post(dealt);
        check("Amplified Output +40% dealt (got " + dealt.getAmount() + ")",
                Math.abs(dealt.getAmount() - 14.0f) < 1e-4);

        // ---- a second vow from other components ---------------------------
        check("second vow accepted",
                VowData.tryForge(p, "Haste|BLOOD_PRICE:3,LEADEN_STEP:3,SWIFT_RECOVERY:50,DEEP_RESERVE:1") == null);
        // Health is refilled and read after the second forge, so the Blood Price check below
        // measures only the 3 HP charged when the cooldown effect is applied.
        p.m_21153_(p.m_21233_());
        float hp = p.m_21223_();

        // The cooldown effect comes from the jujutsucraft registry. If it is missing, the
        // dependent checks are skipped and the existence check fails instead.
        MobEffect cd = VowEvents.jjc("cooldown_time");
        check("JJC cooldown effect exists", cd != null);
        if (cd != null) {
            // Any running cooldown is removed first, so the 200-tick add starts fresh. Swift
            // Recovery 50 should leave 100 ticks.
            p.m_21195_(cd);
            p.m_7292_(new MobEffectInstance(cd, 200, 0));
            MobEffectInstance inst = p.m_21124_(cd);
            check("Swift Recovery halves cooldown (got " + (inst == null ? -1 : inst.m_19557_()) + ")",
                    inst != null && inst.m_19557_() == 100);
            check("Blood Price costs 3 HP (" + hp + " -> " + p.m_21223_() + ")",
                    Math.abs(hp - p.m_21223_() - 3.0f) < 1e-4);
        }

        // The regen window runs from tick 41 to tick 60. Deep Reserve 1 must add exactly 1.0 over
        // it, with nothing else moving CE in between.
        c.PlayerCursePower = 50.0;
        tick(p, 41); // settle CE before measuring regen
        double before = c.PlayerCursePower;
        tick(p, 60); // Deep Reserve adds 1
        check("Deep Reserve regen +1 (" + before + " -> " + c.PlayerCursePower + ")",
                Math.abs((c.PlayerCursePower - before) - 1.0) < 1e-6);

        // ---- a third vow and the slot limit -------------------------------
        check("third vow accepted", VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") == null);
        // The forge is gated: 3 active slots at Grade 4 (vowforgeTestGrade is 1).
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // Grade 1 allows 3 active slots. Glass, Haste and Seal fill them, so a fourth activation
        // must be refused with a message containing "3/3".
        String fourth = VowData.activate(p, "p:s_novice");
        check("fourth vow refused at Grade 4 (" + fourth + ")", fourth != null && fourth.contains("3/3"));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7); // keep the rest of the suite cap-free
        tick(p, 80);
        check("Fleet grants Vow Swiftness effect", p.m_21023_(VowEffects.get("vow_swiftness")));

        // Sealed Domain blocks a domain effect
        MobEffect dom = VowEvents.jjc("domain_expansion");
        // A domain effect added while Sealed Domain is active must not stick. A missing effect
        // counts as a failure, not a skip.
        if (dom != null) {
            p.m_7292_(new MobEffectInstance(dom, 100, 0));
            check("Sealed Domain blocks domain effect", !p.m_21023_(dom));
        } else {
            check("JJC domain effect exists", false);
        }

        // ---- dissolve + forging lock --------------------------------------
        check("dissolve works", VowData.dissolve(p, 2, true));
        check("forge locked after dissolve", VowData.lockTicksLeft(p) > 0);
        check("forging refused while locked",
                VowData.tryForge(p, "Seal|SEALED_DOMAIN:0,FLEET:1") != null);
        // Clearing must also lift the lock, because the oath forge right after it has to succeed.
        VowData.clear(p);

        // ---- oath vow: attacking armed breaks it --------------------------
        check("oath vow accepted", VowData.tryForge(p, "Fists|UNARMED_OATH:0,PHYSICAL_PRIME:1") == null);
        // Holding an item in the main hand while attacking breaches the Unarmed Oath. That removes
        // the vow and locks the forge.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, dummy));
        check("attacking armed breaks the oath", VowData.vows(p).isEmpty());
        check("breach locks the forge", VowData.lockTicksLeft(p) > 0);
        VowData.clear(p);

        // ---- premade / custom / active model ------------------------------
        check("premade activates", VowData.activate(p, "p:glass_cannon") == null);
        check("premade marked active", VowData.isActive(p, "p:glass_cannon"));
        check("same premade can't activate twice", VowData.activate(p, "p:glass_cannon") != null);
        check("unknown premade rejected", VowData.activate(p, "p:nope") != null);

        // custom templates are stored, never auto-activated
        check("template saved", VowData.saveTemplate(p, "", "My Oath|SEALED_DOMAIN:0,FLEET:2") == null);
        check("bad template rejected", VowData.saveTemplate(p, "", "Greedy|NIGHTBOUND:0,AMPLIFIED_OUTPUT:100") != null);
        // tid is used until the template is deleted further down. That delete only succeeds while
        // the template is inactive.
        String tid = VowData.templates(p).get(0).id();
        check("template is stored inactive", VowData.templates(p).size() == 1 && !VowData.isActive(p, "c:" + tid));
        check("template edit while inactive",
                VowData.saveTemplate(p, tid, "My Oath II|SEALED_DOMAIN:0,FLEET:3") == null
                        && VowData.templates(p).get(0).spec().name.equals("My Oath II"));
        check("template activates", VowData.activate(p, "c:" + tid) == null && VowData.isActive(p, "c:" + tid));
        check("can't edit active template",
                VowData.saveTemplate(p, tid, "X|SEALED_DOMAIN:0,FLEET:1") != null);
        check("can't delete active template", VowData.deleteTemplate(p, tid) != null);
        // third vow slot for the actives below
        check("third active ok", VowData.activate(p, "p:overtime") == null);

        // ---- live summary data path ---------------------------------------
        VowEffects.refresh(p);
        Totals tt = VowEffects.totals(p);
        Totals lv = VowSummary.live(p);
        check("summary live Totals == VowEffects.totals",
                tt.healthPct == lv.healthPct && tt.damageTakenPct == lv.damageTakenPct
                        && tt.ceSpendPct == lv.ceSpendPct && tt.damageDealtPct == lv.damageDealtPct
                        && tt.cooldownCutPct == lv.cooldownCutPct && tt.zoneChancePct == lv.zoneChancePct
                        && tt.ceCapPct == lv.ceCapPct && tt.ceRegen == lv.ceRegen);

        // the combined rows, keyed by stat
        List<VowSummary.Stat> st = VowSummary.combined(lv, VowSummary.rawChannels(p));
        // Rows are keyed by stat key. A key that is missing reads as 0.0, which is the value an
        // untouched total has.
        Map<String, Double> m = new HashMap<>();
        for (VowSummary.Stat s : st) m.put(s.key(), s.value());
        check("summary has combined rows (" + st.size() + ")", !st.isEmpty());
        check("summary max HP == Totals", m.getOrDefault("max_hp", 0.0) == tt.healthPct);
        check("summary damage taken == Totals", m.getOrDefault("taken", 0.0) == tt.damageTakenPct);
        check("summary CE cost == Totals", m.getOrDefault("ce_cost", 0.0) == tt.ceSpendPct);
        check("summary damage dealt == Totals", m.getOrDefault("dealt", 0.0) == tt.damageDealtPct);
        check("summary cooldown cut/penalty == Totals",
                m.getOrDefault("cd_cut", 0.0) == tt.cooldownCutPct
                        && m.getOrDefault("cd_pen", 0.0) == tt.cooldownPenaltyPct());
        // Max CE is shown as the change from 100%. For example, a ceCapPct of 60 is shown as -40.
        check("summary max CE == Totals", m.getOrDefault("ce_cap", 0.0) == tt.ceCapPct - 100.0);
        // per-channel rows carry the component's magnitude, negated for restrictions
        boolean other = true;
        // Flag rows and rows whose key is not a component name are skipped. A restriction row
        // shows its magnitude negated, so a restriction of 50 reads -50.
        for (VowSummary.Stat s : st) {
            if (s.unit().equals("flag") || Arrays.stream(Comp.values()).noneMatch(comp -> comp.name().toLowerCase(Locale.ROOT).equals(s.key()))) continue;
            Comp cx = Comp.valueOf(s.key().toUpperCase(Locale.ROOT));
            if (s.value() != (cx.restriction ? -tt.mag(cx) : tt.mag(cx))) other = false;
        }
        check("summary per-channel rows == Totals.mag", other);

        // an over-limit raw sum is shown as capped, with the raw value it was capped from
        List<VowSummary.Stat> capd = VowSummary.combined(lv, Map.of(Comp.HARDENED_BODY, 999));
        // A raw Hardened Body sum of 999 is over the limit. The "taken" row must show the capped
        // Totals value, be marked capped, and keep -999 as its raw value.
        check("summary shows capped-from for an over-limit sum",
                capd.stream().anyMatch(s -> s.key().equals("taken") && s.capped()
                        && s.raw() == -999.0 && s.value() == tt.damageTakenPct));

        // the full report: a head row per active vow and pact, plus the combined rows
        List<String[]> rows = VowSummary.rows(p);
        // Row format: r[0] is "A" for head rows, where r[1] is "H" for a vow or "P" for a pact,
        // and "C" for combined rows. Expected heads are actives plus pacts.
        long heads = rows.stream().filter(r -> r[0].equals("A") && (r[1].equals("H") || r[1].equals("P"))).count();
        check("summary lists each active vow (" + heads + ")",
                heads == VowData.actives(p).size() + VowPacts.of(p.m_20148_()).size());
        check("summary combined rows sent", rows.stream().filter(r -> r[0].equals("C")).count() == st.size());

        // Back to Grade 4, where the three actives fill every slot.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        String fourthA = VowData.activate(p, "p:s_novice");
        check("4th active refused at Grade 4 (" + fourthA + ")", fourthA != null && fourthA.contains("3/3"));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // dissolving an active template keeps the template itself
        check("dissolve by source", VowData.dissolveSrc(p, "c:" + tid, true) && !VowData.isActive(p, "c:" + tid));
        check("template survives dissolve", VowData.templates(p).size() == 1);

        // the post-dissolve lock blocks activation
        check("activation refused during lock", VowData.activate(p, "c:" + tid) != null);

        // Deleting works once the template is inactive and leaves no templates behind.
        check("delete inactive template", VowData.deleteTemplate(p, tid) == null && VowData.templates(p).isEmpty());

        // ---- active vows persist too ---------------------------------------
        CompoundTag saved2 = p.m_20240_(new CompoundTag());
        // After the template was dissolved, p holds glass_cannon and overtime, so the copy loaded
        // from p's tag must show those 2.
        ServerPlayer r2 = fake(level, "vowforge_test_c");
        r2.m_20258_(saved2);
        check("actives survive save/load",
                VowData.actives(r2).size() == 2 && VowData.isActive(r2, "p:overtime"));

        // ---- 0.1.0 migration: the old single list becomes a template ------
        ServerPlayer old = fake(level, "vowforge_test_old");
        // Builds stored data with a plain "vows" string list and no "v" key. Reading it must turn
        // the entry into an active template, drop "vows" and set "v" to at least 2.
        CompoundTag persisted = new CompoundTag();
        CompoundTag vf = new CompoundTag();
        ListTag legacy = new ListTag();
        legacy.add(StringTag.m_129297_("Legacy|GLASS_BODY:100,AMPLIFIED_OUTPUT:40"));
        vf.m_128365_("vows", legacy);
        persisted.m_128365_("vowforge", vf);
        old.getPersistentData().m_128365_("PlayerPersisted", persisted);
        check("0.1.0 vow migrated to active",
                VowData.vows(old).size() == 1 && VowData.vows(old).get(0).name.equals("Legacy"));
        check("0.1.0 vow migrated to template",
                VowData.templates(old).size() == 1
                        && VowData.isActive(old, "c:" + VowData.templates(old).get(0).id()));
        check("0.1.0 key removed", !VowData.root(old).m_128441_("vows") && VowData.root(old).m_128451_("v") >= 2);

        // ---- every single component, one at a time, with its effect -------
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // Each component is forged on its own at Special, so grade ranges never cause a refusal.
        for (Comp cc : Comp.values()) {
            // Premade-only binds are refused in custom specs, so they are left out of the loop.
            if (cc.premadeOnly()) continue; // binds never land in custom vows
            VowData.clear(p);
            String id = cc.effectId;
            // restrictions are paired with a small benefit; benefits are paid for
            // with a fixed set of restrictions
            String spec = cc.restriction
                    ? "T|" + cc.name() + ":" + cc.max + "," + (cc.points(cc.max) >= 5 ? "FLEET:1" : "SPRING_STEP:1")
                    : "T|GLASS_BODY:100,LIFE_TOLL:50,SPECIAL_CURSE:150," + cc.name() + ":" + cc.min;
            // A restriction is forged at its max and paired with FLEET:1 when that max is worth 5
            // points or more, otherwise with SPRING_STEP:1. A benefit is forged at its min and
            // paid for by Glass Body 100, Life Toll 50 and Special Curse 150.
            String err = VowData.tryForge(p, spec);
            check(cc + " vow accepted (" + err + ")", err == null);
            VowEffects.refresh(p);
            check(cc + " -> effect vowforge:" + id + " present", p.m_21023_(VowEffects.get(id)));
            MobEffectInstance inst = p.m_21124_(VowEffects.get(id));
            check(cc + " effect is hidden/ambient", inst == null || (inst.m_19571_() && !inst.m_19572_()));
            // Dissolving without the penalty flag keeps the forge unlocked for the next component
            // in the loop.
            VowData.dissolve(p, 0, false);
            check(cc + " effect removed after dissolve", !p.m_21023_(VowEffects.get(id)));
        }
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // ---- armor attribute -----------------------------------------------
        VowData.clear(p);
        // a0 is read with no vow active, so the difference after forging is Iron Skin's
        // contribution alone.
        p.m_21219_();
        AttributeInstance armor = p.m_21051_(Attributes.f_22284_);
        double a0 = armor.m_22135_();
        VowData.tryForge(p, "IS|GLASS_BODY:100,IRON_SKIN:6");
        check("Iron Skin +6 armor (" + a0 + " -> " + armor.m_22135_() + ")",
                Math.abs((armor.m_22135_() - a0) - 6.0) < 1e-6);
        VowData.clear(p);
        // Clearing must remove the modifier completely, so armor returns exactly to a0.
        check("armor restored", Math.abs(armor.m_22135_() - a0) < 1e-6);

        // ---- real damage events: melee vs technique routing ---------------
        ServerPlayer tgt = fake(level, "vowforge_test_t2");
        // Melee and technique damage are separate channels. A melee hit of 10 becomes 15 (Heavy
        // Fists only), and a technique hit of 10 becomes 12 (Technique Focus only).
        VowData.tryForge(p, "HF|GLASS_BODY:100,HEAVY_FISTS:50,TECHNIQUE_FOCUS:20");
        LivingHurtEvent mel = new LivingHurtEvent(tgt, p.m_269291_().m_269075_(p), 10.0f);
        MinecraftForge.EVENT_BUS.post(mel);
        check("Heavy Fists +50% melee (" + mel.getAmount() + ")", Math.abs(mel.getAmount() - 15.0f) < 1e-4);
        LivingHurtEvent tech = new LivingHurtEvent(tgt, p.m_269291_().m_269104_(p, p), 10.0f);
        MinecraftForge.EVENT_BUS.post(tech);
        check("Technique Focus +20% technique dmg (" + tech.getAmount() + ")", Math.abs(tech.getAmount() - 12.0f) < 1e-4);
        VowData.clear(p);

        // ---- healing channel -----------------------------------------------
        VowData.tryForge(p, "WH|WITHERED_HEALING:50,FLEET:1");
        // From 10 HP, a heal of 4 is halved by Withered Healing 50 to 2, giving 12.
        p.m_21153_(10.0f);
        p.m_5634_(4.0f); // +2 after Withered Healing
        check("Withered Healing halves heals (" + p.m_21223_() + ")", Math.abs(p.m_21223_() - 12.0f) < 1e-4);
        VowData.clear(p);

        // ---- outgoing bonus cap --------------------------------------------
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // Amplified 100, Heavy Fists 100 and Executioner 100 together exceed the outgoing cap, so
        // a 10-damage melee hit must come out at 10 × 2.5 = 25.
        check("cap test vow accepted",
                VowData.tryForge(p, "Cap|SPECIAL_CURSE:150,GLASS_BODY:100,LIFE_TOLL:50,AMPLIFIED_OUTPUT:100,HEAVY_FISTS:100,EXECUTIONER:100") == null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // At 1 HP the target is below 50%, so Executioner's condition holds and the cap is what
        // limits the result.
        tgt.m_21153_(1.0f); // below 50% HP, but Executioner is capped too
        LivingHurtEvent big = new LivingHurtEvent(tgt, p.m_269291_().m_269075_(p), 10.0f);
        MinecraftForge.EVENT_BUS.post(big);
        check("outgoing bonus capped at +150% (" + big.getAmount() + ")", Math.abs(big.getAmount() - 25.0f) < 1e-4);
        VowData.clear(p);

        // ---- incoming damage reduction cap ---------------------------------
        VowData.tryForge(p, "Tank|GLASS_BODY:10,LIFE_TOLL:50,HARDENED_BODY:50");
        // Whatever the mix of Glass Body 10 and Hardened Body 50, incoming damage of 10 must not
        // drop below 4. Reduction stays at or under 60%.
        LivingHurtEvent tk = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(tk);
        check("damage reduction never beyond cap (" + tk.getAmount() + ")", tk.getAmount() >= 3.9999);
        VowData.clear(p);

        // ---- Shallow Reserve: lowered max CE --------------------------------
        JujutsucraftModVariables.PlayerVariables cv = cap(p);
        // Shallow Reserve 40 lowers max CE from 1000 to 600.
        cv.PlayerCursePowerMAX = 1000.0;
        cv.PlayerCursePower = 1000.0;
        VowData.tryForge(p, "SR|SHALLOW_RESERVE:40,HARDENED_BODY:30");

        // regenerate every tick for ten seconds and make sure CE never rises above the cap
        StringBuilder trace = new StringBuilder();
        boolean steady = true;
        // CE regenerates by 5 each tick, clamped to the current max. From the second tick on, both
        // max CE = 600 and CE ≤ 600 must hold. The first tick is where the cap gets applied.
        for (int t = 1; t <= 200; t++) {
            cv.PlayerCursePower = Math.min(cv.PlayerCursePowerMAX, cv.PlayerCursePower + 5.0);
            tick(p, 1000 + t);
            if (t % 20 == 0) trace.append(String.format("%.0f/%.0f ", cv.PlayerCursePower, cv.PlayerCursePowerMAX));
            if (t > 1 && (Math.abs(cv.PlayerCursePowerMAX - 600.0) > 1e-6 || cv.PlayerCursePower > 600.000001)) steady = false;
        }
        log.accept("CE trace (cur/max each second): " + trace);
        check("Shallow Reserve: max CE 600 and CE never above it (" + trace + ")", steady);
        // the restriction follows a changed base, and is undone on dissolve
        cv.PlayerCursePowerMAX = 1200.0;
        tick(p, 1300);
        check("cap re-applied to new base (" + cv.PlayerCursePowerMAX + ")",
                Math.abs(cv.PlayerCursePowerMAX - 720.0) < 1e-6);
        VowData.clear(p);
        tick(p, 1301);
        // Once the vow is cleared, the next tick must bring back the full base of 1200.
        check("max CE restored after dissolve (" + cv.PlayerCursePowerMAX + ")",
                Math.abs(cv.PlayerCursePowerMAX - 1200.0) < 1e-6);
        VowData.clear(p);

        // ---- Limitless/Shrine vows are technique-locked --------------------
        cv.PlayerCurseTechnique = 2.0;
        // 2.0 is the technique value these checks treat as Limitless.
        check("Limitless vow activates for Limitless", VowData.activate(p, "p:t_limitless") == null);
        check("Shrine vow hidden/refused for Limitless", VowData.activate(p, "p:t_shrine") != null);
        VowEffects.refresh(p); // force now
        check("Limitless vow effects applied", p.m_21023_(VowEffects.get(Comp.TECHNIQUE_FOCUS.effectId)));

        // swapping technique suspends the mismatched vow automatically
        cv.PlayerCurseTechnique = 1.0;
        // A technique change only takes effect on the next tick. The vow stays active but
        // suspended, and its effects are removed.
        tick(p, 1320);
        check("vow auto-suspended on technique change",
                VowData.isActive(p, "p:t_limitless") && VowData.suspended(p, "p:t_limitless")
                        && !p.m_21023_(VowEffects.get(Comp.TECHNIQUE_FOCUS.effectId)));
        cv.PlayerCurseTechnique = 2.0;
        tick(p, 1340);
        check("vow resumes when technique matches again",
                !VowData.suspended(p, "p:t_limitless") && p.m_21023_(VowEffects.get(Comp.TECHNIQUE_FOCUS.effectId)));

        // every exclusive premade requires its own technique
        int techVows = 0;
        // Each exclusive premade is activated with the first technique it lists and refused for
        // 9999. Clearing between the two attempts keeps the duplicate-activation rule out of the
        // result.
        for (Premades.Premade pm : Premades.ALL.values()) {
            if (pm.exclusive()) {
                techVows++;
                VowData.clear(p);
                // Note that the loop leaves the technique at 9999.
                cv.PlayerCurseTechnique = pm.techniques().iterator().next();
                String e1 = VowData.activate(p, "p:" + pm.id());
                check(pm.id() + " activates for its technique (" + e1 + ")", e1 == null);
                cv.PlayerCurseTechnique = 9999; // some other technique
                VowData.clear(p);
                check(pm.id() + " refused for other technique", VowData.activate(p, "p:" + pm.id()) != null);
            }
        }
        check("at least 10 technique vows (" + techVows + ")", techVows >= 10);
        VowData.clear(p);
        cv.PlayerCurseTechnique = 0.0;

        // ---- grade gate ----------------------------------------------------
        p.getPersistentData().m_128473_("vowforgeTestGrade");
        // With the grade key removed, the stored grade is 0, but gating treats the player as grade
        // 1.
        check("ungraded player is grade 0 (gates as Grade 4)", VowData.grade(p) == 0 && VowData.effGrade(p) == 1);
        check("grade comp template refused below grade",
                VowData.saveTemplate(p, "", "G|SPECIAL_CURSE:100,SPECIAL_OUTPUT:20") != null);
        // gated premades: activatable on the exact tier, refused one below
        for (Premades.Premade pm : Premades.ALL.values()) {
            // Only grades above 1 are tested here, and vows hidden behind unlocks are skipped.
            // Each premade must fail one grade below its requirement and succeed exactly at it.
            if (pm.requiredGrade() <= 1 || pm.hidden()) continue; // Grade 4 baseline + hidden-by-unlock vows have own checks
            VowData.clear(p);
            p.getPersistentData().m_128405_("vowforgeTestGrade", pm.requiredGrade() - 1);
            check(pm.id() + " refused below " + pm.requiredGrade(), VowData.activate(p, "p:" + pm.id()) != null);
            p.getPersistentData().m_128405_("vowforgeTestGrade", pm.requiredGrade());
            check(pm.id() + " activates at grade " + pm.requiredGrade(), VowData.activate(p, "p:" + pm.id()) == null);
        }
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // dropping the grade suspends instead of destroying
        check("special vow activates at Special Grade", VowData.activate(p, "p:sg_heaven_earth") == null);
        VowEffects.refresh(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 4);
        tick(p, 1360);
        check("grade drop suspends grade-locked vow",
                VowData.suspended(p, "p:sg_heaven_earth") && !p.m_21023_(VowEffects.get(Comp.SPECIAL_OUTPUT.effectId)));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);

        // ---- HR vows: fixed max CE, mutually exclusive ---------------------
        VowData.clear(p);
        JujutsucraftModVariables.PlayerVariables hv = cap(p);
        hv.PlayerCurseTechnique = 2.0;
        // HR vows set a fixed max CE from a base of 1000: lesser 750, greater 500, absolute 0.
        // hr_absolute comes last, so it is still active for the Absolute checks after the loop.
        double[] want = {750, 500, 0};
        String[] ids = {"hr_lesser", "hr_greater", "hr_absolute"};
        for (int i = 0; i < 3; i++) {
            VowData.clear(p);
            tick(p, 2000 + i * 10);
            // Max CE is reset after the clearing tick, so the previous HR cap is undone before the
            // next vow starts.
            hv.PlayerCursePowerMAX = 1000.0;
            hv.PlayerCursePower = 1000.0;
            String e1 = VowData.activate(p, "p:" + ids[i]);
            check(ids[i] + " activates (" + e1 + ")", e1 == null);
            // the cap must hold across many ticks, not just once
            boolean stable = true;
            // The cap is checked over 60 ticks of +5 regen, from the second tick on.
            for (int t = 1; t <= 60; t++) {
                hv.PlayerCursePower = Math.min(hv.PlayerCursePowerMAX, hv.PlayerCursePower + 5.0);
                tick(p, 2100 + i * 100 + t);
                if (t > 1 && (Math.abs(hv.PlayerCursePowerMAX - want[i]) > 1e-6
                        || hv.PlayerCursePower > want[i] + 1e-6))
                    stable = false;
            }
            check(ids[i] + " sets JJC max CE to " + want[i] + " steadily (" + hv.PlayerCursePower + "/" + hv.PlayerCursePowerMAX + ")", stable);
            // exclusive: the three HR vows must not combine
            for (String otherId : ids) {
                if (!otherId.equals(ids[i]))
                    check(ids[i] + " excludes " + otherId, VowData.activate(p, "p:" + otherId) != null);
            }
        }
        // Absolute's bonuses land too
        check("Absolute: +9 attack via Physical Prime effect", VowEffects.level(p, Comp.PHYSICAL_PRIME.effectId) == 3);
        // The Absolute bonuses are read from the vow left active by the last pass of the loop.
        check("Absolute: domain sealed and RCT blocked", VowEffects.totals(p).sealedDomain && VowEffects.totals(p).noReversal);
        VowData.clear(p);
        // A tick after clearing is needed for max CE to return to 1000.
        tick(p, 2500);
        check("HR dissolved: max CE restored (" + hv.PlayerCursePowerMAX + ")", Math.abs(hv.PlayerCursePowerMAX - 1000.0) < 1e-6);
        // a player with innate HR is refused
        hv.PlayerCurseTechnique = -1.0;
        check("HR vow refused for innate HR player", VowData.activate(p, "p:hr_lesser") != null);
        hv.PlayerCurseTechnique = 0.0;
        check("HR binds refused in custom templates", VowData.saveTemplate(p, "", "X|HR_LESSER:0,FLEET:1") != null);

        // ---- kill-unlocked vows --------------------------------------------
        VowData.clear(p);
        // start from a clean slate: unlocks can persist on the fake player
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        // Every unlock was revoked just above, so u_toji starts locked.
        check("locked unlock vow refused", VowData.activate(p, "p:u_toji") != null);

        // a real JJC entity instance as the victim
        EntityType<?> tojiType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucraft:fushiguro_toji"));
        // The entity is created but never spawned. It only serves as the victim of the posted
        // death event.
        check("JJC entity jujutsucraft:fushiguro_toji exists", tojiType != null);
        LivingEntity toji = null;
        if (tojiType != null && tojiType.m_20615_(level) instanceof LivingEntity le) toji = le;
        if (toji != null) {
            // only the killer is credited
            ServerPlayer bystander = fake(level, "vowforge_test_bystander");
            // The bystander gets the kill credit. p must not gain the unlock from someone else's
            // kill.
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(toji, bystander.m_269291_().m_269075_(bystander)));
            check("kill credited to the killer only",
                    VowData.unlocks(bystander).contains("kill_toji") && !VowData.unlocks(p).contains("kill_toji"));

            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(toji, p.m_269291_().m_269075_(p)));
            check("killing Toji unlocks kill_toji", VowData.unlocks(p).contains("kill_toji"));
            // The bystander's unlock is revoked so that fake player carries nothing into later
            // runs.
            VowData.revokeUnlock(bystander, "kill_toji");
        }
        // This passes only if the kill above ran. If the entity type is missing, p is still locked
        // and this check fails too.
        check("unlocked vow activates", VowData.activate(p, "p:u_toji") == null);

        // unlocks survive persistence
        CompoundTag su = p.m_20240_(new CompoundTag());
        // pu is loaded from p's tag, so unlocks must be part of the saved player data.
        ServerPlayer pu = fake(level, "vowforge_test_unl");
        pu.m_20258_(su);
        check("unlocks survive save/load", VowData.unlocks(pu).contains("kill_toji"));
        VowData.clear(p);
        check("unlocks survive vow clear", VowData.unlocks(p).contains("kill_toji"));

        // item unlock from a real JJC item, picked up by the prerequisite sweep
        Item finger = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsucraft:sukuna_finger"));
        // The air item also counts as missing, because the registry lookup can return it for an
        // unknown id.
        check("JJC item sukuna_finger exists", finger != null && finger != Items.f_41852_);
        if (finger != null) {
            // The finger is put in the inventory, then the prerequisite sweep is run directly,
            // without waiting for a tick.
            p.m_150109_().m_36054_(new ItemStack(finger));
            VowEvents.prerequisites(p);
        }
        check("carrying a finger unlocks 'finger'", VowData.unlocks(p).contains("finger"));
        p.m_150109_().m_6211_();

        // the command verbs' mechanism
        check("grant command path", VowData.grantUnlock(p, "rct", false) && VowData.unlocks(p).contains("rct"));
        check("revoke command path", VowData.revokeUnlock(p, "rct") && !VowData.unlocks(p).contains("rct"));

        // validation: every unlock target must exist (entity/item) or resolve (advancement)
        for (Unlocks.Unlock u : Unlocks.ALL.values()) {
            // Every target must resolve on this server: advancements through the server, items and
            // entities through the Forge registries. The switch expression must cover every kind,
            // so adding one means adding a case here.
            for (String t : u.targets()) {
                ResourceLocation rl = new ResourceLocation(t);
                boolean exists = switch (u.kind()) {
                    case ADVANCEMENT -> level.m_7654_().m_129889_().m_136041_(rl) != null;
                    case ITEM -> ForgeRegistries.ITEMS.containsKey(rl);
                    case KILL -> ForgeRegistries.ENTITY_TYPES.containsKey(rl);
                };
                check("unlock target exists in JJC: " + t, exists);
            }
        }
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        VowData.clear(p);

        // ---- Cursed Hunger component removed -------------------------------
        check("Cursed Hunger component gone", Comp.byName("CURSED_HUNGER") == null);
        // Checks the encoded premade specs, not just the component list, so no stale "HUNGER" text
        // survives anywhere.
        check("no hunger in any premade",
                Premades.ALL.values().stream().noneMatch(pm -> pm.spec().encode().contains("HUNGER")));
        {
            // old data with hunger in templates and actives: hunger is stripped, templates
            // that no longer balance are flagged and their active vows deactivated
            ServerPlayer mg = fake(level, "vowforge_test_mig");
            // Writes stored data by hand: version 2, templates "1" to "3", actives pointing at
            // c:1, c:2 and an outdated premade spec. nextId is 4 so new ids stay clear of the
            // stored ones.
            CompoundTag mp = new CompoundTag();
            CompoundTag mv = new CompoundTag();
            ListTag tl = new ListTag(), al = new ListTag();
            // With CURSED_HUNGER stripped, "Starved" is left with only AMPLIFIED_OUTPUT:30 and no
            // restriction, so it is flagged. "Fine" still has GLASS_BODY 40 to pay for FLEET 1.
            String[][] tpls = {
                    {"1", "Starved|CURSED_HUNGER:4,AMPLIFIED_OUTPUT:30"},   // unbalanced once stripped
                    {"2", "Fine|CURSED_HUNGER:1,GLASS_BODY:40,FLEET:1"},    // still balanced
                    {"3", "Clean|GLASS_BODY:40,FLEET:1"}};
            for (String[] t : tpls) {
                CompoundTag c2 = new CompoundTag();
                c2.m_128359_("id", t[0]);
                c2.m_128359_("spec", t[1]);
                tl.add(c2);
            }
            // The premade active is stored with an old spec. On load it must be replaced by the
            // current premade spec, which contains EXHAUSTING_CASTS.
            String[][] acts = {{"c:1", tpls[0][1]}, {"c:2", tpls[1][1]},
                    {"p:t_boogie_woogie", "Besto Friendo|BRITTLE_GUARD:6,CURSED_HUNGER:2,BLACK_FLASH_AFFINITY:10,STEADFAST:20"}};
            for (String[] a2 : acts) {
                CompoundTag c2 = new CompoundTag();
                c2.m_128359_("src", a2[0]);
                c2.m_128359_("spec", a2[1]);
                al.add(c2);
            }
            mv.m_128405_("v", 2);
            mv.m_128365_("templates", tl);
            mv.m_128365_("active", al);
            mv.m_128405_("nextId", 4);
            mp.m_128365_("vowforge", mv);
            mg.getPersistentData().m_128365_("PlayerPersisted", mp);
            mg.getPersistentData().m_128405_("vowforgeTestGrade", 7);

            // Reading the templates triggers the migration. Every check after this depends on that
            // first read.
            List<VowData.Template> mt = VowData.templates(mg);
            check("migration keeps all 3 templates", mt.size() == 3);
            check("hunger stripped from templates",
                    mt.stream().noneMatch(tpl -> tpl.spec().encode().contains("HUNGER")));
            check("unbalanced template flagged needsEdit",
                    VowData.needsEdit(mg, "1") && !VowData.needsEdit(mg, "2") && !VowData.needsEdit(mg, "3"));
            check("unbalanced active custom vow deactivated", !VowData.isActive(mg, "c:1"));
            check("still-balanced active custom vow kept", VowData.isActive(mg, "c:2"));
            check("premade active refreshed to new spec", VowData.actives(mg).stream()
                    .anyMatch(act -> act.src().equals("p:t_boogie_woogie") && act.spec().has(Comp.EXHAUSTING_CASTS)));
            // The queued notice names the template that was flagged.
            check("migration notice queued", VowData.root(mg).m_128461_("migrationNotice").contains("Starved"));
            check("flagged template can't be activated", VowData.activate(mg, "c:1") != null);
            check("editing clears the flag",
                    VowData.saveTemplate(mg, "1", "Starved|GLASS_BODY:100,AMPLIFIED_OUTPUT:30") == null
                            && !VowData.needsEdit(mg, "1"));
        }

        // ---- no vanilla / JJC / Slop UUID collisions ------------------------
        // our effects' attribute modifiers must not reuse anyone else's modifier UUIDs
        Set<String> foreign = Set.of(
                // vanilla modifier UUIDs
                "19b96e1d-5b1c-30a3-b036-ec2f1e71600c", "31c5a5cd-e7fd-308f-8c33-19b78cc1b30b",
                "3e398def-7610-3c50-ba1a-0364c03e9168", "470877c3-4f65-3ac2-8472-29fb02d1c9f2",
                "7ed73ed7-63a2-3a0e-adcf-6e804100104c", "7f8b1b7a-8610-3427-8703-4101ead8a02b",
                "88d6ac80-6225-397c-bd52-95f8ba78e5ea", "8f387506-5f3d-3ddd-96b9-2b08658abca4",
                "9c4ad7d7-4d9e-3c1e-9b9e-d55bd472a000", "a60c03e9-c5f5-30f0-8ef9-69d8099ed034",
                "d34e81b1-9f9a-3b12-b688-a8fa20ee3502", "fb2c5324-e908-36d9-a038-55e3fa9b1d9e",
                // JJC / Slop modifier UUIDs
                "4ddc0e9e-b4e3-4340-969a-c6628e3fb91d", "5b1e3c2a-7d0f-4f2e-9a8b-6c1d2e3f4a51",
                "662a6b8d-da3e-4c1c-8813-96ea6097278d",
                "a1b2c3d4-e5f6-7890-abcd-ef1234567890", "b2c3d4e5-f6a7-8901-bcde-f01234567891",
                "c3d4e5f6-a7b8-9012-cdef-0123456789ab",
                "c53df6d9-a1b6-43ce-978c-b585e521a001", "c53df6d9-a1b6-43ce-978c-b585e521a002",
                "c53df6d9-a1b6-43ce-978c-b585e521a003", "c53df6d9-a1b6-43ce-978c-b585e521a004",
                "c53df6d9-a1b6-43ce-978c-b585e521a005",
                "d04b548b-12a8-4d02-9608-b9c4185f1971");

        // Collects the modifier UUIDs of every vow effect. The same set is used further down to
        // find vow modifiers left behind after clearing.
        Set<UUID> ours = new HashSet<>();
        boolean dup = false;
        for (Comp cc : Comp.values()) {
            MobEffect eff = VowEffects.get(cc.effectId);
            check("vow effect is our own (not vanilla/JJC): " + cc,
                    eff != null && "vowforge".equals(ForgeRegistries.MOB_EFFECTS.getKey(eff).m_135827_()));
            for (AttributeModifier mut : eff.m_19485_().values()) {
                // A UUID that is already in the set marks a collision between two of our own
                // effects.
                dup |= !ours.add(mut.m_22209_());
                check(cc + " modifier UUID not used by JJC/Slop",
                        !foreign.contains(mut.m_22209_().toString()));
            }
        }
        check("no UUID collisions between our own effects", !dup);

        // ---- stacking with vanilla + JJC effects ----------------------------
        VowData.clear(p);
        // Everything is measured from a state with no vows and only the external buffs added
        // below.
        p.m_21219_();
        AttributeInstance att = p.m_21051_(Attributes.f_22281_); // generic.attack_damage
        AttributeInstance hpA = p.m_21051_(Attributes.f_22276_); // generic.max_health
        att.m_22135_();
        hpA.m_22135_();

        // Strength amplifier 4 is Strength V, and Resistance amplifier 1 is Resistance II.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 4)); // vanilla Strength V
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1)); // vanilla Resistance II
        // a MULTIPLY_TOTAL max-health modifier with a fixed UUID, as Perfect Body leaves
        UUID pbId = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
        // A fixed-UUID max-health modifier of MULTIPLY_TOTAL 0.25 stays on the attribute until it
        // is removed explicitly near the end of this section.
        hpA.m_22118_(new AttributeModifier(pbId, "perfect_body_bonus", 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL));
        MobEffect gifted = VowEvents.jjc("physical_gifted_effect");
        check("JJC physical_gifted_effect exists", gifted != null);
        if (gifted != null) p.m_7292_(new MobEffectInstance(gifted, 600, 4, false, false));
        // These baselines already include all external buffs. The vow stack must add exactly its
        // own share on top.
        double atkSlop = att.m_22135_();
        double hpSlop = hpA.m_22135_();

        // a max vow stack on top of those buffs
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(c0 -> _lambda$body$7(c0));
        // All three must succeed: hr_absolute plus two custom vows, three actives at Special.
        check("max vows sealed with Slop buffs", VowData.activate(p, "p:hr_absolute") == null
                && VowData.tryForge(p, "Cap|HEAVY_LIMBS:40,MARKED_PREY:100,TECHNIQUE_DAMPENER:50,SPECIAL_OUTPUT:150,HEAVY_FISTS:60") == null
                && VowData.tryForge(p, "DR|SLOW_RECOVERY:100,HEAVY_TOLL:200,NO_REVERSAL:0,HARDENED_BODY:50,GRADE1_PHYSIQUE:40") == null);
        VowEffects.refresh(p);

        // Physical Prime adds 3 attack per level. At level 3 that is 9, the same rate as level 2
        // giving +6 at the end of the run.
        double vowAtk = 9.0; // Physical Prime at level 3 from Absolute HR
        check("attack = base + Slop Strength V + JJC + Prime (" + atkSlop + " + 9 -> " + att.m_22135_() + ")",
                Math.abs(att.m_22135_() - (atkSlop + vowAtk)) < 1e-6);
        check("Slop Strength / Resistance / Physical Gifted kept", p.m_21023_(MobEffects.f_19600_)
                && p.m_21124_(MobEffects.f_19600_).m_19564_() == 4 && p.m_21023_(MobEffects.f_19606_)
                && (gifted == null || p.m_21023_(gifted)));
        // Perfect Body still on top
        check("Perfect Body modifier kept", hpA.m_22111_(pbId) != null);
        // This vow stack must leave max HP exactly where the external buffs put it, with Perfect
        // Body's ×1.25 still on top.
        check("max HP: Perfect Body still x1.25 on top of vows (" + hpSlop + " -> " + hpA.m_22135_() + ")",
                Math.abs(hpA.m_22135_() - hpSlop) < 1e-6);

        ServerPlayer vic = fake(level, "vowforge_test_vic");
        // 30 damage × the capped vow factor of 2.5 = 75.
        LivingHurtEvent dd = new LivingHurtEvent(vic, p.m_269291_().m_269075_(p), 30.0f);
        MinecraftForge.EVENT_BUS.post(dd);
        // the vow bonus is capped at +150%
        check("dealt = Slop-inclusive damage x capped vow bonus (" + dd.getAmount() + ")",
                Math.abs(dd.getAmount() - 75.0f) < 1e-3);

        // The posted event carries only the vow reduction. Vanilla Resistance is not applied to
        // it.
        LivingHurtEvent tt1 = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(tt1);
        float vowTaken = VowEffects.totals(p).takenMultiplier(false);
        check("vow DR applied alone in the hurt event (" + tt1.getAmount() + " = 10 x " + vowTaken + ")",
                Math.abs(tt1.getAmount() - 10.0f * vowTaken) < 1e-4);
        // Resistance II takes 40% off, leaving × 0.6. The combined result must fall below 4 out of
        // 10, which shows the 60% vow cap does not clamp external Resistance.
        float afterRes = tt1.getAmount() * 0.6f;
        check("total = vow factor x Slop Resistance (not clamped to 60%): " + afterRes, afterRes < 3.9999);

        // ---- cooldown cut cap ------------------------------------------------
        MobEffect cdE = VowEvents.jjc("cooldown_time");
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // Swift Recovery 50 plus Practiced Recovery 40 would cut 90%. The cap limits it to 50%, so
        // 400 ticks become 200.
        VowData.tryForge(p, "CD|GLASS_BODY:100,LIFE_TOLL:50,SWIFT_RECOVERY:50,PRACTICED_RECOVERY:40");
        if (cdE != null) {
            p.m_21195_(cdE);
            p.m_7292_(new MobEffectInstance(cdE, 400, 0)); // a base 400-tick cooldown
            check("cooldown cut capped at 50% of the JJC/Slop duration (" + p.m_21124_(cdE).m_19557_() + ")",
                    p.m_21124_(cdE).m_19557_() == 200);
        }
        VowData.clear(p);

        // ---- CE regeneration: external regen kept, vow regen capped --------
        JujutsucraftModVariables.PlayerVariables cv0 = cap(p);
        // A large max CE keeps the clamp from hiding any regen.
        cv0.PlayerCursePowerMAX = 100000.0; // room to breathe
        cv0.PlayerCursePower = 1000.0;
        tick(p, 2981);
        double s0 = cv0.PlayerCursePower;
        tick(p, 3000);
        // Regen without vows is measured over ticks 2981 to 3000. The vow run below uses the same
        // span, 3001 to 3020, so the two deltas are comparable.
        double slopDelta = cv0.PlayerCursePower - s0; // regen without vows
        VowData.tryForge(p, "Re|SPECIAL_CURSE:150,LIFE_TOLL:50,HEAVY_TOLL:200,DEEP_RESERVE:10,BOUNDLESS_RESERVE:20");
        JujutsucraftModVariables.PlayerVariables cvr = cap(p);
        cvr.PlayerCursePowerMAX = 100000.0;
        cvr.PlayerCursePower = 1000.0;
        tick(p, 3001);
        // The +50 is added after the settle tick, so it is already included in b4 and not counted
        // as regen.
        cvr.PlayerCursePower += 50;
        double b4 = cvr.PlayerCursePower;
        tick(p, 3020); // one second later
        // The vow part of regen is capped at +30 over the span. The external part measured earlier
        // must still be added in full.
        check("CE: JJC/Slop regen kept, vow regen capped at +30/s (" + b4 + " -> " + cvr.PlayerCursePower + ")",
                Math.abs((cvr.PlayerCursePower - b4) - 30.0 - slopDelta) < 1e-6);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);
        // All effects and the Perfect Body modifier are removed before the scan, so any UUID from
        // our own set still attached must have come from a vow.
        p.m_21219_();
        hpA.m_22120_(pbId);
        boolean left = false;
        for (Attribute at : new Attribute[]{Attributes.f_22281_, Attributes.f_22276_,
                Attributes.f_22279_, Attributes.f_22284_, Attributes.f_22283_, Attributes.f_22278_})
            for (AttributeModifier m1 : p.m_21051_(at).m_22122_()) left |= ours.contains(m1.m_22209_());
        check("no vow modifiers left after clearing", !left);

        // ---- grading: component ranges scale with grade ---------------------
        VowData.clear(p);
        Class<Grading> G = Grading.class;
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // At grade 1 (Grade 4), the allowed Glass Body range includes 40 but not 100.
        check("Grade 4: starter Glass/Amplified at low range accepted",
                VowData.saveTemplate(p, "", "Starter|GLASS_BODY:40,AMPLIFIED_OUTPUT:10") == null);
        check("Grade 4: Glass Body above grade max refused",
                VowData.saveTemplate(p, "", "Big|GLASS_BODY:100,AMPLIFIED_OUTPUT:10") != null);
        check("Grade 4: Grade-2 component (Iron Skin) refused",
                VowData.saveTemplate(p, "", "IS|GLASS_BODY:40,IRON_SKIN:2") != null);
        check("Grade 4: Semi-1 Physical Prime refused",
                VowData.tryForge(p, "PP|GLASS_BODY:40,LIFE_TOLL:30,PHYSICAL_PRIME:1") != null);
        // the max rises with grade and is full range at Special
        for (Comp cc : Comp.values()) {
            // Components without a magnitude have no range to scale.
            if (!cc.hasMagnitude()) continue;
            int prev = -1;
            boolean mono = true;
            // The max must never fall as the grade rises from 1 to 7, and at 7 it must equal the
            // component's full max.
            for (int gg = 1; gg <= 7; gg++) {
                int mx = Grading.maxFor(cc, gg);
                mono &= (mx >= prev);
                prev = mx;
            }
            check(cc + " max scales up with grade and is full at Special", mono && Grading.maxFor(cc, 7) == cc.max);
        }
        // Grade value 4 is Grade 2, where Iron Skin becomes available.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 4);
        check("Grade 2: Iron Skin 2 accepted", VowData.tryForge(p, "IS|GLASS_BODY:40,IRON_SKIN:2") == null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        check("Special: full range Glass 100 accepted", VowData.tryForge(p, "Big|GLASS_BODY:100,AMPLIFIED_OUTPUT:60") == null);
        // grade drop suspends the over-range vows instead of destroying them
        p.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        // At grade 2, Iron Skin is over-grade and Glass 100 is over-range. Both vows must stay
        // active but suspended after the next tick.
        tick(p, 4000);
        check("grade drop suspends over-range and over-grade vows",
                VowData.actives(p).size() == 2 && VowData.actives(p).stream()
                        .allMatch(a -> VowData.suspended(p, a.src())));
        check("suspended vows contribute nothing", VowEffects.level(p, Comp.GLASS_BODY.effectId) == 0);
        VowData.clear(p);
        // Three Glass Body 40 vows at Grade 4 together exceed the combined cap, so the total must
        // be clamped to capFor.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // the combined level cap scales with grade: three stacked Glass Body vows
        VowData.tryForge(p, "A|GLASS_BODY:40,AMPLIFIED_OUTPUT:10");
        VowData.tryForge(p, "B|GLASS_BODY:40,AMPLIFIED_OUTPUT:10");
        VowData.tryForge(p, "C|GLASS_BODY:40,AMPLIFIED_OUTPUT:10");
        VowEffects.refresh(p);
        int capG1 = Grading.capFor(Comp.GLASS_BODY, 1);
        check("combined level cap scales with grade (glass " + VowEffects.totals(p).mag(Comp.GLASS_BODY) + " <= " + capG1 + ")",
                VowEffects.totals(p).mag(Comp.GLASS_BODY) <= capG1);
        VowData.clear(p);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);

        // ---- vow visibility -------------------------------------------------
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        // Limitless player with no unlocks. Vows for other techniques and locked unlock vows are
        // hidden. Grade and HR vows stay listed.
        JujutsucraftModVariables.PlayerVariables cvh = cap(p);
        cvh.PlayerCurseTechnique = 2.0; // the tester is Limitless
        List<String> vis = VowData.visiblePremades(p);
        check("Limitless vow visible to Limitless player", vis.contains("t_limitless"));
        check("other technique vows hidden", !vis.contains("t_shrine") && !vis.contains("t_projection"));
        check("locked unlock vows hidden", vis.stream().noneMatch(vid -> vid.startsWith("u_")));
        check("grade/HR vows stay listed (greyed, not hidden)",
                vis.contains("sg_heaven_earth") && vis.contains("hr_absolute"));
        // The hidden count is exactly the premades that are not visible.
        check("hidden counter matches", VowData.hiddenCount(p) == Premades.ALL.size() - vis.size() && VowData.hiddenCount(p) > 0);
        // The refusal text for a hidden vow is exactly "Unknown vow". Any change to that message
        // breaks this check.
        check("hidden vow can't be activated",
                "Unknown vow".equals(VowData.activate(p, "p:t_shrine"))
                        && "Unknown vow".equals(VowData.activate(p, "p:u_gojo")));
        VowData.grantUnlock(p, "kill_gojo", false);
        check("unlock reveals its vow", VowData.visiblePremades(p).contains("u_gojo"));
        VowData.revokeUnlock(p, "kill_gojo");
        cvh.PlayerCurseTechnique = 0.0;
        VowData.clear(p);

        // ---- creative-mode bypass -------------------------------------------
        VowData.clear(p);
        for (String u : new ArrayList<>(VowData.unlocks(p))) VowData.revokeUnlock(p, u);
        // Grade 1 is the bottom grade, so any bypass in creative is clearly visible against it.
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1); // the bottom grade
        JujutsucraftModVariables.PlayerVariables cvc = cap(p);
        cvc.PlayerCurseTechnique = 2.0;
        // survival first: full gates in force
        p.m_143403_(GameType.SURVIVAL);
        // The game mode is only read on a tick, so each mode switch is followed by one.
        tick(p, 5000);
        check("survival: not creative", !VowData.creative(p));
        // hiddenS is the survival hidden count. Returning to survival must reproduce it exactly.
        int hiddenS = VowData.hiddenCount(p);
        check("survival: some vows hidden", hiddenS > 0);

        // the game mode switch takes effect on the next tick
        p.m_143403_(GameType.CREATIVE);
        // After this tick, creative lifts the technique, unlock and grade gates, and the effective
        // grade becomes 7.
        tick(p, 5001);
        check("creative detected from server gamemode", VowData.creative(p));
        check("creative: every premade visible",
                VowData.hiddenCount(p) == 0 && VowData.visiblePremades(p).size() == Premades.ALL.size());
        check("creative: effective grade is Special", VowData.effGrade(p) == 7);
        check("creative: other-technique vow usable", VowData.activate(p, "p:t_shrine") == null);
        check("creative: locked unlock vow usable", VowData.activate(p, "p:u_gojo") == null);
        check("creative: Special-grade premade usable",
                VowData.activate(p, "p:hr_absolute") == null || VowData.actives(p).size() == 3);
        // slots follow the effective grade too: Special = 6
        check("creative: Special-grade slots (6 active)", VowData.maxVows(p) == 6
                && VowData.activate(p, "p:sg_heaven_earth") == null);
        // the bypass grants nothing persistent
        check("creative: no unlock granted by bypass", VowData.unlocks(p).isEmpty());

        // creative forge: full Special range magnitudes, still balance-checked
        VowData.clear(p);
        // In creative, custom magnitudes use the Special range, but balance and the premade-only
        // rule still apply.
        check("creative: full Special range magnitude accepted",
                VowData.saveTemplate(p, "", "BigC|GLASS_BODY:100,AMPLIFIED_OUTPUT:60") == null);
        check("creative: balance still validated", VowData.saveTemplate(p, "", "Bad|AMPLIFIED_OUTPUT:100") != null);
        // HR_LESSER is given without a magnitude, which the spec syntax accepts.
        check("creative: premade-only binds still refused in custom",
                VowData.tryForge(p, "HR|HR_LESSER,GLASS_BODY:40") != null);
        // -1.0 is the innate-HR value. Creative skips that refusal.
        cvc.PlayerCurseTechnique = -1.0;
        check("creative: innate-HR refusal skipped", VowData.activate(p, "p:hr_lesser") == null);
        cvc.PlayerCurseTechnique = 2.0;

        // a vow survival would refuse at this grade applies in creative
        VowData.tryForge(p, "PP|GLASS_BODY:40,LIFE_TOLL:30,PHYSICAL_PRIME:1");
        // A Semi-1 component forged at grade 1 must apply in creative and must not be suspended.
        tick(p, 5020);
        check("creative: nothing suspended", VowData.actives(p).stream().noneMatch(a -> VowData.suspended(p, a.src())));
        check("creative: Semi-1 Physical Prime applies at grade 4", VowEffects.level(p, Comp.PHYSICAL_PRIME.effectId) > 0);
        // The only template is "BigC", saved earlier in creative with a magnitude survival refuses
        // at this grade.
        String bigId = VowData.templates(p).get(0).id();
        // the creative-only list names exactly the entries survival would refuse
        check("creative: CREATIVE tag list marks bypassed entries",
                Util.m_137537_(() -> {
                    try {
                        // Net.creativeOnly is private and reached by reflection. Renaming it or
                        // changing its signature makes this check fail instead of breaking the
                        // build.
                        Method ln = Net.class.getDeclaredMethod("creativeOnly", ServerPlayer.class);
                        ln.setAccessible(true);
                        List<String> ls = (List<String>) ln.invoke(null, p);
                        return ls.contains("p:t_shrine") && ls.contains("c:" + bigId)
                                && !ls.contains("p:s_novice");
                    } catch (Exception e) {
                        // Any reflection error turns into a failed check, not an exception.
                        return false;
                    }
                }));

        // creative kills grant no persistent unlock
        EntityType<?> gojoType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucraft", "gojo_satoru"));
        // The kill is only posted if the entity type exists. The check then expects the unlock set
        // to stay empty.
        if (gojoType != null && gojoType.m_20615_(level) instanceof LivingEntity victim) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, p.m_269291_().m_269075_(p)));
            check("creative: kills grant no persistent unlock", VowData.unlocks(p).isEmpty());
        }
        // and back to survival: everything unqualified suspends again
        p.m_143403_(GameType.SURVIVAL);
        // Back in survival, the next tick restores grade 1 and the earlier hidden count.
        tick(p, 5021);
        check("survival again: bypass off", !VowData.creative(p) && VowData.effGrade(p) == 1
                && VowData.hiddenCount(p) == hiddenS);
        // Both remaining actives exceed what survival allows at this grade, so both must be
        // suspended.
        check("survival: unqualified actives suspended", VowData.actives(p).size() == 2
                && VowData.actives(p).stream().allMatch(a -> VowData.suspended(p, a.src())));
        check("survival: suspended vows contribute nothing", VowEffects.level(p, Comp.PHYSICAL_PRIME.effectId) == 0);
        // over-grade templates are kept but flagged
        check("survival: over-grade template kept and flagged", VowData.templates(p).size() == 1 && VowData.needsEdit(p, bigId));
        // The flagged template is kept but cannot be activated until it is edited.
        check("survival: flagged template can't be activated", VowData.activate(p, "c:" + bigId) != null);
        check("survival: hidden vow refused again", "Unknown vow".equals(VowData.activate(p, "p:t_shrine")));
        // deactivate everything, then editing to a legal spec clears the flag
        while (!VowData.actives(p).isEmpty()) VowData.dissolve(p, 0, false);
        // Every active was dissolved first, because a template in use cannot be edited.
        check("survival: editing to a legal spec clears the flag",
                VowData.saveTemplate(p, bigId, "Fixed|GLASS_BODY:40,AMPLIFIED_OUTPUT:10") == null
                        && !VowData.needsEdit(p, bigId));
        VowData.clear(p);
        cvc.PlayerCurseTechnique = 0.0;
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        VowData.clear(p);

        // ---- binding conditions ---------------------------------------------
        p.m_21219_();
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        p.m_21153_(p.m_21233_());
        Class<Comp> C = Comp.class;
        // The tests write this state's fields directly to fake timing and surroundings.
        // VowConditions.met reads them for p.
        VowConditions.State ST = VowConditions.state(p);
        String amp = Comp.AMPLIFIED_OUTPUT.effectId;

        // A condition on its own can pay for a benefit.
        check("condition-only restriction side is valid", VowData.tryForge(p, "W|C_WOUNDED:50,AMPLIFIED_OUTPUT:20") == null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        // Grade 4 allows fewer than 3 conditions. Even Special refuses 7. Two are accepted.
        check("3 conditions refused at Grade 4", VowData.saveTemplate(p, "", "Too|C_WOUNDED:50,C_ROOTED,C_STORM,AMPLIFIED_OUTPUT:10") != null);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        check("7 conditions refused even at Special",
                VowData.saveTemplate(p, "", "Too|C_WOUNDED:50,C_ROOTED,C_STORM,C_DEPTHS,C_UNTOUCHED,C_FUMES:50,C_HIDDEN_STANCE,AMPLIFIED_OUTPUT:10") != null);
        check("2 conditions accepted", VowData.saveTemplate(p, "", "Two|C_WOUNDED:50,C_ROOTED,AMPLIFIED_OUTPUT:10") == null);
        check("Bond Range is pact-only", VowData.saveTemplate(p, "", "B|C_BOND_RANGE:8,AMPLIFIED_OUTPUT:10") != null);
        // The Wounded vow forged above is the active one here. The templates saved in between are
        // not active.
        VowEffects.refresh(p);

        // Wounded: the condition's own effect is always shown, the benefit only while it holds
        check("Wounded: no benefit at full HP", VowEffects.level(p, amp) == 0);
        check("condition effect itself is shown", VowEffects.level(p, Comp.C_WOUNDED.effectId) > 0);
        // 30% of max health is under the 50% Wounded threshold.
        p.m_21153_(p.m_21233_() * 0.3f);
        tick(p, 6000);
        // Amplified Output 20 shows as level 4, at 5 per level. The condition is re-checked every
        // 5 ticks, which is why the ticks are 6000 and 6005.
        check("Wounded: benefit toggles on below 50% (via 5-tick re-check)", VowEffects.level(p, amp) == 4);
        p.m_21153_(p.m_21233_());
        tick(p, 6005);
        check("Wounded: toggles off again", VowEffects.level(p, amp) == 0);
        VowData.clear(p);

        // Empty Hands toggles with the main hand
        VowData.tryForge(p, "E|C_EMPTY_HANDS,HEAVY_FISTS:30");
        // With an empty main hand the benefit is on. Holding any item turns it off at the next
        // refresh.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowEffects.refresh(p);
        check("Empty Hands on", VowEffects.level(p, Comp.HEAVY_FISTS.effectId) > 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        VowEffects.refresh(p);
        check("Empty Hands off while holding an item", VowEffects.level(p, Comp.HEAVY_FISTS.effectId) == 0);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowData.clear(p);

        // Retaliation: on after any hurt event
        long now = level.m_46467_();
        VowData.tryForge(p, "R|C_RETALIATION:4,AMPLIFIED_OUTPUT:40");
        // The last hurt is 1000 ticks back, well outside the 4-second window.
        ST.lastHurt = now - 1000; // nothing taken for a while
        VowEffects.refresh(p);
        check("Retaliation off", VowEffects.level(p, amp) == 0);
        // Even 0.01 damage counts as taking a hit.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(p, p.m_269291_().m_269264_(), 0.01f));
        VowEffects.refresh(p);
        // Amplified Output 40 shows as level 8, at 5 per level.
        check("Retaliation on after taking damage", VowEffects.level(p, amp) == 8);
        VowData.clear(p);

        // Melee Combo: 3 consecutive melee hits
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        VowData.tryForge(p, "K|C_COMBO:3,HEAVY_FISTS:20");
        // The combo counter and the last-hit time are reset so only the hits below count.
        ST.combo = 0;
        ST.lastHit = now - 1000;
        for (int i = 0; i < 2; i++) VowConditions.onHurt(zombie, p.m_269291_().m_269075_(p));
        check("Combo: 2 hits not enough", !VowConditions.met(p, VowData.actives(p).get(0).spec(), Comp.C_COMBO, 3));
        VowConditions.onHurt(zombie, p.m_269291_().m_269075_(p));
        check("Combo: 3 consecutive melee hits", VowConditions.met(p, VowData.actives(p).get(0).spec(), Comp.C_COMBO, 3));
        // 100 ticks is 5 seconds, past the 2-second combo window.
        ST.lastHit = now - 100; // the last hit was 5 s ago
        check("Combo: expires after 2 s", !VowConditions.met(p, VowData.actives(p).get(0).spec(), Comp.C_COMBO, 3));
        VowData.clear(p);

        // Exorcist vs Duelist — curses vs sorcerers
        VowSpec spec = VowSpec.decode("x|C_EXORCIST");
        ST.lastCurseFight = now - 1000;
        check("Exorcist off with no curse", !VowConditions.met(p, spec, Comp.C_EXORCIST, 0));
        // This tag marks the zombie as a curse for the Exorcist condition.
        zombie.getPersistentData().m_128379_("CursedSpirit", true);
        VowConditions.onHurt(zombie, p.m_269291_().m_269075_(p));
        check("Exorcist on after hitting a curse", VowConditions.met(p, spec, Comp.C_EXORCIST, 0));
        check("Duelist off vs a curse", !VowConditions.met(p, spec, Comp.C_DUELIST, 0)
                || ST.lastSorcererFight > now - 100);

        // Revealed: a reveal applies Weakness and Glowing
        ST.revealUntil = -1;
        check("Revealed off before reveal", !VowConditions.met(p, spec, Comp.C_REVEALED, 0));
        // reveal starts the window and applies Weakness and Glowing to p.
        VowConditions.reveal(p);
        check("Revealed on after reveal, with the Weakness/Glowing debuff window",
                VowConditions.met(p, spec, Comp.C_REVEALED, 0) && p.m_21023_(MobEffects.f_19613_) && p.m_21023_(MobEffects.f_19619_));

        // Lone Wolf
        ST.testAlone = false;
        // false forces the answer "in company". null leaves the real check, which these checks
        // expect to find p alone.
        check("Lone Wolf off with company", !VowConditions.met(p, spec, Comp.C_LONE_WOLF, 16));
        ST.testAlone = null;
        check("Lone Wolf on when alone", VowConditions.met(p, spec, Comp.C_LONE_WOLF, 16));

        // Under Siege
        ST.testEnemyDomain = true;
        // Forces an enemy domain. Reset to null right after, so the real check returns.
        check("Under Siege on", VowConditions.met(p, spec, Comp.C_UNDER_SIEGE, 0));
        ST.testEnemyDomain = null;

        // Fumes: CE below X%
        JujutsucraftModVariables.PlayerVariables cf = cap(p);
        cf.PlayerCursePowerMAX = 1000;
        cf.PlayerCursePower = 100; // 10%
        // A magnitude of 70 means "CE below 30%": 100 of 1000 (10%) is on, 900 (90%) is off.
        check("Fumes on below 30% CE", VowConditions.met(p, spec, Comp.C_FUMES, 70));
        cf.PlayerCursePower = 900; // 90%
        check("Fumes off at 90% CE", !VowConditions.met(p, spec, Comp.C_FUMES, 70));

        // Untouched / Afterglow / Rooted / Own Domain
        check("Untouched on at full HP", VowConditions.met(p, spec, Comp.C_UNTOUCHED, 0));
        // A Zone at the current time lies inside the 10-window of Afterglow.
        ST.lastZone = now;
        check("Afterglow on after the Zone", VowConditions.met(p, spec, Comp.C_AFTERGLOW, 10));
        // 40 ticks without moving is 2 seconds.
        ST.lastMoved = now - 40; // 2 s without moving
        check("Rooted on when still", VowConditions.met(p, spec, Comp.C_ROOTED, 0));
        // no active domain in the test world, so this one stays off
        check("Own Domain off without a domain", !VowConditions.met(p, spec, Comp.C_OWN_DOMAIN, 0));

        // a narrower condition is worth more points
        check("narrower Wounded gives more points", Comp.C_WOUNDED.points(80) > Comp.C_WOUNDED.points(30));
        // Narrower triggers are worth more points: Wounded at 80 beats 30, and a 2-second
        // Retaliation window beats 10.
        check("narrower Retaliation window gives more points", Comp.C_RETALIATION.points(2) > Comp.C_RETALIATION.points(10));
        // conditions are grade-gated like any other component
        p.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        check("grade gating applies to conditions (Afterglow is Semi-1)",
                VowData.saveTemplate(p, "", "A|C_AFTERGLOW:10,AMPLIFIED_OUTPUT:10") != null);
        // At grade 1, Wounded tops out at 50. That is why the 3-condition refusal above comes from
        // the count, not the range.
        check("conditions scale: Grade 4 Wounded max 50", Grading.maxFor(Comp.C_WOUNDED, 1) == 50);
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // At least 15 premades must carry a component whose name starts with "C_".
        check("conditional premades exist",
                Premades.ALL.values().stream().filter(pm -> pm.spec().conditions().stream()
                        .anyMatch(cc0 -> cc0.name().startsWith("C_"))).count() >= 15);
        VowData.clear(p);

        // ---- breaking a vow: penalty tiers ----------------------------------
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        Class<Penalty> P = Penalty.class;
        // Potency to tier: 0–19 → 1, 20 → 2, 59 → 3, 60 → 4, 200 → 5.
        check("tier boundaries", Penalty.forPotency(0).n() == 1 && Penalty.forPotency(19).n() == 1
                && Penalty.forPotency(20).n() == 2 && Penalty.forPotency(59).n() == 3
                && Penalty.forPotency(60).n() == 4 && Penalty.forPotency(200).n() == 5);

        // tier 1
        int fb = VowData.FEEDBACK_COUNT;
        VowData.activate(p, "p:s_novice");
        float hp01 = p.m_21223_();
        VowData.dissolveSrc(p, "p:s_novice", true);
        MobEffectInstance w1 = p.m_21124_(MobEffects.f_19613_);
        check("tier 1 (starter): -10% HP, Weakness I 15 s, 60 s lockout (" + hp01 + "->" + p.m_21223_() + ")",
                Math.abs((hp01 - p.m_21223_()) - p.m_21233_() * 0.10f) < 0.01
                        && w1 != null && w1.m_19564_() == 0 && w1.m_19557_() == 300
                        && VowData.lockTicksLeft(p) == 20 * 60 && !p.m_21023_(VowEffects.CE_LOCK.get()));
        // Each break adds one to FEEDBACK_COUNT and applies 10 ticks of Blindness.
        MobEffectInstance bl = p.m_21124_(MobEffects.f_19610_);
        check("break feedback: Blindness 10 ticks + shriek sound",
                bl != null && bl.m_19557_() == 10 && VowData.FEEDBACK_COUNT == fb + 1);

        // tier 5
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        VowData.activate(p, "p:hr_absolute");
        VowData.dissolveSrc(p, "p:hr_absolute", true);
        // Tier 5 lockout is 20 × 60 × 12 = 14400 ticks. Weakness amplifier 2 is Weakness III.
        check("tier 5 (Absolute HR): Sealed Technique + CE lock + Weakness III + 12 min lockout",
                p.m_21023_(VowEffects.SEALED_TECHNIQUE.get()) && p.m_21023_(VowEffects.CE_LOCK.get())
                        && p.m_21124_(MobEffects.f_19613_).m_19564_() == 2
                        && VowData.lockTicksLeft(p) == 20 * 60 * 12);
        check("tier 5 never kills", p.m_21223_() >= 1f);
        JujutsucraftModVariables.PlayerVariables cs = cap(p);
        cs.PlayerCursePowerMAX = 1000;
        cs.PlayerCursePower = 500;
        // One tick under Sealed Technique must drop CE from 500 to 0.
        tick(p, 7000);
        check("Sealed Technique holds CE at 0 (" + cs.PlayerCursePower + ")", cs.PlayerCursePower == 0);

        // tier 4: Hollowed Reserve halves max CE
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // A potency of 65 is tier 4 (60 and up).
        VowData.punish(p, 65, "test");
        check("tier 4: Hollowed Reserve (max CE -50%) + Slowness II",
                p.m_21023_(VowEffects.HOLLOWED.get()) && p.m_21124_(MobEffects.f_19597_).m_19564_() == 1);
        tick(p, 7020);
        // Hollowed halves max CE on the next tick: 1000 becomes 500.
        check("Hollowed halves max CE (" + cs.PlayerCursePowerMAX + ")", Math.abs(cs.PlayerCursePowerMAX - 500) < 1e-6);
        p.m_21219_();
        // With all effects removed, the next tick must bring back the full 1000.
        tick(p, 7040);
        check("max CE restored after the curse", Math.abs(cs.PlayerCursePowerMAX - 1000) < 1e-6);
        VowData.clear(p);

        // tier 2: CE stops regenerating
        VowData.punish(p, 25, "test");
        // A potency of 25 is tier 2, which locks CE regen.
        cs.PlayerCursePower = 300;
        tick(p, 7060);
        // The jump from 300 to 400 acts as regen. The next tick must undo it.
        cs.PlayerCursePower = 400; // regen that a working lock must erase
        tick(p, 7080);
        check("tier 2 CE lock: no regeneration (" + cs.PlayerCursePower + ")", cs.PlayerCursePower <= 300 + 1e-6);
        // hr_absolute has a higher potency than s_novice, so its penalty tier must be higher.
        check("higher potency = harsher", Penalty.forVow(Premades.get("hr_absolute").spec(), Premades.get("hr_absolute")).n()
                > Penalty.forVow(Premades.get("s_novice").spec(), Premades.get("s_novice")).n());

        // a breach plays the break feedback too
        fb = VowData.FEEDBACK_COUNT;
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // A breach goes through the same break feedback as a manual dissolve.
        VowData.tryForge(p, "U|UNARMED_OATH,AMPLIFIED_OUTPUT:30");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        VowData.breach(p, "test");
        check("breach also plays break feedback", VowData.FEEDBACK_COUNT == fb + 1 && VowData.actives(p).isEmpty());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        tick(p, 7100);

        // ---- pacts ----------------------------------------------------------
        ServerPlayer a = fake(level, "vowforge_pact_a");
        ServerPlayer b = fake(level, "vowforge_pact_b");
        // the pact tick looks players up by UUID; register the fake players for it
        VowPacts.TEST_PLAYERS.put(a.m_20148_(), a);
        VowPacts.TEST_PLAYERS.put(b.m_20148_(), b);
        // Both pact players start at Special, with full health, at the same spot. Pact range
        // checks further down move b away and back.
        for (ServerPlayer x : new ServerPlayer[]{a, b}) {
            VowPacts.clear(x.m_20148_());
            VowData.clear(x);
            x.getPersistentData().m_128405_("vowforgeTestGrade", 7);
            x.m_6034_(0, 100, 0);
            x.m_21153_(x.m_21233_());
        }

        // a party is required
        VowPacts.TEST_PARTY = false;
        // TEST_PARTY stands in for party membership. It stays true until the end of this section.
        check("pact refused outside a party", VowPacts.propose(a, "vowforge_pact_b", "p_back_to_back", true) != null);
        VowPacts.TEST_PARTY = true;

        // propose -> pending -> decline / accept
        check("propose ok in party", VowPacts.propose(a, "vowforge_pact_b", "p_back_to_back", true) == null
                && VowPacts.incoming(b.m_20148_()).size() == 1);
        check("decline removes the offer", VowPacts.decline(b, VowPacts.incoming(b.m_20148_()).get(0).id()) == null
                && VowPacts.incoming(b.m_20148_()).isEmpty());
        // The offer is made again after the decline, and accepting binds both sides.
        VowPacts.propose(a, "vowforge_pact_b", "p_back_to_back", true);
        check("accept binds both", VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id()) == null
                && VowPacts.of(a.m_20148_()).size() == 1 && VowPacts.of(b.m_20148_()).size() == 1);

        // Back to Back: each side gets Hardened Body while the partner is near
        VowEffects.refresh(a);
        VowEffects.refresh(b);
        String hard = Comp.HARDENED_BODY.effectId;
        // Back to Back gives each partner Hardened Body at level 4 while they stay within 8 of
        // each other.
        check("pact role effect applies near partner (stacking effect) a="
                + VowEffects.level(a, hard) + " b=" + VowEffects.level(b, hard)
                + " within=" + VowPacts.partnerWithin(a, VowPacts.specs(a).isEmpty() ? null : VowPacts.specs(a).get(0), 8)
                + " specs=" + VowPacts.specs(a).size(),
                VowEffects.level(a, hard) == 4 && VowEffects.level(b, hard) == 4);
        // At 500 blocks apart the Bond Range fails, and the next refresh drops the benefit.
        b.m_6034_(500, 100, 0); // beyond Bond Range
        VowEffects.refresh(a);
        check("Bond Range: benefit off when apart", VowEffects.level(a, hard) == 0);
        b.m_6034_(0, 100, 0);

        // persistence: the pact survives a save/load round-trip
        VowPacts.Inst inst = VowPacts.of(a.m_20148_()).get(0);
        // The instance is kept in world SavedData. The round trip matches it by id and pact name.
        check("persisted in world SavedData", VowPacts.store().list.contains(inst));
        CompoundTag tag = VowPacts.store().m_7176_(new CompoundTag());
        check("save/load round-trip", VowPacts.Store.load(tag).list.stream()
                .anyMatch(i -> i.id == inst.id && i.pact.equals("p_back_to_back")));

        // timed pact: expiry ends it without penalty
        inst.until = level.m_46467_();
        // With until set to the current time, the next second() pass ends the pact without locking
        // either player.
        VowPacts.second(a);
        check("timed pact expires peacefully (no penalty)", VowPacts.of(a.m_20148_()).isEmpty()
                && VowData.lockTicksLeft(a) == 0 && VowData.lockTicksLeft(b) == 0);

        // Non-Aggression: attacking the partner is cancelled, breaks the pact, punishes the attacker
        VowPacts.propose(a, "vowforge_pact_b", "p_non_aggression", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        int fb1 = VowData.FEEDBACK_COUNT;
        // a attacks b. The cancelled attack also breaks the pact, and only a, the breaker, is
        // punished.
        LivingAttackEvent atk = new LivingAttackEvent(b, a.m_269291_().m_269075_(a), 2f);
        MinecraftForge.EVENT_BUS.post(atk);
        check("attacking a non-aggression partner is cancelled and breaks the pact",
                atk.isCanceled() && VowPacts.of(a.m_20148_()).isEmpty());
        check("the breaker (attacker) is punished, partner is not",
                VowData.lockTicksLeft(a) > 0 && VowData.lockTicksLeft(b) == 0 && VowData.FEEDBACK_COUNT == fb1 + 1);
        VowData.clear(a);
        a.m_21219_();
        a.m_21153_(a.m_21233_());

        // damage link: 30% of the ward's damage lands on the protector
        VowPacts.propose(a, "vowforge_pact_b", "p_protector", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        float ahp = a.m_21223_();
        // With Protector, the ward takes 10 × 0.7 = 7 and the protector loses the other 3.
        LivingHurtEvent hev = new LivingHurtEvent(b, b.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(hev);
        check("damage link: 30% of the ward's damage goes to the protector ("
                + hev.getAmount() + ", " + (ahp - a.m_21223_()) + ")",
                Math.abs(hev.getAmount() - 7.0f) < 0.01 && Math.abs((ahp - a.m_21223_()) - 3.0f) < 0.01);
        a.m_21153_(a.m_21233_());

        // leash: staying apart past the grace period breaks it, and the ward is punished
        b.m_6034_(100, 100, 0);
        // At 100 apart, the leash grace period starts and apartSince is set.
        VowPacts.second(b);
        VowPacts.Inst pi = VowPacts.of(b.m_20148_()).get(0);
        check("leash: grace period starts", pi.apartSince >= 0 && VowPacts.of(b.m_20148_()).size() == 1);
        // Moving apartSince 600 ticks back passes the grace period. b, the ward who strayed, is
        // the breaker.
        pi.apartSince = level.m_46467_() - 600; // well past the grace window
        VowPacts.second(b);
        check("leash: straying breaks it, the ward is the breaker",
                VowPacts.of(b.m_20148_()).isEmpty() && VowData.lockTicksLeft(b) > 0 && VowData.lockTicksLeft(a) == 0);
        b.m_6034_(0, 100, 0);
        VowData.clear(b);
        b.m_21219_();
        b.m_21153_(b.m_21233_());

        // Shared Reservoir: CE fractions equalise
        JujutsucraftModVariables.PlayerVariables ca = cap(a);
        JujutsucraftModVariables.PlayerVariables cb = cap(b);
        VowPacts.propose(a, "vowforge_pact_b", "p_shared_reservoir", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // The fractions 100% and 0% average to 50%: a ends at 50/100 and b at 100/200.
        ca.PlayerCursePowerMAX = 100; ca.PlayerCursePower = 100; // 100%
        cb.PlayerCursePowerMAX = 200; cb.PlayerCursePower = 0;   // 0%
        VowPacts.second(a);
        check("shared pool averages CE fractions (" + ca.PlayerCursePower + ", " + cb.PlayerCursePower + ")",
                Math.abs(ca.PlayerCursePower - 50) < 1e-6 && Math.abs(cb.PlayerCursePower - 100) < 1e-6);

        // CE tithe: the devotee pays 2 CE/s to the patron
        VowPacts.propose(a, "vowforge_pact_b", "p_tithe", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // at most two pacts at once
        check("pact limit 2: third refused", VowPacts.propose(a, "vowforge_pact_b", "p_war_council", true) != null);
        // With Tithe as the second pact, a third proposal was refused. Tithe is then sealed again
        // alone, so Shared Reservoir does not also move CE during the second() call below.
        VowPacts.clear(a.m_20148_());
        VowPacts.propose(a, "vowforge_pact_b", "p_tithe", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // b pays 2 CE: 10 becomes 8, and a goes from 0 to 2.
        ca.PlayerCursePower = 0; cb.PlayerCursePower = 10;
        VowPacts.second(b);
        check("CE tithe: devotee pays 2 CE/s to the patron",
                Math.abs(cb.PlayerCursePower - 8) < 1e-6 && Math.abs(ca.PlayerCursePower - 2) < 1e-6);
        VowPacts.clear(a.m_20148_());

        // revive debt: the debtor survives one death at 30% HP, the creditor pays HP, the pact ends
        VowPacts.propose(a, "vowforge_pact_b", "p_life_debt", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // The cancelled death leaves b at 30% of max HP. a pays HP, the pact ends, and a is not
        // locked.
        LivingDeathEvent de = new LivingDeathEvent(b, b.m_269291_().m_269264_());
        MinecraftForge.EVENT_BUS.post(de);
        check("revive debt: the debtor is saved once, the creditor pays HP, the pact ends",
                de.isCanceled() && Math.abs(b.m_21223_() - b.m_21233_() * 0.30f) < 0.01
                        && a.m_21223_() < a.m_21233_() && VowPacts.of(a.m_20148_()).isEmpty()
                        && VowData.lockTicksLeft(a) == 0);
        a.m_21153_(a.m_21233_());
        b.m_21153_(b.m_21233_());

        // ---- pact grade requirements and pact XP ----------------------------
        b.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        // Grade value 2 is Grade 3. Mentor is out of reach for b but still shown.
        check("greyed: a Grade 3 student can't be the Mentor",
                VowPacts.requirement(b, Pacts.get("p_mentor"), true) != null
                        && VowPacts.visible(b, Pacts.get("p_mentor")));
        String mentP = VowPacts.propose(a, "vowforge_pact_b", "p_mentor", true);
        check("mentor proposal ok: " + mentP, mentP == null);
        // Stops here because the next line indexes the incoming list, which would be empty.
        if (mentP != null) throw new IllegalStateException("mentor proposal refused: " + mentP);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        PlayerXpEvent.XpChange xe = new PlayerXpEvent.XpChange(b, 100);
        MinecraftForge.EVENT_BUS.post(xe);
        check("0.9.0 mentor XP no longer touches vanilla XP (" + xe.getAmount() + ")", xe.getAmount() == 100);
        JujutsucraftModVariables.PlayerVariables vb = cap(b);
        JujutsucraftModVariables.PlayerVariables va = cap(a);
        double fb0 = vb.PlayerFame;
        double fa0 = va.PlayerFame;
        // pendingFame and the fame already raised by 100 mimic what the kill reward leaves before
        // jjcKill runs.
        PactXp.pendingFame = 100.0;
        vb.PlayerFame = fb0 + 100.0;
        PactXp.jjcKill(b, Component.m_237113_("[MVP]Exorcised. Gained \u00a7l100\u00a7r Reputation."), false);
        // The student gains 100 × 1.3 = 130, and the mentor gets half of the 30 bonus, which is
        // 15.
        check("combat XP: student +30% on a JJC kill (" + (vb.PlayerFame - fb0) + ")",
                Math.abs(vb.PlayerFame - fb0 - 130.0) < 1e-6);
        check("combat XP: mentor gets half the bonus (" + (va.PlayerFame - fa0) + ")",
                Math.abs(va.PlayerFame - fa0 - 15.0) < 1e-6);
        check("combat XP message: " + PactXp.lastLine,
                PactXp.lastLine.equals("[MVP]Exorcised. Gained \u00a7l130\u00a7r Reputation.\u00a7d (+30 from Pact bonus)\u00a7r"));
        check("mentor told about the share: " + PactXp.lastPartnerLine,
                PactXp.lastPartnerLine.equals("[Vow Forge] +15 Combat XP from Pact bonus (Mentor and Student: vowforge_pact_b's gain)"));
        double f1 = vb.PlayerFame;
        vb.PlayerFame = f1 + 2.0;
        // The aberration line rewards 2 and the 30% bonus makes it 2.6. The text is rewritten to
        // show "+0.6 from Pact bonus".
        PactXp.slopReward(b, Component.m_237113_("Aberration defeated. +2 Experience."), true, false);
        check("Slop aberration line: " + PactXp.lastLine,
                PactXp.lastLine.equals("Aberration defeated. +2.6 Experience (+0.6 from Pact bonus).")
                        && Math.abs(vb.PlayerFame - f1 - 2.6) < 1e-6);
        VowPacts.propose(a, "vowforge_pact_b", "p_sparring", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        double f2 = vb.PlayerFame;
        PactXp.pendingFame = 40.0;
        vb.PlayerFame = f2 + 40.0;
        PactXp.jjcKill(b, Component.m_237113_("[MVP]x Fear of your existence has intensified by \u00a7l40\u00a7r."),
                false);
        // With both pacts, 40 grows by 30% (12) and 15% (6), giving 58.
        check("stacked pacts: +30% and +15% (" + (vb.PlayerFame - f2) + ")",
                Math.abs(vb.PlayerFame - f2 - 58.0) < 1e-6);
        check("stacked message: " + PactXp.lastLine,
                PactXp.lastLine.equals("[MVP]x Fear of your existence has intensified by \u00a7l58\u00a7r.\u00a7d (+18 from Pact bonuses: Mentor and Student +12, Sparring Contract +6)\u00a7r"));
        double fa3 = va.PlayerFame;
        double fb3 = vb.PlayerFame;
        PactXp.pendingFame = 20.0;
        va.PlayerFame = fa3 + 20.0;
        PactXp.jjcKill(a, Component.m_237113_("Gained \u00a7l20\u00a7r Reputation."), false);
        // a's kill of 20: Sparring pays a 15%, which is 3, for a total of 23. b gets half of that
        // 3, which is 1.5. The Mentor pact adds nothing for the mentor's own kill.
        check("symmetric Sparring pays the mentor's own kills, Mentor pact doesn't (" + (va.PlayerFame - fa3) + ", "
                        + (vb.PlayerFame - fb3) + ")",
                Math.abs(va.PlayerFame - fa3 - 23.0) < 1e-6 && Math.abs(vb.PlayerFame - fb3 - 1.5) < 1e-6
                        && PactXp.lastLine.endsWith("(+3 from Pact bonus)\u00a7r"));
        // At 500 apart, no pact bonus applies and fame is left untouched.
        b.m_6034_(500, 100, 0);
        double f4 = vb.PlayerFame;
        check("no pact bonus when apart",
                PactXp.parts(b, 100.0).isEmpty() && PactXp.award(b, 100.0, false).isEmpty() && vb.PlayerFame == f4);
        b.m_6034_(0, 100, 0);
        // A creative partner gets no share. b still gains 10 × 0.45 = 4.5 from both pacts.
        a.getPersistentData().m_128379_("vowforgeTestCreative", true);
        double fa5 = va.PlayerFame;
        double fb5 = vb.PlayerFame;
        PactXp.award(b, 10.0, false);
        check("creative partner gets no share, student still does",
                va.PlayerFame == fa5 && Math.abs(vb.PlayerFame - fb5 - 4.5) < 1e-6);
        a.getPersistentData().m_128473_("vowforgeTestCreative");
        check("fmt: 12 / 2.5 / 0.3",
                PactXp.fmt(12.0).equals("12") && PactXp.fmt(2.5).equals("2.5") && PactXp.fmt(0.3).equals("0.3"));
        // Only Sparring is removed. The Mentor pact stays and is dissolved further down by its id.
        VowPacts.of(a.m_20148_()).stream().filter(i -> i.pact.equals("p_sparring")).findFirst()
                .ifPresent(VowPacts::remove);
        vb.PlayerFame = fb0;
        va.PlayerFame = fa0;
        // b is moved away so the mentor's grade boost cannot lift b past the gate being tested.
        b.m_6034_(500, 100, 0);
        b.getPersistentData().m_128405_("vowforgeTestGrade", 1);
        boolean spar = VowPacts.requirement(b, Pacts.get("p_sparring"), true) == null;
        boolean cls = VowPacts.requirement(b, Pacts.get("p_classmates"), true) != null;
        b.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        cls &= VowPacts.requirement(b, Pacts.get("p_classmates"), true) == null;
        check("pact gate = declared grade (Sparring at Grade 4, Classmates at Grade 3)", spar && cls);
        b.m_6034_(0, 100, 0);
        b.getPersistentData().m_128405_("vowforgeTestGrade", 2);
        // Near the mentor, the student counts as one grade higher: 2 becomes 3.
        check("grade boost: student counts one grade higher near the mentor", VowData.realGrade(b) == 3);
        b.m_6034_(500, 100, 0);
        check("grade boost off when apart", VowData.realGrade(b) == 2);
        b.m_6034_(0, 100, 0);
        b.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        int fb2 = VowData.FEEDBACK_COUNT;
        int mid = VowPacts.of(a.m_20148_()).get(0).id;
        check("manual dissolve: the dissolver is punished",
                VowPacts.dissolve(b, mid) == null && VowData.lockTicksLeft(b) > 0 && VowData.lockTicksLeft(a) == 0
                        && VowData.FEEDBACK_COUNT == fb2 + 1);
        VowData.clear(b);
        b.m_21219_();
        b.m_21153_(b.m_21233_());

        // Bounty: the hunter deals more to the mark
        VowPacts.propose(a, "vowforge_pact_b", "p_bounty", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        // The hunter hits the mark for 10 × 1.4 = 14. The mark's own Hardened Body takes 10% off,
        // giving 12.6.
        LivingHurtEvent bh = new LivingHurtEvent(b, a.m_269291_().m_269075_(a), 10.0f);
        MinecraftForge.EVENT_BUS.post(bh);
        check("bounty: hunter deals +40% to the mark (" + bh.getAmount() + "; the Mark's own -10% Hardened Body stacks)",
                Math.abs(bh.getAmount() - 12.599999f) < 0.05f);
        VowPacts.clear(a.m_20148_());
        b.m_21153_(b.m_21233_());

        // XP level fee on sealing
        b.f_36078_ = 0;
        // With both sides at 0, the fee cannot be paid and nothing is sealed. With b at 5, sealing
        // leaves b at 3 and a at 2.
        a.f_36078_ = 0;
        VowPacts.propose(a, "vowforge_pact_b", "p_overtime", true);
        check("XP fee: refused if the payer can't pay",
                VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id()) != null
                        && VowPacts.of(a.m_20148_()).isEmpty());
        b.f_36078_ = 5;
        VowPacts.propose(a, "vowforge_pact_b", "p_overtime", true);
        VowPacts.accept(b, VowPacts.incoming(b.m_20148_()).get(0).id());
        check("XP fee paid on sealing (" + b.f_36078_ + ", " + a.f_36078_ + ")", b.f_36078_ == 3 && a.f_36078_ == 2);
        VowPacts.clear(a.m_20148_());

        // pact visibility
        Pacts.Pact tojiPact = Pacts.get("p_toji_contract");
        // a starts with no unlocks, so the unlock pact is hidden.
        for (String u : new ArrayList<>(VowData.unlocks(a))) VowData.revokeUnlock(a, u);
        check("unlock pact hidden until unlocked",
                !VowPacts.visible(a, tojiPact)
                        && VowPacts.propose(a, "vowforge_pact_b", "p_toji_contract", true) != null);
        check("technique pact hidden for other techniques",
                !VowPacts.visible(a, Pacts.get("p_strongest_pupil")) || VowData.technique(a) == 2);
        VowData.grantUnlock(a, "kill_toji", false);
        check("unlock reveals the pact", VowPacts.visible(a, tojiPact));
        VowData.revokeUnlock(a, "kill_toji");
        VowPacts.TEST_PARTY = false;
        // The creative flag lifts both the visibility gate and the party requirement.
        a.getPersistentData().m_128379_("vowforgeTestCreative", true);
        check("creative bypass: hidden pact, no party needed",
                VowPacts.visible(a, tojiPact) && VowPacts.propose(a, "vowforge_pact_b", "p_toji_contract", true) == null);
        a.getPersistentData().m_128473_("vowforgeTestCreative");
        check("catalogue size >= 30", Pacts.ALL.size() >= 30);
        for (ServerPlayer x : new ServerPlayer[]{a, b}) {
            VowPacts.clear(x.m_20148_());
            VowData.clear(x);
            x.m_21219_();
        }
        // Test hooks are reset so later sections see real party and player lookups.
        VowPacts.TEST_PARTY = false;
        VowPacts.TEST_PLAYERS.clear();

        // ---- enhancement: training points spent on one vow ------------------
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // The progression values are saved here and restored at the end of the section. Training
        // of 400 with the others at 0 gives exactly 400 TP.
        CompoundTag sd = PlayerProgression.data(p);
        int oT = sd.m_128451_("training");
        int oS = sd.m_128451_("spent");
        int oE = sd.m_128451_("earned");
        int oL = sd.m_128451_("legacy");
        sd.m_128405_("earned", 0);
        sd.m_128405_("legacy", 0);
        sd.m_128405_("spent", 0);
        sd.m_128405_("training", 400);
        check("TP read from Slop PlayerProgression.points (" + VowEnhance.tp(p) + ")", VowEnhance.tp(p) == 400);
        VowData.revokeUnlock(p, "domain");
        p.getPersistentData().m_128405_("vowforgeTestGrade", 6);
        check("enhancement needs Special Grade",
                VowEnhance.requirement(p) != null && VowEnhance.requirement(p).contains("Special"));
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // At Special Grade, the domain unlock revoked above is still required.
        check("enhancement needs the extra late unlock (Domain Expansion mastery)", VowEnhance.requirement(p) != null);
        VowData.grantUnlock(p, "domain", false);
        check("eligible at Special Grade + domain", VowEnhance.requirement(p) == null);
        String fe = VowData.tryForge(p, "E|GLASS_BODY:50,AMPLIFIED_OUTPUT:20");
        String fa = VowData.activate(p, "p:s_novice");
        check("enhance setup: forge " + fe + " / activate " + fa,
                fe == null && fa == null && VowData.actives(p).size() == 2);
        if (VowData.actives(p).size() < 2) throw new IllegalStateException("enhance setup failed: " + fe + " / " + fa);
        // The first active vow is the one enhanced. The second is used for the one-vow rule.
        String esrc = VowData.actives(p).get(0).src();
        int amp0 = VowEffects.level(p, Comp.AMPLIFIED_OUTPUT.effectId);
        int gl0 = VowEffects.level(p, Comp.GLASS_BODY.effectId);
        // Level costs are 50, 100 and 200, so TP falls 400 → 350 → 250 → 50. Level 4 costs 350,
        // which is more than the 50 left.
        check("level 1 costs 50 TP",
                VowEnhance.enhance(p, esrc) == null && VowEnhance.level(p) == 1 && VowEnhance.tp(p) == 350
                        && VowEnhance.spent(p) == 50L);
        check("level 2 costs 100 TP", VowEnhance.enhance(p, esrc) == null && VowEnhance.tp(p) == 250);
        check("level 3 costs 200 TP",
                VowEnhance.enhance(p, esrc) == null && VowEnhance.tp(p) == 50 && VowEnhance.level(p) == 3);
        check("can't afford level 4 (350)", VowEnhance.enhance(p, esrc) != null && VowEnhance.level(p) == 3);
        int amp3 = VowEffects.level(p, Comp.AMPLIFIED_OUTPUT.effectId);
        int gl3 = VowEffects.level(p, Comp.GLASS_BODY.effectId);
        check("benefits AND restrictions scale up (amp " + amp0 + "->" + amp3 + ", glass " + gl0 + "->" + gl3 + ")",
                amp3 > amp0 && gl3 > gl0);
        String other1 = VowData.actives(p).get(1).src();
        check("only one vow can be enhanced", VowEnhance.enhance(p, other1) != null);
        // Wiping an enhancement adds one to LOST and refunds nothing, so TP stays at 50.
        int lost = VowEnhance.LOST;
        VowData.dissolveSrc(p, esrc, true);
        check("dissolve wipes all levels, no refund",
                VowEnhance.src(p).isEmpty() && VowEnhance.level(p) == 0 && VowEnhance.tp(p) == 50
                        && VowEnhance.LOST == lost + 1);
        check("other vow unaffected", VowData.isActive(p, other1));
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // In creative, enhancing is free, so 12 levels leave TP at 50.
        p.getPersistentData().m_128379_("vowforgeTestCreative", true);
        String fu = VowData.tryForge(p, "U|UNARMED_OATH,AMPLIFIED_OUTPUT:10");
        if (VowData.actives(p).isEmpty()) throw new IllegalStateException("enhance setup U failed: " + fu);
        String us = VowData.actives(p).get(0).src();
        for (int i = 0; i < 12; i++) VowEnhance.enhance(p, us);
        check("creative: enhancing is free (TP unchanged " + VowEnhance.tp(p) + ")",
                VowEnhance.level(p) == 12 && VowEnhance.tp(p) == 50);
        p.getPersistentData().m_128473_("vowforgeTestCreative");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        // The base potency is read before the breach removes the vow.
        int basePot = VowData.potency(VowData.actives(p).get(0)) + 10;
        VowData.breach(p, "test");
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        check("broken enhanced vow: enhancement lost", VowEnhance.src(p).isEmpty());
        // Twelve enhancement levels must raise the break tier by at least 2 and apply that tier's
        // effect.
        int boostedN = Penalty.forPotency(Enhance.breakPotency(basePot, 12)).n();
        check("broken enhanced vow (+12) uses a level-boosted tier (base T" + Penalty.forPotency(basePot).n() + " -> T"
                        + boostedN + ")",
                boostedN >= Penalty.forPotency(basePot).n() + 2 && (boostedN == 5
                        ? p.m_21023_(VowEffects.SEALED_TECHNIQUE.get())
                        : boostedN == 4 ? p.m_21023_(VowEffects.HOLLOWED.get())
                        : p.m_21023_(VowEffects.CE_LOCK.get())));
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        VowData.activate(p, "p:s_novice");
        // 1000 training points cover one level, so the starter can be enhanced.
        sd.m_128405_("training", 1000);
        VowEnhance.enhance(p, "p:s_novice");
        check("enhanced the starter", VowEnhance.level(p) == 1);
        VowEnhance.second(p);
        check("not suspended: kept", VowEnhance.level(p) == 1);
        // an absurd stored level must still give bounded effects
        CompoundTag et = VowData.root(p).m_128469_("enh");
        et.m_128405_("lvl", 1000000);
        VowData.root(p).m_128365_("enh", et);
        VowEffects.refresh(p);
        boolean finite = true;
        for (int lv1 : VowEffects.levelsOn(p).values()) {
            if (lv1 < 0 || lv1 > 250) finite = false;
        }
        Totals tt2 = VowEffects.totals(p);
        check("level 1,000,000: effects clamped, multipliers finite",
                finite && Float.isFinite(tt2.dealtMultiplier(false)) && Float.isFinite(tt2.takenMultiplier(false))
                        && p.m_21233_() > 0.0f && Float.isFinite(p.m_21233_()));
        // The cost is capped at 2,000,000,000 instead of growing with the level.
        check("cost at huge level saturates", Enhance.cost(1000000000) == 2000000000L);
        VowData.dissolveSrc(p, "p:s_novice", false);
        check("deactivation without penalty still wipes it", VowEnhance.src(p).isEmpty());
        VowData.revokeUnlock(p, "domain");
        // Restores the progression values saved at the start of this section.
        sd.m_128405_("training", oT);
        sd.m_128405_("spent", oS);
        sd.m_128405_("earned", oE);
        sd.m_128405_("legacy", oL);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        tick(p, 7200);

        // ---- seal / break FX --------------------------------------------------
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // Sealing adds one to FX_SENT, and a penalised dissolve adds another.
        int f0 = Net.FX_SENT;
        VowData.activate(p, "p:s_novice");
        check("seal sends a pulse FX", Net.FX_SENT == f0 + 1);
        VowData.dissolveSrc(p, "p:s_novice", true);
        check("break/dissolve sends a break FX", Net.FX_SENT == f0 + 2);
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());

        // ---- notices and effect display ---------------------------------------
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // The day time is saved and set to 1000 (daytime), so Nightbound does not hold. It is
        // restored at the end of this section.
        long oldTime = level.m_46468_();
        level.m_8615_(1000L);
        int n0 = Net.NOTICES;
        // Notice codes are the prefix before ":": 2 sealed, 1 error, 3 saved, 4 deleted.
        check("1.0.0 conditional vow forged", VowData.tryForge(p, "Night|NIGHTBOUND:0,SEALED_DOMAIN:0,FLEET:1") == null);
        check("1.0.0 seal sends a SEALED notice (" + Net.LAST_NOTICE + ")",
                Net.NOTICES > n0 && Net.LAST_NOTICE.startsWith("2:"));
        tick(p, 20000);
        tick(p, 20005);
        MobEffectInstance sd1 = p.m_21124_(VowEffects.get("vow_sealed_domain"));
        MobEffectInstance nb = p.m_21124_(VowEffects.get("vow_nightbound"));
        MobEffectInstance sum = p.m_21124_(VowEffects.BINDING_VOWS.get());
        check("1.0.0 component effects are infinite and ambient",
                sd1 != null && sd1.m_267577_() && sd1.m_19571_() && sd1.m_19575_());
        // An inactive condition's effect stays applied but hides its icon.
        check("1.0.0 inactive condition stays applied but hides its icon", nb != null && !nb.m_19575_());
        check("1.0.0 Binding Vows summary effect present (amp " + (sum == null ? -1 : sum.m_19564_()) + ")",
                sum != null && sum.m_267577_() && sum.m_19564_() == 0);
        // APPLY_CALLS must not change over idle ticks, so effects are not re-applied every tick.
        int ap0 = VowEffects.APPLY_CALLS;
        for (int t = 20010; t < 20200; t += 5) tick(p, t);
        check("1.0.0 no re-apply while nothing changes (" + (VowEffects.APPLY_CALLS - ap0) + " applies)",
                VowEffects.APPLY_CALLS == ap0);
        // At time 15000 it is night. Nightbound now holds, and only one or two effects may be
        // re-applied.
        level.m_8615_(15000L);
        for (int t = 20200; t < 20230; t += 5) tick(p, t);
        nb = p.m_21124_(VowEffects.get("vow_nightbound"));
        check("1.0.0 condition icon shows once it holds", nb != null && nb.m_19575_() && nb.m_267577_());
        check("1.0.0 only the changed effect was re-applied (" + (VowEffects.APPLY_CALLS - ap0) + ")",
                VowEffects.APPLY_CALLS - ap0 >= 1 && VowEffects.APPLY_CALLS - ap0 <= 2);
        check("1.0.0 second vow raises the summary level", VowData.activate(p, "p:s_novice") == null);
        for (int t = 20230; t < 20250; t += 5) tick(p, t);
        sum = p.m_21124_(VowEffects.BINDING_VOWS.get());
        // The summary amplifier is the number of vows held minus one: 2 vows give 1.
        check("1.0.0 summary amplifier = vows held - 1 (" + (sum == null ? -1 : sum.m_19564_()) + ")",
                sum != null && sum.m_19564_() == 1);
        n0 = Net.NOTICES;
        check("1.0.0 refused save is an error notice",
                VowData.saveTemplate(p, "", "Greedy|NIGHTBOUND:0,AMPLIFIED_OUTPUT:100") != null
                        && Net.LAST_NOTICE.startsWith("1:"));
        check("1.0.0 accepted save is a SAVED notice",
                VowData.saveTemplate(p, "", "Kept|SEALED_DOMAIN:0,FLEET:1") == null && Net.LAST_NOTICE.startsWith("3:"));
        String tid100 = VowData.templates(p).get(0).id();
        check("1.0.0 delete gives feedback",
                VowData.deleteTemplate(p, tid100) == null && Net.LAST_NOTICE.startsWith("4:"));
        VowData.clear(p);
        check("1.0.0 clear removes the summary", !p.m_21023_(VowEffects.BINDING_VOWS.get()));
        level.m_8615_(oldTime);
        p.m_21219_();
        p.m_21153_(p.m_21233_());

        // ---- further sections; a failure in one doesn't stop the rest ---------
        try {
            // Each later section runs in its own try block. A throw is recorded in fails and the
            // remaining sections still run.
            v110(level, log);
        } catch (Throwable e) {
            fails.add("1.1.0 section exception: " + e);
            VowForge.LOG.error("selftest 1.1.0", e);
        } finally {
            // The section may change game rules, so the baseline is restored even after a throw.
            rules110(level, false, 0, false, false, true, 0, false, false);
        }
        try {
            v110b(level, log);
        } catch (Throwable e) {
            fails.add("1.1.0b section exception: " + e);
            VowForge.LOG.error("selftest 1.1.0b", e);
        } finally {
            rules110(level, false, 0, false, false, true, 0, false, false);
        }
        try {
            v090(level, p, log);
        } catch (Throwable e) {
            fails.add("0.9.0 section exception: " + e);
            VowForge.LOG.error("selftest 0.9.0", e);
        }
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        try {
            v091(level, p, log);
        } catch (Throwable e) {
            fails.add("0.9.1 section exception: " + e);
            VowForge.LOG.error("selftest 0.9.1", e);
        }
        VowData.clear(p);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        p.getPersistentData().m_128405_("vowforgeTestGrade", 7);
        // bench returns a line starting with "BENCH", which is logged and checked.
        String br = bench(level, 20, 400);
        log.accept(br);
        check("bench ran: " + br, br.startsWith("BENCH"));
        // The remaining stacking checks run with stack caps on at scale 100 and with unique
        // conditions and restrictions on.
        rules110(level, true, 100, true, true, true, 0, false, false);

        // ---- vow effects stack with vanilla potion effects --------------------
        VowData.clear(p);
        p.m_21219_();
        AttributeInstance atk1 = p.m_21051_(Attributes.f_22281_);
        double atkBase = atk1.m_22135_();
        // Strength II adds 6, and Physical Prime 2 adds another 6.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1));
        check("Strength-vow accepted", VowData.tryForge(p, "S|GLASS_BODY:100,PHYSICAL_PRIME:2") == null);
        check("Physical Prime II stacks with Strength II (" + atkBase + " -> " + atk1.m_22135_() + ")",
                Math.abs(atk1.m_22135_() - (atkBase + 6.0 + 6.0)) < 1e-6);
        check("external Strength II kept",
                p.m_21023_(MobEffects.f_19600_) && p.m_21124_(MobEffects.f_19600_).m_19564_() == 1);
        VowData.dissolve(p, 0, false);
        check("after dissolve only Strength II remains (" + atk1.m_22135_() + ")",
                Math.abs(atk1.m_22135_() - (atkBase + 6.0)) < 1e-6 && p.m_21023_(MobEffects.f_19600_));
        VowData.clear(p);
        AttributeInstance spd = p.m_21051_(Attributes.f_22279_);
        double spdBase = spd.m_22115_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
        VowData.tryForge(p, "F|GLASS_BODY:100,FLEET:1");
        double expectSpd = spdBase * 1.2 * 1.2;
        check("Fleet I stacks with Speed I (" + spd.m_22135_() + " vs " + expectSpd + ")",
                Math.abs(spd.m_22135_() - expectSpd) < 1e-6);
        VowData.dissolve(p, 0, false);
        check("after dissolve Speed I only", Math.abs(spd.m_22135_() - spdBase * 1.2) < 1e-6);
        VowData.clear(p);
        p.m_21219_();
        AttributeInstance mh = p.m_21051_(Attributes.f_22276_);
        double mh0 = mh.m_22135_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 600, 0));
        VowData.tryForge(p, "V|GLASS_BODY:100,VITALITY:50");
        check("Vitality 50% stacks with Health Boost I (" + mh.m_22135_() + ")",
                Math.abs(mh.m_22135_() - (mh0 + 4.0) * 1.5) < 1e-6);
        VowData.dissolve(p, 0, false);
        check("after dissolve Health Boost only (" + mh.m_22135_() + ")", Math.abs(mh.m_22135_() - (mh0 + 4.0)) < 1e-6);
        VowData.clear(p);
        p.m_21219_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 0));
        VowData.tryForge(p, "H|LIFE_TOLL:50,HARDENED_BODY:30");
        LivingHurtEvent hr = new LivingHurtEvent(p, p.m_269291_().m_269264_(), 10.0f);
        MinecraftForge.EVENT_BUS.post(hr);
        check("Hardened Body applies alongside Resistance (" + hr.getAmount() + ")",
                Math.abs(hr.getAmount() - 7.0f) < 1e-4 && p.m_21023_(MobEffects.f_19606_));
        p.m_21219_();
        VowEffects.refresh(p);
        // After all effects are removed from outside, a refresh alone must restore the vow effect.
        check("milk-style removal: refresh re-applies vow effect", p.m_21023_(VowEffects.get("vow_hardened_body")));
        VowEffects.clearAll(p);
        check("clearAll removes vow effects", VowEffects.levelsOn(p).isEmpty());
        p.m_21219_();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        VowData.clear(p);
        tick(p, 100);
        check("no vow effects left after clearing", VowEffects.levelsOn(p).isEmpty());
        p.m_21051_(Attributes.f_22276_);
    }

    /**
     * Sets the eight vow game rules in parameter order: stack caps, cap scale, unique conditions,
     * unique restrictions, break timer, harshness, permanent breaks, death breaks.
     */
    private static void rules110(ServerLevel l, boolean caps, int scale, boolean uc, boolean ur, boolean timer,
            int harsh, boolean perm, boolean death) {
        GameRules g = l.m_46469_();
        MinecraftServer srv = l.m_7654_();
        g.m_46170_(VowGameRules.STACK_CAPS).m_46246_(caps, srv);
        g.m_46170_(VowGameRules.STACK_CAP_SCALE).m_151489_(scale, srv);
        g.m_46170_(VowGameRules.UNIQUE_CONDITIONS).m_46246_(uc, srv);
        g.m_46170_(VowGameRules.UNIQUE_RESTRICTIONS).m_46246_(ur, srv);
        g.m_46170_(VowGameRules.BREAK_TIMER).m_46246_(timer, srv);
        g.m_46170_(VowGameRules.HARSHNESS).m_151489_(harsh, srv);
        g.m_46170_(VowGameRules.BREAK_PERMANENT).m_46246_(perm, srv);
        g.m_46170_(VowGameRules.DEATH_BREAKS).m_46246_(death, srv);
    }
}
