/*
 * Robolectric tests for the app's photo grid and its full-screen viewer, which write PNGs into the
 * OldFace folder on external storage before opening either screen. openGrid goes from the menu's
 * gallery button to Gallery1Activity and idles the main looper so the cells exist. openViewer
 * clicks a cell of a grid that openGrid returned and starts GalleryPhotosActivity with the intent
 * that click produced. The tests check the cell count and height, the "n / total" counter wrapping
 * both ways, the empty-folder toast, and that a drag moves the image matrix while a pinch enlarges
 * it.
 */
package bizo.face_old.app;

import static bizo.face_old.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** My photos: the grid of the OldFace folder and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhotosTest {
    /**
     * No png call runs in the empty-folder test, so the folder existing there can only come from
     * the app.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "OldFace");

    private GridView openGrid() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.gallery1).performClick();
        Intent grid = shadowOf(menu).getNextStartedActivity();
        assertEquals(Gallery1Activity.class.getName(), grid.getComponent().getClassName());
        // The activity is built from the exact intent the menu started, so whatever extras it
        // carries reach the grid.
        GridView view = Robolectric.buildActivity(Gallery1Activity.class, grid).setup().get()
                .findViewById(R.id.galleryView);
        // Runs the work the screen posted to the main looper, so the children and their bitmaps
        // exist when the caller inspects them.
        idle();
        return view;
    }

    private GalleryPhotosActivity openViewer(GridView grid, int position) {
        // The position doubles as the item id, and getChildAt(position) relies on every cell being
        // laid out, which holds for these small grids.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The grid's context is the Gallery1Activity, so that activity's shadow holds the viewer
        // intent.
        Intent viewer = shadowOf((Gallery1Activity) grid.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryPhotosActivity.class, viewer).setup().get();
    }

    @Test
    public void gridShowsEveryPictureAndViewerWrapsAround() throws Exception {
        for (int i = 0; i < 3; i++) {
            png(new File(folder, "photo" + i + ".png"), 30 + i, 40, Color.BLUE);
        }
        GridView grid = openGrid();
        assertEquals(3, grid.getChildCount());
        // Cells must be 120 dp tall; at a density of 1.5 this would be 180 px.
        assertEquals(Math.round(120 * grid.getResources().getDisplayMetrics().density),
                grid.getChildAt(0).getHeight());
        for (int i = 0; i < 3; i++) {
            assertNotNull(shownBitmap(grid.getChildAt(i).findViewById(R.id.imageView1)));
        }

        // Position 1 is the second cell, hence "2 / 3".
        GalleryPhotosActivity viewer = openViewer(grid, 1);
        TextView number = viewer.findViewById(R.id.photoNumber);
        ImageView image = viewer.findViewById(R.id.image);
        assertEquals("2 / 3", number.getText().toString());
        // The adapter's order need not follow the file names, so the path at position 1 is read.
        // The fifth character from the end of "photoN.png" is N, and the width must be 30 + N;
        // photo2.png gives 32.
        String second = (String) grid.getAdapter().getItem(1);
        assertEquals(30 + second.charAt(second.length() - 5) - '0',
                shownBitmap(image).getWidth());
        // From 2 the first click goes to 3, and the second wraps to 1.
        viewer.findViewById(R.id.nextImage).performClick();
        viewer.findViewById(R.id.nextImage).performClick();
        assertEquals("1 / 3", number.getText().toString());
        // Going back from the first picture wraps to the last.
        viewer.findViewById(R.id.previousImage).performClick();
        assertEquals("3 / 3", number.getText().toString());
    }

    @Test
    public void emptyFolderGivesEmptyGridAndTellsTheUser() {
        assertEquals(0, openGrid().getAdapter().getCount());
        assertEquals("You do not have any photos in gallery.", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.isDirectory());
    }

    @Test
    public void dragAndSpreadMoveAndEnlargeThePicture() throws Exception {
        png(new File(folder, "photo.png"), 1200, 1600, Color.BLUE);
        GalleryPhotosActivity viewer = openViewer(openGrid(), 0);
        ImageViewTouch image = viewer.findViewById(R.id.image);
        // decoded at half size: still larger than the 470 px screen
        assertEquals(600, shownBitmap(image).getWidth());
        // The matrix is read before and after each gesture and the two snapshots are compared.
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);

        // Every event in a gesture shares the same down time t.
        long t = SystemClock.uptimeMillis();
        // One finger moves from x = 100 to 180, 80 px in all. The translation must grow by more
        // than half of that, and the scale must stay the same.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 140));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 180));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 180));
        image.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MTRANS_X] > before[Matrix.MTRANS_X] + 40);
        assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001f);

        // Second gesture: two fingers at 100 and 200 spread to 20 and 280, so their distance grows
        // from 100 to 260.
        t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
        // The index 1 shifted into the pointer-index bits marks the second finger as the one going
        // down.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 60, 240));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 20, 280));
        // before is reused to hold the values after the pinch. Its scale must exceed 1.3 times the
        // scale left by the drag.
        image.getImageMatrix().getValues(before);
        assertTrue(before[Matrix.MSCALE_X] > after[Matrix.MSCALE_X] * 1.3f);
    }
}
