/*
 * Manages two-player pacts: offers, sealing, breaking or ending them, and the mechanics they apply
 * each second and in combat. Offers live only in a static in-memory map, while sealed pacts are
 * kept in a saved-data store that is written with the world. propose records an offer, and accept
 * re-validates it through PactFixes.check, charges any XP fee and seals an Inst. From then on
 * second, run for each member, handles term expiry, leashes, shared pools and tithes, while
 * onAttack, onHurt and onDeath apply the combat clauses. breakPact and end both finish through
 * after, which refreshes the cached data, effects and client sync of each online member.
 */
package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;
import com.stovetoptoad.jujutsuslop.party.Parties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Pact lifecycle and per-second mechanic evaluation. Pacts live in a world-level
 * {@link SavedData} so they persist; runtime mechanic state (apart timers) is not saved.
 */
public final class VowPacts {
    private VowPacts() {}

    /**
     * Per-player cap, enforced in check against pacts held by either signer.
     */
    public static final int MAX_PACTS = 2;
    public static final int PROPOSAL_TICKS = 1200; // 60 s
    /**
     * Counted in game ticks by second, so 600 ticks at 20 per second matches the 30 s warning sent
     * to the straying player.
     */
    public static final int LEASH_GRACE = 600;     // 30 s of consecutive out-of-range
    /**
     * Block range within which a higher-graded seat A lends its grade boost.
     */
    public static final int NEAR = 32;
    /**
     * When set, together treats every pair as party members.
     */
    public static boolean TEST_PARTY = false;

    // ===== storage =====

    public static final class Inst {
        public int id;
        public String pact;
        public UUID a;          // role_a
        public UUID b;
        public String an;       // name_a (display)
        public String bn;
        public long sealed;
        public long until;      // 0 = perpetual
        /**
         * Game tick at which seat B first went out of leash range, or -1 while in range. It is not
         * written by save, so every loaded pact starts at -1.
         */
        public long apartSince = -1;

        public Pacts.Pact def() { return Pacts.get(pact); }
        public boolean isA(UUID u) { return a.equals(u); }
        public boolean has(UUID u) { return a.equals(u) || b.equals(u); }
        public UUID partner(UUID u) { return a.equals(u) ? b : a; }
        public String partnerName(UUID u) { return a.equals(u) ? bn : an; }

        /**
         * Writes every field except apartSince; load reads the same keys back.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128359_("pact", pact);
            t.m_128362_("a", a);
            t.m_128362_("b", b);
            t.m_128359_("an", an);
            t.m_128359_("bn", bn);
            t.m_128356_("sealed", sealed);
            t.m_128356_("until", until);
            return t;
        }

        static Inst load(CompoundTag t) {
            Inst i = new Inst();
            i.id = t.m_128451_("id");
            i.pact = t.m_128461_("pact");
            i.a = t.m_128342_("a");
            i.b = t.m_128342_("b");
            i.an = t.m_128461_("an");
            i.bn = t.m_128461_("bn");
            i.sealed = t.m_128454_("sealed");
            i.until = t.m_128454_("until");
            return i;
        }
    }

    public record Proposal(int id, UUID from, String fromName, UUID to, String toName,
                           String pact, boolean fromIsA, long expires) {}

    /**
     * World-saved list of sealed pacts plus the next pact id. Any change to list must be followed
     * by setDirty (m_77762_) so the change is written.
     */
    public static final class Store extends SavedData {
        final List<Inst> list = new ArrayList<>();
        int next = 1;

        static Store load(CompoundTag t) {
            Store s = new Store();
            // A missing "next" tag reads as 0, so the floor of 1 keeps ids starting at 1.
            s.next = Math.max(1, t.m_128451_("next"));
            ListTag l = t.m_128437_("pacts", 10);
            for (int i = 0; i < l.size(); i++) {
                Inst in = Inst.load(l.m_128728_(i));
                // Pacts whose definition no longer resolves through Pacts.get are dropped on load
                // rather than kept with a null def().
                if (in.def() != null) s.list.add(in);
            }
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag t) {
            ListTag l = new ListTag();
            for (Inst i : list) l.add(i.save());
            t.m_128365_("pacts", l);
            t.m_128405_("next", next);
            return t;
        }
    }

