package app.keyboard.bridge;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

/**
 * メソッド名を Flutter に転送
 */
public final class MethodCallForwarder implements Function1 {
  
  public final MethodChannel methodChannel;
  public final int kind;
  
  public MethodCallForwarder(MethodChannel methodChannel, int kind) {
    this.kind = kind;
    this.methodChannel = methodChannel;
  }
  
  /**
   * Every kind does the same: invoke the string as a method on the channel with no arguments and
   * no callback, and return Unit. Kinds above 2 fall to default.
   */
  @Override
  public final Object invoke(Object any) {
    kotlin.Unit unit = kotlin.Unit.INSTANCE;
    MethodChannel channel = this.methodChannel;
    switch (this.kind) {
      case 0: {
        String method = (String) any;
        channel.invokeMethod(method, null, null);
        return unit;
      }
      case 1: {
        String method = (String) any;
        channel.invokeMethod(method, null, null);
        return unit;
      }
      case 2: {
        String method = (String) any;
        channel.invokeMethod(method, null, null);
        return unit;
      }
      default: {
        String method = (String) any;
        channel.invokeMethod(method, null, null);
        return unit;
      }
    }
  }
}
