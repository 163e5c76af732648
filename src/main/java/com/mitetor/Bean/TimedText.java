/*
 * Pairs a text with a boxed Long timestamp, which stays null until it is set.
 */
package com.mitetor.Bean;

public class TimedText {
    public String text;
    public Long timestamp;

    public String getText() {
        return text;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
