// Stand-in for Kakao's Android SDK v1, which no registry here serves: the answer of Kakao's image
// server to an upload. None is made here, as there is no such server.
package com.kakao.network.storage;

public class ImageUploadResponse {
    private final ImageInfo original;

    public ImageUploadResponse(String originalUrl) {
        this.original = new ImageInfo(originalUrl);
    }

    public ImageInfo getOriginal() {
        return original;
    }

    public static class ImageInfo {
        private final String url;

        ImageInfo(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
