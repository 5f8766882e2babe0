/*
 * The run starts with the WelcomeActivity and its agreement dialog. It then follows the activity
 * that welcome starts into WebViewActivity and reads the URL its WebView loaded. The walk prints
 * and saves each screen through show(), which lays out views that have not been laid out yet. It
 * asserts nothing, so it passes unless a step throws.
 */
package com.fenmevo.yxd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmevo.yxd.activity.WelcomeActivity;
import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.data.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * The README's start command (not part of the test run): starts the server stand-in, points the
 * app at it, launches the manifest's launcher activity under Robolectric, prints what each screen
 * shows and writes PNGs of them to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = StubServer.start(0);
        // The finally block stops the server even when a step throws, so the port is released.
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit() writes the preference at once, so the address is stored before the first
            // activity reads it.
            app.getSharedPreferences("ipConfig", Context.MODE_PRIVATE).edit()
                    .putString("baseAddress", "http://127.0.0.1:" + port).commit();
            BaseData.setEnvironment(4); // what AnySignApp.onCreate does on the next start

            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            show("WelcomeActivity", welcome.getWindow().getDecorView());
            // The dialog is handled only when one is showing; without it the walk goes straight on
            // to the started activity.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show("agreement dialog", dialog.getWindow().getDecorView());
                System.out.println("-> tapping 同意 (btn_ok), then the begin button");
                dialog.findViewById(R.id.btn_ok).performClick();
                welcome.findViewById(R.id.iv_begin).performClick();
            }
            // Runs main-looper tasks for up to 300 ms of looper time, so tasks posted with a delay
            // after the begin tap can run.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("-> started " + next.getComponent().getClassName());

            // The WebViewActivity is built from the captured intent, so it gets the same extras as
            // in the app.
            Activity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            show("WebViewActivity", web.getWindow().getDecorView());
            String url = shadowOf((WebView) web.findViewById(R.id.bridge_webview)).getLastLoadedUrl();
            System.out.println("WebViewActivity loads " + url);
            // The page is fetched and printed only when it is served by the local server started
            // above.
            if (url.startsWith("http://127.0.0.1:" + port + "/")) {
                try (InputStream in = new URL(url).openStream()) {
                    System.out.println("the stand-in serves it:\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } finally {
            StubServer.stop();
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name + " ==");
        printTexts(root);
        // A view that has not been laid out has width 0. It is measured at most 1080 by 1920 and
        // laid out at its measured size so it can be drawn.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Spaces in the name become underscores, so "agreement dialog" is saved as
        // agreement_dialog.png.
        File png = new File(dir, name.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png.getPath() + ")");
    }

    /**
     * Depth-first walk that prints the text of every visible TextView, buttons included, since
     * they are TextViews too.
     */
    private static void printTexts(View view) {
        // Any view that is not VISIBLE is skipped with all its children, so text inside an
        // INVISIBLE or GONE group is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
