package com.welsavel.ignite.logger;

import java.util.HashMap;

/**
 * Base for log sinks. The defaults write nothing, and level VERBOSE lets every priority through.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public abstract class AbstractLogger {
    // Raw map keyed by boxed Integer priorities. getPriorityString boxes its int the same way, so
    // lookups match.
    public static HashMap PRIORITY_NAMES;

    static {
        PRIORITY_NAMES = new HashMap();
        PRIORITY_NAMES.put(android.util.Log.ASSERT,  "ASSERT");
        PRIORITY_NAMES.put(android.util.Log.DEBUG,   "DEBUG");
        PRIORITY_NAMES.put(android.util.Log.ERROR,   "ERROR");
        PRIORITY_NAMES.put(android.util.Log.INFO,    "INFO");
        PRIORITY_NAMES.put(android.util.Log.VERBOSE, "VERBOSE");
        PRIORITY_NAMES.put(android.util.Log.WARN,    "WARN");
    }

    /**
     * @param priority A numeric priority
     * @return          A string describing the priority, for example "DEBUG"
     */
    public static String getPriorityString(int priority) {
        // Priorities missing from the map give "UNKNOWN", never null.
        String priorityName = (String) PRIORITY_NAMES.get(priority);
        if (priorityName == null) {
            priorityName = "UNKNOWN";
        }

        return priorityName;
    }

    public static String handlePossibleNull(String string) {
        // A null string becomes the literal "(null)".
        return string == null ? "(null)" : string;
    }

	/**
	 * The log tag written by loggers that include a tag with each message.
	 */
	protected String logTag = Logger.DEFAULT_LOG_TAG;

    /**
     * Minimum priority of the messages this logger writes.
     */
    public int priorityLevel = android.util.Log.VERBOSE;

    /**
     * @return The current priority level
     */
    public int getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * Sets the priority level for logging, using the values of the Android Log class, for example: Log.DEBUG
     * @param priorityLevel the new priority level
     */
    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    /**
     * Called by the Logger on all AbstractLoggers before a message is passed on.
     * @param messagePriority the priority of the message in the log request
     * @return true if the logger should log this message
     */
    public boolean shouldLog(int messagePriority) {
        // Android priorities rise from VERBOSE (2) to ASSERT (7). Example: at level DEBUG (3), a
        // VERBOSE message gives 3 <= 2, false, so it is dropped. An ERROR message gives 3 <= 6 and
        // is kept.
        return priorityLevel <= messagePriority;
    }

    /**
     * This is the function which is called by the Logger when it receives a log request. You should override this method in your logger.
     * @param threadId the id of the thread that made the log request
     * @param priority the priority of the message
     * @param message the message for the log entry
     * @param t any Throwable which should be logged as an exception stack trace
     */
    public void log(long threadId, int priority, String message, Throwable t) {
    }

    /**
     * If the logger offers any buffering, a class can flush it via this method.
     */
    public void flush() {
    }
    
}
