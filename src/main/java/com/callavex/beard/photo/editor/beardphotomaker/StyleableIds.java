/*
 * Holds three public constant int arrays of numeric identifiers; only the array references are
 * fixed, and any caller can still write their elements.
 */
package com.callavex.beard.photo.editor.beardphotomaker;

public final class StyleableIds {
  public static final int[] styleableIds = {
    16843840,
    2130968650,
    2130968661,
    2130968662,
    2130968663,
    2130968664,
    2130968665,
    2130968667,
    2130968668,
    2130968669,
    2130968979,
    2130969273,
    2130969276
  };
  public static final int[] secondaryIds = {
    2130968624,
    2130968626,
    2130968897,
    2130968904,
    2130969302
  };
  public static final int[] singleId = {
    2130969298
  };
}
