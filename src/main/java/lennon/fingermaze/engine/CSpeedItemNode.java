package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * An item that changes the player's speed for some seconds; CSpeedItemNodeLoader fills both
 * values from the map.
 * @see CNode
 */
public class CSpeedItemNode extends CNode{

	private float speed;
	private int seconds;

	public CSpeedItemNode(CSceneManager sceneMgr)
	{
		super(sceneMgr);
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
