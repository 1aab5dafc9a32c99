package net.dalrezo.aidetect.utils.compressimage;

/** How a photo is written: its size and JPEG quality. */
public class CompressOption {
    public static class SizeRatio {
        final int width;
        final int height;
        final int quality;

        public SizeRatio(int width, int height, int quality) {
            this.width = width;
            this.height = height;
            this.quality = quality;
        }
    }
}
