/*
 * Runs the game view: touch events pass from the UI thread to the render thread through a
 * synchronous queue, and each frame consumes at most one of them. In each frame the UI manager
 * gets the event first and the scene gets it only if the UI manager declines it. Queued jobs then
 * run on the render thread, and the scene and the UI are drawn. Pausing stops the render thread;
 * reInitThread or a new surface starts a fresh one.
 */
package lennon.fingermaze.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;

import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;

public class CSurfaceGame extends CSurfaceDraw implements SurfaceHolder.Callback {
	public interface BeforeDrawJob
	{
		public void doJob();
	}
	
	protected CSurfaceThread thread = null;
	private CSceneManager    m_SceneManager = null;
	private CUIManager       uiMgr          = null;
	/**
	 * put blocks until onDraw polls, so a touch waits on the UI thread until the next frame takes
	 * it.
	 */
	private SynchronousQueue<MotionEvent>  eventList = new SynchronousQueue<MotionEvent>();
	
	/**
	 * Jobs run on the render thread just before drawing.
	 */
	private LinkedBlockingQueue<BeforeDrawJob> jobs  = new LinkedBlockingQueue<BeforeDrawJob>();
	
	private boolean paused = false;
	private CSurfaceThread.ThreadListener threadListener = null;
	
	public void setThreadListener(CSurfaceThread.ThreadListener threadListener) 
	{
		this.threadListener = threadListener;
	}

	public CSurfaceGame (Context context, CSceneManager sceneManager, CUIManager uiMgr)
	{
		super(context);
		this.uiMgr = uiMgr;
		m_SceneManager = sceneManager;
		init();
	}

	private void init()
	{
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bRet = true;
		// The event is copied because the framework reuses the original after dispatch.
		MotionEvent copy = MotionEvent.obtain(event);
		try
		{
			// Touches are dropped while paused or when no thread is running; true is returned
			// regardless, so the gesture keeps arriving.
			if (thread != null && thread.getRunning() && !paused)
			{
				eventList.put(copy);
			}
		}
		catch (InterruptedException e)
		{
			Log.e("error", "", e);
		}
		return bRet;
	}
	
	public void sendJobQueue(BeforeDrawJob job)
	{
		jobs.add(job);
	}
	
	protected void onDraw(Canvas canvas)
	{
		MotionEvent event = eventList.poll();
		if (event != null)
		{
			// A separate copy goes to the UI manager, so the scene still gets the unchanged event
			// if the UI manager declines it.
			MotionEvent uiEvent = MotionEvent.obtain(event);
			if (!uiMgr.processGlobalTouchEvent(uiEvent))
			{
				m_SceneManager.processTouchEvent(event);
			}
		}
		
		// Every queued job is drained before this frame is drawn.
		while (!jobs.isEmpty())
		{
			BeforeDrawJob job = jobs.poll();
			job.doJob();
		}

		m_SceneManager.drawAll(canvas, Color.rgb(255, 255, 255));
		uiMgr.drawAll(canvas);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}
	
	public void setPause(boolean bPause)
	{
		paused = bPause;
		if (bPause)
		{
			eventList.poll();
			eventList.clear();
			if (thread != null)
			{
				// The thread's loop ends after its current frame; reInitThread starts a
				// replacement, since a finished Thread cannot be restarted.
				thread.setRunning(!bPause);
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Any previous thread is stopped and joined first, so two threads never draw at once.
		if (thread != null)
		{
			destroyThread();
		}
		thread = new CSurfaceThread(getHolder(), this);
		thread.setThreadListener(threadListener);
		thread.setRunning(true);
		thread.start();
	}
	
	public void reInitThread()
	{
		// Only a paused surface gets a new thread; otherwise the running one stays.
		if (paused)
		{
			paused = false;
			thread = new CSurfaceThread(getHolder(), this);
			thread.setThreadListener(threadListener);
			thread.setRunning(true);
			thread.start();
		}
	}
	
	private void destroyThread()
	{
		boolean retry = true;
		thread.setRunning(false);
		while (retry)
		{
			try
			{
				thread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{

			}
		}
		// Cleared so onTouchEvent stops handing events to a finished thread.
		thread = null;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		destroyThread();
		eventList.poll();
	}
}
