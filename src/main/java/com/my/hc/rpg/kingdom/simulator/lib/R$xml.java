/*
 * Integer identifiers of the XML resources for full-backup rules and network security
 * configuration; constants only.
 */
package com.my.hc.rpg.kingdom.simulator.lib;

public final class R$xml {
  public static final int hc_full_backup_content = 0x7f160005;

  public static final int network_security_config = 0x7f160007;

  private R$xml() {}
}
