package com.greedygame.android.logger;

import java.util.Date;

/**
 * Objects of Log represent one log statement from the client SDK which can either be :
 * <ul>
 * <li>INFO messages about the progress of the SDK functionality</li>
 * <li>DEBUG messages</li>
 * <li>ERROR messages</li>
 * </ul>
 * Logs are added to Queue which are consumed by separate thread asynchronously
 */
class Log {
    /**
     * One log statement; the timestamp is fixed when the object is built, not when it is written.
     */
    final LogType logType;
    final String msg;
    private final String ts;

    public Log(String msg) {
        this(LogType.DEBUG, msg);
    }

    public Log(LogType logType, String msg) {
        this.logType = logType;
        this.msg = msg;
        this.ts = new Date().toString();
    }

    @Override
    public String toString() {
        return ts + " [" + logType.toString() + "] " + msg;
    }

    /**
     * Equality uses only message and type, ignoring the timestamp, which lets the shutdown marker
     * be matched by content. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Log) {
            final Log that = (Log) obj;
            // Equal only when both message and type match.
            result = this.msg.equals(that.msg) && this.logType == that.logType;
        }
        return result;
    }

}
