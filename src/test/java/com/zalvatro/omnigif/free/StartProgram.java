/*
 * Registers the system providers Robolectric lacks and starts the launcher activity. It prints the
 * shown destination's label and resource name and the visible drawer titles, then renders the
 * window to a PNG file.
 */
package com.zalvatro.omnigif.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.navigation.ActivityKt;
import androidx.navigation.NavDestination;

import com.dalvenor.huangwei.gifviewerfree.R;

import com.android.externalstorage.DocumentsStandIns;
import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartProgram): starts the program under
 * Robolectric as a new user would, prints the screen shown and the drawer's items, and saves a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        // The system providers that Robolectric lacks: documents (the home folder) and MediaStore.
        DocumentsStandIns.register();
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        NaviActivityFree activity = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        // Idling lets navigation settle on the start destination before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NavDestination shown = ActivityKt.findNavController(activity, R.id.navHostFragment).getCurrentDestination();
        // getResourceEntryName turns the destination's numeric id into its resource name.
        System.out.println("Screen shown: " + shown.getLabel() + " (" + activity.getResources().getResourceEntryName(shown.getId()) + ")");
        Menu menu = activity.getNavView().getMenu();
        System.out.println("Drawer items:");
        for (int i = 0; i < menu.size(); i++) {
            // Hidden menu items are left out of the printed list.
            if (menu.getItem(i).isVisible()) {
                System.out.println("  " + menu.getItem(i).getTitle());
            }
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 so it has a size to draw
        // at; the native graphics mode set on the class makes the draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