    /**
     * Insertion-ordered, so cancel's findFirst returns the oldest matching offer.
     */
    private static final Map<Integer, Proposal> PROPOSALS = new LinkedHashMap<>();
    private static int nextProposal = 1;
    /**
     * Set only while onHurt forwards a share of damage to a partner, so the partner's own hurt
     * handling passes the amount through unchanged instead of redistributing it again.
     */
    private static boolean busy; // re-entrancy guard for interposed damage

    static MinecraftServer server() { return ServerLifecycleHooks.getCurrentServer(); }

    /**
     * Fetches the pact store under the key "vowforge_pacts", creating an empty Store if none
     * exists. It needs a running server, so callers such as of check for a null server first.
     */
    public static Store store() {
        MinecraftServer s = server();
        return s.m_129783_().m_8895_()
                .m_164861_(Store::load, Store::new, "vowforge_pacts");
    }

    /**
     * Returns a fresh list, so callers like second can break or end pacts while looping without
     * changing the collection they iterate.
     */
    public static List<Inst> of(UUID u) {
        List<Inst> out = new ArrayList<>();
        if (server() == null) return out;
        for (Inst i : store().list) if (i.has(u)) out.add(i);
        return out;
    }

    public static ServerPlayer online(UUID u) {
        MinecraftServer s = server();
        ServerPlayer p = s == null ? null : s.m_6846_().m_11259_(u);
        // Fake test players are consulted only when no real player with that UUID is online,
        // including when there is no server.
        return p != null ? p : TEST_PLAYERS.get(u);
    }

    /** Fake players for tests; consulted after the server's online players. */
    public static final Map<UUID, ServerPlayer> TEST_PLAYERS = new HashMap<>();

    /** Spec visibility: creative, technique gate, unlock gate. */
    public static boolean visible(ServerPlayer p, Pacts.Pact d) {
        // Unlike requirement, this has no grade check, so a pact can be listed while signing it
        // still fails on grade.
        if (VowData.creative(p)) return true;
        if (!d.techA().isEmpty() && !d.techA().contains(VowData.technique(p))) return false;
        return d.unlock().isEmpty() || VowData.unlocks(p).contains(d.unlock());
    }

    /** Minimum grade to sign as seat A (or B) of {@code d}. */
    public static int requiredGrade(Pacts.Pact d, boolean asA) {
        return asA ? d.gradeA() : d.gradeB();
    }

    /**
     * Why a player can't sign {@code d} as seat A/B, or null if they qualify. Covers the
     * technique and unlock gates for seat A and the per-seat grade floor; used by {@link #check}.
     */
    public static String requirement(ServerPlayer p, Pacts.Pact d, boolean asA) {
        // Technique and unlock gates apply only to seat A. The grade floor applies to both seats
        // and uses realGrade rather than grade.
        if (VowData.creative(p)) return null;
        if (asA && !d.techA().isEmpty() && !d.techA().contains(VowData.technique(p)))
            return "Requires: " + d.techName();
        if (asA && !d.unlock().isEmpty() && !VowData.unlocks(p).contains(d.unlock()))
            return "Requires: " + Unlocks.get(d.unlock()).how();
        int need = requiredGrade(d, asA);
        if (VowData.realGrade(p) < need) return "Requires: " + Grading.gradeName(need);
        return null;
    }

    public static List<String> visibleIds(ServerPlayer p) {
        List<String> o = new ArrayList<>();
        for (Pacts.Pact d : Pacts.ALL.values()) if (visible(p, d)) o.add(d.id());
        return o;
    }

    public static List<VowSpec> specs(ServerPlayer p) {
        List<VowSpec> out = new ArrayList<>();
        for (Inst i : of(p.m_20148_())) out.add(i.def().spec(i.isA(p.m_20148_())));
        return out;
    }

