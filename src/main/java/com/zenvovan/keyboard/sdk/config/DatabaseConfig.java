/*
 * Database version and file name constants, also exposed as static fields of a Companion singleton
 * holding the same values.
 */
package com.zenvovan.keyboard.sdk.config;

public interface DatabaseConfig {

  //
  // Variables
  //

  int VERSION = 16;
  String FILENAME = "omega_keyboard_sdk.db";

  Companion COMPANION = Companion.instance;

  //
  // Static class
  //

  final class Companion {

    //
    // Variables
    //

    static final Companion instance = new Companion();
    public static final int VERSION = DatabaseConfig.VERSION;
    public static final String FILENAME = DatabaseConfig.FILENAME;

    //
    // Constructor
    //

    private Companion() {
    }
  }
}
