/*
 * Screen for viewing and changing the user dictionary through the shared SessionExecutor. onCreate
 * wires the list and the add button, then asks for all entries. Every command's answer comes back
 * to onCompleted on the main thread, which replaces the kept entries and refills the list, so list
 * positions and entry indexes match. showEntryDialog collects a reading and a word and sends add,
 * edit or delete commands, each answered with the whole updated list.
 */
package com.zenvovan.keyboard.sdk.mozc.userdictionary;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Optional;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.KeycodeConverter.KeyEventInterface;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Command;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.UserDictionaryCommand;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.UserDictionaryEntry;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The user dictionary tool: lists the user dictionary's words (reading and word), adds a word, and
 * edits or deletes the one tapped. The words are kept by the conversion engine, reached through the
 * shared {@link SessionExecutor}; the list shows the entries the engine answers each command with.
 */
public class UserDictionaryToolActivity extends AppCompatActivity
    implements SessionExecutor.EvaluationCallback {

  /**
   * The executor shared with every other caller of getInstanceInitializedIfNecessary, so these
   * commands queue in order with theirs.
   */
  private SessionExecutor sessionExecutor;
  private ArrayAdapter<String> entryAdapter;
  /**
   * Replaced by each answer; a list position indexes it directly.
   */
  private List<UserDictionaryEntry> entries = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_dictionary_tool);

    entryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    ListView entryList = findViewById(R.id.user_dictionary_tool_entry_list);
    entryList.setAdapter(entryAdapter);
    // The item position is the entry's index, since the adapter is filled in entry order.
    entryList.setOnItemClickListener((parent, view, position, id) -> showEntryDialog(position));
    // -1 marks a new entry.
    findViewById(R.id.user_dictionary_tool_add_button).setOnClickListener(view -> showEntryDialog(-1));

    // The application context is passed, so the shared executor, which may outlive this screen,
    // holds no reference to the activity.
    sessionExecutor = SessionExecutor.getInstanceInitializedIfNecessary(
        new SessionHandlerFactory(getApplicationContext()), getApplicationContext());
    sessionExecutor.sendUserDictionaryCommand(
        new UserDictionaryCommand(UserDictionaryCommand.CommandType.GET_ENTRIES), this);
  }

  /** Lists the entries the engine answered with. */
  @Override
  public void onCompleted(Optional<Command> command, Optional<KeyEventInterface> triggeringKeyEvent) {
    // Keeps the answer's list itself; SessionExecutor always passes a present command to
    // callbacks.
    entries = command.get().getOutput().getUserDictionaryEntryList();
    entryAdapter.clear();
    for (UserDictionaryEntry entry : entries) {
      // Each row shows the reading, an arrow, then the word.
      entryAdapter.add(entry.getKey() + " \u2192 " + entry.getValue());
    }
  }

  /**
   * Asks for a reading and a word: a new entry when {@code position} is -1, otherwise the entry at
   * {@code position}, which can also be deleted.
   */
  private void showEntryDialog(int position) {
    // With a null root, the dialog supplies the layout parameters when it shows the view.
    View view = getLayoutInflater().inflate(R.layout.user_dictionary_tool_entry_dialog, null);
    EditText readingText = view.findViewById(R.id.user_dictionary_tool_reading);
    EditText wordText = view.findViewById(R.id.user_dictionary_tool_word);
    AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view)
        .setNegativeButton(R.string.user_dictionary_tool_cancel, null);
    if (position < 0) {
      builder.setTitle(R.string.user_dictionary_tool_add_title)
          .setPositiveButton(R.string.user_dictionary_tool_ok, (dialog, which) ->
              sendEntry(UserDictionaryCommand.CommandType.ADD_ENTRY, position, readingText, wordText));
    } else {
      // Prefills the fields with the entry as last listed, which position indexes.
      readingText.setText(entries.get(position).getKey());
      wordText.setText(entries.get(position).getValue());
      builder.setTitle(R.string.user_dictionary_tool_edit_title)
          .setPositiveButton(R.string.user_dictionary_tool_ok, (dialog, which) ->
              sendEntry(UserDictionaryCommand.CommandType.EDIT_ENTRY, position, readingText, wordText))
          .setNeutralButton(R.string.user_dictionary_tool_delete, (dialog, which) ->
              sessionExecutor.sendUserDictionaryCommand(new UserDictionaryCommand(
                  UserDictionaryCommand.CommandType.DELETE_ENTRY).setEntryIndex(position), this));
    }
    builder.show();
  }

  /** An entry needs both a reading and a word; otherwise nothing is sent. */
  private void sendEntry(UserDictionaryCommand.CommandType type, int position, EditText readingText,
                         EditText wordText) {
    String reading = readingText.getText().toString();
    String word = wordText.getText().toString();
    // If either field is empty, nothing is sent, though the dialog still closes and the typed text
    // is lost.
    if (reading.isEmpty() || word.isEmpty()) {
      return;
    }
    // The index goes with add requests too, as -1; the entry is the one to add, or what the entry
    // at that index becomes.
    sessionExecutor.sendUserDictionaryCommand(new UserDictionaryCommand(type)
        .setEntryIndex(position).setEntry(new UserDictionaryEntry(reading, word)), this);
  }
}
