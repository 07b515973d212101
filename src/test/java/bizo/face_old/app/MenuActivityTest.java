/*
 * Robolectric tests for MenuActivity and the promotion screen: the launcher entry, the banner and
 * button label fitting, the interstitial before each chosen screen, the cookies notice, the back
 * key with its rating question, and the promotion dialog. Flags are read and written directly in
 * the app's shared preferences. A local HttpServer from TestSupport serves the promotion text and
 * picture.
 */
package bizo.face_old.app;

import static bizo.face_old.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The start from the launcher and the menu's own behaviour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {
    /**
     * The tests set the "zmasowany" string in this file to "1" or "0" and check how MenuActivity
     * reads and resets it.
     */
    private final SharedPreferences flags = RuntimeEnvironment.getApplication()
            .getSharedPreferences("zmasowanySett", Context.MODE_PRIVATE);

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherStartsMenuWithButtonsAndBanner() throws Exception {
        // Resolving the launcher intent through the package manager checks that the manifest
        // really points at MenuActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        Activity menu = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                .asSubclass(Activity.class), launcher).setup().get();
        assertTrue(menu instanceof MenuActivity);
        LinearLayout banner = menu.findViewById(R.id.main_adView);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // a label too long for its button shrinks all three to one common size
        ((TextFitTextView) menu.findViewById(R.id.gallery1))
                .setText("My photos, all of the pictures saved so far");
        // idle lets the pending layout and refit run, so the shared size reflects the long label.
        idle();
        float size = ((TextFitTextView) menu.findViewById(R.id.gallery1)).getTextSize();
        assertTrue(size < 50);
        for (int id : new int[] { R.id.main_gallery, R.id.main_photo, R.id.gallery1 }) {
            TextFitTextView button = menu.findViewById(id);
            assertTrue(button.isShown() && button.getHeight() > 0);
            // All three buttons, including the two whose text did not change, must end at exactly
            // the same size.
            assertEquals(size, button.getTextSize(), 0f);
        }
    }

    @Test
    public void loadedInterstitialShowsBeforeTheChosenScreen() {
        installCameraApp();
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.main_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), started(menu));
        // Marks an interstitial as loaded. Each following click must still lead to the chosen
        // screen.
        menu.onAdLoaded(null);
        menu.findViewById(R.id.main_photo).performClick();
        assertEquals(PhotoActivity.class.getName(), started(menu));
        menu.onAdLoaded(null);
        menu.findViewById(R.id.main_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), started(menu));
    }

    @Test
    public void cookiesNoticeShowsUntilAccepted() {
        Robolectric.setupActivity(MenuActivity.class);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Recreating from a saved bundle must not show a second notice, so the latest dialog stays
        // the same one.
        Robolectric.buildActivity(MenuActivity.class).setup(new Bundle());
        assertSame(notice, ShadowDialog.getLatestDialog());

        notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // After acceptance a fresh menu shows no notice.
        Robolectric.setupActivity(MenuActivity.class);
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backKeyResetsPromotionFlagClosesMenuAndSometimesAsksForRating() {
        boolean rateShown = false;
        // The rating question shows only on some exits, so up to 40 menus are tried until one
        // asks.
        for (int i = 0; i < 40 && !rateShown; i++) {
            flags.edit().putString("zmasowany", "1").commit();
            MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
            Dialog before = ShadowDialog.getLatestDialog();
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Every back press resets the flag from "1" to "0", whether or not the question
            // appears.
            assertEquals("0", flags.getString("zmasowany", null));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before) {
                assertEquals("Rate", ((AlertDialog) latest).getButton(Dialog.BUTTON_POSITIVE)
                        .getText().toString());
                // the menu stays until the rating question is answered
                assertFalse(menu.isFinishing());
                ((AlertDialog) latest).getButton(Dialog.BUTTON_NEGATIVE).performClick();
                idle();
                rateShown = true;
            }
            assertTrue(menu.isFinishing());
        }
        assertTrue(rateShown);
    }

    @Test
    public void promotionDialogShowsOncePerSession() throws Exception {
        HttpServer server = serve();
        try {
            File picture = png(Files.createTempDirectory("ad").resolve("ad.png").toFile(), 20, 20,
                    Color.GREEN);
            respond(server, "/ad.png", Files.readAllBytes(picture.toPath()));
            // The fields are joined by "|" and split by "#", and the package field is completed
            // per response. One response has the first field at "0", and another names the app's
            // own package.
            String ad = "|obrazek#" + url(server, "/ad.png") + "|link#https://example.com/app|pakiet#";
            respond(server, "/promo.txt", ("czy#1" + ad + "com.example.other").getBytes());
            respond(server, "/off.txt", ("czy#0" + ad + "com.example.other").getBytes());
            respond(server, "/own.txt", ("czy#1" + ad + "bizo.face_old.app").getBytes());
            MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
            menu.textSource = url(server, "/promo.txt");

            assertTrue(menu.ShowAd());
            assertTrue(menu.imageDialog.isShowing());
            ImageView picview = menu.imageDialog.findViewById(R.id.picview);
            assertNotNull(picview.getDrawable());
            picview.performClick();
            assertFalse(menu.imageDialog.isShowing());
            Intent link = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://example.com/app", link.getDataString());
            // In the same session a second call returns false until the flag is written back to
            // "0".
            assertFalse(menu.ShowAd());

            flags.edit().putString("zmasowany", "0").commit();
            assertTrue(menu.ShowAd());
            menu.imageDialog.findViewById(R.id.button1).performClick();
            assertFalse(menu.imageDialog.isShowing());

            for (String text : new String[] { "/off.txt", "/own.txt" }) {
                flags.edit().putString("zmasowany", "0").commit();
                menu.textSource = url(server, text);
                // Both the response with the first field at "0" and the one naming the app's own
                // package refuse to show the dialog.
                assertFalse(menu.ShowAd());
            }
        } finally {
            server.stop(0);
        }
        // the promotion screen has no server to reach and closes itself
        flags.edit().putString("zmasowany", "0").commit();
        // With the server stopped, the promotion screen cannot load its data and finishes during
        // setup.
        assertTrue(Robolectric.setupActivity(zmasowany.class).isFinishing());
    }
}
