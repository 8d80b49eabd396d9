/*
 * One-shot timer that ends a speed change. When its time runs out, it resets the move animator to
 * INITIAL_SPEED, starts the mutation's return-to-normal animation and removes itself from the
 * node. When replay recording is on, it also records the end of the speed change.
 * CPlayerMoveAnimator.setToNormalSpeedAfter creates it with a time in milliseconds.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CUpdateTimer;

public class CPlayerNormalSpeed extends CUpdateTimer implements CAnimationListener
{
	private CPlayerNode node = null;

	public CPlayerNormalSpeed(long lTime, CPlayerNode node)
	{
		super(lTime);
		super.setAnimationListener(this);
		this.node = node;
	}

	@Override
	public void onAnimationEnd(String szClass, CNode animatedNode)
	{
		node.m_MoveAnimator.setSpeed(CPlayerNode.INITIAL_SPEED);
		node.mutation.animateMutationToNormal();
		// Removes itself so that it fires only once.
		node.removeAnimator(this);
		if (CPlayerNode.m_PlayerScores.replayData.isRecording())
			CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording()
				.recordSpeedEnd();
	}

	@Override
	public void onAnimation(String szClass, CNode node)
	{
	}

	@Override
	public void onReachedPoint(String szClass, CNode node)
	{
	}
}
