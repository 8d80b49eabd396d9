/*
 * Base view for surfaces drawn by CSurfaceThread; it keeps the context for subclasses, and onDraw
 * is made abstract so each subclass supplies the frame the thread draws.
 */
package lennon.fingermaze.game;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

public abstract class CSurfaceDraw extends SurfaceView 
{
	protected Context m_Context = null;
	
	public CSurfaceDraw(Context context) 
	{ 
		super(context);
		m_Context = context;
	}
	
	@Override
	protected abstract void onDraw(Canvas canvas);
}
