// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/** A stack of 2D/3D transforms. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    /** translate */
    public void m_252880_(float x, float y, float z) { last().pose.translate(x, y, z); }

    /** scale */
    public void m_85841_(float x, float y, float z) { last().pose.scale(x, y, z); }

    /** pushPose */
    public void m_85836_() { stack.addLast(new Pose(new Matrix4f(last().pose))); }

    /** popPose */
    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("pose stack underflow");
        stack.removeLast();
    }

    /** last */
    public Pose m_85850_() { return last(); }

    /** setIdentity */
    public void m_166856_() { last().pose.identity(); }

    private Pose last() { return stack.getLast(); }

    /** One entry: its matrix. */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        /** pose */
        public Matrix4f m_252922_() { return pose; }
    }
}
