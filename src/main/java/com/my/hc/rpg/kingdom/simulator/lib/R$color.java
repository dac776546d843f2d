/*
 * Holds the integer resource identifier of the accent color, a constants-only class with a private
 * constructor.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$color {
  public static final int colorAccent = 0x7f060055;

  private R$color() {}
}
