/*
 * Integer view identifiers for finding views inside inflated layouts; the class holds only
 * constants and cannot be instantiated.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$id {
  public static final int back = 0x7f0a0084;

  public static final int icon = 0x7f0a01fd;

  public static final int layout = 0x7f0a024b;

  public static final int text = 0x7f0a046d;

  public static final int title = 0x7f0a04e6;

  private R$id() {}
}
