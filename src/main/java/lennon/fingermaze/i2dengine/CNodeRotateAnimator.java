/*
 * Spins a node by m_fSpeed degrees per millisecond, turning the way the sign of m_iDirection says;
 * a direction of zero leaves the rotation unchanged.
 */
package lennon.fingermaze.i2dengine;

public class CNodeRotateAnimator extends CNodeAnimator {

	protected int m_iDirection;
	protected float m_fDoneWayX = 0.0f;
	
	public CNodeRotateAnimator(CNode node){
		super(node);
	}
	
	public void setDirection(int iDirection){
		m_iDirection = iDirection;
		m_fDoneWayX = 0.0f;
	}
	
	public int getDirection(){
		return m_iDirection;
	}
	
	@Override
	public void updateAnimator(long ms) {
		float fRotation = 0.0f;
		
		if(m_iDirection > 0){
			fRotation = Math.abs(m_fSpeed * ms);
		}else
			if(m_iDirection < 0){
				fRotation = -m_fSpeed * ms;
			}
		
		float fRot = m_Node.getRotation();
		
		// Past 360 the base angle is reset to 0, so 350 plus a step of 20 gives 20 rather than
		// 370.
		if(fRot + fRotation > 360.0f){
			fRot = 0.0f;
		}
		
		m_Node.setRotation(fRot + fRotation);

		// Without repeat, the turned angle is summed and onAnimationEnd fires after each full 360
		// degrees while the spinning goes on.
		if(!m_bRepeat){
			m_fDoneWayX += Math.abs(fRotation);
			if(m_fDoneWayX >= 360.0f){
				m_fDoneWayX = 0.0f;
				if(m_AnimationListener != null){
					m_AnimationListener.onAnimationEnd(this.getClass().getName(), m_Node);
				}
			}
		}else{
			m_fDoneWayX = 0.0f;
		}
	}

	@Override
	public void unload() {
		
	}

}
