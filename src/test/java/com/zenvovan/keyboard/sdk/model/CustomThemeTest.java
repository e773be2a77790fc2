/*
 * Checks that a theme converted from a server preset survives a Jackson round trip in the shape
 * the host sends back, and that CustomTheme also reads the alternate field names used by preview
 * JSON. The first half serialises a one-genre list, takes the first theme from the tree and reads
 * it back, so the names CustomTheme writes must be the names it reads.
 */
package com.zenvovan.keyboard.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeTest {

    @Test
    public void serverThemeRoundTripsThroughJackson() throws Exception {
        PresetCustomTheme preset = new PresetCustomTheme();
        preset.key = "p1";
        preset.name = "Sky";
        preset.textColor = "#FF112233";
        preset.lineColor = "#445566";
        preset.backgroundImage = "http://127.0.0.1/bg.png";
        preset.thumbnailImage = "http://127.0.0.1/tn.png";
        preset.setTypeface("x");
        CustomThemeGenre genre = new CustomThemeGenre();
        genre.name = "g";
        genre.customThemes.add(CustomThemeUtil.convertFromPreset(preset));
        // The bridge writes the genres; the host sends one theme back.
        String json = new ObjectMapper().writeValueAsString(Collections.singletonList(genre));
        // The walk down index 0 and "customThemes" ties the test to the JSON field name of the
        // genre's theme list.
        String themeJson = new ObjectMapper().writeValueAsString(new ObjectMapper().readTree(json).get(0).get("customThemes").get(0));
        CustomTheme theme = new ObjectMapper().readValue(themeJson, CustomTheme.class);
        assertEquals("p1", theme.getId());
        assertEquals("Sky", theme.getName());
        assertEquals(0xFF112233, theme.getTextColor());
        assertEquals(0xFF445566, theme.getLineColor());
        assertEquals("fonts/x-compressed.ttf", theme.getTypeface());
        assertEquals("http://127.0.0.1/bg.png", theme.getBackgroundImageUrl());
        // A theme that came from a preset is flagged as a preset that is not on the database. It
        // also gets default transparency 255 and key background set id 0.
        assertTrue(theme.isPreset());
        assertFalse(theme.isOnDb());
        assertEquals(255, theme.getTransparency());
        assertEquals(0, theme.getKeyBackgroundSet().getId());

        // The preview JSON names text colour and brightness fontColor and bright.
        CustomTheme preview = new ObjectMapper().readValue("{\"id\": \"u\", \"path\": \"/x\", \"selected\": true, \"keyBackgroundSetID\" : 42,"
                + "\"fontColor\": -16777216, \"bright\": 5, \"onDb\": true}", CustomTheme.class);
        // Value set through the fontColor key is returned by getTextColor, and bright feeds
        // getBrightness.
        assertEquals(-16777216, preview.getTextColor());
        assertEquals(5, preview.getBrightness());
        assertTrue(preview.getSelected());
        assertTrue(preview.isOnDb());
        assertFalse(preview.isPreset());
        // A keyBackgroundSetID of 42 in this JSON still leaves getKeyBackgroundSet null.
        assertNull(preview.getKeyBackgroundSet());
    }
}
