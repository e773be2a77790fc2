/*
 * Plain Java holders for the requests and answers exchanged with the conversion engine. A caller
 * builds an Input with chained setters and wraps it in a Command with a null Output. A
 * SessionHandler then returns a Command carrying the engine's Output. SessionExecutor fills in the
 * session id on key and session-command inputs before sending. Every setter returns its own object
 * so one expression can build a whole request, and the list getters hand out the live lists rather
 * than copies.
 */
package com.zenvovan.keyboard.sdk.mozc.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Command messages of the conversion engine: a request ({@link Input}) and the engine's answer
 * ({@link Output}), carried together in a {@link Command}.
 */
public final class ProtoCommands {

  private ProtoCommands() {
  }

  /** A key press: a character code, or a special key. */
  public static final class KeyEvent {
    public enum SpecialKey {
      BACKSPACE,
      ENTER,
    }

    /**
     * -1 marks no key code, so a key event may carry a special key alone.
     */
    private int keyCode = -1;
    private SpecialKey specialKey;

    public KeyEvent setKeyCode(int keyCode) {
      this.keyCode = keyCode;
      return this;
    }

    public KeyEvent setSpecialKey(SpecialKey specialKey) {
      this.specialKey = specialKey;
      return this;
    }

    public boolean hasKeyCode() {
      // 0 counts as a set key code; only negative values read as none.
      return keyCode >= 0;
    }

    public int getKeyCode() {
      return keyCode;
    }

    public SpecialKey getSpecialKey() {
      return specialKey;
    }
  }

  /** A command on the session's composition. */
  public static final class SessionCommand {
    public enum CommandType {
      SUBMIT,
      RESET_CONTEXT,
    }

    /**
     * Final, so each command type needs its own object.
     */
    private final CommandType type;

    public SessionCommand(CommandType type) {
      this.type = type;
    }

    public CommandType getType() {
      return type;
    }
  }

  /** Entries the engine keeps for the client, such as the symbol history, by storage type. */
  public static final class GenericStorageEntry {
    public enum StorageType {
      SYMBOL_HISTORY,
      EMOTICON_HISTORY,
      EMOJI_HISTORY,
    }

    private StorageType type;
    private String key;
    /**
     * Several values may be kept under one key, in the order added.
     */
    private final List<String> value = new ArrayList<>();

    public GenericStorageEntry setType(StorageType type) {
      this.type = type;
      return this;
    }

    public GenericStorageEntry setKey(String key) {
      this.key = key;
      return this;
    }

    public GenericStorageEntry addValue(String value) {
      this.value.add(value);
      return this;
    }

    public StorageType getType() {
      return type;
    }

    public String getKey() {
      return key;
    }

    /**
     * The list itself, so changes made through it change this entry.
     */
    public List<String> getValueList() {
      return value;
    }
  }

  /** A word of the user dictionary: its reading (key) and the word itself (value). */
  public static final class UserDictionaryEntry {
    private final String key;
    private final String value;

    public UserDictionaryEntry(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }
  }

  /** A request on the user dictionary: list its entries, or add, edit or delete one. */
  public static final class UserDictionaryCommand {
    public enum CommandType {
      GET_ENTRIES,
      ADD_ENTRY,
      EDIT_ENTRY,
      DELETE_ENTRY,
    }

    private final CommandType type;
    /**
     * 0 until set.
     */
    private int entryIndex;
    private UserDictionaryEntry entry;

    public UserDictionaryCommand(CommandType type) {
      this.type = type;
    }

    /** The position of the entry to edit or delete, as listed. */
    public UserDictionaryCommand setEntryIndex(int entryIndex) {
      this.entryIndex = entryIndex;
      return this;
    }

    /** The entry to add, or what the edited entry becomes. */
    public UserDictionaryCommand setEntry(UserDictionaryEntry entry) {
      this.entry = entry;
      return this;
    }

    public CommandType getType() {
      return type;
    }

    public int getEntryIndex() {
      return entryIndex;
    }

    public UserDictionaryEntry getEntry() {
      return entry;
    }
  }

  /** A request to the engine. Session requests carry the session id. */
  public static final class Input {
    public enum CommandType {
      CREATE_SESSION,
      SEND_KEY,
      SEND_COMMAND,
      CLEAR_USER_HISTORY,
      CLEAR_USER_PREDICTION,
      CLEAR_STORAGE,
      INSERT_TO_STORAGE,
      READ_ALL_FROM_STORAGE,
      SEND_USER_DICTIONARY_COMMAND,
    }

    /** Where and how a software key was touched; passed on with the key as it came. */
    public static final class TouchEvent {
    }

