package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.VowFit;
import com.drabetro.vowforge.core.VowSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * THE MIRROR UPDATE. Every "-" effect now uses the "+" effect's range
 * and point cost. Stored custom vows (pacts excluded) that no longer
 * re-encode unchanged or no longer validate are refit once per player
 * on login: no penalty, no forge lock, one-time chat note and a
 * persistent log line.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class MirrorMigration {
    /**
     * Flag key in the player's vow root. Once it is set, run returns at once, so renaming it would
     * refit every player's vows again on their next login.
     */
    private static final String DONE = "mirror1";
    /**
     * Running total of entries in each player's deduplicated refit list, not of rewritten tags. It
     * lives in memory only.
     */
    public static int VOWS_REFIT = 0;

    private MirrorMigration() {}

    /**
     * HIGH sits below OverhaulMigration's HIGHEST, so on the same login the retired vows are
     * removed before this refit pass reads what is left.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) run(sp);
    }

    public static void run(ServerPlayer p) {
        CompoundTag r = VowData.root(p);
        if (r.m_128471_(DONE)) return;
        // Read once and passed to every fit in this pass.
        int eg = VowData.effGrade(p);
        List<String> refit = new ArrayList<>();
        // templates first, then active vows
        for (String k : new String[]{"templates", "active"}) {
            // A missing key yields an empty list, so that section is skipped.
            ListTag l = r.m_128437_(k, 10);   // TAG_COMPOUND
            for (int i = 0; i < l.size(); i++) {
                CompoundTag e = l.m_128728_(i);
                if (e.m_128461_("src").startsWith("p:")) continue; // pacts untouched
                String raw = e.m_128461_("spec");
                // A spec that cannot be decoded gives null and is left as stored.
                VowSpec s = VowSpec.decode(raw);
                // only vows that no longer re-encode unchanged or fail validation are refit
                if (s == null || (raw.equals(s.encode()) && s.validate() == null)) continue;
                VowFit.Result fr = VowFit.fit(s, eg, VowFit.raw(raw), false);
                String ns = fr.spec().encode();
                // The entry is rewritten only when the fitted encoding differs, so a fit that
                // lands on the same string changes nothing and lists nothing.
                if (!ns.equals(raw)) {
                    e.m_128359_("spec", ns);
                    // For example "Name (a, b)"; a fit with no recorded changes lists the bare
                    // name.
                    String note = fr.changes().isEmpty() ? "" : " (" + String.join(", ", fr.changes()) + ")";
                    String name = s.name.trim() + note;
                    // A vow refit the same way in both templates and active is named once.
                    if (!refit.contains(name)) refit.add(name);
                }
            }
        }
        // The flag is set even when nothing changed, so the check runs at most once per player.
        r.m_128379_(DONE, true);
        if (!refit.isEmpty()) {
            VOWS_REFIT += refit.size();
            VowData.invalidate(p);
            VowLog.add(p, "MIRROR", "Refit for the +/- mirror update (no penalty): " + String.join("; ", refit));
            // The chat note shows only on the run that refit something, and that run also sets the
            // flag.
            p.m_213846_(Component.m_237113_("[Vow Forge] Every - effect now mirrors its + effect (same range and points). "
                            + "These custom vows were adjusted to stay valid, with no penalty and no forge lock: "
                            + String.join("; ", refit) + ".")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}
