/*
 * Maps SDK model objects to data for Flutter, with kind choosing the input type. 0 turns a key
 * background set into an id and PNG preview map; 1 renders a font sample into a small PNG and
 * pairs it with the font id; any other kind writes a custom theme as a JSON object string. Images
 * are encoded by MainActivity helpers, and resources come from the stored activity.
 */
package app.keyboard.bridge;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.example.poikey.MainActivity;
import com.google.common.base.Strings;
import com.zenvovan.anytype.R;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class PreviewMapper implements Function1 {
  
  public final int kind;
  public final MainActivity activity;
  
  public PreviewMapper(MainActivity mainActivity, int kind) {
    this.kind = kind;
    this.activity = mainActivity;
  }
  
  @Override
  public final Object invoke(Object any) {
    int kind = this.kind;
    MainActivity activity = this.activity;
    switch (kind) {
      case 0: {
        KeyBackgroundSet set = (KeyBackgroundSet) any;
        int previewResId = set.getPreviewResId();
        Resources resources = activity.getResources();
        // Passing null as the theme resolves the drawable without a theme.
        Drawable drawable = ResourcesCompat.getDrawable(resources, previewResId, null);
        // A preview resource that fails to load yields an empty map instead of an id and image
        // pair.
        return drawable != null ? MapsKt.mapOf(new Pair("id", set.getId()), new Pair("image", MainActivity.drawableToPng(drawable))) : MapsKt.emptyMap();
      }
      case 1: {
        // Element 0 is the font id (its compressed asset path), returned as is. Element 1 is the
        // preview asset path; null or empty keeps the default typeface.
        List<Object> fontEntry = (List<Object>) any;
        // Wrapping the activity in the app theme gives the AppCompatTextView the app's style
        // attributes.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, R.style.AppTheme);
        AppCompatTextView view = new AppCompatTextView(themedContext, null);
        view.setText("あA");
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 5f);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.DEFAULT);
        // fontEntry needs at least two elements; get(1) on a shorter list throws
        // IndexOutOfBoundsException.
        if (!Strings.isNullOrEmpty((String) fontEntry.get(1))) {
          view.setTypeface(Typeface.createFromAsset(activity.getAssets(), (String) fontEntry.get(1)));
        }
        // The bitmap and the layout call share the size 44 by 30 pixels; a view that is never laid
        // out has zero size and draws nothing.
        Bitmap bitmap = Bitmap.createBitmap(44, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0,0, 44, 30);
        view.draw(canvas);
        return MapsKt.mapOf(new Pair("font", fontEntry.get(0)), new Pair("image", MainActivity.encodePng(bitmap)));
      }
      default: {
        CustomTheme theme = (CustomTheme) any;
        String id = theme.getId();
        String name = theme.getName();
        CustomThemeUtil customThemeUtil = activity.customThemeUtil;
        // Without a CustomThemeUtil, the path field becomes an empty string.
        String path = customThemeUtil != null ? customThemeUtil.getImageFilePath(theme.getId()) : null;
        int keyBackgroundSetID = theme.getKeyBackgroundSetID();
        String typeface = theme.getTypeface();
        int fontColor = theme.getTextColor();
        int lineColor = theme.getLineColor();
        int blur = theme.getBlur();
        int bright = theme.getBrightness();
        int fontSize = theme.getFontSize();
        // Builds a JSON object by hand, with string fields in quotes and numbers and the selected
        // flag written bare.
        StringBuilder sb = new StringBuilder("{\"id\": \"");
        sb.append(id);
        sb.append("\", \"name\": \"");
        // Backslashes are doubled before quotes are escaped, so a name a"b becomes a\"b; in the
        // reverse order, the backslash each quote escape adds would be doubled again.
        sb.append(name != null ? name.replace("\\", "\\\\").replace("\"", "\\\"") : "");
        sb.append("\", \"path\": \"");
        sb.append(path != null ? path : "");
        sb.append("\", \"selected\": ");
        // isSelected is appended as the bare literal true or false.
        sb.append(theme.isSelected());
        sb.append(",\"keyBackgroundSetID\" : ");
        sb.append(keyBackgroundSetID);
        sb.append(",\"typeface\": \"");
        sb.append(typeface);
        sb.append("\",\"fontColor\": ");
        sb.append(fontColor);
        sb.append(",\"lineColor\": ");
        sb.append(lineColor);
        sb.append(",\"blur\": ");
        sb.append(blur);
        sb.append(",\"bright\": ");
        sb.append(bright);
        sb.append(",\"fontSize\": ");
        sb.append(fontSize);
        return sb.append('}').toString();
      }
    }
  }
}
