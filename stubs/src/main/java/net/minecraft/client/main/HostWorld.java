// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraft.client.main;

import com.stovetoptoad.jujutsuslop.SlopTriggers;
import com.stovetoptoad.jujutsuslop.client.party.PartyClient;
import com.stovetoptoad.jujutsuslop.party.Parties;
import com.stovetoptoad.jujutsuslop.party.Party;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.mcreator.jujutsucraft.JujutsucraftTriggers;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Host verbs for what a player does in the world. Players and spawned mobs are named as listed. */
final class HostWorld {
    static final String HELP = """

            [host] spawn <entity id> [name] [owner|-] [blocks]
                                       spawn a mob 2 (or that many) blocks east of the player (owner: whose summon it is)
            [host] hurt <attacker|-> <victim> [amount]
                                       one hits the other (a player's hit is an attack; amount: its attack damage)
            [host] kill <victim> [killer]   kill outright, or by a lethal hit from the killer
            [host] hold <item id> [count]   put items in the player's main hand
            [host] use                 use (right-click) the held item
            [host] jump                the player jumps
            [host] cast <skill id> [ticks]   hold the technique key for a skill that many ticks (1), let go; one more tick
            [host] look <entity> [degrees]   the player faces the entity's middle (or turns that many degrees right of it)
            [host] effect <entity> <effect id> [seconds] [amplifier]
                                       give an effect (30 s, level I)
            [host] status [entity]     health, effects, cursed energy and what a player carries (default: the player)
            [host] dimension <overworld|nether>   the player travels there
            [host] respawn             the dead player respawns
            [host] party <player>...   these players form a Jujutsu Slop party
            [host] advancement <player> <id>   the player makes that advancement""";

    private HostWorld() {}

    /** Runs a world verb; false when the verb is not one of these. A verb short of words shows its help line. */
    static boolean run(Host h, String[] a) throws Exception {
        try {
            return verb(h, a);
        } catch (ArrayIndexOutOfBoundsException e) {
            for (String line : HELP.split("\n")) if (line.startsWith("[host] " + a[0] + " ")) h.print("[host] usage: " + line.substring(6).strip());
            return true;
        }
    }

    private static boolean verb(Host h, String[] a) {
        switch (a[0]) {
            case "spawn" -> spawn(h, a);
            case "hurt" -> hurt(h, a);
            case "kill" -> kill(h, a);
            case "hold" -> hold(h, a);
            case "use" -> use(h);
            case "jump" -> {
                h.current.jumpFromGround();
                h.print(String.format(Locale.ROOT, "[host] %s jumps (upward speed %.2f)", name(h, h.current), h.current.m_20184_().f_82480_));
            }
            case "cast" -> cast(h, a);
            case "look" -> look(h, a);
            case "effect" -> effect(h, a);
            case "status" -> status(h, a.length > 1 ? living(h, a[1]) : h.current);
            case "dimension" -> dimension(h, a);
            case "respawn" -> respawn(h);
            case "party" -> party(h, a);
            case "advancement" -> {
                ServerPlayer p = (ServerPlayer) find(h, a[1]);
                Advancement adv = h.server.m_129889_().m_136041_(new ResourceLocation(a[2]));
                if (adv == null) h.print("[host] no advancement " + a[2]);
                else if (p.m_8960_().award(adv)) h.print("[host] " + a[1] + " has made the advancement " + adv.id());
                else h.print("[host] " + a[1] + " already has " + adv.id());
            }
            default -> { return false; }
        }
        return true;
    }

    // ------------------------------------------------------------------ names

    /** A logged-in player or a spawned mob by name. */
    private static Entity find(Host h, String name) {
        Entity e = h.players.containsKey(name) ? h.players.get(name) : h.mobs.get(name);
        if (e == null) throw new IllegalArgumentException("no player or spawned mob named " + name);
        return e;
    }

    private static LivingEntity living(Host h, String name) {
        if (find(h, name) instanceof LivingEntity l) return l;
        throw new IllegalArgumentException(name + " is not a living entity");
    }

    static String name(Host h, Entity e) {
        if (e instanceof Player p) return p.m_36316_().getName();
        for (Map.Entry<String, Entity> m : h.mobs.entrySet()) if (m.getValue() == e) return m.getKey();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id == null ? e.getClass().getSimpleName() : id.m_135815_();
    }

