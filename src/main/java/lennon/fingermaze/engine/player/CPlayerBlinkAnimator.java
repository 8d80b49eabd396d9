/*
 * Plays an eight-frame face-blink texture sequence on the player after random pauses while the
 * player stands still. setStanding arms a one-shot timer and adds it to the player. When the timer
 * ends, the inner listener adds this animator to the player, which plays the frames. When the
 * frames end, onAnimationEnd calls setMoving and then setStanding, which restores the normal image
 * and arms a fresh timer. setMoving removes both animators, so movement stops any pending or
 * running blink.
 */
package lennon.fingermaze.engine.player;

import android.util.Log;

import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeTextureAnimator;
import lennon.fingermaze.i2dengine.CUpdateTimer;
import lennon.fingermaze.i2dengine.FileSystem;
import lennon.utils.Randomizer;

public class CPlayerBlinkAnimator extends CNodeTextureAnimator implements CAnimationListener
{
	/**
	 * Created with 0; setStanding gives it the real delay before every use.
	 */
	private CUpdateTimer timer = new CUpdateTimer(0);
	private CPlayerNode player = null;
	private boolean isStanding = true;
	private static final float ANIMATION_SPEED = 0.05f;

	public CPlayerBlinkAnimator(CPlayerNode player)
	{
		super(player);
		this.player = player;

		CAnimationListener l = new CAnimationListener()
		{
			@Override
			public void onAnimationEnd(String szClass, CNode node)
			{ // add back in list
				// Fires when the random pause is over and begins the blink frames.
				CPlayerBlinkAnimator.this.player.addAnimator(CPlayerBlinkAnimator.this);
			}

			@Override
			public void onReachedPoint(String szClass, CNode node)
			{
			}

			@Override
			public void onAnimation(String szClass, CNode node)
			{
			}
		};
		timer.setAnimationListener(l);
		setAnimationListener(this);
		setSpeed(ANIMATION_SPEED);
		FileSystem fileSystem = player.m_Manager.getFileSystem();
		// If a bitmap fails to decode, the error is logged and no frames after it in this list are
		// added.
		try
		{
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0001.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0002.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0003.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0004.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0005.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0006.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0007.png"));
			addTexture(fileSystem.decodeBitmap("Data/Textures/Player/Blink/face_blink0008.png"));
		} catch (Exception e)
		{
			Log.e("error", "", e);
		}
	}

	public void setStanding()
	{
		isStanding = true;
		// A new pause is drawn from Randomizer with the bounds 1000 and 3000 each time, so blinks
		// are irregular.
		timer.setTimer(Randomizer.randomInt(1000, 3000));
		player.addAnimator(timer);
	}

	public void setMoving()
	{
		isStanding = false;
		player.removeAnimator(this);
		player.removeAnimator(timer);
		// Puts back the still image so that a blink cut off mid-frame does not stay on screen.
		player.setImage(player.playerImage, false);
	}

	@Override
	public void onAnimationEnd(String szClass, CNode node)
	{
		// Removes the finished blink and its timer and resets the image, then re-arms the timer,
		// so the blink loop continues for as long as the player stands.
		setMoving();
		setStanding();
	}

	@Override
	public void onAnimation(String szClass, CNode node)
	{
	}

	@Override
	public void onReachedPoint(String szClass, CNode node)
	{
	}

	public boolean isStanding()
	{
		return isStanding;
	}
}
