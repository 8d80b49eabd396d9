/*
 * Collision handler for keys: plays the key sound, adds the key to the player's count, then
 * unloads and removes the key node. Once the count reaches CKeyNodeLoader.getKeysCount(), every
 * finish node in the scene loads its opened image from assets through the game context.
 */
package lennon.fingermaze.engine.player;

import java.io.IOException;
import java.io.InputStream;

import lennon.fingermaze.engine.AssetsHelper;
import lennon.fingermaze.engine.CFinishNode;
import lennon.fingermaze.engine.CGameContext;
import lennon.fingermaze.engine.CKeyNodeLoader;
import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CurrentDir;

public class KeyHandler implements ICollideNodeHandler
{
	private CGameContext game;
	
	public KeyHandler(CGameContext game)
	{
		this.game = game;
	}
	
	@Override
	public void onCollide(CNode collidedNode, CPlayerNode player) 
	{
		player.soundMgr.play(Sound.KEY.id());
		
		player.gatheredKeys++;
		
		collidedNode.unload();
		player.m_Manager.removeNodeAll(collidedNode);
		
		// Jesli osiagnelo liczbe kluczy to mozna odpalic odpowiednie flagi na obiektach,
		// gdzie jest zmiana tekstury
		if(player.gatheredKeys >= CKeyNodeLoader.getKeysCount())
		{			
			for(CNode node : player.m_Manager.getNodes())
			{
				if(node instanceof CFinishNode)
				{
					String szFile = CurrentDir.changeSlash(
							((CFinishNode)node).getOpenedImage());
					
					// On an IOException the trace is printed and that finish node keeps its
					// current image, while the loop moves on to the rest.
					try 
					{
						InputStream is = AssetsHelper.createStream(game.getContext(), szFile);
						node.setImage(is);
						is.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
