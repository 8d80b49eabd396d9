/*
 * Builds the player node while a level is read, then attaches a camera that follows it. createNode
 * makes a CPlayerNode and registers it with the scene manager for collision checks. loadItem reads
 * a version-tagged record, passes the step-movement flag to the node and turns on processing. load
 * then creates a CGameCamera sized to the display around the node. loadItem and load both
 * dereference m_PlayerNode, so createNode must have run before them.
 */
package lennon.fingermaze.engine.player;

import android.view.Display;

import java.io.DataInputStream;

import lennon.fingermaze.engine.CGameCamera;
import lennon.fingermaze.engine.CGameContext;
import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.SoundsManager;

public class CPlayerLoader extends CNodeInstrumentLoader
{
	protected CPlayerNode m_PlayerNode = null;
	protected Display m_Display = null;
	protected CSceneManager m_SceneManager = null;
	protected SoundsManager soundMgr = null;
	protected CUIManager uiMgr = null;
	protected CGameContext m_GameContext = null;
	/**
	 * Defaults to true; keeps its current value when the record's version is neither 1.0 nor 1.1.
	 */
	protected boolean stepMovement = true;

	public CPlayerLoader(SoundsManager soundMgr, CGameContext game,
		CSceneManager mgr, CUIManager uiMgr, Display display)
	{
		super(mgr);
		this.uiMgr = uiMgr;
		this.soundMgr = soundMgr;
		m_SceneManager = mgr;
		m_Display = display;
		m_GameContext = game;
	}

	public CPlayerNode getPlayerNode()
	{
		return m_PlayerNode;
	}

	@Override
	public void loadItem(DataInputStream dis) throws Exception
	{
		super.loadItem(dis);
		double version = CFileUtils.readVersion(dis);
		// Version 1.0 records carry no flag and mean step movement; version 1.1 reads the flag as
		// a boolean that follows the version.
		if (version == 1.0)
		{
			stepMovement = true;
		} else if (version == 1.1)
		{
			stepMovement = dis.readBoolean();
		}
		m_PlayerNode.setStepMovement(stepMovement);

		// Processing is switched on only after the node's data has been read.
		m_PlayerNode.setShouldProcess(true);
	}

	@Override
	public void load(DataInputStream dis) throws Exception
	{
		super.load(dis);

		// The camera follows the player node and takes the display's width and height as its size.
		CGameCamera camera =
			new CGameCamera(m_SceneManager, m_PlayerNode, m_Display.getWidth(),
				m_Display.getHeight());

		m_SceneManager.setCamera(camera);
	}

	@Override
	public CNode createNode()
	{
		try
		{
			m_PlayerNode =
				new CPlayerNode(soundMgr, m_GameContext, super.m_SceneManager,
					uiMgr);
			m_SceneManager.addCheckWhat(m_PlayerNode);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The node takes stepMovement as it stands at creation time; loadItem then sets the value it
		// reads after the node.
		m_PlayerNode.setStepMovement(stepMovement);
		return m_PlayerNode;
	}
}
