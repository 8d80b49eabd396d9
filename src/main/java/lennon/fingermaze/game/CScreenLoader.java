/*
 * Shows a loading image stretched over the whole display, redrawn frame after frame by a
 * CSurfaceThread while the surface exists. The bitmap is static, so it is decoded once and shared
 * by all instances. The render thread is replaced each time the surface is created and joined when
 * it is destroyed; finallize ends the current thread's loop.
 */
package lennon.fingermaze.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

import lennon.fingermaze_game.R;

public class CScreenLoader extends CSurfaceDraw implements SurfaceHolder.Callback  
{
	private static Bitmap   m_LoadBitmap 	  	= null;
	private CSurfaceThread  thread 				= null;
	private Rect            m_ScreenRect        = null;

	public CScreenLoader(Context context) throws IOException
	{
		super(context);
		Display display = ((WindowManager)m_Context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_ScreenRect = new Rect(0,0,display.getWidth(),display.getHeight());
		// Decoded only by the first instance; later ones reuse it.
		if (m_LoadBitmap == null)
		{
			m_LoadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
		}
		init();
	}

	/**
	 * Only clears the running flag; the loop exits after its current frame and the thread is not
	 * joined here.
	 */
	public void finallize()
	{
		thread.setRunning(false);
	}

	private void init()
	{
		getHolder().addCallback(this);
		thread = new CSurfaceThread(getHolder(), this);
		setFocusable(true);
	}

	protected void onDraw(Canvas canvas) 
	{
		canvas.drawBitmap(m_LoadBitmap, null, m_ScreenRect, null);
	}

	

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		
	}

	/**
	 * A Thread can be started only once, so each surfaceCreated starts a new one.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		thread = new CSurfaceThread(getHolder(), this);
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		boolean retry = true;
		thread.setRunning(false);
		// The join is retried after each interruption, so the thread has ended before the surface
		// is released.
		while (retry) 
		{
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				
			}
		}
	}
}
