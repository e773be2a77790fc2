/*
 * Tests the theme editor screens under Robolectric: creating a theme from a gallery picture, a
 * camera picture or a preset, and editing a stored theme in place. setUp clears the static
 * singleton fields by reflection so each test gets a fresh SDK bound to its own application. Image
 * work runs off the main thread, so await() polls a supplier while advancing the main looper and
 * sleeping for background threads, and fragment() returns a fragment only once its view exists.
 * addTabViews and relaunch make up for the TabHost shadow's empty tab bar by adding indicator
 * views through a fragment lifecycle callback before the views are used, including after a
 * simulated rotation. Recycler items are clicked only after a forced measure and layout, because
 * no frames are drawn.
 */
package com.zenvovan.keyboard.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.fragment.theme.CustomizeThemeFragment;
import com.zenvovan.keyboard.sdk.fragment.theme.EditImageFragment;
import com.zenvovan.keyboard.sdk.graphics.KeyboardPreviewDrawable;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.util.CameraUtil;
import com.zenvovan.keyboard.sdk.util.GalleryUtil;
import com.zenvovan.keyboard.sdk.widget.AutoFitTextureView;
import com.zenvovan.keyboard.sdk.widget.CropImageView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeEditorTest {
    /**
     * These colour lists go to the screens as intent extras, and positions in the colour lists
     * index them. For example, text colour position 2 is BLUE and line colour position 1 is GREEN,
     * as the assertions confirm.
     */
    private static final List<Integer> TEXT_COLORS = Arrays.asList(Color.BLACK, Color.RED, Color.BLUE);
    private static final List<Integer> LINE_COLORS = Arrays.asList(Color.GRAY, Color.GREEN);

    private KeyboardSDK sdk;

    @Before
    public void setUp() throws Exception {
        // These singletons keep the first context they get; each test has its own application.
        for (String name : new String[] {"com.zenvovan.keyboard.sdk.KeyboardSDK",
                "com.zenvovan.keyboard.sdk.database.DatabaseManager", "com.zenvovan.keyboard.sdk.util.BitmapUtil",
                "com.zenvovan.keyboard.sdk.util.CustomThemeUtil", "com.zenvovan.keyboard.sdk.util.GalleryUtil"}) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Built after the reset so the SDK and its helpers bind to this test's application.
        sdk = KeyboardSDK.Companion.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the property that cameraPictureReachesTheCropScreen sets, since system properties
        // outlive a test.
        System.clearProperty("camera.standin");
    }

    @Test
    public void galleryImageCroppedAndCustomizedIsStoredAndReported() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        // The callback records event names. After the theme is saved, only "themeEdit" is
        // expected.
        sdk.startCreateThemeFromGalleryActivityForResultWithCallback(host, 1000, TEXT_COLORS, LINE_COLORS,
                name -> { events.add(name); return Unit.INSTANCE; });
        // The SDK only records the start intent on the host, so the test builds the activity from
        // that intent itself.
        CreateThemeFromGalleryActivity activity = Robolectric.buildActivity(CreateThemeFromGalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Registered before any fragment view exists, because the callback affects only views
        // created after it.
        addTabViews(activity);

        // The screen opens the document picker on start. The picker's result is fed back as a file
        // URI to photo().
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        EditImageFragment edit = await(() -> fragment(activity, EditImageFragment.class));
        edit.requireView().findViewById(R.id.decide_button).performClick();
        CustomizeThemeFragment customize = customizeScreen(activity);

        TabHost tabs = customize.requireView().findViewById(android.R.id.tabhost);
        ((SeekBar) customize.requireView().findViewById(R.id.customize_background_brightness)).setProgress(140);
        ((SeekBar) customize.requireView().findViewById(R.id.customize_background_blur)).setProgress(5);
        // Tab 1 holds the line colour and button image lists, and tab 2 holds the text colour and
        // font lists. Each list is clicked while its tab is current.
        tabs.setCurrentTab(1);
        click(customize, R.id.line_color_recycler_view, 1);
        // Button image position 2 is stored as key background set id 2.
        click(customize, R.id.button_image_recycler_view, 2);
        tabs.setCurrentTab(2);
        click(customize, R.id.text_color_recycler_view, 2);
        click(customize, R.id.font_recycler_view, 3);
        ImageView preview = customize.requireView().findViewById(R.id.keyboard_preview_image_view);
        // The preview drawable already shows the chosen font before anything is saved.
        assertEquals("fonts/Pomeranian-Regular-compressed.ttf", ((KeyboardPreviewDrawable) preview.getDrawable()).getFont());
        customize.requireView().findViewById(R.id.create_button).performClick();
        // Saving goes through a dialog. Its negative button is the one pressed here, and the
        // result code below shows the theme is still saved.
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("custom_theme_id");
        CustomTheme theme = sdk.getCustomTheme(id);
        assertEquals(Color.BLUE, theme.getTextColor());
        assertEquals(Color.GREEN, theme.getLineColor());
        assertEquals("fonts/Pomeranian-Regular-compressed.ttf", theme.getTypeface());
        assertEquals(2, theme.getKeyBackgroundSetID());
        assertEquals(60, theme.getBrightness());
        assertEquals(5, theme.getBlur());
        assertEquals(Arrays.asList("themeEdit"), events);

        // The saved keyboard image carries the brightness; the base image is the crop without it.
        Bitmap image = load(id, false);
        Bitmap base = load(id, true);
        // The 30-point margin requires the image's centre to be clearly brighter than the base's,
        // not just off by rounding.
        assertTrue(luminance(image) > luminance(base) + 30);
    }

    @Test
    public void editingAStoredThemeUpdatesItInPlace() throws Exception {
        Bitmap background = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.rgb(60, 90, 120));
        AtomicReference<CustomTheme> added = new AtomicReference<>();
        // The same bitmap serves as both image and base. The new theme starts with black text so
        // the later edit to red can be seen.
        sdk.addCustomTheme(background, background, new CustomTheme(com.zenvovan.keyboard.sdk.util.CustomThemeUtil.Companion.generateId(),
                Color.BLACK, Color.GRAY, null, 0, 0, 0, 100, true, 0, 255), (ok, theme) -> added.set(theme));
        String id = await(added::get).getId();
        // Counted before editing, so the test can show the edit replaced the theme instead of
        // adding one.
        int themes = sdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE).size();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateThemeActivity.class)
                .putIntegerArrayListExtra("arg_text_colors", new ArrayList<>(TEXT_COLORS))
                .putIntegerArrayListExtra("arg_line_colors", new ArrayList<>(LINE_COLORS))
                .putExtra("arg_custom_theme", sdk.getCustomTheme(id));
        // Built only as far as create, so addTabViews can register before start creates the
        // fragment views.
        ActivityController<UpdateThemeActivity> controller = Robolectric.buildActivity(UpdateThemeActivity.class, intent).create();
        addTabViews(controller.get());
        controller.start().resume().visible();
        // The device is turned while the picture loads, and again once the editor shows.
        controller = relaunch(controller, intent);
        customizeScreen(controller.get());
        // The second rotation comes after the editor is showing.
        UpdateThemeActivity activity = relaunch(controller, intent).get();
        CustomizeThemeFragment customize = customizeScreen(activity);
        // Ten rounds of 50 ms looper time and 50 ms real sleep let the picture load interrupted by
        // the rotations finish on its background thread.
        for (int i = 0; i < 10; i++) {
            idle(50);
            Thread.sleep(50);
        }
        // After two rotations there is exactly one editor fragment: the restored one is not joined
        // by a second.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomizeThemeFragment).count());
        ((TabHost) customize.requireView().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Position 1 in the text colour list is RED.
        click(customize, R.id.text_color_recycler_view, 1);
        customize.requireView().findViewById(R.id.create_button).performClick();
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);

        // The result carries the original id, and the theme count is unchanged, so the stored
        // theme was updated and not copied.
        assertEquals(id, shadowOf(activity).getResultIntent().getStringExtra("custom_theme_id"));
        assertEquals(themes, sdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE).size());
        assertEquals(Color.RED, sdk.getCustomTheme(id).getTextColor());
    }

    @Test
    public void presetWhoseImageCannotLoadClosesItsScreen() throws Exception {
        CustomTheme preset = new CustomTheme("seasons_spring", Color.BLACK, Color.GRAY, null, 0, 0, 0, 100, false, 0, 255);
        preset.setBackgroundImageUrl("http://127.0.0.1:9/spring.png"); // nothing listens there
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateThemeFromPresetActivity.class)
                .putIntegerArrayListExtra("arg_text_colors", new ArrayList<>(TEXT_COLORS))
                .putIntegerArrayListExtra("arg_line_colors", new ArrayList<>(LINE_COLORS))
                .putExtra("arg_custom_theme", preset);
        CreateThemeFromPresetActivity activity = Robolectric.buildActivity(CreateThemeFromPresetActivity.class, intent).setup().get();
        // await needs a non-null value, so a finishing activity maps to itself and anything else
        // maps to null.
        await(() -> activity.isFinishing() ? activity : null);
        // When the image cannot load, the screen ends with RESULT_CANCELED instead of RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void recreatedGalleryAndCameraScreensKeepTheirScreenAndPicture() throws Exception {
        Intent gallery = new Intent(RuntimeEnvironment.getApplication(), CreateThemeFromGalleryActivity.class)
                .putIntegerArrayListExtra("arg_text_colors", new ArrayList<>(TEXT_COLORS))
                .putIntegerArrayListExtra("arg_line_colors", new ArrayList<>(LINE_COLORS));
        ActivityController<CreateThemeFromGalleryActivity> controller =
                Robolectric.buildActivity(CreateThemeFromGalleryActivity.class, gallery).setup();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // Waits for the crop screen before recreating, so the saved state already includes the
        // picture.
        await(() -> fragment(controller.get(), EditImageFragment.class));
        // Turning the device keeps the crop screen with its picture, and opens no second picker.
        CreateThemeFromGalleryActivity recreated = controller.recreate().get();
        EditImageFragment edit = await(() -> fragment(recreated, EditImageFragment.class));
        CropImageView crop = edit.requireView().findViewById(R.id.crop_image_view);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) crop.getDrawable()).getBitmap());
        // A null here means the recreated activity started no new picker.
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());

        // Copies the gallery intent and its colour extras, retargeted at the camera activity.
        Intent camera = new Intent(gallery).setClass(RuntimeEnvironment.getApplication(), CreateThemeFromCameraActivity.class);
        CreateThemeFromCameraActivity cameraActivity =
                Robolectric.buildActivity(CreateThemeFromCameraActivity.class, camera).setup().recreate().get();
        // One fragment after recreation: the camera screen does not add a second one on top of the
        // restored one.
        assertEquals(1, cameraActivity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cameraPictureReachesTheCropScreen() throws Exception {
        System.setProperty("camera.standin", "true");
        // With the permission granted, the screen can open the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers one back-facing camera, "0", with a 90-degree sensor orientation in the
        // CameraManager shadow.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowCharacteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        ShadowCameraManager cameras = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        cameras.addCamera("0", characteristics);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateThemeFromCameraActivity.class)
                .putIntegerArrayListExtra("arg_text_colors", new ArrayList<>(TEXT_COLORS))
                .putIntegerArrayListExtra("arg_line_colors", new ArrayList<>(LINE_COLORS));
        CreateThemeFromCameraActivity activity = Robolectric.buildActivity(CreateThemeFromCameraActivity.class, intent).setup().get();
        idle(100);
        // The window system hands the preview its surface.
        AutoFitTextureView preview = activity.findViewById(R.id.TextureView);
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        // Calls the listener directly with 720×1280, as the view itself would once its surface
        // exists.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);

        // Once the screen has sized the preview, its width is no longer 0.
        await(() -> preview.getPreviewWidth() == 0 ? null : preview);
        // The camera thread opens the device and starts the preview session in real time.
        for (int i = 0; i < 20; i++) {
            idle(50);
            Thread.sleep(50);
        }
        // This button leads to the crop screen, which is awaited below.
        activity.findViewById(R.id.imageButton1).performClick();
        EditImageFragment edit = await(() -> fragment(activity, EditImageFragment.class));
        CropImageView crop = await(() -> edit.getView() == null ? null : edit.getView().findViewById(R.id.crop_image_view));
        Bitmap shown = await(() -> crop.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) crop.getDrawable()).getBitmap());
        // The landscape sensor picture is turned upright by the sensor's 90 degrees.
        assertTrue(shown.getHeight() > shown.getWidth());
    }

    @Test
    public void galleryDecodeClosesEveryStreamItOpens() throws Exception {
        // The ContentResolver shadow serves this URI, and each open gets a new stream whose
        // close() marks its own slot in closed.
        Uri uri = Uri.parse("content://media/external/images/1");
        byte[] jpeg = Files.readAllBytes(photo().toPath());
        List<Boolean> closed = new CopyOnWriteArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            // The slot index is taken before the add, so each stream knows its own slot. The list
            // is copy-on-write because the decode thread may open and close streams while the test
            // reads it.
            int index = closed.size();
            closed.add(false);
            return new ByteArrayInputStream(jpeg) {
                @Override public void close() { closed.set(index, true); }
            };
        });
        AtomicReference<Bitmap> decoded = new AtomicReference<>();
        GalleryUtil.Companion.sharedInstance(RuntimeEnvironment.getApplication())
                .decodeDocumentBitmap(uri, (ok, bitmap) -> { decoded.set(bitmap); return Unit.INSTANCE; });
        // 400 is photo()'s width, so the picture decodes at full size.
        assertEquals(400, await(decoded::get).getWidth());
        // The orientation, the bounds and the picture each read a stream of their own.
        assertEquals(Arrays.asList(true, true, true), closed);
    }

    @Test
    public void nextCameraAndReopenedCameraEachKeepOnePreview() throws Exception {
        // Two camera infos, so openNextCamera has a second camera to switch to.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraUtil cameraUtil = new CameraUtil();
        cameraUtil.setContext(RuntimeEnvironment.getApplication());
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        cameraUtil.openCurrentCamera(container);
        // The private field "camera" holds the open camera. It is read by reflection to check that
        // switching releases it.
        Field field = CameraUtil.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera first = (Camera) field.get(cameraUtil);

        cameraUtil.openNextCamera();
        // One child means the old preview view was removed when the new one was added.
        assertEquals(1, container.getChildCount());
        assertTrue(shadowOf(first).isReleased());
        cameraUtil.releaseCamera();
        // After a release and a reopen, the container still holds one preview.
        cameraUtil.reopenCamera();
        assertEquals(1, container.getChildCount());
    }

    /**
     * Recreates the activity as turning the device does; unlike ActivityController.recreate, the tab
     * views are added to the new activity before its fragments are restored.
     */
    private static <T extends FragmentActivity> ActivityController<T> relaunch(ActivityController<T> controller, Intent intent) {
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop();
        // Marks the activity as changing configuration, so its destruction is treated as a
        // rotation and not as a finish.
        ReflectionHelpers.setField(controller.get(), "mChangingConfigurations", true);
        controller.destroy();
        @SuppressWarnings("unchecked")
        ActivityController<T> next = Robolectric.buildActivity((Class<T>) controller.get().getClass(), intent);
        addTabViews(next.get());
        // Replays the platform's order for a restored activity: create and start, then restore
        // state, post-create, resume and show, all from the same saved bundle.
        return next.create(saved).start().restoreInstanceState(saved).postCreate(saved).resume().visible();
    }

    public static CustomizeThemeFragment customizeScreen(FragmentActivity activity) throws InterruptedException {
        // Idles 300 ms after the fragment appears so the work its setup posted has run.
        CustomizeThemeFragment customize = await(() -> fragment(activity, CustomizeThemeFragment.class));
        idle(300);
        return customize;
    }

    /**
     * Robolectric's TabHost shadow keeps the tab specs but adds no indicator views to the
     * TabWidget, which the indicator bar measures; they are added as TabHost.addTab would.
     */
    public static void addTabViews(FragmentActivity activity) {
        // false means the callback covers only this manager's fragments, not child fragments.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        TabWidget tabWidget = v.findViewById(android.R.id.tabs);
                        // Fills the bar up to three children, since tabs 0 to 2 are used. The null
                        // check skips fragment views that have no tab bar, and the count check
                        // means a second call adds nothing.
                        while (tabWidget != null && tabWidget.getChildCount() < 3) {
                            tabWidget.addView(new View(activity));
                        }
                    }
                }, false);
    }

    /**
     * Writes a 400×300 dark grey JPEG at quality 95 to the cache directory, replacing the file on
     * each call.
     */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 40, 40));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * When base is true, loads through loadImageBase, whose Kotlin callback must return Unit;
     * otherwise loads through loadThemeImage.
     */
    private Bitmap load(String id, boolean base) throws Exception {
        AtomicReference<Bitmap> result = new AtomicReference<>();
        if (base) {
            sdk.loadImageBase(id, (ok, bitmap) -> { result.set(bitmap); return Unit.INSTANCE; });
        } else {
            sdk.loadThemeImage(id, (ok, bitmap) -> result.set(bitmap));
        }
        return await(result::get);
    }

    /**
     * Averages the red, green and blue of the centre pixel, giving a value from 0 to 255.
     */
    private static double luminance(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0;
    }

    /**
     * No frames are drawn, so the list has no item views until it is measured and laid out by hand
     * at 1080×200. Without that, findViewHolderForAdapterPosition returns null. The 50 ms idle
     * afterwards lets the click's effects run.
     */
    private static void click(Fragment fragment, int recyclerId, int position) {
        RecyclerView list = fragment.requireView().findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(50);
    }

    /**
     * Skips fragments whose view is not created yet, so await keeps polling until the fragment can
     * actually be used.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and lets background threads work) until the supplier has a value. */
    private static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // Tries 400 times. Each try advances 50 ms of looper time and sleeps 20 ms, about 8
        // seconds of wall time in all, before a last try whose null fails with "timed out".
        for (int i = 0; i < 400; i++) {
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            idle(50);
            Thread.sleep(20);
        }
        T value = supplier.get();
        assertNotNull("timed out", value);
        return value;
    }
}
