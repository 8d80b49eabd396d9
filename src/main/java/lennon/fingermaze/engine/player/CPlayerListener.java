/*
 * Callbacks for the player reaching a finish, with the next map's name, or touching an enemy.
 */
package lennon.fingermaze.engine.player;

public interface CPlayerListener
{
	public void onFinish(String szNextMapName);
	public void onTouchEnemy();
}
