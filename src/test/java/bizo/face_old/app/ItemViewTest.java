/*
 * Robolectric tests with native graphics for ItemView, a picture the user can move, resize and
 * flip. Each test builds a fresh 40 x 20 item, passes it events stamped from one down time, and
 * checks its position, scale, size or drawn pixels.
 */
package bizo.face_old.app;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** ItemView, the movable and resizable picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemViewTest {
    /**
     * One down time serves all events of a test. Each event is stamped 10 ms after it.
     */
    private final long down = SystemClock.uptimeMillis();

    /** A 40 x 20 picture, blue with a red top-left quarter; it starts centred at (40, 20). */
    private static ItemView item() {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The red quarter covers pixels 0 to 19 across and 0 to 9 down.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) picture.setPixel(x, y, Color.RED);
        return new ItemView(RuntimeEnvironment.getApplication(), picture);
    }

    private MotionEvent at(int action, float x, float y) {
        return MotionEvent.obtain(down, down + 10, action, x, y, 0);
    }

    private static int pixel(ItemView item, float x, float y) {
        Bitmap drawn = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(drawn));
        return drawn.getPixel((int) x, (int) y);
    }

    @Test
    public void dragMovesItAndHandleDragScalesIt() {
        ItemView item = item();
        item.onTouch(at(MotionEvent.ACTION_DOWN, 40, 20));
        item.onTouch(at(MotionEvent.ACTION_MOVE, 58, 20)); // past the touch slop, on the item
        // The press was at the centre (40,20), so after the finger moves by (30,8) the item's
        // centre is at the finger's end point.
        item.onTouch(at(MotionEvent.ACTION_MOVE, 70, 28));
        assertEquals(70, item.getX(), 0.01f);
        assertEquals(28, item.getY(), 0.01f);

        // the handle is at the top-right corner (90, 18); a drag further out enlarges the item
        item.onTouch(at(MotionEvent.ACTION_DOWN, 90, 18));
        item.onTouch(at(MotionEvent.ACTION_MOVE, 100, 8));
        item.onTouch(at(MotionEvent.ACTION_MOVE, 105, 3));
        item.inactiveSizing();
        // A scale of 1.06 turns the width of 40 into 42.4, reported as 42. The x stays at 70
        // because the item grows around its centre.
        assertEquals(1.06f, item.getScale(), 0.001f);
        assertEquals(42, item.getItemWidth());
        assertEquals(70, item.getX(), 0.01f);
    }

    @Test
    public void touchOnItActivatesItAndElsewhereDeactivatesIt() {
        ItemView item = item();
        assertFalse(item.isItemTouched(at(MotionEvent.ACTION_DOWN, 100, 100)));
        // (20,25) is on the left edge in the blue lower half. Before activation no border is drawn
        // there.
        assertEquals(Color.BLUE, pixel(item, 20, 25)); // left edge, no border
        assertTrue(item.isItemTouched(at(MotionEvent.ACTION_DOWN, 45, 20)));
        assertTrue(Color.red(pixel(item, 20, 25)) > 100); // the active border
    }

    @Test
    public void flipsTurnAndMirrorIt() {
        ItemView item = item();
        // Deactivating first removes the border, so the pixels read show only the picture's
        // colours.
        item.inactive();
        item.flipItemHor();
        // After the horizontal mirror the red quarter is top right: (55,12) lies in x 40 to 60 and
        // y 10 to 20.
        assertEquals(Color.BLUE, pixel(item, 25, 12));
        assertEquals(Color.RED, pixel(item, 55, 12));
        item.flipItemVer();
        assertEquals(Color.BLUE, pixel(item, 55, 12));
        assertEquals(Color.RED, pixel(item, 55, 27));
        item.flipItem();
        // Turning the item swaps width and height around the centre (40,20), so it spans x 30 to
        // 50 and y 0 to 40.
        assertEquals(20, item.getItemWidth());
        assertEquals(40, item.getItemHeight());
        assertEquals(Color.RED, pixel(item, 35, 35)); // red quarter turned to the bottom left
    }
}
