package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.TechniquePureLoveProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Self-test for the vow features. Each check records a label and a boolean, and the labels carry
 * the observed values so a failure shows what was measured.
 */
final class SelfTest {

    /**
     * Runs the Rika covenant, shadow sovereign, spirit sovereign and awareness vow checks on fake
     * players. It ends with vows cleared and technique 0, so later tests start from a blank
     * player.
     */
    private void v110b(ServerLevel level, Consumer<String> log) {
        Class<Comp> C = Comp.class;
        ServerPlayer p = fake(level, "vowforge_test_110b");
        unshield(p);
        VowData.clear(p);
        CompoundTag pd = p.getPersistentData();
        var cv = cap(p);
        rules110(level, true, 100, true, true, false, 0, false, false);
        cv.PlayerCurseTechnique = 5; // Rika

        // --- Rika's covenant: Grade 1 requirement ---
        pd.m_128405_("vowforgeTestGrade", 5); // below Sealed Domain's Grade 1
        // Grade 5 must be refused and grade 6 accepted, which pins the threshold between the two
        // values.
        check("rika covenant grade-locked below Grade 1 (Sealed Domain is Grade 1)",
                VowData.activate(p, "p:t_rikas_covenant") != null);
        pd.m_128405_("vowforgeTestGrade", 6); // Grade 1
        var er = VowData.activate(p, "p:t_rikas_covenant");
        check("rika covenant activates at Grade 1 for Yuta (" + er + ")", er == null);
        VowEffects.refresh(p);
        check("rika covenant effects shown", p.m_21023_(VowEffects.get(Comp.T_COVENANT.effectId))
                && p.m_21023_(VowEffects.get(Comp.T_RIKA_SEAL.effectId)));
        check("rika covenant seals the domain", VowEffects.totals(p).sealedDomain);

        // Copy pass, beam seal and regen 8/6/4/2/0.
        int cp0 = RikaCovenant.COPY_PASSES;
        check("covenant: copy passes without Rika",
                RikaCovenant.rikaPresent(false, p) && RikaCovenant.COPY_PASSES == cp0 + 1);
        ServerPlayer q = fake(level, "vowforge_test_110b_q");
        VowData.clear(q);
        // Without the covenant, the first argument alone decides the result, so both values are
        // checked.
        check("no covenant: copy still needs Rika",
                !RikaCovenant.rikaPresent(false, q) && RikaCovenant.rikaPresent(true, q));
        int bs0 = RikaCovenant.BEAMS_SEALED;
        // The skill is set non-zero first so the check can see the seal reset it to 0.
        pd.m_128347_("skill", 515);
        TechniquePureLoveProcedure.execute(level, p);
        check("Pure Love sealed (skill " + pd.m_128459_("skill") + ")",
                pd.m_128459_("skill") == 0 && RikaCovenant.BEAMS_SEALED == bs0 + 1);

        // Regen drops by 2 per copy and stops at 0: 3 copies give 2, and 10 copies give 0, not a
        // negative value.
        check("covenant regen 8/6/4/2/0", RikaCovenant.regen(0) == 8 && RikaCovenant.regen(1) == 6
                && RikaCovenant.regen(2) == 4 && RikaCovenant.regen(3) == 2 && RikaCovenant.regen(4) == 0
                && RikaCovenant.regen(10) == 0);
        p.m_150109_().m_6211_();
        check("covenant regen with no copies = 8", RikaCovenant.regen(p) == 8);
        // The duplicate 201 must be counted once: two distinct copies give 8 - 2*2 = 4 regen.
        for (double sk : new double[]{201, 202, 201}) { // two distinct copies plus a duplicate
            var st = new ItemStack(JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get());
            st.m_41784_().m_128347_("skill", sk);
            p.m_150109_().m_36054_(st);
        }
        check("covenant counts distinct copies (" + RikaCovenant.copiesHeld(p) + ")",
                RikaCovenant.copiesHeld(p) == 2 && RikaCovenant.regen(p) == 4);
        // The inventory is emptied again so these copies do not leak into later sections.
        p.m_150109_().m_6211_();
        check("no covenant: no regen", RikaCovenant.regen(q) == 0);

        // 9999 matches no technique, so activation must fail.
        cv.PlayerCurseTechnique = 9999;
        VowData.clear(p);
        check("rika covenant refused for other technique", VowData.activate(p, "p:t_rikas_covenant") != null);
        log.accept("rika covenant: copy passes " + RikaCovenant.COPY_PASSES + ", beams sealed "
                + RikaCovenant.BEAMS_SEALED);

        // --- Shadow sovereign ---
        VowData.clear(p);
        pd.m_128405_("vowforgeTestGrade", 7); // Special grade
        check("shadow sovereign refused for non-Ten-Shadows", VowData.activate(p, "p:t_shadow_sovereign") != null);
        cv.PlayerCurseTechnique = 6; // Ten Shadows
        var es = VowData.activate(p, "p:t_shadow_sovereign");
        check("shadow sovereign activates for Ten Shadows (" + es + ")", es == null);
        VowEffects.refresh(p);

        BiFunction<String, Boolean, LivingEntity> spawn = (id, tame) -> {
            var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsucraft", id));
            var e1 = type.m_20615_(level);
            if (e1 instanceof LivingEntity le) {
                le.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
                if (le instanceof Mob m) m.m_21557_(true);
                // Owner and ritual flags, set before and again after joining the world.
                le.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
                le.getPersistentData().m_128379_("Ambush", !tame);
                level.m_7967_(le);
                le.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());
                le.getPersistentData().m_128379_("Ambush", !tame);
                return le;
            }
            return null;
        };
        LivingEntity dog = spawn.apply("divine_dog_white", true);   // tame
        LivingEntity wild = spawn.apply("divine_dog_black", false); // ritual
        LivingEntity maho = spawn.apply("eight_handled_sword_divergent_sila_divine_general_mahoraga", true);
        // The finally block discards every spawned shikigami even when a check throws.
        try {
            check("shikigami spawned", dog != null && wild != null && maho != null);
            // Clear the effects the checks look for, so only this vow's buffs count.
            for (LivingEntity e : List.of(dog, wild, maho)) {
                for (var ef : List.of(MobEffects.f_19600_, MobEffects.f_19596_, MobEffects.f_19606_))
                    e.m_21195_(ef);
            }
            // Generous pool first so the control ticks can never CE-lapse.
            cv.PlayerCursePower = 1000;
            p.m_143403_(GameType.SURVIVAL);
            ShadowSovereign.second(p);
            // Expected spend is 3 for the tamed dog plus 10 for Mahoraga, 13 in all. The Ambush
            // dog is not buffed and costs nothing.
            double spent = 1000 - cv.PlayerCursePower;

            // Effect amplifiers count from 0, so Strength III is amplifier 2.
            var sb = dog.m_21124_(MobEffects.f_19600_);
            check("tamed shikigami: Strength III/Speed/Resistance at Special",
                    sb != null && sb.m_19564_() == 2
                            && dog.m_21023_(MobEffects.f_19596_) && dog.m_21023_(MobEffects.f_19606_));
            check("ritual (Ambush) shikigami not buffed", !wild.m_21023_(MobEffects.f_19600_));
            var mb = maho.m_21124_(MobEffects.f_19600_);
            check("tamed Mahoraga: Strength II only", mb != null && mb.m_19564_() == 1
                    && !maho.m_21023_(MobEffects.f_19596_) && !maho.m_21023_(MobEffects.f_19606_));
            check("upkeep 3 + 10 CE (" + spent + ")", spent == 13);

            // Grade scaling and mahoraga-Semi-1-only.
            check("grade scaling: Grade 4 Strength I, Grade 2 II + Resistance, Semi-1 Mahoraga II",
                    ShadowSovereign.strength(1, 1) == 0 && ShadowSovereign.strength(1, 4) == 1
                            && ShadowSovereign.resistance(1, 4) && !ShadowSovereign.resistance(1, 3)
                            && ShadowSovereign.strength(2, 4) == 0 && ShadowSovereign.strength(2, 5) == 1);

            // Someone else's shikigami is ignored.
            var o = fake(level, "vowforge_test_110b_o");
            // The owner is switched to another player for one tick and restored afterwards, so the
            // later checks still use our dog.
            dog.getPersistentData().m_128359_("OWNER_UUID", o.m_20149_());
            dog.m_21195_(MobEffects.f_19600_);
            ShadowSovereign.second(p);
            check("someone else's shikigami not buffed", !dog.m_21023_(MobEffects.f_19600_));
            dog.getPersistentData().m_128359_("OWNER_UUID", p.m_20149_());

            // Short on CE: only what can be paid is buffed.
            cv.PlayerCursePower = 5;
            // Strength is stripped first so the check sees only what this second paid for.
            dog.m_21195_(MobEffects.f_19600_);
            maho.m_21195_(MobEffects.f_19600_);
            ShadowSovereign.second(p); // pays the dog (3), not mahoraga (10 > 2 left)
            check("short on CE: Mahoraga unbuffed, dog paid (CE " + cv.PlayerCursePower
                            + ", maho " + maho.m_21023_(MobEffects.f_19600_)
                            + ", dog " + dog.m_21023_(MobEffects.f_19600_) + ")",
                    !maho.m_21023_(MobEffects.f_19600_) && dog.m_21023_(MobEffects.f_19600_)
                            && cv.PlayerCursePower == 2);

            // Death backlash: buffed shikigami only, mahoraga last.
            cv.PlayerCursePower = 1000;
            ShadowSovereign.second(p); // re-buff everything
            // Full health, no effects and no shield give a clean baseline for measuring the
            // backlash damage and Weakness.
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            unshield(p);
            int bl0 = ShadowSovereign.BACKLASHES;
            dog.m_6074_();
            float lost = p.m_21233_() - p.m_21223_();
            var w = p.m_21124_(MobEffects.f_19613_);
            // With max health 20, a 10% backlash removes 2.0, and anything from 1.4 to 2.6 passes
            // the 0.6 tolerance.
            check("buffed shikigami death: 10% backlash + Weakness I (" + lost + ")",
                    ShadowSovereign.BACKLASHES == bl0 + 1 && Math.abs(lost - p.m_21233_() * 0.10F) < 0.6F
                            && w != null && w.m_19564_() == 0);
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            unshield(p);
            maho.m_6074_();
            lost = p.m_21233_() - p.m_21223_();
            w = p.m_21124_(MobEffects.f_19613_);
            check("buffed Mahoraga death: 30% backlash + Weakness II + Slowness (" + lost + ")",
                    ShadowSovereign.BACKLASHES == bl0 + 2 && Math.abs(lost - p.m_21233_() * 0.30F) < 0.6F
                            && w != null && w.m_19564_() == 1 && p.m_21023_(MobEffects.f_19597_));
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            unshield(p);
            // This dog was never buffed because Ambush is true, so BACKLASHES must stay at bl0 +
            // 2.
            wild.m_6074_(); // unbuffed ritual shikigami
            check("unbuffed shikigami death: no backlash",
                    ShadowSovereign.BACKLASHES == bl0 + 2 && p.m_21223_() == p.m_21233_());
        } finally {
            // Arrays.asList accepts the null entries that the null check then skips.
            for (var e : Arrays.asList(dog, wild, maho))
                if (e != null) e.m_146870_();
        }
        log.accept("shadow sovereign: buffed " + ShadowSovereign.BUFFED + ", backlashes " + ShadowSovereign.BACKLASHES);

