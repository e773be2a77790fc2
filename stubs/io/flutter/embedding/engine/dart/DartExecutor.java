/*
 * Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor, which runs the Dart program and is the
 * messenger of its platform channels. There is no Dart program here: whoever plays the Dart side (the start runner,
 * the tests) delivers method calls with deliver(), on the calling thread as the real engine delivers them on the main
 * thread, and reads the calls the app made to Dart with callsToDart(). As in the real embedding, a call on a channel
 * that has no handler is answered not-implemented, and answering one call twice throws IllegalStateException.
 */
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        callsToDart(channel).add(call);
        // The Dart side implements no method of its own.
        if (reply != null) {
            // The reply comes at once, inside the app's own call, whereas Flutter answers later on
            // the main thread after Dart has run.
            reply.notImplemented();
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The Dart side: a call on channel, answered once through reply. */
    public void deliver(String channel, MethodCall call, final MethodChannel.Result reply) {
        MethodChannel.Result once = new MethodChannel.Result() {
            private boolean done;

            private void submit() {
                if (done) {
                    throw new IllegalStateException("Reply already submitted");
                }
                done = true;
            }

            @Override
            public void success(Object result) {
                submit();
                reply.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                submit();
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                submit();
                reply.notImplemented();
            }
        };
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            once.notImplemented();
        } else {
            handler.onMethodCall(call, once);
        }
    }

    /** The Dart side: the calls the app made to Dart on channel, oldest first. */
    public List<MethodCall> callsToDart(String channel) {
        List<MethodCall> calls = callsToDart.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            callsToDart.put(channel, calls);
        }
        return calls;
    }
}
