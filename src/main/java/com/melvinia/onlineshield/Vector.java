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
        return (float) Math.sqrt(x * x + y * y);
    }

    public void normalize() {
        float length = length();
        if (length != 0) {
            x /= length;
            y /= length;
        }
    }

    /**
     * The signed angle in degrees that turns a onto b; positive is clockwise on screen.
     */
    public static float angle(Vector a, Vector b) {
        return (float) Math.toDegrees(Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y));
    }
}