    /** Is the partner of the first pact with this exact spec within {@code m} blocks? */
    public static boolean partnerWithin(ServerPlayer p, VowSpec v, int m) {
        // Specs are compared by reference. The loop stops at the first pact with that spec, so a
        // second pact sharing the spec is never examined.
        for (Inst i : of(p.m_20148_()))
            if (i.def().spec(i.isA(p.m_20148_())) == v) {
                ServerPlayer o = online(i.partner(p.m_20148_()));
                // Requires the partner to be online and in the same level, with distance measured
                // in blocks.
                return o != null && o.m_9236_() == p.m_9236_() && o.m_20270_(p) <= m;
            }
        return false;
    }

    public static boolean anyPartnerWithin(ServerPlayer p, int m) {
        for (Inst i : of(p.m_20148_())) {
            ServerPlayer o = online(i.partner(p.m_20148_()));
            if (o != null && o.m_9236_() == p.m_9236_() && o.m_20270_(p) <= m) return true;
        }
        return false;
    }

    public static boolean near(ServerPlayer a, ServerPlayer b, double d) {
        return a != null && b != null && a.m_9236_() == b.m_9236_() && a.m_20270_(b) <= d;
    }

    /** Grade boost is capped at +1 regardless of pact count. */
    public static int gradeBoost(ServerPlayer p) {
        for (Inst i : of(p.m_20148_())) {
            // Only seat B of a GRADE_BOOST pact benefits. Returning at the first qualifying pact
            // caps the boost at 1, e.g. two boosting pacts with eligible partners still give +1.
            if (i.def().mech().containsKey(Pacts.Mech.GRADE_BOOST) && !i.isA(p.m_20148_())) {
                ServerPlayer a = online(i.a);
                if (near(a, p, NEAR) && VowData.grade(a) > VowData.grade(p)) return 1;
            }
        }
        return 0;
    }

    // ===== lifecycle =====

    private static String fail(ServerPlayer p, String err) {
        // Sends the error as a notice and resyncs the client, then hands the text back as the
        // caller's result.
        Net.notice(p, Net.N_ERROR, err);
        Net.sync(p);
        return err;
    }

    /** Are {@code a} and {@code b} in the same party? */
    static boolean together(ServerPlayer a, ServerPlayer b) {
        if (TEST_PARTY) return true;
        // Any failure of the party lookup, including a Throwable from a missing class, counts as
        // not together.
        try {
            return Parties.together(a.m_20148_(), b.m_20148_());
        } catch (Throwable t) {
            return false; // party lookup unavailable
        }
    }

    /** Why {@code from} can't propose {@code d} to {@code to} (as seat-A/B), or null if valid. */
    static String check(ServerPlayer from, ServerPlayer to, Pacts.Pact d, boolean fromIsA) {
        // Checks run in a fixed order and the first failure is returned. Failures caused by the
        // target or by either signer in the loop are prefixed with that player's name.
        if (from == to) return "You can't make a pact with yourself";
        if (!visible(from, d)) return "Unknown pact";
        String r;
        r = requirement(from, d, fromIsA);
        if (r != null) return r;
        r = requirement(to, d, !fromIsA);
        if (r != null) return to.m_36316_().getName() + ": " + r;
        boolean cr = VowData.creative(from);
        // Creative proposers skip both the party and the distance requirement, but not the
        // per-player checks below.
        if (!cr && !together(from, to))
            return "You can only make pacts with members of your party";
        if (!cr && !near(from, to, d.maxDist()))
            return to.m_36316_().getName() + " must be within " + d.maxDist() + " blocks";
        // Both signers must have a free slot, must not already hold this pact id, and must not be
        // forge locked.
        for (ServerPlayer x : new ServerPlayer[]{from, to}) {
            List<Inst> l = of(x.m_20148_());
            if (l.size() >= MAX_PACTS)
                return x.m_36316_().getName() + " already holds " + MAX_PACTS + " pacts";
            if (l.stream().anyMatch(i -> i.pact.equals(d.id())))
                return x.m_36316_().getName() + " is already bound by " + d.name();
            if (VowData.lockTicksLeft(x) > 0)
                return x.m_36316_().getName() + " is forge locked (recovering from a broken seal)";
        }
        return null;
    }

