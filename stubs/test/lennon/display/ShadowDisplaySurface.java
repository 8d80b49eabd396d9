package lennon.display;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the display surface of a SurfaceView (the host's part, not the game's): a
 * Robolectric shadow whose holder draws into an ARGB_8888 bitmap the size of the view.
 * surfaceCreated/surfaceChanged come at the first pre-draw after the view is attached,
 * surfaceDestroyed when it is detached; lockCanvas is paced to about one frame (16 ms);
 * unlockCanvasAndPost copies the frame to a front bitmap that a run can save as PNG.
 * Registered for every run with shadows= in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
	private static final long FRAME_MS = 16;

	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		final ViewTreeObserver observer = realView.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				realView.getViewTreeObserver().removeOnPreDrawListener(this);
				holder.create(realView.getWidth(), realView.getHeight());
				return true;
			}
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		holder.destroy();
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
	}

	/** The last posted frame, or null before the first one. */
	public Bitmap getFrontBitmap() {
		return holder.front;
	}

	/** Saves the last posted frame as PNG; false when nothing was posted yet. */
	public boolean savePng(File file) throws IOException {
		synchronized (holder.frameLock) {
			if (holder.front == null) {
				return false;
			}
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				return holder.front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Count of frames posted so far. */
	public int getPostedFrames() {
		return holder.posted;
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}

	private static class BitmapHolder implements SurfaceHolder {
		private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		private final Object frameLock = new Object();
		private volatile Bitmap back;
		private Bitmap front;
		private volatile int posted;
		private long lastLock;
		private int format = PixelFormat.RGBA_8888;

		void create(int width, int height) {
			synchronized (frameLock) {
				back = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
			}
			for (Callback callback : callbacks) {
				callback.surfaceCreated(this);
			}
			for (Callback callback : callbacks) {
				callback.surfaceChanged(this, format, back.getWidth(), back.getHeight());
			}
		}

		void destroy() {
			if (back == null) {
				return;
			}
			for (Callback callback : callbacks) {
				callback.surfaceDestroyed(this);
			}
			back = null;
		}

		@Override
		public Canvas lockCanvas() {
			pace();
			Bitmap bitmap = back;
			return bitmap == null ? null : new Canvas(bitmap);
		}

		private void pace() {
			long now = System.currentTimeMillis();
			long wait = lastLock + FRAME_MS - now;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			lastLock = System.currentTimeMillis();
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frameLock) {
				Bitmap bitmap = back;
				if (bitmap != null) {
					front = bitmap.copy(Bitmap.Config.ARGB_8888, false);
					posted++;
				}
			}
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
			this.format = format;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap bitmap = back;
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