        // --- Spirit sovereign: CSM only, deployed only ---
        VowData.clear(p);
        pd.m_128405_("vowforgeTestGrade", 7);
        cv.PlayerCurseTechnique = 6; // Ten Shadows — wrong technique
        check("spirit sovereign refused for non-CSM (Ten Shadows)", VowData.activate(p, "p:t_spirit_sovereign") != null);
        cv.PlayerCurseTechnique = 18; // Cursed Spirit Manipulation
        cv.syncPlayerVariables(p);
        var esp = VowData.activate(p, "p:t_spirit_sovereign");
        check("spirit sovereign activates for CSM (" + esp + ")", esp == null);
        VowEffects.refresh(p);

        BiFunction<String, Boolean, LivingEntity> csm = (owner, deployed) -> {
            var z1 = EntityType.f_20501_.m_20615_(level);
            z1.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
            z1.m_21557_(true);
            z1.m_20225_(true);
            level.m_7967_(z1);
            z1.getPersistentData().m_128379_("CSM_DEPLOYED", deployed);
            z1.getPersistentData().m_128359_("JSLOP_CSM_OWNER", owner);
            return z1;
        };
        var so = fake(level, "vowforge_test_110c_o");
        LivingEntity sp1 = csm.apply(p.m_20149_(), true);   // deployed, ours
        LivingEntity sp2 = csm.apply(p.m_20149_(), true);   // second
        LivingEntity foreign = csm.apply(so.m_20149_(), true); // someone else's
        LivingEntity stored = csm.apply(p.m_20149_(), false);  // not out
        try {
            // Base values are read before any buff so the checks can work in percentages. For
            // example, 20 HP at +40% gives 28.
            double hp0 = sp1.m_21233_();
            double dmg0 = sp1.m_21133_(Attributes.f_22281_);
            double spd0 = sp1.m_21133_(Attributes.f_22279_);
            cv.PlayerCursePower = 1000;
            p.m_143403_(GameType.SURVIVAL);
            SpiritSovereign.second(p);
            double spent = 1000 - cv.PlayerCursePower;

            // Special: +40 % HP and damage, +20 % speed.
            check("deployed spirit at Special: HP +40%, damage +40%, speed +20% (" + sp1.m_21233_()
                            + "/" + hp0 + ")",
                    Math.abs(sp1.m_21233_() - hp0 * 1.4) < 0.001
                            && Math.abs(sp1.m_21133_(Attributes.f_22281_) - dmg0 * 1.4) < 0.001
                            && Math.abs(sp1.m_21133_(Attributes.f_22279_) - spd0 * 1.2) < 0.0001
                            && SpiritSovereign.buffed(sp2));
            // Two of our deployed spirits at 2 CE each make 4. The foreign and stored spirits cost
            // nothing.
            check("upkeep 2 CE per deployed spirit (" + spent + ")", spent == 4);
            check("another player's spirit not buffed", !SpiritSovereign.buffed(foreign));
            check("non-deployed (stored) spirit not buffed", !SpiritSovereign.buffed(stored));
            check("grade scaling: Grade 4 +10/+10/+5, Grade 1 +25/+25/+12.5, Special +40/+40/+20",
                    SpiritSovereign.hpPct(1) == 10 && SpiritSovereign.dmgPct(1) == 10
                            && SpiritSovereign.speedPct(1) == 5 && SpiritSovereign.hpPct(4) == 25
                            && SpiritSovereign.speedPct(4) == 12.5 && SpiritSovereign.hpPct(7) == 40
                            && SpiritSovereign.speedPct(7) == 20);

            // Re-applying does not stack: max health unchanged.
            SpiritSovereign.second(p);
            // If the buff stacked, max health would reach hp0 * 1.96 instead of hp0 * 1.4.
            check("re-applying does not stack (" + sp1.m_21233_() + ")",
                    Math.abs(sp1.m_21233_() - hp0 * 1.4) < 0.001);

            // Out of CE: 3 CE pays one spirit (2); the other lapses.
            cv.PlayerCursePower = 3;
            level.m_7654_().m_129785_().forEach(l -> {});
            // Backdate each spirit's last upkeep so it is owed now.
            for (int i = 0; i < 2; i++) {
                long t0 = level.m_46467_();
                // vf_sps_at holds the game time of the last upkeep. Moving it 40 ticks back makes
                // both spirits owed in the same second.
                sp1.getPersistentData().m_128356_("vf_sps_at", t0 - 40);
                sp2.getPersistentData().m_128356_("vf_sps_at", t0 - 40);
            }
            SpiritSovereign.second(p);
            // Which spirit gets paid is not fixed, so the check counts buffed spirits. Paying one
            // of them leaves 3 - 2 = 1 CE.
            int nb = (SpiritSovereign.buffed(sp1) ? 1 : 0) + (SpiritSovereign.buffed(sp2) ? 1 : 0);
            check("short on CE: one spirit paid, the unpaid one loses its buffs (CE "
                            + cv.PlayerCursePower + ", buffed " + nb + ")",
                    nb == 1 && cv.PlayerCursePower == 1);
            LivingEntity unpaid = SpiritSovereign.buffed(sp1) ? sp2 : sp1;
            // Max health shrinks back to the base value, and current health must not be left above
            // it.
            check("lapsed spirit back to base HP, health clamped ("
                            + unpaid.m_21233_() + ", " + unpaid.m_21223_() + ")",
                    Math.abs(unpaid.m_21233_() - hp0) < 0.001
                            && unpaid.m_21223_() <= unpaid.m_21233_());

            // Re-buff both for the backlash tests.
            cv.PlayerCursePower = 1000;
            SpiritSovereign.second(p);

            // Death backlash: 5% + Weakness I + Mining Fatigue, buffed only.
            p.m_21153_(p.m_21233_()); p.m_21219_();
            unshield(p);
            int sbl0 = SpiritSovereign.BACKLASHES;
            sp1.m_6074_();
            float slost = p.m_21233_() - p.m_21223_();
            check("buffed spirit death: 5% backlash + Weakness I + Mining Fatigue (" + slost + ")",
                    SpiritSovereign.BACKLASHES == sbl0 + 1
                            && Math.abs(slost - p.m_21233_() * 0.05F) < 0.6F
                            && p.m_21023_(MobEffects.f_19613_) && p.m_21023_(MobEffects.f_19599_));
            p.m_21153_(p.m_21233_()); p.m_21219_();
            unshield(p);
            foreign.m_6074_(); // not ours: no backlash
            check("unbuffed spirit death: no backlash",
                    SpiritSovereign.BACKLASHES == sbl0 + 1 && p.m_21223_() == p.m_21233_());
            // Discarding is not a death, so the counter must stay where it was.
            sp2.m_146870_(); // recalled (removed, not dead): no backlash
            check("recalled (discarded) spirit: no backlash", SpiritSovereign.BACKLASHES == sbl0 + 1);

            // Vow off: buffs strip on the next second.
            LivingEntity sp3 = csm.apply(p.m_20149_(), true);
            VowEffects.refresh(p);
            SpiritSovereign.second(p);
            boolean b3 = SpiritSovereign.buffed(sp3);
            // Clearing the vow alone is not enough. The refresh and forgetTotals keep second()
            // from acting on totals from before the clear.
            VowData.clear(p);
            VowEffects.refresh(p);
            VowEffects.forgetTotals(p);
            SpiritSovereign.second(p);
            check("vow dissolved: live spirit loses buffs (" + b3 + " -> " + SpiritSovereign.buffed(sp3) + ")",
                    b3 && !SpiritSovereign.buffed(sp3) && Math.abs(sp3.m_21233_() - hp0) < 0.001);
            sp3.m_146870_();
        } finally {
            for (var e : Arrays.asList(sp1, sp2, foreign, stored))
                if (e != null) e.m_146870_();
        }
        log.accept("spirit sovereign: buffed " + SpiritSovereign.BUFFED
                + ", stripped " + SpiritSovereign.STRIPPED + ", backlashes " + SpiritSovereign.BACKLASHES);

