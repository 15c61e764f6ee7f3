/*
 * Models one ripple at a fixed point that grows and then fades. Each update grows the scale in
 * proportion to the elapsed time. Once the scale passes the midpoint between MIN_SCALE and
 * MAX_SCALE, alpha starts dropping toward zero, and past MAX_SCALE the ripple reports itself
 * frozen.
 */
package com.melvinia.onlineshield.ui.view;

public class RippleEffect {
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 0.8f;
    private static final float SCALE_SPEED = 0.0006f;

    int x, y;
    float scale = MIN_SCALE;
    float alpha;
    private float fade_speed;
    private boolean frozen;

    public RippleEffect(int x, int y) {
        this.x = x;
        this.y = y;
        this.frozen = false;
        this.alpha = 255;
        this.fade_speed = 0;
    }

    public void update(float time_delta) {
        scale += time_delta * SCALE_SPEED;
        // The midpoint is (0.8 - 0.1) / 2 + 0.1 = 0.45, so fading starts once the scale passes
        // 0.45.
        if (scale > (MAX_SCALE - MIN_SCALE) / 2f + MIN_SCALE) {
            if (fade_speed == 0) {
                // The rate is computed once, at the first update past the midpoint, so that alpha
                // reaches zero about when the scale reaches MAX_SCALE. For example, alpha 255 at
                // scale 0.46 gives 255 * 0.0006 / 0.34 = 0.45 per time unit.
                fade_speed = alpha * SCALE_SPEED / (MAX_SCALE - scale);
            }
            alpha -= time_delta * fade_speed;
            if (alpha < 0) {
                alpha = 0;
            }
        }
        if (scale > MAX_SCALE) {
            frozen = true;
        }
    }

    public boolean isFrozen() {
        return frozen;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    public int getAlpha() {
        return (int) alpha;
    }
}
