/*
 * Scene node that owns a bitmap, a position, scale and rotation, two lists of line segments (a
 * body and a touch body, drawn red and yellow by onDrawDebug), a list of animators and parent and
 * child links. setPosition moves both line lists and passes the same offset to each child through
 * onParentMove, which moves that child and in turn its own children. onDraw advances the animators
 * and then draws the bitmap centred on the position, and collisions are passed to an optional
 * listener. createBody and createTouchBody need an image set first, since they size their
 * rectangle from it.
 */
package lennon.fingermaze.i2dengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CNode
{
	protected List<CNodeAnimator> m_lNodeAnimator = new ArrayList<CNodeAnimator>();
	
	private Object data;
	
	protected List<CLine> m_lBodyList = new ArrayList<CLine>();
	protected List<CLine> m_lTouchBodyList = new ArrayList<CLine>();
				
	protected CPoint m_pPosition = new CPoint();
	protected float m_fRotation = 0f;
	protected boolean m_bDrawBitmap = true;
	protected CPoint m_pScale = new CPoint(1.0f, 1.0f);
	protected CSceneManager sceneMgr;
	
	protected CNode parentNode = null;
	protected List<CNode> childNodes = new ArrayList<CNode>();
	
	private String m_szImageFile;	
	protected Bitmap m_Image = null;
	private CCollisionNodeListener m_CollisionListener = null;
		
	public CNode(CSceneManager sceneMgr)
	{
		this.sceneMgr = sceneMgr;
	}
	
	public CNode(CSceneManager sceneMgr, CPoint position)
	{
		this.sceneMgr = sceneMgr;
		m_pPosition = new CPoint(position);
	}
	
	/**
	 * Recycles the bitmap, unloads every animator, then clears the line and animator lists; child
	 * nodes are left untouched.
	 */
	public void unload()
	{
		if (m_Image != null)
			m_Image.recycle();
		
		for (int i = 0; i < m_lNodeAnimator.size(); i++)
		{
			//use polymorphic animator 
			CNodeAnimator animator = m_lNodeAnimator.get(i);
			animator.unload();
		}		
		m_lTouchBodyList.clear();
		m_lBodyList.clear();
		
		m_lNodeAnimator.clear();
		
		m_Image = null;		
	}
		
	//collision with given line
	protected boolean onCollide(CNode collidedNode, CLine wall)
	{
		//return true if correct collision process for this
		boolean bRet = false;
		// With no listener set, a collision is reported as not handled.
		if (m_CollisionListener != null)
			bRet = m_CollisionListener.onCollision(collidedNode, wall);
			
		return bRet;
	}
	
	public List<CNode> getChildNodes()
	{
		return childNodes;
	}
	
	public void createTouchBody(float scaleFactor)
	{
		// Needs m_Image set beforehand. Builds an axis-aligned rectangle around the position from
		// the image size times scale and scaleFactor, ignoring rotation, and appends it, so a
		// second call adds four more lines. Example: a 100x50 image, scale 1, factor 0.5 and
		// position (200,100) give w 50, h 25 and a left edge from (175,112.5) to (175,87.5).
		float w = m_Image.getWidth() * m_pScale.fX;
		float h = m_Image.getHeight() * m_pScale.fY;
		
		w *= scaleFactor;
		h *= scaleFactor;
		
		CPoint p = m_pPosition;
		CLine left = new CLine(new CPoint(p.fX - w / 2, p.fY + h / 2), new CPoint(p.fX - w / 2, p.fY - h / 2));
		CLine top = new CLine(new CPoint(p.fX - w / 2, p.fY - h / 2), new CPoint(p.fX + w / 2, p.fY - h / 2));
		CLine right = new CLine(new CPoint(p.fX + w / 2, p.fY - h / 2), new CPoint(p.fX + w / 2, p.fY + h / 2));
		CLine bottom = new CLine(new CPoint(p.fX + w / 2, p.fY + h / 2), new CPoint(p.fX - w / 2, p.fY + h / 2));
		
		m_lTouchBodyList.add(left);
		m_lTouchBodyList.add(top);
		m_lTouchBodyList.add(right);
		m_lTouchBodyList.add(bottom);
	}
	
	public void createBody(float scaleFactor)
	{
		// Same rectangle as createTouchBody, appended to the body list instead.
		float w = m_Image.getWidth() * m_pScale.fX;
		float h = m_Image.getHeight() * m_pScale.fY;
		
		w *= scaleFactor;
		h *= scaleFactor;
		
		CPoint p = m_pPosition;
		CLine left = new CLine(new CPoint(p.fX - w / 2, p.fY + h / 2), new CPoint(p.fX - w / 2, p.fY - h / 2));
		CLine top = new CLine(new CPoint(p.fX - w / 2, p.fY - h / 2), new CPoint(p.fX + w / 2, p.fY - h / 2));
		CLine right = new CLine(new CPoint(p.fX + w / 2, p.fY - h / 2), new CPoint(p.fX + w / 2, p.fY + h / 2));
		CLine bottom = new CLine(new CPoint(p.fX + w / 2, p.fY + h / 2), new CPoint(p.fX - w / 2, p.fY + h / 2));
		
		m_lBodyList.add(left);
		m_lBodyList.add(top);
		m_lBodyList.add(right);
		m_lBodyList.add(bottom);
	}
	
	public void addChild(CNode node)
	{
		// addChild and setParentNode call each other: setParentNode sets the parent and calls
		// addChild, whose contains check and parent check stop the recursion after one round.
		// Neither removes the node from a previous parent's child list.
		if (!childNodes.contains(node))
			childNodes.add(node);
		if (node.getParentNode() != this)
			node.setParentNode(this);
	}
	
	public boolean removeFromParent()
	{
		CNode parent = getParentNode();
		boolean removeChild = false;
		if (parent != null)
		{
			removeChild = parent.removeChild(this);
			// The parent link is cleared only when there was a parent; with none the method
			// returns false.
			parentNode = null;
		}
		return removeChild;
	}
	
	public boolean removeChild(CNode node)
	{
		return childNodes.remove(node);
	}
	
	public void setParentNode(CNode node)
	{
		parentNode = node;
		parentNode.addChild(this);
	}
	
	public CNode getParentNode()
	{
		return parentNode;
	}
	
	protected boolean onGlobalTouchEvent(MotionEvent event)
	{
		//return true if correct touch process for this		
		return false;		
	};
	
	//reaction for touch event
	protected boolean onTouchEvent(MotionEvent event)
	{
		//return true if correct touch process for this		
		return false;		
	};

	//hook for subclasses to update their state before drawing
	public void onPreDraw()
	{

	};
	
	public void onDraw(Canvas canvas, long ms)
	{
		// Animators run only while processing is on; the bitmap below is still drawn when it is
		// off.
		if (m_bShouldProcess)
		{
			for (int i = 0; i < m_lNodeAnimator.size(); i++)
			{
				CNodeAnimator animator = m_lNodeAnimator.get(i);
				animator.updateAnimator(ms);
			}
		}
		
		if (m_Image != null && m_bDrawBitmap)
		{
			int w1 = getImageWidth();
			int h1 = getImageHeight();
			
			// The draw size uses the image scale only, not the body scale.
			int w = (int) (w1 * m_pScale.fX);
			int h = (int) (h1 * m_pScale.fY);
			
			Matrix matrix = new Matrix();
			
			// The pre-calls apply in reverse, so the bitmap is rotated about its own centre, then
			// scaled, then moved so its scaled centre sits on the position. Example: a 100x60
			// image at scale 2 gives w 200, h 120 and a top-left at the position minus (100,60);
			// odd sizes lose half a pixel to int division.
			matrix.preTranslate(m_pPosition.fX - w / 2, m_pPosition.fY - h / 2);
			matrix.preScale(m_pScale.fX, m_pScale.fY);
			matrix.preRotate(m_fRotation, w1 / 2, h1 / 2);
			
			canvas.drawBitmap(m_Image, matrix, null);
		}					
	}
	
	public void onDrawDebug(Canvas canvas)
	{
		Paint paint = new Paint();

		paint.setColor(Color.RED);		
		for (int i = 0; i < m_lBodyList.size(); i++)
		{
			CLine line = m_lBodyList.get(i);
			canvas.drawLine(line.pStart.fX, line.pStart.fY, line.pEnd.fX, line.pEnd.fY, paint);
		}
		
		paint.setColor(Color.YELLOW);
		for (int i = 0; i < m_lTouchBodyList.size(); i++)
		{
			CLine line = m_lTouchBodyList.get(i);
			canvas.drawLine(line.pStart.fX, line.pStart.fY, line.pEnd.fX, line.pEnd.fY, paint);
		}
				
		// The centre dot appears only after setCenter has been called.
		if (m_bIsCenterDefined)
		{
			paint.setColor(Color.RED);
			canvas.drawCircle(m_pCenter.fX, m_pCenter.fY, 3, paint);
		}
	} 
	
	public void setName(String szName)
	{		
		m_szName = szName;
	}
	
	public String getName()
	{
		return m_szName;
	}
	
	public void addTouchLine(CLine line)
	{
		m_lTouchBodyList.add(line);
	}
	
	public void addLine(CLine line)
	{
		m_lBodyList.add(line);
	}
	
	public void removeAllTouchLines()
	{
		m_lTouchBodyList.clear();
	}
	
	public void removeAllLines()
	{
		m_lBodyList.clear();
	}
	
	public void removeAllAnimators()
	{
		m_lNodeAnimator.clear();
	}
	
	public boolean removeTouchLine(int id)
	{
		// id is an index, so a value out of range throws IndexOutOfBoundsException.
		return m_lTouchBodyList.remove(id) != null;
	}
	
	public boolean removeLine(int id)
	{
		return m_lBodyList.remove(id) != null;
	}
	
	public int getLineCount()
	{
		return m_lBodyList.size();
	}
	
	public CPoint getPosition()
	{
		// Returns a copy; changing it does not move the node, which takes setPosition.
		return new CPoint(m_pPosition);
	}
	
	public CPoint getCenter()
	{
		return new CPoint(m_pCenter);
	}
	
	public float getRotation()
	{
		return m_fRotation;
	}
	
	public CPoint getScale()
	{
		return new CPoint(m_pScale);
	}		
	
	//just get current scale
	public CPoint getScaleBody()
	{
		return new CPoint(m_pScaleBody);
	}
	
	public void setCenter(float x, float y)
	{
		m_pCenter.fX = x;
		m_pCenter.fY = y;
		m_bIsCenterDefined = true;
	}
	
	public void setCenter(CPoint p)
	{
		setCenter(p.fX, p.fY);
	}

	public List<CNodeAnimator> getAnimatorsList()
	{
		return m_lNodeAnimator;
	}
	
	public List<CLine> getBody()
	{
		// Returns the live list, so a caller's changes alter the collision lines directly.
		return m_lBodyList;
	}
	
	public List<CLine> getTouchBody()
	{
		return m_lTouchBodyList;
	}
	
	public void setCollisionListener(CCollisionNodeListener listener)
	{
		m_CollisionListener = listener;
	}
	
	public void setPosition(CPoint position)
	{
		setPosition(position.fX, position.fY);
	}

	protected void onParentMove(float fX, float fY)
	{
		// setPosition moves this node's own children in turn.
		setPosition(m_pPosition.fX + fX, m_pPosition.fY + fY);
	}
	
	public void setPosition(float x, float y)
	{			
		// The old position is kept in the scratch point so both line lists can be moved from old
		// to new and the children can get the offset.
		m_TempPos.fX = m_pPosition.fX;
		m_TempPos.fY = m_pPosition.fY;
		
		m_pPosition.fX = x;
		m_pPosition.fY = y;
		
		CTranslateMath.translatePointsToPosition(m_lBodyList, m_pPosition, m_TempPos);
		CTranslateMath.translatePointsToPosition(m_lTouchBodyList, m_pPosition, m_TempPos);
		
		for (int i = 0; i < childNodes.size(); i++)
		{
			CNode node = childNodes.get(i);
			// Each child gets new minus old; a move from (10,10) to (15,8) passes (5,-2).
			node.onParentMove(m_pPosition.fX - m_TempPos.fX, m_pPosition.fY - m_TempPos.fY);
		}
		
		if (m_bIsCenterDefined)
		{
			// m_TempPos is reused here to hold the offset, so this step must come after the child
			// loop, which still reads the old position.
			m_TempPos.fX = m_pPosition.fX - m_TempPos.fX;
			m_TempPos.fY = m_pPosition.fY - m_TempPos.fY;
			
			m_pCenter.plus(m_TempPos);
		}
	}
	
	public int getImageWidth()
	{
		return m_Image.getWidth();
	}
	
	public int getImageHeight()
	{
		return m_Image.getHeight();
	}
	
	public boolean isShouldProcess()
	{
		return m_bShouldProcess;
	}

	public boolean isDrawBitmap()
	{
		return m_bDrawBitmap;
	}

	public void setShouldProcess(boolean bValue)
	{
		m_bShouldProcess = bValue;
	}

	public void setDrawBitmap(boolean bValue)
	{
		m_bDrawBitmap = bValue;
	}

	public void setRotation(float fRotation)
	{
		m_fRotation = fRotation;
		
		for (int i = 0; i < m_lBodyList.size(); i++)
		{
			CLine line = m_lBodyList.get(i);
			// Rotates by the change since the last call about m_pCenter, so setting 30 and then 45
			// turns the body lines by a further 15; touch lines are not rotated, and m_pCenter is
			// used whether or not setCenter was ever called.
			line.pStart = CTranslateMath.RotatePoint(line.pStart, m_pCenter, fRotation - m_fLastRotation);
			line.pEnd = CTranslateMath.RotatePoint(line.pEnd, m_pCenter, fRotation - m_fLastRotation);
		}
		m_fLastRotation = fRotation;
	}
	
	public void setScale(float x, float y)
	{		
		setScaleImage(x, y);
		setScaleBody(x, y);		
	}
	
	//scale just image. Useful for big images which need to be scaled down often
	public void setScaleImage(float x, float y)
	{
		m_pScale.fX = x;
		m_pScale.fY = y;
	}
	
	public void setScaleBody(float x, float y)
	{
		m_pScaleBody.fX = x;
		m_pScaleBody.fY = y;
		// Both line lists are scaled about m_pCenter; setScaleImage alone leaves them unchanged.
		CTranslateMath.scalePolygon(x, y, m_lBodyList, m_pCenter, true);
		CTranslateMath.scalePolygon(x, y, m_lTouchBodyList, m_pCenter, true);
	}
	
	public void setScale(CPoint p)
	{
		setScale(p.fX, p.fY);
	}
		
	public void setImage(Bitmap image, boolean bCopy)
	{
		// Neither branch recycles the previous bitmap, unlike setImage(InputStream).
		if (bCopy)
			m_Image = Bitmap.createBitmap(image);
		else
			m_Image = image;
	}
	
	public void setImage(String szFile) throws Exception
	{
		m_szImageFile = szFile;		
		m_Image = sceneMgr.getFileSystem().decodeBitmap(szFile);
	}
	
	public void setImage(InputStream stream)
	{
		// The file name is cleared, so getImage returns null for a bitmap read from a stream.
		m_szImageFile = null;
		if (m_Image != null)
			m_Image.recycle();
		m_Image = sceneMgr.getFileSystem().decodeBitmap(stream);
	}
	
	public String getImage()
	{
		return m_szImageFile;
	}	
	
	public void setUserData(String szUserData)
	{
		m_szUserData = szUserData;
	}
	
	public String getUserData()
	{
		return m_szUserData;
	}
		
	public void addAnimator(CNodeAnimator animator)
	{
		m_lNodeAnimator.add(animator);
	}	
	
	public boolean removeAnimator(CNodeAnimator animator)
	{
		return m_lNodeAnimator.remove(animator);
	}
	
	public boolean removeAnimator(int id)
	{
		return m_lNodeAnimator.remove(id) != null; 
	}
	
	public int getAnimatorsCount()
	{
		return m_lNodeAnimator.size();
	}

	public int getTouchLayer()
	{
		return touchLayer;
	}

	public void setTouchLayer(int touchLayer)
	{
		this.touchLayer = touchLayer;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	private String m_szName = "";	
	private boolean m_bIsCenterDefined = false;
	private String m_szUserData;	
	private boolean m_bShouldProcess = true;	
	/**
	 * Scratch point reused by setPosition, first for the old position and then for the offset.
	 */
	private CPoint m_TempPos = new CPoint();	
	/**
	 * Rotation last applied to the body lines, so that setRotation turns them only by the
	 * difference.
	 */
	private float m_fLastRotation = 0f;	
	private int touchLayer = 0;
	
	protected CPoint m_pCenter = new CPoint();
	private CPoint m_pScaleBody = new CPoint(1.0f, 1.0f);
}
