package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.VowSpec;
import com.stovetoptoad.jujutsuslop.progression.PlayerProgression;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * THE VOW OVERHAUL. Any stored custom vow that carries a retired
 * component is removed whole on the player's first login after
 * updating - no penalty, no forge lock, just a one-time note and a
 * log line. Pact vows are never touched.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class OverhaulMigration {
    /**
     * Kept separate from the mirror flag, so each migration runs once on its own.
     */
    private static final String DONE = "overhaul1";
    /**
     * Counts names after deduplication across actives and templates, not removed entries.
     */
    public static int VOWS_REMOVED = 0;

    private OverhaulMigration() {}

    /** True when the spec carries any component the overhaul retired. */
    static boolean usesRetired(VowSpec s) {
        // An undecodable spec never counts as retired, so it is never removed.
        if (s == null) return false;
        for (Comp c : s.parts.keySet()) if (c.isRetired()) return true;
        return false;
    }

    /**
     * HIGHEST runs before MirrorMigration's HIGH handler, so vows that use retired parts are gone
     * before the refit pass could rewrite them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) run(sp);
    }

    /** One-time per player; pact vows are skipped. */
    public static void run(ServerPlayer p) {
        CompoundTag r = VowData.root(p);
        if (r.m_128471_(DONE)) return;
        List<String> removed = new ArrayList<>();
        // walk backwards so dissolving keeps the lower indices valid
        List<VowData.Active> act = VowData.actives(p);
        for (int i = act.size() - 1; i >= 0; i--) {
            VowData.Active a = act.get(i);
            // Pact actives are skipped here. The template loop below checks only for retired
            // parts.
            if (a.src().startsWith("p:") || !usesRetired(a.spec())) continue;
            // The refund is matched against this vow's src before it is dissolved.
            refundEnhancement(p, a.src());
            // The name is listed only when dissolve reports success.
            if (VowData.dissolve(p, i, false)) removed.add(a.spec().name.trim());
        }
        for (VowData.Template t : VowData.templates(p)) {
            if (!usesRetired(t.spec())) continue;
            // a null result means the template was deleted
            if (VowData.deleteTemplate(p, t.id()) == null) {
                String nm = t.spec().name.trim();
                // A vow removed both as an active and as a template is named once.
                if (!removed.contains(nm)) removed.add(nm);
            }
        }
        // Set even when nothing was removed, so the scan never repeats.
        r.m_128379_(DONE, true);
        if (!removed.isEmpty()) {
            VOWS_REMOVED += removed.size();
            VowData.invalidate(p);
            VowLog.add(p, "OVERHAUL", "Removed in the vow overhaul (no penalty): " + String.join(", ", removed));
            p.m_213846_(Component.m_237113_("[Vow Forge] The vow overhaul retired some effects. These custom vows used one and were "
                            + "removed, with no penalty and no forge lock: " + String.join(", ", removed)
                            + ". Rebuild them from the Binding Vows tab.")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /** When the vow being removed is the source of the player's
     *  enhancement, refunds the spent progression points and clears the
     *  enhancement record. Best-effort: a failing progression API only
     *  skips the refund. */
    private static void refundEnhancement(ServerPlayer p, String src) {
        // An empty src returns at once, so a vow with a blank source never matches a blank
        // enhancement source.
        if (src.isEmpty() || !src.equals(VowEnhance.src(p))) return;
        long spent = VowEnhance.spent(p);   // capture before src clears
        // With nothing spent, the refund is skipped, but the enhancement record is still cleared
        // below.
        if (spent > 0) try {
            CompoundTag d = PlayerProgression.data(p);
            // The result is clamped at zero: with 5 spent and a refund of 8, it becomes 0, not -3.
            d.m_128405_("spent", (int) Math.max(0L, d.m_128451_("spent") - spent));
            PlayerProgression.sync(p);
        } catch (Throwable ignore) {}
        // Cleared in every case once the source matched, whether or not the refund happened.
        VowData.root(p).m_128473_("enh");
    }
}
