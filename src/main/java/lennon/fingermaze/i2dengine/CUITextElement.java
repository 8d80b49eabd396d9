/*
 * UI element that also draws a text label centred in its rectangle. It uses its own paint for
 * font, colour and size, while the inherited paint keeps the border.
 */
package lennon.fingermaze.i2dengine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class CUITextElement extends CUIElement
{
	private String text = null;
	private Rect bounds = new Rect();
	protected Paint buttonPaint = new Paint();
	
	public CUITextElement(CUIManager manager, float width, float height,
			CPoint position) 
	{
		super(manager, width, height, position);
		buttonPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	public void setTypeface( Typeface font )
	{
		buttonPaint.setTypeface(font);
	}
	
	public void setTextColor( int color )
	{
		buttonPaint.setColor(color);
	}
	
	public void setText( String text )
	{
		this.text = text;
	}
	
	public void setTextSize( float size )
	{
		buttonPaint.setTextSize(size);
	}
	
    @Override
    public void onDraw( Canvas canvas )
    {
    	super.onDraw(canvas);
		if( text != null )
		{
			if( visible )
			{
				// The text gets its own save and restore pair, because the base drawing has
				// already restored the canvas.
				startDraw(canvas);
				Paint p = new Paint(buttonPaint);
				// text height is measured on the first character only
				p.getTextBounds(text, 0, Math.min(1, text.length()), bounds);
				
				// Moving the baseline down by half the glyph height centres the text vertically.
				// For example, a 40-high element at y 100 with a 20-pixel-tall first character
				// draws at baseline 130.
				float textHeight = bounds.bottom-bounds.top;
				canvas.drawText(text, position.fX + width/2, position.fY + height/2 + textHeight/2, p);
				
				endDraw(canvas);	
			}
		}
    }

}
