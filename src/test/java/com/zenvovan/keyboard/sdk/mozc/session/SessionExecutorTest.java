/*
 * Drives SessionExecutor through its asynchronous callback API, as the callers named below do, and
 * checks what learning, history clears and submission leave behind. evaluate issues one request,
 * then sleeps and idles the main looper until the callback hands back a Command, and fails after 5
 * s. type sends one key per character and returns the last Command. learn types a word, submits it
 * and resets, so the word enters user history. Typing goes through an executor from
 * createInstance, and the clears go through the one from getInstanceInitializedIfNecessary.
 * Storage is written and read through fresh SessionHandler engines, so the assertions show these
 * all share persisted data.
 */
package com.zenvovan.keyboard.sdk.mozc.session;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Command;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.GenericStorageEntry;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.GenericStorageEntry.StorageType;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Input;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives the executors the way MainActivity, the Clear*Dialogs and StampKeyboardManager do. */
@RunWith(RobolectricTestRunner.class)
public class SessionExecutorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deleteHistoryForgetsLearnedConversionsAndKeepsSymbolHistory() throws Exception {
        SessionExecutor stamp = SessionExecutor.createInstance(context);
        learn(stamp, "kana");
        store(StorageType.SYMBOL_HISTORY, "★");
        // After "kana" was learned, typing "ka" offers the raw "ka" followed by the learned
        // "kana".
        assertEquals(asList("ka", "kana"), candidates(type(stamp, "ka")));
        // Drops the pending "ka" composition so the typing after the clears starts from empty.
        stamp.resetContext();

        // MainActivity.deleteHistory and ClearConversionHistoryDialog
        SessionExecutor executor = SessionExecutor.getInstanceInitializedIfNecessary(
                new SessionHandlerFactory(context), context);
        executor.clearUserHistory();
        executor.clearUserPrediction();
        // The clears give no callback, so waiting for this later submit is how the test knows they
        // have finished.
        evaluate(executor::submit); // runs after the clears, on the same thread

        // Only the raw candidate remains once history and prediction are cleared, while the symbol
        // entry stored earlier survives.
        assertEquals(singletonList("ka"), candidates(type(stamp, "ka")));
        assertEquals(singletonList("★"), read(StorageType.SYMBOL_HISTORY));
    }

    @Test
    public void symbolHistoryClearKeepsUserHistory() throws Exception {
        SessionExecutor stamp = SessionExecutor.createInstance(context);
        learn(stamp, "pon");
        for (StorageType storageType : StorageType.values()) {
            // The same "♪" goes into every storage type, so each type can be checked for emptiness
            // after the clears.
            store(storageType, "♪");
        }

        // ClearSymbolHistoryDialog
        SessionExecutor executor = SessionExecutor.getInstanceInitializedIfNecessary(
                new SessionHandlerFactory(context), context);
        executor.clearStorage(StorageType.EMOJI_HISTORY);
        executor.clearStorage(StorageType.EMOTICON_HISTORY);
        executor.clearStorage(StorageType.SYMBOL_HISTORY);
        evaluate(executor::submit);

        // Each storage type now reads back empty.
        for (StorageType storageType : StorageType.values()) {
            assertEquals(emptyList(), read(storageType));
        }
        // Learned "pon" still follows raw "po", so clearing storage left the user history alone.
        assertEquals(asList("po", "pon"), candidates(type(stamp, "po")));
    }

    @Test
    public void keyEventsGiveCompositionAndCandidateUntilSubmitted() throws Exception {
        SessionExecutor stamp = SessionExecutor.createInstance(context);
        Command command = type(stamp, "su");
        // The first preedit segment carries the raw typed text before conversion.
        assertEquals("su", command.getOutput().getPreedit().getSegment(0).getValue());
        assertEquals(singletonList("su"), candidates(command));

        // StampKeyboardManager.updateCandidates submits again as long as a candidate list comes back
        Command submitted = evaluate(stamp::submit);
        assertEquals("su", submitted.getOutput().getResult().getValue());
        // A submitted command carries the committed text and no candidate list, and that absence
        // is what ends the caller's resubmit loop.
        assertFalse(submitted.getOutput().hasAllCandidateWords());
    }

    /**
     * The callback may run off the test thread, so the result crosses over in an AtomicReference.
     * command.get() is called inside the callback, and the key event argument is ignored.
     */
    private static Command evaluate(Consumer<SessionExecutor.EvaluationCallback> request)
            throws InterruptedException {
        AtomicReference<Command> result = new AtomicReference<>();
        request.accept((command, keyEvent) -> result.set(command.get()));
        long deadline = System.currentTimeMillis() + 5000;
        while (result.get() == null) {
            // The deadline turns a lost callback into a failure instead of a hung test.
            assertTrue("no result", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /**
     * Each character waits for its own result before the next is sent, so keys reach the executor
     * in order; empty text returns null.
     */
    private static Command type(SessionExecutor executor, String text) throws InterruptedException {
        Command command = null;
        for (char c : text.toCharArray()) {
            command = evaluate(callback ->
                    executor.sendKey(new KeyEvent().setKeyCode(c), null, null, callback));
        }
        return command;
    }

    private static void learn(SessionExecutor executor, String text) throws InterruptedException {
        type(executor, text);
        evaluate(executor::submit);
        executor.resetContext();
    }

    private static List<String> candidates(Command command) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < command.getOutput().getAllCandidateWords().getCandidatesCount(); i++) {
            values.add(command.getOutput().getAllCandidateWords().getCandidates(i).getValue());
        }
        return values;
    }

    /**
     * Every call builds and initialises a new handler, so the handlers share nothing in memory,
     * only what is persisted.
     */
    private SessionHandler engine() {
        SessionHandler handler = new SessionHandlerFactory(context).create();
        handler.initialize(context);
        return handler;
    }

    private void store(StorageType storageType, String value) {
        engine().evalCommand(new Command(new Input().setType(Input.CommandType.INSERT_TO_STORAGE)
                .setStorageEntry(new GenericStorageEntry().setType(storageType).setKey(value).addValue(value)), null));
    }

    /**
     * Returns the value list of every entry of the type, which is empty once the type is cleared.
     */
    private List<String> read(StorageType storageType) {
        return engine().evalCommand(new Command(new Input().setType(Input.CommandType.READ_ALL_FROM_STORAGE)
                .setStorageEntry(new GenericStorageEntry().setType(storageType)), null))
                .getOutput().getStorageEntry().getValueList();
    }
}
