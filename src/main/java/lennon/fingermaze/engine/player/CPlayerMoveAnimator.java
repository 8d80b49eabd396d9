/*
 * Moves the player along the points of the confirmed route and links that motion to the rest of
 * the player. While moving, it stops blinking, updates the trailing line, reports each position to
 * the way listener and adds up the distance travelled. At reached points it plays a bloop and
 * counts a wall touch. At the end it clears the route lines, resumes blinking and, when replay
 * recording is on, begins timing the wait.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodePointAnimator;
import lennon.fingermaze.i2dengine.CPoint;

public class CPlayerMoveAnimator extends CNodePointAnimator implements
	CAnimationListener
{
	private CPlayerNode node = null;

	public CPlayerMoveAnimator(CPlayerNode node)
	{
		super(node);
		super.setAnimationListener(this);
		this.node = node;
		// Plays the route once; it does not loop back to the first point.
		setRepeat(false);
		setSpeed(CPlayerNode.INITIAL_SPEED);
	}

	/**
	 * The timer counts milliseconds. When it ends, the speed goes back to INITIAL_SPEED.
	 */
	public void setToNormalSpeedAfter(int seconds)
	{
		// The seconds are converted to milliseconds (5 becomes 5000L) for the CPlayerNormalSpeed
		// timer, which removes itself from the node when it fires.
		m_Node.addAnimator(new CPlayerNormalSpeed(seconds * 1000L, (CPlayerNode)m_Node));
	}

	@Override
	public void onAnimationEnd(String szClass, CNode animatedNode)
	{
		// Line nodes are removed before the list is cleared and the moving and drawing references
		// are dropped, so no stale line stays in the scene.
		node.wayDrawer.removeAllLinesNodes();
		node.removeAnimator(this);
		node.wayDrawer.m_LinesList.clear();
		node.wayDrawer.m_MovingNode = null;
		node.wayDrawer.m_DrawingNode = null;
		node.wayDrawer.movingNow = false;
		// Blinking starts again only once the ball has stopped.
		node.blinkAnimator.setStanding();
		if (CPlayerNode.m_PlayerScores.replayData.isRecording())
			CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording()
				.beginRecordWaitTime();
	}

	@Override
	public void onAnimation(String szClass, CNode animatedNode)
	{
		// The check on isStanding makes the first frame of motion stop the blink, and later frames
		// skip the call.
		if (node.blinkAnimator.isStanding()) node.blinkAnimator.setMoving();
		if (node.wayDrawer.m_MovingNode != null)
		{
			node.wayDrawer.m_MovingNode.setLine(node.getPosition(), null);
		}

		if (node.m_WayListener != null)
			node.m_WayListener.onMove(node.getPosition());
		
		CPoint position = node.getPosition();
		/* Stats */
		node.m_lWentDistance +=
			position.getDistanceFrom(node.wayDrawer.m_StartPosition);
		node.wayDrawer.m_StartPosition = position;
	}

	@Override
	public void onReachedPoint(String szClass, CNode node)
	{
		// No sound and no wall touch are counted when m_iCurrentPoint minus m_iDirection is 0, as
		// with direction 1 and current point 1.
		if (m_iCurrentPoint - m_iDirection != 0)
		{
			this.node.soundMgr.play(Sound.BLOOP.id());
			CPlayerNode.m_PlayerScores
				.setWallTouches(CPlayerNode.m_PlayerScores.getWallTouches() + 1);
		}
	}

}
