/*
 * Evaluates the per-player conditions that gate vow benefits and keeps the combat and movement
 * memory those conditions read. Hurt events feed onHurt and zoneAdded, and tick records movement,
 * zone and own-domain transitions every tick. met compares these timestamps with the current game
 * time, usually over a window of a seconds times 20 ticks. Every EVERY ticks, tick rebuilds a
 * signature of benefit outcomes and calls VowEffects.refresh only when it changed. Per-player
 * State lives in a UUID-keyed map until forget removes it, and costly entity scans are cached for
 * SCAN_TTL ticks.
 */
package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowSpec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class VowConditions {
   /**
    * Ticks between signature checks in tick; 5 ticks is a quarter second at 20 ticks per second.
    */
   public static final int EVERY = 5;
   /**
    * Ticks a cached summon or hostile scan stays valid: a scan at tick 100 serves reads up to tick
    * 109, and the read at tick 110 scans again.
    */
   static final int SCAN_TTL = 10;
   /**
    * All timestamps are game ticks; the large negative defaults put first events far in the past
    * so short window checks start out false.
    */
   public static final class State {
      public long lastHurt = -10000L;
      public long lastCurseFight = -10000L;
      public long lastSorcererFight = -10000L;
      public long lastHit = -10000L;
      public long lastMoved;
      public long lastZone = -10000L;
      /**
       * met tests now <= revealUntil, so -1 keeps Revealed false until reveal sets a real end
       * tick.
       */
      public long revealUntil = -1L;
      /**
       * Far enough back that the first reveal passes the 200-tick cooldown.
       */
      public long lastReveal = -100000L;
      public long lastRevealMsg = -100000L;
      public int combo;
      public Vec3 lastPos;
      // Last computed vow-condition state signature; a change triggers a coalesced
      // VowEffects refresh (so benefit gates react automatically without per-vow
      // watcher effects). Empty until the first evaluation.
      public String signature = "";

      /**
       * Test overrides: when non-null, met returns these instead of scanning the world.
       */
      public Boolean testAlone;
      public Boolean testEnemyDomain;

      public long lastOwnDomain = -10000L;
      public long domainClosedAt = -10000L;
      public long blackFlashTakenAt = -10000L;
      public long lastStronger = -10000L;
      public long lastCombatAny = -10000L;
      public long firstStrikeAt = -10000L;
      public long chainLast = -10000L;
      /**
       * MIN_VALUE marks "no target yet", compared against entity ids.
       */
      public int chainTarget = Integer.MIN_VALUE;
      public int chainCount;
      public int lastAttacker = Integer.MIN_VALUE;
      public boolean hadDomain;
      public Boolean testSummon;
      public Boolean testMission;
      public Integer testHostiles;
      /**
       * Scan caches: summonAt and hostAt hold the tick of the last scan, and summonVal and hostVal
       * hold its result.
       */
      long summonAt = -10000L;
      long hostAt = -10000L;
      boolean summonVal;
      int hostVal;
   }
   private static final Map<UUID, State> STATE = new HashMap<>();
   /**
    * Creates State lazily, so any call for a player adds an entry that stays until forget.
    */
   public static State state(Player p) { return STATE.computeIfAbsent(p.m_20148_(), k -> new State()); }
   public static void forget(Player p) { STATE.remove(p.m_20148_()); }
   /**
    * Memoizes registry lookups, misses included; Optional is needed because ConcurrentHashMap
    * cannot hold null values.
    */
   private static final Map<String, Optional<MobEffect>> JJC = new ConcurrentHashMap<>();

   static MobEffect jjc(String n) {
      // Legacy mode skips the cache and looks the effect up in the registry on every call.
      if (VowData.PERF_LEGACY) return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", n));
      return JJC.computeIfAbsent(n, k -> Optional.ofNullable(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", k)))).orElse(null);
   }
   static boolean has(LivingEntity p, String n) { MobEffect e = jjc(n); return e != null && p.m_21023_(e); }

   /**
    * Reads a boolean flag from the entity's persistent NBT; null is never a curse.
    */
   public static boolean isCurse(Entity e) {
      return e != null && e.getPersistentData().m_128471_("CursedSpirit");
   }
   /**
    * Any Player counts; other entities need one of two NBT flags.
    */
   public static boolean isSorcerer(Entity e) {
      return e instanceof Player || (e != null && (e.getPersistentData().m_128471_("JujutsuSorcerer")
            || e.getPersistentData().m_128471_("CurseUser")));
   }

   /**
    * The returned check delegates to ConditionsExt.met, not to met in this class, passing vow,
    * component and amount through.
    */
   public static Totals.CondCheck ctx(ServerPlayer p) { return (v, c, a) -> ConditionsExt.met(p, v, c, a); }

   /**
    * The amount a means a percent for C_WOUNDED, C_FUMES and C_BRIMMING, seconds for the time
    * windows, blocks for ranges, and counts for combo, chain and surrounded. Components not listed
    * fall to default and count as met.
    */
   public static boolean met(ServerPlayer p, VowSpec v, Comp c, int a) {
      State s = state(p); long now = p.m_9236_().m_46467_();
      return switch (c) {
         // environment / time
         case NIGHTBOUND       -> VowData.isNight(p);
         case SUNBOUND         -> !VowData.isNight(p);
         // Example: a = 30 and max health 20 give a threshold of 20 * 70 / 100 = 14, so the player
         // is wounded below 14 health.
         case C_WOUNDED        -> p.m_21223_() < p.m_21233_() * (100 - a) / 100f;
         // Lone when no other qualifying player in the same level is within a blocks.
         case C_LONE_WOLF      -> s.testAlone != null ? s.testAlone
               : p.m_9236_().m_6907_().stream().noneMatch(q -> q != p && !q.m_5833_() && q.m_6084_() && q.m_20270_(p) <= a);
         case C_EMPTY_HANDS    -> p.m_21205_().m_41619_();
         // Depths: below y 30, or the block above the player cannot see the sky.
         case C_DEPTHS         -> p.m_20186_() < 30 || !p.m_9236_().m_45527_(p.m_20183_().m_7494_());
         // combat memory
         case C_RETALIATION    -> now - s.lastHurt <= a * 20L;
         // Exorcist and Duelist use a fixed 100-tick window and ignore a.
         case C_EXORCIST       -> now - s.lastCurseFight <= 100L;
         case C_DUELIST        -> now - s.lastSorcererFight <= 100L;
         case C_STORM          -> p.m_9236_().m_46758_(p.m_20183_().m_7494_())
               || p.m_9236_().m_46471_() && p.m_9236_().m_46470_();
         case C_UNTOUCHED      -> p.m_21223_() >= p.m_21233_() * 0.9f;
         case C_REVEALED       -> now <= s.revealUntil;
         // Both the combo count and the 40-tick freshness come from melee hits recorded in onHurt.
         case C_COMBO          -> s.combo >= a && now - s.lastHit <= 40L;
         // lastMoved is set in tick, so standing still for 20 ticks roots the player.
         case C_ROOTED         -> now - s.lastMoved >= 20L;
         // Example: a = 70 needs a cursed-energy fraction below 0.30.
         case C_FUMES          -> ce(p) < (100 - a) / 100.0;
         case C_HIDDEN_STANCE  -> p.m_6144_();
         case C_UNDER_SIEGE     -> s.testEnemyDomain != null ? s.testEnemyDomain : enemyDomain(p);
         case C_AFTERGLOW      -> now - s.lastZone <= a * 20L;
         case C_OWN_DOMAIN     -> has(p, "domain_expansion");
         case C_BOND_RANGE     -> VowPacts.partnerWithin(p, v, a);
         // Reads the cached summon scan, rescanning only when it is SCAN_TTL ticks old.
         case C_SHIKIGAMI      -> s.testSummon != null ? s.testSummon
               : now - s.summonAt < SCAN_TTL ? s.summonVal : cacheSummon(p, s, now);
         case C_POST_DOMAIN    -> !has(p, "domain_expansion") && now - s.domainClosedAt <= a * 20L;
         // status / resource / world
         case C_BURNING        -> p.m_6060_();
         case C_AFFLICTED      -> afflicted(p);
         case C_BRIMMING       -> ce(p) > a / 100.0;
         // Moon phase 0 is full and 4 is new; both also require night.
         case C_FULL_MOON      -> VowData.isNight(p) && p.m_9236_().m_46941_() == 0;
         case C_NEW_MOON       -> VowData.isNight(p) && p.m_9236_().m_46941_() == 4;
         case C_THUNDER        -> p.m_9236_().m_46470_();
         case C_NETHER         -> p.m_9236_().m_46472_() == Level.f_46429_;
         // The overworld check excludes mission dimensions, so Overworld and Mission cannot both
         // hold.
         case C_OVERWORLD      -> p.m_9236_().m_46472_() == Level.f_46428_
               && (s.testMission != null ? !s.testMission : !mission(p));
         case C_END            -> p.m_9236_().m_46472_() == Level.f_46430_;
         case C_MISSION        -> s.testMission != null ? s.testMission : mission(p);
         case C_FROST          -> { Biome b = p.m_9236_().m_204166_(p.m_20183_()).m_203334_();
                                    yield b.m_198904_(p.m_20183_()); }
         case C_SCORCHED       -> { Biome b = p.m_9236_().m_204166_(p.m_20183_()).m_203334_();
                                    yield !b.m_264473_() && b.m_47554_() > 1.0f; }
         case C_HIGH_GROUND    -> p.m_20186_() > 120;
         case C_SUBMERGED      -> p.m_20069_();
         case C_AIRBORNE       -> !p.m_20096_() && !p.m_20069_() && !p.m_20159_()
               && !p.m_150110_().f_35935_;
         case C_TWILIGHT       -> twilight(p.m_9236_().m_46468_());

         // --- more combat memory ---
         case C_BLACK_FLASH_TAKEN -> now - s.blackFlashTakenAt <= a * 20L;
         case C_GIANT_SLAYER    -> now - s.lastStronger <= 100L;
         case C_CHAIN           -> s.chainCount >= a && now - s.chainLast <= 40L;
         // Uses the cached hostile count, then compares it with a.
         case C_SURROUNDED      -> (s.testHostiles != null ? s.testHostiles
               : now - s.hostAt < SCAN_TTL ? s.hostVal : cacheHostiles(p, s, now)) >= a;
         case C_FIRST_STRIKE    -> now - s.firstStrikeAt <= a * 20L;
         case C_FROM_BEHIND     -> !Awareness.anyAware(p);

         // --- additional JJC facts ---
         case C_SIMPLE_DOMAIN   -> has(p, "simple_domain");
         case C_RCT_ACTIVE      -> has(p, "reverse_cursed_technique");
         case C_COOLDOWN        -> has(p, "cooldown_time");
         case C_CURSED_TOOL     -> cursedTool(p.m_21205_());
         case C_PARTNER         -> VowPacts.anyPartnerWithin(p, a);
         default                -> true;
      };
   }
   /** True at dusk (12000–13500) or dawn (22500–500). */
   public static boolean twilight(long dayTime) {
      long t = dayTime % 24000;
      return (t >= 12000 && t < 13500) || t >= 22500 || t < 500;
   }
   /**
    * Item tag in the forge namespace; cursedTool matches against it.
    */
   private static final TagKey<Item> CURSED_TOOL = ItemTags.create(new ResourceLocation("forge", "cursed_tool"));
   /**
    * Reflective hook for an optional mission-instance API; missionLooked makes the lookup happen
    * only once, even when it fails.
    */
   private static Method MISSION;
   private static boolean missionLooked;
   /** True if the stack is tagged as a cursed tool. */
   public static boolean cursedTool(ItemStack stack) {
      return !stack.m_41619_() && stack.m_204117_(CURSED_TOOL);
   }
   /** True while the player has any harmful effect not added by Vow Forge. */
   static boolean afflicted(ServerPlayer p) {
      for (MobEffectInstance e : p.m_21220_()) {
         var k = ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_());
         // Effects with no registry key are counted as foreign harmful effects.
         if (e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL
               && (k == null || !k.m_135827_().equals("vowforge"))) return true;
      }
      return false;
   }
   /** True if one of the player's summons (max health >= 4) is alive within 48 blocks. */
   static boolean summonOut(ServerPlayer p) {
      String me = p.m_20149_();
      // Ownership means the mob's OWNER_UUID string in NBT equals the player's UUID string.
      return !p.m_9236_().m_6443_(Mob.class, p.m_20191_().m_82400_(48),
            e -> e.m_6084_() && e.m_21233_() >= 4 && me.equals(e.getPersistentData().m_128461_("OWNER_UUID"))
      ).isEmpty();
   }

   /**
    * Stores the tick and the result so reads within SCAN_TTL reuse them.
    */
   private static boolean cacheSummon(ServerPlayer p, State s, long now) {
      s.summonAt = now;
      s.summonVal = summonOut(p);
      return s.summonVal;
   }

   private static int cacheHostiles(ServerPlayer p, State s, long now) {
      s.hostAt = now;
      s.hostVal = hostiles(p);
      return s.hostVal;
   }

   /** Hostile living entities within 10 blocks (surrounded). */
   static int hostiles(ServerPlayer p) {
      String me = p.m_20149_();
      // Owned summons are excluded, so the player's own curses never make them surrounded.
      return p.m_9236_().m_6443_(LivingEntity.class,
            p.m_20191_().m_82400_(10),
            e -> e != p && e.m_6084_() && (e instanceof Enemy || isCurse(e))
                  && !me.equals(e.getPersistentData().m_128461_("OWNER_UUID"))).size();
   }
   /** True during a Jujutsuslop mission instance dimension. */
   static boolean mission(ServerPlayer p) {
      var dim = p.m_9236_().m_46472_();
      if (!missionLooked) {
         missionLooked = true;
         try {
            MISSION = Class.forName("com.stovetoptoad.jujutsuslop.progression.MissionInstances")
                  .getMethod("isInstance", ResourceKey.class);
         } catch (Throwable t) { /* jujutsuslop absent: fall back to the id heuristic */ }
      }
      // A true answer from the hook decides at once; false or any exception falls through to the
      // dimension-id check.
      if (MISSION != null) try { if ((Boolean) MISSION.invoke(null, dim)) return true; } catch (Throwable t) {}
      return dim.m_135782_().m_135827_().equals("jujutsuslop")
            && dim.m_135782_().m_135815_().startsWith("mission");
   }

   /** {@code a} outranks {@code s}: sorcerer grade, or max health for non-players. */
   static boolean stronger(ServerPlayer s, Entity a) {
      // Players compare grades and other living entities compare max health; a non-living attacker
      // is never stronger.
      if (a instanceof ServerPlayer ap) return VowData.realGrade(ap) > VowData.realGrade(s);
      return a instanceof LivingEntity le && le.m_21233_() > s.m_21233_();
   }
   /**
    * Tick at which each entity received the zone effect; weak keys let entries go once the entity
    * is no longer referenced.
    */
   static final Map<Entity, Long> ZONE_AT =
      new WeakHashMap<>();

   /**
    * If a domain player was hurt by this target this tick or the previous one, the hit counts as a
    * Black Flash taken. onHurt checks ZONE_AT for the opposite order, so either event order marks
    * it.
    */
   static void zoneAdded(LivingEntity target, Collection<ServerPlayer> domainPlayers) {
      long now = target.m_9236_().m_46467_();
      ZONE_AT.put(target, now);
      for (ServerPlayer p : domainPlayers) {
         State s = STATE.get(p.m_20148_());
         if (s != null && s.lastAttacker == target.m_19879_() && s.lastHurt >= now - 1) {
            s.blackFlashTakenAt = now; // took a Black Flash inside domain
         }
      }
   }

   /** Real cursed-energy fraction for the player; 0 when unknown. */
   static double ce(ServerPlayer p) {
      // Returns 0 when the capability is missing or its maximum is not positive, which also avoids
      // dividing by zero.
      var v = p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
      if (v == null || v.PlayerCursePowerMAX <= 0) return 0;
      return v.PlayerCursePower / v.PlayerCursePowerMAX;
   }

   /**
    * True when any other living entity within 48 blocks holds the domain effect; false when that
    * effect is not registered.
    */
   static boolean enemyDomain(ServerPlayer p) {
      MobEffect dom = jjc("domain_expansion");
      if (dom == null) return false;
      return !p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(48),
            e -> e != p && e.m_21023_(dom)).isEmpty();
   }

   /** Per tick: track movement, zone and domain state; every EVERY ticks refresh if vow conditions flipped. */
   static void tick(ServerPlayer p) {
      State s = state(p);
      long now = p.m_9236_().m_46467_();
      Vec3 pos = p.m_20182_();
      // A squared distance of 0.0004 is 0.02 blocks; smaller shifts do not reset the rooted timer.
      if (s.lastPos == null || s.lastPos.m_82557_(pos) > 0.0004) s.lastMoved = now;
      s.lastPos = pos;
      if (has(p, "zone")) s.lastZone = now;
      boolean dom = has(p, "domain_expansion");
      if (dom) s.lastOwnDomain = now;
      else if (s.hadDomain) s.domainClosedAt = now;
      s.hadDomain = dom;
      // Movement and domain tracking above run every tick; the signature work below runs every
      // EVERY-th tick.
      if (p.f_19797_ % EVERY != 0) return;
      String sig = signature(p);
      if (!sig.equals(s.signature)) {
         s.signature = sig; // only when a state flip actually happened
         VowEffects.refresh(p);
      }
   }

   /** Active snapshot of all benefit-gate outcomes (one char per vow with conditions). */
   public static String signature(ServerPlayer p) {
      StringBuilder b = new StringBuilder();
      Totals.CondCheck c = ctx(p);
      // Pact vows follow the player's own vows so positions stay stable between calls; vows
      // without conditions add no character. A change such as "10" to "11" triggers a refresh.
      List<VowSpec> all = new ArrayList<>(VowData.effectiveVows(p));
      all.addAll(VowPacts.specs(p));
      for (VowSpec v : all) {
         if (!v.conditions().isEmpty()) {
            b.append(Totals.benefitsActive(v, c) ? '1' : '0');
         }
      }
      return b.toString();
   }

   /** Memory for a hurt event (called from the server hurt handler). */
   static void onHurt(LivingEntity victim, DamageSource src) {
      Entity a = src.m_7639_();
      long now;
      // Victim side; the attacker branch below also runs in player-versus-player hits, so one
      // event can update two States.
      if (victim instanceof ServerPlayer p) {
         State s = state(p);
         now = p.m_9236_().m_46467_();
         s.lastHurt = now;
         if (isCurse(a)) s.lastCurseFight = now;
         if (a != null && a != p && isSorcerer(a)) s.lastSorcererFight = now;
         if (a != null && a != p) {
            s.lastAttacker = a.m_19879_();
            s.lastCombatAny = now;
            Long z = ZONE_AT.get(a);
            // Damage from an entity within one tick of its zone being added counts as a Black
            // Flash taken.
            if (z != null && now - z <= 1) s.blackFlashTakenAt = now;
            if (stronger(p, a)) s.lastStronger = now;
         }
      }
      if (a instanceof ServerPlayer ap && a != victim) {
         State s = state(ap);
         now = ap.m_9236_().m_46467_();
         if (isCurse(victim)) s.lastCurseFight = now;
         if (isSorcerer(victim)) s.lastSorcererFight = now;
         // 300 ticks is 15 s of no combat before this hit opens a first strike.
         if (now - s.lastCombatAny > 300) s.firstStrikeAt = now; // combat had been quiet 15s+
         s.lastCombatAny = now;
         if (stronger(ap, victim)) s.lastStronger = now;
         // chain: sustained pressure on the same target, 2+ distinct-ish strikes
         if (victim.m_19879_() == s.chainTarget && now - s.chainLast <= 40) {
            if (now - s.chainLast >= 4) s.chainCount++; // i-frame spam guard
         } else {
            s.chainTarget = victim.m_19879_();
            s.chainCount = 1;
         }
         s.chainLast = now;
         // Only melee damage dealt directly by the player builds the combo; a gap over 40 ticks
         // restarts it at 1.
         if (HitKind.isMelee(src) && src.m_7640_() == ap) {
            s.combo = now - s.lastHit <= 40 ? s.combo + 1 : 1;
            s.lastHit = now;
         }
      }
   }

   /** Server-validated reveal: gated by an active Revealed vow + per-player cooldown. */
   public static final int REVEAL_COOLDOWN = 200; // 10s
   public static int REVEALS, REVEALS_REFUSED;

   /** @return null on success, or the refusal reason */
   public static String tryReveal(ServerPlayer p) {
      State s = state(p);
      long now = p.m_9236_().m_46467_();
      String reason = null;
      if (!p.m_6084_() || p.m_5833_()) reason = "You can't reveal your technique right now";
      else if (VowData.actives(p).stream().noneMatch(a -> a.spec().has(Comp.C_REVEALED)))
         reason = "No active vow uses Technique Revealed";
      else if (now - s.lastReveal < REVEAL_COOLDOWN)
         reason = "Reveal ready in " + (int) Math.ceil((REVEAL_COOLDOWN - (now - s.lastReveal)) / 20.0) + " s";
      if (reason != null) {
         REVEALS_REFUSED++;
         if (now - s.lastRevealMsg >= 20) {
            s.lastRevealMsg = now;
            p.m_5661_(Component.m_237113_("[Vow Forge] " + reason).m_130940_(ChatFormatting.GRAY), true);
         }
         return reason;
      }
      s.lastReveal = now;
      REVEALS++;
      reveal(p);
      return null;
   }

   /** Reveal your technique: 60-second empowered window, with brief glowing and weakness. */
   public static void reveal(ServerPlayer p) {
      State s = state(p);
      // 1200 ticks is the 60-second window read by C_REVEALED; the two effects last 100 ticks.
      s.revealUntil = p.m_9236_().m_46467_() + 1200L;
      p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0));
      p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
      p.m_213846_(Component.m_237113_(
            "[Vow Forge] You reveal your technique. Revealed-vows are empowered for 60 s.")
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
      // Refreshes at once so Revealed gates apply without waiting for the next signature check.
      VowEffects.refresh(p);
   }

   private VowConditions() {}
}
