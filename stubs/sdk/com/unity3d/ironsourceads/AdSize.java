// Stand-in for the ironSource Ads SDK (not the real SDK): a bidding banner size in dp.
package com.unity3d.ironsourceads;

public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize banner() {
        return new AdSize(320, 50);
    }

    public static AdSize leaderboard() {
        return new AdSize(728, 90);
    }

    public static AdSize mediumRectangle() {
        return new AdSize(300, 250);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
