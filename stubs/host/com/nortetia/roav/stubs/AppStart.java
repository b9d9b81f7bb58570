// The start command (host side, run by the README's Start command; not a test): the app in Robolectric
// from its manifest on a fresh install, with its server stand-in (AppServer) up and the charger
// (Charger) in range. It launches the manifest's launcher activity, follows the screens the app opens
// (splash, guide, licence, home, login), pressing on each the button a user would press, and for each
// screen prints the activity and its visible texts and writes target/start/<n>-<activity>.png with
// Robolectric's native graphics. It plays the system and the user only; the app does the rest.
package com.nortetia.roav.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final File OUT = new File("target/start");
    private int screens;

    @BeforeClass
    public static void startServer() {
        System.out.println("AppServer at " + AppServer.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + " (from the manifest)");
        Charger charger = Charger.inRange();
        System.out.println("Charger " + charger.device.getName() + " in range");
        OUT.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(launch);
        shadowOf(screen.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        screen = show(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.guide_start).performClick();
        screen = show(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.btn_eula_accept).performClick();
        screen = show(shadowOf(screen).getNextStartedActivity());
        show(shadowOf(screen).getNextStartedActivity());
    }

    private Activity show(Intent intent) throws Exception {
        if (intent == null) {
            throw new AssertionError("the app opened no further screen");
        }
        // Robolectric builds and starts the activity straight from the class named in the intent,
        // so the intent filters, flags and task handling that the system applies to a real start
        // play no part here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        screens++;
        System.out.println();
        System.out.println(screens + ". " + type.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File png = new File(OUT, screens + "-" + type.getSimpleName() + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   PNG " + png.getPath());
        } catch (Throwable e) {
            System.out.println("   no PNG: native graphics can't draw on this machine (" + e + ")");
        }
        return activity;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   \"" + ((TextView) view).getText().toString().replace("\n", "\n    ") + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
