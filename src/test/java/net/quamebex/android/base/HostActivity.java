package net.quamebex.android.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;

import net.quamebex.androidscnh.R;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test-only screen on BaseActivity that hosts its helpers where no real screen is in the build:
 * a picture grid (R.id.recycler), a text field, and the last fix receiveLocation got.
 */
public class HostActivity extends BaseActivity {
    public TextView field;
    public RecyclerView recycler;
    public BDLocation fix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        field = new TextView(this);
        recycler = new RecyclerView(this);
        recycler.setId(R.id.recycler);
        layout.addView(field);
        layout.addView(recycler);
        setContentView(layout);
    }

    @Override
    protected void receiveLocation(BDLocation location) {
        fix = location;
    }

    /** Runs the main looper, where background work posts its results, until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every AsyncTask queued before now has delivered its result. */
    public static void awaitTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        await(() -> done.getCount() == 0);
    }

    /** The text of a screen's TextView. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into a screen's TextView or EditText. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
