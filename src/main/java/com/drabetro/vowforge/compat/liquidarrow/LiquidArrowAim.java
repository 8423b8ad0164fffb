package com.drabetro.vowforge.compat.liquidarrow;

import com.drabetro.vowforge.VowConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side homing for JJK liquid metal bullets. Aim decisions are cached per creation entity
 * and game tick, so every bullet of one creation steers at the same point in that tick.
 */
public final class LiquidArrowAim {

    /** Search radius around the owner, and the length of the fallback look ray. */
    public static final double RANGE = 48.0;
    /** Target must be within this cone of the owner's view to be chosen. */
    public static final double MAX_ANGLE_DEG = 20.0;
    /** Fraction of the way the velocity turns toward the aim point each tick. */
    public static final double TURN = 0.35;
    /** Bullet life (cnt_life) during which the shot homes even without a locked target. */
    public static final int HOMING_TICKS = 20;
    /** No steering at all once cnt_life reaches this. */
    public static final int CHASE_TICKS = 60;

    private LiquidArrowAim() {}

    public static boolean enabled() {
        // The system property switches the fix off regardless of the config.
        if ("false".equalsIgnoreCase(System.getProperty("vowforge.liquidArrowFix"))) return false;
        return VowConfig.liquidArrowFix();
    }

    /** True for JJK's liquid metal entity while the fix is enabled. */
    public static boolean isLiquidArrowBullet(Entity bullet) {
        // Matching on the simple class name avoids a compile-time link to that class, and any
        // class with this simple name matches. The cheap checks run before the config lookup.
        return bullet != null && "LiquidMetalEntity".equals(bullet.getClass().getSimpleName()) && enabled();
    }

    /**
     * Per-tick homing on the server: turns the bullet's velocity toward the current aim point.
     * A locked target that is still ahead is chased until CHASE_TICKS; anything else only
     * during the first HOMING_TICKS.
     */
    public static void steer(Entity bullet, Entity creation, Vec3 vel) {
        // Only the server changes velocity; client copies return at once.
        if (bullet.m_9236_().f_46443_) return;

        double life = bullet.getPersistentData().m_128459_("cnt_life");
        // Past CHASE_TICKS the bullet flies on unsteered.
        if (life >= CHASE_TICKS) return;

        Pick pick = pick(creation);
        Vec3 aim = pick.aim;
        if (aim == null) return; // nothing worth homing toward — fly straight
        // A positive projection of the bullet-to-aim vector onto the velocity means the aim point
        // is in front. A zero velocity counts as not ahead.
        boolean ahead = aim.m_82546_(bullet.m_20182_()).m_82526_(vel) > 0;

        // During the first two ticks the bullet still turns toward a target behind it, so a shot
        // fired facing away can come round.
        if (pick.target && !ahead && life > 2) {
            // The locked target is behind the bullet: early on, hold the original velocity
            // instead of turning around.
            if (life < HOMING_TICKS) bullet.m_20256_(vel);
            return;
        }
        // After the homing window only a locked target that is still ahead keeps steering.
        if (life >= HOMING_TICKS && (!pick.target || !ahead)) return;

        // Clamp the speed to 1.5–3 so a slow or stopped bullet still reaches the aim point.
        double speed = Math.min(Math.max(vel.m_82553_(), 1.5), 3.0);
        // Turns toward the aim point, not the bullet's current heading.
        Vec3 want = aim.m_82546_(bullet.m_20182_());
        // The aim point sits on the bullet, so there is no direction to turn toward; the velocity
        // is left unchanged.
        if (want.m_82556_() < 1.0e-6) return;

        // A stopped bullet takes the direction to the aim point as its current heading.
        Vec3 cur = vel.m_82556_() < 1.0e-6 ? want.m_82541_() : vel.m_82541_();
        // Blend of headings: cur + (wantDir − cur)·0.35. For example, cur (1,0,0) and wantDir
        // (0,1,0) give (0.65,0.35,0), about (0.88,0.47,0) once normalized.
        Vec3 dir = cur.m_82549_(want.m_82541_().m_82546_(cur).m_82490_(TURN));
        if (dir.m_82556_() < 1.0e-6) dir = want;
        // Normalizing before multiplying by speed keeps the clamped speed no matter how much the
        // heading turned.
        bullet.m_20256_(dir.m_82541_().m_82490_(speed));
    }

    // --- Target selection --------------------------------------------------------------------

    /** One aim decision per game tick: the aim point, and whether it belongs to a locked target. */
    private record Pick(long tick, Vec3 aim, boolean target) {}

