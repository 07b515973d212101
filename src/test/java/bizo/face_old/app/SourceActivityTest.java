/*
 * Robolectric tests for choosing a photo from the gallery, the camera or a web address. Each case
 * goes through choose: it clicks a menu button, starts the activity that was launched, answers
 * that activity's chooser with a result, and idles the main looper. setUp makes AsyncTask work run
 * on the calling thread, so a load itself runs inside receiveResult, and only its completion waits
 * for the looper. MediaStoreStandIn answers the camera path's media query from a static array that
 * each case sets. An HTTP server from TestSupport serves the web pictures.
 */
package bizo.face_old.app;

import static bizo.face_old.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Choosing a photo: gallery, camera and web sources, through LoadImageTask and TaskManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SourceActivityTest {
    /**
     * A fresh temporary directory per test for the pictures handed back as gallery picks.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Each AsyncTask body runs on the thread that starts it, so a load has finished before its
        // result is posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = Files.createTempDirectory("photos").toFile();
    }

    /** Starts the screen from the menu button, answers its chooser with the result, idles. */
    private AbstractSourceActivity choose(int button, int resultCode, Intent data)
            throws Exception {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(button).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        // The activity class comes from the started intent. asSubclass throws if the menu started
        // something that is not an AbstractSourceActivity.
        ActivityController<? extends AbstractSourceActivity> controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName())
                        .asSubclass(AbstractSourceActivity.class), started).setup();
        AbstractSourceActivity screen = controller.get();
        // During setup the screen has already asked for a result. Its action tells the gallery
        // (ACTION_PICK) apart from the camera (ACTION_IMAGE_CAPTURE).
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(button == R.id.main_gallery ? Intent.ACTION_PICK
                : MediaStore.ACTION_IMAGE_CAPTURE, chooser.getAction());
        // The latest dialog is kept, so a progress dialog is checked only when the result actually
        // opened a new one. Cancelled or failing results may open none.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(screen).receiveResult(chooser, resultCode, data);
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress != before) {
            // the progress dialog shows while the load runs and goes when the state is saved
            assertTrue(progress.isShowing());
            controller.saveInstanceState(new Bundle());
            assertFalse(progress.isShowing());
        }
        // Delivers the load's completion to the screen, which then shows the picture or reports
        // the error.
        idle();
        return screen;
    }

    private static Bitmap shown(Activity screen) {
        // Gives null when the screen has set no drawable.
        return shownBitmap((ImageView) screen.findViewById(R.id.choose_image));
    }

    @Test
    public void galleryPickShowsImageThenHelpThenEyeSelection() throws Exception {
        // A portrait picture, 30 wide and 50 tall. A height of 50 shows it was not turned.
        File face = png(new File(dir, "face.png"), 30, 50, Color.RED);
        Activity screen = choose(R.id.main_gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(face)));
        assertEquals(50, shown(screen).getHeight());
        assertTrue(screen.findViewById(R.id.choose_next).isEnabled());

        screen.findViewById(R.id.choose_next).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.help_next).performClick();
        assertEquals(EyeSelectActivity.class.getName(),
                shadowOf(helpScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void landscapePictureIsTurnedToPortrait() throws Exception {
        // A 60 x 40 landscape picture must come out 40 x 60, turned by a quarter.
        File wide = png(new File(dir, "wide.png"), 60, 40, Color.BLUE);
        Bitmap bitmap = shown(choose(R.id.main_gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(wide))));
        assertEquals(40, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
    }

    @Test
    public void notAnImageGoesBackToMenuAndCancelCloses() throws Exception {
        File text = new File(dir, "notes.txt");
        // A text file, so decoding it as an image fails.
        Files.write(text.toPath(), "not a picture".getBytes());
        Activity screen = choose(R.id.main_gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        assertEquals("Error while loading image", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
        // The FLAG_ACTIVITY_CLEAR_TOP bit must be set on the intent back to the menu.
        assertNotEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertFalse(screen.findViewById(R.id.choose_next).isEnabled());

        // A cancelled pick must finish the screen without loading anything.
        assertTrue(choose(R.id.main_gallery, Activity.RESULT_CANCELED, null).isFinishing());
    }

    /** Stands in for the phone's media store: the pictures added since the time asked for. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so a test can set the rows before the provider instance queries them. The rows
         * must already be newest first, because the MatrixCursor does not sort by the requested
         * order.
         */
        static Object[][] pictures; // id, path, second when added; newest first

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // A null cursor is how the camera case at the start simulates a failed query, which
            // must end in the error toast.
            if (pictures == null) return null; // the store is unavailable
            MatrixCursor cursor = new MatrixCursor(projection);
            // These asserts pin the exact sort order and selection the app passes; any other
            // wording fails inside the query.
            assertEquals(MediaStore.Images.ImageColumns._ID + " DESC", sortOrder);
            assertEquals(MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?", selection);
            for (Object[] picture : pictures) {
                // args[0] is the lower bound in seconds. For example, the row added at second 1000
                // is dropped against a bound taken at the current time.
                if ((long) picture[2] >= Long.parseLong(args[0])) {
                    // Only the id and path are filled, so the projection must have exactly two
                    // columns; otherwise addRow throws.
                    cursor.addRow(new Object[] { picture[0], picture[1] });
                }
            }
            return cursor;
        }

        /**
         * Returning true lets the provider register.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraLoadsThePictureItTookOrIsUnavailable() throws Exception {
        // With no camera app installed, the photo button only shows "camera unavailable" and
        // starts nothing.
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.main_photo).performClick();
        assertEquals("camera unavailable", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        installCameraApp();
        MediaStoreStandIn.pictures = null;
        // Registered under MediaStore.AUTHORITY, so the app's media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // With a null cursor the screen shows the error and finishes.
        assertTrue(choose(R.id.main_photo, Activity.RESULT_OK, new Intent()).isFinishing());
        assertEquals("Error while loading image", ShadowToast.getTextOfLatestToast());

        // the camera app stored nothing: an older picture is not taken for its shot
        Object[] older = { 1, png(new File(dir, "a.png"), 20, 30, Color.RED).getPath(), 1000L };
        // The only row predates the shot, so the query returns nothing and the screen finishes.
        MediaStoreStandIn.pictures = new Object[][] { older };
        assertTrue(choose(R.id.main_photo, Activity.RESULT_OK, new Intent()).isFinishing());

        // One minute past now, in seconds as DATE_ADDED counts them, so the row passes a bound
        // taken when the shot began.
        long duringShot = System.currentTimeMillis() / 1000 + 60;
        MediaStoreStandIn.pictures = new Object[][] {
                { 2, png(new File(dir, "b.png"), 21, 31, Color.GREEN).getPath(), duringShot },
                older };
        Activity screen = choose(R.id.main_photo, Activity.RESULT_OK, new Intent());
        // A height of 31 proves b.png (21 x 31) was loaded, not the older a.png.
        assertEquals(31, shown(screen).getHeight());
    }

    @Test
    public void listenerSetAsTheLoadEndsGetsItsBitmapOnce() throws Exception {
        File face = png(new File(dir, "face.png"), 30, 50, Color.RED);
        // Built directly, with no activity involved.
        LoadImageTask task = new LoadImageTask(Uri.fromFile(face),
                RuntimeEnvironment.getApplication());
        task.start(); // the load runs at once here; its completion waits for the main thread
        List<TaskResult> results = new ArrayList<>();
        // The listener is attached after start but before the completion runs. Exactly one
        // delivery is expected, so a late listener must neither miss the result nor get it twice.
        task.setListener(new ITaskProgressListener() {
            @Override public void onComplete(TaskResult result) { results.add(result); }
            @Override public void onProgress(String message) { }
        });
        idle();
        assertEquals(1, results.size());
        // The result object is the decoded bitmap.
        assertEquals(50, ((Bitmap) results.get(0).getResult()).getHeight());
    }

    @Test
    public void webPictureIsDownloadedAndMissingOneFails() throws Exception {
        File face = png(new File(dir, "face.png"), 30, 50, Color.RED);
        // Listens on a free port, which url reads back.
        HttpServer server = serve();
        respond(server, "/face.png", Files.readAllBytes(face.toPath()));
        try {
            // A web address in the pick result goes through the same gallery path.
            Activity screen = choose(R.id.main_gallery, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse(url(server, "/face.png"))));
            assertEquals(50, shown(screen).getHeight());
            File downloads = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            // The download is saved to the public Downloads folder. A count of one assumes the
            // folder started empty.
            assertEquals(1, downloads.list().length);
            screen.onBackPressed();

            screen = choose(R.id.main_gallery, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse(url(server, "/missing.png"))));
            // The server answers this path with 404, so no picture is shown.
            assertNull(shown(screen));
            assertEquals("Error while loading image", ShadowToast.getTextOfLatestToast());
            // The count is unchanged: the failed download left no file.
            assertEquals(1, downloads.list().length);
        } finally {
            // stop(0) stops without waiting for open exchanges.
            server.stop(0);
        }
    }
}
