/*
 * 2D geometry between screen points: a Vector is the difference of two Points, normalize makes it
 * unit length, and angle compares two normalized vectors.
 */
package com.melvinia.onlineshield;

import android.graphics.Point;

/**
 * A 2D vector from one point to another.
 */
public class Vector {

    private float x, y;

    public Vector(Point from, Point to) {
        x = to.x - from.x;
        y = to.y - from.y;
    }

    public float length() {
        // Example: from (0,0) to (3,4) gives sqrt(9+16) = 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    public void normalize() {
        float length = length();
        // A zero-length vector, from two equal points, stays (0,0) instead of being divided by
        // zero.
        if (length != 0) {
            x /= length;
            y /= length;
        }
    }

    /**
     * The unsigned angle in degrees, 0 to 180, between two unit vectors: the arc cosine of their
     * dot product, kept within [-1, 1] against rounding.
     */
    public static float angle(Vector a, Vector b) {
        return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, a.x * b.x + a.y * b.y))));
    }
}
