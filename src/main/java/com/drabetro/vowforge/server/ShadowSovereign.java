package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * SHADOW SOVEREIGN — your tamed Ten Shadows shikigami answer to you.
 *
 * Each second, every tamed jujutsucraft shikigami within range costs cursed energy
 * (more for Mahoraga) and in return gets Strength scaled by your grade; ordinary
 * shikigami also get Speed, and Resistance from grade 4. Tamed means the mob's
 * OWNER_UUID is yours and its "Ambush" flag is off.
 *
 * A shikigami that dies while its buff is fresh backlashes onto its owner: a share
 * of max health as non-lethal damage plus Weakness, and for Mahoraga a heavier
 * wound, stronger Weakness and Slowness.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class ShadowSovereign {
    /**
     * Static members only; never instantiated.
     */
    private ShadowSovereign() {}

    /** Entity ids (jujutsucraft namespace) of the shikigami besides Mahoraga. */
    public static final Set<String> SHIKIGAMI = Set.of(
        "divine_dog_black", "divine_dog_white", "divine_dog_totality", "nue", "toad", "toad_2", "max_elephant", "rabbit_escape", "round_deer", "piercing_ox", "tiger_funeral", "great_serpent",
        "merged_beast_agito"
    );
    public static final String MAHORAGA = "eight_handled_sword_divergent_sila_divine_general_mahoraga";
    public static final int UPKEEP = 3;
    public static final int UPKEEP_MAHORAGA = 10;
    public static final int RANGE = 64;
    public static final int BUFF_TICKS = 60;
    /** Lost shikigami: fraction of your own max health taken as backlash. */
    public static final float BACKLASH = 0.10f;
    /** Lost Mahoraga: a heavier backlash. */
    public static final float BACKLASH_MAHORAGA = 0.30f;

    private static final String TAG = "vf_ss_owner";
    private static final String TAG_AT = "vf_ss_at";
    public static int BUFFED;
    public static int BACKLASHES;

    private static final Map<LivingEntity, ServerPlayer> OWNERS =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** 0 = not a shikigami, 1 = shikigami, 2 = Mahoraga. */
    public static int kind(LivingEntity e) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (key == null || !key.m_135827_().equals("jujutsucraft")) return 0;
        if (key.m_135815_().equals(MAHORAGA)) return 2;
        return SHIKIGAMI.contains(key.m_135815_()) ? 1 : 0;
    }

    /**
     * Both must hold: OWNER_UUID equals this player's UUID string, and Ambush is off. A missing
     * Ambush flag reads as false, so it counts as tamed.
     */
    public static boolean tamedBy(LivingEntity e, ServerPlayer player) {
        CompoundTag data = e.getPersistentData();
        if (!player.m_20149_().equals(data.m_128461_("OWNER_UUID"))) return false;
        return !data.m_128471_("Ambush");
    }

    /** Strength amplifier: shikigami +1 at grade 3, +2 at grade 5; Mahoraga +1 at grade 5. */
    public static int strength(int kind, int grade) {
        if (kind == 2) return grade >= 5 ? 1 : 0;
        return Math.min(2, Math.max(0, (grade - 1) / 2));
    }

    /** At grade 4+ ordinary shikigami get Resistance, too. */
    public static boolean resistance(int kind, int grade) {
        return kind == 1 && grade >= 4;
    }

    /**
     * Meant to run once a second. Creative players are buffed without being charged.
     */
    public static void second(ServerPlayer player) {
        if (!VowLimits.has(player, Comp.T_SHADOW_SOVEREIGN)) return;
        if (!(player.m_9236_() instanceof ServerLevel)) return;

        final int grade = VowData.effGrade(player);
        List<LivingEntity> mobs = player.m_9236_().m_6443_(LivingEntity.class,
            player.m_20191_().m_82400_(RANGE),
            e -> e.m_6084_() && kind(e) > 0 && tamedBy(e, player));
        // With nothing in range, neither the capability is touched nor a sync sent.
        if (mobs.isEmpty()) return;

        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            boolean paid = false;
            // A mob that can't be paid is skipped, but later ones are still tried. A cheap
            // shikigami after an unaffordable Mahoraga can still be paid.
            for (LivingEntity e : mobs) {
                int mk = kind(e);
                int upkeep = mk == 2 ? UPKEEP_MAHORAGA : UPKEEP;
                if (!player.m_7500_()) {
                    if (cap.PlayerCursePower < upkeep) continue; // can't pay: this one goes unbuffed
                    cap.PlayerCursePower -= upkeep;
                    paid = true;
                }
                // 60 ticks spans three one-second refreshes, so a mob paid every second keeps its
                // effects without gaps. Ambient and particles are off.
                e.m_7292_(new MobEffectInstance(MobEffects.f_19600_, BUFF_TICKS, strength(mk, grade), false, false));
                if (mk == 1) e.m_7292_(new MobEffectInstance(MobEffects.f_19596_, BUFF_TICKS, 0, false, false));
                if (resistance(mk, grade)) e.m_7292_(new MobEffectInstance(MobEffects.f_19606_, BUFF_TICKS, 0, false, false));
                // Stored as the UUID string, and parsed back with UUID.fromString on death.
                e.getPersistentData().m_128359_(TAG, player.m_20149_());
                // Weak keys let mobs that are gone fall out of the map. The player kept here is
                // only a fallback for the death handler.
                OWNERS.put(e, player);
                // timestamp of the last buff; a death only backlashes while it is fresh
                e.getPersistentData().m_128356_(TAG_AT, player.m_9236_().m_46467_());
                BUFFED++;
            }
            // Sync and notify only when energy was actually spent; creative never syncs.
            if (paid) {
                cap.syncPlayerVariables(player);
                VowEvents.notePaid(player, cap.PlayerCursePower);
            }
        });
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        CompoundTag data = mob.getPersistentData();
        // Only server-side deaths of mobs this class has marked count.
        if (mob.m_9236_().m_5776_() || !data.m_128441_(TAG)) return;
        // Buffed at tick 1000: a death at 1060 backlashes, one at 1061 does not.
        if (mob.m_9236_().m_46467_() - data.m_128454_(TAG_AT) > BUFF_TICKS) return; // a stale mark

        ServerPlayer owner;
        // A malformed owner tag makes UUID.fromString throw; such a death is ignored.
        try {
            owner = mob.m_20194_() == null ? null : mob.m_20194_().m_6846_()
                .m_11259_(UUID.fromString(data.m_128461_(TAG)));
        } catch (IllegalArgumentException ex) {
            return;
        }
        // Always removed, so the cache entry never outlives the mob's death.
        ServerPlayer cached = OWNERS.remove(mob);
        // fall back to the cached owner when the lookup finds no player, if the tag still names them
        if (owner == null && cached != null
            && cached.m_20149_().equals(data.m_128461_(TAG))) owner = cached;
        // With no live owner the tag is left in place and nothing happens.
        if (owner == null || !owner.m_6084_()) return;

        boolean mahoraga = kind(mob) == 2;
        // An owner with 20 max health takes 2 damage, or 6 for Mahoraga.
        VowData.hurtNonLethal(owner, owner.m_21233_() * (mahoraga ? BACKLASH_MAHORAGA : BACKLASH));
        // Weakness for 100 ticks at level I, or 200 ticks at level II for Mahoraga.
        owner.m_7292_(new MobEffectInstance(MobEffects.f_19613_, mahoraga ? 200 : 100, mahoraga ? 1 : 0));
        if (mahoraga) owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 0));
        // Cleared so a repeated death event for the same mob can't backlash twice.
        data.m_128473_(TAG);
        BACKLASHES++;
        owner.m_5661_(Component.m_237113_(mahoraga
            ? "Mahoraga falls, and the wheel's weight crashes onto you."
            : "A shadow falls; you feel it."), true);
    }
}
