/*
 * Exposes Boolean.FALSE as a shared constant; the class cannot be instantiated directly.
 */
package app.keyboard.bridge;

/**
 * 定数類
 */
public abstract class BooleanConstants {
  public static final Boolean FALSE = Boolean.FALSE;
}
