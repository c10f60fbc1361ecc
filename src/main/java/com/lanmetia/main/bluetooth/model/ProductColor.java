package com.lanmetia.main.bluetooth.model;

import android.support.annotation.NonNull;

/**
 * Color codes are 0 for unknown, 1 for black, 2 for white and 3 for red, shared by fromName and
 * fromByte.
 */
public class ProductColor {
  private final int code;

  public ProductColor(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Try to determine the product color based on the product name
   *
   * ie: Product-black
   * @param productName the product name
   *  @return a colorCode
   */
  public static ProductColor fromName(@NonNull final String productName) {
    // Only the second dash-separated part is checked and the match is case-sensitive, so
    // "Product-black-x" is black and "Product-Black" is 0.
    String[] productParts = productName.split("-");
    if (productParts.length < 2) {
      return new ProductColor(0);
    }
    switch (productParts[1]) {
      case "black":
        return new ProductColor(1);
      case "white":
        return new ProductColor(2);
      case "red":
        return new ProductColor(3);
      default:
        return new ProductColor(0);
    }
  }

  /**
   * try to retrieve the proper color based on the packet data byte
   * data will show color_black = 1, color_white = 2, color_red = 3
   * @param colorCode the color byte from the packet
   * @return the matching color, code 0 if unknown
   */
  public static ProductColor fromByte(final byte colorCode) {
    // The byte is signed. Any value other than 1-3, including negatives, gives code 0.
    switch (Byte.valueOf(colorCode).intValue()) {
      case 1:
        return new ProductColor(1);
      case 2:
        return new ProductColor(2);
      case 3:
        return new ProductColor(3);
      default:
        return new ProductColor(0);
    }
  }
}
