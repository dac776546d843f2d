// Stand-in for the LevelPlay SDK (not the real SDK): a banner size in dp.
package com.unity3d.mediation;

public class LevelPlayAdSize {

    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize(320, 90);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250);
    public static final LevelPlayAdSize LEADERBOARD = new LevelPlayAdSize(728, 90);

    private final int width;
    private final int height;

    private LevelPlayAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
