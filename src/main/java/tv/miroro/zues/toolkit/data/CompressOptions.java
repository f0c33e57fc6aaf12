/*
 * Mutable settings for ImageCompressor, built through Builder. ImageCompressor.normalizeOptions
 * fills unset fields in place and compressBitmap resets quality, so an instance passed to several
 * calls carries those writes forward.
 */
package tv.miroro.zues.toolkit.data;

import android.graphics.Bitmap;

import java.io.File;

public class CompressOptions {

    /**
     * Limit on the shorter side in pixels; ImageCompressor picks the sample size from it, and 0 or
     * less becomes 1280.
     */
    private int maxDimension;

    /**
     * Encoding used when saving; null becomes JPEG.
     */
    private Bitmap.CompressFormat compressFormat;

    /**
     * Bitmap.compress quality from 0 to 100; 0 or less becomes 100.
     */
    private int quality;

    /**
     * When set, decoded bitmaps are rotated by the degree ImageUtils.readPictureDegree reads from
     * the file; only the Builder can set it.
     */
    private boolean rotateByExif;

    /**
     * Byte limit for the re-encoded image; only a positive value makes ImageCompressor lower the
     * quality step by step, and the default -1 turns that off.
     */
    private long maxFileSize;

    /**
     * Directory for compressed output; null becomes COMPRESSED_IMAGE_DIR.
     */
    private File cacheDir;

    /**
     * Turns the source file name into the output base name before the extension is added; null
     * becomes the time-plus-hash generator.
     */
    private Converter nameGenerator;

    /**
     * Cap on decoded pixels after the dimension sample; 0 or less becomes 10,240,000.
     */
    private long maxPixels;

    public int getMaxDimension() {
        return maxDimension;
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isRotateByExif() {
        return rotateByExif;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public Converter getNameGenerator() {
        return nameGenerator;
    }

    public void setNameGenerator(Converter nameGenerator) {
        this.nameGenerator = nameGenerator;
    }

    public long getMaxPixels() {
        return maxPixels;
    }

    public void setMaxPixels(long maxPixels) {
        this.maxPixels = maxPixels;
    }

    public CompressOptions(Builder builder) {
        this.maxDimension = builder.maxDimension;
        this.compressFormat = builder.compressFormat;
        this.quality = builder.quality;
        this.rotateByExif = builder.rotateByExif;
        this.maxFileSize = builder.maxFileSize;
        this.cacheDir = builder.cacheDir;
        this.nameGenerator = builder.nameGenerator;
        this.maxPixels = builder.maxPixels;
    }

    public static class Builder {
        private int maxDimension;
        private Bitmap.CompressFormat compressFormat;
        private int quality;
        private boolean rotateByExif;
        private long maxFileSize;
        private File cacheDir;
        private Converter nameGenerator;
        private long maxPixels;

        public Builder setMaxDimension(int maxDimension) {
            this.maxDimension = maxDimension;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setRotateByExif(boolean rotateByExif) {
            this.rotateByExif = rotateByExif;
            return this;
        }

        public Builder setMaxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setNameGenerator(Converter nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }

        public Builder setMaxPixels(long maxPixels) {
            this.maxPixels = maxPixels;
            return this;
        }

        public CompressOptions build() {
            return new CompressOptions(this);
        }
    }
}
