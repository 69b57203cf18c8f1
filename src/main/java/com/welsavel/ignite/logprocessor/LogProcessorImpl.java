package com.welsavel.ignite.logprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks, in file order, the lines of a file log in which the tag stands as a word, and gives each
 * line's text after the tag as its contents.
 */
public class LogProcessorImpl implements LogProcessor {

    @Override
    public Iterable<LogLine> processLogs(File logFile, String tag) throws IOException {
        Pattern pattern = Pattern.compile("(?<!\\w)\\[?" + Pattern.quote(tag) + "(?!\\w)\\]?:?\\s*(.*)$");
        List<LogLine> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    result.add(new LogLine(line, matcher.group(1)));
                }
            }
        }
        return result;
    }
}
