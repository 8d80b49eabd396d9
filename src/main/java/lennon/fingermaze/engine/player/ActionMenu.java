/*
 * Shows two image buttons, confirm and cancel, in the bottom-right corner of the screen and turns
 * their clicks into RESULT_DO or RESULT_CANCEL for one registered listener. The constructor builds
 * both elements, hides them and adds them to the UI manager. show recomputes the positions from
 * the current screen size before making the buttons visible, while hide only makes them invisible.
 * isVisible reports the flag that these two methods set.
 */
package lennon.fingermaze.engine.player;

import android.util.Log;

import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CUIElement;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.CUITextElement;
import lennon.fingermaze.i2dengine.IUIClickListener;

public class ActionMenu
{
	public interface IActionResultListener
	{
		public void onResult(int id);
	}

	/**
	 * Result codes passed to IActionResultListener.onResult; CPlayerNode and CPlayerBluetoothNode
	 * switch on these exact values.
	 */
	public static final int RESULT_DO = 1;
	public static final int RESULT_CANCEL = 2;

	private static final float BUTTON_WIDTH = 60f;
	private static final float BUTTON_HEIGHT = 50f;
	private static final float BOTTOM_MARGIN = 10f;
	/**
	 * Horizontal gap between the cancel button and the confirm button.
	 */
	private static final float BUTTON_SIZE_STEP = 20f;

	private IActionResultListener listener = null;
	private CUIManager uiMgr = null;
	private CUITextElement doStep = null;
	private CUITextElement cancel = null;
	private boolean visible;

	public ActionMenu(CUIManager uiManager)
	{
		uiMgr = uiManager;

		float w = uiMgr.getScreenWidth();
		float h = uiMgr.getScreenHeight();

		// Example: a screen of w=800 and h=480 puts confirm at (730, 420) and cancel at (650,
		// 420), one button width plus BUTTON_SIZE_STEP further left.
		CPoint stepPos = new CPoint(w - BUTTON_WIDTH - BOTTOM_MARGIN, h - BUTTON_HEIGHT - BOTTOM_MARGIN);
		CPoint cancelPos = new CPoint(w - 2 * BUTTON_WIDTH - BOTTOM_MARGIN - BUTTON_SIZE_STEP, h - BUTTON_HEIGHT - BOTTOM_MARGIN);
		doStep = new CUITextElement(uiManager, BUTTON_WIDTH, BUTTON_HEIGHT, stepPos);
		cancel = new CUITextElement(uiManager, BUTTON_WIDTH, BUTTON_HEIGHT, cancelPos);

		// If an image fails to load, the exception is logged and the buttons are still created and
		// registered, without that image.
		try
		{
			doStep.setImage("Data/Textures/Buttons/ButtonOK.png");
			cancel.setImage("Data/Textures/Buttons/ButtonExit.png");
		} catch (Exception e)
		{
			Log.e("error", "", e);
		}
		// Both buttons start hidden, so the menu appears only after show().
		hide();

		doStep.addOnClickListener(new IUIClickListener()
		{
			@Override
			public boolean onClick(CUIElement element)
			{
				// The listener is read at click time, so it may be set after construction; with no
				// listener, the click is consumed and nothing happens.
				if (listener != null) listener.onResult(RESULT_DO);
				return true;
			}
		});

		cancel.addOnClickListener(new IUIClickListener()
		{
			@Override
			public boolean onClick(CUIElement element)
			{
				if (listener != null) listener.onResult(RESULT_CANCEL);
				return true;
			}
		});

		doStep.setBorderWidth(0f);
		cancel.setBorderWidth(0f);
		uiManager.addElement(doStep);
		uiManager.addElement(cancel);
	}

	/**
	 * Uses the same formulas as the constructor, run again so that a changed screen size moves the
	 * buttons.
	 */
	private void calculatePosition()
	{
		float w = uiMgr.getScreenWidth();
		float h = uiMgr.getScreenHeight();

		CPoint stepPos = new CPoint(w - BUTTON_WIDTH - BOTTOM_MARGIN, h - BUTTON_HEIGHT - BOTTOM_MARGIN);
		CPoint cancelPos = new CPoint(w - 2 * BUTTON_WIDTH - BOTTOM_MARGIN - BUTTON_SIZE_STEP, h - BUTTON_HEIGHT - BOTTOM_MARGIN);

		doStep.setPosition(stepPos);
		cancel.setPosition(cancelPos);
	}

	public void setActionResultListener(IActionResultListener listener)
	{
		this.listener = listener;
	}

	public void show()
	{
		// Positions are refreshed before the buttons become visible, so they never appear at stale
		// coordinates.
		calculatePosition();
		doStep.setVisible(true);
		cancel.setVisible(true);
		visible = true;
	}

	public void hide()
	{
		doStep.setVisible(false);
		cancel.setVisible(false);
		visible = false;
	}

	public boolean isVisible()
	{
		return visible;
	}


}
