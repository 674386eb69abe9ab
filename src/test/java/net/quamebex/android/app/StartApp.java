package net.quamebex.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.norbenix.util.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start (scripts/start.sh), not a test: starts the backend stand-in on 127.0.0.1 (port
 * -Dbackend.port, else a free one), stores it as MainActivity's server address and web app address,
 * runs the app in Robolectric from the manifest's launcher activity, prints the screen's texts and
 * draws the screen to target/start.png. The stand-in stays up for -Dstart.keep seconds (default 0).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("backend.port", 0));
        String port = String.valueOf(backend.port());
        System.out.println("backend stand-in: http://127.0.0.1:" + port + "/");
        Context context = RuntimeEnvironment.getApplication();
        ShareUtil.setString(context, "PASSNAME", "ip_address", "127.0.0.1:" + port);
        ShareUtil.setString(context, "PASSNAME", "serverIp", "127.0.0.1");
        ShareUtil.setString(context, "PASSNAME", "serverPort", port);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + png);
        Thread.sleep(1000L * Integer.getInteger("start.keep", 0));
        backend.stop();
    }

    /** The texts of the visible views, in layout order (a field's hint when it is empty). */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText().toString();
            System.out.println((view instanceof EditText ? "[field] " : view instanceof android.widget.Button ? "[button] " : "") + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
