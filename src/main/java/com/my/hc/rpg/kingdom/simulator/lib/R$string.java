/*
 * Integer identifiers of string resources: the application id, and the ids and display names of a
 * default and an important notification channel.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$string {
  public static final int app_id = 0x7f130023;

  public static final int default_notification_channel_id = 0x7f1300d2;

  public static final int default_notification_channel_name = 0x7f1300d3;

  public static final int important_notification_channel_id = 0x7f130200;

  public static final int important_notification_channel_name = 0x7f130201;

  private R$string() {}
}
