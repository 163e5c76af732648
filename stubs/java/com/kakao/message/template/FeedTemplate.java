// Stand-in for Kakao's Android SDK v1, which no registry here serves: a feed message.
package com.kakao.message.template;

public class FeedTemplate {
    private final ContentObject content;

    private FeedTemplate(ContentObject content) {
        this.content = content;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    /** The message as plain text: title, description, image and link, one a line. */
    public String toText() {
        StringBuilder text = new StringBuilder(content.title);
        if (content.description != null) {
            text.append('\n').append(content.description);
        }
        if (content.imageUrl != null) {
            text.append('\n').append(content.imageUrl);
        }
        if (content.link != null && content.link.webUrl != null) {
            text.append('\n').append(content.link.webUrl);
        }
        return text.toString();
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content);
        }
    }
}
