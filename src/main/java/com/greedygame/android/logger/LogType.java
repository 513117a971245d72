package com.greedygame.android.logger;

/**
 * Level of one {@link Log} statement.
 */
enum LogType {
    /**
     * Runs from most to least severe.
     */
    ERROR, INFO, DEBUG
}
