/*
 * Stand-in for the native conversion engine (the mozc engine library that the product reaches through
 * JNI), which cannot be had here. It runs in this process and is shared by every session. It keeps the
 * user history (the text committed for each reading), the user prediction (committed texts, offered
 * for any composition they start with), each storage entry it is asked to keep and the user dictionary
 * (words with their readings, listed, added, edited and deleted by user dictionary commands), in the
 * app's files directory, and forgets exactly what a clear command names. Key events build a
 * composition; the composition is its own candidate (there is no conversion dictionary), after what the
 * history learned for it and the user dictionary's words for it, and before the predictions.
 */
package com.zenvovan.keyboard.sdk.mozc.session;

import android.content.Context;
import android.util.Log;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCandidates.CandidateList;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCandidates.CandidateWord;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Command;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.GenericStorageEntry;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Input;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.KeyEvent;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Output;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Preedit;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Result;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Segment;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.SessionCommand;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.UserDictionaryCommand;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.UserDictionaryEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class LocalSessionHandler implements SessionHandler {

  private static final class Data implements Serializable {
    private static final long serialVersionUID = 1L;
    final HashMap<String, String> userHistory = new HashMap<>();
    final LinkedHashSet<String> userPrediction = new LinkedHashSet<>();
    final EnumMap<GenericStorageEntry.StorageType, LinkedHashMap<String, ArrayList<String>>> storages =
        new EnumMap<>(GenericStorageEntry.StorageType.class);
    // Reading and word of each user dictionary entry, in the order they were added.
    final ArrayList<String[]> userDictionary = new ArrayList<>();
  }

  private static Data data;
  private static File file;
  private static final Map<Long, StringBuilder> compositions = new HashMap<>();
  private static long lastSessionId;

  @Override
  public void initialize(Context context) {
    synchronized (LocalSessionHandler.class) {
      if (data != null) {
        return;
      }
      file = new File(context.getFilesDir(), "conversion_engine.dat");
      data = new Data();
      if (file.exists()) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
          data = (Data) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
          Log.w("LocalSessionHandler", "starting with no saved data", e);
        }
      }
    }
  }

  @Override
  public Command evalCommand(Command command) {
    synchronized (LocalSessionHandler.class) {
      Input input = command.getInput();
      Output output = new Output().setId(input.getId());
      StringBuilder composition = compositions.get(input.getId());
      switch (input.getType()) {
        case CREATE_SESSION:
          output.setId(++lastSessionId);
          compositions.put(lastSessionId, new StringBuilder());
          break;
        case SEND_KEY:
          sendKey(composition, input.getKey(), output);
          break;
        case SEND_COMMAND:
          if (input.getCommand().getType() == SessionCommand.CommandType.SUBMIT) {
            commit(composition, output);
          } else {
            // Every session command but SUBMIT just empties the composition here. So a command
            // that in mozc picks or commits a candidate, such as SELECT_CANDIDATE or
            // SUBMIT_CANDIDATE, commits nothing and teaches no history.
            composition.setLength(0);
          }
          break;
        case CLEAR_USER_HISTORY:
          data.userHistory.clear();
          save();
          break;
        case CLEAR_USER_PREDICTION:
          data.userPrediction.clear();
          save();
          break;
        case CLEAR_STORAGE:
          data.storages.remove(input.getStorageEntry().getType());
          save();
          break;
        case INSERT_TO_STORAGE: {
          GenericStorageEntry entry = input.getStorageEntry();
          data.storages.computeIfAbsent(entry.getType(), type -> new LinkedHashMap<>())
              .put(entry.getKey(), new ArrayList<>(entry.getValueList()));
          save();
          break;
        }
        case READ_ALL_FROM_STORAGE: {
          GenericStorageEntry entry = new GenericStorageEntry().setType(input.getStorageEntry().getType());
          LinkedHashMap<String, ArrayList<String>> storage = data.storages.get(entry.getType());
          if (storage != null) {
            for (List<String> values : storage.values()) {
              entry.getValueList().addAll(values);
            }
          }
          output.setStorageEntry(entry);
          break;
        }
        case SEND_USER_DICTIONARY_COMMAND:
          userDictionaryCommand(input.getUserDictionaryCommand(), output);
          break;
      }
      return new Command(input, output);
    }
  }

  private static void sendKey(StringBuilder composition, KeyEvent key, Output output) {
    if (key.getSpecialKey() == KeyEvent.SpecialKey.ENTER) {
      commit(composition, output);
      return;
    }
    if (key.getSpecialKey() == KeyEvent.SpecialKey.BACKSPACE) {
      if (composition.length() > 0) {
        composition.setLength(composition.offsetByCodePoints(composition.length(), -1));
      }
    } else if (key.hasKeyCode()) {
      // Key codes are appended just as typed, without the romaji-to-kana composing that mozc's
      // composer does. So k then a gives the reading "ka", not a kana.
      composition.appendCodePoint(key.getKeyCode());
    }
    if (composition.length() == 0) {
      return;
    }
    String reading = composition.toString();
    output.setPreedit(new Preedit().addSegment(new Segment(reading)));
    LinkedHashSet<String> values = new LinkedHashSet<>();
    String learned = data.userHistory.get(reading);
    if (learned != null) {
      values.add(learned);
    }
    for (String[] entry : data.userDictionary) {
      if (entry[0].equals(reading)) {
        values.add(entry[1]);
      }
    }
    values.add(reading);
    List<String> predictions = new ArrayList<>(data.userPrediction);
    for (int i = predictions.size() - 1; i >= 0; i--) {
      if (predictions.get(i).startsWith(reading)) {
        values.add(predictions.get(i));
      }
    }
    CandidateList candidates = new CandidateList();
    for (String value : values) {
      candidates.addCandidates(new CandidateWord(value));
    }
    output.setAllCandidateWords(candidates);
  }

  private static void userDictionaryCommand(UserDictionaryCommand command, Output output) {
    UserDictionaryEntry entry = command.getEntry();
    switch (command.getType()) {
      case ADD_ENTRY:
        // The entry is stored without checks, whereas mozc's user dictionary rejects an empty
        // reading or word with a status.
        data.userDictionary.add(new String[] {entry.getKey(), entry.getValue()});
        save();
        break;
      case EDIT_ENTRY:
        // An index outside the list makes ArrayList throw IndexOutOfBoundsException out of
        // evalCommand, where mozc answers with a status instead.
        data.userDictionary.set(command.getEntryIndex(), new String[] {entry.getKey(), entry.getValue()});
        save();
        break;
      case DELETE_ENTRY:
        data.userDictionary.remove(command.getEntryIndex());
        save();
        break;
      default:
        break;
    }
    for (String[] word : data.userDictionary) {
      output.addUserDictionaryEntry(new UserDictionaryEntry(word[0], word[1]));
    }
  }

  private static void commit(StringBuilder composition, Output output) {
    if (composition.length() == 0) {
      return;
    }
    String text = composition.toString();
    composition.setLength(0);
    output.setResult(new Result(text));
    // Each commit is learned as its own reading, unlike mozc, which learns the converted word for
    // the reading. So the history candidate in sendKey always equals the composition and adds
    // nothing beside it.
    data.userHistory.put(text, text);
    data.userPrediction.remove(text);
    data.userPrediction.add(text);
    save();
  }

  private static void save() {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(data);
    } catch (IOException e) {
      Log.w("LocalSessionHandler", "could not save", e);
    }
  }
}
