/*
 * Integer identifier of a style resource, held in a constants-only class that cannot be
 * instantiated.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$style {
  public static final int HC = 0x7f14018b;

  private R$style() {}
}
