package com.greedygame.android.exceptions;

/**
 * Thrown when a unit is asked for before the agent has been installed.
 */
public class AgentInitNotCalledException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; it ends the calling thread unless caught.
     */
    public AgentInitNotCalledException() {
        super("GreedyGameAgent install and init must be called first");
    }
}
