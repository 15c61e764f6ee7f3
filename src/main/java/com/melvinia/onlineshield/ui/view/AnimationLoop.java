/*
 * Runs a background loop that advances falling address points, ripple effects and the shield
 * button by the elapsed milliseconds each frame, while RadarAnimatedView draws them. Addresses
 * given to addPoint form a rotating pool, and a new point is spawned from it every 6.5 s. On a
 * mobile connection an untitled point is spawned at each interval instead. Callers set running to
 * true before start(), and updates happen only after startAnimation(). pause() and unpause() block
 * and release the thread between frames.
 */
package com.melvinia.onlineshield.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.melvinia.onlineshield.ui.ShieldButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This render thread updates the falling points, ripples and shield button, then sleeps to hold
 * about 60 FPS. It ends once running is set to false.
 */
public class AnimationLoop extends Thread {

    /**
     * The spawn timer restarts from zero rather than carrying its overshoot, so the real gap is
     * slightly above 6500 ms.
     */
    private static final long SPAWN_INTERVAL = 6500;

    private final String TAG = "ANIMATION_LOOP";
    private final Queue<String> mPointPool;
    private final long FPS = 60;
    private final SurfaceHolder holder;
    /**
     * Stays null until setButtonDrawingRect runs, and updateShieldButton skips it until then.
     */
    ShieldButton mShieldButton;
    /**
     * spawnFallingStar and spawnRippleEffect add to these lists while holding each list's own
     * monitor.
     */
    List<FallingPoint> mFallingPoints;
    List<RippleEffect> mRippleEffects;
    private boolean mPaused;
    private Object mPauseLock;
    /**
     * Volatile so that a setRunning(false) from another thread is seen at the next loop check. The
     * loop then exits after finishing its current frame.
     */
    private volatile boolean running = false;
    private Paint paint;
    private float averageFrameTime = 0f;
    private RadarAnimatedView view;
    private boolean isConnectionMobile = false;
    private boolean runAnimation;

    public AnimationLoop(SurfaceHolder holder, RadarAnimatedView view) {
        this.holder = holder;
        this.view = view;
        mFallingPoints = new LinkedList<>();
        mRippleEffects = new LinkedList<>();
        mPointPool = new LinkedList<>();
        // Updates stay off until startAnimation(), although the spawn timer in run() keeps
        // advancing.
        stopAnimation();
        mPaused = false;
        mPauseLock = new Object();
    }

    public void setConnectionMobile(boolean isConnectionMobile) {
        this.isConnectionMobile = isConnectionMobile;
        Log.e("CONNECTION", "isConnectionMobile = " + isConnectionMobile);
    }

    public void setRunning(boolean running) {
        this.running = running;
        Log.d(TAG, "Running set to : " + this.running);
    }

    public void stopAnimation() {
        runAnimation = false;
    }

    public void addPoint(String address, boolean isConnected) {
        mPointPool.add(address);
    }

    public void startAnimation(boolean clear) {
        runAnimation = true;
        Log.d(TAG, "Animation started");
    }

