/*
 * Builds the list of preset theme genres from a JSON payload. Stored preset-image themes whose id
 * matches a preset key are reused, and the other presets are converted. Jackson maps the JSON into
 * PresetCustomThemeGenre entries, and each one becomes a CustomThemeGenre whose themes keep the
 * preset order. Keys from genres whose name contains the dynamic genre name are also saved to
 * preferences. The caller gets true with the genres, or false with null on a failed fetch, a
 * missing databaseManager or either caught parse error.
 */
package com.zenvovan.keyboard.sdk

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.model.CustomThemeGenre
import com.zenvovan.keyboard.sdk.model.PresetCustomTheme
import com.zenvovan.keyboard.sdk.model.PresetCustomThemeGenre
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.norbemex.sdk.AdManager
import org.msgpack.core.MessageTypeCastException

class PresetThemesCallback(private val mCallback: KeyboardSDK.GetPresetCustomThemeCallback, private val mSDK: KeyboardSDK) : AdManager.GetPresetCustomThemeCallback {

    override fun onComplete(success: Boolean, json: String?) {
        if (success.not()) {
            mCallback.onComplete(false, null)
            return
        }

        val mapper = ObjectMapper()
        try {
            // Jackson throws JsonProcessingException on malformed or mismatched JSON, which the
            // catch below handles.
            val presetThemesGenres = mapper.readValue(json, Array<PresetCustomThemeGenre>::class.java)
            val dynamicGenreName = "ダイナミック"
            // Read once, before the loop, so every preset is matched against the same stored list;
            // null here means databaseManager is absent.
            val customThemes = mSDK.databaseManager?.getCustomThemes(CustomTheme.Type.PRESET_IMAGE, CustomTheme.Sort.ASCENDING)
            if (customThemes == null) {
                mCallback.onComplete(false, null)
                return
            }

                val themeGenres = ArrayList<CustomThemeGenre>()
                for (presetThemesGenre in presetThemesGenres) {
                    val themeGenre = CustomThemeGenre()
                    themeGenre.name = presetThemesGenre.name
                    themeGenre.customThemes = arrayListOf<CustomTheme>()
                    // A genre whose preset list is null is skipped by continue before
                    // themeGenres.add, so it is left out of the result entirely.
                    val presetThemes: Array<PresetCustomTheme> = presetThemesGenre.presetCustomThemes ?: continue
                    val presetThemeKeys = arrayListOf<String>()
                    for (presetTheme in presetThemes) {
                        // Keys are collected only in genres whose name contains dynamicGenreName,
                        // and null keys are dropped.
                        if (themeGenre.name?.contains(dynamicGenreName) == true) {
                            val key = presetTheme.key
                            if (key != null) {
                                presetThemeKeys.add(key)
                            }
                        }
                        // The first stored theme whose id equals the preset key is reused, merged
                        // with the preset, instead of a fresh conversion from convertFromPreset.
                        val current = customThemes.find { presetTheme.key == it.id }

                        if (current != null) {
                            current.mergePreset(presetTheme)
                            themeGenre.customThemes?.add(current)
                        } else {
                            themeGenre.customThemes?.add(CustomThemeUtil.convertFromPreset(presetTheme))
                        }
                    }

                    // Preferences are written once for each genre that yielded keys, and never
                    // when the SDK context is null.
                    if (presetThemeKeys.size != 0){
                        mSDK.context?.let { mSDK.saveListToPrefs(it, presetThemeKeys) }
                    }

                    themeGenres.add(themeGenre)
                }

                mCallback.onComplete(true, themeGenres)
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
                mCallback.onComplete(false, null)
            } catch (e: MessageTypeCastException) {
                e.printStackTrace()
                mCallback.onComplete(false, null)
            }
        }
    }
