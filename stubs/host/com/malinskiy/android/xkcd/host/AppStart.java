/*
 * Starts the app under Robolectric as a person would: a stand-in xkcd server with a few comics,
 * the billing stand-in with the three donate products, the launcher activity from the manifest
 * and Android's part of the sync that the app requests; then prints what the grid shows and saves
 * a picture of the screen as target/app-start.png.
 * Run it with: mvn test -Dtest=AppStart
 */
package com.malinskiy.android.xkcd.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.util.CONST;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncManagerShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static XkcdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new XkcdServer();
        server.add(1, "Barrel - Part 1", "Don't we all.", 2006, 1, 1, 400, 300);
        server.add(2, "Petit Trees (sketch)", "'Petit' being a reference to Le Petit Prince.", 2006, 1, 1, 300, 400);
        server.add(3, "Island (sketch)", "Hello, island", 2006, 1, 1, 400, 400);
        server.add(4, "Landscape (sketch)", "There's a river flowing through the ocean", 2006, 1, 1, 500, 250);
        server.add(5, "Blown apart", "I'd done the calculations", 2006, 1, 1, 350, 350);
        System.setProperty("xkcd.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        BillingStandIn.register(RuntimeEnvironment.getApplication())
                .sell(CONST.SKU_DONATE_1, "Small thanks (xkcd)", 990000)
                .sell(CONST.SKU_DONATE_5, "Thanks (xkcd)", 4990000)
                .sell(CONST.SKU_DONATE_10, "Big thanks (xkcd)", 9990000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        SyncManagerShadow.runRequestedSync();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        SyncManagerShadow.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5
                        && activity.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE;
            }
        });
        SyncManagerShadow.runUntil(new BooleanSupplier() {
            long end = System.currentTimeMillis() + 2000;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > end;
            }
        });

        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            System.out.println("#" + ((TextView) card.findViewById(R.id.subhead)).getText()
                    + "  " + ((TextView) card.findViewById(R.id.head)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File(System.getProperty("screenshot.dir", "target"), "app-start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + file);
    }
}
