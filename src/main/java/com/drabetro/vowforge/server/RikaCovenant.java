package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Rika covenant vow effects.
 *
 * 1. REGEN. A covenant-vowed player gets a regeneration amount that
 *    shrinks with every distinct Copied Cursed Technique held (counted
 *    by copied skill id, main inventory and offhand).
 *
 * 2. BEAM SEAL. A seal-vowed player's Rika beam (skill 515) is
 *    cancelled.
 *
 * 3. PRESENCE. A covenant-vowed player counts as having Rika present.
 */
public final class RikaCovenant {

    /** Regen with no copies held; each copy costs REGEN_PER_COPY, so
        four or more stop it. */
    public static final int REGEN_FULL = 8;
    /**
     * No copies give 8, one gives 6, three give 2, and four or more give 0.
     */
    public static final int REGEN_PER_COPY = 2;

    /** Engagement counters. */
    public static int COPY_PASSES = 0;
    /**
     * In-memory counters; a restart resets them.
     */
    public static int BEAMS_SEALED = 0;

    private RikaCovenant() {}

    /** True when JJC already reports Rika present, or the entity is a
        player with the covenant vow. */
    public static boolean rikaPresent(boolean jjcReal, Entity e) {
        // When JJC already reports Rika, the vow is not checked and COPY_PASSES does not rise.
        if (jjcReal) return true;
        if (e instanceof ServerPlayer p && VowLimits.has(p, Comp.T_COVENANT)) {
            COPY_PASSES++;
            return true;
        }
        return false;
    }

    /** Cancels Rika's beam for a seal-vowed player: clears skill 515
        and PRESS_Z and returns true; false when the vow is absent. */
    public static boolean sealBeam(Entity e) {
        if (e instanceof ServerPlayer p && VowLimits.has(p, Comp.T_RIKA_SEAL)) {
            CompoundTag d = p.getPersistentData();
            // Only skill 515 is cleared. The vow still counts a seal and returns true while any
            // other skill is active.
            if (d.m_128459_("skill") == 515) {
                d.m_128347_("skill", 0);
                d.m_128379_("PRESS_Z", false);
            }
            BEAMS_SEALED++;
            // notice at most once every 40 ticks
            long now = p.m_9236_().m_46467_();
            // A missing vf_rika_warn reads as 0, so the first notice appears once the world time
            // passes 40.
            if (now - d.m_128454_("vf_rika_warn") > 40) {
                d.m_128356_("vf_rika_warn", now);
                p.m_5661_(Component.m_237113_("Your covenant seals Rika's Pure Love."), true);
            }
            return true;
        }
        return false;
    }

    /** Distinct copied skill ids over every copied-technique item held -
        the skill value is the identity. */
    public static int copiesHeld(ServerPlayer p) {
        // Doubles act as identity, so two items carrying the same skill value count once. A tag
        // without a skill key counts as skill 0.
        Set<Double> ids = new HashSet<>();
        // Armor slots are not scanned.
        for (var st : p.m_150109_().f_35974_) addCopy(st, ids);   // main inventory
        for (var st : p.m_150109_().f_35976_) addCopy(st, ids);   // offhand
        return ids.size();
    }

    private static void addCopy(ItemStack st, Set<Double> ids) {
        if (st.m_41619_()) return;
        // Only non-empty stacks of the copied-technique item that carry a tag are counted.
        if (st.m_41720_() == JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get() && st.m_41782_())
            ids.add(st.m_41783_().m_128459_("skill"));
    }

    /** Regen over the distinct-skill count: REGEN_FULL with no copies,
        none from four. */
    public static int regen(int distinctCopies) {
        // Clamped at 0 so extra copies never make regen negative.
        return Math.max(0, REGEN_FULL - REGEN_PER_COPY * distinctCopies);
    }

    /** regen(p) is 0 for a player without the covenant vow. */
    public static int regen(ServerPlayer p) {
        // Copies are counted only for players with the covenant vow.
        return VowLimits.has(p, Comp.T_COVENANT) ? regen(copiesHeld(p)) : 0;
    }
}
