package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SPIRIT SOVEREIGN — curse spirits you deployed grow stronger near you.
 *
 * Each second, every living spirit of your jslop CSM deployment within range
 * costs cursed energy and gets three transient MULTIPLY_BASE modifiers —
 * max health, attack damage and movement speed — scaled by your grade.
 * Spirits that leave, die, stop being deployed, or go unrefreshed past the
 * lapse window (or when the trait is gone) are stripped of them.
 *
 * A buffed spirit dying within the lapse window backlashes onto its owner:
 * a share of max health as non-lethal damage plus Weakness and Mining Fatigue.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class SpiritSovereign {
    /**
     * Static members only; never instantiated.
     */
    private SpiritSovereign() {}

    /** Cursed energy charged per deployed spirit each second. */
    public static final int UPKEEP = 2;
    public static final int RANGE = 64;

    /** Ticks after the last refresh before a spirit's buff lapses. */
    public static final int LAPSE_TICKS = 30;

    /** Backlash on a buffed spirit's death: fraction of the owner's max health. */
    public static final float BACKLASH = 0.05f;

    // stable UUIDs per modifier slot
    private static final UUID HP = UUID.fromString("6c1b8f0e-5b0a-4d8e-9a51-1f2a3b4c5d01");
    private static final UUID DMG = UUID.fromString("6c1b8f0e-5b0a-4d8e-9a51-1f2a3b4c5d02");
    private static final UUID SPD = UUID.fromString("6c1b8f0e-5b0a-4d8e-9a51-1f2a3b4c5d03");

    private static final String TAG = "vf_sps_owner";
    private static final String TAG_AT = "vf_sps_at";
    public static int BUFFED;
    public static int BACKLASHES;
    public static int STRIPPED;

    private static final Map<LivingEntity, ServerPlayer> OWNERS =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** Health/damage bonus percent: 10 at grade 1, +5 per grade above (grade clamped to 1..7). */
    public static int hpPct(int g) { return 10 + 5 * (clamp(g) - 1); }
    public static int dmgPct(int g) { return hpPct(g); }
    /**
     * Speed runs 5 at grade 1, 7.5 at grade 2, up to 20 at grade 7.
     */
    public static double speedPct(int g) { return 5 + 2.5 * (clamp(g) - 1); }

    private static int clamp(int g) { return Math.max(1, Math.min(7, g)); }

    /** jslop's data tags mark this player's own deployed CSM spirits. */
    public static boolean deployedBy(LivingEntity mob, ServerPlayer player) {
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128471_("CSM_DEPLOYED")) return false;
        return player.m_20149_().equals(data.m_128461_("JSLOP_CSM_OWNER"));
    }

    /** Does this spirit currently carry the sovereign's health modifier? */
    public static boolean buffed(LivingEntity mob) {
        // Only the health modifier is checked; it stands for all three.
        AttributeInstance inst = mob.m_21051_(Attributes.f_22276_);
        return inst != null && inst.m_22111_(HP) != null;
    }

    public static void second(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel)) return;
        long now = player.m_9236_().m_46467_();
        // Read once and used both to buff and to decide what lapses below.
        boolean seated = VowLimits.has(player, Comp.T_SPIRIT_SOVEREIGN);

        // buff and charge for deployed spirits in range
        if (seated) {
            int grade = VowData.effGrade(player);
            List<LivingEntity> spirits = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(RANGE),
                e -> e.m_6084_() && deployedBy(e, player));
            if (!spirits.isEmpty()) {
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
                    boolean paid = false;
                    for (LivingEntity e : spirits) {
                        if (!player.m_7500_()) {
                            // An unpaid spirit keeps its old TAG_AT. The lapse check below strips
                            // it once that reaches 30 ticks.
                            if (cap.PlayerCursePower < UPKEEP) continue; // can't pay — lapses with the rest
                            cap.PlayerCursePower -= UPKEEP;
                            paid = true;
                        }
                        apply(e, grade);
                        e.getPersistentData().m_128359_(TAG, player.m_20149_());
                        e.getPersistentData().m_128356_(TAG_AT, now);
                        OWNERS.put(e, player);
                        BUFFED++;
                    }
                    if (paid) {
                        cap.syncPlayerVariables(player);
                        VowEvents.notePaid(player, cap.PlayerCursePower);
                    }
                });
            }
        }

        // lapse: without the trait, or for spirits that left, died or went unrefreshed, strip the buff
        List<LivingEntity> mine;
        // A synchronizedMap must be locked by hand while iterating. Copying to a list lets strip
        // and remove run afterwards without touching the live view.
        synchronized (OWNERS) {
            mine = OWNERS.entrySet().stream()
                .filter(en -> en.getValue().m_20149_().equals(player.m_20149_())).map(Map.Entry::getKey)
                .toList();
        }
        for (LivingEntity e : mine) {
            // A spirit refreshed this call is 0 ticks old and stays. One last refreshed at 1000
            // survives the call at 1020 and is stripped at 1040.
            boolean keep = seated && e.m_6084_() && deployedBy(e, player)
                && now - e.getPersistentData().m_128454_(TAG_AT) < LAPSE_TICKS;
            if (!keep) {
                strip(e);
                OWNERS.remove(e);
            }
        }
    }

    private static void apply(LivingEntity mob, int grade) {
        // At grade 3 this adds 0.20 as MULTIPLY_BASE: 20 base health becomes 24.
        mod(mob, Attributes.f_22276_, HP, hpPct(grade) / 100.0);
        mod(mob, Attributes.f_22281_, DMG, dmgPct(grade) / 100.0);
        mod(mob, Attributes.f_22279_, SPD, speedPct(grade) / 100.0);
    }

    private static void mod(LivingEntity mob, Attribute attr,
                            UUID id, double fraction) {
        AttributeInstance inst = mob.m_21051_(attr);
        if (inst == null) return; // the spirit lacks this attribute
        AttributeModifier old = inst.m_22111_(id);
        // An unchanged value is left alone. A grade change swaps in the new value.
        if (old != null && Math.abs(old.m_22218_() - fraction) < 1e-9) return; // steady state: do nothing
        // The old modifier must go first; adding one whose id is already present is rejected.
        if (old != null) inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id,
            "vowforge spirit sovereign", fraction,
            AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /**
     * Safe on spirits missing any of the attributes. The owner tag is removed even when no
     * modifier was found.
     */
    public static void strip(LivingEntity mob) {
        boolean had = false;
        for (Map.Entry<Attribute, UUID> pair : List.of(
            Map.entry(Attributes.f_22276_, HP),
            Map.entry(Attributes.f_22281_, DMG),
            Map.entry(Attributes.f_22279_, SPD))) {
            AttributeInstance inst = mob.m_21051_(pair.getKey());
            if (inst != null && inst.m_22111_(pair.getValue()) != null) {
                inst.m_22120_(pair.getValue());
                had = true;
            }
        }
        // health above the restored max comes down with it
        if (mob.m_21223_() > mob.m_21233_()) mob.m_21153_(mob.m_21233_());
        mob.getPersistentData().m_128473_(TAG);
        if (had) STRIPPED++;
    }

    /** A buffed spirit dying backlashes onto its owner. */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        CompoundTag data = mob.getPersistentData();
        if (mob.m_9236_().m_5776_() || !data.m_128441_(TAG)) return;
        // same window as the lapse: only a currently buffed spirit counts
        if (mob.m_9236_().m_46467_() - data.m_128454_(TAG_AT) >= LAPSE_TICKS
                || !buffed(mob)) return;
        ServerPlayer player;
        try {
            player = mob.m_20194_() == null ? null : mob.m_20194_().m_6846_()
                .m_11259_(UUID.fromString(data.m_128461_(TAG)));
        } catch (IllegalArgumentException ex) {
            return;
        }
        ServerPlayer cached = OWNERS.remove(mob);
        // fall back to the cached owner when the lookup finds no player, if the tag still names them
        if (player == null && cached != null && cached.m_20149_().equals(data.m_128461_(TAG))) {
            player = cached;
        }
        // Cleared before the owner check, so each marked death gets exactly one attempt.
        data.m_128473_(TAG);
        if (player == null || !player.m_6084_()) return;

        // An owner with 20 max health takes 1 damage.
        VowData.hurtNonLethal(player, player.m_21233_() * BACKLASH);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 0));
        BACKLASHES++;
        player.m_5661_(Component.m_237113_("A spirit you swallowed is torn away."), true);
    }
}
