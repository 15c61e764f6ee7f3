/*
 * Draws an animated radar scene on a SurfaceView: a phone image that acts as a button, a dome
 * whose position and transparency follow the state, falling labelled points with tails, skewed
 * ripple rings and a red strip along the bottom that can blink. An AnimationLoop object is created
 * in init and holds the falling points, ripples and the button; the drawing methods here read its
 * lists while locking them. Gradient bitmaps are built in CreateGradientTask and stored on the UI
 * thread, and any that are still missing are started again from onResume or the draw code.
 * setState stops the loop, rebuilds the bitmaps and restarts the loop, and in STATE_CONNECTING it
 * also schedules a dome flicker. Labels added before the loop runs are queued in hostsToAdd and
 * handed to the loop the first time the surface is created.
 */
package com.melvinia.onlineshield.ui.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.Vector;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RadarAnimatedView extends SurfaceView 
{	
	/**
	 * Builds one of two gradient bitmaps on a background thread, chosen by type, and onPostExecute
	 * stores the result in the matching field on the UI thread. Both kinds set their shader on the
	 * shared mGradientPaint.
	 */
	class CreateGradientTask extends AsyncTask<Void, Void, Bitmap>
	{
		private int type;
		
		public CreateGradientTask(int type) {
			this.type = type;
		}
		
		/**
		 * Produces a 100x100 bitmap with a radial gradient whose six colours are spread evenly,
		 * because positions is null, at 0, 0.2, 0.4, 0.6, 0.8 and 1 of the radius. White appears
		 * only at 0.4 and 0.8, so the result is two soft white rings at about 20px and 40px from
		 * the centre. CLAMP keeps everything beyond the radius transparent, even though the circle
		 * is drawn larger.
		 */
		private Bitmap makeGradientBitmap()
		{
			int radius = 50;
			Bitmap gradient = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);

			Shader shader = new RadialGradient(radius, radius, radius, new int[] {Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255),
					Color.WHITE, Color.argb(0, 255, 255, 255), Color.WHITE, Color.argb(0, 255, 255, 255)}, null, Shader.TileMode.CLAMP);

			Canvas canvasGradient = new Canvas(gradient);

			mGradientPaint.setShader(shader);

			canvasGradient.drawCircle(radius, radius, radius*2, mGradientPaint);
			
			return gradient;
		}
		
		/**
		 * Returns null before layout, while the size is still 0. Otherwise it builds a strip as
		 * wide as the view and 4% as tall, for example 40px on a 1000px view, running from opaque
		 * red at the bottom edge to transparent at the top.
		 */
		private Bitmap makeRedGradient()
		{
			if (getHeight() == 0 || getWidth() == 0)
				return null;
			
			Bitmap newGradient = Bitmap.createBitmap(getWidth(), (int)(getHeight() * 0.04f), Bitmap.Config.ARGB_8888);

			Shader shader = new LinearGradient(0, newGradient.getHeight(), 0, 0, new int[] {Color.argb(255, 255, 0, 0), Color.argb(0, 255, 0, 0)}, null, Shader.TileMode.CLAMP);

			Canvas canvasGradient = new Canvas(newGradient);

			mGradientPaint.setShader(shader);

			canvasGradient.drawRect(0, 0, newGradient.getWidth(), newGradient.getHeight(), mGradientPaint);
			
			return newGradient;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params)
		{
			// Any other type code yields null, which onPostExecute ignores.
			if (type == RED_BOTTOM_GRADIENT)
				return makeRedGradient();
			else if (type == WHITE_CIRCLE_GRADIENT)
				return makeGradientBitmap();
			else return null;
		}

		@Override
		protected void onPostExecute(Bitmap gradient)
		{
			super.onPostExecute(gradient);
			
			// A null result, as happens before layout, leaves the field null, so onResume can
			// start another task later.
			if (gradient == null)
				return;
			
			if (type == RED_BOTTOM_GRADIENT)
				mRedGradientBmp = gradient;
			
			if (type == WHITE_CIRCLE_GRADIENT)
				mGradientBmp = gradient;
		}
	}
	
	/**
	 * Fraction of the dome height that getNewPoint adds below the view centre when it places the
	 * dome centre.
	 */
	public static final float DOME_CENTER_HEIGHT_OFFSET = 0.8f;
	
	private Timer mFlickerTimer;
	
	private final String RED_GRADIENT = "gradient.red", BLUE_GRADIENT = "gradient.blue";
	
	private Bitmap mBitmap;
    private Canvas mCanvas;
	
	private SurfaceHolder holder;
	private AnimationLoop animationLoopThread;
	private ArrayList<String> hostsToAdd;

	/**
	 * Set to 3dp in pixels in init, for example 6px at density 2.
	 */
	private float DEVICE_POINT_RADIUS;
	
	private Paint mColorPaint, mBmpDrawingPaint, mDomeDrawingPaint, mTransparentPaint, mGradientPaint;
	private Drawable mStarTailDrawable, mRedGradientDrawable;
	
	private TimerTask mDomeFlickerTask;
	
	private View.OnClickListener onClickListener;
	
	private Rect mPhoneRect;
	
	private boolean isAnimationLoopRunning = false;

	private float domePosition;
	/**
	 * mRedGradientAlpha is the alpha of the bottom strip and is animated through
	 * setRedGradientAlpha; mState holds one of the STATE_* values.
	 */
	private int mRedGradientAlpha, mState;

	private Bitmap mGradientBmp, mRedGradientBmp, mDomeBitmap, mPhoneBitmap, mStarHeadBitmap, mWarningBitmap;
	
	/**
	 * Static, so every instance shares it; getCacheInstance creates it lazily.
	 */
	private static LruCache<String, Bitmap> mCache;
	
	private CreateGradientTask mGradientTask, mRedGradientTask;

	/**
	 * Type codes that CreateGradientTask accepts.
	 */
	public static final Integer RED_BOTTOM_GRADIENT = 0, WHITE_CIRCLE_GRADIENT = 1;
	
	public static final int STATE_OFF = 1, STATE_ON = 2, STATE_CONNECTING = 3;
	
	private boolean justLoaded;

	public RadarAnimatedView(Context context) {
		super(context);
		init();
	}

	public RadarAnimatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RadarAnimatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Keeps only one listener, and each call replaces the previous one; onTouchEvent calls it on a
	 * short tap.
	 */
	public void addOnClickListener(View.OnClickListener listener)
	{
		onClickListener = listener;
	}
	
	/**
	 * 
	 * @param state One of RadarAnimatedView.STATE_*
	 */
	public void setInitialState(int state)
	{
		// Only stores the value and does not rebuild bitmaps or restart the loop as setState does.
		mState = state;
	}
	
	/**
	 * 
	 * @param state One of RadarAnimatedView.STATE_*
	 */
	public void setState(int state)
	{
		mState = state;
		
		// The order matters: stop the loop, rebuild the bitmaps for the current size, then restart
		// the loop, telling it whether the state is ON.
		animationLoopThread.stopAnimation();
		setupGraphicsResources(mState);
		animationLoopThread.startAnimation(mState == STATE_ON);
		
		if (state == STATE_CONNECTING)
		{
			// Cancelling the old task keeps repeated CONNECTING calls from stacking several
			// flickers.
			if (mDomeFlickerTask != null)
				mDomeFlickerTask.cancel();
			// Each run posts to the UI thread, so the context must be an Activity. There it
			// animates the dome paint alpha 100→0→100 over 100ms, which onDraw uses directly while
			// the state is CONNECTING.
			mDomeFlickerTask = new TimerTask() {
				
				@Override
				public void run() {
					
					((Activity) getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {

							ObjectAnimator anim = ObjectAnimator.ofInt(mDomeDrawingPaint, "Alpha", 100, 0, 100);
							anim.setDuration(100);
							anim.start();
						}
					});
				}
			};
			
			// Starts at once and repeats every 1000ms.
			mFlickerTimer.scheduleAtFixedRate(mDomeFlickerTask, 0, 1000);
		}
		else 
		{
			// purge drops cancelled tasks from the timer queue. The alpha is set back to 255
			// because a flicker can be cut off partway through.
			if (mDomeFlickerTask != null)
			{
				mDomeFlickerTask.cancel();
				mDomeFlickerTask = null;
				mFlickerTimer.purge();
				mDomeDrawingPaint.setAlpha(255);
			}
		}
	}

	/**
	 * The memory class is in megabytes and sizeOf counts bytes, so a device class of 64 gives
	 * 1024*1024*64/8 = 8,388,608 bytes of cache.
	 */
	public LruCache<String, Bitmap> getCacheInstance() {

		if (mCache == null)
		{
			// Get memory class of this device, exceeding this amount will throw an
			// OutOfMemory exception.
			final int memClass = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = 1024 * 1024 * memClass / 8;

			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than
					// number of
					// items.
					return bitmap.getByteCount();
				}
			};
		}
		return mCache;
	}
	
	/**
	 * 
	 * @param state One of RadarAnimatedView.STATE_*
	 */
	public void setupGraphicsResources(int state)
	{
		// Before layout the width and height are 0, so every bitmap here falls back to a 1x1
		// placeholder. The state argument is not read.
		mDomeBitmap = getDomeBitmap(getWidth());
		mPhoneBitmap = getPhoneBitmap(getHeight() / 5);
		
		// Centres the phone horizontally, with its top at h/2 + h/7. For a 1000x1600 view the
		// phone is 320px tall and its top is at 800 + 228 = 1028.
		int phoneX = getWidth() / 2 - mPhoneBitmap.getWidth() / 2;
		int phoneY = getHeight() / 2 + getHeight() / 7 ;
		
		mPhoneRect = new Rect(phoneX, phoneY, phoneX + mPhoneBitmap.getWidth(), phoneY + mPhoneBitmap.getHeight());
		
		// This rect is also the hit area that onTouchEvent tests, so the loop's button and touch
		// handling share it.
		animationLoopThread.setButtonDrawingRect(mPhoneRect);
		
		mWarningBitmap = getWarningBitmap(mPhoneBitmap.getWidth() / 2);
		
		initFallingPointResources();
	}
	
	/**
	 * Makes the head of a falling point: a white dot with a radial fade, one thirtieth of the view
	 * width, for example 36px at 1080px. Before layout it is a 1x1 placeholder.
	 */
	private void initFallingPointResources()
	{		
		mStarTailDrawable = getResources().getDrawable(R.drawable.star_tail);
		
		if (getWidth() > 0)
		{
			int bitmapDim = getWidth() / 30;
			
			Bitmap gradientBitmap = Bitmap.createBitmap(bitmapDim, bitmapDim, Bitmap.Config.ARGB_8888);
	        Shader shader = new RadialGradient(bitmapDim / 2, bitmapDim / 2, bitmapDim / 2, new int[] {Color.WHITE, Color.argb(0, 255, 255, 255)}, new float[] {0, 1}, Shader.TileMode.CLAMP);
	        Canvas imageCanvas = new Canvas(gradientBitmap);
			
	        Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        gradientPaint.setShader(shader);
	        imageCanvas.drawRect(0, 0, bitmapDim, bitmapDim, gradientPaint);
	        
	        mStarHeadBitmap = gradientBitmap;
		} else mStarHeadBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); 
	}

	/**
	 * Passes the label straight to the loop while it reports running; otherwise the label is
	 * queued for surfaceCreated. It always returns true.
	 */
	public boolean addPoint(String label)
	{
		if (animationLoopThread.isRunning())
			animationLoopThread.addPoint(label, mState == STATE_ON);
		else hostsToAdd.add(label);
		
		return true;
	}

	public void onPause() {
		animationLoopThread.pause();
	}

	/**
	 * Starts the gradient tasks again for any bitmap still missing, for example when an earlier
	 * red task ran before layout and returned null.
	 */
	public void onResume() {
		
		if (animationLoopThread != null)
			animationLoopThread.unpause();
		
		if (mGradientBmp == null)
			new CreateGradientTask(WHITE_CIRCLE_GRADIENT).execute();
		
		if (mRedGradientBmp == null)
			new CreateGradientTask(RED_BOTTOM_GRADIENT).execute();
	}
	
	/**
	 * A press counts only if it starts inside the phone rect. Returning false on ACTION_DOWN tells
	 * Android not to send the rest of that gesture to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = super.onTouchEvent(event);
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (mPhoneRect.contains((int)event.getX(), (int)event.getY()))
				{
					animationLoopThread.mShieldButton.press();
					return true;
				}
				else 
				{
					return false;
				}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			    animationLoopThread.mShieldButton.release();
				
			    // Only presses shorter than the tap timeout count as a click. Longer or cancelled
			    // presses just release the button.
			    if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout())
			    {
			    	// With no listener, the method falls through and returns the result from
			    	// super.
			    	if (onClickListener != null)
			    	{
			    		onClickListener.onClick(this);
			    		return true;
			    	}
			    }
		}
		
		return result;
	}

	/**
	 * Called from every constructor, when the view has no size yet, so getHeight() is 0 and
	 * domePosition starts at 0. STATE_ON is kept and any other value becomes STATE_OFF.
	 */
	public void init() {

		domePosition = getHeight();
		
		if (mState != STATE_ON)
			mState = STATE_OFF;
		
		// SurfaceView skips onDraw by default; this turns it back on.
		setWillNotDraw(false);
		
		if (hostsToAdd == null)
			hostsToAdd = new ArrayList<String>();

		// Must come before setupGraphicsResources, which calls into animationLoopThread.
		initiateAnimationLoop();
		
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		createPaints();

		setupGraphicsResources(mState);
		
		// density converts dp to pixels.
		float SCALE = getResources().getDisplayMetrics().density;
		
		DEVICE_POINT_RADIUS = 3 * SCALE;
		
		// At construction the red task returns null because there is no size yet, while the white
		// one does not depend on size and succeeds.
		new CreateGradientTask(RED_BOTTOM_GRADIENT).execute();
		
		new CreateGradientTask(WHITE_CIRCLE_GRADIENT).execute();
		
		mFlickerTimer = new Timer();
	}

	private void createPaints() {
		mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mTransparentPaint = new Paint();
		mTransparentPaint.setColor(Color.WHITE);
		
		mBmpDrawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mDomeDrawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setAlpha(10);

		float SCALE = getResources().getDisplayMetrics().density;
		mColorPaint.setTextSize(12 * SCALE);
		
		mColorPaint.setColor(Color.RED);
	}

	/**
	 * Binds the loop to this surface's holder. isAnimationLoopRunning makes sure start is called
	 * only on the first surfaceCreated; on later recreations the loop is unpaused instead, and the
	 * queued labels are handed over only on that first start.
	 */
	private void initiateAnimationLoop() {
		holder = getHolder();
		// create the animation thread
		animationLoopThread = new AnimationLoop(holder, this);

		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				animationLoopThread.setRunning(true);

				if (!isAnimationLoopRunning) {
					animationLoopThread.start();
					isAnimationLoopRunning = true;

					// add all points that have been added before animation loop
					// has been started
					
					for (String point : hostsToAdd)
						animationLoopThread.addPoint(point, mState == STATE_ON);
				} else {
					animationLoopThread.unpause();
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});	
	}

	/**
	 * Inserts only when the key is absent, so the first bitmap stored under a key is kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			getCacheInstance().put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return getCacheInstance().get(key);
	}
	
	/**
	 * Replaces the offscreen bitmap and canvas with ones matching the new size, recycling the old
	 * bitmap first.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    
	    if (mBitmap != null)
	    	mBitmap.recycle();
	    
	    mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    mCanvas = new Canvas(mBitmap);
	}

	/**
	 * The quarter used by the previous point, so two points in a row never fall in the same
	 * quarter.
	 */
	private int lastQuarter;

	/**
	 * quarter = (last + 1..3) % 4 always differs from last: with last = 2 it can be 3, 0 or 1. x
	 * is that quarter's left edge plus a random offset below width/4, so with width 1000 and
	 * quarter 3 it lies in 750..999. The point starts at y = 0. The dome centre is h/2 + 0.9 × the
	 * dome height, the radius passed on is 0.75 × the dome width, and the last argument is true
	 * for quarters 1 and 3.
	 */
	public FallingPoint getNewPoint(String label) {
		Random random = new Random();

		int quarterWidth = getWidth() / 4;
		int quarter = (lastQuarter + random.nextInt(3) + 1) % 4;
		lastQuarter = quarter;

		Point domeCenter = new Point(getWidth() / 2, (int)(getHeight()/2 + 0.1f * mDomeBitmap.getHeight() + DOME_CENTER_HEIGHT_OFFSET * mDomeBitmap.getHeight()));

		return new FallingPoint(quarterWidth * quarter
				+ (int) ((Math.random() * getWidth()) / 4), 0, domeCenter, 0.75f * mDomeBitmap.getWidth(), label, quarter % 2 == 1);

	}

	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.TRANSPARENT);

		float height = getHeight();

		// The dome paint's alpha is saved and restored around the dome draw. In CONNECTING that
		// alpha is the value the flicker animates.
		int alpha = mDomeDrawingPaint.getAlpha();
		float domeAlpha = alpha;
		
		// In OFF the alpha grows as the dome rises: with h = 1600 and domePosition = 1200 it is
		// 400*100/800 = 50, at the bottom edge it is 0 and at mid-height it is 100.
		if (mState == STATE_ON)
			domeAlpha = 255;
		else if (mState == STATE_OFF)
			domeAlpha = (height - domePosition) * 100 / (height/2);

		// Draw the device
		
		canvas.drawBitmap(mPhoneBitmap, new Rect(0, 0, mPhoneBitmap.getWidth(), mPhoneBitmap.getHeight()), animationLoopThread.mShieldButton.getDrawRect(), mBmpDrawingPaint);
		
		if (mState != STATE_ON)
		{
			int x = getWidth() / 2 - mWarningBitmap.getWidth() / 2;
			// Uses the same y formula as phoneY in setupGraphicsResources plus half the phone
			// height, so the warning sits centred on the phone.
			int y = getHeight() / 2 + getHeight() / 7 + mPhoneBitmap.getHeight() / 2 - mWarningBitmap.getHeight() / 2;

			canvas.drawBitmap(mWarningBitmap, x, y, mBmpDrawingPaint);
		}
		
		// Draw the dome
		mDomeDrawingPaint.setAlpha((int)domeAlpha);
		canvas.drawBitmap(mDomeBitmap, 0, domePosition, mDomeDrawingPaint);
		mDomeDrawingPaint.setAlpha(alpha);

		// 96% of the height, so the 4%-tall red strip reaches the bottom edge.
		int y = (int)(getHeight() * 0.96f);

		if (mRedGradientBmp != null)
		{
			int alph = mBmpDrawingPaint.getAlpha();
			mBmpDrawingPaint.setAlpha(mRedGradientAlpha);
			
			canvas.drawBitmap(mRedGradientBmp, 0, y, mBmpDrawingPaint);
			mBmpDrawingPaint.setAlpha(alph);
		}
		else if (mRedGradientTask == null)
		{
			// mRedGradientTask stays set afterwards, so onDraw starts this task at most once.
			mRedGradientTask = new CreateGradientTask(RED_BOTTOM_GRADIENT);
			mRedGradientTask.execute();
		}

		mColorPaint.setARGB(255, 255, 100, 100);
		drawPoints(canvas);
		drawRippleEffects(canvas);
		mColorPaint.setARGB(150, 255, 100, 100);
	}

	/**
	 * Each ripple is aimed from a point below the view, at 1.3 × the height, toward the effect's
	 * own position. The list is locked while it is iterated.
	 */
	private void drawRippleEffects(Canvas canvas) {

		int centerX = getWidth() / 2;
		
		synchronized (animationLoopThread.mRippleEffects) {
			for (RippleEffect e : animationLoopThread.mRippleEffects)
				drawSkewedCircle(canvas, new Point(centerX, (int)(getHeight() * 1.3f)), new Point(e.getX(), e.getY()), e.getScale(), e.getAlpha());
		}
	}
	
	/**
	 * ObjectAnimator finds this method by the property name "RedGradientAlpha", so the name must
	 * stay public and unchanged.
	 */
	public void setRedGradientAlpha(int alpha)
	{
		mRedGradientAlpha = alpha;
	}
	
	/**
	 * Can be called from any thread because it posts to the UI thread, which requires the context
	 * to be an Activity. It fades the strip 0→255→0 over one second.
	 */
	public void redGradientBlink()
	{		
		 ((Activity) getContext()).runOnUiThread(new Runnable() {
					
			@Override
			public void run() {
				ObjectAnimator anim = ObjectAnimator.ofInt(RadarAnimatedView.this, "RedGradientAlpha", 0, 255, 0);
				anim.setDuration(1000);
				anim.start();
			}
		});
	}
	
	/**
	 * Keeps the aspect ratio with integer math: a 400x200 source at width 1000 gives height 500.
	 * The decoded source is recycled only when scaling returned a different bitmap.
	 */
	private Bitmap getDomeBitmap(int width)
	{
		if (width > 0)
		{
			Bitmap originalBmp = BitmapFactory.decodeResource(getResources(), R.drawable.dome);
			
			int newHeight = (originalBmp.getHeight() * width) / originalBmp.getWidth();
			
			Bitmap result = Bitmap.createScaledBitmap(originalBmp, width, newHeight, true);
			
			if (originalBmp != result)
				originalBmp.recycle();
			
			return result;
		} else return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Scales to the given height and derives the width from the aspect ratio.
	 */
	private Bitmap getPhoneBitmap(int height)
	{
		if (height > 0)
		{
			Bitmap originalBmp = BitmapFactory.decodeResource(getResources(), R.drawable.android_device);
			
			int originalHeight = originalBmp.getHeight();
			
			int width = originalBmp.getWidth() * height / originalHeight;
			
			Bitmap result = Bitmap.createScaledBitmap(originalBmp, width, height, true);
			
			if (originalBmp != result)
				originalBmp.recycle();
			
			return result;
		} else return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Scales to the given width and derives the height, as getDomeBitmap does.
	 */
	private Bitmap getWarningBitmap(int width)
	{
		if (width > 0)
		{
			Bitmap originalBmp = BitmapFactory.decodeResource(getResources(), R.drawable.warning);
			
			int newHeight = (originalBmp.getHeight() * width) / originalBmp.getWidth();
			
			Bitmap result = Bitmap.createScaledBitmap(originalBmp, width, newHeight, true);
			
			if (originalBmp != result)
				originalBmp.recycle();
			
			return result;
		} else return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * The ring bitmap is squashed to 60% of its width, then rotated by 90 plus the angle between
	 * straight up and the direction from center to falling; postRotate takes that value as
	 * degrees. It is mirrored when the point is left of the middle, then scaled. A new bitmap is
	 * made for each ripple on each draw and centred on the point.
	 */
	private void drawSkewedCircle(Canvas canvas, Point center, Point falling, float scaling, int alpha)
	{
		
		Matrix m = new Matrix();
		m.postScale(0.6f, 1.0f);
		
		Vector straight = new Vector(center, new Point(center.x, center.y - 100)), fallingVec = new Vector(center, falling);
		
		straight.normalize();
		fallingVec.normalize();
		float angle = Vector.angle(straight, fallingVec);

		m.postRotate(90 + angle);
		
		int paintAlpha = mBmpDrawingPaint.getAlpha();
		mBmpDrawingPaint.setAlpha(alpha);
		
		if (mGradientBmp != null)
		{
			boolean mirrored = (falling.x < (canvas.getWidth() / 2)); 
			
			if (mirrored)
			{
				m.postScale(-1, 1);
				m.postTranslate(mGradientBmp.getWidth(), 0);
			}
			
			m.postScale(scaling, scaling);
			
			Bitmap rotatedBitmap = Bitmap.createBitmap(mGradientBmp, 0, 0, mGradientBmp.getWidth(), mGradientBmp.getHeight(), m, true);
			
			int x = falling.x - rotatedBitmap.getWidth() / 2;
			int y = falling.y - rotatedBitmap.getHeight() / 2;

			canvas.drawBitmap(rotatedBitmap, x, y, mBmpDrawingPaint);
		} else
		{
			// If the ring bitmap is missing, a task is started only once, because mGradientTask
			// stays set.
			if (mGradientTask == null)
			{
				mGradientTask = new CreateGradientTask(WHITE_CIRCLE_GRADIENT);
				mGradientTask.execute();
			}
		}
		
		mBmpDrawingPaint.setAlpha(paintAlpha);
	}

	private void drawPoints(Canvas canvas) {

		int length;

		// Copies the list to an array while it is locked and draws from that copy.
		synchronized (animationLoopThread.mFallingPoints) {
			Object[] points = animationLoopThread.mFallingPoints.toArray();

			length = points.length;

			for (int i = 0; i < length; i++) {
				drawFallingPoint(canvas, (FallingPoint)points[i], DEVICE_POINT_RADIUS);
			}
		}
	}

	/**
	 * The tail runs from height/6 above the point down to the point and is a third as wide as the
	 * head, so a 1600px view gives a tail of about 266px. The label sits 10px to the left or right
	 * according to isLeft.
	 */
	private void drawFallingPoint(Canvas canvas, FallingPoint point,
			float radius) {
		
		if (point == null)
			return;
		
		int x = point.getPos().x, y = point.getPos().y;
					
		int startY = y - mStarHeadBitmap.getHeight() / 2;
		
		int paintAlpha = mBmpDrawingPaint.getAlpha();
		
		mBmpDrawingPaint.setAlpha(point.getAlpha());
		
		canvas.drawBitmap(mStarHeadBitmap, x - mStarHeadBitmap.getWidth() / 2, startY, mBmpDrawingPaint);
		
		mBmpDrawingPaint.setAlpha(paintAlpha);
		
		int startTailY = y - getHeight() / 6, tailWidth = mStarHeadBitmap.getWidth() / 3;
		
		mStarTailDrawable.setAlpha(point.getAlpha());
		mStarTailDrawable.setBounds(x - tailWidth / 2, startTailY, x + tailWidth / 2, y);
		mStarTailDrawable.draw(canvas);

		// Draw the label next to the point

		int labelLength = (int)mColorPaint.measureText(point.getText());
		
		int color = mColorPaint.getColor();
		int alphaTxt = mColorPaint.getAlpha();
		
		// setColor resets the alpha, so the point's alpha has to be set after it. Both values are
		// restored afterwards because mColorPaint is shared.
		mColorPaint.setColor(getResources().getColor(R.color.white));
		mColorPaint.setAlpha(point.getAlpha());
		
		if (point.isLeft())
			canvas.drawText(point.getText(), x - labelLength - 10, y, mColorPaint);
		else
			canvas.drawText(point.getText(), x + 10, y, mColorPaint);
		
		mColorPaint.setColor(color);
		mColorPaint.setAlpha(alphaTxt);
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	private float bottom;

	/**
	 * Looks up the platform dimension by name and returns 0 when the identifier is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public int getState()
	{
		return mState;
	}

	/**
	 * The y of the dome's top edge in pixels, which onDraw uses for both its position and the
	 * OFF-state alpha.
	 */
	public void setDomePosition(float domePos)
	{
		domePosition = domePos;
	}
	
	public void setConnectionMobile(boolean isMobile)
	{
		animationLoopThread.setConnectionMobile(isMobile);
	}
	
	/**
	 * Returns the rect built by the most recent setupGraphicsResources call, which replaces it on
	 * each call.
	 */
	public Rect getButtonDrawingRect()
	{
		return mPhoneRect;
	}
}
