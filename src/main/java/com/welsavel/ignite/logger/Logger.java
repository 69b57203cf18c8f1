package com.welsavel.ignite.logger;

import androidx.annotation.Nullable;

import com.welsavel.ignite.logger.file.FileLogger;
import com.welsavel.ignite.logger.file.FileUtilities;
import com.welsavel.ignite.logger.file.ThreadedFileLogger;
import com.welsavel.ignite.logger.pii.PiiData;
import com.welsavel.ignite.logger.pii.PiiUtilKt;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static fan-out of every log call to the registered loggers.
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class Logger {

    public static final String DEFAULT_LOG_TAG = "Ignite";

    /**
     * The loggers every message is passed to.
     */
    public static volatile AbstractLogger[] loggers = new AbstractLogger[0];

    // Finds the first file-backed logger by exact class, so subclasses of FileLogger do not match.
    // For a ThreadedFileLogger, returns the FileLogger it wraps. Returns null when there is none.
    public static FileLogger getFileLogger() {
        for (AbstractLogger abstractLogger : loggers) {
            if (abstractLogger == null) {
                continue;
            }
            if (abstractLogger.getClass() == FileLogger.class) {
                return (FileLogger) abstractLogger;
            } else if (abstractLogger.getClass() == ThreadedFileLogger.class) {
                return ((ThreadedFileLogger) abstractLogger).getFileLogger();
            }
        }
        return null;
    }

    // Copy-on-write: a new array is built, then the volatile reference is swapped. A dispatch
    // already looping over the old array is not disturbed. Synchronized so two concurrent adds do
    // not drop each other. Example: 2 existing + 1 new gives 3 slots, with the new logger at index
    // 2. Duplicates are not filtered, so a logger added twice receives each message twice.
    public static synchronized void addLoggers(AbstractLogger... loggers) {
        AbstractLogger[] newLoggersArray = new AbstractLogger[Logger.loggers.length + loggers.length];
        System.arraycopy(Logger.loggers, 0, newLoggersArray, 0, Logger.loggers.length);
        System.arraycopy(loggers, 0, newLoggersArray, Logger.loggers.length, loggers.length);
        Logger.loggers = newLoggersArray;
    }

    public static synchronized void clearLoggers() {
        Logger.loggers = new AbstractLogger[0];
    }

    public static synchronized List<AbstractLogger> getLoggers() {
        // Wraps the current array. Arrays are replaced rather than changed, so the list stays a
        // fixed snapshot and later adds do not show in it.
        return Collections.unmodifiableList(Arrays.asList(Logger.loggers));
    }

    /**
     * All logging calls end here. The message is passed to every logger whose priority level allows it.
     * @param messagePriority the priority of the incoming message
     * @param messageString a string containing the requested message to be logged
     * @param throwable if throwable != null, the entire stack trace of the throwable will be logged
     */
    public static void dispatch(int messagePriority, String messageString, Throwable throwable) {
        // Captured once on the calling thread and passed to every logger.
        long currentThreadId = Thread.currentThread().getId();

        // Reads the volatile array once, so all loggers in this call come from the same snapshot.
        // Null entries, which addLoggers can copy in, are skipped.
        for (AbstractLogger currentLogger : loggers) {
            if (currentLogger != null && currentLogger.shouldLog(messagePriority)) {
                currentLogger.log(currentThreadId, messagePriority, messageString, throwable);
            }
        }
    }

    /**
	 * Log just a message
	 * @param message a string for the log message
	 */
	public static void d(String message) {
		dispatch(android.util.Log.DEBUG, message, null);
	}

    /**
	 * Log a message and the stack trace of a Throwable
	 * @param message a string for the log message
	 * @param t any Throwable which should be logged as an exception stack trace
	 */
	public static void d(String message, Throwable t) {
		dispatch(android.util.Log.DEBUG, message, t);
	}

    /**
	 * Log just a message
	 * @param message a string for the log message
	 */
	public static void e(String message) {
		dispatch(android.util.Log.ERROR, message, null);
	}

    /**
	 * Log a message and the stack trace of a Throwable
	 * @param message a string for the log message
	 * @param t any Throwable which should be logged as an exception stack trace
	 */
	public static void e(String message, Throwable t) {
		dispatch(android.util.Log.ERROR, message, t);
	}

    /**
	 * Log just a message
	 * @param message a string for the log message
	 */
	public static void i(String message) {
		dispatch(android.util.Log.INFO, message, null);
	}

    /**
	 * Log a message and the stack trace of a Throwable
	 * @param message a string for the log message
	 * @param t any Throwable which should be logged as an exception stack trace
	 */
	public static void i(String message, Throwable t) {
		dispatch(android.util.Log.INFO, message, t);
	}

    /**
	 * Log just a message
	 * @param message a string for the log message
	 */
	public static void v(String message) {
		dispatch(android.util.Log.VERBOSE, message, null);
	}

    /**
	 * Log a message and the stack trace of a Throwable
	 * @param message a string for the log message
	 * @param t any Throwable which should be logged as an exception stack trace
	 */
	public static void v(String message, Throwable t) {
		dispatch(android.util.Log.VERBOSE, message, t);
	}

    /**
	 * Log just a message
	 * @param message a string for the log message
	 */
	public static void w(String message) {
		dispatch(android.util.Log.WARN, message, null);
	}

    /**
	 * Log a message and the stack trace of a Throwable
	 * @param message a string for the log message
	 * @param t any Throwable which should be logged as an exception stack trace
	 */
	public static void w(String message, Throwable t) {
		dispatch(android.util.Log.WARN, message, t);
	}

    public static void flush() {
        for (AbstractLogger currentLogger : loggers) {
            if (currentLogger != null) {
                currentLogger.flush();
            }
        }
    }

    public static void cleanup() {

        // Deletes only dump.log, the FileLogger's main file, and reopens the writer on a new one,
        // as the FileLogger does after trimming. Does nothing when no file logger is registered.
        FileLogger fileLogger = getFileLogger();
        if (fileLogger != null) {
            File dump = new File(fileLogger.logDirectory, "dump.log");
            synchronized (fileLogger) {
                if (dump.exists()) {
                    dump.delete();
                    fileLogger.close();
                    try {
                        fileLogger.openLogWriter();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	@Nullable
    public static File getLogs() {
		// Flushes first so buffered lines are in the returned file.
		flush();
	    FileLogger fileLogger = getFileLogger();
	    if (fileLogger != null) {
	        if (fileLogger.logFile != null && fileLogger.logFile.exists()) {
	            return fileLogger.logFile;
	        }
        }
        return null;
	}

	@Nullable
	public static File getLogsPiiErased(PiiData piiData) {
        flush();
        FileLogger fileLogger = getFileLogger();
        if (fileLogger != null) {
            File piiFreeFile = fileLogger.createPiiFreeNewLogFile();
            if (piiData != null) {
                if (fileLogger.logFile != null && fileLogger.logFile.exists()) {
                    if (piiFreeFile != null && piiFreeFile.exists()) {
                        PiiUtilKt.erasePiiDataFromTheLogs(fileLogger.logFile, piiFreeFile, piiData);
                    }
                }
            }
            return piiFreeFile;
        }
        return null;
    }

    public static void deletePiiFreeLogFile() {

	    FileLogger fileLogger = getFileLogger();
        if (fileLogger != null) {
            // Same name as FileLogger.LOG_FILE_PII_FREE_NAME.
            File piiFreeDumpFile = new File(fileLogger.logDirectory, "piiFreeDump.log");
            if (piiFreeDumpFile.exists()) {
                piiFreeDumpFile.delete();
            }
        }
    }

    public static void deleteLogs() {
	    FileLogger fileLogger = getFileLogger();
	    if (fileLogger != null) {
		    // Hands the whole log directory, not just dump.log, to FileUtilities.delete.
		    FileUtilities.delete(fileLogger.logDirectory);
	    }
    }
}
