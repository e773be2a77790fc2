package app.keyboard.bridge;

import com.example.poikey.MainActivity;

import java.util.ArrayList;

import kb.q_2;

import zb.b_2;

/**
 * メソッド名を Flutter に転送
 */
public final class MethodCallForwarder implements b_2 {
  
  public final q_2 methodChannel;
  public final int kind;
  
  public MethodCallForwarder(q_2 methodChannel, int kind) {
    this.kind = kind;
    this.methodChannel = methodChannel;
  }
  
  /**
   * Every kind does the same: pass the string to a with two nulls and return Unit. Kinds above 2
   * fall to default.
   */
  @Override
  public final Object invoke(Object any) {
    kotlin.Unit unit = kotlin.Unit.INSTANCE;
    q_2 channel = this.methodChannel;
    switch (this.kind) {
      case 0: {
        String str = (String) any;
        ArrayList textColors = MainActivity.textColors;
        channel.a(str, null, null);
        return unit;
      }
      case 1: {
        String str1 = (String) any;
        ArrayList textColors = MainActivity.textColors;
        channel.a(str1, null, null);
        return unit;
      }
      case 2: {
        String str2 = (String) any;
        ArrayList textColors = MainActivity.textColors;
        channel.a(str2, null, null);
        return unit;
      }
      default: {
        String str3 = (String) any;
        ArrayList textColors = MainActivity.textColors;
        channel.a(str3, null, null);
        return unit;
      }
    }
  }
}
