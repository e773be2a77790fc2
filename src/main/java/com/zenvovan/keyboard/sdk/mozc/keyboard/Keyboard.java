/*
 * Builds key lists from fixed label tables and gives each key a pixel rectangle. The constructor
 * picks the rows with rowsOf, splits the height into equal row bands, and shares each row's width
 * among its keys in proportion to weight. Key objects are created new for each Keyboard and their
 * bounds are set there, so every Keyboard owns its keys. The rows list is unmodifiable but each
 * key's Rect is not. getKeys flattens the rows in order, and that is also the order used for
 * hit-testing and drawing.
 */
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A software keyboard laid out for one size: rows of keys with their labels, each key given its
 * rectangle. Rows share the height equally; the keys of a row share its width by weight.
 */
public class Keyboard {

  /**
   * What a keyboard shows. Each specification picks its key layout in {@link #rowsOf}.
   */
  public enum KeyboardSpecification {
    TWELVE_KEY_TOGGLE_KANA,
    TWELVE_KEY_TOGGLE_ALPHABET,
    TWELVE_KEY_TOGGLE_QWERTY_ALPHABET,
    TWELVE_KEY_FLICK_KANA,
    TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE,
    TWELVE_KEY_FLICK_ALPHABET,
    TWELVE_KEY_TOGGLE_FLICK_KANA,
    TWELVE_KEY_TOGGLE_FLICK_KANA_NO_FLICK_GUIDE,
    TWELVE_KEY_TOGGLE_FLICK_ALPHABET,
    QWERTY_KANA,
    QWERTY_ALPHABET,
    QWERTY_ALPHABET_NUMBER,
    GODAN_KANA,
  }

  /**
   * One key: its label, the flick guide drawn around it (null when none is shown), whether it is a
   * function key (drawn with the function key background), and where it sits.
   */
  public static class Key {
    public final String label;
    public final String flickGuide;
    public final boolean isFunction;
    /**
     * The key's share of its row's width: character keys use 2 or 3, function keys 2, 3 or 5, and
     * the space key 8.
     */
    public final int weight;
    /**
     * Filled in by the Keyboard constructor.
     */
    public final Rect bounds = new Rect();

    Key(String label, String flickGuide, boolean isFunction, int weight) {
      this.label = label;
      this.flickGuide = flickGuide;
      this.isFunction = isFunction;
      this.weight = weight;
    }
  }

  public final KeyboardSpecification specification;
  public final List<List<Key>> rows;

  public Keyboard(KeyboardSpecification specification, int width, int height) {
    this.specification = specification;
    this.rows = Collections.unmodifiableList(rowsOf(specification));
    int rowCount = rows.size();
    for (int r = 0; r < rowCount; ++r) {
      List<Key> row = rows.get(r);
      // Every row built here has keys with positive weights, so totalWeight is never zero.
      int totalWeight = 0;
      for (Key key : row) {
        totalWeight += key.weight;
      }
      // Edges come from integer division of running positions, so rows cover the height with no
      // gap or overlap; e.g. height 250 with 4 rows gives 0-62, 62-125, 125-187 and 187-250.
      int top = height * r / rowCount;
      int bottom = height * (r + 1) / rowCount;
      int weightSoFar = 0;
      for (Key key : row) {
        // Adjacent keys share an edge and the last key ends exactly at width; e.g. weights
        // 2,3,3,3,2 (total 13) in 1080 px give 0-166, 166-415, 415-664, 664-913 and 913-1080.
        int left = width * weightSoFar / totalWeight;
        weightSoFar += key.weight;
        key.bounds.set(left, top, width * weightSoFar / totalWeight, bottom);
      }
    }
  }

  /** All keys, row by row. */
  public List<Key> getKeys() {
    List<Key> keys = new ArrayList<>();
    for (List<Key> row : rows) {
      keys.addAll(row);
    }
    return keys;
  }

  private static List<List<Key>> rowsOf(KeyboardSpecification specification) {
    // Toggle and flick specifications share one layout and differ only in whether the kana flick
    // guide is drawn; the twelve-key qwerty alphabet gets the full qwerty rows, and default takes
    // any constant not listed.
    switch (specification) {
      case TWELVE_KEY_FLICK_KANA:
      case TWELVE_KEY_TOGGLE_FLICK_KANA:
        return twelveKeyKana(true);
      case TWELVE_KEY_TOGGLE_KANA:
      case TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE:
      case TWELVE_KEY_TOGGLE_FLICK_KANA_NO_FLICK_GUIDE:
        return twelveKeyKana(false);
      case TWELVE_KEY_TOGGLE_ALPHABET:
      case TWELVE_KEY_FLICK_ALPHABET:
      case TWELVE_KEY_TOGGLE_FLICK_ALPHABET:
        return twelveKeyAlphabet();
      case QWERTY_KANA:
        return qwerty("ー", "、", "空白", "。");
      case TWELVE_KEY_TOGGLE_QWERTY_ALPHABET:
      case QWERTY_ALPHABET:
        return qwerty("'", ",", "space", ".");
      case QWERTY_ALPHABET_NUMBER:
        return qwertyNumber();
      case GODAN_KANA:
      default:
        return godanKana();
    }
  }

