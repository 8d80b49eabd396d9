/*
 * Drives a scene camera that pans over a bounded map with a one-finger drag, zooms with a pinch,
 * and can center on a player node. Each touch event goes first to a ScaleGestureDetector, whose
 * listener changes the altitude and the visible size. Drag moves update m_fMoveX and m_fMoveY, the
 * camera's top-left offset, which moveToPoint also sets. The map size from setMapProperties bounds
 * all movement, so drags and zooms only get sensible limits after it is called.
 */
package lennon.fingermaze.i2dengine;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class CPlayerCamera extends CCameraNode{

	protected CNode m_PlayerNode = null;
	protected float m_fMapHeight = 0.0f;
	protected float m_fMapWidth = 0.0f;

	/**
	 * Drag state: m_fStartX and m_fStartY hold the last accepted finger position, and m_fMoveX and
	 * m_fMoveY hold the current offset.
	 */
	protected boolean m_bDown = false;
	protected boolean secondFinger = false;
	protected int pointerId = 0;
	protected float m_fStartX = 0.0f;
	protected float m_fStartY = 0.0f;
	protected float m_fStartZ = 0.0f;
	protected float m_fMoveX = 0.0f;
	protected float m_fMoveY = 0.0f;
	protected float m_fMoveZ = 0.0f;
	protected boolean reInitOnce = false;
	
	private boolean isFreeCamera = false;
	
	private ScaleGestureDetector scaleDetector;
	
	/**
	 * Visible size at altitude 1; zooming divides this base by the altitude.
	 */
	protected float oldVisibleHeight = 0.0f;
	protected float oldVisibleWidth = 0.0f;
	
	public CPlayerCamera(CSceneManager manager, CNode player, float fWidthVisibility, float fHeightVisibility, boolean isFree) {
		super(manager);

		isFreeCamera = isFree;
		
		// Visibility is scaled by the input factors and the camera position is set to half of it,
		// the same steps reInit and the zoom listener take.
		float fScaledWidth = fWidthVisibility * manager.getEngine().getScaleInputXfactor();
		float fScaledHeight = fHeightVisibility * manager.getEngine().getScaleInputYfactor();
		super.setPosition(fScaledWidth/2, fScaledHeight/2);
		super.setWidthVisibility(fScaledWidth);
		super.setHeightVisibility(fScaledHeight);
		m_PlayerNode = player;
		oldVisibleHeight = fScaledHeight;
		oldVisibleWidth = fScaledWidth;
		
		scaleDetector = new ScaleGestureDetector(manager.getContext(), new ScaleListener(), new Handler(Looper.getMainLooper()));
	}

	public void setMapProperties(float fWidth, float fHeight){
		m_fMapHeight = fHeight;
		m_fMapWidth = fWidth;

		moveToPlayer();
	}

	@Override
	protected boolean onGlobalTouchEvent(MotionEvent event) {
		boolean bAction = false;
		
        float x = event.getX();
        float y = event.getY();
        
        // Pan handling runs only when the scale detector returns true for the event.
        if(scaleDetector.onTouchEvent(event)){
        	
        	switch(event.getAction()){
        	
        	case MotionEvent.ACTION_DOWN:
        		
        		if( ! secondFinger ){
            		m_bDown = true;
        			m_fStartX = x;
        			m_fStartY = y;
        		}
        		
        		break;
                
		case MotionEvent.ACTION_UP:
        		
    			m_bDown = false;
    			secondFinger = false;
        		
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		
        		// Panning is ignored while a pinch is in progress.
        		if(m_bDown && ! scaleDetector.isInProgress()){
        			float xp = 0.0f;
        			float yp = 0.0f;
        			
        			// The delta is measured from the last accepted position, and a start
        			// coordinate of 0 gives no move; for example, start x 100, finger at 130 and
        			// offset 50 give xp 30 and a proposed offset of 20.
        			if(m_fStartX > 0.0f && m_fStartY > 0.0f){
        				xp = x-m_fStartX;
            			yp = y-m_fStartY;
        			}
        			
        			float tmpX = m_fMoveX - xp;
        			float tmpY = m_fMoveY - yp;

        			CPoint pPos = m_PlayerNode.getPosition();
        			
        			// Each axis is accepted on its own when the proposed offset lies in [0, map
        			// size minus visible size); a non-free camera also requires the player to stay
        			// in view. On accept the anchor moves to the finger so the next delta is
        			// incremental, while a rejected axis keeps its old anchor.
        			if(!isFreeCamera){
        				// the player must stay inside the visible area
        				if(tmpX >= 0.0f && tmpX < m_fMapWidth - getWidthVisibility() && 
        						tmpX < pPos.fX && getWidthVisibility() + tmpX > pPos.fX ){
        					m_fStartX = x;
        					m_fMoveX -= xp;
        					moveX(m_fMoveX);
        				}

        				if(tmpY >= 0.0f && tmpY < m_fMapHeight - getHeightVisibility() && 
        						tmpY < pPos.fY && getHeightVisibility() + tmpY > pPos.fY ){
        					m_fStartY = y;
        					m_fMoveY -= yp;
        					moveY(m_fMoveY);
        				}
        			}else{
        				if(tmpX >= 0.0f && tmpX < m_fMapWidth - getWidthVisibility()){
        					m_fStartX = x;
        					m_fMoveX -= xp;
        					moveX(m_fMoveX);
        				}

        				if(tmpY >= 0.0f && tmpY < m_fMapHeight - getHeightVisibility()){
        					m_fStartY = y;
        					m_fMoveY -= yp;
        					moveY(m_fMoveY);
        				}        				
        			}
        		}
        		
        		break;
        	}

        	bAction = true;
        }
		
		return bAction;
	}
	
	/**
	 * Clamps pos in place to [0, map size minus visible size] on each axis and returns false if
	 * any clamp happened.
	 */
	private boolean checkRanges(CPoint pos){
		boolean bRet = true;
		
		if(pos.fX < 0.0f){
			pos.fX = 0.0f;
			bRet = false;
		}else
			if(pos.fX > m_fMapWidth - getWidthVisibility()){
				pos.fX = m_fMapWidth - getWidthVisibility();
				bRet = false;
			}
			
		if(pos.fY < 0.0f){
			pos.fY = 0.0f;
			bRet = false;
		}else
			if(pos.fY > m_fMapHeight - getHeightVisibility()){
				pos.fY = m_fMapHeight - getHeightVisibility();
				bRet = false;
			}			
		
		return bRet;
	}
	
	public void moveToPoint(CPoint pos){
		// The offset is the top-left corner that centers pos: with a visible size of 800 by 480,
		// pos (1000, 300) and a map of 2000 by 1000, it is (600, 60), which is inside the range.
		CPoint preffer = new CPoint(pos.fX - getWidthVisibility()/2, pos.fY - getHeightVisibility()/2);
		
		checkRanges(preffer);

		super.moveX(preffer.fX);
		super.moveY(preffer.fY);
		
		// Stored so later drags continue from the new offset.
		m_fMoveX = preffer.fX;
		m_fMoveY = preffer.fY;
	}
	
	public void moveToPlayer(){
		moveToPoint(m_PlayerNode.getPosition());
	}
	
	@Override
	public RectF getCameraRectangle(){
		CPoint pos = m_pPosition;

		float xFactor = sceneMgr.getEngine().getScaleImageXfactor();
		float yFactor = sceneMgr.getEngine().getScaleImageYfactor();
		
		// The rectangle spans the visible size times the image factors, centered on m_pPosition
		// and shifted back by m_Position.
		return new RectF(pos.fX - m_fWidthVisibility*xFactor/2 - m_Position.fX, pos.fY - m_fHeightVisibility*yFactor/2 - m_Position.fY, 
								pos.fX + m_fWidthVisibility*xFactor/2 - m_Position.fX, pos.fY + m_fHeightVisibility*yFactor/2 - m_Position.fY);
	}
	
	@Override
	public void reInit(){
		
		// When a map is required, visibility is first reset to the screen size; the input factors
		// are then applied to whatever visibility is current.
		if(sceneMgr.getEngine().isMapRequired()){
			setWidthVisibility(sceneMgr.getScreenWidth());
			setHeightVisibility(sceneMgr.getScreenHeight());
		}
		
		float fWidthVisibility = getWidthVisibility();
		float fHeightVisibility = getHeightVisibility();
		fWidthVisibility *= sceneMgr.getEngine().getScaleInputXfactor();
		fHeightVisibility *= sceneMgr.getEngine().getScaleInputYfactor();
		super.setPosition(fWidthVisibility/2, fHeightVisibility/2);
		super.setWidthVisibility(fWidthVisibility);
		super.setHeightVisibility(fHeightVisibility);
		
		moveToPlayer();
		
		reInitOnce = true;
	}
	
	public void setPlayerNode(CNode playerNode){
		m_PlayerNode = playerNode;
	}

	private class ScaleListener extends  ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastAltitude = 1.f;
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            // The new altitude is the current one times the pinch factor, kept between minValue
            // and 1.
            float altitude = m_fAltitude * scale;

            float minValue;
                        
            // The lower bound lets the longer map side fill the screen: with screen width 800, map
            // width 2000 and factor 1 it is 0.4, so a base width of 800 grows at most to 800 / 0.4
            // = 2000.
            if(m_fMapWidth > m_fMapHeight){
            	minValue = sceneMgr.getScreenWidth() / m_fMapWidth * sceneMgr.getEngine().scaleInputXfactor;
            }
            else
            	minValue = sceneMgr.getScreenHeight() / m_fMapHeight * sceneMgr.getEngine().scaleInputYfactor;

            altitude = Math.max(minValue, Math.min(altitude, 1.f));
            
			// Nothing is recomputed unless the clamped altitude has changed.
			if(lastAltitude != altitude){
				lastAltitude = altitude;
				
				setAltitude(altitude);
				
				m_fHeightVisibility = oldVisibleHeight / m_fAltitude;
				m_fWidthVisibility = oldVisibleWidth / m_fAltitude;
				
				setPosition(m_fWidthVisibility/2.f, m_fHeightVisibility/2.f);
				
				moveToPlayer();
			}
	
            // Returning true makes the detector measure the next scale factor from this event.
            return true;
        }
    }
}
