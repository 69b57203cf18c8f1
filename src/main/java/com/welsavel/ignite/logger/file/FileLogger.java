package com.welsavel.ignite.logger.file;

import android.util.Log;

import com.welsavel.ignite.logger.AbstractLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Appends formatted lines to dump.log. Once the count passes 15 MB, the oldest 2 MB are cut before
 * the next line is written.
 */
public class FileLogger extends AbstractLogger {

	public static final String LOG_FILE_NAME = "dump.log";
	public static final String LOG_FILE_PII_FREE_NAME = "piiFreeDump.log";

	/**
	 * Decimal units: 15,000,000 and 2,000,000 bytes.
	 */
	public static final long MAX_LOG_SIZE_BYTES = 15000000;        // 15 megabytes
	public static final long FIFO_PORTION_LOG_SIZE_BYTES = 2000000;        // 2 megabytes
	public static final int MAX_NUM_BUFFERED_MESSAGES = 5; //the number of messages which will be buffered in memory before an auto-flush

	public final File logDirectory;
	public File logFile;

	@SuppressWarnings("CharsetObjectCanBeUsed")
	public PrintWriter writer;
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * An approximate size. It starts at the file's length in bytes, then grows by each line's
	 * character count plus one.
	 */
	public AtomicLong bytesWritten = new AtomicLong(0);
	public int bufferedMessageCount = 0;

	public FileLogger(String logDirectoryFullPath) throws IOException {
		this(new File(logDirectoryFullPath));
	}

	public FileLogger(File logDirectory) throws IOException {
		this.logDirectory = logDirectory;
		logFile = new File(logDirectory, LOG_FILE_NAME);
		prepareLogFile(logFile);
	}

	public FileLogger(File logDirectory, String logTag) throws IOException {
		this(logDirectory);
		this.logTag = logTag;
	}

	/**
	 * Builds the log line for a message: time, thread and process ids, priority, tag and message.
	 */
	public String addMessagePrefix(long threadId, int messagePriority, String logTag, String messageString, long timestamp) {
		// Line layout: "yyyy-MM-dd HH:mm:ss TID:<thread> PID:<pid> <PRIORITY> <tag> <message>".
		return buildMessagePrefix(timestamp, threadId) + getPriorityString(messagePriority) + " " + logTag + " " + messageString;
	}

	public final String buildMessagePrefix(long timeStamp, long threadId) {
		int processId = android.os.Process.myPid();
		return getTime(timeStamp) + " TID:" + threadId + " PID:" + processId + " ";
	}

	public final void openLogWriter() throws IOException {
		FileWriter fileWriter = new FileWriter(logFile, true);
		// Opens in append mode. The counter is reset to the file's current length, so the limit
		// covers lines from earlier runs.
		this.writer = new PrintWriter(new BufferedWriter(fileWriter), true);
		this.bytesWritten.set(logFile.length());
	}

	public void close() {
		if (this.writer != null) {
			this.writer.close();
		}
	}