    public static String propose(ServerPlayer from, String targetName, String pactId, boolean fromIsA) {
        Pacts.Pact d = Pacts.get(pactId);
        if (d == null) return fail(from, "Unknown pact");
        // Overrides the caller's seat choice, so symmetric pacts always store the proposer as seat
        // A.
        if (d.symmetric()) fromIsA = true; // symmetric pacts fix both seats as A
        ServerPlayer to = null;
        // Name matching is case-insensitive and the last match wins, so a test player with the
        // same name takes precedence over a real one.
        for (ServerPlayer q : from.f_8924_.m_6846_().m_11314_())
            if (q.m_36316_().getName().equalsIgnoreCase(targetName)) to = q;
        for (ServerPlayer q : TEST_PLAYERS.values())
            if (q.m_36316_().getName().equalsIgnoreCase(targetName)) to = q;
        if (to == null) return fail(from, "No such player online: " + targetName);
        String err = PactFixes.check(from, to, d, fromIsA);
        if (err != null) return fail(from, err);
        ServerPlayer tt = to;
        // A new offer replaces any pending offer from the same proposer to the same target,
        // leaving at most one per pair.
        PROPOSALS.values().removeIf(pr -> pr.from.equals(from.m_20148_()) && pr.to.equals(tt.m_20148_()));
        Proposal pr = new Proposal(nextProposal++, from.m_20148_(), from.m_36316_().getName(),
                to.m_20148_(), to.m_36316_().getName(), d.id(), fromIsA,
                from.m_9236_().m_46467_() + PROPOSAL_TICKS);
        PROPOSALS.put(pr.id, pr);
        String yourRole = d.role(!fromIsA);
        // The Accept and Decline buttons run the accept and decline commands with this offer id,
        // and hovering Accept shows the pact's terms.
        to.m_213846_(Component.m_237113_("[Vow Forge] " + pr.fromName + " proposes the pact \""
                        + d.name() + "\" (you: " + yourRole + "). ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_("[Accept]").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/vowforge pact accept " + pr.id))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_(String.join("\n", d.terms()))))))
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237113_("[Decline]").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.RED)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/vowforge pact decline " + pr.id)))));
        from.m_213846_(Component.m_237113_(
                "[Vow Forge] Pact proposed to " + pr.toName + ". It expires in 60 s.")
                .m_130940_(ChatFormatting.GRAY));
        Net.sync(from);
        Net.sync(to);
        return null;
    }

    public static List<Proposal> incoming(UUID u) {
        return PROPOSALS.values().stream().filter(p -> p.to.equals(u)).toList();
    }

    public static List<Proposal> outgoing(UUID u) {
        return PROPOSALS.values().stream().filter(p -> p.from.equals(u)).toList();
    }

    public static String accept(ServerPlayer to, int proposalId) {
        Proposal pr = PROPOSALS.get(proposalId);
        // Only the addressed player can act on an offer, so another player using its id gets the
        // same error as for an unknown id.
        if (pr == null || !pr.to.equals(to.m_20148_())) return fail(to, "No such pact offer");
        // The offer is removed before the expiry and validity checks, so every accept attempt
        // consumes it, even one that fails.
        PROPOSALS.remove(proposalId);
        if (to.m_9236_().m_46467_() > pr.expires) return fail(to, "That pact offer expired");
        ServerPlayer from = online(pr.from);
        if (from == null) return fail(to, pr.fromName + " is no longer online");
        Pacts.Pact d = Pacts.get(pr.pact);
        // Conditions are checked again because parties, positions or pact counts may have changed
        // since the offer was made.
        String err = PactFixes.check(from, to, d, pr.fromIsA);
        if (err != null) { fail(from, err); return fail(to, err); }
        ServerPlayer a = pr.fromIsA ? from : to, b = pr.fromIsA ? to : from;
        Integer fee = d.mech().get(Pacts.Mech.XP_FEE);
        // Seat B pays the fee in levels unless creative. Seat A receives the fee either way, so a
        // creative B adds levels to A without losing any.
        if (fee != null && !VowData.creative(b) && b.f_36078_ < fee) {
            fail(a, b.m_36316_().getName() + " can't pay " + fee + " XP levels");
            return fail(to, b.m_36316_().getName() + " can't pay " + fee + " XP levels");
        }
        if (fee != null) {
            if (!VowData.creative(b)) b.m_6749_(-fee); // "from B to A"
            a.m_6749_(fee);
        }
        Store s = store();
        Inst i = new Inst();
        i.id = s.next++;
        i.pact = d.id();
        i.a = a.m_20148_();
        i.b = b.m_20148_();
        i.an = a.m_36316_().getName();
        i.bn = b.m_36316_().getName();
        i.sealed = to.m_9236_().m_46467_();
        // Duration in seconds becomes ticks at 20 per second, e.g. a 300 s pact sealed at tick
        // 10000 gets until = 16000. Permanent pacts use 0, which second treats as no term.
        i.until = d.permanent() ? 0 : i.sealed + d.durationSec() * 20L;
        s.list.add(i);
        s.m_77762_();
        // Both members get the sealing message, a refresh of cached data and effects, a client
        // sync, an effect and a log entry naming their own role.
        for (ServerPlayer x : new ServerPlayer[]{a, b}) {
            x.m_213846_(Component.m_237113_("[Vow Forge] Pact sealed: " + d.name()
                    + " with " + i.partnerName(x.m_20148_()) + " (you: " + d.role(i.isA(x.m_20148_())) + ").")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            VowData.invalidate(x);
            VowEffects.refresh(x);
            Net.sync(x);
            Net.fx(x, 0);
            VowLog.add(x, "PACT", "Formed \"" + d.name() + "\" with " + i.partnerName(x.m_20148_())
                    + " (" + d.role(i.isA(x.m_20148_())) + ")");
        }
        return null;
    }

    public static String decline(ServerPlayer to, int proposalId) {
        Proposal pr = PROPOSALS.get(proposalId);
        if (pr == null || !pr.to.equals(to.m_20148_())) return fail(to, "No such pact offer");
        PROPOSALS.remove(proposalId);
        ServerPlayer from = online(pr.from);
        if (from != null) {
            from.m_213846_(Component.m_237113_(
                    "[Vow Forge] " + pr.toName + " declined your pact.").m_130940_(ChatFormatting.GRAY));
            Net.sync(from);
        }
        Net.sync(to);
        return null;
    }

    public static String cancel(ServerPlayer from, String toName) {
        // Matches the target by the display name stored on the offer, case-insensitive, so the
        // target need not be online.
        Proposal pr = PROPOSALS.values().stream()
                .filter(x -> x.from.equals(from.m_20148_()) && x.toName.equalsIgnoreCase(toName))
                .findFirst().orElse(null);
        if (pr == null) return fail(from, "No pending offer to " + toName);
        PROPOSALS.remove(pr.id);
        ServerPlayer to = online(pr.to);
        if (to != null) {
            to.m_213846_(Component.m_237113_(
                    "[Vow Forge] " + pr.fromName + " withdrew the pact offer.").m_130940_(ChatFormatting.GRAY));
            Net.sync(to);
        }
        Net.notice(from, Net.N_INFO, "Offer to " + pr.toName + " withdrawn");
        return null;
    }

    public static Inst byId(int id) {
        for (Inst i : store().list) if (i.id == id) return i;
        return null;
    }

    public static String dissolve(ServerPlayer p, int id) {
        Inst i = byId(id);
        if (i == null || !i.has(p.m_20148_())) return fail(p, "No such pact");
        // The dissolving member counts as the breaker and is punished as for any broken pact.
        breakPact(i, p.m_20148_(), "dissolved by " + p.m_36316_().getName());
        return null;
    }

    // ===== dissolution =====

    /** A pact broke. The breaker is punished; at harshness 3 the partner is too. */
    public static void breakPact(Inst i, UUID breaker, String why) {
        // PactFixes.ended runs first, while the members can still be looked up through the pact.
        PactFixes.ended(i);
        Pacts.Pact d = i.def();
        ServerPlayer br = online(breaker), other = online(i.partner(breaker));
        if (br != null) VowLog.add(br, "PACT_BROKEN", "You broke \"" + d.name() + "\": " + why);
        if (other != null) VowLog.add(other, "PACT_BROKEN", "\"" + d.name() + "\" was broken by your partner: " + why);
        // The breaker is punished at the pact's potency. The partner is punished too only when the
        // harshness rule for that partner is 3 or higher.
        if (br != null) VowData.punish(br, d.potency(), "the pact \"" + d.name() + "\" (" + why + ")");
        if (other != null && VowGameRules.harshness(other) >= 3)
            VowData.punish(other, d.potency(),
                    "your partner breaking \"" + d.name() + "\" (harshness 3)");
        if (other != null)
            other.m_213846_(Component.m_237113_(
                    "[Vow Forge] Your pact \"" + d.name() + "\" was broken: " + why + ".")
                    .m_130940_(ChatFormatting.GOLD));
        // Refreshes cached data, effects and sync for whichever members are online.
        after(i);
    }

    /** A contract-type pact ended cleanly. No punishment. */
    public static void end(Inst i, String why) {
        // Unlike breakPact, nobody is punished. Both members are told and logged alike.
        PactFixes.ended(i);
        for (UUID u : new UUID[]{i.a, i.b}) {
            ServerPlayer x = online(u);
            if (x != null) {
                x.m_213846_(Component.m_237113_(
                        "[Vow Forge] Pact \"" + i.def().name() + "\" ended: " + why + ".")
                        .m_130940_(ChatFormatting.AQUA));
                VowLog.add(x, "PACT_ENDED", "\"" + i.def().name() + "\" ended: " + why);
            }
        }
        after(i);
    }

    static void remove(Inst i) {
        Store s = store();
        s.list.remove(i);
        s.m_77762_();
    }

    /**
     * Clears each online member's cached data and reapplies effects, so bonuses from the finished
     * pact stop at once.
     */
    static void after(Inst i) {
        for (UUID u : new UUID[]{i.a, i.b}) {
            ServerPlayer x = online(u);
            if (x != null) {
                VowData.invalidate(x);
                VowEffects.refresh(x);
                Net.sync(x);
            }
        }
    }

    /** Silent removal of all pacts and offers of a player, no punishment. */
    public static void clear(UUID u) {
        // No messages, logs or effect refreshes are sent, and the player's offers to and from
        // others are dropped as well.
        Store s = store();
        s.list.removeIf(i -> i.has(u));
        s.m_77762_();
        PROPOSALS.values().removeIf(p -> p.from.equals(u) || p.to.equals(u));
    }

    // ===== 1 Hz evaluation =====

    static void second(ServerPlayer p) {
        // Runs for each player, so a pact is visited once per online member. The seat checks below
        // make each mechanic act from one side only.
        long now = p.m_9236_().m_46467_();
        // Offers are purged 200 ticks after their expiry. accept already rejects them from the
        // expiry tick, so the delay affects only listings.
        PROPOSALS.values().removeIf(pr -> now > pr.expires + 20 * 10);
        for (Inst i : of(p.m_20148_())) {
            Pacts.Pact d = i.def();
            boolean isA = i.isA(p.m_20148_());
            ServerPlayer o = online(i.partner(p.m_20148_()));

            // term reached: contract ends clean, bounty survivors get paid
            if (i.until > 0 && now >= i.until) {
                if (d.mech().containsKey(Pacts.Mech.BOUNTY)) {
                    ServerPlayer mark = online(i.b);
                    if (mark != null)
                        reward(mark, d.mech().get(Pacts.Mech.BOUNTY), "you survived the bounty");
                }
                end(i, "its term is over");
                continue;
            }
            // leash: sustained ordeal for B (offline partner pauses the clock)
            Integer leash = d.mech().get(Pacts.Mech.LEASH);
            // Only seat B is leashed, and only while seat A is online, so an offline A leaves
            // apartSince untouched.
            if (leash != null && !isA && o != null) {
                if (!near(o, p, leash)) {
                    if (i.apartSince < 0) {
                        i.apartSince = now;
                        p.m_213846_(Component.m_237113_(
                                "[Vow Forge] Return to your " + d.roleA() + " within 30 s or the pact breaks.")
                                .m_130940_(ChatFormatting.GOLD));
                    } else if (now - i.apartSince >= LEASH_GRACE) {
                        breakPact(i, p.m_20148_(), p.m_36316_().getName() + " strayed too far");
                        continue;
                    }
                } else i.apartSince = -1;
            }
            if (o == null) continue; // partner offline
            // shared CE pool: per-second equalization at the midpoint
            if (d.mech().containsKey(Pacts.Mech.SHARED_POOL) && isA) PactFixes.sharePool(p, o);
            // CE tithe flows B->A at any range
            Integer tithe = d.mech().get(Pacts.Mech.CE_TITHE);
            // Run from seat B's evaluation, moving up to the tithe amount of CE from B to A.
            if (tithe != null && !isA) transferCe(p, o, tithe);
        }
    }

    static JujutsucraftModVariables.PlayerVariables cap(ServerPlayer p) {
        // Returns null when the player has no jujutsucraft variables capability. Every caller
        // checks for this.
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    }

    static void sharePool(ServerPlayer a, ServerPlayer b) {
        JujutsucraftModVariables.PlayerVariables ca = cap(a), cb = cap(b);
        // Skips players without the capability or with a zero maximum, which would otherwise
        // divide by zero below.
        if (ca == null || cb == null || ca.PlayerCursePowerMAX <= 0 || cb.PlayerCursePowerMAX <= 0) return;
        // Both players end up at the same fraction of their own maximum, e.g. 50/100 and 150/200
        // give f = 0.625, so 62.5 and 125.
        double f = (ca.PlayerCursePower / ca.PlayerCursePowerMAX
                + cb.PlayerCursePower / cb.PlayerCursePowerMAX) / 2.0;
        ca.PlayerCursePower = f * ca.PlayerCursePowerMAX;
        cb.PlayerCursePower = f * cb.PlayerCursePowerMAX;
        ca.syncPlayerVariables(a);
        cb.syncPlayerVariables(b);
        // Records the new values in VowEvents.PREV_CE, presumably as the baseline VowEvents
        // compares later CE against.
        VowEvents.PREV_CE.put(a.m_20148_(), ca.PlayerCursePower);
        VowEvents.PREV_CE.put(b.m_20148_(), cb.PlayerCursePower);
    }

    static void transferCe(ServerPlayer from, ServerPlayer to, double amt) {
        JujutsucraftModVariables.PlayerVariables cf = cap(from), ct = cap(to);
        if (cf == null || ct == null) return;
        // The transfer is limited by what the sender has, e.g. a tithe of 10 with 4 CE moves 4,
        // and a sender at 0 moves nothing.
        double x = Math.min(amt, cf.PlayerCursePower);
        if (x <= 0) return;
        cf.PlayerCursePower -= x;
        // The receiver is capped at its maximum, so any excess is lost, e.g. 98/100 receiving 4
        // ends at 100.
        ct.PlayerCursePower = Math.min(ct.PlayerCursePowerMAX, ct.PlayerCursePower + x);
        cf.syncPlayerVariables(from);
        ct.syncPlayerVariables(to);
        VowEvents.PREV_CE.put(from.m_20148_(), cf.PlayerCursePower);
        VowEvents.PREV_CE.put(to.m_20148_(), ct.PlayerCursePower);
    }

    static void reward(ServerPlayer p, int m, String why) {
        // Pays one level per 10 points of bounty, rounded down with a floor of 1, e.g. 25 gives 2
        // and 5 gives 1.
        int lv = Math.max(1, m / 10);
        p.m_6749_(lv);
        p.m_213846_(Component.m_237113_("[Vow Forge] Bounty paid: +" + lv + " levels (" + why + ").")
                .m_130940_(ChatFormatting.GREEN));
    }

    // ===== combat hooks =====

    /** First pact between {@code x} and {@code y}, optionally one carrying mechanic {@code m}. */
    static Inst between(ServerPlayer x, ServerPlayer y, Pacts.Mech m) {
        // A null mechanic matches any pact between the two. Otherwise the first pact carrying that
        // mechanic is returned.
        for (Inst i : of(x.m_20148_()))
            if (i.has(y.m_20148_()) && (m == null || i.def().mech().containsKey(m))) return i;
        return null;
    }

    /** Non-aggression: the attacker keeps the bill. Returns true if the hit breaks a pact. */
    static boolean onAttack(ServerPlayer att, ServerPlayer victim) {
        // Only a pact with NON_AGGRESSION between the pair is broken, and the attacker is always
        // the breaker.
        Inst i = between(att, victim, Pacts.Mech.NON_AGGRESSION);
        if (i == null) return false;
        breakPact(i, att.m_20148_(), att.m_36316_().getName() + " attacked "
                + victim.m_36316_().getName());
        return true;
    }

    /** Applies inbound mitigation: bounty +dmg from the hunter, share-hurt to the partner. */
    static float onHurt(ServerPlayer victim, DamageSource src, float amt) {
        // Damage forwarded by this method passes through unchanged, so a share is never split
        // again.
        if (busy) return amt;
        if (src.m_7639_() instanceof ServerPlayer att && att != victim) {
            Inst b = between(att, victim, Pacts.Mech.BOUNTY);
            // Only seat A, as hunter, deals extra damage to the mark, e.g. bounty 25 multiplies
            // the hit by 1.25.
            if (b != null && b.isA(att.m_20148_()))
                amt *= 1f + b.def().mech().get(Pacts.Mech.BOUNTY) / 100f;
        }
        for (Inst i : of(victim.m_20148_())) {
            Integer link = i.def().mech().get(Pacts.Mech.DAMAGE_LINK);
            // Seat B takes part in the link, and so does either seat when the pact is symmetric.
            if (link == null || (i.isA(victim.m_20148_()) && !i.def().symmetric())) continue;
            ServerPlayer o = online(i.partner(victim.m_20148_()));
            // The partner must be online and within 64 blocks in the same level to take a share.
            if (o == null || !near(o, victim, 64)) continue;
            if (o == src.m_7639_()) continue; // the attacking partner takes no share
            // Shares come out of the running amount, so several links compound, e.g. 20 damage
            // with link 50 sends 10 to the partner and leaves 10.
            float part = amt * link / 100f;
            amt -= part;
            busy = true;
            try {
                // The guard is cleared in finally so an exception during the forwarded hit cannot
                // leave later damage passing through unchanged.
                VowData.hurtNonLethal(o, part);
            } finally {
                busy = false;
            }
        }
        return amt;
    }

    /** Returns true if death should be cancelled (revive-debt save). */
    static boolean onDeath(ServerPlayer v, DamageSource src) {
        for (Inst i : of(v.m_20148_())) {
            Integer debt = i.def().mech().get(Pacts.Mech.REVIVE_DEBT);
            // Only seat B is saved by a REVIVE_DEBT pact, and only while seat A is online.
            if (debt == null || i.isA(v.m_20148_())) continue;
            ServerPlayer a = online(i.a);
            if (a == null) continue; // seat A offline: no save from this pact
            // Revives at 30 percent of maximum health, e.g. 6 of 20.
            v.m_21153_(v.m_21233_() * 0.3f);
            v.m_20095_();
            // Seat A pays debt percent of its own maximum health without dying, e.g. debt 40 with
            // 20 max health costs 8.
            VowData.hurtNonLethal(a, a.m_21233_() * debt / 100f);
            v.m_213846_(Component.m_237113_(
                    "[Vow Forge] " + i.an + "'s life debt pulls you back from death.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            end(i, "the life debt was paid");
            // The first qualifying pact saves the player and ends, so the shared-fate and bounty
            // clauses below are skipped.
            return true;
        }
        for (Inst i : of(v.m_20148_())) {
            Pacts.Pact d = i.def();
            ServerPlayer o = online(i.partner(v.m_20148_()));
            Integer fate = d.mech().get(Pacts.Mech.SHARED_FATE);
            // Each SHARED_FATE pact with an online partner hurts that partner by fate percent of
            // their maximum health, without killing them.
            if (fate != null && o != null) VowData.hurtNonLethal(o, o.m_21233_() * fate / 100f);
            Integer bounty = d.mech().get(Pacts.Mech.BOUNTY);
            // The contract is won and ended only when the dying player was killed by their own
            // pact partner.
            if (bounty != null && o != null && src.m_7639_() == o) {
                reward(o, bounty, "you won the contract");
                end(i, o.m_36316_().getName() + " won");
            }
        }
        return false;
    }
}
