package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Pacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Pact mentor-XP bonus: extra Combat XP for the earner from each
 * mentor pact with a partner in range, half of each share paid to the
 * partner, and the reward chat lines rewritten to show the new total.
 */
public final class PactXp {

    /**
     * parts() always builds entries with partnerHalf set to true.
     */
    public record Part(String pact, int pct, double amount, ServerPlayer partner, boolean partnerHalf) {}

    /** Base XP of the next JJC kill reward, consumed and reset by
        jjcKill; NaN when none is pending. */
    public static double pendingFame = Double.NaN;

    /** Last rewritten reward line. */
    public static String lastLine = "";
    /**
     * Each counter rises only when a reward line was actually rewritten with a bonus.
     */
    public static int jjcHits = 0, aberrationHits = 0, csmHits = 0;
    /** Last line sent to a partner. */
    public static String lastPartnerLine = "";

    /**
     * Matches "+12" or "+12.5"; group 1 holds the number without the sign.
     */
    private static final Pattern PLUS = Pattern.compile("\\+(\\d+(?:\\.\\d+)?)");

    /** Mentor-XP shares p earns from its pacts, one per pact whose
        partner is online within 32 blocks. */
    public static List<Part> parts(ServerPlayer p, double base) {
        List<Part> r = new ArrayList<>();
        // A zero or negative base, or a null player, earns nothing.
        if (base <= 0 || p == null) return r;
        for (var it : VowPacts.of(p.m_20148_())) {
            Integer pct = it.def().mech().get(Pacts.Mech.MENTOR_XP);
            // A missing or non-positive MENTOR_XP percent is skipped.
            if (pct == null || pct <= 0) continue;
            // The same one-way rule as the HP link: an A-side earner on an asymmetric pact gets no
            // share.
            if (it.isA(p.m_20148_()) && !it.def().symmetric()) continue;
            ServerPlayer partner = VowPacts.online(it.partner(p.m_20148_()));
            if (!VowPacts.near(partner, p, 32.0)) continue;
            // For example, base 40 at 25% gives a share of 10.
            r.add(new Part(it.def().name(), pct, base * pct / 100.0, partner, true));
        }
        return r;
    }

