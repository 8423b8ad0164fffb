/*
 * Guards saving a template, activating a vow and forging one by running VowHolds.conflict against
 * the player's other vows before handing off to VowData. Actives are keyed by their src and
 * templates by "c:" plus id. Saving checks against every other vow, while activation and forging
 * check only vows ahead in precedence. On a conflict, fail() sends an error notice and a sync, and
 * returns the reason as the action's result. At login, saved vows that would fail the check are
 * reported without being removed.
 */
package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Uniqueness;
import com.drabetro.vowforge.core.VowHolds;
import com.drabetro.vowforge.core.VowNeeds;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side uniqueness and contradiction checks for saving, activating
 * and forging vows, built on {@link VowHolds}.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class VowUnique {
    private VowUnique() {
    }

    private static String fail(ServerPlayer sp, String why) {
        // The sync follows the error notice, and the reason string is returned so callers can pass
        // it straight back as the result.
        Net.notice(sp, Net.N_ERROR, why);
        Net.sync(sp);
        return why;
    }

    private static List<Uniqueness.Entry> actives(ServerPlayer sp) {
        List<Uniqueness.Entry> out = new ArrayList<>();
        for (var a : VowData.actives(sp)) out.add(new Uniqueness.Entry(a.src(), a.spec()));
        return out;
    }

    /** Active and saved vows, made distinct by {@link VowHolds} with {@code skipKey}. */
    static List<Uniqueness.Entry> others(ServerPlayer sp, String skipKey) {
        List<Uniqueness.Entry> out = actives(sp);
        // Templates use the "c:" key form, matching the key built in saveTemplate and login.
        for (var t : VowData.templates(sp)) out.add(new Uniqueness.Entry("c:" + t.id(), t.spec()));
        return VowHolds.distinct(out, skipKey);
    }

    /** Higher-precedence vows: actives + templates sorted before {@code key}. */
    static List<Uniqueness.Entry> ahead(ServerPlayer sp, String key) {
        // Active vows always come first in precedence.
        List<Uniqueness.Entry> out = actives(sp);
        for (var t : VowData.templates(sp)) {
            // Stops at the template matching key; a null key or an active's src matches none, so
            // every template is included.
            if (("c:" + t.id()).equals(key)) break;
            out.add(new Uniqueness.Entry("c:" + t.id(), t.spec()));
        }
        return VowHolds.distinct(out, key);
    }

    static String check(ServerPlayer sp, String ignoreKey, VowSpec s) {
        // A null spec yields no conflict, so the caller decides what a failed decode means.
        if (s == null) return null;
        return VowHolds.conflict(s, ahead(sp, ignoreKey), VowGameRules.uniqueConditions(sp),
                VowGameRules.uniqueRestrictions(sp));
    }

    public static String saveTemplate(ServerPlayer sp, String id, String enc) {
        VowSpec spec = VowSpec.decode(enc);
        // The technique requirement is skipped for creative players.
        if (spec != null && !VowData.creative(sp)) {
            String tech = VowNeeds.requirement(spec, VowData.technique(sp));
            if (tech != null) return fail(sp, tech);
        }
        if (spec != null) {
            // A null or empty id gives no skip key, so nothing is excluded from the comparison.
            String keyName = (id == null || id.isEmpty()) ? null : "c:" + id;
            String why = VowHolds.conflict(spec, others(sp, keyName),
                    VowGameRules.uniqueConditions(sp), VowGameRules.uniqueRestrictions(sp));
            if (why != null) return fail(sp, why);
        }
        return VowData.saveTemplate(sp, id, enc);
    }

    public static String activate(ServerPlayer sp, String id) {
        // Already-active ids skip the check; a null id goes straight to VowData.activate.
        if (id != null && !VowData.isActive(sp, id)) {
            String why = check(sp, id, VowData.resolve(sp, id));
            if (why != null) return fail(sp, why);
        }
        return VowData.activate(sp, id);
    }

    public static String tryForge(ServerPlayer sp, String enc) {
        VowSpec s = VowSpec.decode(enc);
        // A null ignore key means every active and every template counts as ahead of the forged
        // vow.
        String why = check(sp, null, s);
        return why != null ? fail(sp, why) : VowData.tryForge(sp, enc);
    }

    /** Warns on join about saved vows that can't be activated; they are not removed. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void login(PlayerEvent.PlayerLoggedInEvent ev) {
        // Login events for non-server players are ignored.
        if (!(ev.getEntity() instanceof ServerPlayer sp)) return;
        for (var t : VowData.templates(sp)) {
            String key = "c:" + t.id();
            // Templates that are already active are not re-checked.
            String why = VowData.isActive(sp, key) ? null : check(sp, key, t.spec());
            if (why != null) sp.m_213846_(Component.m_237113_("[Vow Forge] Saved vow \""
                    + t.spec().name.trim() + "\" can't be activated until you edit it: " + why + ".")
                    .m_130940_(ChatFormatting.RED));
        }
    }
}
