/*
 * Starts the app's main activity under Robolectric and runs all main-thread work it queued. It
 * then walks the window's view tree, printing each visible text, and renders the same tree into a
 * PNG. The looper must be idled first so that work posted during startup has changed the views
 * before they are printed and drawn.
 */
package br.com.ixbevik.mobitrainer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: launches MainActivity in Robolectric as the platform would, prints the texts of
 * the first screen and writes it to target/start.png. Run by the README's "Start" command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the first screen is
        // built as it would be after launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        print(decor);

        // With the configured qualifiers of 360 by 640 dp at xhdpi (two pixels per dp), the bitmap
        // is sized from the decor view's measured size. Bitmap.createBitmap throws if either size
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory is missing.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * Prints depth-first. A view that is INVISIBLE or GONE is skipped together with its whole
     * subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets instead, so an empty field shows as
            // "EditText: [hint]".
            boolean hint = text instanceof EditText && text.getText().length() == 0;
            System.out.println(view.getClass().getSimpleName() + ": " + (hint ? "[" + text.getHint() + "]" : text.getText()));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
