package com.greedygame.android.agent;

/**
 * Hears the actions that an engagement page performs for a unit.
 */
public interface IActionListener {

    /**
     * @param unitId unit whose page performed the action
     * @param action name of the action
     * @return true when the action was handled, so the agent-wide listener is not called
     */
    boolean onActionPerformed(String unitId, String action);
}
