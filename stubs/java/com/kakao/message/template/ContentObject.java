// Stand-in for Kakao's Android SDK v1, which no registry here serves: the content of a message
// (setDescrption is spelled as the SDK spells it).
package com.kakao.message.template;

public class ContentObject {
    final String title;
    final String imageUrl;
    final LinkObject link;
    final String description;

    private ContentObject(Builder builder) {
        title = builder.title;
        imageUrl = builder.imageUrl;
        link = builder.link;
        description = builder.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private String description;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
