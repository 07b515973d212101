package bizo.face_old.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {

    @Test
    public void launcherStartsMenuWithButtonsAndBanner() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        Class<? extends android.app.Activity> cls = Class.forName(info.activityInfo.name)
                .asSubclass(android.app.Activity.class);
        android.app.Activity menu = Robolectric.buildActivity(cls, launcher).setup().get();
        assertTrue(menu instanceof MenuActivity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float size = -1;
        for (int id : new int[] { R.id.main_gallery, R.id.main_photo, R.id.gallery1 }) {
            TextFitTextView button = menu.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getWidth() > 0);
            if (size >= 0) assertEquals(size, button.getTextSize(), 0f);
            size = button.getTextSize();
            System.out.println(button.getText() + " " + button.getTextSize() + " " + button.getWidth() + "x" + button.getHeight());
        }
        LinearLayout banner = menu.findViewById(R.id.main_adView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