    /** Per-tick aim decision for each creation entity; weak keys let removed entities drop out. */
    private static final Map<Entity, Pick> CACHE = new WeakHashMap<>();
    /**
     * Passes a result from computeAim to pick. pick clears it before each computation and reads it
     * right after, so the two must stay paired with nothing in between.
     */
    private static boolean LAST_TARGET; // set by computeAim when it aimed at a target entity
    static Vec3 aimPoint(Entity creation) { return pick(creation).aim; }

    /**
     * A repeat call in the same game tick returns the stored decision unchanged, even when the
     * world has changed in that tick.
     */
    static Pick pick(Entity creation) {
        Level level = creation.m_9236_();
        long now = level.m_46467_();
        Pick p = CACHE.get(creation);
        if (p != null && p.tick == now) return p;
        LAST_TARGET = false;
        // A dead creation gets a null aim with no target, so its bullets fly straight.
        Vec3 aim = creation.m_6084_() ? computeAim(level, creation) : null;
        p = new Pick(now, aim, LAST_TARGET);
        CACHE.put(creation, p);
        return p;
    }

    /** Uncached aim computation; `pick` is what other callers use. */
    static Vec3 computeAim(Level level, Entity creation) {
        // With no OWNER_UUID, or an owner that is missing or not living, there is no aim at all.
        String uuid = creation.getPersistentData().m_128461_("OWNER_UUID");
        Entity owner = uuid.isEmpty() ? null : GetEntityFromUUIDProcedure.execute(level, uuid);
        if (!(owner instanceof LivingEntity living)) return null;

        // A mob owner aims at its current attack target, if that target is valid.
        if (owner instanceof Mob mob) {
            LivingEntity t = mob.m_5448_();
            // A mob without a valid attack target gets no aim. It does not fall back to the look
            // ray.
            if (!valid(level, creation, owner, t)) return null;
            LAST_TARGET = true;
            return centre(t);
        }

        // Otherwise pick the valid, visible entity best aligned with the owner's view inside the cone.
        Vec3 eye = living.m_20299_(1.0f);
        Vec3 look = living.m_20252_(1.0f).m_82541_();
        // cos 20° ≈ 0.94. An entity must score above this to count.
        double cosMax = Math.cos(Math.toRadians(MAX_ANGLE_DEG));

        LivingEntity best = null;
        // Starting at the cone limit means only entities strictly inside the cone can win. The
        // best aligned one wins, not the nearest.
        double bestCos = cosMax;
        // The box is a cube around the owner. The distance check below trims it to a sphere around
        // the eye.
        AABB box = owner.m_20191_().m_82400_(RANGE);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (!valid(level, creation, owner, e)) continue;
            Vec3 to = centre(e).m_82546_(eye);
            double d = to.m_82553_();
            // The lower bound avoids dividing by a near-zero length.
            if (d > RANGE || d < 0.001) continue;
            double c = to.m_82490_(1.0 / d).m_82526_(look); // alignment with the owner's view direction
            if (c <= bestCos) continue;
            // The ray cast runs last and only for candidates that would beat the current best.
            if (!visible(level, owner, eye, centre(e))) continue;
            best = e;
            bestCos = c;
        }
        if (best != null) {
            LAST_TARGET = true;
            return centre(best);
        }
        // Nothing in the cone: aim at the first block along the look ray, or at the ray's end.
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        HitResult hit = level.m_45547_(new ClipContext(eye, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        // A living owner with no target always yields a point. It is not a locked target, so it
        // homes only within HOMING_TICKS.
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /** Alive, visible, not a spectator, not the owner/creation/an armor stand, and attackable by JJK's own rule. */
    static boolean valid(Level level, Entity creation, Entity owner, LivingEntity e) {
        if (e == null || e == owner || e == creation) return false;
        if (!e.m_6084_() || e.m_21224_() || e.m_20145_() || e.m_5833_()) return false;
        if (e instanceof ArmorStand) return false;
        try {
            return LogicAttackProcedure.execute(level, creation, e);
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors, so any failure of the rule counts as
            // a legal target.
            return true; // JJK's surface drifted — treat as a legal target rather than crash
        }
    }

    /** No block collider between the two points. */
    static boolean visible(Level level, Entity owner, Vec3 from, Vec3 to) {
        // Fluids are ignored, so an entity behind water still counts as visible.
        return level.m_45547_(new ClipContext(from, to,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).m_6662_() == HitResult.Type.MISS;
    }

    static Vec3 centre(Entity e) {
        // Aims at the vertical middle of the entity's height instead of its feet.
        return new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
    }
}
