// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * A technique charged while held. Per tick while the technique key is held ("PRESS_Z"), the charge
 * "cnt6" grows by 0.1; at 5.0 the charge is released by force. Once the key is up, the technique
 * fires with the charge it had, the cast ends and the charge resets.
 * A technique fires along the caster's line of sight (32 blocks) and hits with technique damage.
 */
final class ChargedSkill {
    static final double REACH = 32, DAMAGE = 6;

    private ChargedSkill() {}

    /** One tick of the charge: the charge the technique fires with on the tick it fires, else 0. */
    static double tick(Entity entity) {
        if (entity == null) return 0;
        CompoundTag data = entity.getPersistentData();
        double charge = data.m_128459_("cnt6");
        if (data.m_128471_("PRESS_Z")) {
            charge += 0.1;
            data.m_128347_("cnt6", charge);
            if (charge < 5.0) return 0;
            data.m_128379_("PRESS_Z", false);
        }
        data.m_128347_("cnt6", 0);
        if (charge > 0) end(entity);
        return charge;
    }

    /** The cast is over: the cursed technique effect ends. */
    static void end(Entity entity) {
        if (entity instanceof LivingEntity living) living.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
    }

    /** The middle of e's height. */
    static Vec3 middle(Entity e) {
        return new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
    }

    /** How far the middle of e lies from the point p. */
    static double from(Entity e, Vec3 p) {
        return middle(e).m_82546_(p).m_82553_();
    }

    /** What the caster may hit whose middle lies within width of its line of sight, nearest first. */
    static List<LivingEntity> inSight(LevelAccessor world, Entity caster, double width) {
        Vec3 eye = caster.m_20299_(1.0f), look = caster.m_20154_();
        List<LivingEntity> seen = world.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(REACH), e -> {
            double along = middle(e).m_82546_(eye).m_82526_(look);
            return e.m_6084_() && along >= 0 && along <= REACH && from(e, eye.m_82549_(look.m_82490_(along))) <= width
                    && LogicAttackProcedure.execute(world, caster, e);
        });
        seen.sort(Comparator.comparingDouble(e -> e.m_20280_(caster)));
        return seen;
    }

    /** The first thing the caster may hit within 1 block of its line of sight (what it aims at), or null. */
    static LivingEntity aimed(LevelAccessor world, Entity caster) {
        List<LivingEntity> seen = inSight(world, caster, 1.0);
        return seen.isEmpty() ? null : seen.get(0);
    }

    /** Every technique hit: JujutsuCraft's technique damage ("Damage", settled by DamageFixProcedure); a Copy user may copy it. */
    static void strike(LevelAccessor world, Entity caster, LivingEntity target) {
        CompoundTag data = caster.getPersistentData();
        data.m_128347_("Damage", DAMAGE);
        DamageFixProcedure.execute(caster);
        target.m_6469_(target.m_269291_().m_269104_(caster, caster), (float) data.m_128459_("Damage"));
        CopyTechniqueProcedure.execute(world, target, caster);
    }

    /** A beam: everything within "Range" of the line of sight is hit. */
    static void beam(LevelAccessor world, Entity caster) {
        for (LivingEntity target : inSight(world, caster, caster.getPersistentData().m_128459_("Range"))) strike(world, caster, target);
    }
}