        VowData.clear(p);
        cv.PlayerCurseTechnique = 0;

        // --- Awareness vow ---
        p.m_21153_(p.m_21233_());
        p.m_21219_();
        // Spotted at 50 and Unseen Blade at 50 give the 0.5 and 1.5 multipliers checked below.
        String eb = VowData.tryForge(p, "Blade|SPOTTED:50,UNSEEN_BLADE:50");
        check("sneak vow forged (" + eb + ")", eb == null);
        VowEffects.refresh(p);
        Totals t = VowEffects.totals(p);

        var z = EntityType.f_20501_.m_20615_(level);
        z.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        z.m_21557_(true);
        level.m_7967_(z);
        try {
            int sh0 = Awareness.SNEAK_HITS;
            // dealt is called twice in this check, so SNEAK_HITS must rise by 2.
            check("sneak hit +50% (" + Awareness.dealt(p, z, t) + ")",
                    Math.abs(Awareness.dealt(p, z, t) - 1.5F) < 0.0001 && Awareness.SNEAK_HITS == sh0 + 2);

            // From Behind holds while nobody is around — and still breaks
            // once an enemy is actually aware of you.
            check("From Behind holds while nobody is aware", !Awareness.anyAware(p));
            p.f_19802_ = 0; z.f_19802_ = 0; // no invulnerability frames
            z.m_6469_(p.m_269291_().m_269075_(p), 1.0F); // hit -> it becomes aware of me
            z.m_6710_(null); // drop the target: the hit alone keeps it aware
            check("hit target is aware: Spotted -50% (" + Awareness.dealt(p, z, t) + ")",
                    Math.abs(Awareness.dealt(p, z, t) - 0.5F) < 0.0001);
            check("From Behind broken by an aware enemy", Awareness.anyAware(p));

            // Crouching, turning invisible or moving out of sight must not
            // re-grant the bonus.
            p.m_20260_(true);
            p.m_6842_(true);
            z.m_6034_(p.m_20185_(), p.m_20186_() + 40, p.m_20189_());
            check("exploit: crouch/invisible/out of sight does not re-trigger the bonus",
                    Math.abs(Awareness.dealt(p, z, t) - 0.5F) < 0.0001);
            p.m_20260_(false);
            p.m_6842_(false);
            z.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());

