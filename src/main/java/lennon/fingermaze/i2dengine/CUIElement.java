/*
 * Rectangular on-screen element that draws an optional border and a bitmap stretched to its size.
 * It turns a touch-down followed by a touch-up into click callbacks. Changes to position and size
 * recompute the hit rectangle that the manager tests touches against. Drawing is wrapped in
 * startDraw and endDraw, which scale the canvas by the engine's input factors and then restore it.
 */
package lennon.fingermaze.i2dengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CUIElement 
{
	protected float width = 0;
	protected float height = 0;
	protected CPoint position = null;
	protected boolean visible = true;
	protected boolean enabled = true;
	protected Paint paint = new Paint();
	protected CUIManager manager = null;
	/**
	 * Set by a down event while the element is enabled and visible. A later up event fires the
	 * listeners only when this is set, then clears it.
	 */
	private boolean downPressed = false;
	private Bitmap image = null;
	private int imageHeight = 0;
	private int imageWidth = 0;
	/**
	 * Cached bounds taken from position and size. Only the constructor and the position, width and
	 * height setters recalculate it, so changing the returned position object directly leaves it
	 * stale.
	 */
	private RectF rect = new RectF();
	private List<IUIClickListener> onClickListeners = new ArrayList<IUIClickListener>();
	
	public CUIElement(CUIManager manager,float width,float height,CPoint position)
	{
		this.manager = manager;
		this.width = width;
		this.height = height;
		this.position = position;
		// Position must be non-null here, because the rectangle reads its coordinates.
		recalculateRectangle();
		// Stroke style makes the border a frame rather than a filled box.
		paint.setStyle(Paint.Style.STROKE);
	};
	
	public void setImage( Bitmap image, boolean bCopy )
	{
		if( bCopy == true )
		{
			this.image = Bitmap.createBitmap(image);
		}else
		{
			this.image = image;
		};
		// Caches the bitmap's pixel size for the scale computed in onDraw. The bitmap must be
		// non-null, because its size is read at once.
		recalculateOriginImageSize();
	};
	
	public void addOnClickListener( IUIClickListener listener ) 
	{
		this.onClickListeners.add(listener);
	}
	
	public void setBorderColor( int a, int r, int g, int b )
	{
		this.paint.setARGB(a, r, g, b);
	}
	
	public void setBorderWidth( float width )
	{
		this.paint.setStrokeWidth(width);
	}
	
	public void setBorderColor( int color )
	{
		this.paint.setColor(color);
	};
	
	public void setImage( InputStream st )
	{
		this.image = manager.getFileSystem().decodeBitmap(st);
		recalculateOriginImageSize();
	}
	
	public void setImage( String szFile ) throws Exception
	{
		this.image = manager.getFileSystem().decodeBitmap(szFile);
		recalculateOriginImageSize();
	}
	
	public RectF getRect()
	{
		return rect;
	}
	
	public void onDraw( Canvas canvas )
	{
		if( visible )
		{
			startDraw(canvas);
			Paint p = new Paint(paint);		
			// The border is drawn with a copy of the paint and is skipped when the stroke width is
			// zero.
			if( p.getStrokeWidth() > 0 ) canvas.drawRect(rect, p); 
			
			if( image != null )
			{
				Matrix matrix = new Matrix();
		        // The matrix places the image's top-left corner at the element position, and
		        // preScale then stretches the image to width by height.
		        matrix.preTranslate(position.fX,position.fY);
		        
		        // Subtracting the stroke width from the image size before dividing enlarges the
		        // scale slightly. For example, a 100x50 image in an 80x40 element with a 2-pixel
		        // border scales by 80/98 and 40/48.
		        float imgH = imageHeight-paint.getStrokeWidth();
		        float imgW = imageWidth-paint.getStrokeWidth();
		       
		        float scaleWidth = width/imgW;
		        float scaleHeight = height/imgH;
		        matrix.preScale(scaleWidth, scaleHeight);
		        canvas.drawBitmap(image,matrix,paint);
			};
			
			endDraw(canvas);
		};
	}
	
	/**
	 * Must be paired with endDraw. save and restore keep the engine scale from carrying over into
	 * later drawing.
	 */
	public final void startDraw( Canvas canvas )
	{
		canvas.save();
		canvas.scale(manager.engine.scaleInputXfactor,manager.engine.scaleInputYfactor);
	};
	
	public final void endDraw( Canvas canvas )
	{
		canvas.restore();
	};
	
	/**
	 * Returns true unless a listener returns false. With several listeners, only the last
	 * listener's result is returned, and any other action returns true.
	 */
	public boolean onProcessTouchEvent( MotionEvent event )
	{
		boolean bRet = true;
		// Other actions, such as moves, leave the pressed state unchanged.
		switch( event.getAction() )
		{
		  case MotionEvent.ACTION_DOWN: 
		    if( enabled && visible ) 
		    {
		    	downPressed = true;
		    };
		    break;
		  case MotionEvent.ACTION_UP:
		    if( downPressed )
		    {
			    for( IUIClickListener listener : onClickListeners )
			    {
			    	bRet = listener.onClick(this);
			    };
			    // The flag is cleared only after every listener has run. An up event with no prior
			    // down does nothing.
			    downPressed = false;
		    }
			break;
		};
		return bRet;
	};

	private void recalculateOriginImageSize()
	{
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
	};

	private void recalculateRectangle()
	{
		rect.left = position.fX;
		rect.right = position.fX + width;
		rect.top = position.fY;
		rect.bottom = position.fY + height;
	};
	
	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public CPoint getPosition()
	{
		return position;
	}

	public void setPosition(CPoint position)
	{
		this.position = position;
		recalculateRectangle();
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
		recalculateRectangle();
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
		recalculateRectangle();
	}

	
}
