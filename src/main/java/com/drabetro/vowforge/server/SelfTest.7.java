package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

final class SelfTest {

    /** Polls the limit config every 100ms, re-applying and saving the wanted values whenever a read
        differs, and returns once they read back correctly after at least five polls. Gives up
        without error after 30 polls. */
    private static void settleLimits(boolean on, int... v) {
        // Order must match v: v[0] is LIM_DR through v[5] is LIM_CD_PEN, so v needs at least six
        // entries or the first poll throws.
        var vals = new ForgeConfigSpec.ConfigValue<?>[]{VowConfig.LIM_DR, VowConfig.LIM_REFUND, VowConfig.LIM_CD_CUT,
                                        VowConfig.LIM_DEALT, VowConfig.LIM_HP_LOSS, VowConfig.LIM_CD_PEN};
        VowConfig.LIM_DEALT.save(); // flush to disk
        for (int it = 0; it < 30; it++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            boolean ok = VowConfig.LIM_ON.get() == on;
            for (int i = 0; i < vals.length; i++) ok &= ((Number) vals[i].get()).intValue() == v[i];
            // Returning only from the sixth poll on means values that read right early but change
            // later are still re-set.
            if (ok && it >= 5) return;
            // Values are only rewritten and saved on a mismatch, not on every poll.
            if (!ok) {
                VowConfig.LIM_ON.set(on);
                VowConfig.LIM_DR.set(v[0]);
                VowConfig.LIM_REFUND.set(v[1]);
                VowConfig.LIM_CD_CUT.set(v[2]);
                VowConfig.LIM_DEALT.set(v[3]);
                VowConfig.LIM_HP_LOSS.set(v[4]);
                VowConfig.LIM_CD_PEN.set(v[5]);
                VowConfig.LIM_DEALT.save();
            }
        }
        
    }

    /**
     * Lets a player exist without a client, since every outgoing packet is dropped.
     */
    private static final class NullNet extends ServerGamePacketListenerImpl {
        NullNet(MinecraftServer s, ServerPlayer p) {
            super(s, new Connection(PacketFlow.CLIENTBOUND), p);
        }
        @Override
        public void m_9829_(Packet<?> packet) {  } // intentional no-op: discard outgoing packets
        /**
         * The listener is never called.
         */
        @Override
        public void m_243119_(Packet<?> packet, @Nullable PacketSendListener listener) {  }
    }

    private record LootCheck(ServerLevel level, ServerPlayer p) {

        /**
         * Returns null for an unregistered id or a non-living type; the mob is created and
         * positioned but never added to the level.
         */
        LivingEntity mob(String id, String flag, int strength) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            // unknown ids resolve to the pig default, so only accept a pig when it was asked for
            if (type == null || (type == EntityType.f_20510_ && !id.equals("minecraft:pig"))) return null;
            Entity e = type.m_20615_(level);
            if (!(e instanceof LivingEntity le)) return null;
            le.getPersistentData().m_128379_("CursedSpirit", false);
            if (flag != null) le.getPersistentData().m_128379_(flag, true);
            // Clears the effect first so strength 0 leaves none; otherwise the amplifier is
            // strength for 999_999 ticks.
            le.m_21195_(MobEffects.f_19600_);
            if (strength > 0) le.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 999_999, strength));
            le.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            return le;
        }

        /**
         * Nothing is damaged; the list starts empty and holds only what VowLoot.drops adds, with
         * looting 0 and recently hit true.
         */
        List<ItemEntity> kill(LivingEntity m, DamageSource src) {
            ArrayList<ItemEntity> drops = new ArrayList<>();
            VowLoot.drops(new LivingDropsEvent(m, src, drops, 0, true));
            return drops;
        }
    }
}
