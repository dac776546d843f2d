// Stand-in for the LevelPlay SDK (not the real SDK): the reward of a watched rewarded ad, named
// after the placement it was shown for.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {

    private final String name;
    private final int amount;

    LevelPlayReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "LevelPlayReward{name=" + name + ", amount=" + amount + "}";
    }
}
