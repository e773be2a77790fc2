/*
 * Holds the production and staging API base URLs and the endpoint paths. Each path starts with a
 * slash and each base has no trailing slash, so a path joins directly onto either base.
 */
package com.norbemex.sdk.net;

public final class PoikeyHTTPClientKt {
    public static final String ANYPOINT = "/get/anypoint";
    public static final String EVENTS = "/events";
    public static final String FORCE_UPDATE_MAINTENANCE = "/force_update_maintenance";
    public static final String GACHA = "/gacha_details";
    public static final String GACHAPOINT = "/gachapoint";
    public static final String MODALS = "/modals";
    public static final String PRD_BASE_URL = "https://a.adservice.example/api";
    public static final String START_KEYBOARD = "/keyboard_startup";
    public static final String STG_BASE_URL = "https://stg.adservice.example/api";
}
