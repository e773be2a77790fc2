/*
 * A named theme genre with its CustomTheme list, which starts empty.
 */
package com.zenvovan.keyboard.sdk.model;

import java.util.ArrayList;
import java.util.List;

public final class CustomThemeGenre {

    public List<CustomTheme> customThemes = new ArrayList();
    public String name;
}
