// The start command (README "Start"): the stand-ins with the seed, the manifest's launcher activity under
// Robolectric until the feed and the fun list have loaded; prints each page's rows and writes target/start.png.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaoqiao.theworldofface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        StandIns standIns = new StandIns().start();
        try (FileInputStream seed = new FileInputStream("stubs/server/seed/apicloud.json")) {
            standIns.apiCloud.load(seed, "item_comment_item");
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        List<RecyclerView> lists = new ArrayList<>();
        StandIns.waitFor(() -> loaded(activity, pager, lists));
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", page " + pager.getCurrentItem() + " on screen");
        for (int page = 0; page < lists.size(); page++) {
            System.out.println("page " + page + " (" + ((AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + page).getClass().getSimpleName() + "):");
            RecyclerView list = lists.get(page);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  row " + (list.getChildAdapterPosition(list.getChildAt(i)) + 1) + ": "
                        + String.join(" | ", texts(list.getChildAt(i), new ArrayList<>())));
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG of the screen: target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        standIns.stop();
    }

    /** Both pages have rows, the rows on screen their labels and pictures. */
    private static boolean loaded(Activity activity, ViewPager pager, List<RecyclerView> lists) {
        lists.clear();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            View view = ((AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + page).getView();
            RecyclerView list = view == null ? null : view.findViewById(R.id.recycler_view);
            if (list == null || list.getChildCount() == 0) {
                return false;
            }
            lists.add(list);
        }
        for (int i = 0; i < lists.get(0).getChildCount(); i++) {
            ViewGroup row = lists.get(0).getChildAt(i).findViewById(R.id.pictureLayout);
            if (row.getChildCount() <= 3 || ((ImageView) row.findViewById(R.id.picture)).getDrawable() instanceof BitmapDrawable) {
                return false;
            }
        }
        return true;
    }

    /** The texts of the visible TextViews in view, in drawing order. */
    public static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
