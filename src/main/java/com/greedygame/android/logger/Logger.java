package com.greedygame.android.logger;

import android.Manifest;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.managers.PermissionManager;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Class to do logging at SDK client level.
 * <p>
 * Uses Android's Log class to dump the logs and can also write them to a file
 */
public class Logger extends Thread {
    /**
     * Single logger whose constructor starts its worker thread when the class loads.
     */
    private static final Logger mLogger = new Logger();
    /**
     * Queued to stop the worker; any DEBUG log with this same text also stops it.
     */
    private final static Log SHUTDOWN_REQ = new Log("GG_SHUTDOWN_PILL");
    private static boolean isDebug;
    private static boolean isFileWriteEnabled;
    /**
     * Bounded at 1000 entries; once full, callers block in put until the worker catches up.
     */
    private final BlockingQueue<Log> logQueue = new ArrayBlockingQueue<Log>(1000);
    private BufferedWriter mLogBufferedWriter;
    private String mLogFileName;
    private String mFilePath = null;
    private volatile boolean loggerTerminated;

    private Logger() {
        this.start();
    }

    @Override
    public void run() {
        try {
            // Consumes the queue in order; file writes happen only on this thread.
            while (true) {
                final Log logRecord = logQueue.take();
                if (logRecord.equals(SHUTDOWN_REQ))
                    return;
                androidLog(logRecord);
                if (isFileWriteEnabled)
                    writeLogFile(logRecord);
            }
        } catch (InterruptedException iex) {
            android.util.Log.e("GreedyGameAgent", "Writing to logFile Interrupted " + iex.toString());
        } finally {
            // After the worker ends, further logs are dropped instead of filling the queue and
            // blocking callers forever.
            loggerTerminated = true;
        }
    }

    /**
     * Method to enable logging for DEBUG logs
     *
     * @param value debug logs true/false
     */
    public void setDebugLog(boolean value) {
        isDebug = value;
    }

    /**
     * Method to set write logs into file
     *
     * @param value write to file, true or false
     */
    public void setFileWriteStatus(boolean value) {
        // Closes the file only when writing changes from on to off; turning it on does not open a
        // file, startLogging must do that.
        if (value != isFileWriteEnabled) {
            isFileWriteEnabled = value;
            if (!isFileWriteEnabled)
                closeLogFile();
        }
    }

    private void androidLog(Log log) {
        switch (log.logType) {
            case ERROR:
                android.util.Log.e("GreedyGameAgent", log.msg);
                break;
            case INFO:
                android.util.Log.i("GreedyGameAgent", log.msg);
                break;
            // DEBUG lines go to Android's info level, so they show under info filters.
            case DEBUG:
                android.util.Log.i("GreedyGameAgent", log.msg);
                break;
        }
    }

    /**
     * Method to facilitate and dispatch logs to {@link com.greedygame.android.logger.Logger} class inside the SDK
     * <p/>
     * Purpose of this method is to enable logging in the SDK's UI thread and dispatch to separate thread
     * for asynchronous logging mechanism
     *
     * @param logline information message from SDK
     */
    public void i(String logline) {
        log(LogType.INFO, logline);
    }

    /**
     * Method to facilitate and dispatch debug logs to {@link com.greedygame.android.logger.Logger} class inside the SDK
     * <p/>
     * Purpose of this method is to enable logging in the SDK's UI thread and dispatch to separate thread
     * for asynchronous logging mechanism
     *
     * @param logline Debug message
     */
    public void d(String logline) {
        // Debug lines are dropped before queueing unless debug logging was enabled.
        if (isDebug)
            log(LogType.DEBUG, logline);
    }

    /**
     * Method to facilitate and dispatch error logs to {@link com.greedygame.android.logger.Logger} class inside the SDK
     * <p/>
     * Purpose of this method is to enable logging in the SDK's UI thread and dispatch to separate thread
     * for asynchronous logging mechanism
     *
     * @param logline Error message
     */
    public void e(String logline) {
        log(LogType.ERROR, logline);
    }

