// Stand-in for the AppLovin MAX SDK (not the real SDK): the reward granted by a rewarded ad.
package com.applovin.mediation;

public class MaxReward {
}
