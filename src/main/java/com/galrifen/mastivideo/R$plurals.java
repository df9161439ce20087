/*
 * Holds a single named int constant, 0x7f100000, in a class that cannot be instantiated.
 */
package com.galrifen.mastivideo;

public final class R$plurals {
  public static final int mtrl_badge_content_description = 0x7f100000;

  private R$plurals() {}
}
