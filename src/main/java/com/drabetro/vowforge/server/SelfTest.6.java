package com.drabetro.vowforge.server;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;
import com.sun.management.ThreadMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

// Runs scripted checks on vow slots, conditions, limit breaks and their effects against a test player.
final class SelfTest {

    /**
     * Sections run in order on one fake player and share its persistent data, effects, health and
     * CE. That is why each section first clears vows, effects and health, and why reordering
     * sections can change results. Every check records its own pass or fail.
     */
    private void v090(ServerLevel level, ServerPlayer fake, Consumer<String> log) {
        Class<Grading> G = Grading.class;
        CompoundTag pd = fake.getPersistentData();
        JujutsucraftModVariables.PlayerVariables c = cap(fake);
        Class<MobEffects> MOB = MobEffects.class;

        // ---- vow slots by grade ----
        ServerPlayer dummy = fake(level, "vowforge_test_target9");
        VowData.clear(dummy);
        VowData.clear(fake);
        fake.m_21219_();
        // Grade 0 is read as grade 1 through Math.max(1, g), so want[0] is never used and an
        // ungraded player gets the Grade 4 count of 3.
        int[] want = {3, 3, 3, 4, 4, 5, 5, 6}; // index = grade (0..7)
        boolean ladder = true;
        for (int g = 0; g <= 7; g++) {
            // The grade under test is read from this key. Setting it again is what changes maxVows
            // on the next call.
            pd.m_128405_("vowforgeTestGrade", g);
            ladder &= VowData.maxVows(fake) == want[Math.max(1, g)];
        }
        check("vow slot ladder 3/3/4/4/5/5/6 (Grade 4..Special)", ladder);
        check("side/condition slots: Grade 4 = 4/4/2, Special = 6/6/6",
                Grading.sideSlots(1) == 4 && Grading.condSlots(1) == 2
                        && Grading.sideSlots(7) == 6 && Grading.condSlots(7) == 6);
        pd.m_128405_("vowforgeTestGrade", 7);
        int ok6 = 0;
        for (int i = 0; i < 6; i++) {
            // The name and the FLEET and IRON_SKIN parts vary with i, so no two of the six spec
            // strings are alike.
            if (VowData.tryForge(fake, "S" + i + "|SEALED_DOMAIN:0,FLEET:" + (i % 3 + 1)
                    + (i >= 3 ? ",IRON_SKIN:2" : "")) == null) ok6++;
        }
        check("Special Grade holds 6 vows (got " + ok6 + ")",
                ok6 == 6 && VowData.actives(fake).size() == 6);
        String seventh = VowData.tryForge(fake, "S7|SEALED_DOMAIN:0,FLEET:1,IRON_SKIN:4");
        // Refusal returns a message carrying the used/limit count. Success returns null, here and
        // for saveTemplate and activate.
        check("7th vow refused (" + seventh + ")",
                seventh != null && seventh.contains("6/6"));

        // ---- over-limit save survives a grade demotion ----
        pd.m_128405_("vowforgeTestGrade", 1);
        // The grade drops to Grade 4 with six vows forged. Invalidating and ticking forces a
        // recompute, after which all six must still be held.
        VowData.invalidate(fake);
        tick(fake, 7000); // recompute drops...
        check("over-limit save kept after losing grade (6 at Grade 4)",
                VowData.actives(fake).size() == 6); // ...but the forge survives
        VowData.clear(fake);

        // ---- restriction / condition caps by grade ----
        // Grade 4: 4 sides, 2 conditions. Five restrictions refused...
        String r5 = "R5|GLASS_BODY:20,LIFE_TOLL:10,HEAVY_TOLL:20,BLOOD_PRICE:1,"
                + "LEADEN_STEP:1,AMPLIFIED_OUTPUT:10";
        // A non-null result means refused.
        check("5 restrictions refused at Grade 4", VowData.saveTemplate(fake, "", r5) != null);
        pd.m_128405_("vowforgeTestGrade", 3); // Semi-Grade 2
        String c3 = VowData.saveTemplate(fake, "", "C3|C_WOUNDED:30,C_DEPTHS,"
                + "C_EMPTY_HANDS,AMPLIFIED_OUTPUT:5");
        check("3 conditions accepted at Semi-Grade 2 (" + c3 + ")", c3 == null);
        pd.m_128405_("vowforgeTestGrade", 7); // Special
        check("5 restrictions accepted at Special", VowData.saveTemplate(fake, "", r5) == null);
        check("6 benefits accepted at Special", VowData.saveTemplate(fake, "",
                "B6|GLASS_BODY:100,LIFE_TOLL:50,HEAVY_TOLL:100,BLOOD_PRICE:6,FLEET:1,"
                        + "SPRING_STEP:1,IRON_SKIN:2,DEEP_RESERVE:1,STEADFAST:20,SWIFT_RECOVERY:10") == null);
        VowData.clear(fake);

        VowConditions.State ST = VowConditions.state(fake);
        long now = level.m_46467_();
        VowSpec any = VowSpec.decode("x|GLASS_BODY:20,AMPLIFIED_OUTPUT:5");
        BiFunction<Comp, Integer, Boolean> met =
                (cc, m) -> VowConditions.met(fake, any, cc, m);

        // ---- C_SHIKIGAMI / C_MISSION / C_SURROUNDED ----
        ST.testSummon = true;
        check("Shadow Bond: summon out", met.apply(Comp.C_SHIKIGAMI, 0));
        ST.testSummon = false;
        check("Shadow Bond: no summon", !met.apply(Comp.C_SHIKIGAMI, 0));
        ST.testSummon = null;
        ST.testMission = true;
        check("On Assignment: mission instance", met.apply(Comp.C_MISSION, 0));
        ST.testMission = null;
        check("On Assignment: overworld is not a mission", !met.apply(Comp.C_MISSION, 0));
        ST.testHostiles = 3;
        // Three hostiles meet a threshold of 3 but not 4, so the rule is "at least".
        check("Surrounded: 3 >= 3", met.apply(Comp.C_SURROUNDED, 3) && !met.apply(Comp.C_SURROUNDED, 4));
        ST.testHostiles = null;
        // real count through the cached scan
        ST.hostAt = -10000L;
        int hn = VowConditions.hostiles(fake);
        check("Surrounded: real scan matches live count (" + hn + ")",
                met.apply(Comp.C_SURROUNDED, hn) && !met.apply(Comp.C_SURROUNDED, hn + 1)
                        && ST.hostVal == hn);
        // 99 is not the live count, so met(50) can only pass if the cached value is answered
        // without a rescan.
        ST.hostVal = 99; // cache hit must answer without rescanning
        check("Surrounded: scan result is cached", met.apply(Comp.C_SURROUNDED, 50));
        ST.hostAt = -10000L;
        ST.hostVal = 0;

        // ---- Domain Afterimage ----
        ST.domainClosedAt = now - 100L;
        ST.lastOwnDomain = now - 101L;
        check("Domain Afterimage: 5 s after close (10 s window)",
                met.apply(Comp.C_POST_DOMAIN, 10) && !met.apply(Comp.C_POST_DOMAIN, 4));

        // ---- Black Flash taken ----
        ST.blackFlashTakenAt = now;
        check("Receiving End: just took a Black Flash", met.apply(Comp.C_BLACK_FLASH_TAKEN, 10));
        ST.blackFlashTakenAt = -10000L;

        // ---- Brimming threshold at the proc ----
        c.PlayerCursePowerMAX = 1000;
        c.PlayerCursePower = 900;
        // 900 / 1000 is 90%. It meets an 80 threshold but not a 90 one, so equality is not enough.
        check("Brimming: 90% > 80%", met.apply(Comp.C_BRIMMING, 80) && !met.apply(Comp.C_BRIMMING, 90));

        // ---- time-of-day gate (Magic Hour) ----
        check("Magic Hour: dusk/dawn only",
                VowConditions.twilight(12500) && VowConditions.twilight(23000)
                        && !VowConditions.twilight(6000));

        // ---- throttled scanners: start from a fresh state ----
        VowConditions.forget(fake);
        ST = VowConditions.state(fake);
        for (int i = 0; i < 3; i++) {
            VowConditions.onHurt(dummy, fake.m_269291_().m_269075_(fake)); // real melee events
            // Pulling chainLast back 5 ticks after each hit keeps the hits spaced as real ones
            // would be. The check accepts C_CHAIN only when its answer matches whether the last
            // hit is within 40 ticks.
            ST.chainLast -= 5; // age the gaps so the window keeps accumulating
        }
        check("Relentless Chain: 3 hits on one target",
                ST.chainCount >= 3 && met.apply(Comp.C_CHAIN, 3) == ((level.m_46467_() - ST.chainLast) <= 40));
        check("Opening Gambit: first hit after calm", met.apply(Comp.C_FIRST_STRIKE, 5));
        check("Hellbound / Void-Touched false in the overworld",
                !met.apply(Comp.C_NETHER, 0) && !met.apply(Comp.C_END, 0));
        fake.m_20254_(5);
        check("Kindled: burning", met.apply(Comp.C_BURNING, 0));
        fake.m_20095_();
        fake.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0)); // POISON (non-vow)
        check("Poisoned Resolve: harmful non-vow effect", met.apply(Comp.C_AFFLICTED, 0));
        fake.m_21219_();
        // vow penalties such as CE Lock must NOT count as "affliction"
        check("Poisoned Resolve: vow penalties don't count",
                Util.m_137537_(() -> {
                    fake.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), 100, 0));
                    boolean r = !met.apply(Comp.C_AFFLICTED, 0);
                    fake.m_21219_();
                    return r;
                }));

        // ---- every conditional premade seals at Special Grade ----
        int cond = 0, condOk = 0;
        for (Premades.Premade pm : Premades.ALL.values()) {
            // Only "c_" premades that are not exclusive are counted.
            if (!pm.id().startsWith("c_") || pm.exclusive()) continue;
            cond++;
            // Clearing before each activation keeps earlier premades from filling the slots and
            // refusing later ones.
            VowData.clear(fake);
            if (VowData.activate(fake, "p:" + pm.id()) == null) condOk++;
            else log.accept("  cond premade refused: " + pm.id() + " " + VowData.activate(fake, "p:" + pm.id()));
        }
        // The lower bound of 30 stops an empty or shrunken premade list from passing with 0 == 0.
        check("all " + cond + " conditional premades seal at Special (" + condOk + ")",
                cond == condOk && cond >= 30);
        VowData.clear(fake);

        // ==================== rule pack #1 (real ticks) ====================
        fake.m_21153_(fake.m_21233_());
        // two restriction vows on a fresh ledger
        check("restriction vow A accepted", VowData.tryForge(fake,
                "Ra|NO_SPRINT,GROUNDED,VEILED_EYES,HEALTH_CAP:20,LEAKING:2,"
                        + "SELF_REND:5,FLEET:1") == null);
        check("restriction vow B accepted", VowData.tryForge(fake,
                "Rb|ANNOUNCE,NO_GUARD,NO_SIMPLE_DOMAIN,STILL_REGEN,NO_CURSED_TOOLS,FLEET:1") == null);
        VowEffects.refresh(fake);
        Totals t = VowEffects.totals(fake);

        fake.m_6858_(true);
        VowRules.fiveTicks(fake, t);
        check("Measured Pace: sprint stopped + Slowness IV",
                !fake.m_20142_() && fake.m_21023_(MobEffects.f_19597_)
                        && fake.m_21124_(MobEffects.f_19597_).m_19564_() == 3);
        // 0.42 is the vanilla jump velocity. A cancelled jump must leave vertical motion at or
        // below zero.
        fake.m_20334_(0, 0.42, 0);
        MinecraftForge.EVENT_BUS.post(
                new LivingEvent.LivingJumpEvent(fake));
        check("Earthbound: jump cancelled", fake.m_20184_().f_82480_ <= 0);

        c.PlayerCursePowerMAX = 1000;
        c.PlayerCursePower = 500;
        // Seeding the previous-CE record with the current 500 means the only change second() sees
        // is the 2 CE/s leak, giving 498.
        VowEvents.PREV_CE.put(fake.m_20148_(), 500.0);
        fake.m_21153_(fake.m_21233_());
        VowRules.second(fake, t);
        check("Veiled Eyes: Darkness", fake.m_21023_(MobEffects.f_216964_));
        // An 80% clamp on 20 max HP allows at most 16. The 0.001 absorbs float rounding.
        check("Capped Vessel: health clamped to 80% (" + fake.m_21223_() + "/" + fake.m_21233_() + ")",
                fake.m_21223_() <= fake.m_21233_() * 0.8f + 0.001);
        check("Leaking Vessel: -2 CE/s (" + c.PlayerCursePower + ")",
                Math.abs(c.PlayerCursePower - 498.0) < 1e-6);

        LivingHealEvent he =
                new LivingHealEvent(fake, 10f);
        MinecraftForge.EVENT_BUS.post(he);
        check("Capped Vessel: heals clamped", he.isCanceled() || he.getAmount() <= 0.001);

        // casting a technique applies JJC's cooldown effect
        float hp0 = fake.m_21223_();
        int an0 = VowRules.ANNOUNCES;
        MobEffect cd = VowEvents.jjc("cooldown_time");
        if (cd != null) {
            fake.m_21195_(cd);
            fake.m_7292_(new MobEffectInstance(cd, 100, 0));
        }
        check("Self-Rend: cast costs 5% max HP ("
                + hp0 + " -> " + fake.m_21223_() + ")",
                Math.abs(hp0 - fake.m_21223_() - fake.m_21233_() * 0.05f) < 0.001);
        check("Spoken Technique: announced + glowing",
                VowRules.ANNOUNCES == an0 + 1 && fake.m_21023_(MobEffects.f_19619_));
        // No Guard / Open Stance block the guard and Simple Domain effects
        MobEffect guard = VowEvents.jjc("guard"), sd = VowEvents.jjc("simple_domain");
        if (guard != null) {
            fake.m_7292_(new MobEffectInstance(guard, 100, 0));
            check("No Guard: guard blocked", !fake.m_21023_(guard));
        }
        if (sd != null) {
            fake.m_7292_(new MobEffectInstance(sd, 100, 0));
            check("Open Stance: Simple Domain blocked", !fake.m_21023_(sd));
        }

        // Stillwater Reserve: no CE regen while moving
        VowConditions.state(fake).lastMoved = level.m_46467_(); // moving right now
        c.PlayerCursePower = 400.0;
        tick(fake, 7101);
        c.PlayerCursePower = 410.0; // as if regen had run
        tick(fake, 7102);
        check("Stillwater Reserve: no regen while moving (" + c.PlayerCursePower + ")",
                c.PlayerCursePower <= 400.000001);

        // Bare Sorcery: striking with a cursed tool (forge:cursed_tool) breaks the vow
        ITag<Item> toolTag =
                ForgeRegistries.ITEMS.tags()
                        .getTag(ItemTags.create(new ResourceLocation("forge", "cursed_tool")));
        // This is null when nothing carries the tag. The tag check fails and the strike section is
        // skipped.
        Item tool = toolTag.stream().findFirst().orElse(null);
        check("JJC cursed tools tagged forge:cursed_tool", tool != null);
        if (tool != null) {
            fake.m_21008_(InteractionHand.MAIN_HAND,
                    new ItemStack(tool));
            MinecraftForge.EVENT_BUS.post(
                    new AttackEntityEvent(fake, dummy));
            // Rb carries NO_CURSED_TOOLS, so only it breaks and Ra must remain as the single
            // active vow.
            check("Bare Sorcery: cursed tool strike breaks that vow only",
                    VowData.actives(fake).size() == 1
                            && VowData.actives(fake).get(0).spec().name.equals("Ra"));
            fake.m_21008_(InteractionHand.MAIN_HAND,
                    ItemStack.f_41583_);
        }

        // ==================== conditional lifecycle ====================
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());

        // Fleeting Vow: ends by TIME with no penalty at all
        check("Fleeting vow accepted", VowData.tryForge(fake, "Fl|FLEETING:5,FLEET:1") == null);
        // FLEETING:5 is 5 × 60 × 20 = 6000 ticks. Backdating the start by 6001 ticks makes the
        // next second() expire the vow, while FEEDBACK_COUNT must stay unchanged.
        VowData.meta(fake, VowData.actives(fake).get(0).src()).m_128356_("at", level.m_46467_() - 6000L - 1L);
        VowEffects.refresh(fake);
        int fb0 = VowData.FEEDBACK_COUNT;
        VowRules.second(fake, VowEffects.totals(fake)); // expiry happens here
        check("Fleeting Vow fades without penalty",
                VowData.actives(fake).isEmpty() && VowData.FEEDBACK_COUNT == fb0
                        && VowData.lockTicksLeft(fake) > 0);

        // Anchored Oath: breaks the moment you stray past the radius
        VowData.clear(fake);
        // The anchor is taken at (0,100,0). With radius 32, x = 20 stays inside and x = 40 is
        // outside.
        fake.m_6034_(0, 100, 0);
        check("Anchored vow accepted", VowData.tryForge(fake, "An|ANCHORED:32,FLEET:1") == null);
        VowEffects.refresh(fake);
        fake.m_6034_(20, 100, 0); // inside
        VowRules.second(fake, VowEffects.totals(fake));
        check("Anchored Oath: inside radius kept", VowData.actives(fake).size() == 1);
        fake.m_6034_(40, 100, 0); // outside
        VowRules.second(fake, VowEffects.totals(fake));
        // fb0 is carried over from the Fleeting section. A count above it shows that breaking,
        // unlike fading, gives feedback.
        check("Anchored Oath: strayed -> broken",
                VowData.actives(fake).isEmpty() && VowData.FEEDBACK_COUNT > fb0);

        // Mortal Oath: survives only until respawn
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        check("Mortal vow accepted", VowData.tryForge(fake, "Mo|MORTAL_OATH,FLEET:1") == null);
        VowRules.died(fake);
        check("Mortal Oath: still held until respawn", VowData.actives(fake).size() == 1);
        VowRules.respawned(fake);
        check("Mortal Oath: breaks on respawn", VowData.actives(fake).isEmpty());

        // ==================== limit techniques ====================
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        c.PlayerCurseTechnique = 12; // Ishigori -> Granite Unbound
        check("Granite Unbound visible for Ishigori",
                VowData.visiblePremades(fake).contains("l_granite"));
        c.PlayerCurseTechnique = 2; // another technique -> not Granite
        check("Granite Unbound hidden for other techniques",
                !VowData.visiblePremades(fake).contains("l_granite")
                        && VowData.visiblePremades(fake).contains("l_purple"));
        c.PlayerCurseTechnique = 12;
        check("Granite Unbound seals", VowData.activate(fake, "p:l_granite") == null);
        // only one limit break at a time; the test-creative flag is set for this check
        pd.m_128379_("vowforgeTestCreative", true);
        String two = VowData.activate(fake, "p:l_purple");
        check("only one limit break at a time (" + two + ")",
                two != null && two.contains("one limit-break"));
        pd.m_128473_("vowforgeTestCreative");
        VowEffects.refresh(fake);
        check("Granite Unbound effect applied", VowLimits.has(fake, Comp.T_GRANITE));

        // ---- overcharge: the held charge past JJC's cap ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        c.PlayerCursePowerMAX = 5000;
        c.PlayerCursePower = 5000;
        // pk0 is the baseline. Starting the overcharge adds one packet and release adds one more,
        // and none may come in between.
        VowLimits.St st = VowLimits.st(fake); int pk0 = Net.CHARGE_PACKETS;
        // skill 1205 selects the Granite charge. cnt6 at 4.0 is still below the cap, so chargeHead
        // must leave it alone.
        pd.m_128347_("skill", 1205.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.0);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        check("below JJC's cap: untouched",
                !st.charging && pd.m_128459_("cnt6") == 4.0);
        // past the cap the charge is held at 4.5
        pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        check("overcharge starts at the cap (cnt6 held at 4.5)",
                st.charging && Math.abs(pd.m_128459_("cnt6") - 4.5) < 1e-9
                        && Net.CHARGE_PACKETS == pk0 + 1);
        check("tell: glowing while overcharging", fake.m_21023_(MobEffects.f_19619_));

        double ce0 = c.PlayerCursePower; long b0, t0, db, dt;
        // The cast to com.sun.management.ThreadMXBean is what gives per-thread allocated byte
        // counts. The benchmark is only logged, never checked.
        ThreadMXBean mx =
                (ThreadMXBean) ManagementFactory.getThreadMXBean();
        long tid = Thread.currentThread().getId();
        b0 = mx.getThreadAllocatedBytes(tid); t0 = System.nanoTime();
        // Each pass adds 0.1 to cnt6, but chargeHead holds it at 4.5. Counting the first
        // overcharge tick at 356, the charge runs 401 ticks, and 401 × 0.05 s = 20.05 s banked,
        // which is what the check at 380 expects.
        for (int i = 0; i < 400; i++) {
            pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        }
        dt = System.nanoTime() - t0; db = mx.getThreadAllocatedBytes(tid) - b0;
        log.accept(String.format("CHARGE BENCH: 400 overcharge ticks %.2f us/tick, alloc %.0f B/tick",
                dt / 1000.0 / 400, db / 400.0));
        check("no per-tick packets while charging (" + (Net.CHARGE_PACKETS - pk0) + ")",
                Net.CHARGE_PACKETS == pk0 + 1);
        // while Z is held, cnt6 stays below JJC's force-release point
        check("charge never reaches JJC's force release (cnt6 " + pd.m_128459_("cnt6") + ")",
                pd.m_128459_("cnt6") < 5.0 && pd.m_128471_("PRESS_Z"));
        check("overcharge banked: 20 s past the cap ("
                + String.format("%.2f", VowLimits.overSeconds(st)) + ")",
                Math.abs(VowLimits.overSeconds(st) - 20.05) < 0.01);

        // the CE drain escalates while overcharging
        check("escalating CE drain (" + ce0 + " -> " + c.PlayerCursePower + ")",
                ce0 - c.PlayerCursePower > 1000);
        MobEffectInstance sl = fake.m_21124_(MobEffects.f_19597_);
        // The amplifier is shown plus one: 6 is Slowness VII.
        check("charging slows you (Slowness " + (sl == null ? -1 : sl.m_19564_() + 1) + ")",
                sl != null && sl.m_19564_() == 6);

        // release: Z let go -> the charged damage multiplier
        float hpR = fake.m_21223_();
        pd.m_128379_("PRESS_Z", false);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        // The argument to multFor is twice the 20.05 s banked above. The release check compares
        // st.mult with this exact value and also requires it above 3.7.
        double expect = VowLimits.multFor(40.10);
        check("release: damage multiplier from the charge (x"
                        + String.format("%.3f", st.mult) + ")",
                !st.charging && Math.abs(st.mult - expect) < 1e-6 && st.mult > 3.7);
        check("release: end packet sent", Net.CHARGE_PACKETS == pk0 + 2);
        // Weakness amplifier 1 is Weakness II. Glowing must be gone once the charge is released.
        check("burnout: CE lock + Weakness II + recoil",
                fake.m_21023_(VowEffects.CE_LOCK.get())
                        && fake.m_21023_(MobEffects.f_19613_)
                        && fake.m_21124_(MobEffects.f_19613_).m_19564_() == 1
                        && fake.m_21223_() < hpR && !fake.m_21023_(MobEffects.f_19619_));

        // technique damage is scaled by the charge...
        LivingHurtEvent gd =
                new LivingHurtEvent(
                        dummy, fake.m_269291_().m_269104_(fake, fake), 10f);
        MinecraftForge.EVENT_BUS.post(gd);
        check("charged technique damage scaled (" + gd.getAmount() + ")",
                Math.abs(gd.getAmount() - 10f * st.mult) < 0.001);
        // ...but ordinary melee is not
        LivingHurtEvent gm =
                new LivingHurtEvent(
                        dummy, fake.m_269291_().m_269075_(fake), 10f);
        MinecraftForge.EVENT_BUS.post(gm);
        check("melee not scaled by the charge", Math.abs(gm.getAmount() - 10f) < 0.001);

        // blast size: Range grows by sqrt(mult), BlockRange by at most 2x
        pd.m_128347_("Range", 3.0); pd.m_128347_("BlockRange", 2.0);
        // scaleRange returns the value it replaced. With mult 4, Range goes 3 → 6 and BlockRange 2
        // → 4. With mult 9, Range reaches 9 but BlockRange stays at 4 because its factor is capped
        // at 2.
        double oldR = VowLimits.scaleRange(VowLimits.Kind.GRANITE, fake, "Range", 4.0);
        VowLimits.scaleRange(VowLimits.Kind.GRANITE, fake, "BlockRange", 2.0);
        check("blast size scales (Range 3 -> " + String.format("%.2f", pd.m_128459_("Range"))
                        + ", BlockRange 2 -> " + pd.m_128459_("BlockRange") + ")",
                oldR == 3.0
                        && Math.abs(pd.m_128459_("Range") - 3.0 * Math.sqrt(st.mult)) < 1e-6
                        && Math.abs(pd.m_128459_("BlockRange")
                                - 2.0 * Math.min(2.0, Math.sqrt(st.mult))) < 1e-6);

        // ---- a solid hit collapses the charge (never fires) ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        pd.m_128347_("skill", 1205.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        // Forty overcharge ticks put the charge well past the cap before the hit lands.
        for (int i = 0; i < 40; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake); }
        int col0 = VowLimits.COLLAPSES;
        MinecraftForge.EVENT_BUS.post(
                new LivingHurtEvent(
                        fake, fake.m_269291_().m_269333_(dummy), 5f));
        check("a solid hit collapses the charge (nothing fires)",
                VowLimits.COLLAPSES == col0 + 1 && !st.charging
                        && pd.m_128459_("skill") == 0 && !pd.m_128471_("PRESS_Z")
                        && VowLimits.windowMult(fake, VowLimits.Kind.GRANITE) == 1.0);

        // ---- forced release: CE empty mid-charge fires instead of sustaining ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        pd.m_128347_("skill", 1205.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        for (int i = 0; i < 40; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake); }
        // CE is dropped to 3 just before one more tick, so that tick must fire the charge instead
        // of sustaining it.
        c.PlayerCursePower = 3.0;
        int rel0 = VowLimits.RELEASES;
        pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
        VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
        check("out of CE: forced release",
                VowLimits.RELEASES == rel0 + 1 && !st.charging && !pd.m_128471_("PRESS_Z"));

        // ---- JJC's Granite Blast itself, driven through the mixin ----
        fake.m_21219_();
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        c.PlayerCursePower = 5000;
        boolean hooked = VowEvents.hooked("net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure",
                "vowforge$chargeHead");
        check("Granite Blast mixin applied", hooked);
        if (hooked) {
            try {
            pd.m_128347_("skill", 1205.0);
            // cnt6 starts at 4.95, just under the 5.0 force-release point, so JJC's own procedure
            // would release almost at once unless the hook holds it.
            pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt1", 0.0); pd.m_128347_("cnt6", 4.95);
            for (int i = 0; i < 30; i++)
                GraniteBlastProcedure.execute(
                        level, fake.m_20185_(), fake.m_20186_(), fake.m_20189_(), fake);
            check("JJC Granite Blast held past its cap (cnt6 "
                            + String.format("%.2f", pd.m_128459_("cnt6")) + ", over "
                            + String.format("%.2f", st.over) + ")",
                    st.charging && pd.m_128471_("PRESS_Z")
                            && pd.m_128459_("cnt6") < 5.0 && st.over > 2.5);
            } catch (Throwable jt) { check("JJC Granite Blast callable on a detached player: " + jt, false); }
            // The charge is released and skill/cnt6 are reset even if the block above threw.
            pd.m_128379_("PRESS_Z", false);
            VowLimits.chargeHead(VowLimits.Kind.GRANITE, fake);
            pd.m_128347_("skill", 0.0); pd.m_128347_("cnt6", 0.0);
        }
        check("CannonHit size hook applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.CannonHitProcedure", "vowforge$cannonRange"));

        // ---- Overflow: rooted and bleeding while holding ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        // forget replaces the limit state, so st must be fetched again. Otherwise later checks
        // would read the old object.
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 10;
        check("Overflow seals", VowData.activate(fake, "p:l_overflow") == null);
        VowEffects.refresh(fake);
        pd.m_128347_("skill", 1007.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.PIERCING, fake);
        sl = fake.m_21124_(MobEffects.f_19597_);
        // Amplifier 9 is Slowness X, used here as rooting.
        check("Overflow: rooted while overholding", st.charging
                && sl != null && sl.m_19564_() == 9);
        float hpB = fake.m_21223_();
        for (int i = 0; i < 20; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.PIERCING, fake); }
        check("Overflow: bleeds while holding", fake.m_21223_() < hpB);
        pd.m_128379_("PRESS_Z", false);
        VowLimits.chargeHead(VowLimits.Kind.PIERCING, fake);
        check("Overflow: release -> x" + String.format("%.2f", st.mult) + " + blood loss",
                st.mult > 1.0 && fake.m_21023_(MobEffects.f_19613_));
        // Piercing Blood hooks
        check("Piercing Blood hooks applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure",
                        "vowforge$chargeHead")
                        && VowEvents.hooked("net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure",
                        "vowforge$bloodRange"));

        // ---- Unlimited Purple: Infinity drops while overcharging,
        //      the technique is locked out after release ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 2;
        check("Unlimited Purple seals", VowData.activate(fake, "p:l_purple") == null);
        VowEffects.refresh(fake);
        MobEffect inf = VowEvents.jjc("infinity_effect");
        if (inf != null) fake.m_7292_(new MobEffectInstance(inf, 200, 0));
        pd.m_128347_("skill", 215.0); pd.m_128379_("PRESS_Z", true); pd.m_128347_("cnt6", 4.6);
        VowLimits.chargeHead(VowLimits.Kind.PURPLE, fake);
        check("Purple: Infinity drops while overcharging", inf == null || !fake.m_21023_(inf));
        if (inf != null) {
            fake.m_7292_(new MobEffectInstance(inf, 200, 0));
            check("Purple: Infinity can't be raised while overcharging", !fake.m_21023_(inf));
        }
        for (int i = 0; i < 20; i++) { pd.m_128347_("cnt6", pd.m_128459_("cnt6") + 0.1);
            VowLimits.chargeHead(VowLimits.Kind.PURPLE, fake); }
        pd.m_128379_("PRESS_Z", false);
        VowLimits.chargeHead(VowLimits.Kind.PURPLE, fake);
        // The lockout must be at least 200 ticks (10 s) of the cooldown effect, and the release
        // must still have produced a multiplier above 1.
        check("Purple: release -> technique lockout",
                cd != null && fake.m_21023_(cd)
                        && fake.m_21124_(cd).m_19557_() >= 200 && st.mult > 1.0);
        check("Hollow Purple hook applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure", "vowforge$chargeHead"));

        // ---- Hairpin Chain: one cast detonates every marked nail ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 34;
        check("Hairpin Chain seals", VowData.activate(fake, "p:l_hairpin") == null);
        VowEffects.refresh(fake);
        // a clear patch: the fake stands on the world spawn, nails land nearby
        BlockPos spawn = level.m_220360_();
        // Standing one block above the motion-blocking heightmap at spawn puts the fake on the
        // surface, not inside terrain.
        fake.m_6034_(spawn.m_123341_() + 0.5,
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                        spawn.m_123341_(), spawn.m_123343_()) + 1,
                spawn.m_123343_() + 0.5);
        List<LivingEntity> pend =
                new ArrayList<>();
        // three nailed pigs, one of them 40 blocks out
        for (int i = 0; i < 3; i++) {
            Pig m =
                    EntityType.f_20510_.m_20615_(level);
            // Entity creation can return null, and then that pig is simply skipped.
            if (m == null) continue;
            // Pigs are placed at 2 and 3 blocks, and the third 40 blocks out along x.
            m.m_6034_(fake.m_20185_() + (i == 2 ? 40 : 2 + i), fake.m_20186_(), fake.m_20189_());
            // Nail tags 1 to 3 mark each pig. A pig counts as hit once its Nail is 0 and it is
            // hurt or dead.
            m.getPersistentData().m_128347_("Nail", i + 1);
            level.m_7967_(m);
            pend.add(m);
        }
        int hc0 = VowLimits.HAIRPIN_CHAINS;
        fake.m_21153_(fake.m_21233_());
        pd.m_128347_("skill", 3406.0); pd.m_128347_("cnt1", 5.0);
        VowLimits.hairpinHead(fake);
        long hit = pend.stream()
                .filter(m -> m.getPersistentData().m_128459_("Nail") == 0
                        && (m.m_21223_() < m.m_21233_() || !m.m_6084_())).count();
        check("Hairpin Chain: all " + pend.size() + " nails (one 40 blocks out)"
                        + " detonate on one tick (" + hit + ")",
                VowLimits.HAIRPIN_CHAINS == hc0 + 1 && hit == pend.size());
        check("Hairpin Chain: 1 HP per nail + 15 s cooldown",
                fake.m_21223_() <= fake.m_21233_() - pend.size() + 0.001
                        && cd != null && fake.m_21023_(cd));
        check("Hairpin hook applied",
                VowEvents.hooked("net.mcreator.jujutsucraft.procedures.HairpinProcedure", "vowforge$hairpin"));
        // clean up the pigs
        for (LivingEntity m : pend) m.m_146870_();

        pd.m_128347_("skill", 0.0); pd.m_128347_("cnt1", 0.0);

        // ---- Clap Without Limit: no cooldowns until the 8th rapid cast ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 20;
        check("Clap Without Limit seals", VowData.activate(fake, "p:l_clap") == null);
        VowEffects.refresh(fake);
        if (cd != null) {
            int shortCd = 0;
            // Each cast removes and re-adds a 200-tick cooldown. Under the vow, its duration must
            // drop to 3 ticks or less.
            for (int i = 0; i < 7; i++) {
                fake.m_21195_(cd);
                fake.m_7292_(new MobEffectInstance(cd, 200, 0));
                if (fake.m_21124_(cd).m_19557_() <= 3) shortCd++;
            }
            check("Clap: cooldowns removed (7/7 at 3 ticks: " + shortCd + ")", shortCd == 7);
            fake.m_21195_(cd);
            fake.m_7292_(new MobEffectInstance(cd, 200, 0));
            // The 8th rapid cast must give Blindness and exactly 60 ticks (3 s) of cooldown.
            check("Clap: 8th rapid cast overclaps (Blindness, 3 s cooldown)",
                    fake.m_21023_(MobEffects.f_19610_) && fake.m_21124_(cd).m_19557_() == 60);
        }

        // ---- All-In: hits extend Jackpot, its end busts the CE ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 29;
        check("All-In seals", VowData.activate(fake, "p:l_all_in") == null);
        VowEffects.refresh(fake);
        MobEffect jp = VowEvents.jjc("jackpot");
        if (jp != null) {
            fake.m_7292_(new MobEffectInstance(jp, 200, 0));
            MinecraftForge.EVENT_BUS.post(
                    new LivingHurtEvent(dummy, fake.m_269291_().m_269075_(fake), 4f));
            // 200 + 20 ticks = 220, a 1 s extension, and feverExt counts that one hit.
            check("All-In: a hit extends Jackpot by 1 s (" + fake.m_21124_(jp).m_19557_() + ")",
                    fake.m_21124_(jp).m_19557_() == 220 && st.feverExt == 1);
            // Removing Jackpot and then running second() is what counts as Jackpot ending: CE goes
            // to 0 and CE Lock applies.
            fake.m_21195_(jp);
            c.PlayerCursePower = 900.0;
            VowLimits.second(fake);
            check("All-In: bust when Jackpot ends (CE 0, CE lock)",
                    c.PlayerCursePower == 0.0 && fake.m_21023_(VowEffects.CE_LOCK.get()) && st.feverExt == 0);
        } else {
            check("JJC jackpot effect exists", false);
        }

        // ---- Blood Over Energy: spent CE is refunded and paid in HP ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 10;
        check("Blood Over Energy seals", VowData.activate(fake, "p:l_blood") == null);
        VowEffects.refresh(fake);
        tick(fake, 7201);
        fake.m_21153_(fake.m_21233_());
        float hpb = fake.m_21223_();
        c.PlayerCursePowerMAX = 1000;
        c.PlayerCursePower = 500;
        tick(fake, 7202);
        // 40 CE vanish between ticks, standing in for a cast. The vow must restore CE to about 500
        // and take HP instead.
        c.PlayerCursePower = 460; // as if a cast had spent 40 CE
        tick(fake, 7203);
        check("Blood Over Energy: CE refunded (" + c.PlayerCursePower + "), paid in HP (" + hpb + " -> "
                        + fake.m_21223_() + ")",
                c.PlayerCursePower >= 499.999999 && fake.m_21223_() < hpb);

        // ---- Unbound Frames: sprinting builds frames, a hit resets them ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 19;
        check("Unbound Frames seals", VowData.activate(fake, "p:l_frames") == null);
        VowEffects.refresh(fake);
        c.PlayerCursePower = 900;
        AttributeInstance spd = fake.m_21051_(Attributes.f_22279_);
        double s0 = spd.m_22135_();
        for (int i = 0; i < 5; i++) {
            fake.m_6858_(true);
            VowLimits.second(fake);
        }
        check("Frames: 5 s sprinting -> 5 frames, faster (" + s0 + " -> " + spd.m_22135_() + ")",
                st.frames == 5 && spd.m_22135_() > s0 * 1.3);
        LivingHurtEvent fd =
                new LivingHurtEvent(dummy, fake.m_269291_().m_269075_(fake), 10f);
        MinecraftForge.EVENT_BUS.post(fd);
        // 10 damage at five frames becomes 13.
        check("Frames: +30% damage at 5 frames (" + fd.getAmount() + ")", Math.abs(fd.getAmount() - 13f) < 0.001);
        MinecraftForge.EVENT_BUS.post(
                new LivingHurtEvent(fake, fake.m_269291_().m_269333_(dummy), 2f));
        check("Frames: getting hit freezes you and resets",
                st.frames == 0 && spd.m_22122_().stream().noneMatch(m -> m.m_22214_().equals("vowforge frames"))
                        && fake.m_21023_(MobEffects.f_19597_));

        // ---- Dismantle Unbound: stacks on one target, no RCT at 5+ ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        // Sprinting was left on by the Frames section.
        fake.m_6858_(false);
        c.PlayerCurseTechnique = 1;
        check("Dismantle Unbound seals", VowData.activate(fake, "p:l_dismantle") == null);
        VowEffects.refresh(fake);
        float last = 0f;
        for (int i = 0; i < 6; i++) {
            LivingHurtEvent dd =
                    new LivingHurtEvent(dummy, fake.m_269291_().m_269104_(fake, fake), 10f);
            MinecraftForge.EVENT_BUS.post(dd);
            last = dd.getAmount();
            // Pulling the stack timer back 5 ticks between hits keeps the stacks from counting as
            // simultaneous.
            st.stackCount -= 5L; // age the stack timer between hits
        }
        check("Dismantle: 6 stacks on one target -> +60% (" + last + ")",
                st.stacks == 6 && Math.abs(last - 16f) < 0.001);
        MobEffect rct = VowEvents.jjc("reverse_cursed_technique");
        if (rct != null) {
            fake.m_7292_(new MobEffectInstance(rct, 100, 0));
            check("Dismantle: no RCT at 5+ stacks", !fake.m_21023_(rct));
        }

        // ---- Brain Reboot: domain burnout traded for 20% HP ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 2;
        check("Brain Reboot seals", VowData.activate(fake, "p:l_reboot") == null);
        VowEffects.refresh(fake);
        fake.m_21153_(fake.m_21233_());
        MobEffect bd = VowEvents.jjc("brain_damage");
        if (bd != null) {
            // Marking the player's own domain as just used makes the brain damage count as domain
            // burnout. Resetting it at 736 makes the next one ordinary.
            VowConditions.state(fake).lastOwnDomain = level.m_46467_();
            float hpr = fake.m_21223_();
            fake.m_7292_(new MobEffectInstance(bd, 6000, 0));
            check("Brain Reboot: burnout skipped at 20% HP (" + hpr + " -> " + fake.m_21223_() + ")",
                    !fake.m_21023_(bd) && Math.abs(hpr - fake.m_21223_() - fake.m_21233_() * 0.2f) < 0.001);
            VowConditions.state(fake).lastOwnDomain = -10000L;
            fake.m_7292_(new MobEffectInstance(bd, 100, 0));
            check("Brain Reboot: other brain damage still lands", fake.m_21023_(bd));
        } else {
            check("JJC brain_damage effect exists", false);
        }

        // ---- Living Volcano: casting burns, burning heats up technique damage ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        st = VowLimits.st(fake);
        c.PlayerCurseTechnique = 4;
        check("Living Volcano seals", VowData.activate(fake, "p:l_volcano") == null);
        VowEffects.refresh(fake);
        if (cd != null) {
            fake.m_21195_(cd);
            fake.m_7292_(new MobEffectInstance(cd, 100, 0));
            check("Volcano: casting sets you on fire", fake.m_6060_());
        }
        // The vow must deny Fire Resistance outright.
        fake.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0));
        check("Volcano: Fire Resistance denied", !fake.m_21023_(MobEffects.f_19607_));
        fake.m_20254_(10);
        // Four seconds burning build heat 4. 10 technique damage becomes 12, so each heat adds 5%.
        for (int i = 0; i < 4; i++) VowLimits.second(fake);
        LivingHurtEvent vd =
                new LivingHurtEvent(dummy, fake.m_269291_().m_269104_(fake, fake), 10f);
        MinecraftForge.EVENT_BUS.post(vd);
        check("Volcano: 4 s burning -> +20% technique damage (" + vd.getAmount() + ")",
                st.heat == 4 && Math.abs(vd.getAmount() - 12f) < 0.001);
        fake.m_20095_();

        // ---- leave the test player clean ----
        VowData.clear(fake);
        fake.m_21219_();
        fake.m_21153_(fake.m_21233_());
        VowLimits.forget(fake.m_20148_());
        c.PlayerCurseTechnique = 0;
        pd.m_128347_("skill", 0.0);
        pd.m_128379_("PRESS_Z", false);
        MobEffect ct = VowEvents.jjc("cursed_technique");
        if (ct != null) fake.m_21195_(ct);
    }

}