    public void e(String logline, Exception e) {
        // Only the exception message is kept; the stack trace is lost.
        log(LogType.ERROR, logline + " Exception:" + e.getMessage());
    }

    /**
     * Blocks the caller when the queue is full.
     */
    private void log(LogType logtype, String logline) {
        if (!loggerTerminated) {
            try {
                logQueue.put(new Log(logtype, logline));
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an unchecked
                // failure.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unexpected interruption from Log");
            }
        }
    }

    /**
     * Method to get the shared {@link com.greedygame.android.logger.Logger} instance
     *
     * @return Logger object
     */
    public static Logger getLogger() {
        return mLogger;
    }

    /**
     * Method to create file to store logs
     */
    private synchronized void createLogFile() {
        // Closes any previous writer first so reopening does not leak a handle; the file is opened
        // in append mode.
        try {
            closeLogFile();
            // Uses external storage only when the write permission has been granted.
            String filename = FileUtils.createFile(GreedyGameAgent.getAppContext(), mFilePath, mLogFileName, PermissionManager.getInstance().has(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            File logFile = new File(filename);
            FileWriter logWriter = new FileWriter(logFile.getAbsoluteFile(), true);
            mLogBufferedWriter = new BufferedWriter(logWriter);
            android.util.Log.i("GreedyGameAgent", "File created under " + filename);
        } catch (IOException ioe) {
            android.util.Log.e("GreedyGameAgent", "IO Exception while opening log file" + ioe.toString());
        } catch (NullPointerException e) {
            android.util.Log.e("GreedyGameAgent", "NPE while creating file for logging" + e.toString());
        }
    }

    /**
     * Method used to write log into file
     *
     * @param log Log object
     */
    private synchronized void writeLogFile(Log log) {
        try {
            // With no open writer, lines go to Android's log only.
            if (mLogBufferedWriter != null) {
                mLogBufferedWriter.write(log.toString());
                mLogBufferedWriter.newLine();
                mLogBufferedWriter.flush();
            }
        } catch (IOException ioe) {
            android.util.Log.e("GreedyGameAgent", "IO Exception while writing log file");
            android.util.Log.e("GreedyGameAgent", ioe.toString());
            // After a write error, file logging stops until startLogging opens a new writer.
            mLogBufferedWriter = null;
        }
    }

    /**
     * Method to set log file name
     *
     * @param logFileName log file name
     */
    public void setLogFileName(String logFileName) {
        mLogFileName = logFileName;
    }

    /**
     * Method to close log file that is created
     *
     * @return false if closing failed
     */
    public synchronized boolean closeLogFile() {
        // A writer that closed normally is still kept in the field, so later writes fail and clear
        // it.
        boolean value = true;
        try {
            if (mLogBufferedWriter != null)
                mLogBufferedWriter.close();
        } catch (IOException ioe) {
            android.util.Log.e("GreedyGameAgent", "IO Exception while closing log file");
            android.util.Log.e("GreedyGameAgent", ioe.toString());
            mLogBufferedWriter = null;
            value = false;
        }
        return value;
    }

    /**
     * Method to manually refresh log file
     *
     * @param fileName file name for log
     */
    public void refreshLogFile(String fileName) {
        // The new name takes effect only on the next startLogging.
        closeLogFile();
        this.mLogFileName = fileName;
    }


    /**
     * Method to set the file path for logs.
     *
     * @param path file path for logs
     */
    public void setFilePath(String path) {
        closeLogFile();
        // A null or empty path keeps the previous one, but the current file is closed anyway.
        if (!StringUtils.isNullOrEmpty(path)) {
            this.mFilePath = path;
        }
    }

    /**
     * Method to start the logging.
     */
    public void startLogging() {
        // Must be called after file name and path are set, and again after any change to them.
        createLogFile();
    }
}
