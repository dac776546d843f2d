/*
 * Integer identifier of the custom notification layout resource, held in a constants-only class
 * with a private constructor.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$layout {
  public static final int notification_custom = 0x7f0d017d;

  private R$layout() {}
}
