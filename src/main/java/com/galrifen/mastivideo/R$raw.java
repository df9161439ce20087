/*
 * Defines four consecutive int constants, 0x7f110000 through 0x7f110003, in name order, with no
 * behaviour.
 */
package com.galrifen.mastivideo;

public final class R$raw {
  public static final int change_log = 0x7f110000;

  public static final int progress_ani = 0x7f110001;

  public static final int sound = 0x7f110002;

  public static final int splash_icon_play = 0x7f110003;

  private R$raw() {}
}
