/*
 * Defines the mod's network channel and every message it carries between server and client, with
 * the server-side helpers that build and send them. The server gathers a player's vows, templates,
 * pacts, enhancement and log state into record snapshots and sends them to that player. Client
 * handlers queue each decoded record onto the main thread and pass it to client classes. Two
 * messages go the other way: Action runs a requested server operation and then resends the full
 * state, and RevealKey attempts a reveal. The static counters are shared and count calls,
 * including those that end up sending nothing.
 */
package com.drabetro.vowforge.net;

import com.drabetro.vowforge.client.ClientHooks;
import com.drabetro.vowforge.client.EnhClient;
import com.drabetro.vowforge.client.PactClient;
import com.drabetro.vowforge.client.VowFx;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.server.EnhanceCap;
import com.drabetro.vowforge.server.VowConditions;
import com.drabetro.vowforge.server.VowData;
import com.drabetro.vowforge.server.VowEnhance;
import com.drabetro.vowforge.server.VowGameRules;
import com.drabetro.vowforge.server.VowLog;
import com.drabetro.vowforge.server.VowPacts;
import com.drabetro.vowforge.server.VowSummary;
import com.drabetro.vowforge.server.VowUnique;
import com.mojang.logging.LogUtils;
import com.stovetoptoad.jujutsuslop.party.Parties;
import com.stovetoptoad.jujutsuslop.party.Party;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Net {
    private static final String PROTO = "10";
    /**
     * Both sides must report "11" for the connection to be accepted; the version strings in the
     * lambdas are what is compared, not PROTO.
     */
    public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("vowforge", "main"),
            () -> "11", "11"::equals, "11"::equals);

    /**
     * Each counter is incremented at the start of its sender, before the null check, so it counts
     * attempts rather than packets actually sent.
     */
    public static int SYNC_CALLS = 0;
    public static int CHARGE_PACKETS = 0;
    public static int FX_SENT = 0;
    public static final int N_INFO = 0, N_ERROR = 1, N_SEALED = 2, N_SAVED = 3, N_DELETED = 4;
    public static int NOTICES = 0;

    /**
     * The numeric ids, not the order of these calls, identify each message on the wire, so an id
     * must match on both sides and must not be reused for another class.
     */
    public static void init() {
        CH.registerMessage(0, Action.class, Action::enc, Action::dec, Action::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CH.registerMessage(1, Sync.class, Sync::enc, Sync::dec, Sync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(4, Fx.class, Fx::enc, Fx::dec, Fx::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(3, EnhSync.class, EnhSync::enc, EnhSync::dec, EnhSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(5, ChargeFx.class, ChargeFx::enc, ChargeFx::dec, ChargeFx::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(7, LogSync.class, LogSync::enc, LogSync::dec, LogSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(6, RevealKey.class, RevealKey::enc, RevealKey::dec, RevealKey::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CH.registerMessage(8, Notice.class, Notice::enc, Notice::dec, Notice::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(2, PactSync.class, PactSync::enc, PactSync::dec, PactSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Limits are applied before anything is read, so the snapshot reflects the adjusted state.
     * Three packets go out in order: the main Sync, then the pact snapshot, then the enhancement
     * snapshot.
     */
    public static void sync(ServerPlayer p) {
        VowGameRules.applyLimits(p);
        SYNC_CALLS++;
        // Returns without sending when p.f_8906_ is null, but only after limits are applied and
        // the counter is bumped.
        if (p.f_8906_ == null) return;
        List<String[]> act = new ArrayList<>();
        List<String[]> tpl = new ArrayList<>();
        // Each row is [source or id, encoded spec]; Sync.pairs writes only these first two fields.
        for (VowData.Active a : VowData.actives(p)) act.add(new String[]{a.src(), a.spec().encode()});
        for (VowData.Template t : VowData.templates(p)) tpl.add(new String[]{t.id(), t.spec().encode()});
        CH.send(PacketDistributor.PLAYER.with(() -> p), new Sync(act, tpl,
                VowData.lockTicksLeft(p), VowData.maxVows(p), VowData.realGrade(p),
                VowData.technique(p),
                new ArrayList<>(VowData.unlocks(p)), VowData.visiblePremades(p),
                VowData.hiddenCount(p), VowData.creative(p), creativeOnly(p), VowData.needsEditIds(p),
                VowGameRules.stackScale(p),
                (VowGameRules.uniqueConditions(p) ? 1 : 0) | (VowGameRules.uniqueRestrictions(p) ? 2 : 0),
                VowData.pausedSrcs(p), Totals.limitsList()));
        CH.send(PacketDistributor.PLAYER.with(() -> p), pactSync(p));
        CH.send(PacketDistributor.PLAYER.with(() -> p), enhSync(p));
    }

    public static PactSync pactSync(ServerPlayer p) {
        List<String[]> cat = new ArrayList<>();
        List<String[]> act = new ArrayList<>();
        List<String[]> in = new ArrayList<>();
        List<String[]> out = new ArrayList<>();
        List<String> party = new ArrayList<>();
        // Game time in ticks; the remaining-time fields below divide tick differences by 20, so
        // 1200 ticks left becomes 60 seconds.
        long now = p.m_9236_().m_46467_();
        boolean cr = VowData.creative(p);
        int hidden = 0;
        for (Pacts.Pact d : Pacts.ALL.values()) {
            // Hidden pacts are only counted, never listed, so the client learns how many exist but
            // not which.
            if (!VowPacts.visible(p, d)) { hidden++; continue; }
            String ra = VowPacts.requirement(p, d, true);
            String rb = VowPacts.requirement(p, d, false);
            boolean co = false;
            if (cr) {
                // Re-check with the test-creative flag cleared to find pacts only creative makes available.
                CompoundTag pd = p.getPersistentData();
                // The flag's presence and value are saved so the finally block can put back
                // exactly what was there, including the case where the key never existed.
                boolean had = pd.m_128441_("vowforgeTestCreative");
                boolean old = pd.m_128471_("vowforgeTestCreative");
                pd.m_128379_("vowforgeTestCreative", false);
                try {
                    // A pact counts as creative-only when, with the flag cleared, it would still
                    // have an unmet requirement or would not be visible.
                    co = VowPacts.requirement(p, d, true) != null || !VowPacts.visible(p, d);
                } finally {
                    if (had) pd.m_128379_("vowforgeTestCreative", old);
                    else pd.m_128473_("vowforgeTestCreative");
                }
            }
            // Null requirements become "" because the row encoder writes every field as a string.
            cat.add(new String[]{d.id(), ra == null ? "" : ra, rb == null ? "" : rb, co ? "1" : ""});
        }
        for (VowPacts.Inst i : VowPacts.of(p.m_20148_())) {
            ServerPlayer o = p.f_8924_.m_6846_().m_11259_(i.partner(p.m_20148_()));
            // Remaining time is -1 when until is zero or negative, and otherwise never below zero;
            // for example until = now + 700 gives 35.
            act.add(new String[]{String.valueOf(i.id), i.pact, i.partnerName(p.m_20148_()),
                    i.isA(p.m_20148_()) ? "1" : "",
                    String.valueOf(i.until <= 0L ? -1L : Math.max(0L, (i.until - now) / 20L)),
                    o != null && o.m_9236_() == p.m_9236_() && o.m_20270_(p) <= 32.0F ? "1" : ""});
        }
        for (VowPacts.Proposal pr : VowPacts.incoming(p.m_20148_()))
            in.add(new String[]{String.valueOf(pr.id()), pr.fromName(), pr.pact(), pr.fromIsA() ? "" : "1",
                    String.valueOf(Math.max(0L, (pr.expires() - now) / 20L))});
        for (VowPacts.Proposal pr : VowPacts.outgoing(p.m_20148_()))
            out.add(new String[]{pr.toName(), pr.pact()});
        // Party lookup is optional; any failure leaves the list empty.
        try {
            Party slopParty = Parties.of(p);
            if (slopParty != null)
                for (ServerPlayer q : Parties.online(slopParty))
                    if (q != p) party.add(q.m_36316_().getName());
        } catch (Throwable ignored) {}
        // In creative mode, when no party members were found, every other online player is offered
        // instead.
        if (party.isEmpty() && cr)
            for (ServerPlayer q : p.f_8924_.m_6846_().m_11314_())
                if (q != p) party.add(q.m_36316_().getName());
        return new PactSync(cat, hidden, act, in, out, party);
    }

    /**
     * Broadcast to p and to everyone tracking p; the kind is narrowed to a byte when the record is
     * built.
     */
    public record ChargeFx(int entityId, byte kind, long startTick, boolean active) {
        static void enc(ChargeFx m, FriendlyByteBuf b) {
            b.m_130130_(m.entityId); b.writeByte(m.kind); b.m_130103_(m.startTick); b.writeBoolean(m.active);
        }
        static ChargeFx dec(FriendlyByteBuf b) {
            return new ChargeFx(b.m_130242_(), b.readByte(), b.m_130258_(), b.readBoolean());
        }
        static void handle(ChargeFx m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientHooks.charge(m.entityId, m.kind, m.startTick, m.active)));
            c.get().setPacketHandled(true);
        }
    }

    public static void chargeFx(ServerPlayer p, int kind, long startTick, boolean active) {
        CHARGE_PACKETS++;
        // Returns without sending when p.f_8906_ is null; any failure while sending is swallowed
        // so the caller is never interrupted.
        if (p.f_8906_ == null) return;
        try {
            CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                    new ChargeFx(p.m_19879_(), (byte) kind, startTick, active));
        } catch (Throwable ignored) {}
    }

    public record Fx(int kind) {
        static void enc(Fx m, FriendlyByteBuf b) { b.writeByte(m.kind); }
        static Fx dec(FriendlyByteBuf b) { return new Fx(b.readByte()); }
        static void handle(Fx m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Kind 2 opens the forge screen, 1 plays the break effect, and any other value
                // plays the pulse effect.
                if (m.kind == 2) ClientHooks.openForge();
                else if (m.kind == 1) VowFx.breakFx();
                else VowFx.pulse();
            }));
            c.get().setPacketHandled(true);
        }
    }

    public static void fx(ServerPlayer p, int kind) {
        FX_SENT++;
        if (p == null || p.f_8906_ == null) return;
        try { CH.send(PacketDistributor.PLAYER.with(() -> p), new Fx(kind)); } catch (Throwable ignored) {}
    }

    public static EnhSync enhSync(ServerPlayer p) {
        // A null requirement is sent as "" since the string field cannot carry null.
        String req = com.drabetro.vowforge.server.EnhanceCap.requirement(p);
        return new EnhSync(VowEnhance.src(p), VowEnhance.level(p), VowEnhance.spent(p),
                VowEnhance.tp(p), req == null ? "" : req, VowData.creative(p));
    }

    public record EnhSync(String src, int level, long spent, int tp, String req, boolean creative) {
        static void enc(EnhSync m, FriendlyByteBuf b) {
            // The 64 and 256 limits on src and req must match the limits used in dec, or strings
            // accepted on one side are rejected on the other.
            b.m_130072_(m.src, 64); b.m_130130_(m.level); b.m_130103_(m.spent);
            b.m_130130_(m.tp); b.m_130072_(m.req, 256); b.writeBoolean(m.creative);
        }
        static EnhSync dec(FriendlyByteBuf b) {
            return new EnhSync(b.m_130136_(64), b.m_130242_(), b.m_130258_(), b.m_130242_(),
                    b.m_130136_(256), b.readBoolean());
        }
        static void handle(EnhSync m, Supplier<NetworkEvent.Context> c) {
            // The whole record replaces EnhClient.state; nothing is merged.
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> EnhClient.state = m));
            c.get().setPacketHandled(true);
        }
    }

    /** Writes a list of string rows, each row prefixed by its length. */
    private static void rows(FriendlyByteBuf b, List<String[]> l) {
        // Each row is written as its field count followed by the fields, each at most 256
        // characters.
        b.m_130130_(l.size());
        for (String[] r : l) { b.m_130130_(r.length); for (String x : r) b.m_130072_(x, 256); }
    }

    private static List<String[]> rows(FriendlyByteBuf b) {
        // Reading caps the row count at 256 and fields per row at 16, so a bad count cannot make
        // the reader allocate without bound.
        int n = Math.min(b.m_130242_(), 256); List<String[]> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int k = Math.min(b.m_130242_(), 16); String[] r = new String[k];
            for (int j = 0; j < k; j++) r[j] = b.m_130136_(256);
            l.add(r);
        }
        return l;
    }

    /** catalog: [id, reqA, reqB, creativeOnly] ("" when none); active: [id, pact, partner, isA, remaining-secs or -1, near]; incoming: [id, fromName, pact, mineIsA, secs]; outgoing: [toName, pact]. */
    public record PactSync(List<String[]> catalog, int hidden, List<String[]> active,
                           List<String[]> incoming, List<String[]> outgoing, List<String> party) {
        static void enc(PactSync m, FriendlyByteBuf b) {
            rows(b, m.catalog); b.m_130130_(m.hidden); rows(b, m.active); rows(b, m.incoming); rows(b, m.outgoing);
            // The party names are written as a plain string list after the four row lists, and dec
            // must read them in this same order.
            b.m_236828_(m.party, (buf, s) -> buf.m_130070_(s));
        }
        static PactSync dec(FriendlyByteBuf b) {
            return new PactSync(rows(b), b.m_130242_(), rows(b), rows(b), rows(b),
                    b.m_236845_(buf -> buf.m_130277_()));
        }
        static void handle(PactSync m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> com.drabetro.vowforge.client.PactClient.onSync(m)));
            c.get().setPacketHandled(true);
        }
    }

    static List<String> creativeOnly(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        // Returns an empty list outside creative mode, so non-creative players never receive
        // creative-only ids.
        if (!VowData.creative(p)) return out;
        for (Premades.Premade pm : Premades.ALL.values()) {
            // Ids are prefixed "p:" for premades and "c:" for custom templates so both kinds can
            // share one list; premades also count when not strictly visible, templates only on an
            // unmet strict requirement.
            if (VowData.requirementStrict(p, "p:" + pm.id(), pm.spec()) != null
                    || !VowData.visibleStrict(p, pm)) out.add("p:" + pm.id());
        }
        for (VowData.Template t : VowData.templates(p))
            if (VowData.requirementStrict(p, "c:" + t.id(), t.spec()) != null) out.add("c:" + t.id());
        return out;
    }

    public record LogSync(List<VowLog.Entry> entries, List<String[]> rows) {
        static void enc(LogSync m, FriendlyByteBuf b) {
            // Each entry goes out as time, day, kind (at most 16 characters) and text (at most
            // 256).
            b.m_130130_(m.entries.size());
            for (VowLog.Entry e : m.entries) {
                b.writeLong(e.ms()); b.m_130130_(e.day());
                b.m_130072_(e.kind(), 16); b.m_130072_(e.text(), 256);
            }
            b.m_130130_(m.rows.size());
            for (String[] r : m.rows)
                for (int i = 0; i < 5; i++) b.m_130072_(r[i], 1024);
        }
        static LogSync dec(FriendlyByteBuf b) {
            // The decoder caps entries at 100 and summary rows at 512.
            int n = Math.min(b.m_130242_(), 100);
            List<VowLog.Entry> l = new ArrayList<>(n);
            for (int i = 0; i < n; i++) l.add(new VowLog.Entry(b.readLong(), b.m_130242_(), b.m_130136_(16), b.m_130136_(256)));
            int rn = Math.min(b.m_130242_(), 512);
            List<String[]> rows = new ArrayList<>(rn);
            for (int i = 0; i < rn; i++) {
                String[] r = new String[5];
                for (int j = 0; j < 5; j++) r[j] = b.m_130136_(1024);
                rows.add(r);
            }
            return new LogSync(l, rows);
        }
        static void handle(LogSync m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHooks.log(m.entries, m.rows)));
            c.get().setPacketHandled(true);
        }
    }

    public static void sendLog(ServerPlayer p, List<VowLog.Entry> entries) {
        CH.send(PacketDistributor.PLAYER.with(() -> p), new LogSync(entries, VowSummary.rows(p)));
    }

    public record RevealKey() {
        static void enc(RevealKey m, FriendlyByteBuf b) {}
        static RevealKey dec(FriendlyByteBuf b) { return new RevealKey(); }
        static void handle(RevealKey m, Supplier<NetworkEvent.Context> c) {
            // The sender is read on the network thread; the reveal itself and the resync run later
            // on the main thread.
            ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                // A resync is sent only when tryReveal returns null.
                if (p != null && VowConditions.tryReveal(p) == null) sync(p);
            });
            c.get().setPacketHandled(true);
        }
    }

    public record Notice(int kind, String text) {
        static void enc(Notice m, FriendlyByteBuf b) { b.writeByte(m.kind); b.m_130072_(m.text, 512); }
        static Notice dec(FriendlyByteBuf b) { return new Notice(b.readByte(), b.m_130136_(512)); }
        static void handle(Notice m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHooks.notice(m.kind, m.text)));
            c.get().setPacketHandled(true);
        }
    }

    /**
     * Holds the last notice as "kind:text", recorded even when the player is null or nothing is
     * sent.
     */
    public static String LAST_NOTICE = "";

    public static void notice(ServerPlayer p, int kind, String text) {
        NOTICES++;
        LAST_NOTICE = kind + ":" + text;
        if (p == null || p.f_8906_ == null) return;
        // Text is cut to 500 characters, below the 512 limit the decoder enforces.
        try { CH.send(PacketDistributor.PLAYER.with(() -> p), new Notice(kind, text.length() > 500 ? text.substring(0, 500) : text)); }
        catch (Throwable ignored) {}
    }

    /**
     * Kinds travel as their ordinal, so reordering or inserting constants changes what every
     * existing ordinal means on the wire.
     */
    public enum Kind { ACTIVATE, DISSOLVE, SAVE_TEMPLATE, DELETE_TEMPLATE, PROPOSE, ACCEPT, DECLINE, PACT_DISSOLVE, REVEAL, ENHANCE, LOG_OPEN, LOG_CLOSE, PACT_CANCEL }

    // a/b are untrusted client input and are validated before use.
    public record Action(Kind kind, String a, String b) {
        static void enc(Action m, FriendlyByteBuf buf) {
            buf.m_130068_(m.kind); buf.m_130072_(m.a, 64); buf.m_130072_(m.b, 512);
        }
        static Action dec(FriendlyByteBuf buf) {
            try {
                // All three fields are read before the ordinal is checked, so the buffer position
                // is the same on every path.
                int o = buf.m_130242_(); String a = buf.m_130136_(64); String b = buf.m_130136_(512);
                Kind[] ks = Kind.values();
                // With 13 kinds, valid ordinals are 0 to 12; for example 13 or -1 yields INVALID.
                if (o < 0 || o >= ks.length) { bad("ordinal " + o); return INVALID; }
                // Leftover bytes mean the packet does not match this layout, so they are skipped
                // and the packet is discarded.
                if (buf.isReadable()) { bad("trailing bytes " + buf.readableBytes()); buf.skipBytes(buf.readableBytes()); return INVALID; }
                return new Action(ks[o], a, b);
            } catch (RuntimeException e) { bad(e.toString()); buf.skipBytes(buf.readableBytes()); return INVALID; }
        }

        /**
         * Its null kind is what handle uses to drop the packet.
         */
        static final Action INVALID = new Action(null, "", "");

        static void bad(String why) {
            com.mojang.logging.LogUtils.getLogger().debug("[vowforge] ignoring malformed Action packet: {}", why);
        }
        private static Integer intArg(String s) {
            // Strings over 10 characters give null; for example "12345678901" is refused without
            // parsing, while "-5" parses and is then refused by the id < 0 checks.
            try { return s.length() > 10 ? null : Integer.valueOf(s); } // rejects overlong input before parsing
            catch (NumberFormatException e) { return null; }
        }
        static void handle(Action m, Supplier<NetworkEvent.Context> c) {
            ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                // Null checks guard against INVALID and any record built with missing fields.
                if (p == null || m.kind == null || m.a == null || m.b == null) return; // invalid or malformed packet
                try { handleKind(m, p); }
                catch (RuntimeException e) { bad(m.kind + " handler: " + e); }
            });
            c.get().setPacketHandled(true);
        }

        private static void handleKind(Action m, ServerPlayer p) {
            switch (m.kind) {
                case ACTIVATE -> VowUnique.activate(p, m.a);
                case DISSOLVE -> VowData.dissolveSrc(p, m.a, true);
                case SAVE_TEMPLATE -> VowUnique.saveTemplate(p, m.a, m.b);
                case DELETE_TEMPLATE -> VowData.deleteTemplate(p, m.a);
                case PROPOSE -> {
                    // The -1 limit keeps empty trailing parts; "name:B" gives ["name", "B"], and
                    // "name:" gives ["name", ""].
                    String[] x = m.b.split(":", -1);
                    if (x.length < 1 || x[0].isEmpty() || x[0].length() > 64) return;
                    // The last argument is false only when the second part is exactly "B"; "name",
                    // "name:" and "name:A" all pass true.
                    VowPacts.propose(p, m.a, x[0], x.length < 2 || !"B".equals(x[1]));
                }
                case ACCEPT -> { Integer id = intArg(m.a); if (id == null || id < 0) return; VowPacts.accept(p, id); }
                case DECLINE -> { Integer id = intArg(m.a); if (id == null || id < 0) return; VowPacts.decline(p, id); }
                case PACT_DISSOLVE -> { Integer id = intArg(m.a); if (id == null || id < 0) return; VowPacts.dissolve(p, id); }
                case REVEAL -> VowConditions.tryReveal(p);
                case LOG_OPEN -> VowLog.opened(p);
                case LOG_CLOSE -> VowLog.closed(p);
                case ENHANCE -> VowEnhance.enhance(p, m.a);
                case PACT_CANCEL -> VowPacts.cancel(p, m.a);
            }
            // Every kind except opening and closing the log triggers a full resync, even when the
            // case returned early on bad input only if it reached here; the early returns above
            // skip it.
            if (m.kind != Kind.LOG_OPEN && m.kind != Kind.LOG_CLOSE) sync(p);
        }
    }

    public record Sync(List<String[]> active, List<String[]> templates, int lockTicks,
                       int maxVows, int grade, int technique, List<String> unlocks,
                       List<String> visible, int hiddenCount, boolean creative,
                       List<String> creativeOnly, List<String> needsEdit, int stackScale, int ruleFlags,
                       List<String> paused, List<Integer> limits) {

        private static void pairs(FriendlyByteBuf b, List<String[]> l) {
            b.m_130130_(l.size());
            // Only the first two fields of each array are written, limited to 64 and 512
            // characters.
            for (String[] s : l) { b.m_130072_(s[0], 64); b.m_130072_(s[1], 512); }
        }
        private static List<String[]> pairs(FriendlyByteBuf b) {
            // At most 64 pairs are read.
            int n = Math.min(b.m_130242_(), 64); List<String[]> l = new ArrayList<>();
            for (int i = 0; i < n; i++) l.add(new String[]{b.m_130136_(64), b.m_130136_(512)});
            return l;
        }

        static void enc(Sync m, FriendlyByteBuf b) {
            pairs(b, m.active);
            pairs(b, m.templates);
            b.m_130130_(m.lockTicks); b.m_130130_(m.maxVows);
            b.m_130130_(m.grade); b.writeInt(m.technique);
            b.m_236828_(m.unlocks, (buf, s) -> buf.m_130070_(s));
            b.m_236828_(m.visible, (buf, s) -> buf.m_130070_(s));
            b.m_130130_(m.hiddenCount); b.writeBoolean(m.creative);
            b.m_236828_(m.creativeOnly, (buf, s) -> buf.m_130070_(s));
            b.m_236828_(m.needsEdit, (buf, s) -> buf.m_130070_(s));
            // ruleFlags packs two booleans: bit 1 for unique conditions, bit 2 for unique
            // restrictions, so both on gives 3.
            b.m_130130_(m.stackScale); b.m_130130_(m.ruleFlags);
            b.m_236828_(m.paused, (buf, s) -> buf.m_130070_(s));
            b.m_236828_(m.limits, (buf, n) -> buf.m_130130_(n));
        }

        static Sync dec(FriendlyByteBuf b) {
            // Field reads must follow the exact order enc writes them in, since the constructor
            // arguments are evaluated left to right.
            return new Sync(pairs(b), pairs(b),
                    b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readInt(),
                    b.m_236845_(buf -> buf.m_130277_()), b.m_236845_(buf -> buf.m_130277_()),
                    b.m_130242_(), b.readBoolean(),
                    b.m_236845_(buf -> buf.m_130277_()), b.m_236845_(buf -> buf.m_130277_()),
                    b.m_130242_(), b.m_130242_(), b.m_236845_(buf -> buf.m_130277_()), b.m_236845_(buf -> buf.m_130242_()));
        }

        static void handle(Sync m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHooks.onSync(m)));
            c.get().setPacketHandled(true);
        }
    }
}
