/*
 * Models a button that shrinks while pressed, as a center point, half-extents and a scale between
 * 0.8 and 1.0. Per frame, update() moves the scale toward 0.8 while pressed and back toward 1.0
 * once released, and getDrawRect() eases that scale through smoothStep into the rectangle to draw.
 * Callers call press() and release() on touch, update() with the elapsed milliseconds, then
 * getDrawRect().
 */
package com.melvinia.onlineshield.ui;

import android.graphics.Rect;

public class ShieldButton {
    private static final long CLICK_DURATION = 100L;
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_SCALE = 1.0f;

    /**
     * At about 0.002 per millisecond, the scale crosses the 0.2 gap between the limits in roughly
     * 100 ms.
     */
    private static final float SCALE_SPEED = 0.0019999999f;
    private boolean pressed;
    private float scale;
    private int x, y;
    private int sideX, sideY;

    /**
     * Half the width and height become the half-extents, so at full scale the rectangle matches
     * drawRect. A width of 201 gives 100 and loses one pixel.
     */
    public ShieldButton(Rect drawRect) {
        this(drawRect.centerX(), drawRect.centerY(), drawRect.width() / 2, drawRect.height() / 2);
    }

    public ShieldButton(int x, int y, int sideX, int sideY) {
        this.x = x;
        this.y = y;
        this.sideX = sideX;
        this.sideY = sideY;
        scale = MAX_SCALE;
    }

    public Rect getDrawRect() {
        // For example, scale 0.85 maps to 0.25 before easing and t = 0.0625·2.5 = 0.156 after it.
        // That gives a factor of 0.831, so a sideX of 100 yields a dx of 83.
        float t = smoothStep(MIN_SCALE, MAX_SCALE, scale);
        float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * t;
        int dx = (int) (scaleFactor * sideX);
        int dy = (int) (scaleFactor * sideY);
        return new Rect(x - dx, y - dy, x + dx, y + dy);
    }

    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    public void update(long deltaT) {
        if (pressed) {
            if (scale > MIN_SCALE) {
                scale -= deltaT * SCALE_SPEED;
                if (scale < MIN_SCALE) scale = MIN_SCALE;
            }
        } else if (!pressed) {
            if (scale < MAX_SCALE) {
                scale += deltaT * SCALE_SPEED;
                if (scale > MAX_SCALE) scale = MAX_SCALE;
            }
        }
    }

    public float smoothStep(float edge0, float edge1, float x) {
        x = clamp((x - edge0) / (edge1 - edge0), 0, 1);
        return x * x * (3 - 2 * x);
    }

    public static float clamp(float x, float lowerlimit, float upperlimit) {
        return Math.max(lowerlimit, Math.min(upperlimit, x));
    }

    public boolean isPressed() {
        return pressed;
    }
}
