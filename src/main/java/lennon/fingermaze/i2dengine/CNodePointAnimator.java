/*
 * Moves a node back and forth along a list of points at a fixed speed. updateAnimator calls
 * onUpdate each frame until the run is done. onUpdate steps toward the current point, moves the
 * index on arrival, reverses direction at either end of the list and reports progress to the
 * animation listener.
 */
package lennon.fingermaze.i2dengine;

import java.util.LinkedList;
import java.util.List;

public class CNodePointAnimator extends CNodeAnimator {

	protected List<CPoint> m_lPointList = new LinkedList<CPoint>();
	protected int m_iCurrentPoint = 0;
	/**
	 * +1 walks toward higher indices and -1 toward lower ones; onUpdate flips it at the ends.
	 */
	protected int m_iDirection = 1;
	protected boolean m_bAnimationDone = false;

	public CNodePointAnimator(CNode node) {
		super(node);
	}

	public void onUpdate(long ms) {
		boolean bAnimationEnd = false;

		// With three points the index runs 0, 1, 2 and then reaches 3, which flips the direction
		// and steps back to 2; on the way back it reaches -1, flips again and returns to 0.
		if (m_iDirection > 0 && m_iCurrentPoint >= m_lPointList.size()) {

			m_iDirection = -m_iDirection;
			bAnimationEnd = true;
			m_iCurrentPoint--;

		} else if (m_iDirection < 0 && m_iCurrentPoint <= -1) {

			m_iDirection = -m_iDirection;
			m_iCurrentPoint++;
			bAnimationEnd = true;

		}

		if (bAnimationEnd) {
			if (m_AnimationListener != null) {
				m_AnimationListener.onAnimationEnd(getClass().getName(), m_Node);
			}
			// Without repeat, the node snaps to the last point in the list and the run stops.
			if (!m_bRepeat) {
				if (m_lPointList.size() > 0) {
					m_Node.setPosition(m_lPointList.get(m_lPointList.size() - 1));
				}
				m_bAnimationDone = true;
			}
		} else {
			try {
				// A copy is needed because minus below changes the point it is called on, and the
				// stored point must stay as it is.
				CPoint go_pos = new CPoint(m_lPointList.get(m_iCurrentPoint));
				
				CPoint pos = m_Node.getPosition();
				float distance = pos.getDistanceFrom(go_pos);
				// Speed is distance per millisecond: speed 0.1 over 16 ms gives a step of 1.6, so
				// a point 10 away is approached 1.6 at a time and snapped to once 1.6 or less
				// remains.
				float fStep = m_fSpeed * ms;
				
				if(distance > fStep){
					CPoint dir = go_pos.minus(m_Node.getPosition()).normalize();					
					CPoint newStep = pos.plus(dir.multiply(fStep));
					
					m_Node.setPosition(newStep);
					
					if (m_AnimationListener != null) {
						m_AnimationListener.onAnimation(getClass().getName(), m_Node);
					}
				}else{
					m_Node.setPosition(m_lPointList.get(m_iCurrentPoint));
					
					m_iCurrentPoint = m_iCurrentPoint + m_iDirection;
					
					if(m_AnimationListener != null){
						m_AnimationListener.onReachedPoint(getClass().getName(), m_Node);
					}
				}
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}

	public List<CPoint> getPoints() {
		return m_lPointList;
	}

	public void addPoint(CPoint point) {
		m_lPointList.add(point);

		// Adding the first point also places the node there.
		if(m_lPointList.size() == 1){
			m_Node.setPosition(m_lPointList.get(0));
		}
	}

	public void reset() {
		m_iCurrentPoint = 0;
		m_iDirection = 1;
		m_bAnimationDone = false;
	}

	public void setPoint(int iPoint) {
		m_iCurrentPoint = iPoint;
		m_Node.setPosition(m_lPointList.get(iPoint));
		m_bAnimationDone = false;
	}

	public CPoint getPointAt(int index) {
		return m_lPointList.get(index);
	}

	public boolean nextPoint() {
		boolean bRet = false;
		if (m_lPointList.size() > m_iCurrentPoint + 1) {
			m_iCurrentPoint++;
			bRet = true;
		}
		return bRet;
	}

	public int getCurrentPoint() {
		return m_iCurrentPoint;
	}

	public boolean prevPoint() {
		boolean bRet = false;
		if (m_iCurrentPoint - 1 >= 0) {
			m_iCurrentPoint--;
			bRet = true;
		}
		return bRet;
	}

	public void removeAllPoints() {
		m_iDirection = 1;
		m_iCurrentPoint = 0;
		m_lPointList.clear();
		m_bAnimationDone = false;
	}

	public boolean removePoint(int id) {
		return m_lPointList.remove(id) != null;
	}

	public int getPointCount() {
		return m_lPointList.size();
	}

	@Override
	public void updateAnimator(long ms) {
		// A minimum of 1 ms is used so a zero-length frame still moves the node.
		if (ms < 1)
			ms = 1;

		if (!m_bAnimationDone) {
			onUpdate(ms);
		} else if (m_bAnimationDone && m_bRepeat) {
			m_bAnimationDone = false;
		}
	}

	@Override
	public void unload() {
		m_lPointList.clear();
	}
}
