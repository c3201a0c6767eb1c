package com.garberen.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android does, with Robolectric as its host: the backend replacement runs,
 * the manifest's launcher starts, and what the screen shows goes to target/app-start.png and,
 * as text, to the terminal. Not a test: README says how to run it (-Dresident=101 signs the
 * seeded resident in first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Starts the backend for this run and stops it afterwards.
     */
    @Rule public final BackendRule backend = new BackendRule();

    private static void printTexts(View view, String indent) {
        // Hidden subtrees are skipped, GONE and INVISIBLE alike, unlike [BackendRule.texts].
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    @Test
    public void start() throws Exception {
        String resident = System.getProperty("resident");
        if (resident != null && !resident.isEmpty()) backend.signIn(resident);
        Activity activity = BackendRule.launch();
        // The condition holds at once, so this only runs the looper for a second, letting start-up
        // work settle.
        BackendRule.await(() -> true);
        Activity shown = activity;
        // A launcher that forwards leaves the next screen as an intent only. It is built here so
        // the image shows where the app lands. Only one hop is followed.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = org.robolectric.Robolectric.buildActivity(type, next).setup().get();
            BackendRule.await(() -> true);
        }
        View root = shown.getWindow().getDecorView();
        // createBitmap throws on a zero size, so the decor view must be laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (OutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/app-start.png)");
        printTexts(root, "  ");
    }
}
