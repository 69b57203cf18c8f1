package com.welsavel.ignite.logprocessor;

import java.io.File;
import java.io.IOException;

/**
 * Reads a log file and gives back the lines that carry a tag.
 */
public interface LogProcessor {
    Iterable<LogLine> processLogs(File logFile, String tag) throws IOException;
}
