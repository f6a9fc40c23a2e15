/*
 * Draws flower bitmaps that drift up or down across the view, animated by redrawing every frame.
 * Particle count, size, speed and direction come from static settings on LibraryActivity, read
 * when particles are built and while they move. onSizeChanged and reset build the particle list,
 * and onDraw advances and draws each particle, then invalidates again to keep the loop going.
 * Touches near a particle flag it, and a flagged particle is pushed away from the touch point for
 * a while instead of drifting. start and stop resume or freeze motion, and stop hides the
 * particles a second later.
 */
package com.elterio.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elterio.player.R;
import com.elterio.player.activity.LibraryActivity;

import java.util.ArrayList;

public class AnimationView extends View {

	/**
	 * Holds unitKey particles for each of the four bitmaps; built on each size change or reset.
	 */
	private ArrayList<Particle> particles;
	private Handler handler = new Handler();
	private Matrix matrix = new Matrix();
	private Bitmap flower1Bitmap;
	private Bitmap flower2Bitmap;
	private Bitmap flower3Bitmap;
	private Bitmap flower4Bitmap;
	private int viewWidth;
	private int viewHeight;
	/**
	 * When false, particles are still drawn but no longer move.
	 */
	private boolean running = true;
	/**
	 * When false, onDraw draws nothing and stops asking for new frames.
	 */
	private boolean visible = true;
	/**
	 * Last touch point, starting at -1; flagged particles move away from it on every frame.
	 */
	private float touchX;
	private float touchY;
	private float scale;

	public AnimationView(Context context) {
		this(context, null);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimationView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadBitmaps();
	}

	private void drawParticles(Canvas canvas) {
		for (int i = 0; i < particles.size(); i++) {
			if (running) {
				if (particles.get(i).isPressed()) {
					particles.get(i).update(touchX, touchY);
				} else {
					particles.get(i).move();
				}
			}

			// Scaling before translating shrinks each bitmap about its own top-left corner, which
			// then lands on the particle's x and y.
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate(particles.get(i).getX(), particles.get(i)
					.getY());
			canvas.drawBitmap(particles.get(i).getBitmap(), matrix, null);
		}
	}

