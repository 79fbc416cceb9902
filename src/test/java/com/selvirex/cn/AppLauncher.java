package com.selvirex.cn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import com.squareup.picasso.PicassoProvider;

/**
 * Starts the app as its host does: the backend server on a free loopback port, then MainActivity.
 * Writes what the screen shows to target/screenshots/start.png (a showing dialog, such as the
 * consent dialog on a first start, drawn over the activity) and prints the texts on the screen.
 * Run on demand: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Robolectric does not install the manifest's content providers; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        BackendServer server = BackendServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Replies from the server come back on the main looper; its clock moves on too, so that
            // delayed work (the lists' refresh animation) runs.
            for (int i = 0; i < 20; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);

            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogView = null;
            if (dialog != null && dialog.isShowing()) {
                dialogView = dialog.getWindow().getDecorView();
                WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
                }
                // The dialog sits in the middle of the screen.
                canvas.save();
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                        (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }

            File out = new File("target/screenshots/start.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());

            System.out.println("texts on the screen:");
            printTexts(screen);
            if (dialogView != null) {
                System.out.println("texts in the dialog:");
                printTexts(dialogView);
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
