/*
 * Runs every engine request on one background HandlerThread, so the engine is touched from that
 * thread only. The constructor queues the handler's creation and initialization as the thread's
 * first message. Each public request method builds an Input and queues it through evaluate behind
 * that message, so requests run one by one in call order and never before initialization. Key and
 * session-command requests open one session on first use and reuse its id. When a callback is
 * given, results are posted back through a main-looper handler.
 */
package com.zenvovan.keyboard.sdk.mozc.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.base.Optional;
import com.zenvovan.keyboard.sdk.mozc.KeycodeConverter.KeyEventInterface;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Command;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.GenericStorageEntry;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Input;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.KeyEvent;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.SessionCommand;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.UserDictionaryCommand;

import java.util.List;

/**
 * Sends requests to the conversion engine on its own worker thread, one at a time and in the order
 * they are made, and hands each result to its callback on the main thread.
 *
 * <p>Clearing the user history, the prediction or a storage acts on the engine's data for every
 * session; keys and session commands go to this executor's own session, opened with its first
 * such request.
 */
public class SessionExecutor {

  /** Receives a request's result on the main thread. */
  public interface EvaluationCallback {
    void onCompleted(Optional<Command> command, Optional<KeyEventInterface> triggeringKeyEvent);
  }

  /**
   * The shared instance handed out by getInstanceInitializedIfNecessary; createInstance never sets
   * it.
   */
  private static SessionExecutor instance;

  private final Handler handler;
  /**
   * Callbacks are posted here so they run on the main thread, where views may be changed.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  // Touched on the worker thread only.
  private SessionHandler sessionHandler;
  /**
   * 0 means no session is open yet; the first key or session command sets it.
   */
  private long sessionId;

  private SessionExecutor(SessionHandlerFactory factory, Context context) {
    // Each executor starts its own thread and message queue.
    HandlerThread thread = new HandlerThread("SessionExecutor");
    thread.start();
    handler = new Handler(thread.getLooper());
    // Queued before any request can be, so the handler exists and is initialized before the first
    // evaluate task runs.
    handler.post(() -> {
      sessionHandler = factory.create();
      sessionHandler.initialize(context);
    });
  }

  /** The shared executor, created and initialized on the first call. */
  public static synchronized SessionExecutor getInstanceInitializedIfNecessary(
      SessionHandlerFactory factory, Context context) {
    // Being synchronized, concurrent first calls share one executor; later calls ignore their
    // factory and context.
    if (instance == null) {
      instance = new SessionExecutor(factory, context);
    }
    return instance;
  }

  /** A new executor with a session of its own, apart from the shared one. */
  public static SessionExecutor createInstance(Context context) {
    // Not stored, so each call gives a new thread and a new session.
    return new SessionExecutor(new SessionHandlerFactory(context), context);
  }

  public void clearUserHistory() {
    // No callback, so the result is dropped.
    evaluate(new Input().setType(Input.CommandType.CLEAR_USER_HISTORY), null, null);
  }

  public void clearUserPrediction() {
    evaluate(new Input().setType(Input.CommandType.CLEAR_USER_PREDICTION), null, null);
  }

  public void clearStorage(GenericStorageEntry.StorageType storageType) {
    // Only the storage type is set; it names which storage is cleared.
    evaluate(new Input().setType(Input.CommandType.CLEAR_STORAGE)
        .setStorageEntry(new GenericStorageEntry().setType(storageType)), null, null);
  }

  /** Runs a command on the user dictionary; the result lists the dictionary's entries after it. */
  public void sendUserDictionaryCommand(UserDictionaryCommand command, EvaluationCallback callback) {
    evaluate(new Input().setType(Input.CommandType.SEND_USER_DICTIONARY_COMMAND)
        .setUserDictionaryCommand(command), null, callback);
  }

  /** Sends a key to the session; the result tells the composition and its candidates. */
  public void sendKey(KeyEvent mozcKeyEvent, KeyEventInterface triggeringKeyEvent,
                      List<Input.TouchEvent> touchEventList, EvaluationCallback callback) {
    Input input = new Input().setType(Input.CommandType.SEND_KEY).setKey(mozcKeyEvent);
    // Null means the key comes with no touch events.
    if (touchEventList != null) {
      input.addAllTouchEvents(touchEventList);
    }
    evaluate(input, triggeringKeyEvent, callback);
  }

  /** Commits the session's composition. */
  public void submit(EvaluationCallback callback) {
    evaluate(sessionCommand(SessionCommand.CommandType.SUBMIT), null, callback);
  }

  /** Drops the session's composition without committing it. */
  public void resetContext() {
    evaluate(sessionCommand(SessionCommand.CommandType.RESET_CONTEXT), null, null);
  }

  private static Input sessionCommand(SessionCommand.CommandType type) {
    return new Input().setType(Input.CommandType.SEND_COMMAND).setCommand(new SessionCommand(type));
  }

  private void evaluate(Input input, KeyEventInterface triggeringKeyEvent,
                        EvaluationCallback callback) {
    handler.post(() -> {
      Input.CommandType type = input.getType();
      // Only these two kinds act on a session; the others are sent without an id.
      if (type == Input.CommandType.SEND_KEY || type == Input.CommandType.SEND_COMMAND) {
        // The first sendKey first sends CREATE_SESSION, keeps the id from its output, and then
        // sends the key with that id; later requests reuse the id.
        if (sessionId == 0) {
          sessionId = sessionHandler.evalCommand(
              new Command(new Input().setType(Input.CommandType.CREATE_SESSION), null))
              .getOutput().getId();
        }
        input.setId(sessionId);
      }
      // Runs synchronously on the worker thread; the next queued request waits until it returns.
      Command command = sessionHandler.evalCommand(new Command(input, null));
      if (callback != null) {
        // Optional.of needs a non-null command from evalCommand; a null triggering key becomes an
        // absent Optional.
        mainHandler.post(() -> callback.onCompleted(
            Optional.of(command), Optional.fromNullable(triggeringKeyEvent)));
      }
    });
  }
}