	/**
	 * createNewFile keeps an existing file as it is. Returns null when creation throws.
	 */
	public File createPiiFreeNewLogFile() {
		File piiFreeFile = new File(logDirectory, LOG_FILE_PII_FREE_NAME);
		try {
			piiFreeFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return piiFreeFile;
	}

	@Override
	public void flush() {
		writer.flush();
	}

	public String getStackTraceMessage(long threadId, String logTag, Throwable t, long timestamp) {
		return "" + buildMessagePrefix(timestamp, threadId) + "-- Exception: " + android.util.Log.getStackTraceString(t);
	}

	public String getTime(long timeStamp) {
		return dateFormat.format(timeStamp);
	}

	@Override
	public synchronized void log(long threadId, int messagePriority, String messageString, Throwable t) {
		// The timestamp is taken once here, so a message and its stack trace share it.
		log(threadId, messagePriority, logTag, messageString, t, System.currentTimeMillis());
	}

	public boolean logHasSpace() {
		return bytesWritten.intValue() < MAX_LOG_SIZE_BYTES;
	}

	/**
	 * Order matters: create the directory, create the file, merge 0.log then 1.log into it, then
	 * open the writer. The size counter then includes the merged content.
	 */
	public void prepareLogFile(File logFile) throws IOException {
		if (!logDirectory.exists()) {
			if (!logDirectory.mkdirs()) {
				android.util.Log.e("FileLogger", "Failed to create log output directory, file logging output is likely to fail.");
			}
		}

		if (!logFile.exists()) {
			if (!logFile.createNewFile()) {
				android.util.Log.e("FileLogger", "Failed to create log file, file logging output is likely to fail.");
			}
		}

		// Merge the older numbered log files into the single log file
		FileUtilities.mergeOldLogFileIntoNewSingleOne(new File(logDirectory, "0.log"), logFile);
		FileUtilities.mergeOldLogFileIntoNewSingleOne(new File(logDirectory, "1.log"), logFile);

		openLogWriter();
	}

	public void writeMessageToFile(String message) throws IOException {
		synchronized (this) {
			// Trimming: copy all but the first 2 MB to temp.log, delete dump.log, rename temp.log
			// into its place, then reopen. The reopen is needed because the old writer points at
			// the deleted file. Example: at 15,000,000 counted, about 13,000,000 remain.
			if (!logHasSpace()) {
				android.util.Log.e("FileLogger", "File content reaches to " + (MAX_LOG_SIZE_BYTES / 1000000) + "MB");

				File tempLogFile = new File(logDirectory, "temp" + ".log");
				File tmpFileWithoutFirstPartOfData = FileUtilities.deleteFirstPortionOfFile(FIFO_PORTION_LOG_SIZE_BYTES, logFile, tempLogFile);

				if(tmpFileWithoutFirstPartOfData.createNewFile()){
					android.util.Log.d("FileLogger", "Temp file created to store everything except the first " + (FIFO_PORTION_LOG_SIZE_BYTES / 1000000.0) + "MB");
				}

				if(logFile.delete()) {
					android.util.Log.d("FileLogger", "Old log file, that reached the size limit was deleted");
				}

				if(tmpFileWithoutFirstPartOfData.renameTo(logFile)) {
					android.util.Log.d("FileLogger", "Temp file renamed to main log file");
				}

				close();
				openLogWriter();
			}
		}

		// Calls through log() hold this object's lock, so lines from different threads do not
		// interleave.
		writer.println(message);
		// Example: "abc" adds 4 to the count.
		bytesWritten.addAndGet(message.length() + 1); // message plus line separator

		boolean flushWriter = false;
		synchronized (this) {
			bufferedMessageCount++;
			// Every 5th message triggers a flush and resets the counter.
			if (bufferedMessageCount >= MAX_NUM_BUFFERED_MESSAGES) {
				bufferedMessageCount = 0;
				flushWriter = true;
			}
		}
		if (flushWriter) {
			writer.flush();
		}
	}

	/**
	 * Writes a message and, if given, the stack trace of a Throwable to the log file.
	 * @param threadId tread id in which the log call is performing
	 * @param messagePriority for example INFO, ERROR etc
	 * @param messageTag the log tag of the message
	 * @param messageString log messages
	 * @param t any Throwable which should be logged as an exception stack trace
	 * @param timestamp time of the message in milliseconds
	 */
	synchronized public void log(long threadId, int messagePriority, String messageTag, String messageString, Throwable t, long timestamp) {
		try {
			// A null message is skipped, but a throwable passed with it is still written.
			if (messageString != null) {
				writeMessageToFile(addMessagePrefix(threadId, messagePriority, messageTag, messageString, timestamp));
			}
			if (t != null) {
				writeMessageToFile(getStackTraceMessage(threadId, messageTag, t, timestamp));
			}
		}  catch (IOException e) {
			// I/O failures are printed and dropped, so logging never throws to the caller.
			e.printStackTrace();
		}
	}
}
