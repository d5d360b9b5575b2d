package com.facebook.share.model;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestContent: title, message and, optionally, the
 * friends a game request goes to.
 */
public final class GameRequestContent {
    private final String title;
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(String title, String message, List<String> recipients) {
        this.title = title;
        this.message = message;
        this.recipients = recipients;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String title;
        private String message;
        private List<String> recipients;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(title, message, recipients);
        }
    }
}
