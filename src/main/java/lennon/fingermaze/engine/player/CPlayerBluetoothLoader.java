/*
 * Loader for Bluetooth multiplayer. It creates a CPlayerBluetoothNode, which forwards confirmed
 * routes through GameCommands, instead of a plain CPlayerNode. Reading the record, setting up the
 * camera and handling the step-movement flag come from CPlayerLoader.
 */
package lennon.fingermaze.engine.player;

import android.view.Display;

import lennon.fingermaze.engine.multiplayer.GameCommands;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.SoundsManager;

public class CPlayerBluetoothLoader extends CPlayerLoader
{
	private GameCommands commands;

	public CPlayerBluetoothLoader(GameCommands commands, SoundsManager soundMgr, CSceneManager mgr, CUIManager uiMgr, Display display)
	{
		// No game context is passed, so CPlayerLoader's m_GameContext stays null for this loader.
		super(soundMgr, null, mgr, uiMgr, display);
		this.commands = commands;
	}

	@Override
	public CNode createNode()
	{
		try
		{
			m_PlayerNode = new CPlayerBluetoothNode(commands, soundMgr, m_SceneManager, uiMgr);
			// Registered with the scene manager for collision checks, the same as the
			// single-player node.
			m_SceneManager.addCheckWhat(m_PlayerNode);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		m_PlayerNode.setStepMovement(stepMovement);
		return m_PlayerNode;
	}
}
