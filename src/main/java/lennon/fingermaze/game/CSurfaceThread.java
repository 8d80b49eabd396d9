/*
 * Draw loop for a CSurfaceDraw: while running, it locks the holder's canvas, calls onDraw under
 * the holder's lock and posts the frame. setRunning from another thread ends the loop after the
 * current frame, and the listener is then told on this thread.
 */
package lennon.fingermaze.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class CSurfaceThread extends Thread 
{
	public static interface ThreadListener
	{
		public void onStopRunning();
	}
	
	private SurfaceHolder myThreadSurfaceHolder;
	private CSurfaceDraw  myThreadSurfaceView;
	/**
	 * Volatile so a flag set from the UI thread is seen by the loop.
	 */
	private volatile boolean myThreadRun = false;
	
	private ThreadListener listener = null;
	
	public CSurfaceThread(SurfaceHolder surfaceHolder, CSurfaceDraw surfaceView) 
	{
		
		myThreadSurfaceHolder = surfaceHolder;
		myThreadSurfaceView = surfaceView;
	}
		
	public void setRunning(boolean b) 
	{
			myThreadRun = b;
	}
	
	public void setThreadListener(ThreadListener listener)
	{
		this.listener = listener;
	}
	
	public boolean getRunning()
	{
		return (myThreadRun);
	}
	
	@Override
	public void run() 
	{
		while (myThreadRun)
		{ 
			Canvas c = null; 
			try 
			{
				c = myThreadSurfaceHolder.lockCanvas();
				synchronized (myThreadSurfaceHolder) 
				{
					// lockCanvas gives null while the surface is not ready; that frame is skipped.
					if (c != null)
					{
						myThreadSurfaceView.onDraw(c);
						myThreadSurfaceHolder.notify();
					}
				}
			} 
			finally 
			{
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null)
				{
					myThreadSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
				
		}
		
		// Called once, after the last frame, on the render thread.
		if (listener != null)
		{
			listener.onStopRunning();
		}
	}
}
