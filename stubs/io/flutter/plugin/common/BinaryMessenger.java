/*
 * Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger. The real one carries encoded messages between the
 * platform and Dart; this one carries the method calls themselves (no codec), in-process.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The platform side sends a call to Dart on a channel; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** The platform side answers the calls Dart makes on a channel with handler (null removes it). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
