/*
 * Routes an action string for a unit to listeners kept in static state. The listener registered
 * for that unit id gets the first chance. The single agent-wide listener is called only when no
 * unit listener exists or that listener returns false.
 */
package com.greedygame.android.agent;

import java.util.HashMap;
import java.util.Map;

public class ActionPerformedListenerManager {

	/**
	 * Keyed by unit id; registering again for the same id replaces the earlier listener.
	 */
	private static Map<String, IActionListener> mActionListener = new HashMap<String, IActionListener>();
	private static IActionListener agentActionListener = null;
	
	public static void addActionPerformedListener(String unitId,IActionListener listener) {
		mActionListener.put(unitId, listener);
	}

	public static void addAgentActionPerformedListener(IActionListener listener) {
		ActionPerformedListenerManager.agentActionListener = listener;
	}
	
	static IActionListener getActionListener(String unitId)
	{
		return mActionListener.get(unitId);
	}

	public static void process(String unitId, String action)
	{
		IActionListener floatAction = mActionListener.get(unitId);

		boolean floatResult = false;
		if (floatAction != null)
			floatResult = floatAction.onActionPerformed (unitId, action);
		
		if ((agentActionListener != null) && (floatResult == false))
			agentActionListener.onActionPerformed (unitId, action);
	}
}