  /**
   * Each entry is a centre label and the guide string drawn above it, with null meaning no guide;
   * twelve entries, read in rows of three by twelveKeys.
   */
  private static final String[][] KANA = {
      {"あ", "いうえお"}, {"か", "きくけこ"}, {"さ", "しすせそ"},
      {"た", "ちつてと"}, {"な", "にぬねの"}, {"は", "ひふへほ"},
      {"ま", "みむめも"}, {"や", "「ゆ」よ"}, {"ら", "りるれろ"},
      {"゛゜小", null}, {"わ", "をんー"}, {"、。?!", "。?!"},
  };

  private static List<List<Key>> twelveKeyKana(boolean flickGuide) {
    // Works on a copy, so the shared KANA table stays unchanged when the guides are dropped.
    String[][] center = new String[KANA.length][];
    for (int i = 0; i < KANA.length; ++i) {
      center[i] = new String[] {KANA[i][0], flickGuide ? KANA[i][1] : null};
    }
    return twelveKeys(center);
  }

  private static List<List<Key>> twelveKeyAlphabet() {
    // Alphabet keys never carry a flick guide.
    String[] labels = {"@#/&_", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "a/A",
        "'\"()", ".,?!"};
    String[][] center = new String[labels.length][];
    for (int i = 0; i < labels.length; ++i) {
      center[i] = new String[] {labels[i], null};
    }
    return twelveKeys(center);
  }

  /** Four rows: a function key, three character keys, a function key. */
  private static List<List<Key>> twelveKeys(String[][] center) {
    String[] left = {"←", "☆123", "ABC", "あA"};
    String[] right = {"⌫", "→", "空白", "改行"};
    List<List<Key>> rows = new ArrayList<>();
    for (int r = 0; r < 4; ++r) {
      List<Key> row = new ArrayList<>();
      row.add(new Key(left[r], null, true, 2));
      for (int c = 0; c < 3; ++c) {
        // center needs at least 12 entries; row r takes entries 3r to 3r+2, e.g. row 1 takes
        // entries 3, 4 and 5.
        String[] key = center[r * 3 + c];
        row.add(new Key(key[0], key[1], false, 3));
      }
      row.add(new Key(right[r], null, true, 2));
      rows.add(row);
    }
    return rows;
  }

  private static List<List<Key>> qwerty(String extra, String comma, String space, String period) {
    // Every row totals weight 20 (10x2; 9x2+2; 3+7x2+3; 3+2+8+2+5), so keys of equal weight line
    // up across rows.
    List<List<Key>> rows = new ArrayList<>();
    rows.add(characterRow("qwertyuiop".split("")));
    List<Key> second = characterRow("asdfghjkl".split(""));
    second.add(new Key(extra, null, false, 2));
    rows.add(second);
    List<Key> third = new ArrayList<>();
    third.add(new Key("⇧", null, true, 3));
    third.addAll(characterRow("zxcvbnm".split("")));
    third.add(new Key("⌫", null, true, 3));
    rows.add(third);
    rows.add(bottomRow(comma, space, period));
    return rows;
  }

  /**
   * Same row shape and weight totals as qwerty, with digits and symbols; its left function key
   * sends the alt code in KeyboardView.getKeyCode.
   */
  private static List<List<Key>> qwertyNumber() {
    List<List<Key>> rows = new ArrayList<>();
    rows.add(characterRow("1234567890".split("")));
    rows.add(characterRow(new String[] {"@", "#", "$", "%", "&", "-", "+", "(", ")", "/"}));
    List<Key> third = new ArrayList<>();
    third.add(new Key("=\\<", null, true, 3));
    third.addAll(characterRow(new String[] {"*", "\"", "'", ":", ";", "!", "?"}));
    third.add(new Key("⌫", null, true, 3));
    rows.add(third);
    rows.add(bottomRow(",", "space", "."));
    return rows;
  }

  /**
   * Comma, space and period are character keys and are drawn with the regular background; the mode
   * and enter keys are function keys.
   */
  private static List<Key> bottomRow(String comma, String space, String period) {
    List<Key> row = new ArrayList<>();
    row.add(new Key("?123", null, true, 3));
    row.add(new Key(comma, null, false, 2));
    row.add(new Key(space, null, false, 8));
    row.add(new Key(period, null, false, 2));
    row.add(new Key("改行", null, true, 5));
    return row;
  }

  /** Five rows: a function key, the vowel, two consonant keys, a function key. */
  private static List<List<Key>> godanKana() {
    String[] left = {"←", "→", "☆123", "ABC", "あA"};
    String[] vowels = {"あ", "い", "う", "え", "お"};
    String[] consonants1 = {"K", "S", "T", "N", "゛゜"};
    String[] consonants2 = {"H", "M", "Y", "R", "W"};
    String[] right = {"⌫", "空白", "、。", "小", "改行"};
    List<List<Key>> rows = new ArrayList<>();
    // Weights 2,3,3,3,2 match the twelve-key rows, so both layouts have the same column widths at
    // the same size.
    for (int r = 0; r < 5; ++r) {
      List<Key> row = new ArrayList<>();
      row.add(new Key(left[r], null, true, 2));
      row.add(new Key(vowels[r], null, false, 3));
      row.add(new Key(consonants1[r], null, false, 3));
      row.add(new Key(consonants2[r], null, false, 3));
      row.add(new Key(right[r], null, true, 2));
      rows.add(row);
    }
    return rows;
  }

  private static List<Key> characterRow(String[] labels) {
    List<Key> row = new ArrayList<>();
    for (String label : labels) {
      // Every plain character key has weight 2 and no guide.
      row.add(new Key(label, null, false, 2));
    }
    return row;
  }
}
