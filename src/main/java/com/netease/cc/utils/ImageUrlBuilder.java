package com.netease.cc.utils;

/**
 * Adds image-processing query parameters to an image URL. The constructor sets mode 1, quality 85
 * and no crop; setSize switches to mode 3 and records the dimensions; resolveUrl stores the URL
 * and builds the query on the reused StringBuilder.
 */
public class ImageUrlBuilder {

    /**
     * 图片处理模式，setSize 时为 3
     */
    private int mode;
    private int width;
    private int height;
    private int crop;
    private int quality;  //图片质量
    private String imgUrl;

    StringBuilder builder;

    public ImageUrlBuilder() {
        this.mode = 1;
        this.crop = 0;
        this.quality = 85;
        this.imgUrl = "";
        builder = new StringBuilder();
    }

    /**
     * 格式如：http://img.example/pic/1.jpg?fop=imageView/1/w/150/h/150/q/85
     */
    private String buildQueryUrl() {
        // A URL that already has a query string is returned as is, and no parameters are merged
        // in.
        if (imgUrl.contains("?")) {
            return imgUrl;
        }
        // The builder is shared across calls, so it is cleared before each build.
        builder.delete(0, builder.length());
        builder.append(imgUrl).append("?fop=imageView/").append(mode)
                .append("/w/").append(width)
                .append("/h/").append(height)
                .append("/q/").append(quality);

        // The crop segment is added only for a positive crop value; the default 0 leaves it out.
        if (crop > 0) {
            builder.append("/c/").append(crop);
        }
        return builder.toString();
    }

    public ImageUrlBuilder setSize(int width, int height) {
        this.mode = 3;
        this.width = width;
        this.height = height;
        return this;
    }

    public String resolveUrl(String originalUrl) {
        if (StringUtils.isValid(originalUrl)) {
            this.imgUrl = originalUrl;
            return buildQueryUrl();
        }
        // Input that StringUtils.isValid rejects comes back unchanged, and the stored imgUrl is
        // left as it was.
        return originalUrl;
    }


    @Override
    public String toString() {
        return "FilePickerBuilder{" +
                "imgUrl=" + imgUrl +
                ", mode=" + mode +
                ", width=" + width +
                ", height=" + height +
                ", quality=" + quality +
                '}';
    }
}
