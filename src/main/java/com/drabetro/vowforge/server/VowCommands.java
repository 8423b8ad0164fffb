/*
 * Builds the whole /vowforge command tree on a Brigadier dispatcher and produces the short text
 * outputs for help, vow lists, pact listings, catalogues and component tables. Each branch reads
 * its arguments and hands the real work to the server-side helpers such as VowData, VowUnique,
 * VowPacts, VowEnhance and VowLoot. It then turns their result into chat lines and an int command
 * result. Most helpers return a String that is null on success and an error otherwise, so branches
 * map null to 1 and any other value to 0. The debug subtree writes directly into the player's
 * JujutsucraftModVariables capability and persistent data, then calls VowData, VowEffects and Net
 * so they catch up with the change.
 */
package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Pacts;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Unlocks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static command code and keeps no fields of its own; the shared state it reads and
 * writes lives in static fields of the helper classes, such as VowLoot.DEBUG and
 * VowEvents.PREV_CE.
 */
final class VowCommands {
    /**
     * Prints the usage lines in array order and always returns 1; the first line carries the mod
     * version and is coloured light purple, and every later line is gray.
     */
    static int help(CommandSourceStack source) {
        String[] lines = {
                "Vow Forge " + VowForge.version() + " - Binding Vows for Jujutsu Craft",
                "/vowforge open  - open the Binding Vows menu (also: Jujutsu Slop's Advanced Jujutsu menu > Binding Vows)",
                "/vowforge list  - your active vows",
                "/vowforge dissolve <n>  - dissolve active vow n (break penalty applies)",
                "/vowforge activate <premade id>  - seal a premade vow",
                "/vowforge components  - every component id and its points",
                "/vowforge reveal  - reveal your technique (Technique Revealed vows)",
                "/vowforge enhance  - Vow Enhancement status",
                "/vowforge pact propose|accept|decline|dissolve|list|catalogue  - pacts",
                "Ops: forge, clear, unlock, loot, bench, selftest"
        };
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Copied into an effectively final local because the lambda below cannot capture the
            // loop variable i, which changes on each pass.
            int index = i;
            source.m_288197_(() -> Component.m_237113_(line)
                    .m_130940_(index == 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * Registers one literal root, "vowforge", whose bare form and "help" both print the usage
     * text. Branches guarded by requires(s -> s.m_6761_(2)) are the ones the help text lists under
     * Ops, plus list with a player argument and the whole debug subtree. Results are 1 for success
     * and 0 for a rejected request, except list and unlock list, which return counts. The activate
     * branch prefixes the typed premade id with "p:" before calling VowUnique.activate.
     */
    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("vowforge")
                .executes(ctx -> help(ctx.getSource()))
                .then(Commands.m_82127_("help").executes(ctx -> help(ctx.getSource())))
                .then(Commands.m_82127_("open")
                        .executes(ctx -> {
                            // Calls Net.fx for the source's player with the fixed code 2; the help
                            // text describes this command as opening the Binding Vows menu.
                            com.drabetro.vowforge.net.Net.fx(
                                    ctx.getSource().m_81375_(),
                                    2);
                            return 1;
                        }))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> list(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(src -> src.m_6761_(2))
                                .executes(ctx -> list(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("dissolve")
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> {
                                    // The user types a 1-based index, limited to 1 through 64 by
                                    // the argument type, that matches the numbering printed by
                                    // list, so 1 is subtracted here: "dissolve 3" targets position
                                    // 2. A false result means no vow sits at that position, which
                                    // produces the error line and a result of 0.
                                    boolean ok = VowData.dissolve(ctx.getSource().m_81375_(),
                                            IntegerArgumentType.getInteger(ctx, "index") - 1, true);
                                    if (!ok) ctx.getSource().m_81352_(Component.m_237113_("No vow at that index"));
                                    return ok ? 1 : 0;
                                })))
                .then(Commands.m_82127_("forge").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("spec", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // The spec argument is greedy, so everything after the
                                            // player name, spaces included, reaches tryForge as
                                            // one string. A null return means the vow was forged;
                                            // any other value is the rejection reason, which is
                                            // echoed after "Rejected: ".
                                            String err = VowUnique.tryForge(
                                                    EntityArgument.m_91474_(ctx, "player"),
                                                    StringArgumentType.getString(ctx, "spec"));
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    err == null ? "Forged" : "Rejected: " + err), false);
                                            return err == null ? 1 : 0;
                                        }))))
                .then(Commands.m_82127_("activate")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> VowUnique.activate(
                                        ctx.getSource().m_81375_(),
                                        "p:" + StringArgumentType.getString(ctx, "id")) == null ? 1 : 0)))
                .then(Commands.m_82127_("bench").requires(s -> s.m_6761_(2))
                        .executes(ctx -> {
                            // Runs the benchmark with the two fixed arguments shown, then sends
                            // the returned summary both to the caller and to the mod log.
                            String r = SelfTest.bench(ctx.getSource().m_81372_(), 20, 400);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(r), false);
                            VowForge.LOG.info("[VowForge] " + r);
                            return 1;
                        }))
                .then(Commands.m_82127_("enhance")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // requirement returns null when it has nothing to report; otherwise
                            // its text is appended as the last field of the status line.
                            String r = EnhanceCap.requirement(p);
                            // Shows "none" when the enhancement source is empty, otherwise the
                            // source, its level and the TP spent on it. Current TP and the next
                            // level's cost always follow, with the cost computed as
                            // Enhance.cost(level + 1). For example, at level 2 the shown cost is
                            // Enhance.cost(3).
                            p.m_213846_(Component.m_237113_("[Vow Forge] Enhanced: " + (VowEnhance.src(p).isEmpty()
                                    ? "none" : VowEnhance.src(p) + " +" + VowEnhance.level(p)
                                    + " (" + VowEnhance.spent(p) + " TP at risk)")
                                    + " | TP " + VowEnhance.tp(p)
                                    + " | next cost " + Enhance.cost(VowEnhance.level(p) + 1)
                                    + (r == null ? "" : " | " + r)));
                            return 1;
                        })
                        .then(Commands.m_82129_("src", StringArgumentType.greedyString())
                                .executes(ctx -> VowEnhance.enhance(ctx.getSource().m_81375_(),
                                        StringArgumentType.getString(ctx, "src")) == null ? 1 : 0)))
                .then(Commands.m_82127_("loot").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(ctx -> {
                                    // load returns a summary string, shown after the "Loot:"
                                    // prefix; the command returns 1 whatever that summary says.
                                    String r = VowLoot.load();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "[Vow Forge] Loot: " + r), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("debug")
                                .executes(ctx -> {
                                    // DEBUG is a static flag, so each call flips loot debug
                                    // logging for the whole server rather than only for the
                                    // caller.
                                    VowLoot.DEBUG = !VowLoot.DEBUG;
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "[Vow Forge] Loot debug logging "
                                                    + (VowLoot.DEBUG ? "on" : "off")), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("reveal")
                        .executes(ctx -> VowConditions.tryReveal(ctx.getSource().m_81375_()) == null ? 1 : 0))
                .then(Commands.m_82127_("pact")
                        .then(Commands.m_82127_("propose")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("pact", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // Without a role argument, the final flag passed to
                                                    // propose is always true.
                                                    String err = VowPacts.propose(ctx.getSource().m_81375_(),
                                                            StringArgumentType.getString(ctx, "player"),
                                                            StringArgumentType.getString(ctx, "pact"), true);
                                                    return err == null ? 1 : 0;
                                                })
                                                .then(Commands.m_82129_("role", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            // With a role argument, the flag is false exactly
                                                            // when the role is "B" in any letter case, or when
                                                            // roleIsB finds it equal to the B role name of an
                                                            // asymmetric pact. Any other text, including an
                                                            // unknown role, gives true. Example: "b" gives
                                                            // false; for a symmetric pact, typing its roleB name
                                                            // still gives true.
                                                            String err = VowPacts.propose(ctx.getSource().m_81375_(),
                                                                    StringArgumentType.getString(ctx, "player"),
                                                                    StringArgumentType.getString(ctx, "pact"),
                                                                    !"B".equalsIgnoreCase(StringArgumentType.getString(ctx, "role"))
                                                                            && !roleIsB(StringArgumentType.getString(ctx, "pact"),
                                                                            StringArgumentType.getString(ctx, "role")));
                                                            return err == null ? 1 : 0;
                                                        })))))
                        .then(Commands.m_82127_("accept")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                        .executes(ctx -> VowPacts.accept(ctx.getSource().m_81375_(),
                                                IntegerArgumentType.getInteger(ctx, "id")) == null ? 1 : 0)))
                        .then(Commands.m_82127_("decline")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                        .executes(ctx -> VowPacts.decline(ctx.getSource().m_81375_(),
                                                IntegerArgumentType.getInteger(ctx, "id")) == null ? 1 : 0)))
                        .then(Commands.m_82127_("dissolve")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                        .executes(ctx -> VowPacts.dissolve(ctx.getSource().m_81375_(),
                                                IntegerArgumentType.getInteger(ctx, "id")) == null ? 1 : 0)))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // Lists the player's pact instances first, each with its id,
                                    // pact name, partner name and the caller's role, where isA
                                    // picks which side's role name is shown.
                                    for (VowPacts.Inst inst : VowPacts.of(p.m_20148_())) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "#" + inst.id + " " + inst.def().name() + " with "
                                                        + inst.partnerName(p.m_20148_()) + " (you: "
                                                        + inst.def().role(inst.isA(p.m_20148_())) + ")"), false);
                                    }
                                    // Lists offers waiting for this player after the pacts, with
                                    // the offer id that pact accept or pact decline expects.
                                    for (VowPacts.Proposal pr : VowPacts.incoming(p.m_20148_())) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "offer #" + pr.id() + " from " + pr.fromName()
                                                        + ": " + Pacts.get(pr.pact()).name()), false);
                                    }
                                    return 1;
                                }))
                        .then(Commands.m_82127_("catalogue")
                                .executes(ctx -> {
                                    // Pacts the player can't see yet are only counted, not listed.
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // Counts pacts that VowPacts.visible rejects; they are
                                    // skipped, so their ids and names never reach the caller.
                                    int hidden = 0;
                                    for (Pacts.Pact pd : Pacts.ALL.values()) {
                                        if (!VowPacts.visible(p, pd)) {
                                            hidden++;
                                            continue;
                                        }
                                        // requirement with the true flag returns null when nothing
                                        // needs showing; otherwise it is appended after a dash. A
                                        // symmetric pact shows only roleA, while an asymmetric one
                                        // shows "roleA / roleB".
                                        String req = VowPacts.requirement(p, pd, true);
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                pd.id() + "  " + pd.name() + " ["
                                                        + pd.roleA() + (pd.symmetric() ? "" : " / " + pd.roleB()) + "]"
                                                        + (req == null ? "" : "  - " + req)), false);
                                    }
                                    // Copied into an effectively final local because hidden was
                                    // modified in the loop and the lambda needs a value that does
                                    // not change.
                                    int h = hidden;
                                    // The trailing count line appears only when at least one pact
                                    // was hidden.
                                    if (h > 0) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "??? " + h + " hidden pacts remain"), false);
                                    }
                                    return 1;
                                })))
                .then(Commands.m_82127_("premades")
                        .executes(ctx -> {
                            // Prints each premade's id, inspiration, encoded spec and its point
                            // totals as [restriction/benefit]. This branch has no permission check
                            // and is not named in the help text.
                            for (Premades.Premade pm : Premades.ALL.values()) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                        pm.id() + " (" + pm.inspiredBy() + "): " + pm.spec().encode()
                                                + "  [" + pm.spec().restrictionPoints() + "/"
                                                + pm.spec().benefitPoints() + "]"), false);
                            }
                            return 1;
                        }))
                .then(Commands.m_82127_("unlock").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            // Marks each catalogue unlock with [x] when the target
                                            // holds it, and returns how many unlock ids the target
                                            // holds instead of 1.
                                            ServerPlayer t = EntityArgument.m_91474_(ctx, "player");
                                            java.util.Set<String> have = VowData.unlocks(t);
                                            for (Unlocks.Unlock u : Unlocks.ALL.values()) {
                                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                        (have.contains(u.id()) ? "[x] " : "[ ] ")
                                                                + u.id() + " - " + u.how()), false);
                                            }
                                            return have.size();
                                        })))
                        .then(Commands.m_82127_("grant")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                                        .m_82970_(Unlocks.ALL.keySet(), b))
                                                .executes(ctx -> {
                                                    String id = StringArgumentType.getString(ctx, "id");
                                                    // Unknown ids are rejected before VowData is
                                                    // touched, so this branch only passes ids present in
                                                    // Unlocks; the suggestions come from the same key
                                                    // set.
                                                    if (Unlocks.get(id) == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Unknown unlock " + id));
                                                        return 0;
                                                    }
                                                    // grantUnlock reports whether the unlock was newly
                                                    // added. An id the player already holds still
                                                    // returns 1, unlike revoke.
                                                    boolean n = VowData.grantUnlock(
                                                            EntityArgument.m_91474_(ctx, "player"), id, true);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                            n ? "Granted " + id : "Already unlocked"), true);
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("revoke")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                                        .m_82970_(Unlocks.ALL.keySet(), b))
                                                .executes(ctx -> {
                                                    String id = StringArgumentType.getString(ctx, "id");
                                                    // Revoke does no catalogue lookup, so an id that
                                                    // Unlocks no longer knows can still be removed. The
                                                    // command returns 0 when the player did not hold the
                                                    // id.
                                                    boolean n = VowData.revokeUnlock(
                                                            EntityArgument.m_91474_(ctx, "player"), id);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                            n ? "Revoked " + id : "Not unlocked"), true);
                                                    return n ? 1 : 0;
                                                })))))
                .then(Commands.m_82127_("clear").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // Leaves the whole reset of the target's vow data to
                                    // VowData.clear and always reports success with 1.
                                    VowData.clear(EntityArgument.m_91474_(ctx, "player"));
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared"), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("debug").requires(s -> s.m_6761_(2))
                        // Force the player's technique and top up their CE for testing.
                        .then(Commands.m_82127_("technique")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer(-1, 100))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().m_81375_();
                                            int id = IntegerArgumentType.getInteger(ctx, "id");
                                            // When the capability is present, the technique is
                                            // set, maximum CE is raised to at least 2000 and
                                            // current CE is filled to the maximum. A player with a
                                            // maximum of 1500 ends at 2000/2000, while one at 5000
                                            // keeps 5000/5000. When the capability is absent,
                                            // nothing changes here, but the later calls and the
                                            // reply still run.
                                            p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                                    .ifPresent(vars -> {
                                                        vars.PlayerCurseTechnique = id;
                                                        if (vars.PlayerCursePowerMAX < 2000)
                                                            vars.PlayerCursePowerMAX = 2000;
                                                        vars.PlayerCursePower = vars.PlayerCursePowerMAX;
                                                        vars.syncPlayerVariables(p);
                                                    });
                                            // Called only after the capability write, so VowData
                                            // and the Net sync read the new technique value. The
                                            // id range of -1 to 100 is enforced by the argument
                                            // type.
                                            VowData.invalidate(p);
                                            com.drabetro.vowforge.net.Net.sync(p);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "technique=" + id), false);
                                            return 1;
                                        })))
                        // Override the player's grade for testing; a negative value removes the override.
                        .then(Commands.m_82127_("grade")
                                .then(Commands.m_82129_("g", IntegerArgumentType.integer(-1, 7))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().m_81375_();
                                            int g = IntegerArgumentType.getInteger(ctx, "g");
                                            // A negative g, which can only be -1 given the
                                            // argument range, removes the vowforgeTestGrade key; 0
                                            // through 7 stores it as the override.
                                            if (g < 0) p.getPersistentData().m_128473_("vowforgeTestGrade");
                                            else p.getPersistentData().m_128405_("vowforgeTestGrade", g);
                                            // VowData, then VowEffects, then Net run after the
                                            // grade change, and the reply reports the slot count
                                            // that maxVows now gives.
                                            VowData.invalidate(p);
                                            VowEffects.refresh(p);
                                            com.drabetro.vowforge.net.Net.sync(p);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "grade=" + g + " slots " + VowData.maxVows(p)), false);
                                            return 1;
                                        })))
                        // Test hook: puts the player into a charging state (skill id + PRESS_Z +
                        // the cursed_technique effect) so a release can be timed.
                        .then(Commands.m_82127_("charge")
                                .then(Commands.m_82129_("skill", IntegerArgumentType.integer(1, 10000))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().m_81375_();
                                            int sk = IntegerArgumentType.getInteger(ctx, "skill");
                                            net.minecraft.nbt.CompoundTag pd = p.getPersistentData();
                                            // Wipe prior charge state and any JJC cooldown first.
                                            VowLimits.resetCharge(p);
                                            // cooldown_time is looked up by name through
                                            // VowConditions.jjc and may be null. In that case
                                            // nothing is removed and hadCd stays false.
                                            net.minecraft.world.effect.MobEffect cdE =
                                                    VowConditions.jjc("cooldown_time");
                                            boolean hadCd = cdE != null && p.m_21023_(cdE);
                                            if (hadCd) p.m_21195_(cdE);
                                            // Seeds the charge state: the skill id, PRESS_Z held,
                                            // and both counters cnt1 and cnt6 set back to 0.
                                            pd.m_128347_("skill", sk);
                                            pd.m_128379_("PRESS_Z", true);
                                            pd.m_128347_("cnt1", 0);
                                            pd.m_128347_("cnt6", 0);
                                            net.minecraft.world.effect.MobEffect ct =
                                                    VowConditions.jjc("cursed_technique");
                                            // The effect is added with duration 2000 and amplifier
                                            // 0, neither ambient nor visible. When the lookup
                                            // returns null, the charge state is still set, just
                                            // without the effect.
                                            if (ct != null)
                                                p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                                                        ct, 2000, 0, false, false));
                                            // The reply mentions the cleared cooldown only when
                                            // one was present and removed.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "charging skill " + sk
                                                            + (hadCd ? " (cleared JJC cooldown)" : "")), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("ce")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1000000))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().m_81375_();
                                            int amt = IntegerArgumentType.getInteger(ctx, "amount");
                                            // Current CE never ends above the maximum. With a
                                            // maximum of 500, amount 3000 gives 3000/3000, while
                                            // amount 100 gives 100/500. PREV_CE is updated below
                                            // even when the capability is absent.
                                            p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                                    .ifPresent(vars -> {
                                                        if (vars.PlayerCursePowerMAX < amt) vars.PlayerCursePowerMAX = amt;
                                                        vars.PlayerCursePower = amt;
                                                        vars.syncPlayerVariables(p);
                                                    });
                                            // Reseed the CE delta baseline to the injected amount.
                                            VowEvents.PREV_CE.put(p.m_20148_(), (double) amt);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("ce=" + amt), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("release")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // Clears only PRESS_Z; the skill id and counters set by the
                                    // charge command stay as they were.
                                    p.getPersistentData().m_128379_("PRESS_Z", false);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("released"), false);
                                    return 1;
                                }))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            // Registered under debug, so this runs as "/vowforge debug status" and
                            // inherits that subtree's permission check. It prints one
                            // space-separated VFSTAT line for automated checks.
                            ServerPlayer p = ctx.getSource().m_81375_();
                            VowLimits.St st = VowLimits.st(p);
                            net.minecraft.nbt.CompoundTag pd = p.getPersistentData();
                            JujutsucraftModVariables.PlayerVariables cap =
                                    p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                            // window is st.until minus the level's current tick value, clamped at
                            // 0 so an expired window prints 0 and not a negative number. ce prints
                            // -1 when the capability is missing. owMet evaluates a fixed spec
                            // decoded from the literal against Comp.C_OVERWORLD with 0. The
                            // remaining counters are static totals.
                            String msg = String.format(
                                    "VFSTAT charging=%s kind=%s over=%.2f sec=%.2f mult=%.3f window=%d cnt6=%.2f "
                                            + "skill=%.0f pressZ=%s ce=%.0f hp=%.1f glow=%s slow=%s "
                                            + "releases=%d collapses=%d packets=%d vows=%d/%d bf=+%d/x%.3f "
                                            + "dealt=%.1f lock=%d dim=%s owMet=%s "
                                            + "reveals=%d/%d loot=%d/%d/%d last=%s",
                                    st.charging, st.kind, st.over, VowLimits.overSeconds(st), st.mult,
                                    Math.max(0L, st.until - p.m_9236_().m_46467_()),
                                    pd.m_128459_("cnt6"), pd.m_128459_("skill"), pd.m_128471_("PRESS_Z"),
                                    cap == null ? -1.0 : cap.PlayerCursePower,
                                    p.m_21223_(),
                                    p.m_21023_(net.minecraft.world.effect.MobEffects.f_19619_),
                                    p.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_),
                                    VowLimits.RELEASES, VowLimits.COLLAPSES,
                                    com.drabetro.vowforge.net.Net.CHARGE_PACKETS,
                                    VowData.actives(p).size(), VowData.maxVows(p),
                                    VowEffects.totals(p).bfRolls(),
                                    VowEffects.totals(p).bfMultiplier(),
                                    VowEffects.totals(p).damageDealtPct,
                                    VowData.lockTicksLeft(p),
                                    p.m_9236_().m_46472_().m_135782_(),
                                    ConditionsExt.met(p,
                                            com.drabetro.vowforge.core.VowSpec.decode("x|GLASS_BODY:20,AMPLIFIED_OUTPUT:5"),
                                            com.drabetro.vowforge.core.Comp.C_OVERWORLD, 0),
                                    VowConditions.REVEALS, VowConditions.REVEALS_REFUSED,
                                    VowLoot.EVENTS, VowLoot.KILLS_SEEN, VowLoot.DROPS, VowLoot.LAST);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("selftest").requires(s -> s.m_6761_(2))
                        .executes(ctx -> {
                            // Each self-test message is logged and sent to the caller as it
                            // arrives; the command returns 1 only when the returned failure list
                            // is empty.
                            java.util.List<String> fails = SelfTest.run(ctx.getSource().m_81372_(),
                                    msg -> {
                                        VowForge.LOG.info(msg);
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                                    });
                            return fails.isEmpty() ? 1 : 0;
                        }))
                .then(Commands.m_82127_("components")
                        .executes(ctx -> {
                            for (Comp comp : Comp.values()) {
                                // Components with a magnitude show their min..max range, the step,
                                // and the points at min and at max. Components without one show
                                // only their fixed basePoints. The line starts with R for
                                // restrictions and B for benefits.
                                String range = comp.hasMagnitude()
                                        ? " [" + comp.min + ".." + comp.max + " step " + comp.step
                                        + "] pts " + comp.points(comp.min) + ".." + comp.points(comp.max)
                                        : " pts " + comp.basePoints;
                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                        (comp.restriction ? "R " : "B ") + comp.name() + range), false);
                            }
                            return 1;
                        })));
    }

    /**
     * Prints a header and then one line per vow, numbered from 1 so the numbers match what
     * dissolve expects. Returns the vow count as the command result, which is 0 for a player with
     * no vows.
     */
    private static int list(CommandSourceStack src, ServerPlayer p) {
        java.util.List<com.drabetro.vowforge.core.VowSpec> vows = VowData.vows(p);
        // The forge lock shows ticks divided by 20 with integer division, so 59 ticks prints as 2
        // s and 19 ticks as 0 s.
        src.m_288197_(() -> Component.m_237113_(p.m_36316_().getName() + " holds " + vows.size() + "/"
                + VowData.maxVows(p) + " vows (" + com.drabetro.vowforge.core.Grading.gradeName(VowData.effGrade(p))
                + "); forge lock " + (VowData.lockTicksLeft(p) / 20) + " s"), false);
        for (int i = 0; i < vows.size(); i++) {
            com.drabetro.vowforge.core.VowSpec v = vows.get(i);
            int n = i + 1;
            // Takes the source id from actives(p) at the same position, so this relies on actives
            // and vows listing the same entries in the same order.
            String sid = VowData.actives(p).get(i).src();
            src.m_288197_(() -> Component.m_237113_(n + ". [" + sid + "] " + v.name + " ("
                    + v.restrictionPoints() + " / " + v.benefitPoints() + " pts): " + v.encode()), false);
        }
        return vows.size();
    }

    /** True if the role names the B side of an asymmetric pact. */
    static boolean roleIsB(String pact, String role) {
        // Returns false for an unknown pact id, where the lookup is null, and for symmetric pacts
        // even when the role equals roleB; the name comparison ignores letter case.
        Pacts.Pact d = Pacts.get(pact);
        return d != null && d.roleB().equalsIgnoreCase(role) && !d.symmetric();
    }
}