    /**
     * Null until setType is called; SessionExecutor reads it to decide whether the request needs a
     * session id.
     */
    private CommandType type;
    /**
     * Session id, 0 until set; SessionExecutor treats 0 as no session yet.
     */
    private long id;
    private KeyEvent key;
    private SessionCommand command;
    private GenericStorageEntry storageEntry;
    private UserDictionaryCommand userDictionaryCommand;
    /**
     * Kept in the order addAllTouchEvents appends them.
     */
    private final List<TouchEvent> touchEvents = new ArrayList<>();

    public Input setType(CommandType type) {
      this.type = type;
      return this;
    }

    public Input setId(long id) {
      this.id = id;
      return this;
    }

    public Input setKey(KeyEvent key) {
      this.key = key;
      return this;
    }

    public Input setCommand(SessionCommand command) {
      this.command = command;
      return this;
    }

    public Input setStorageEntry(GenericStorageEntry storageEntry) {
      this.storageEntry = storageEntry;
      return this;
    }

    public Input setUserDictionaryCommand(UserDictionaryCommand userDictionaryCommand) {
      this.userDictionaryCommand = userDictionaryCommand;
      return this;
    }

    public Input addAllTouchEvents(List<TouchEvent> touchEvents) {
      // A null list throws NullPointerException, which is why SessionExecutor checks for null
      // first.
      this.touchEvents.addAll(touchEvents);
      return this;
    }

    public CommandType getType() {
      return type;
    }

    public long getId() {
      return id;
    }

    public KeyEvent getKey() {
      return key;
    }

    public SessionCommand getCommand() {
      return command;
    }

    public GenericStorageEntry getStorageEntry() {
      return storageEntry;
    }

    public UserDictionaryCommand getUserDictionaryCommand() {
      return userDictionaryCommand;
    }
  }

  /** One part of the composition. */
  public static final class Segment {
    private final String value;

    public Segment(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /** The composition that is being typed and not yet committed. */
  public static final class Preedit {
    private final List<Segment> segment = new ArrayList<>();

    public Preedit addSegment(Segment segment) {
      this.segment.add(segment);
      return this;
    }

    public int getSegmentCount() {
      return segment.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getSegmentCount() - 1.
     */
    public Segment getSegment(int index) {
      return segment.get(index);
    }
  }

  /** Text the engine has committed. */
  public static final class Result {
    private final String value;

    public Result(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /** The engine's answer. Parts it does not give are null. */
  public static final class Output {
    /**
     * For a CREATE_SESSION request, SessionExecutor reads the new session's id from here.
     */
    private long id;
    private Preedit preedit;
    private Result result;
    private ProtoCandidates.CandidateList allCandidateWords;
    private GenericStorageEntry storageEntry;
    /**
     * Starts empty rather than null, so an answer without dictionary entries gives an empty list.
     */
    private final List<UserDictionaryEntry> userDictionaryEntry = new ArrayList<>();

    public Output setId(long id) {
      this.id = id;
      return this;
    }

    public Output setPreedit(Preedit preedit) {
      this.preedit = preedit;
      return this;
    }

    public Output setResult(Result result) {
      this.result = result;
      return this;
    }

    public Output setAllCandidateWords(ProtoCandidates.CandidateList allCandidateWords) {
      this.allCandidateWords = allCandidateWords;
      return this;
    }

    public Output setStorageEntry(GenericStorageEntry storageEntry) {
      this.storageEntry = storageEntry;
      return this;
    }

    public Output addUserDictionaryEntry(UserDictionaryEntry entry) {
      userDictionaryEntry.add(entry);
      return this;
    }

    public long getId() {
      return id;
    }

    public Preedit getPreedit() {
      return preedit;
    }

    public Result getResult() {
      return result;
    }

    /**
     * Lets callers tell a missing candidate list from an empty one.
     */
    public boolean hasAllCandidateWords() {
      return allCandidateWords != null;
    }

    public ProtoCandidates.CandidateList getAllCandidateWords() {
      return allCandidateWords;
    }

    public GenericStorageEntry getStorageEntry() {
      return storageEntry;
    }

    /** The user dictionary's entries after a user dictionary command, in order. */
    public List<UserDictionaryEntry> getUserDictionaryEntryList() {
      // The list itself, not a copy; UserDictionaryToolActivity keeps it as its entries.
      return userDictionaryEntry;
    }
  }

  /** A request and, once evaluated, the engine's answer to it. */
  public static final class Command {
    private final Input input;
    /**
     * Null in a request a caller builds; the command the engine returns carries the output.
     */
    private final Output output;

    public Command(Input input, Output output) {
      this.input = input;
      this.output = output;
    }

    public Input getInput() {
      return input;
    }

    public Output getOutput() {
      return output;
    }
  }
}
