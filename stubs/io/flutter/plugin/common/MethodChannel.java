/*
 * Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: a named channel on a BinaryMessenger. As in the
 * real one, a RuntimeException thrown by the handler is answered as the error "error" with the exception's message.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback);
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, Result result) {
                try {
                    handler.onMethodCall(call, result);
                } catch (RuntimeException e) {
                    // Unlike Flutter, which also logs the exception and sends its stack trace
                    // along, this stub only replies with the message.
                    result.error("error", e.getMessage(), null);
                }
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
