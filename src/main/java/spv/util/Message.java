/*
 * Pairs a short text with a longer description; toString returns only the short text, which is
 * what a default table cell renderer shows.
 */
package spv.util;

/**
 * A short text to show, with a longer description of it.
 */
public class Message {

    private final String content;
    private final String description;

    public Message(String content, String description) {
        this.content = content;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return content;
    }
}
