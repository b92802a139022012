// Stand-in for the game's PoseStack, written for this project from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Matrix4f());
    }

    public void pushPose() {
        poses.push(new Matrix4f(poses.peek()));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        poses.peek().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        poses.peek().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        poses.peek().rotate(rotation);
    }

    /**
     * Gives the bare matrix; Minecraft's last() gives a Pose holding pose and normal matrices.
     */
    public Matrix4f last() {
        return poses.peek();
    }
}
