/*
 * Describes one SQLite column as an immutable value, and the database helper turns each one into a
 * column clause of a CREATE TABLE or ALTER TABLE ADD COLUMN statement. Instances come only from
 * the static factories, which fix the combinations of primary, nullable and default.
 */
package com.zenvovan.keyboard.sdk.database;

public class ColumnInfo {
  /**
   * The constant names are written verbatim as the SQL column type, so each must stay a valid
   * SQLite type name.
   */
  public enum Type {
    TEXT,
    NUMERIC,
    INTEGER,
    REAL,
    BLOB
  }

  private final String name;

  private final Type type;

  private final Object defaultValue;

  private final boolean primary;

  private final boolean nullable;

  private ColumnInfo(String name, Type type, Object defaultValue, boolean primary, boolean nullable) {
    this.name = name;
    this.type = type;
    this.defaultValue = defaultValue;
    this.primary = primary;
    this.nullable = nullable;
  }

  public static ColumnInfo of(String name, Type type) {
    return new ColumnInfo(name, type, null, false, true);
  }

  public static ColumnInfo of(String name, Type type, boolean nullable) {
    return new ColumnInfo(name, type, null, false, nullable);
  }

  /**
   * Giving a default also makes the column NOT NULL, so rows that already exist take that value
   * when the column is added to a populated table.
   */
  public static ColumnInfo of(String name, Type type, Object defaultValue) {
    return new ColumnInfo(name, type, defaultValue, false, false);
  }

  public static ColumnInfo primaryOf(String name, Type type) {
    return new ColumnInfo(name, type, null, true, false);
  }

  public Object getDefaultValue() {
    return this.defaultValue;
  }

  public String getName() {
    return this.name;
  }

  public Type getType() {
    return this.type;
  }

  public boolean isNullable() {
    return this.nullable;
  }

  public boolean isPrimary() {
    return this.primary;
  }

  @Override
  public String toString() {
    return "ColumnInfo(name=" + this.getName() + ", type=" + this.getType() + ", defaultValue=" + this.getDefaultValue() + ", " + "isPrimary=" + this.isPrimary() + ", nullable=" + this.isNullable() + ')';
  }
}