    static JujutsucraftModVariables.PlayerVariables vars(Player p) {
        // Null when the player has no capability attached.
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /** Only non-creative players in survival or adventure earn. */
    private static boolean canEarn(ServerPlayer p) {
        if (VowData.creative(p)) return false;
        // A missing game-mode object is treated as survival.
        var mode = p.f_8941_ == null ? GameType.SURVIVAL : p.f_8941_.m_9290_();
        return mode == GameType.SURVIVAL || mode == GameType.ADVENTURE;
    }

    /**
     * Adds all shares to p's Combat XP (capped), then pays half of each
     * share to its partner when that partner can earn, with a chat note.
     */
    public static List<Part> award(ServerPlayer p, double base, boolean writeMentor) {
        List<Part> parts = parts(p, base);
        if (parts.isEmpty()) return parts;
        var mine = vars(p);
        // Returning an empty list makes callers treat this as no bonus and leave the message as it
        // was.
        if (mine == null) return List.of();
        double mentorGain = 0.0;
        for (var part : parts) mentorGain += part.amount();
        // A negative stored value counts as 0, and the sum is capped at 1e9.
        mine.PlayerFame = Math.min(1.0E9,
                Math.max(0, mine.PlayerFame) + mentorGain);
        if (writeMentor) mine.syncPlayerVariables(p);
        for (var part : parts) {
            ServerPlayer pp = part.partner();
            // The earner keeps the full share; the partner gets a further half, so a share of 10
            // pays the partner 5.
            double share = part.amount() / 2.0;
            // Partners in creative mode or outside survival and adventure get nothing, and the
            // earner's gain stands anyway.
            if (pp == null || share <= 0 || !canEarn(pp)) continue;
            var pv = vars(pp);
            if (pv == null) continue;
            pv.PlayerFame = Math.min(1.0E9,
                    Math.max(0, pv.PlayerFame) + share);
            pv.syncPlayerVariables(pp);
            lastPartnerLine = "[Vow Forge] +" + fmt(share) + " Combat XP from Pact bonus ("
                    + part.pact() + ": " + p.m_36316_().getName() + "'s gain)";
            pp.m_213846_(Component.m_237113_(lastPartnerLine).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        return parts;
    }

    /** Credit suffix for the reward line; several shares are listed
        by pact. */
    public static String suffix(List<Part> parts) {
        double total = 0;
        for (var part : parts) total += part.amount();
        // One share gives "(+10 from Pact bonus)". Several give "(+15 from Pact bonuses: A +10, B
        // +5)".
        if (parts.size() == 1) return " (+" + fmt(total) + " from Pact bonus)";
        StringBuilder out = new StringBuilder(" (+" + fmt(total) + " from Pact bonuses: ");
        for (int i = 0; i < parts.size(); i++) {
            out.append(i == 0 ? "" : ", ").append(parts.get(i).pact())
                    .append(" +").append(fmt(parts.get(i).amount()));
        }
        return out.append(')').toString();
    }

    static double total(List<Part> parts) {
        double value = 0;
        for (var part : parts) value += part.amount();
        return value;
    }

    public static String fmt(double v) {
        // Values within 0.05 of a whole number print as that integer: 12.04 gives "12" and 12.96
        // gives "13", while 12.5 stays "12.5". ROOT keeps the dot as decimal separator.
        double r = Math.rint(v);
        return Math.abs(v - r) < 0.05 ? String.valueOf((long) r) : String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * JJC kill-reward message hook. The base amount comes from
     * pendingFame, or else from the first bold number in the message;
     * when a bonus is awarded the shown amount is replaced by the total
     * and the credit suffix appended.
     */
    public static void jjcKill(Player who, Component msg, boolean o) {
        // Consumed before anything else, so a non-server player or a throw still clears it.
        double base = pendingFame;
        pendingFame = Double.NaN;
        Component out = msg;
        try {
            if (who instanceof ServerPlayer sp) {
                String orig = msg.getString();
                // With no bold number, base is 0, no bonus is paid and the message goes out
                // unchanged.
                if (Double.isNaN(base)) base = firstNumber(orig, "\u00A7l(\\d+(?:\\.\\d+)?)\u00A7r");
                List<Part> parts = award(sp, base, false);
                if (!parts.isEmpty()) {
                    jjcHits++;
                    // The search uses the base rounded to a whole number, so a base of 12.4 looks
                    // for a bold 12. If that is not found, only the suffix is appended.
                    String ov = "\u00A7l" + Math.round(base) + "\u00A7r";
                    String nv = "\u00A7l" + fmt(base + total(parts)) + "\u00A7r";
                    int at = orig.indexOf(ov);
                    String n = at < 0 ? orig : orig.substring(0, at) + nv + orig.substring(at + ov.length());
                    lastLine = n + "\u00A7d" + suffix(parts) + "\u00A7r";
                    out = Component.m_237113_(lastLine);
                }
            }
        } catch (Throwable t) {
            VowForge.LOG.warn("Vow Forge: pact XP bonus skipped ({})", t.toString());
        }
        // The message is sent exactly once, rewritten or original, even after a failure.
        who.m_5661_(out, o);
    }

    /** Shared +n injector for the two reward notices (the overlay
        argument is forwarded unchanged). */
    public static void slopReward(ServerPlayer who, Component msg, boolean o, boolean typeIsCsm) {
        Component out = msg;
        try {
            String orig = msg.getString();
            // The same first "+number" serves both as base and as the text that gets replaced.
            double base = firstNumber(orig, PLUS.pattern());
            List<Part> parts = award(who, base, true);
            if (!parts.isEmpty()) {
                if (typeIsCsm) csmHits++; else aberrationHits++;
                Matcher m = PLUS.matcher(orig);
                String n = orig;
                if (m.find()) {
                    // For example, "+20" with a 5 bonus becomes "+25".
                    n = orig.substring(0, m.start()) + "+" + fmt(base + total(parts)) + orig.substring(m.end());
                }
                String suffix = suffix(parts);
                // The suffix goes before a trailing period: "Gained +25." becomes "Gained +25 (+5
                // from Pact bonus)."
                lastLine = n.endsWith(".") ? n.substring(0, n.length() - 1) + suffix + "." : n + suffix;
                out = Component.m_237113_(lastLine);
            }
        } catch (Throwable t) {
            VowForge.LOG.warn("Vow Forge: pact XP bonus skipped ({})", t.toString());
        }
        who.m_5661_(out, o);
    }

    static double firstNumber(String s, String re) {
        Matcher m = Pattern.compile(re).matcher(s);
        // No match, or an unparsable number, gives 0, which parts() treats as no bonus.
        if (!m.find()) return 0;
        try { return Double.parseDouble(m.group(1)); } catch (NumberFormatException e) { return 0; }
    }

    private PactXp() {}
}
