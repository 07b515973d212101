/*
 * Robolectric tests with native graphics for the eye screens. They cover marking both eyes in
 * EyeSelectActivity, picking colours in EffectActivity, drawing and saving the coloured result in
 * ResultActivity, and reloading the shared image after it is lost. Each test starts from the 200 x
 * 400 grey bitmap that setUp puts on EyeColorApp. The tests drive views through real touch events
 * or clicks and then check pixels, intent extras, toasts or files. AsyncTask work runs inline, and
 * idle from TestSupport is called after a screen starts, before its views are read.
 */
package bizo.face_old.app;

import static bizo.face_old.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import afzkl.development.mColorPicker.views.ColorPanelView;
import afzkl.development.mColorPicker.views.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Marking the eyes, choosing their colours, the result and its saving, restoring lost images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyesTest {
    private EyeColorApp app;
    private Bitmap face;

    @Before
    public void setUp() {
        // Runs the background part of each AsyncTask at once on the test thread, so a screen's
        // image task has done its work by the time setup or idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (EyeColorApp) RuntimeEnvironment.getApplication();
        // The fractions helper divides by these same 200 and 400, and the pixel checks in the
        // result test are derived from them, so the sizes must change together.
        face = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);
        app.setImageBitmap(face);
    }

    /** Presses at (x0, y0), moves by (dx, dy), runs whileHeld, then lifts. */
    private static void drag(View view, float x0, float y0, float dx, float dy,
            Runnable whileHeld) {
        // Sends a down, a move to the halfway point and a move to the end, 10 ms apart. whileHeld
        // runs before the up, so its assertions see the pressed state. With dx and dy of zero this
        // is a press and hold on one spot.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
                x0 + dx / 2, y0 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
                x0 + dx, y0 + dy, 0));
        if (whileHeld != null) whileHeld.run();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP,
                x0 + dx, y0 + dy, 0));
    }

    /**
     * Renders the view into a bitmap of its own size and reads one pixel. The coordinates are
     * truncated to whole pixels.
     */
    private static int pixel(View view, float x, float y) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel((int) x, (int) y);
    }

    /**
     * idle lets the screen's image work and layout settle, so the view sizes and the image matrix
     * are ready to read.
     */
    private EyeSelectActivity startEyeSelect() {
        EyeSelectActivity select = Robolectric.setupActivity(EyeSelectActivity.class);
        idle();
        return select;
    }

    /** The marker's rect on the view as fractions of the bitmap shown under it. */
    private static RectF fractions(ImageView picture, RectF marker) {
        // Inverting the image matrix maps view coordinates back to bitmap pixels. For example,
        // with a scale of 2 and a translation of 10, a marker edge at 50 maps to pixel 20, which
        // is 20 / 200 = 0.1 of the width.
        Matrix inverse = new Matrix();
        picture.getImageMatrix().invert(inverse);
        RectF rect = new RectF(marker);
        inverse.mapRect(rect);
        return new RectF(rect.left / 200, rect.top / 400, rect.right / 200, rect.bottom / 400);
    }

    /**
     * A tolerance of 0.01 absorbs float rounding between the test's arithmetic and the activity's
     * own mapping.
     */
    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.01f);
        assertEquals(expected.top, actual.top, 0.01f);
        assertEquals(expected.right, actual.right, 0.01f);
        assertEquals(expected.bottom, actual.bottom, 0.01f);
    }

    @Test
    public void eyeSelectionStoresBothEyesAsFractionsOfThePicture() {
        EyeSelectActivity select = startEyeSelect();
        ImageView picture = select.findViewById(R.id.select_image);
        View pointer = select.findViewById(R.id.select_pointer);
        ViewGroup frame = (ViewGroup) pointer.getParent();
        TextView prompt = select.findViewById(R.id.select_text);
        View next = select.findViewById(R.id.select_next);
        // The marker starts at a quarter of the pointer view's width and height, with a side of a
        // third of the display width. widthPixels / 3 is integer division.
        float w = pointer.getWidth(), h = pointer.getHeight();
        float size = select.getResources().getDisplayMetrics().widthPixels / 3;
        RectF start = new RectF(w / 4, h / 4, w / 4 + size, h / 4 + size);

        // Next moves the prompt on to the second eye. Back returns to the first-eye prompt instead
        // of closing the screen.
        next.performClick();
        assertEquals(select.getString(R.string.select_s_eye), prompt.getText().toString());
        select.onBackPressed();
        assertEquals(select.getString(R.string.select_f_eye), prompt.getText().toString());
        assertFalse(select.isFinishing());

        // pan the picture, move the marker, then drag its handle up and right
        Matrix fitted = new Matrix(picture.getImageMatrix());
        // Starting near the bottom-right corner, away from the marker, the drag pans the picture,
        // which must change the image matrix.
        drag(frame, w - 5, h - 5, -30, -20, null);
        assertNotEquals(fitted, picture.getImageMatrix());
        drag(frame, start.centerX(), start.centerY(), 10, 15, null);
        RectF moved = new RectF(start);
        moved.offset(10, 15);
        // The handle side is a third of the whole-pixel marker side, and the press lands at the
        // handle's centre beyond the top-right corner. On a 320-pixel-wide display, size is 106
        // and handle is 35. The grow factor is 1 + 24 / 35 / 2 ≈ 1.34, so the side grows to about
        // 142 around the same centre.
        float handle = (int) size / 3;
        drag(frame, moved.right + handle / 2, moved.top + handle / 2, 24, -24, null);
        float grow = 1 + 24 / handle / 2;
        RectF marked = new RectF(moved.centerX() - size * grow / 2, moved.centerY() - size * grow / 2,
                moved.centerX() + size * grow / 2, moved.centerY() + size * grow / 2);
        // Both expected rects use the matrix as it stands after the pan, which is the mapping the
        // activity uses when Next is pressed.
        RectF firstEye = fractions(picture, marked);
        // The first click stores the first eye. The second confirms the second marker untouched,
        // which is why the right eye is expected at the start rect.
        next.performClick();
        next.performClick();

        Intent colours = shadowOf(select).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), colours.getComponent().getClassName());
        assertRect(firstEye, colours.getParcelableExtra(EyeSelectActivity.LEFT_EYE_POS));
        assertRect(fractions(picture, start),
                colours.getParcelableExtra(EyeSelectActivity.RIGHT_EYE_POS));
    }

    @Test
    public void pictureZoomSurvivesStateSavingBeforeAndAfterThePictureIsShown() {
        // A null bitmap makes the screen come up with nothing shown. Dragging, saving and
        // restoring must still work without throwing.
        app.setImageBitmap(null); // as while a lost picture is reloaded
        ActivityController<EyeSelectActivity> empty = Robolectric
                .buildActivity(EyeSelectActivity.class).setup();
        drag(empty.get().findViewById(R.id.select_image), 100, 100, 20, 20, null);
        Bundle state = new Bundle();
        empty.saveInstanceState(state);
        Robolectric.buildActivity(EyeSelectActivity.class).setup(state);

        app.setImageBitmap(face);
        ActivityController<EyeSelectActivity> first = Robolectric
                .buildActivity(EyeSelectActivity.class).setup();
        idle();
        // State is saved once the picture is shown, so the restored screen must rebuild its fitted
        // matrix from that state and then accept a pinch.
        first.saveInstanceState(state);
        ImageView picture = Robolectric.buildActivity(EyeSelectActivity.class).setup(state).get()
                .findViewById(R.id.select_image);
        idle();
        float[] fitted = new float[9], zoomed = new float[9];
        picture.getImageMatrix().getValues(fitted);
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
        // The pointer index 1 is packed into the action's index bits, so this marks a second
        // finger going down.
        picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200));
        // The gap between the two touch values grows from 100 to 180, a factor of 1.8, so the
        // scale must rise by more than 30 percent over the fitted one.
        picture.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 60, 240));
        picture.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.3f);
    }

    @Test
    public void markerOffThePictureIsRefused() {
        EyeSelectActivity select = startEyeSelect();
        View pointer = select.findViewById(R.id.select_pointer);
        float size = select.getResources().getDisplayMetrics().widthPixels / 3;
        // This is the marker's centre. Dragging it left by the whole view width moves the marker
        // off the picture.
        float x = pointer.getWidth() / 4 + size / 2, y = pointer.getHeight() / 4 + size / 2;
        drag((View) pointer.getParent(), x, y, -pointer.getWidth(), 0, null);
        select.findViewById(R.id.select_next).performClick();
        assertEquals("Please select an area inside the picture", ShadowToast.getTextOfLatestToast());
        // The refused marker keeps the screen on the first eye.
        assertEquals(select.getString(R.string.select_f_eye),
                ((TextView) select.findViewById(R.id.select_text)).getText().toString());
    }

    @Test
    public void markerAndHandleTurnFromGreyToRedWhileHeld() {
        EyeSelectActivity select = startEyeSelect();
        View pointer = select.findViewById(R.id.select_pointer);
        // Cast to int so the expected points match the whole-pixel marker size the view lays out.
        float size = (int) (select.getResources().getDisplayMetrics().widthPixels / 3);
        float left = pointer.getWidth() / 4, top = pointer.getHeight() / 4;
        // The ring point lies at the top centre of the marker, 6 percent of its side below the
        // top. The handle point is a sixth of the side outside the right edge and below the top.
        float ringX = left + size / 2, ringY = top + size * 0.06f;
        float handleX = left + size + size / 6, handleY = top + size / 6;
        assertEquals(0xFF808080, pixel(pointer, ringX, ringY));
        // Holding the marker's centre turns only the ring red. The handle stays grey, and both
        // return to grey once released.
        drag(pointer, ringX, top + size / 2, 0, 0, () -> {
            assertEquals(Color.rgb(220, 30, 30), pixel(pointer, ringX, ringY));
            assertEquals(0xFF808080, pixel(pointer, handleX, handleY));
        });
        assertEquals(0xFF808080, pixel(pointer, ringX, ringY));
        drag(pointer, handleX, handleY, 0, 0, () -> {
            assertEquals(Color.rgb(220, 30, 30), pixel(pointer, handleX, handleY));
            assertEquals(0xFF808080, pixel(pointer, ringX, ringY));
        });
        assertEquals(0xFF808080, pixel(pointer, handleX, handleY));
    }

    /**
     * In the 200 x 400 face these rects are (20,40)-(80,100) and (120,40)-(180,100), each centred
     * at y = 70.
     */
    private static Intent eyes() {
        return new Intent()
                .putExtra(EyeSelectActivity.LEFT_EYE_POS, new RectF(0.1f, 0.1f, 0.4f, 0.25f))
                .putExtra(EyeSelectActivity.RIGHT_EYE_POS, new RectF(0.6f, 0.1f, 0.9f, 0.25f));
    }

    @Test
    public void colourScreenGivesPickedColourToActivePanelAndPreview() {
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, eyes()).setup()
                .get();
        idle();
        ImageView leftEye = effect.findViewById(R.id.color_leftEye);
        // Both eye previews show the shared face bitmap itself, not a copy.
        assertSame(face, shownBitmap(leftEye));
        assertSame(face, shownBitmap(effect.findViewById(R.id.color_rightEye)));
        ColorPanelView iris = effect.findViewById(R.id.color_leftColor);
        ColorPanelView pupil = effect.findViewById(R.id.color_rightColor);
        int pupilColour = pupil.getColor();
        // The iris panel is the left one and the pupil panel the right one. Clicking a panel makes
        // it the active one that the picker writes to.
        iris.performClick();
        assertTrue(iris.isClicked());
        assertFalse(pupil.isClicked());

        ColorPickerView picker = effect.findViewById(R.id.color_picker_view);
        // Pressing the alpha slider's right end sets full alpha. The pupil's colour must not
        // already have full alpha, so this proves the slider took effect.
        drag(picker, picker.getWidth() - 1, picker.getHeight() - 9, 0, 0, null); // alpha slider
        drag(picker, picker.getWidth() / 3f, picker.getHeight() * 0.3f, 0, 0, null); // field
        int picked = picker.getColor();
        assertEquals(0xFF, Color.alpha(picked));
        assertNotEquals(Color.alpha(pupilColour), Color.alpha(picked));
        assertEquals(picked, iris.getColor());
        assertEquals(pupilColour, pupil.getColor());
        // the eye is fitted into the preview: a point on the iris ring takes the iris colour
        float side = Math.min(leftEye.getWidth(), leftEye.getHeight());
        // Half the shorter side is 0.5, so 0.375 of the side right of centre lies three quarters
        // of the way out. That point falls on the iris ring of the eye fitted into the preview.
        assertEquals(picked, pixel(leftEye, leftEye.getWidth() / 2f + side * 0.375f,
                leftEye.getHeight() / 2f));

        effect.findViewById(R.id.color_ok).performClick();
        Intent result = shadowOf(effect).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The eye rects are passed on unchanged next to the two chosen colours.
        assertEquals(new RectF(0.6f, 0.1f, 0.9f, 0.25f),
                result.getParcelableExtra(EyeSelectActivity.RIGHT_EYE_POS));
        assertEquals(picked, result.getIntExtra(EffectActivity.IRIS_COLOR, 0));
        assertEquals(pupilColour, result.getIntExtra(EffectActivity.PUPIL_COLOR, 0));
        effect.findViewById(R.id.color_cancel).performClick();
        assertTrue(effect.isFinishing());
    }

    @Test
    public void resultColoursTheEyesAndSavesAJpeg() throws Exception {
        Intent intent = eyes().putExtra(EffectActivity.IRIS_COLOR, Color.GREEN)
                .putExtra(EffectActivity.PUPIL_COLOR, Color.RED);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup()
                .get();
        Bitmap shown = shownBitmap(result.findViewById(R.id.result_image));
        // the left eye is (20,40)-(80,100) in pixels: pupil at its centre, iris ring around it
        assertEquals(Color.RED, shown.getPixel(50, 70));
        // 22 pixels right of the left eye's centre falls on the iris ring. x = 150 is the right
        // eye's centre, and x = 100 between the eyes and y = 200 below them keep the face's grey.
        assertEquals(Color.GREEN, shown.getPixel(50 + 22, 70));
        assertEquals(Color.RED, shown.getPixel(150, 70));
        assertEquals(Color.GRAY, shown.getPixel(100, 70));
        assertEquals(Color.GRAY, shown.getPixel(50, 200));

        File folder = new File(Environment.getExternalStorageDirectory(), "OldFace");
        result.findViewById(R.id.result_save).performClick();
        String[] saved = folder.list();
        // Exactly one file must appear. The decoded JPEG keeps the full 200 x 400 size of the
        // source, not that of the view.
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(new File(folder, saved[0]).getPath());
        assertEquals(200, jpeg.getWidth());
        assertEquals(400, jpeg.getHeight());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(folder.getPath()));

        Files.delete(new File(folder, saved[0]).toPath());
        Files.delete(folder.toPath());
        // With an empty file in place of the folder, creating the folder fails and opening the
        // output file throws. save then shows its failure toast.
        Files.write(folder.toPath(), new byte[0]); // a file where the folder should be
        result.findViewById(R.id.result_save).performClick();
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensRecreatedAfterTheImageWasLostReloadIt() throws Exception {
        // png from TestSupport writes a 200 x 400 grey image that stands in for the original
        // picture.
        File file = png(new File(Files.createTempDirectory("img").toFile(), "face.png"), 200,
                400, Color.GRAY);
        app.setImageUri(Uri.fromFile(file));
        for (Class<? extends Activity> screen : new Class[] { EyeSelectActivity.class,
                EffectActivity.class, ResultActivity.class }) {
            // The same extras serve all three screens, so each can be built from one intent.
            Intent intent = eyes().putExtra(EffectActivity.IRIS_COLOR, Color.GREEN);
            ActivityController<? extends Activity> first = Robolectric.buildActivity(screen,
                    intent).setup();
            Bundle state = new Bundle();
            first.saveInstanceState(state);
            // Clearing both the bitmap and the URI leaves only the saved state to say where the
            // image came from.
            app.setImageBitmap(null);
            app.setImageUri(null);
            Activity again = Robolectric.buildActivity(screen, intent).setup(state).get();
            idle();
            assertNotNull(app.getImageBitmap());
            int view = screen == EyeSelectActivity.class ? R.id.select_image
                    : screen == EffectActivity.class ? R.id.color_leftEye : R.id.result_image;
            // A height of 400 shows that the full image was reloaded and displayed.
            assertEquals(400, shownBitmap(again.findViewById(view)).getHeight());
        }
    }
}
