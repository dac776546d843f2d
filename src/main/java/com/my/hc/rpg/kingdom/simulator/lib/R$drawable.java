/*
 * Integer drawable resource identifiers for images, notification icons and home-screen shortcut
 * icons. The class only holds constants, and its private constructor keeps it from being
 * instantiated.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$drawable {
  public static final int back = 0x7f0800c2;

  public static final int castle = 0x7f0800d0;

  public static final int notification_large = 0x7f0802d1;

  public static final int notification_small = 0x7f0802d3;

  public static final int shortcut_icon_attack = 0x7f0802e4;

  public static final int shortcut_icon_food = 0x7f0802e5;

  public static final int shortcut_icon_quests = 0x7f0802e6;

  public static final int shortcut_icon_start = 0x7f0802e7;

  private R$drawable() {}
}
