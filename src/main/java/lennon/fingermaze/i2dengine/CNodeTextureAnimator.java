/*
 * Cycles a node's image through a list of bitmaps, showing one every m_fSpeed seconds.
 * updateAnimator adds up elapsed time and calls onUpdate when a frame is due. onUpdate shows the
 * next bitmap or, once past the last one, reports the end and wraps to the first.
 */
package lennon.fingermaze.i2dengine;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

public class CNodeTextureAnimator extends CNodeAnimator {

	protected List<Bitmap> m_lTextureList = new LinkedList<Bitmap>();
	private long m_lPassedMS = 0;
	private int m_iCurrentImage = 0;
	private boolean m_bAnimationDone = false;

	public CNodeTextureAnimator(CNode node){
		super(node);
	}
	
	public void onUpdate(long ms) {
		// The tick after the last frame shows no new image; it only reports the end and resets the
		// index.
		if (m_iCurrentImage >= m_lTextureList.size()) {
			if (m_AnimationListener != null) {
				m_AnimationListener.onAnimationEnd(getClass().getName(), m_Node);
			}
			if (!m_bRepeat) {
				m_bAnimationDone = true;
			}
			m_iCurrentImage = 0;
		} else {
			m_Node.setImage(m_lTextureList.get(m_iCurrentImage), false);
			m_iCurrentImage++;
		}
	}
	
	public void addTexture(Bitmap image){
		m_lTextureList.add(image);
	}
	
	public boolean removeTexture(int id){
		return m_lTextureList.remove(id) != null;
	}
	
	public void setCurrentTexture(int id){
		m_iCurrentImage = id;
		m_Node.setImage(m_lTextureList.get(m_iCurrentImage), false);
		
	}
	
	public void removeAll(){
		m_lTextureList.clear();
	}
	
	public int getTextureCount(){
		return m_lTextureList.size();
	}
	
	public Bitmap getTexture(int id){
		return m_lTextureList.get(id);
	}
	
	@Override
	public void updateAnimator(long ms) {
		if (!m_bAnimationDone) {
			m_lPassedMS += ms;
			// Speed is in seconds, so 0.1 gives a frame every 100 ms; time beyond the threshold is
			// dropped when the counter resets.
			if (m_lPassedMS >= m_fSpeed * 1000.0f) {
				onUpdate(ms);
				m_lPassedMS = 0;
			}
		}else{
			if (m_bAnimationDone && m_bRepeat) {
				m_lPassedMS = 0;
				m_bAnimationDone = false;
			}
		}
	}

	@Override
	public void unload() {
		// The bitmaps are recycled, so none may be drawn or shared after unload.
		for (int i = 0; i < m_lTextureList.size(); i++) {
			Bitmap bitmap = m_lTextureList.get(i);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		m_lTextureList.clear();
	}
}
