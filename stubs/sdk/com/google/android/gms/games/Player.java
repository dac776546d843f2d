// Stand-in for Play Games Services v2's player (not the real SDK).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
