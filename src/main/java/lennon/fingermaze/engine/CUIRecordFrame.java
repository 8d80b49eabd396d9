/*
 * Draws the recording overlay: a red bordered frame with a filled red dot, a "Rec" label and a
 * centred prompt text. The prompt is measured when it is set, and onDraw uses that measurement to
 * centre it, so setTapClickText must be called before the prompt can be centred.
 */
package lennon.fingermaze.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CUIElement;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.utils.FontAssigner;

/**
 * UI element to show recording frame for player(the red rectangle and rec notification)
 */
public class CUIRecordFrame extends CUIElement {

	protected static final float CIRCLE_WIDTH_INDENT = 20;
	protected static final float CIRCLE_RADIUS = 10;
	protected static final float REC_TEXT_WIDHT_INDENT = 50;
	protected static final float REC_HEIGHT_INDENT = 20;
	protected static final float TEXT_WIDTH_INDENT = 20;
	protected static final float REC_TEXT_HEIGHT_INDENT = 35;
	/**
	 * The frame is inset by these margins on each side of the screen, and CReplayManager also uses
	 * them to place its save button inside the frame.
	 */
	protected static final float WIDTH_INDENT = 10;
	protected static final float HEIGHT_INDENT = 10;
	
	private Paint paint = new Paint();
	private Paint paintTap = new Paint();
	
	private String recText = "Rec";
	private String tapClicText = "";
	
	private Rect textBounds = new Rect();

	public CUIRecordFrame(CUIManager manager, float width, float height,
			CPoint position) {
		super(manager, width, height, position);
		this.setBorderWidth(2);
		this.setBorderColor(Color.RED);
		paint.setColor(Color.RED);
		paint.setTextSize(17);
		paintTap.setColor(Color.RED);
		paintTap.setTextSize(18);
		paintTap.setTypeface(FontAssigner.readFont(manager.getContext().getAssets(), "fonts/evochronfontRU.ttf"));
	}
	
	public CUIRecordFrame(CUIManager manager)
	{
		// For an 800x480 screen, the frame is 780x460 at (10, 10).
		this(manager, manager.getScreenWidth() - WIDTH_INDENT*2, manager.getScreenHeight() - HEIGHT_INDENT*2, new CPoint(WIDTH_INDENT, HEIGHT_INDENT));
	}
	
	public void setTapClickText(String text)
	{
		this.tapClicText = text;
		
		// The measured bounds are kept so that onDraw can centre the text without measuring it on
		// every frame; the text must not be null.
		this.paintTap.getTextBounds(text, 0, text.length(), textBounds);
	}
	
	public void setRecordingText(String text)
	{
		this.recText = text;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if(this.visible)
		{
			startDraw(canvas);
			// The dot is centred at (30, 30) with radius 10, and "Rec" starts at x 50 on the 35
			// baseline.
			canvas.drawCircle(CIRCLE_WIDTH_INDENT + CIRCLE_RADIUS, REC_HEIGHT_INDENT + CIRCLE_RADIUS, CIRCLE_RADIUS, paint);
			canvas.drawText(recText, REC_TEXT_WIDHT_INDENT, REC_TEXT_HEIGHT_INDENT, paint);
			// The prompt is centred horizontally: for a frame 780 wide and text 200 wide, x = 390
			// - 100 = 290.
			canvas.drawText(tapClicText, getWidth()/2.0f - textBounds.width()/2.0f, REC_TEXT_HEIGHT_INDENT, paintTap);
			endDraw(canvas);
		}
		
		// The base element is drawn even while the frame is hidden.
		super.onDraw(canvas);
	}
	

}
