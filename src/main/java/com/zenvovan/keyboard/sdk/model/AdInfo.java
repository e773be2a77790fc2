/*
 * Maps one database row of ad settings to an object. The Column interface gives each column's name
 * and type, with a third argument of 0 for the integer columns. getColumns lists them all, and the
 * constructor reads only a few of them from a Cursor into final fields exposed by getters.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;
import com.zenvovan.keyboard.sdk.util.CursorUtil;

import java.util.List;

/**
 * The single AdInfo row: the host's ad symbol and token, ad unit ids, the terms URLs and the ad
 * delivery rates from the config.
 */
public class AdInfo {

    /**
     * Constants in an interface are implicitly public, static and final, so each ColumnInfo is
     * created once and shared by getColumns and the constructor.
     */
    public interface Column {
        ColumnInfo SYMBOL = ColumnInfo.of("symbol", ColumnInfo.Type.TEXT);
        ColumnInfo TOKEN = ColumnInfo.of("token", ColumnInfo.Type.TEXT);
        ColumnInfo MEDIA_ID = ColumnInfo.of("media_id", ColumnInfo.Type.TEXT);
        ColumnInfo ZONE_ID = ColumnInfo.of("zone_id", ColumnInfo.Type.TEXT);
        ColumnInfo SDK_KEY = ColumnInfo.of("sdk_key", ColumnInfo.Type.TEXT);
        ColumnInfo UNIT_ID = ColumnInfo.of("unit_id", ColumnInfo.Type.TEXT);
        ColumnInfo Y_UNIT_ID = ColumnInfo.of("y_unit_id", ColumnInfo.Type.TEXT);
        ColumnInfo TERM_OF_USE_URL = ColumnInfo.of("term_of_use_url", ColumnInfo.Type.TEXT);
        ColumnInfo PRIVACY_POLICY_URL = ColumnInfo.of("privacy_policy_url", ColumnInfo.Type.TEXT);
        ColumnInfo IS_SERVER_PRESET_CUSTOM_THEME_USED = ColumnInfo.of("is_server_preset_custom_theme_used", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo IS_DEBUG = ColumnInfo.of("is_debug", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo MAIO_RATE = ColumnInfo.of("maio_rate", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo APP_LOVIN_RATE = ColumnInfo.of("app_lovin_rate", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo AD_ID = ColumnInfo.of("ad_id", ColumnInfo.Type.TEXT);
        ColumnInfo AD_GENERATION_RATE = ColumnInfo.of("ad_generation_rate", ColumnInfo.Type.INTEGER, 0);
    }

    private final String symbol;
    private final String token;
    private final String termOfUseURL;
    private final String privacyPolicyURL;
    private final boolean debug;

    /**
     * Only the symbol, the token, both URLs and the debug flag are read. The ad unit ids, the
     * rates and the theme flag stay in the table but have no field here.
     */
    public AdInfo(Cursor cursor) {
        this.symbol = CursorUtil.getString(Column.SYMBOL, cursor);
        this.token = CursorUtil.getString(Column.TOKEN, cursor);
        this.termOfUseURL = CursorUtil.getString(Column.TERM_OF_USE_URL, cursor);
        this.privacyPolicyURL = CursorUtil.getString(Column.PRIVACY_POLICY_URL, cursor);
        // The debug flag comes from the INTEGER column is_debug, read through
        // CursorUtil.getBoolean.
        this.debug = CursorUtil.getBoolean(Column.IS_DEBUG, cursor);
    }

    /**
     * Returns a new mutable list on each call, in declaration order, so callers may change it
     * without affecting others. It covers all fifteen columns, including those the constructor
     * ignores.
     */
    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(Column.SYMBOL, Column.TOKEN, Column.MEDIA_ID, Column.ZONE_ID, Column.SDK_KEY, Column.UNIT_ID,
                Column.Y_UNIT_ID, Column.TERM_OF_USE_URL, Column.PRIVACY_POLICY_URL, Column.IS_SERVER_PRESET_CUSTOM_THEME_USED,
                Column.IS_DEBUG, Column.MAIO_RATE, Column.APP_LOVIN_RATE, Column.AD_ID, Column.AD_GENERATION_RATE);
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getToken() {
        return this.token;
    }

    public String getTermOfUseURL() {
        return this.termOfUseURL;
    }

    public String getPrivacyPolicyURL() {
        return this.privacyPolicyURL;
    }

    public boolean isDebug() {
        return this.debug;
    }
}
