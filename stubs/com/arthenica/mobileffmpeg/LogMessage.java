// Stand-in for mobile-ffmpeg's LogMessage: one line of ffmpeg's log.
package com.arthenica.mobileffmpeg;

/**
 * Unlike mobile-ffmpeg's LogMessage, this stub carries no log level.
 */
public class LogMessage {
    private final long executionId;
    private final String text;

    LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
