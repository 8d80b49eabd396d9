/*
 * Keeps an ordered list of UI elements, draws them each frame and routes touch events to them.
 * When the engine's UI-scale parameter is on, drawing is scaled by the image factors, touch
 * coordinates are scaled by the input factors, and the reported screen size is scaled to match. It
 * also holds the context and the file system that elements use to load images.
 */
package lennon.fingermaze.i2dengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public final class CUIManager 
{
	private List<CUIElement> elements = new ArrayList<CUIElement>();
	private Context context = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	protected I2DEngine engine = null;
	private FileSystem fileSystem;
	
	public CUIManager( I2DEngine engine, Context context, FileSystem fileSystem )
	{
		this.engine = engine;
		this.context = context;
		this.fileSystem = fileSystem;
		// Screen size is read once, at construction.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public void addElement( CUIElement element )
	{
		elements.add(element);
	};
	
	public boolean removeElement( CUIElement element )
	{
		return elements.remove(element);
	}
	
	public void drawAll( Canvas canvas )
	{
		if( engine.parameters.isUIScale() == true )
		{	
			canvas.save();
			canvas.scale(engine.scaleImageXfactor,engine.scaleImageYfactor);
		};
		// Elements draw in insertion order, so later ones paint over earlier ones.
		for( int i = 0; i < elements.size(); i++ )
		{
			CUIElement element = elements.get(i);
			element.onDraw(canvas);
		};
		if( engine.parameters.isUIScale() == true )
		{
			canvas.restore();
		};
	};
	
	public boolean processGlobalTouchEvent( MotionEvent event )
	{
		boolean bRet = false;
		
		if( engine.parameters.isUIScale() == true )
		{
			// The event's location is rewritten in place, so any handler that reads it afterwards
			// sees scaled coordinates. For example, with factor 2, a touch at (100,50) becomes
			// (200,100).
			CPoint pp = new CPoint(event.getX(),event.getY());
		    CUtilMath.scale(pp,engine.scaleInputXfactor,engine.scaleInputYfactor,0,0);
			event.setLocation(pp.fX,pp.fY);
		}
		
		// Each visible element that contains the point gets the event, in insertion order. A false
		// result from an element stops the walk.
		for( int i = 0; i < elements.size(); i++ )
		{
			CUIElement element = elements.get(i);
			if( element.isVisible() == true )
			{
				if( CCollideMath.isPointInRectangle(event.getX(), event.getY(), element.getRect()) == true )
				{
					// The result is true only when a down event hit a visible element. Up and move
					// events leave it false.
					if( event.getAction() == MotionEvent.ACTION_DOWN ) bRet = true;
					if( element.onProcessTouchEvent(event) == false ) 
					{
						return bRet;
					}
				};	
			};
		}
		return bRet;
	}
	
	public float getScreenWidth() 
	{
		float ret = screenWidth;
		// Multiplying by the input factor converts physical pixels into UI coordinates.
		if( engine.parameters.isUIScale() == true ) ret *= engine.scaleInputXfactor;
		return ret;
	}
	
	public float getScreenHeight()
	{
		float ret = screenHeight;
		if( engine.parameters.isUIScale() == true ) ret *= engine.scaleInputYfactor;
		return ret;
	}

	public FileSystem getFileSystem()
	{
		return fileSystem;
	}

	public void setFileSystem(FileSystem fileSystem)
	{
		this.fileSystem = fileSystem;
	}
}