    @Override
    public void run() {
        long deltaT;
        // previous starts at the thread's start time, so the first deltaT covers only the gap
        // before the first pass.
        long current = 0, previous = System.currentTimeMillis();
        long timeToSpawnStar = 0;
        paint = new Paint();
        paint.setColor(Color.RED);

        while (running) {
            Canvas canvas = null;
            current = System.currentTimeMillis();

            // averageFrameTime holds an exponential moving average of frame time in ms.
            // For example, an average of 16 and a 20 ms frame give 16.2.
            averageFrameTime = averageFrameTime * 0.95f + (current - previous) * 0.05f;
            deltaT = current - previous;
            previous = current;

            // The timer advances even while runAnimation is false, so spawns can happen while
            // nothing is being updated.
            timeToSpawnStar += deltaT;
            if (timeToSpawnStar > SPAWN_INTERVAL) {
                spawnFallingStar();
                timeToSpawnStar = 0;
            }

            if (runAnimation) {
                try {
                    // The canvas is locked and posted back without being drawn on, and the view
                    // repaints through postInvalidate.
                    canvas = holder.lockCanvas();
                    synchronized (view.getHolder()) {
                        updateFallingPoints(deltaT);
                        updateRippleEffects(deltaT);
                        updateShieldButton(deltaT);
                        view.postInvalidate();
                    }
                } catch (Exception ignore) {
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            // manage FPS
            long sleepTime = (1000 / FPS) - (System.currentTimeMillis() - current);
            // With FPS at 60 the frame budget is 1000/60 = 16 ms in integer math. A frame whose
            // work took 5 ms sleeps 11 ms, and one that overran still sleeps 10 ms.
            try {
                if (sleepTime > 0) {
                    sleep(sleepTime);
                } else {
                    sleep(10);
                }
            } catch (Exception ignore) {
            }


            //Pause thread
            synchronized (mPauseLock) {
                // The check comes after the sleep, so pause() takes effect only once the current
                // frame ends. A thread waiting here sees setRunning(false) only after unpause().
                while (mPaused) {
                    try {
                        // The while loop rechecks mPaused, so an interrupt or a spurious wakeup
                        // returns the thread to waiting.
                        mPauseLock.wait();
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }
    }

    private void updateShieldButton(long deltaT) {
        if (mShieldButton != null) {
            mShieldButton.update(deltaT);
        }
    }

    private void spawnFallingStar() {
        synchronized (mFallingPoints) {
            // On a mobile connection, each spawn adds a point with empty text. There is no limit
            // on how many fall at once, and the pool is left untouched.
            if (isConnectionMobile) {
                mFallingPoints.add(view.getNewPoint(""));
                return;
            }
            if (!mPointPool.isEmpty()) {
                // A point is spawned only while fewer points are falling than addresses are
                // pooled. For example, with 3 pooled and 2 falling, one more may be added.
                if (mFallingPoints.size() < mPointPool.size()) {
                    // Polling the head and re-adding its truncated form at the tail rotates the
                    // pool, so each spawn tries the next address in turn.
                    String address = mPointPool.poll();
                    if (address != null) {
                        String truncatedAddress = truncateAddress(address);
                        boolean canAdd = truncatedAddress != null;
                        // A point whose text matches one already falling is skipped, but its
                        // address still returns to the pool.
                        for (FallingPoint point : mFallingPoints) {
                            if (point.getText().equals(truncatedAddress)) {
                                canAdd = false;
                            }
                        }
                        if (canAdd) {
                            mFallingPoints.add(view.getNewPoint(truncatedAddress));
                        }
                        // Only the truncated form is re-added, and duplicates are skipped. The
                        // pool therefore shrinks when two long addresses truncate to the same
                        // text.
                        if (!mPointPool.contains(truncatedAddress))
                            mPointPool.add(truncatedAddress);
                    }
                }
            }
        }
    }

    public void setButtonDrawingRect(Rect rect) {
        mShieldButton = new ShieldButton(rect);
    }

    private String truncateAddress(String str) {
        // Strings over 15 characters keep their first 10 plus "...", so a 20-character address
        // becomes 13 characters. Anything of 15 or fewer comes back unchanged, so the truncated
        // form stays stable as it cycles through the pool.
        if (str.length() > 15) {
            return str.substring(0, 10) + "...";
        }
        return str;
    }

    public void spawnRippleEffect(int x, int y) {
        synchronized (mRippleEffects) {
            RippleEffect effect = new RippleEffect(x, y);
            mRippleEffects.add(effect);
        }
    }

    private void updateRippleEffects(long deltaT) {
        // Frozen effects are gathered first and removed after the loop, because removing from a
        // LinkedList inside its for-each would throw ConcurrentModificationException.
        ArrayList<RippleEffect> removeEffect = new ArrayList<>();
        for (RippleEffect effect : mRippleEffects) {
            effect.update(deltaT);
            if (effect.isFrozen()) {
                removeEffect.add(effect);
            }
        }
        synchronized (mRippleEffects) {
            for (RippleEffect effect : removeEffect) {
                mRippleEffects.remove(effect);
            }
        }
    }

    private void updateFallingPoints(long deltaT) {
        ArrayList<FallingPoint> remove = new ArrayList<>();
        for (FallingPoint point : mFallingPoints) {
            point.update(deltaT);
            // In STATE_ON, a point reaching the cutoff first booms and spawns a ripple at its
            // position. It is removed once its fade finishes.
            if (view.getState() == RadarAnimatedView.STATE_ON) {
                if (point.isDone() && point.isBoom()) {
                    remove.add(point);
                } else if (point.isDone() && !point.isBoom()) {
                    point.boom();
                    spawnRippleEffect(point.getPos().x, point.getPos().y);
                }
            }
            // Outside STATE_ON, a point that falls past the bottom edge triggers redGradientBlink
            // and is dropped.
            if (point.getPos().y > view.getHeight() && view.getState() != RadarAnimatedView.STATE_ON) {
                view.redGradientBlink();
                remove.add(point);
            }
        }
        for (FallingPoint point : remove) {
            mFallingPoints.remove(point);
        }
    }

    public void pause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    /**
     * notifyAll under the same lock wakes the render thread waiting in run().
     */
    public void unpause() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public boolean isRunning() {
        return running;
    }
}