	private void loadBitmaps() {
		flower1Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.he11);
		flower2Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.he12);
		flower3Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.he13);
		flower4Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.he14);

		touchX = -1;
		touchY = -1;
	}

	/**
	 * Needed after stop has hidden the view, because onDraw then returns without invalidating and
	 * nothing redraws until this call.
	 */
	public void start() {
		running = true;
		visible = true;
		this.invalidate();
	}

	public void stop() {
		running = false;
		// If start has not run again within 1000 ms, the particles are hidden, which ends the
		// redraw loop on the next frame.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!running) {
					visible = false;
				}
			}
		}, 1000);
	}

	public void reset() {
		createParticles();
		this.invalidate();
	}

	/**
	 * scaleKey 0 to 6 maps to scale 1.0 down to 0.4 in steps of 0.1, so 2 gives 0.8. Positions are
	 * spread over viewWidth and viewHeight, so these must already hold the size.
	 */
	public void createParticles() {
		int particlesPerBitmap = LibraryActivity.unitKey;
		if (LibraryActivity.scaleKey == 0) {
			scale = 1f;
		} else if (LibraryActivity.scaleKey == 1) {
			scale = 0.9f;
		} else if (LibraryActivity.scaleKey == 2) {
			scale = 0.8f;
		} else if (LibraryActivity.scaleKey == 3) {
			scale = 0.7f;
		} else if (LibraryActivity.scaleKey == 4) {
			scale = 0.6f;
		} else if (LibraryActivity.scaleKey == 5) {
			scale = 0.5f;
		} else if (LibraryActivity.scaleKey == 6) {
			scale = 0.4f;
		}
		particles = new ArrayList<Particle>();
		// Makes particlesPerBitmap particles for each of the four bitmaps.
		for (int i = 0; i < particlesPerBitmap; i++) {
			// Uniform in [0, 2.5) folded into [-1.25, 1.25): for example 1.75 becomes -0.75, so
			// about half the particles drift left.
			float speedX = (float) Math.random() * 2.5f;
			if (speedX >= 1.25) {
				speedX = speedX - 2.5f;
			}
			// Start x covers twice the view width, so about half begin past the right edge.
			particles.add(new Particle(flower1Bitmap, 2 * ((float) Math.random() * viewWidth), viewHeight * (float) Math.random(), speedX));
		}
		for (int i = 0; i < particlesPerBitmap; i++) {
			float speedX = (float) Math.random() * 2.5f;
			if (speedX >= 1.25) {
				speedX = speedX - 2.5f;
			}
			particles.add(new Particle(flower2Bitmap, 2 * ((float) Math.random() * viewWidth), viewHeight * (float) Math.random(), speedX));
		}
		for (int i = 0; i < particlesPerBitmap; i++) {
			float speedX = (float) Math.random() * 2.5f;
			if (speedX >= 1.25) {
				speedX = speedX - 2.5f;
			}
			particles.add(new Particle(flower3Bitmap, 2 * ((float) Math.random() * viewWidth), viewHeight * (float) Math.random(), speedX));
		}
		for (int i = 0; i < particlesPerBitmap; i++) {
			float speedX = (float) Math.random() * 2.5f;
			if (speedX >= 1.25) {
				speedX = speedX - 2.5f;
			}
			particles.add(new Particle(flower4Bitmap, 2 * ((float) Math.random() * viewWidth), viewHeight * (float) Math.random(), speedX));
		}
	}

	/**
	 * Skipped entirely while showHeartKey is off or the view is hidden; otherwise it draws and at
	 * once invalidates to request the next frame.
	 */
	protected void onDraw(Canvas canvas) {
		if (!LibraryActivity.showHeartKey) {
			return;
		}

		if (!visible) {
			return;
		}
		drawParticles(canvas);
		this.invalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;

		// Particles are rebuilt on every size change, so a resize scatters them anew.
		createParticles();
	}

	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();

		for (int i = 0; i < particles.size(); i++) {
			float centerX = particles.get(i).getX()
					+ particles.get(i).getBitmap().getWidth() / 2.0f;
			float centerY = particles.get(i).getY()
					+ particles.get(i).getBitmap().getHeight() / 2.0f;
			if (particles.get(i).isPressed() == false) {
				// Flags a particle whose unscaled bitmap centre lies within 120 px of the touch on
				// both axes; an already flagged particle is left alone so its push is not
				// restarted.
				if ((Math.abs(centerX - touchX) <= 120)
						&& (Math.abs(centerY - touchY) <= 120) && (centerX != touchX)) {
					particles.get(i).setPressed(true);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	class Particle {

		float speedY;
		/**
		 * Push step in pixels, starting at 16 and shrinking by a tenth on each pushed frame.
		 */
		private float decay;
		Bitmap bitmap;
		float speedX;
		float x;
		float y;
		private boolean pressed;

		Particle(Bitmap bitmap, float x, float y,
				float speedX) {
			this.x = x;
			this.y = y;
			this.bitmap = bitmap;
			this.speedX = speedX;
			// Lies in [0.8, speedKey + 0.8); with speedKey 3 that is 0.8 to 3.8 pixels per frame.
			this.speedY = (float) Math.random() * LibraryActivity.speedKey + 0.8f;
			this.pressed = false;
			this.decay = 16;
		}

		public float getY() {
			return this.y;
		}

		/**
		 * Moves decay pixels away from the touch on each axis, then shrinks decay by 0.9. From 16
		 * it drops below 1 after 27 frames, about 151 px per axis in total, and the particle
		 * returns to normal drift.
		 */
		public void update(float touchX, float touchY) {
			float centerX = this.x + this.bitmap.getWidth() / 2.0f;
			float centerY = this.y + this.bitmap.getHeight() / 2.0f;
			if (centerX <= touchX) {
				this.x -= decay;
				if (centerY <= touchY) {
					this.y -= decay;
				} else {
					this.y += decay;
				}
			} else {
				this.x += decay;
				if (centerY <= touchY) {
					this.y -= decay;
				} else {
					this.y += decay;
				}
			}
			decay *= 0.9;
			if (decay < 1) {
				decay = 16;
				this.pressed = false;
			}
		}

		public void setPressed(boolean pressed) {
			this.pressed = pressed;
		}

		public float getX() {
			return this.x;
		}

		public Bitmap getBitmap() {
			return this.bitmap;
		}

		public boolean isPressed() {
			return this.pressed;
		}

		void move() {
			// Mode 0 rises and, once fully above the top, reappears below the bottom at a random x
			// with a new speed; mode 1 falls and reappears above the top. Any other mode leaves
			// the particle still.
			if (LibraryActivity.directKeyMode == 0) {
				this.y -= this.speedY;
				this.x += this.speedX;
				if (this.y < -this.bitmap.getHeight()) {
					this.y = viewHeight + this.bitmap.getHeight();
					this.x = viewWidth * (float) Math.random();
					this.speedY = (float) Math.random() * LibraryActivity.speedKey + 0.8f;
				}
			} else if (LibraryActivity.directKeyMode == 1) {
				this.y += this.speedY;
				this.x += this.speedX;
				if (this.y > viewHeight) {
					this.y = -this.bitmap.getHeight();
					this.x = viewWidth * (float) Math.random();
					this.speedY = (float) Math.random() * LibraryActivity.speedKey + 0.8f;
				}
			}
		}

	}
}
