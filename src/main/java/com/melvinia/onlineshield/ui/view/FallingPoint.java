/*
 * Moves a labeled point straight down toward a sphere and tracks its lifecycle. update() marks the
 * point done once it comes within a random cutoff of the sphere center. boom() then restarts it as
 * a fading point, and update() lowers alpha until it reaches zero and marks it done again. x never
 * changes, and the speed and cutoff are drawn once per point.
 */
package com.melvinia.onlineshield.ui.view;

import android.graphics.Point;

import com.melvinia.onlineshield.Vector;

public class FallingPoint {

    private static final float SPEED_RANGE = 0.9f;
    private static final float MIN_SPEED = 0.87f;
    private static final float CUTOFF_DISTANCE_MIN = 0.085f;
    private static final float CUTOFF_DISTANCE_MAX = 0.094f;
    private static final float FADE_SPEED = 15f;

    private final float sphereRadius;
    private final Point sphereCenter;
    private final String text;
    private final boolean left;
    private float x, y;
    private float alpha;
    private float fallingSpeed;
    private float cutoffDistance;
    private boolean isDone;

    private boolean boom;

    public FallingPoint(float x, float y, Point sphereCenter, float sphereRadius, String text, boolean left) {
        this.x = x;
        this.y = y;
        this.sphereCenter = sphereCenter;
        this.sphereRadius = sphereRadius;
        this.text = text;
        this.alpha = 255;
        this.isDone = false;
        this.boom = false;
        this.left = left;

        // Speed falls in [0.87, 1.77). At 1.2 and a 16 ms step, update() moves the point 1.2·16/60
        // = 0.32 px.
        fallingSpeed = (float) Math.random() * SPEED_RANGE + MIN_SPEED;
        cutoffDistance = (float) Math.random() * (CUTOFF_DISTANCE_MAX - CUTOFF_DISTANCE_MIN) + CUTOFF_DISTANCE_MIN;
        // A random fraction in [0.085, 0.094) sets how far inside the radius the cutoff lies. For
        // example, 0.09 of a 500 px radius gives a cutoff 455 px from the center.
        cutoffDistance = (1 - cutoffDistance) * sphereRadius;
    }

    public void update(float deltaT) {
        float dy = (fallingSpeed * deltaT) / 60f;
        y += dy;

        // Distance is measured from the truncated integer position, the same one getPos() reports.
        Point intPos = new Point((int) x, (int) y);
        float length = new Vector(intPos, sphereCenter).length();

        // Once booming, the point keeps fading regardless of distance, and it keeps falling
        // because y is advanced before this check.
        if (length < cutoffDistance || boom) {
            if (!boom) {
                isDone = true;
            } else {
                // Alpha drops by deltaT/4, so at 16 ms per frame it falls 4 per frame and takes
                // about 1 s to go from 255 to 0.
                alpha -= (deltaT * FADE_SPEED) / 60f;
                if (alpha < 0) {
                    alpha = 0;
                    isDone = true;
                }
            }
        }
    }

    public String getText() {
        return text;
    }

    public int getAlpha() {
        return (int) alpha;
    }

    public Point getPos() {
        return new Point((int) x, (int) y);
    }

    public boolean isDone() {
        return isDone;
    }

    public boolean isBoom() {
        return boom;
    }

    public void boom() {
        isDone = false;
        boom = true;
    }

    public boolean isLeft() {
        return left;
    }
}
