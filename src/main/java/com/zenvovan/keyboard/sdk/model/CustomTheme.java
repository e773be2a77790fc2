package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;
import com.zenvovan.keyboard.sdk.util.CursorUtil;

import java.io.Serializable;
import java.util.List;

/**
 * One keyboard theme: a row of the CustomTheme table, and the object handed between screens
 * (Serializable) and to the host as JSON (Jackson, through the fields). Its images live in
 * files under the theme's directory, not here. name and the image URLs come from the server
 * preset and are not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CustomTheme implements Serializable {

    public enum Type {
        USER_IMAGE(0),
        PRESET_IMAGE(1);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        static Type of(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return USER_IMAGE;
        }
    }

    public enum Sort {
        ASCENDING("ASC");

        private final String sort;

        Sort(String sort) {
            this.sort = sort;
        }

        public String getSort() {
            return this.sort;
        }
    }

    public interface Column {
        ColumnInfo ID = ColumnInfo.primaryOf("id", ColumnInfo.Type.TEXT);
        ColumnInfo SELECTED = ColumnInfo.of("selected", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo TEXT_COLOR = ColumnInfo.of("text_color", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo LINE_COLOR = ColumnInfo.of("line_color", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo TYPEFACE = ColumnInfo.of("typeface", ColumnInfo.Type.TEXT);
        ColumnInfo TYPE = ColumnInfo.of("type", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo BRIGHTNESS = ColumnInfo.of("brightness", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo BLUR = ColumnInfo.of("blur", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo FONT_SIZE = ColumnInfo.of("font_size", ColumnInfo.Type.INTEGER, 100);
        ColumnInfo KEY_BACKGROUND_SET_ID = ColumnInfo.of("key_background_set_id", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo KEY_INTERACTIVE_SET_ID = ColumnInfo.of("key_interactive_set_id", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo TRANSPARENCY = ColumnInfo.of("transparency", ColumnInfo.Type.INTEGER, 255);
        ColumnInfo CREATED = ColumnInfo.of("created", ColumnInfo.Type.INTEGER, 0L);
        ColumnInfo MODIFIED = ColumnInfo.of("modified", ColumnInfo.Type.INTEGER, 0L);
    }

    private String id;
    private String name;
    @JsonAlias("fontColor")
    private int textColor;
    private int lineColor;
    private String typeface;
    private Type type = Type.USER_IMAGE;
    @JsonAlias("bright")
    private int brightness;
    private int blur;
    private int fontSize = 100;
    private int transparency = 255;
    private int keyBackgroundSetID;
    private int keyInteractiveSetID;
    private boolean selected;
    private boolean onDb;
    private String backgroundImageUrl;
    private String thumbnailImageUrl;

    /**
     * For Jackson.
     */
    public CustomTheme() {
    }

    public CustomTheme(String id, int textColor, int lineColor, String typeface, int brightness, int blur, int keyBackgroundSetID, int fontSize, boolean selected, int keyInteractiveSetID, int transparency) {
        this.id = id;
        this.textColor = textColor;
        this.lineColor = lineColor;
        this.typeface = typeface;
        this.brightness = brightness;
        this.blur = blur;
        this.keyBackgroundSetID = keyBackgroundSetID;
        this.fontSize = fontSize;
        this.selected = selected;
        this.keyInteractiveSetID = keyInteractiveSetID;
        this.transparency = transparency;
    }

    /**
     * The same, for values read back from the database.
     */
    public CustomTheme(String id, int textColor, int lineColor, String typeface, int brightness, int blur, int keyBackgroundSetID, int fontSize, boolean selected, int keyInteractiveSetID, int transparency, boolean onDb) {
        this(id, textColor, lineColor, typeface, brightness, blur, keyBackgroundSetID, fontSize, selected, keyInteractiveSetID, transparency);
        this.onDb = onDb;
    }

    public CustomTheme(Cursor cursor) {
        this(CursorUtil.getString(Column.ID, cursor),
                CursorUtil.getInt(Column.TEXT_COLOR, cursor),
                CursorUtil.getInt(Column.LINE_COLOR, cursor),
                CursorUtil.getString(Column.TYPEFACE, cursor),
                CursorUtil.getInt(Column.BRIGHTNESS, cursor),
                CursorUtil.getInt(Column.BLUR, cursor),
                CursorUtil.getInt(Column.KEY_BACKGROUND_SET_ID, cursor),
                CursorUtil.getInt(Column.FONT_SIZE, cursor),
                CursorUtil.getBoolean(Column.SELECTED, cursor),
                CursorUtil.getInt(Column.KEY_INTERACTIVE_SET_ID, cursor),
                CursorUtil.getInt(Column.TRANSPARENCY, cursor),
                true);
        this.type = Type.of(CursorUtil.getInt(Column.TYPE, cursor));
    }

    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(Column.ID, Column.SELECTED, Column.TEXT_COLOR, Column.LINE_COLOR, Column.TYPEFACE, Column.TYPE,
                Column.BRIGHTNESS, Column.BLUR, Column.FONT_SIZE, Column.KEY_BACKGROUND_SET_ID, Column.KEY_INTERACTIVE_SET_ID,
                Column.TRANSPARENCY, Column.CREATED, Column.MODIFIED);
    }

    /**
     * A stored preset theme takes what only the server knows: its name and image URLs.
     */
    public void mergePreset(PresetCustomTheme presetCustomTheme) {
        this.name = presetCustomTheme.name;
        this.backgroundImageUrl = presetCustomTheme.backgroundImage;
        this.thumbnailImageUrl = presetCustomTheme.thumbnailImage;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getLineColor() {
        return this.lineColor;
    }

    public String getTypeface() {
        return this.typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public int getBlur() {
        return this.blur;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public int getTransparency() {
        return this.transparency;
    }

    public int getKeyBackgroundSetID() {
        return this.keyBackgroundSetID;
    }

    public int getKeyInteractiveSetID() {
        return this.keyInteractiveSetID;
    }

    /**
     * Null for an id outside the catalogue.
     */
    @JsonIgnore
    public KeyBackgroundSet getKeyBackgroundSet() {
        return this.keyBackgroundSetID >= 0 && this.keyBackgroundSetID < KeyBackgroundSet.set.size() ? KeyBackgroundSet.set.get(this.keyBackgroundSetID) : null;
    }

    @JsonIgnore
    public InteractiveImageSet getInteractiveImageSet() {
        return this.keyInteractiveSetID >= 0 && this.keyInteractiveSetID < InteractiveImageSet.set.size() ? InteractiveImageSet.set.get(this.keyInteractiveSetID) : null;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isOnDb() {
        return this.onDb;
    }

    /**
     * A theme made from a server preset, or stored from one.
     */
    public boolean isPreset() {
        return this.type == Type.PRESET_IMAGE;
    }

    public String getBackgroundImageUrl() {
        return this.backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getThumbnailImageUrl() {
        return this.thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }
}
