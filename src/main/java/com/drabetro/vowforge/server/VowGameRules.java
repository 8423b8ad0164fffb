package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.core.Totals;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Game rules for vow behavior (operators can toggle via /gamerule). */
public final class VowGameRules {
    private VowGameRules() {}
    public static GameRules.Key<GameRules.BooleanValue> STACK_CAPS;
    public static GameRules.Key<GameRules.BooleanValue> GLOBAL_LIMITS;
    public static GameRules.Key<GameRules.BooleanValue> UNIQUE_CONDITIONS;
    public static GameRules.Key<GameRules.BooleanValue> UNIQUE_RESTRICTIONS;
    public static GameRules.Key<GameRules.BooleanValue> BREAK_TIMER;
    public static GameRules.Key<GameRules.BooleanValue> BREAK_PERMANENT;
    public static GameRules.Key<GameRules.BooleanValue> DEATH_BREAKS;
    public static GameRules.Key<GameRules.IntegerValue> STACK_CAP_SCALE;
    public static GameRules.Key<GameRules.IntegerValue> HARSHNESS;

    public static void register() {
        // STACK_CAPS is set by the first successful call, so later calls register nothing twice.
        if (STACK_CAPS != null) return;
        var cat = GameRules.Category.PLAYER;
        STACK_CAPS = GameRules.m_46189_("vowforgeStackCaps", cat, GameRules.BooleanValue.m_46250_(true));
        GLOBAL_LIMITS = GameRules.m_46189_("vowforgeGlobalLimits", cat, GameRules.BooleanValue.m_46250_(true));
        STACK_CAP_SCALE = GameRules.m_46189_("vowforgeStackCapScale", cat, GameRules.IntegerValue.m_46312_(100));
        UNIQUE_CONDITIONS = GameRules.m_46189_("vowforgeUniqueConditions", cat, GameRules.BooleanValue.m_46250_(true));
        UNIQUE_RESTRICTIONS = GameRules.m_46189_("vowforgeUniqueRestrictions", cat, GameRules.BooleanValue.m_46250_(true));
        BREAK_TIMER = GameRules.m_46189_("vowforgeBreakTimer", cat, GameRules.BooleanValue.m_46250_(true));
        HARSHNESS = GameRules.m_46189_("vowforgeHarshness", cat, GameRules.IntegerValue.m_46312_(0));
        BREAK_PERMANENT = GameRules.m_46189_("vowforgeBreakIsPermanent", cat, GameRules.BooleanValue.m_46250_(false));
        DEATH_BREAKS = GameRules.m_46189_("vowforgeDeathBreaksVows", cat, GameRules.BooleanValue.m_46250_(false));
    }

    /* ---- shared, NULL-SAFE rule lookups (one place, not ten copies) ---- */
    private static GameRules rules(Player p) {
        Level lv = p == null ? null : p.m_9236_();
        // A null player or level yields null, so each lookup falls back to its default.
        return lv == null ? null : lv.m_46469_();
    }
    private static boolean boolRule(Player p, GameRules.Key<GameRules.BooleanValue> k, boolean def) {
        GameRules r = rules(p);
        // A null key, before register has run, also falls back to the default.
        return r != null && k != null ? r.m_46207_(k) : def;
    }
    private static int intRule(Player p, GameRules.Key<GameRules.IntegerValue> k, int def) {
        GameRules r = rules(p);
        return r != null && k != null ? r.m_46215_(k) : def;
    }

    /** Clamped scaling-cap multiplier (10–1000%); 0 = caps off (no scaling at all). */
    public static int stackScale(Player p) {
        // 0 when caps are off. Otherwise clamped, so 5 becomes 10 and 5000 becomes 1000.
        return stackCaps(p) ? Math.max(10, Math.min(1000, intRule(p, STACK_CAP_SCALE, 100))) : 0;
    }
    public static boolean stackCaps(Player p) { return boolRule(p, STACK_CAPS, true); }
    public static boolean uniqueConditions(Player p) { return boolRule(p, UNIQUE_CONDITIONS, true); }
    public static boolean uniqueRestrictions(Player p) { return boolRule(p, UNIQUE_RESTRICTIONS, true); }
    public static boolean breakTimer(Player p) { return boolRule(p, BREAK_TIMER, true); }
    public static boolean globalLimits(Player p) { return boolRule(p, GLOBAL_LIMITS, true); }

    /** Apply the currently effective global magnitude limits. */
    public static void applyLimits(Player p) { VowConfig.applyLimits(globalLimits(p)); }

    /** One int that changes whenever a vow-relevant rule or limit changes, so the
     *  client can tell when its view of the rules is stale. */
    public static int clientSig(Player p) {
        // This updates the global limits in VowConfig before hashing, so calling it has a side
        // effect.
        applyLimits(p); // fold the live limits before hashing them
        // The three flags use bits 1, 2 and 4, at most 7 in total, so scale × 16 sits above them.
        // Scale 100 adds 1600. Only these rules and the limits list feed the signature.
        return Totals.limitsList().hashCode() * 31 + stackScale(p) * 16
                + (uniqueConditions(p) ? 1 : 0) + (uniqueRestrictions(p) ? 2 : 0)
                + (breakTimer(p) ? 4 : 0);
    }

    /** Harshness level, clamped to 0–3 (0 = default). */
    public static int harshness(Player p) {
        // Out-of-range values are clamped, so -2 becomes 0 and 9 becomes 3.
        return Math.max(0, Math.min(3, intRule(p, HARSHNESS, 0)));
    }

    /** Whether breaking a vow is permanent. Default off. */
    public static boolean breakPermanent(Player p) {
        return boolRule(p, BREAK_PERMANENT, false);
    }

    /** Whether dying breaks vows. Default off. */
    public static boolean deathBreaks(Player p) {
        return boolRule(p, DEATH_BREAKS, false);
    }
}
