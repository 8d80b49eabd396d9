/*
 * Shows a fullscreen pager of tips, each an image with a description and a counter, stepped
 * through with previous and next buttons. onCreate sets up the window, inflates the layout and
 * finds the views. The tips themselves are loaded later by setupTips on the first focus change,
 * because each TipData is built from the image view's measured size. The TipManager field holds
 * the current position, which onPrevious and onNext move, and the buttons are enabled or disabled
 * to match hasPrevious and hasNext. A touch outside the window's hit area, or onClose, finishes
 * the activity, and onDestroy releases the manager.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;
import lennon.utils.TipManager;
import lennon.utils.TipManager.TipData;

public class TipActivity extends Activity
{
  public static final int TIP_ACTIVITY            = 1001;

  private ImageView image                         = null;
  private TextView  description                   = null;
  private TextView  tipsCount                     = null;
  private Button    next                          = null;
  private Button    prev                          = null;
  private TipManager tips                         = new TipManager(this);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // requestWindowFeature has to be called before setContentView, which otherwise throws, so all
    // window setup comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    setContentView(R.layout.tip_activity);

    image = (ImageView)findViewById(R.id.imageView1);
    description = (TextView)findViewById(R.id.textView1);
    tipsCount   = (TextView)findViewById(R.id.textView2);
    next        = (Button)findViewById(R.id.button1);
    prev        = (Button)findViewById(R.id.button2);
    
    // Starts disabled because the first tip is shown first; onNext enables it again once it moves
    // forward.
    prev.setEnabled(false);
    
    // Runs after setContentView so the font is applied to the inflated views under the decor view.
    FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
  }
  
  /**
   * Finishes the activity when a touch lands outside the decor view's hit rectangle, and still
   * passes every event on to super.
   */
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
      Rect dialog = new Rect();
      getWindow().getDecorView().getHitRect(dialog);
      if(!dialog.contains((int)ev.getX(), (int)ev.getY()))
          finish();
      return super.dispatchTouchEvent(ev);
  }
  
  private void setupTips()
  {
      // getWidth and getHeight are zero before layout, which is why this runs from
      // onWindowFocusChanged rather than onCreate.
      tips.addTip(new TipData(R.drawable.tip1, R.string.how_to_move, image.getWidth(), image.getHeight()));
      tips.addTip(new TipData(R.drawable.tip2, R.string.two_lines, image.getWidth(), image.getHeight()));
      TipData tip = tips.loadFirst();
      
      image.setImageBitmap(tip.loadedTip);
      description.setText(tip.description);
      tipsCount.setText(tip.tipCount);
  }
  
  public void onClose(View view)
  {
      finish();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
      super.onWindowFocusChanged(hasFocus);
      // Tips are set up at the first focus only (the image has its size then).
      if (tipsCount.getText().length() == 0)
          setupTips();
  }
  
  @Override
  protected void onDestroy()
  {
      tips.destroy();
      super.onDestroy();
  }

  public void onPrevious(View view)
  {
      if(tips.hasPrevious())
      {
          // Stepping back means a later tip exists again.
          next.setEnabled(true);
          TipData tip = tips.readPreviousTip();
          image.setImageBitmap(tip.loadedTip);
          description.setText(tip.description);
          tipsCount.setText(tip.tipCount);
          // Disabled only after the move, once the new position has no earlier tip.
          if(!tips.hasPrevious())
              prev.setEnabled(false);
      }
  }

  public void onNext(View view)
  {
      if(tips.hasNext())
      {
          // Stepping forward means an earlier tip exists again.
          prev.setEnabled(true);
          TipData tip = tips.readNextTip();
          image.setImageBitmap(tip.loadedTip);
          description.setText(tip.description);
          tipsCount.setText(tip.tipCount);
          // Disabled only after the move, once the new position has no later tip.
          if(!tips.hasNext())
              next.setEnabled(false);
      }
  }
}