            // Awareness lasts 10 s after the last combat.
            String key = p.m_20149_();
            // The compound fetched here may be a fresh tag that is not attached to the entity, so
            // it is written back with m_128365_ each time.
            CompoundTag tag = z.getPersistentData().m_128469_("vf_aware");
            // At 20 ticks per second, 200 ticks is 10 s. Setting it 180 ticks back gives 9 s,
            // inside the window.
            tag.m_128356_(key, level.m_46467_() - 200L + 20); // combat 9 s ago
            z.getPersistentData().m_128365_("vf_aware", tag);
            check("still aware 9 s after combat", Awareness.dealt(p, z, t) < 1.0F);

            // Past 10 s it is clear again.
            tag.m_128356_(key, level.m_46467_() - 200L - 1);
            z.getPersistentData().m_128365_("vf_aware", tag);
            check("10 s with no combat: sneak bonus returns (" + Awareness.dealt(p, z, t)
                            + ", target " + z.m_5448_() + ", tag " + z.getPersistentData().m_128469_("vf_aware")
                            + " now " + level.m_46467_() + ")",
                    Math.abs(Awareness.dealt(p, z, t) - 1.5F) < 0.0001);

            // Awareness sources: being hit or targeted makes any enemy aware.
            z.m_6710_(p);
            z.m_6710_(null); // targeting once is enough
            check("being targeted makes it aware", Awareness.aware(z, p));
            // The awareness record is removed between sources so each check tests one source
            // alone.
            z.getPersistentData().m_128473_("vf_aware");
            unshield(p);
            // The shield is removed so this hit actually lands on the player.
            p.m_6469_(z.m_269291_().m_269333_(z), 1.0F);
            check("taking damage from it makes it aware (" + p.m_21223_() + ")", Awareness.aware(z, p));
            z.getPersistentData().m_128473_("vf_aware");
            z.m_6710_(p);
            check("a mob targeting you is aware", Awareness.aware(z, p));
        } finally {
            // Always discard the zombie and restore health, even when a check fails.
            z.m_146870_();
            p.m_21153_(p.m_21233_());
        }

        // Both test players are left without vows.
        VowData.clear(p);
        VowData.clear(q);
        cv.PlayerCurseTechnique = 0;
    }

    // Pushing a non-player gives no extra rolls and no multiplier.
    private static boolean pushNonPlayer(ServerLevel level) {
        var z = EntityType.f_20501_.m_20615_(level);
        VowBlackFlash.push(z);
        boolean ok = VowBlackFlash.extraRolls() == 0 && VowBlackFlash.multiplier() == 1.0;
        VowBlackFlash.pop();
        return ok;
    }

}
