package com.welsavel.ignite.logprocessor;

/**
 * One line of the file log that carries a given tag.
 */
public class LogLine {

    private final String line;
    private final String contents;

    public LogLine(String line, String contents) {
        this.line = line;
        this.contents = contents;
    }

    /** The whole line as written in the log, with its time, thread and priority prefix. */
    public String getLine() {
        return line;
    }

    /** The text after the tag. */
    public String getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return line;
    }
}
