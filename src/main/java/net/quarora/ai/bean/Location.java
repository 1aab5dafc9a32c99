package net.quarora.ai.bean;

/**
 * A box on an image, in pixels: left/top (xmin, ymin) to right/bottom (xmax, ymax).
 */
public class Location {
    private int xmin;
    private int ymin;
    private int xmax;
    private int ymax;

    public Location() {
    }

    public Location(int xmin, int ymin, int xmax, int ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public int getXmin() {
        return xmin;
    }

    public int getYmin() {
        return ymin;
    }

    public int getXmax() {
        return xmax;
    }

    public int getYmax() {
        return ymax;
    }
}