    private static ResourceLocation id(String s) { return new ResourceLocation(s.contains(":") ? s : "minecraft:" + s); }

    private static String hp(LivingEntity e) {
        return String.format(Locale.ROOT, "hp %.1f/%.1f", e.m_21223_(), e.m_21233_());
    }

    // ------------------------------------------------------------------ verbs

    private static void spawn(Host h, String[] a) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(a[1]));
        Entity e = type == null ? null : type.m_20615_(h.current.m_9236_());
        if (e == null) { h.print("[host] no entity type " + a[1]); return; }
        String base = a.length > 2 ? a[2] : id(a[1]).m_135815_(), name = base;
        for (int i = 2; h.mobs.containsKey(name) || h.players.containsKey(name); i++) name = base + i;
        // Unlike the game's summon command, finalizeSpawn is not called on the new mob. Mobs that
        // choose equipment or variants there spawn without them.
        e.m_6034_(h.current.m_20185_() + (a.length > 4 ? Double.parseDouble(a[4]) : 2), h.current.m_20186_(), h.current.m_20189_());
        if (a.length > 3 && !a[3].equals("-")) {
            e.getPersistentData().m_128359_("OWNER_UUID", find(h, a[3]).m_20149_());
            SlopTriggers.summoned(e, find(h, a[3]));
        }
        h.current.m_9236_().m_7967_(e);
        h.mobs.put(name, e);
        h.print("[host] spawned " + name + " (" + id(a[1]) + (e instanceof LivingEntity l ? ", " + hp(l) : "") + ")");
    }

    private static void hurt(Host h, String[] a) {
        Entity att = a[1].equals("-") ? null : find(h, a[1]);
        LivingEntity victim = living(h, a[2]);
        float amount = a.length > 3 ? Float.parseFloat(a[3])
                : att instanceof LivingEntity l ? (float) l.m_21133_(Attributes.f_22281_) : 1.0f;
        float before = victim.m_21223_();
        if (!hit(h, att, victim, amount)) return;
        h.print(String.format(Locale.ROOT, "[host] %s hits %s for %.2f: %s took %.2f (%s)", att == null ? "-" : name(h, att),
                name(h, victim), amount, name(h, victim), before - victim.m_21223_(), hp(victim)));
        if (victim.m_21224_()) h.print("[host] " + name(h, victim) + " died");
    }

    /** One hit: a player's is an attack (AttackEntityEvent may cancel it), a mob's a mob attack. */
    private static boolean hit(Host h, Entity att, LivingEntity victim, float amount) {
        DamageSource src = att == null ? victim.m_269291_().m_269264_()
                : att instanceof Player p ? victim.m_269291_().m_269075_(p)
                : att instanceof LivingEntity l ? victim.m_269291_().m_269333_(l)
                : victim.m_269291_().m_269104_(att, att);
        if (att instanceof Player p && MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, victim))) {
            h.print("[host] " + name(h, p) + "'s attack on " + name(h, victim) + " was canceled");
            return false;
        }
        // A single hurt call with the given amount. Unlike the game's Player.attack, no attack
        // cooldown, critical hit, enchantment bonus, knockback or sweep applies. A mob's hit also
        // skips the game's doHurtTarget.
        victim.m_6469_(src, amount);
        return true;
    }

    private static void kill(Host h, String[] a) {
        LivingEntity victim = living(h, a[1]);
        if (a.length > 2) {
            // Clearing the invulnerability ticks lets the lethal hit land even right after an
            // earlier hit. The game would otherwise ignore a hit that comes that soon.
            victim.f_19802_ = 0;
            if (!hit(h, find(h, a[2]), victim, Float.MAX_VALUE)) return;
        } else victim.m_6074_();
        h.print("[host] " + name(h, victim) + (victim.m_21224_() ? " died" : " survived (" + hp(victim) + ")"));
    }

    private static void hold(Host h, String[] a) {
        Item item = ForgeRegistries.ITEMS.getValue(id(a[1]));
        if (item == null || item == Items.f_41852_) { h.print("[host] no item " + a[1]); return; }
        int n = a.length > 2 ? Integer.parseInt(a[2]) : 1;
        h.current.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, n));
        // The client's copy of the inventory follows.
        if (Host.mc.f_91074_ != null) Host.mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, n));
        h.print("[host] " + name(h, h.current) + " holds " + n + " " + id(a[1]));
    }

    /** As the game does: the client uses the item in its level, then the server in the player's. */
    private static void use(Host h) {
        ItemStack held = h.current.m_21205_();
        if (held.m_41619_()) { h.print("[host] " + name(h, h.current) + " holds nothing"); return; }
        if (Host.mc.f_91074_ != null && Host.mc.f_91073_ != null)
            held.m_41720_().m_7203_(Host.mc.f_91073_, Host.mc.f_91074_, InteractionHand.MAIN_HAND);
        // Unlike the game's ServerPlayerGameMode.useItem, the stack in the result is not put back
        // in the hand and no item cooldown is checked. Only the result type is reported.
        var result = held.m_41720_().m_7203_(h.current.m_9236_(), h.current, InteractionHand.MAIN_HAND);
        h.print("[host] " + name(h, h.current) + " used " + ForgeRegistries.ITEMS.getKey(held.m_41720_()) + ": " + result.getResult());
    }

    /**
     * The player holds JujutsuCraft's technique key for a skill for some ticks, lets go, and one
     * more tick lets the technique fire; then what each hit took is shown.
     */
    private static void cast(Host h, String[] a) {
        ServerPlayer p = h.current;
        Map<LivingEntity, Float> before = new LinkedHashMap<>();
        for (Entity e : p.m_9236_().getAllEntities()) if (e instanceof LivingEntity l) before.put(l, l.m_21223_());
        String refused = JujutsucraftTriggers.pressTechnique(p, Double.parseDouble(a[1]));
        if (refused != null) { h.print("[host] " + name(h, p) + " can't cast: " + refused); return; }
        h.tick(a.length > 2 ? Integer.parseInt(a[2]) : 1);
        JujutsucraftTriggers.releaseTechnique(p);
        h.print("[host] " + name(h, p) + " lets go of the technique key");
        h.tick(1);
        before.forEach((l, hp) -> {
            if (l.m_21223_() != hp) h.print(String.format(Locale.ROOT, "[host] %s took %.2f (%s)", name(h, l), hp - l.m_21223_(), hp(l)));
        });
    }

    /** The player turns to face the middle of the entity's height from its eyes, then turns right by the degrees given. */
    private static void look(Host h, String[] a) {
        Entity e = find(h, a[1]);
        Vec3 d = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_()).m_82546_(h.current.m_20299_(1.0f));
        float yaw = (float) -Math.toDegrees(Math.atan2(d.f_82479_, d.f_82481_)) + (a.length > 2 ? Float.parseFloat(a[2]) : 0);
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        h.current.setYRot(yaw);
        h.current.setXRot(pitch);
        h.print(String.format(Locale.ROOT, "[host] %s looks at %s (yaw %.1f, pitch %.1f)", name(h, h.current), name(h, e), yaw, pitch));
    }

    private static void effect(Host h, String[] a) {
        LivingEntity e = living(h, a[1]);
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id(a[2]));
        if (effect == null) { h.print("[host] no effect " + a[2]); return; }
        int seconds = a.length > 3 ? Integer.parseInt(a[3]) : 30, amp = a.length > 4 ? Integer.parseInt(a[4]) : 0;
        boolean took = e.m_7292_(new MobEffectInstance(effect, seconds * 20, amp));
        h.print("[host] " + name(h, e) + (took ? " has " : " did not take ") + id(a[2]));
    }

    private static void status(Host h, LivingEntity e) {
        StringBuilder b = new StringBuilder("[host] " + name(h, e) + ": " + hp(e) + " in " + e.m_9236_().m_46472_().m_135782_());
        e.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v ->
                b.append(String.format(Locale.ROOT, ", ce %.1f/%.1f", v.PlayerCursePower, v.PlayerCursePowerMAX)));
        if (e.m_21224_()) b.append(", dead");
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance i : e.m_21220_())
            effects.add(ForgeRegistries.MOB_EFFECTS.getKey(i.m_19544_()) + " " + (i.m_19564_() + 1)
                    + (i.m_267577_() ? "" : " (" + (i.m_19557_() + 19) / 20 + " s)"));
        b.append(effects.isEmpty() ? ", no effects" : ", effects: " + String.join(", ", effects));
        if (e instanceof Player p) {
            List<String> items = new ArrayList<>();
            for (ItemStack st : p.m_150109_().f_35974_)
                if (!st.m_41619_()) items.add(st.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(st.m_41720_()) + (st.m_41782_() ? " " + st.m_41783_() : ""));
            if (!items.isEmpty()) b.append(", carries: ").append(String.join(", ", items));
        }
        h.print(b.toString());
    }

    /** The player travels to the other level; the mod hears of the change. */
    private static void dimension(Host h, String[] a) {
        ResourceKey<Level> key = a[1].equals("nether") ? Level.f_46429_ : a[1].equals("overworld") ? Level.f_46428_ : null;
        ServerPlayer p = h.current;
        ServerLevel from = p.m_284548_(), to = key == null ? null : h.server.m_129880_(key);
        if (to == null) { h.print("[host] no dimension " + a[1]); return; }
        if (to == from) { h.print("[host] " + name(h, p) + " is already in " + key.m_135782_()); return; }
        // Unlike the game's changeDimension, the player keeps its coordinates: there is no nether
        // scaling, portal search or platform, and no respawn packet is sent. The client level is
        // just rebuilt by clientLevel.
        from.removeEntity(p);
        p.setLevel(to);
        to.m_7967_(p);
        clientLevel(h);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p));
        h.print("[host] " + name(h, p) + " is now in " + key.m_135782_());
    }

    /** The client's level follows the current player's dimension; its player reads the current player's variables. */
    private static void clientLevel(Host h) {
        Player lp = Host.mc.f_91074_;
        if (lp == null) return;
        Host.mc.f_91073_ = new ClientLevel(new PrimaryLevelData(new GameRules()), h.current.m_9236_().m_46472_());
        lp.setLevel(Host.mc.f_91073_);
        h.shareVariables(lp);
    }

    /**
     * The dead current player comes back as a new player in the overworld: it takes over what
     * survives death (ServerPlayer.restoreFrom), then PlayerEvent.Clone and PlayerRespawnEvent are posted.
     */
    private static void respawn(Host h) {
        ServerPlayer old = h.current;
        if (!old.m_21224_()) { h.print("[host] " + name(h, old) + " is alive"); return; }
        ServerLevel level = h.server.m_129783_();
        // Unlike the game's PlayerList.respawn, no bed, anchor or world spawn position is looked
        // up. The new player stays wherever its constructor puts it in the overworld.
        ServerPlayer p = new ServerPlayer(h.server, level, old.m_36316_());
        p.restoreFrom(old, false);
        p.f_8906_ = old.f_8906_;
        p.f_8906_.player = p;
        old.remove(Entity.RemovalReason.DISCARDED);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old));
        level.m_7967_(p);
        h.server.m_6846_().remove(old);
        h.server.m_6846_().add(p);
        h.players.put(name(h, p), p);
        h.current = p;
        clientLevel(h);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        h.print("[host] " + name(h, p) + " respawned (" + hp(p) + ")");
    }

    /** A Jujutsu Slop party of these players (what inviting and accepting in Slop leads to). */
    private static void party(Host h, String[] a) {
        Party party = new Party();
        PartyClient.Party view = new PartyClient.Party();
        for (int i = 1; i < a.length; i++) {
            ServerPlayer p = h.players.get(a[i]);
            if (p == null) { h.print("[host] " + a[i] + " is not logged in"); return; }
            party.members.add(p.m_20148_());
            view.members.add(a[i]);
        }
        for (var id : party.members) Parties.BY_MEMBER.put(id, party);
        if (party.members.contains(h.current.m_20148_())) PartyClient.current = view;
        h.print("[host] party: " + String.join(", ", view.members));
    }

    /** What a death leaves on the ground, as the player sees it. */
    static void dropped(Host h, LivingDropsEvent e) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ItemEntity drop : e.getDrops())
            counts.merge(String.valueOf(ForgeRegistries.ITEMS.getKey(drop.m_32055_().m_41720_())), drop.m_32055_().m_41613_(), Integer::sum);
        counts.forEach((item, n) -> h.print("[host] " + name(h, e.getEntity()) + " dropped " + n + " " + item));
    }
}
