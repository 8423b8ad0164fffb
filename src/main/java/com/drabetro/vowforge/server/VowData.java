package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.StackCaps;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.Uniqueness;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.core.VowHolds;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class VowData {

    public static final int MAX_VOWS = 6;
    static final int LEGACY_VOWS = 3;          // most migrated vows made active
    public static final int MAX_TEMPLATES = 12;

    /**
     * 6000 ticks is 5 min at 20 ticks per second.
     */
    public static final int DISSOLVE_LOCK = 6000;
    /**
     * 3600 ticks is 3 min.
     */
    public static final int BREACH_LOCK = 3600;

    private static final String KEY = "vowforge";
    private static final Map<UUID, Totals> CACHE = new HashMap<>();

    /**
     * strip drops the parts that start with one of these ids followed by ':'.
     */
    static final List<String> REMOVED = List.of("CURSED_HUNGER");

    /**
     * Per-player memoized actives, valid while the cached entry belongs to the
     * same Player object; invalidate() drops it on every change.
     * PERF_LEGACY bypasses this cache and the grade cache.
     */
    private static final Map<UUID, Object[]> ACT_CACHE = new HashMap<>();
    public static boolean PERF_LEGACY = false;

    /**
     * Every read and write goes through here, so both migrations run on each access; each returns
     * at once when "v" is already at its version. migrate must run before migrateV3, which reads
     * the v2 "active" and "templates" lists. A fresh tag passes through both and ends at v3 with
     * empty lists.
     */
    static CompoundTag root(Player p) {
        var pd = p.getPersistentData();
        if (!pd.m_128441_(Player.PERSISTED_NBT_TAG))
            pd.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        var persisted = pd.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(KEY)) persisted.m_128365_(KEY, new CompoundTag());
        var r = persisted.m_128469_(KEY);
        migrate(r);
        migrateV3(r);
        return r;
    }

    /**
     * v1 → v2: the flat "vows" list becomes the new format — every valid
     * old vow is a custom vow, and up to 3 of them are also ACTIVE.
     */
    static void migrate(CompoundTag r) {
        // Old entries that fail to decode are skipped without using an id, so ids run from 1 to n
        // over the valid vows and nextId ends at n+1. Only the first LEGACY_VOWS valid vows become
        // active, each under "c:" plus its template id. The list types 8 and 10 are the NBT ids
        // for string and compound.
        if (r.m_128451_("v") >= 2) return;
        ListTag old = r.m_128437_("vows", 8);
        ListTag active = new ListTag(), templates = new ListTag();
        int next = 1;
        for (int i = 0; i < old.size(); i++) {
            VowSpec s = VowSpec.decode(old.m_128778_(i));
            if (s == null) continue;
            String id = String.valueOf(next++);
            var t = new CompoundTag();
            t.m_128359_("id", id);
            t.m_128359_("spec", s.encode());
            templates.add(t);
            if (active.size() < LEGACY_VOWS) {
                var a = new CompoundTag();
                a.m_128359_("src", "c:" + id);
                a.m_128359_("spec", s.encode());
                active.add(a);
            }
        }
        r.m_128473_("vows");
        r.m_128365_("active", active);
        r.m_128365_("templates", templates);
        r.m_128405_("nextId", next);
        r.m_128405_("v", 2);
    }

    /** Drop REMOVED part ids from an encoded vow string. */
    private static String strip(String enc) {
        // Only the text after the first '|' is filtered, and a string without '|' comes back
        // unchanged. Example: "N|A:1,CURSED_HUNGER:2,B:3" becomes "N|A:1,B:3". A part is dropped
        // only when it starts with a removed id followed by ':'. Empty parts are dropped too, so
        // the result can differ from the input even when nothing was removed.
        int bar = enc.indexOf('|');
        if (bar < 0) return enc;
        var sb = new StringBuilder(enc.substring(0, bar + 1));
        boolean first = true;
        for (String part : enc.substring(bar + 1).split(",")) {
            if (part.isEmpty()) continue;
            boolean removed = REMOVED.stream().anyMatch(r -> part.startsWith(r + ":"));
            if (removed) continue;
            if (!first) sb.append(',');
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }

    /**
     * v2 → v3 (Cursed Hunger removed): strip removed parts, revalidate, flag
     * templates that no longer hold together and deactivate such active vows.
     */
    static void migrateV3(CompoundTag r) {
        // A changed template is kept and only flagged, since it can still be edited. Active
        // premades take their current spec from code, and a premade id that is no longer known is
        // dropped without a note. An active custom vow stays if its text is unchanged or its
        // stripped spec still validates; otherwise it is dropped and noted.
        if (r.m_128451_("v") >= 3) return;
        List<String> notes = new ArrayList<>();
        ListTag tpl = r.m_128437_("templates", 10);
        for (int i = 0; i < tpl.size(); i++) {
            var t = tpl.m_128728_(i);
            String enc = t.m_128461_("spec");
            String ne = strip(enc);
            if (ne.equals(enc)) continue;
            t.m_128359_("spec", ne);
            VowSpec v = VowSpec.decode(ne);
            if (v == null || v.validate() != null) {
                t.m_128379_("needsEdit", true);
                notes.add("\"" + (v == null ? "?" : v.name.trim()) + "\" needs edits");
            }
        }
        ListTag act = r.m_128437_("active", 10), keep = new ListTag();
        for (int i = 0; i < act.size(); i++) {
            var a = act.m_128728_(i);
            String src = a.m_128461_("src"), enc = a.m_128461_("spec");
            if (src.startsWith("p:")) {
                var pm = Premades.get(src.substring(2));
                if (pm != null) { a.m_128359_("spec", pm.spec().encode()); keep.add(a); }
                continue; // premades are re-resolved from code
            }
            String ne = strip(enc);
            VowSpec v = VowSpec.decode(ne);
            // An unchanged entry is kept even if it fails to decode; decodeActives skips it later.
            if (ne.equals(enc) || (v != null && v.validate() == null)) {
                a.m_128359_("spec", ne);
                keep.add(a);
            } else {
                notes.add("\"" + (v == null ? "?" : v.name.trim()) + "\" was deactivated");
            }
        }
        r.m_128365_("active", keep);
        if (!notes.isEmpty()) r.m_128359_("migrationNotice",
                "Cursed Hunger was removed. " + String.join(", ", notes) + ".");
        r.m_128405_("v", 3);
    }

    /** Whether a custom template is flagged as needing edits. */
    public static boolean needsEdit(Player p, String id) {
        // The first template with that id decides; an unknown id gives false.
        var l = root(p).m_128437_("templates", 10);
        for (int i = 0; i < l.size(); i++)
            if (l.m_128728_(i).m_128461_("id").equals(id))
                return l.m_128728_(i).m_128471_("needsEdit");
        return false;
    }

    /** The ACTIVE set: ordered sources + their specs (premade vows re-resolve live). */
    public static List<Active> actives(Player p) {
        if (PERF_LEGACY) return decodeActives(p);
        // cache[0] is the Player object the list was decoded for
        Object[] c = ACT_CACHE.get(p.m_20148_());
        // The entry is reused only for the identical Player object. A new object for the same
        // UUID, such as after a respawn, misses and decodes again.
        if (c != null && c[0] == p)
            return (List<Active>) c[1];
        // The cached list is immutable and shared between calls, so callers copy it before
        // changing the set.
        List<Active> l = List.copyOf(decodeActives(p));
        ACT_CACHE.put(p.m_20148_(), new Object[]{p, l});
        return l;
    }

    private static List<Active> decodeActives(Player p) {
        var l = root(p).m_128437_("active", 10);
        var out = new ArrayList<Active>();
        for (int i = 0; i < l.size(); i++) {
            String src = l.m_128728_(i).m_128461_("src");
            // Premades take their spec from code, and the stored spec is used only when the
            // premade id is unknown. Entries that fail to decode are skipped, but they stay in NBT
            // until the next storeActive rewrites the list.
            var pm = src.startsWith("p:") ? Premades.get(src.substring(2)) : null;
            String enc = pm != null
                    ? pm.spec().encode()
                    : l.m_128728_(i).m_128461_("spec");
            var s = VowSpec.decode(enc);
            if (s != null) out.add(new Active(src, s));
        }
        return out;
    }

    /** Re-resolve active premade vows from current code and persist changed
     *  specs. Returns the names that changed. */
    public static List<String> refreshPremades(ServerPlayer p) {
        var changed = new ArrayList<String>();
        // This edits the entries of the list held in the tag, so new specs are stored without
        // putting the list back. Caches are dropped only if something changed.
        var l = root(p).m_128437_("active", 10);
        for (int i = 0; i < l.size(); i++) {
            var a = l.m_128728_(i);
            String src = a.m_128461_("src");
            var pm = src.startsWith("p:") ? Premades.get(src.substring(2)) : null;
            if (pm == null) continue;
            String enc = pm.spec().encode();
            if (enc.equals(a.m_128461_("spec"))) continue;
            a.m_128359_("spec", enc);
            changed.add(pm.spec().name.trim());
        }
        if (!changed.isEmpty()) invalidate(p);
        return changed;
    }

    public static List<VowSpec> vows(Player p) {
        return actives(p).stream().map(Active::spec).toList();
    }

    /** The player's cursed technique; -1 if unavailable. */
    public static int technique(Player p) {
        // A player without the capability gives -1; the stored value is rounded to the nearest
        // int.
        return p.getCapability(net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(d -> (int) Math.round(d.PlayerCurseTechnique)).orElse(-1);
    }

    /** Sorcerer grade from JJK's advancements, 7..1 (0 if none). */
    private static final String[] GRADE_IDS = {"", "4", "3", "2_semi", "2", "1_semi", "1", "special"};
    /* Cached per game second and player instance: an uncached lookup checks
     * up to 7 advancements. */
    private static final Map<UUID, long[]> GRADE_CACHE = new HashMap<>();
    private static final net.minecraft.resources.ResourceLocation[] GRADE_RL = new net.minecraft.resources.ResourceLocation[8];

    public static int grade(Player p) {
        // Test override: pin the grade without granting advancements.
        if (p instanceof ServerPlayer sp0 && sp0.getPersistentData().m_128441_("vowforgeTestGrade"))
            return sp0.getPersistentData().m_128451_("vowforgeTestGrade");
        // Without f_8924_ the grade is unknown and 0 is returned.
        if (p instanceof ServerPlayer sp && sp.f_8924_ != null) {
            if (PERF_LEGACY) return gradeUncached(sp);
            long sec = sp.m_9236_().m_46467_() / 20;
            var c = GRADE_CACHE.get(sp.m_20148_());
            // The value is reused only within the same game second and for the same player
            // instance. Example: ticks 12340 to 12359 all map to second 617.
            if (c != null && c[0] == sec && c[2] == System.identityHashCode(sp)) return (int) c[1];
            int g = gradeUncached(sp);
            GRADE_CACHE.put(sp.m_20148_(), new long[]{sec, g, System.identityHashCode(sp)});
            return g;
        }
        return 0; // client-side, unknown
    }

    private static int gradeUncached(ServerPlayer sp) {
        // Grades are checked from the top down, so the highest completed grade wins. Index 0 is
        // never checked, and a player with none of the advancements gets 0.
        for (int i = 7; i > 0; i--) {
            // Each location is built once and then reused. Example: i=3 gives
            // "jujutsucraft:sorcerer_grade_2_semi".
            if (GRADE_RL[i] == null)
                GRADE_RL[i] = new net.minecraft.resources.ResourceLocation("jujutsucraft", "sorcerer_grade_" + GRADE_IDS[i]);
            var adv = sp.f_8924_.m_129889_().m_136041_(GRADE_RL[i]);
            if (adv != null && sp.m_8960_().m_135996_(adv).m_8193_()) return i;
        }
        return 0;
    }

    public static Set<String> unlocks(Player p) {
        var l = root(p).m_128437_("unlocks", 8);
        // Keeps the stored order and drops duplicates.
        var out = new LinkedHashSet<String>();
        for (int i = 0; i < l.size(); i++) out.add(l.m_128778_(i));
        return out;
    }

    /** Grant an unlock; true if newly granted. */
    public static boolean grantUnlock(ServerPlayer p, String id, boolean announce) {
        var u = unlocks(p);
        // A duplicate grant returns false and writes nothing.
        if (!u.add(id)) return false;
        storeUnlocks(p, u);
        var un = Unlocks.get(id);
        // An id that Unlocks does not know is still granted, just not announced.
        if (announce && un != null)
            p.m_213846_(Component.m_237113_("[Vow Forge] Unlocked: " + un.title()
                            + ". New vow available.")
                    .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        return true;
    }

    public static boolean revokeUnlock(ServerPlayer p, String id) {
        var u = unlocks(p);
        if (!u.remove(id)) return false;
        storeUnlocks(p, u);
        return true;
    }

    /**
     * Each change refreshes effects and syncs, but the caches are not dropped here.
     */
    private static void storeUnlocks(ServerPlayer p, Set<String> u) {
        var l = new ListTag();
        for (String s : u) l.add(StringTag.m_129297_(s));
        root(p).m_128365_("unlocks", l);
        VowEffects.refresh(p);
        Net.sync(p);
    }

    /** Effective grade: the creative bypass counts as the top grade. */
    public static int effGrade(Player p) {
        if (creative(p)) return 7;
        return realGrade(p);
    }

    /** Real grade plus any pact grade boost, capped at 7. */
    public static int realGrade(Player p) {
        if (VowConfig.ignoreGrades()) return 7; // config override
        int boost = p instanceof ServerPlayer sp ? VowPacts.gradeBoost(sp) : 0;
        // A player with no grade counts as grade 1 before the boost. Example: grade 0 with boost 2
        // gives 3, and grade 6 with boost 3 is capped at 7.
        return Math.min(7, Math.max(1, grade(p)) + boost);
    }

    /** Whether a premade is visible to this player. Creative sees all. */
    public static boolean visible(Player p, Premades.Premade pm) {
        if (creative(p)) return true;
        return visibleStrict(p, pm);
    }

    /** Creative bypass: the test flag if set, otherwise creative game mode. */
    public static boolean creative(Player p) {
        // When the test flag is present it decides in both directions, regardless of game mode.
        if (p.getPersistentData().m_128441_("vowforgeTestCreative"))
            return p.getPersistentData().m_128471_("vowforgeTestCreative");
        return p instanceof ServerPlayer sp && sp.f_8941_ != null
                && sp.f_8941_.m_9290_() == net.minecraft.world.level.GameType.CREATIVE;
    }

    /** Real visibility, no creative bypass. */
    public static boolean visibleStrict(Player p, Premades.Premade pm) {
        // An active premade stays visible even if its technique or unlock no longer qualifies.
        if (isActive(p, "p:" + pm.id())) return true;           // forged: always shown
        if (pm.exclusive() && !pm.allows(technique(p))) return false;
        return pm.unlock().isEmpty() || unlocks(p).contains(pm.unlock());
    }

    /** IDs of the premades visible to this player. */
    public static List<String> visiblePremades(Player p) {
        var out = new ArrayList<String>();
        for (var pm : Premades.ALL.values()) if (visible(p, pm)) out.add(pm.id());
        return out;
    }

    /** How many premade vows are hidden from this player. */
    public static int hiddenCount(Player p) {
        // The count covers all premades; active ones always count as visible.
        return Premades.ALL.size() - visiblePremades(p).size();
    }

    /** Minimum grade to activate a vow at all. */
    public static int specGrade(VowSpec s) {
        return Grading.specGrade(s);
    }

    /** Why this vow can't be active right now, or null. */
    public static String requirement(Player p, String src, VowSpec spec) {
        // Pauses are checked before the creative bypass, so a paused vow stays suspended in
        // creative mode.
        String pz = pausedReason(p, src);
        if (pz != null) return pz; // paused vows are suspended
        return creative(p) ? null // creative bypass
                : FollowerVows.requirementStrict(p, src, spec);
    }

    /**
     * The first block applies only to a hidden premade that is not already active. Premade checks
     * then run in order: technique, unlock, Heavenly Restriction, then grade. Returns null when
     * every check passes.
     */
    public static String requirementStrict(Player p, String src, VowSpec spec) {
        // a hidden technique-exclusive premade names the technique it needs
        if (src.startsWith("p:") && Premades.get(src.substring(2)) != null
                && !visibleStrict(p, Premades.get(src.substring(2)))
                && !isActive(p, src)) {
            var pm0 = Premades.get(src.substring(2));
            if (pm0.exclusive() && !pm0.allows(technique(p)))
                return "Requires: " + pm0.techName();
        }
        int need = specGrade(spec);
        // Custom vows also need their slot grade; premades add their requiredGrade below instead.
        if (!src.startsWith("p:")) need = Math.max(need, Grading.slotGrade(spec));
        if (src.startsWith("p:")) {
            var pm = Premades.get(src.substring(2));
            if (pm != null) {
                if (!pm.allows(technique(p))) return "Requires: " + pm.techName();
                if (!pm.unlock().isEmpty() && !unlocks(p).contains(pm.unlock()))
                    return "Requires: " + Unlocks.get(pm.unlock()).how();
                if (pm.hrTier() > 0 && technique(p) == -1)
                    return "Requires: no innate Heavenly Restriction";
                need = Math.max(need, pm.requiredGrade());
            }
        }
        int g = realGrade(p);
        return g < need ? "Requires: " + Grading.gradeName(need) : null;
    }

    /**
     * Flags every custom template whose strict requirement now fails with
     * needsEdit. Returns the flagged names.
     */
    public static List<String> flagOverGrade(ServerPlayer p) {
        // This only sets flags, so a template that now passes keeps any flag it already had.
        // Nothing is synced here.
        var names = new ArrayList<String>();
        var l = root(p).m_128437_("templates", 10);
        for (int i = 0; i < l.size(); i++) {
            var c = l.m_128728_(i);
            var s = VowSpec.decode(c.m_128461_("spec"));
            if (s == null) continue;
            if (requirementStrict(p, "c:" + c.m_128461_("id"), s) != null) {
                c.m_128379_("needsEdit", true);
                names.add(s.name.trim());
            }
        }
        return names;
    }

    /** Template ids flagged as needing edits. */
    public static List<String> needsEditIds(Player p) {
        var out = new ArrayList<String>();
        var l = root(p).m_128437_("templates", 10);
        for (int i = 0; i < l.size(); i++) if (l.m_128728_(i).m_128471_("needsEdit"))
            out.add(l.m_128728_(i).m_128461_("id"));
        return out;
    }

    /** Suspended = active, but its requirement currently fails. */
    public static boolean suspended(Player p, String src) {
        // The first active entry with that source decides.
        for (var a : actives(p)) if (a.src.equals(src)) return requirement(p, src, a.spec) != null;
        return false;
    }

    /** The vows whose effects are actually live this tick. */
    public static List<Active> effectiveActives(Player p) {
        return actives(p).stream().filter(a -> requirement(p, a.src, a.spec) == null).toList();
    }

    public static List<VowSpec> effectiveVows(Player p) {
        return actives(p).stream().filter(a -> requirement(p, a.src, a.spec) == null)
                .map(Active::spec).toList();
    }

    public static List<Template> templates(Player p) {
        var l = root(p).m_128437_("templates", 10);
        var out = new ArrayList<Template>();
        for (int i = 0; i < l.size(); i++) {
            var s = VowSpec.decode(l.m_128728_(i).m_128461_("spec"));
            if (s != null) out.add(new Template(l.m_128728_(i).m_128461_("id"), s));
        }
        return out;
    }

    public static boolean isActive(Player p, String src) {
        return actives(p).stream().anyMatch(a -> a.src.equals(src));
    }

    /** Ticks of forge lock remaining. */
    public static int lockTicksLeft(Player p) {
        // With the break-timer rule off, nothing is locked even if a lockUntil is stored.
        if (!VowGameRules.breakTimer(p)) return 0; // breaking-timer toggle
        // A missing lockUntil reads as 0 and gives 0. Example: lockUntil 10000 at game time 9400
        // leaves 600 ticks, which is 30 s.
        return (int) Math.max(0, root(p).m_128454_("lockUntil") - p.m_9236_().m_46467_());
    }

    private static void storeActive(ServerPlayer p, List<Active> list) {
        var l = new ListTag();
        for (var a : list) {
            var c = new CompoundTag();
            c.m_128359_("src", a.src);
            c.m_128359_("spec", a.spec.encode());
            l.add(c);
        }
        root(p).m_128365_("active", l);
        // prune pause markers for vows that left the set
        var pz = root(p).m_128469_("paused");
        // The keys are copied first because entries are removed from the tag during the loop.
        for (String k : new ArrayList<>(pz.m_128431_()))
            if (list.stream().noneMatch(a -> a.src.equals(k))) pz.m_128473_(k);
        // Caches are dropped before reconcile so that it reads the new set. When the paused set
        // changes, reconcile refreshes and syncs itself; otherwise that is done here, so each
        // store refreshes once.
        invalidate(p);
        if (!reconcile(p, true)) { VowEffects.refresh(p); Net.sync(p); }
    }

    private static void storeTemplates(ServerPlayer p, List<Template> list) {
        storeTemplates(p, list, null);
    }

    private static void storeTemplates(ServerPlayer p, List<Template> list,
            String edited) {
        // existing needsEdit flags are kept, except on the template just edited
        var keep = new HashSet<>(needsEditIds(p));
        if (edited != null) keep.remove(edited);
        var l = new ListTag();
        for (var t : list) {
            var c = new CompoundTag();
            c.m_128359_("id", t.id);
            c.m_128359_("spec", t.spec.encode());
            // Invalid templates are always flagged. The template just edited loses its old flag
            // unless it is still invalid.
            if (t.spec.validate() != null || keep.contains(t.id))
                c.m_128379_("needsEdit", true);
            l.add(c);
        }
        root(p).m_128365_("templates", l);
        Net.sync(p);
    }

    /**
     * Base ticks are scaled by the config multiplier and by 1 + 0.5 per harshness level. Example:
     * 6000 ticks with multiplier 1.0 and harshness 2 give 12000 ticks, which is 10 min.
     */
    private static void lock(Player p, int ticks) {
        if (!VowGameRules.breakTimer(p)) return;
        // global mult + the harshness dial (+50%/level)
        ticks = (int) Math.round(ticks * VowConfig.lockMult()
                * (1 + 0.5 * VowGameRules.harshness(p)));
        // If scaling brings the ticks to zero or below, for example with a multiplier of 0, no
        // lock is set.
        if (ticks <= 0) return;
        // The later end time is kept, so a new lock never shortens one already running.
        root(p).m_128356_("lockUntil", Math.max(root(p).m_128454_("lockUntil"),
                p.m_9236_().m_46467_() + ticks));
    }

    /**
     * Drops all three caches for this UUID, so the next read decodes again.
     */
    public static void invalidate(Player p) {
        CACHE.remove(p.m_20148_());
        ACT_CACHE.remove(p.m_20148_());
        GRADE_CACHE.remove(p.m_20148_());
    }

    public static boolean isNight(Player p) {
        // Night is day time 13000 to 22999 within each 24000-tick day. Example: 37000 maps to
        // 13000, which is night.
        long t = p.m_9236_().m_46468_() % 24000;
        return t >= 13000 && t < 23000;
    }

    private static String fail(ServerPlayer p, String err) {
        Net.notice(p, Net.N_ERROR, err);
        Net.sync(p);
        return err;
    }

    /**
     * Only "p:" and "c:" sources resolve; "x:" and any other prefix give null.
     */
    public static VowSpec resolve(Player p, String src) {
        if (src.startsWith("p:")) {
            var pm = Premades.get(src.substring(2));
            return pm == null ? null : pm.spec();
        }
        if (src.startsWith("c:")) {
            for (var t : templates(p)) if (t.id.equals(src.substring(2))) return t.spec;
        }
        return null;
    }

    /** Activate a stored vow (template or premade). */
    public static String activate(ServerPlayer p, String src) {
        // These checks come before seal, which runs validation and the requirement again.
        var s = resolve(p, src);
        if (s == null) return fail(p, "Unknown vow");
        if (isActive(p, src)) return fail(p, "That vow is already active");
        // A hidden premade fails as "Unknown vow", the same as a missing one.
        if (src.startsWith("p:") && Premades.get(src.substring(2)) != null
                && !visible(p, Premades.get(src.substring(2))))
            return fail(p, "Unknown vow"); // hidden premade
        String req = requirement(p, src, s);
        if (req != null) return fail(p, req);
        // only one Heavenly Restriction premade may be active at once
        var pmA = src.startsWith("p:") ? Premades.get(src.substring(2)) : null;
        if (pmA != null && pmA.hrTier() > 0)
            for (var o : actives(p)) {
                var pm2 = o.src.startsWith("p:") ? Premades.get(o.src.substring(2)) : null;
                if (pm2 != null && pm2.hrTier() > 0)
                    return fail(p, "Only one Heavenly Restriction vow at a time");
            }
        return seal(p, src, s);
    }

    /** Forge an encoded vow directly, under a fresh "x:" source. */
    public static String tryForge(ServerPlayer p, String encoded) {
        var s = VowSpec.decode(encoded);
        if (s == null) return fail(p, "Malformed vow");
        var r = root(p);
        // The id is used up even if sealing fails. Because "x:" sources and template ids share one
        // counter, each number is handed out once. A missing nextId gives "x:0".
        int n = r.m_128451_("nextId");
        r.m_128405_("nextId", n + 1);
        return seal(p, "x:" + n, s);
    }

    /**
     * Checks run in a fixed order: validation, premade-only effects, slot grade, requirement, vow
     * cap, limit-break, uniqueness, break permanence, dead drawback points, and forge lock. The
     * first failure is reported. Worked tolerance: with 10 benefit points, 12 restriction points
     * and 4 dead points, a custom vow is refused because 10 > 8, while a premade compares 10 with
     * 11 and passes. The dead-point count starts from the pacts and adds the unpaused actives.
     */
    private static String seal(ServerPlayer p, String src, VowSpec s) {
        // Premades use their own validation only while their spec is the
        // canonical one; otherwise the spec is validated normally.
        var pmS = src.startsWith("p:") ? Premades.get(src.substring(2)) : null;
        // A premade's own validation applies only while its spec is the canonical one. An altered
        // premade spec is validated normally, with the premade's overBudget flag passed in.
        String err = pmS != null && s.encode().equals(pmS.spec().encode())
                ? pmS.validate()
                : s.validate(pmS != null && pmS.overBudget());
        if (err == null && pmS == null && s.parts.keySet().stream().anyMatch(Comp::premadeOnly))
            err = "That effect only appears in premade vows";
        // slot grade check for non-premade vows
        if (err == null && pmS == null && !creative(p)) err = Grading.slotError(s, effGrade(p));
        if (err == null) err = requirement(p, src, s);
        if (err != null) return fail(p, err);
        var list = new ArrayList<>(actives(p));
        // The cap counts every active vow, paused ones included.
        int max = maxVows(p);
        if (list.size() >= max)
            return fail(p, "You hold " + list.size() + "/" + max + " vows ("
                    + Grading.gradeName(effGrade(p)) + " allows " + max
                    + "). Dissolve one first");
        // one limit-break vow at a time
        if (s.parts.keySet().stream().anyMatch(Comp::isLimitBreak)
                && list.stream().anyMatch(a -> a.spec.parts.keySet().stream().anyMatch(Comp::isLimitBreak)))
            return fail(p, "You can hold only one limit-break vow at a time");
        String dup = Uniqueness.conflict(entries(list), src, s,
                VowGameRules.uniqueConditions(p), VowGameRules.uniqueRestrictions(p));
        if (dup != null) return fail(p, dup);
        // a vow you broke stays broken when break permanence is on
        if (forbidden(p, src, s))
            return fail(p, "You broke this vow; it can never be re-forged"
                    + " (vowforgeBreakIsPermanent)");
        // drawback points that would count for nothing against the stack caps
        // of the unpaused actives plus pacts
        int dead = StackCaps.deadDrawbackPoints(list.stream()
                .filter(a -> pausedReason(p, a.src) == null)
                .map(a -> a.spec).collect(java.util.stream.Collectors.toCollection(
                        () -> new ArrayList<>(VowPacts.specs(p)))),
                s, effGrade(p), VowGameRules.stackScale(p));
        // premades get 3 points of tolerance
        if (dead > 0 && s.benefitPoints() > s.restrictionPoints() - dead
                + (pmS != null ? 3 : 0))
            return fail(p, "Your drawbacks already stack to their cap (2x one vow's"
                    + " max, or the -60% max HP / +150% cooldown floor, counting"
                    + " pacts): " + dead + " drawback points in this vow would"
                    + " count for nothing. Lower its benefits or dissolve"
                    + " another vow");
        // The lock is checked last, so every other error is reported first.
        int lock = lockTicksLeft(p);
        if (lock > 0) return fail(p, "Forge locked: " + VowLog.mmss(lock)
                + " left (you broke or dissolved a vow recently)");
        // sealed: record where and when, then store
        list.add(new Active(src, s));
        // The seal metadata is written before storeActive, which ends with the refresh and sync.
        var meta = new CompoundTag();
        meta.m_128356_("at", p.m_9236_().m_46467_());
        meta.m_128347_("x", p.m_20185_());
        meta.m_128347_("y", p.m_20186_());
        meta.m_128347_("z", p.m_20189_());
        meta.m_128359_("dim", p.m_9236_().m_46472_().m_135782_().toString());
        if (!root(p).m_128441_("meta")) root(p).m_128365_("meta", new CompoundTag());
        root(p).m_128469_("meta").m_128365_(src, meta);
        storeActive(p, list);
        Net.fx(p, 0);
        p.m_6330_(SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8f, 0.7f);
        Net.notice(p, Net.N_SEALED, "Vow sealed: " + s.name.trim());
        VowLog.add(p, "SEALED", "\"" + s.name.trim() + "\""
                + (src.startsWith("p:") ? " (premade)" : ""));
        return null;
    }

    public static String saveTemplate(ServerPlayer p, String id, String encoded) {
        var s = VowSpec.decode(encoded);
        if (s == null) return fail(p, "Malformed vow");
        String err = s.validate();
        if (err != null) return fail(p, err);
        String slot = Grading.slotError(s, effGrade(p));
        if (slot != null) return fail(p, slot);
        if (effGrade(p) < specGrade(s))
            return fail(p, "Requires: " + Grading.gradeName(specGrade(s)));
        // premade-only effects can't go into custom vows
        if (s.parts.keySet().stream().anyMatch(Comp::premadeOnly))
            return fail(p, "That effect only appears in premade vows");
        var list = new ArrayList<>(templates(p));
        // A non-empty id edits that template; a null or empty id adds a new one.
        if (id != null && !id.isEmpty()) {
            // an active custom vow can't be edited
            if (isActive(p, "c:" + id))
                return fail(p, "Dissolve the vow before editing it");
            int idx = -1;
            // If ids repeat, the last match is replaced.
            for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(id)) idx = i;
            if (idx < 0) return fail(p, "Unknown custom vow");
            list.set(idx, new Template(id, s));
        } else {
            if (list.size() >= MAX_TEMPLATES)
                return fail(p, "You can keep at most " + MAX_TEMPLATES + " custom vows");
            var r = root(p);
            // The floor of 1 keeps a missing counter from producing id 0.
            int n = Math.max(1, r.m_128451_("nextId"));
            r.m_128405_("nextId", n + 1);
            list.add(new Template(String.valueOf(n), s));
        }
        storeTemplates(p, list, id);
        Net.notice(p, Net.N_SAVED, "Saved custom vow: " + s.name.trim());
        return null;
    }

    public static String deleteTemplate(ServerPlayer p, String id) {
        if (isActive(p, "c:" + id)) return fail(p, "Dissolve the vow before deleting it");
        var list = new ArrayList<>(templates(p));
        String nm = list.stream().filter(t -> t.id.equals(id))
                .map(t -> t.spec.name.trim()).findFirst().orElse("");
        if (!list.removeIf(t -> t.id.equals(id))) return fail(p, "Unknown custom vow");
        storeTemplates(p, list);
        Net.notice(p, Net.N_DELETED, "Deleted custom vow: " + nm);
        return null;
    }

    /** Dissolve by source; false if not active. */
    public static boolean dissolveSrc(ServerPlayer p, String src, boolean penalty) {
        var list = actives(p);
        for (int i = 0; i < list.size(); i++) if (list.get(i).src.equals(src))
            return dissolve(p, i, penalty);
        return false;
    }

    /** Dissolve an active vow; penalty=false removes it without punishment. */
    public static boolean dissolve(ServerPlayer p, int index, boolean penalty) {
        // The index refers to the order of actives(p); dissolveSrc maps a source to it.
        var list = new ArrayList<>(actives(p));
        if (index < 0 || index >= list.size()) return false;
        var v = list.remove(index);
        // a paused vow has no effect: dissolving it is free
        if (penalty && pausedReason(p, v.src) != null) penalty = false;
        // an enhanced vow loses its enhancement when dissolved
        int enh = VowEnhance.levelOf(p, v.src);
        // The level is read before lose, so the log and the penalty use the level the vow had.
        if (enh > 0) VowEnhance.lose(p, "the vow was dissolved");
        storeActive(p, list);
        VowLog.add(p, penalty ? "DISSOLVED" : "DEACTIVATED", "\"" + v.spec.name.trim() + "\""
                + (enh > 0 ? " (enhanced +" + enh + ")" : "")
                + (penalty ? "" : " without penalty"));
        // enhancement raises the break potency
        if (penalty) punish(p, Enhance.breakPotency(potency(v), enh),
                "dissolving \"" + v.spec.name.trim() + "\""
                        + (enh > 0 ? " (enhanced +" + enh + ")" : ""));
        return true;
    }

    /** Breaks every active, unpaused vow carrying the Unarmed Oath clause. */
    public static void breach(ServerPlayer p, String reason) {
        breach(p, Comp.UNARMED_OATH, reason);
    }

    /** Breaks every active, unpaused vow carrying the given clause. */
    public static void breach(ServerPlayer p, Comp rule, String reason) {
        breachWhere(p, a -> a.spec.has(rule), reason);
    }

    /**
     * Breaks every active, unpaused vow matching `which` together, as one
     * transgression: one punishment at the strongest broken vow's potency.
     * With break permanence on, each broken vow is forbidden from re-forging.
     */
    public static void breachWhere(ServerPlayer p, java.util.function.Predicate<Active> which,
            String reason) {
        var list = new ArrayList<>(actives(p));
        var broken = list.stream()
                .filter(a -> pausedReason(p, a.src) == null) // paused vows can't break
                .filter(which).toList();
        if (broken.isEmpty()) return;      // no matching active vow: nothing breaks
        list.removeAll(broken);
        // enhancement is lost once, at the highest level among the broken vows
        int enh = broken.stream().mapToInt(a -> VowEnhance.levelOf(p, a.src)).max().orElse(0);
        if (enh > 0) VowEnhance.lose(p, "the vow was broken");
        storeActive(p, list);
        for (var b : broken) VowLog.add(p, "BROKEN", "\"" + b.spec.name.trim() + "\": " + reason);
        // Broken vows are forbidden only after they have left the active set.
        if (VowGameRules.breakPermanent(p))
            for (var b : broken) forbid(p, b.src, b.spec);
        // breaking adds a flat +10 potency on top of the strongest broken vow
        int pot = Enhance.breakPotency(broken.stream().mapToInt(VowData::potency).max().orElse(0),
                enh) + 10;
        // Example: broken potencies 30 and 45 give breakPotency(45, enh) + 10, applied as one
        // punishment.
        punish(p, pot, "breaking your vow (" + reason + ")");
    }

    /** Per-vow NBT metadata (seal time and position). */
    public static CompoundTag meta(Player p, String src) {
        // When the source has no meta, an empty tag is returned.
        return root(p).m_128469_("meta").m_128469_(src);
    }

    /** The effective concurrent-vow cap. */
    public static int maxVows(Player p) {
        return Grading.vowSlots(effGrade(p));
    }

    /** A fleeting vow timed out: removed without penalty, but the forge locks. */
    static void expire(ServerPlayer p, Active a) {
        var list = new ArrayList<>(actives(p));
        if (!list.removeIf(x -> x.src.equals(a.src))) return;
        if (VowEnhance.levelOf(p, a.src) > 0) VowEnhance.lose(p, "the vow expired");
        storeActive(p, list); // storeActive prunes paused[src]
        // 2 * 1200 = 2400 ticks, 2 min, before lock() applies its multipliers.
        lock(p, 2 * 1200);
        VowLog.add(p, "EXPIRED", "\"" + a.spec.name.trim() + "\" faded (Fleeting Vow); "
                + "forge locked " + VowLog.mmss(lockTicksLeft(p)));
        p.m_213846_(Component.m_237113_("[Vow Forge] \"" + a.spec.name.trim()
                + "\" was fleeting: it fades without penalty (forge locked 2 min).")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
    }

    /** The full break potency of an active vow. */
    public static int potency(Active a) {
        var pm = a.src.startsWith("p:") ? Premades.get(a.src.substring(2)) : null;
        return Penalty.vowPotency(a.spec, pm);
    }

    /** Raw potency of the last punishment, before harshness escalation. */
    public static int LAST_PUNISH_POTENCY = -1;

    /** Apply a broken oath's penalty at its potency. Returns the tier struck. */
    public static Penalty.Tier punish(ServerPlayer p, int potency, String what) {
        // The potency is stored before tier escalation and duration scaling.
        LAST_PUNISH_POTENCY = potency;
        int h = VowGameRules.harshness(p);          // & tier escalation
        var t = harshTier(potency, h);
        // Example: harshness 2 gives 1.5, so a 10 s weakness lasts 300 ticks. Curse and CE-lock
        // durations are not scaled by this.
        double dm = 1 + 0.25 * h;              // & longer durations
        // HP loss is a percent of max health and can never kill.
        hurtNonLethal(p, p.m_21233_() * t.hpPct() / 100f);
        // Tier levels count from 1, while effect amplifiers count from 0.
        Breaks.add(p, new MobEffectInstance(MobEffects.f_19613_, (int) (t.weakSec() * 20 * dm), t.weakLvl() - 1));
        if (t.slowSec() > 0)
            Breaks.add(p, new MobEffectInstance(MobEffects.f_19597_, (int) (t.slowSec() * 20 * dm), t.slowLvl() - 1));
        // harshness 3+ at tier 4+: both curses apply
        if (h >= 3 && t.n() >= 4) {
            Breaks.add(p, new MobEffectInstance(VowEffects.HOLLOWED.get(), t.curseSec() * 20, 0, false, true, true));
            Breaks.add(p, new MobEffectInstance(VowEffects.SEALED_TECHNIQUE.get(), t.curseSec() * 20, 0, false, true, true));
        }
        if (t.ceLockSec() > 0)
            Breaks.add(p, new MobEffectInstance(VowEffects.CE_LOCK.get(), t.ceLockSec() * 20, 0, false, true, true));
        if (t.curse() == Penalty.Curse.HOLLOWED)
            Breaks.add(p, new MobEffectInstance(VowEffects.HOLLOWED.get(), t.curseSec() * 20, 0, false, true, true));
        if (t.curse() == Penalty.Curse.SEALED)
            Breaks.add(p, new MobEffectInstance(VowEffects.SEALED_TECHNIQUE.get(), t.curseSec() * 20, 0, false, true, true));
        // The lockout uses the tier's seconds, and lock() then applies its own multipliers.
        lock(p, t.lockoutSec() * 20);
        VowLog.add(p, "PENALTY", "Break tier " + t.n() + " for " + what + ": " + t.summary()
                + (lockTicksLeft(p) > 0 ? "; forge locked " + VowLog.mmss(lockTicksLeft(p)) : ""));
        breakFeedback(p);
        Net.fx(p, 1);
        p.m_213846_(Component.m_237113_("[Vow Forge] The seal breaks: " + what + ". "
                + t.summary() + ".").m_130940_(
                t.n() >= 4 ? net.minecraft.ChatFormatting.DARK_RED
                        : net.minecraft.ChatFormatting.GOLD));
        Net.sync(p);
        return t;
    }

    /** Escalate a tier by `harshness` notches (0 = unchanged). Capped at the top tier. */
    public static Penalty.Tier harshTier(int potency, int h) {
        var T = Penalty.TIERS;
        var t = Penalty.forPotency(potency);
        int i = 0;
        // A tier not found in TIERS counts as index 0.
        for (int k = 0; k < T.length; k++) if (T[k] == t) i = k;
        // Negative harshness counts as 0. Example: with 6 tiers, tier index 3 and harshness 4 give
        // index 5, the top tier.
        return T[Math.min(T.length - 1, i + Math.max(0, h))];
    }

    /** Active set as uniqueness entries (declared order). */
    static List<Uniqueness.Entry> entries(List<Active> l) {
        return l.stream().map(a -> new Uniqueness.Entry(a.src, a.spec)).toList();
    }

    /** Why this vow is paused, or null. */
    public static String pausedReason(Player p, String src) {
        var pz = root(p).m_128469_("paused");
        return pz.m_128441_(src) ? "Paused: " + pz.m_128461_(src) : null;
    }

    public static List<String> pausedSrcs(Player p) {
        return new ArrayList<>(root(p).m_128469_("paused").m_128431_());
    }

    /**
     * Recompute which active vows are paused by the no-repeat rules (ranked
     * by enhancement level, then potency) and announce pause/resume changes.
     * Returns whether the paused set changed (callers must not double-refresh).
     */
    public static boolean reconcile(ServerPlayer p, boolean announce) {
        var list = actives(p);
        boolean uc = VowGameRules.uniqueConditions(p), ur = VowGameRules.uniqueRestrictions(p);
        // The rank key is enhancement level times 100000 plus potency, so any enhancement outranks
        // any potency below 100000. Example: level 1 with potency 40 scores 100040 and beats level
        // 0 with potency 99.
        var pause = VowHolds.toPause(entries(list), e -> VowEnhance.levelOf(p, e.src()) * 100000
                + potency(new Active(e.src(), e.spec())), uc, ur);
        var old = root(p).m_128469_("paused");
        var now = new CompoundTag();
        // reasons are computed against the vows that stay unpaused
        var kept = entries(list.stream().filter(a -> !pause.contains(a.src)).toList());
        // Reasons are checked only against the vows that stay unpaused. If no conflict is found
        // there, a generic reason is stored.
        for (var a : list) if (pause.contains(a.src)) {
            String why = VowHolds.conflict(kept, a.src, a.spec, uc, ur);
            now.m_128359_(a.src, why == null ? "breaks the no-repeat rules" : why);
        }
        // Tag equality compares every source and its reason, so a changed reason alone counts as a
        // change and is stored and synced.
        if (now.equals(old)) return false;
        root(p).m_128365_("paused", now);
        if (announce) for (var a : list) {
            boolean was = old.m_128441_(a.src), is = now.m_128441_(a.src);
            if (is && !was) {
                p.m_213846_(Component.m_237113_("[Vow Forge] \"" + a.spec.name.trim()
                        + "\" is paused (no penalty): " + now.m_128461_(a.src)
                        + ". Dissolve it for free, or dissolve the other vow to resume it.")
                        .m_130940_(net.minecraft.ChatFormatting.YELLOW));
                VowLog.add(p, "PAUSED", "\"" + a.spec.name.trim() + "\": "
                        + now.m_128461_(a.src));
            } else if (was && !is) {
                p.m_213846_(Component.m_237113_("[Vow Forge] \"" + a.spec.name.trim()
                        + "\" resumes.").m_130940_(net.minecraft.ChatFormatting.AQUA));
                VowLog.add(p, "RESUMED", "\"" + a.spec.name.trim() + "\"");
            }
        }
        invalidate(p);
        VowEffects.refresh(p);
        Net.sync(p);
        return true;
    }

    // ---- break-permanence forbidden registry ----------------------------

    // The forbidden identity of a vow, as defined by Uniqueness.identity.
    static String signature(String src, VowSpec s) {
        return Uniqueness.identity(src, s);
    }

    /** Is re-forging this vow refused? */
    public static boolean forbidden(Player p, String src, VowSpec s) {
        var l = root(p).m_128437_("forbidden", 8);
        // A match on either the source-specific or the source-free signature refuses, so a
        // forbidden spec stays refused under any new source.
        String a = signature(src, s), b = signature("", s);
        for (int i = 0; i < l.size(); i++) {
            String e = l.m_128778_(i);
            if (e.equals(a) || e.equals(b)) return true;
        }
        return false;
    }

    /** Permanently forbid a broken vow's identity (with and without its source). */
    static void forbid(Player p, String src, VowSpec s) {
        // The list is put back at the end because, when "forbidden" is absent, the fetched list is
        // a new one that the tag does not hold. Each of the two signatures is added at most once.
        var l = root(p).m_128437_("forbidden", 8);
        for (String sig : new String[]{signature(src, s), signature("", s)}) {
            boolean has = false;
            for (int i = 0; i < l.size(); i++) has |= l.m_128778_(i).equals(sig);
            if (!has) l.add(StringTag.m_129297_(sig));
        }
        root(p).m_128365_("forbidden", l);
    }

    /** Break feedback: a sound and a short status effect. Counts calls. */
    public static int FEEDBACK_COUNT = 0;
    public static void breakFeedback(ServerPlayer p) {
        FEEDBACK_COUNT++;
        p.m_6330_(SoundEvents.f_215750_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // 10 ticks is half a second.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 10, 0, false, false, true));
    }

    /** Damage that can never kill: clamps to current HP - 1. */
    static void hurtNonLethal(ServerPlayer p, float amount) {
        // Example: with 5 HP and an amount of 8, the damage is clamped to 4, leaving 1 HP. At 1 HP
        // or less nothing happens.
        float a = Math.min(amount, p.m_21223_() - 1f);
        if (a > 0) p.m_21153_(p.m_21223_() - a);
    }

    /** Admin reset. */
    public static void clear(ServerPlayer p) {
        // The lock, pauses and forbidden list are removed first; storeActive then stores an empty
        // set and reconciles. Unlocks, nextId and meta are kept.
        var r = root(p);
        r.m_128473_("lockUntil"); r.m_128473_("paused"); r.m_128473_("forbidden");
        VowEnhance.lose(p, "vows cleared");
        storeActive(p, new ArrayList<>());
        storeTemplates(p, new ArrayList<>());
    }

    /** An active vow: premades re-resolve from code, custom vows are their stored spec. */
    public record Active(String src, VowSpec spec) {}

    /** A stored (custom) vow. */
    public record Template(String id, VowSpec spec) {}
}
