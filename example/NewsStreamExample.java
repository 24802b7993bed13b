/*
 * Builds a six-item feed with one item of each row kind, binds every row through NewsStreamAdapter
 * under a ListView, then prints each row's visible texts and the load state of its named images.
 * The item images are small PNG files written to the cache directory and passed as file URIs, so
 * loading them needs no network. After binding, the main looper is idled for a while so that loads
 * finished in the background reach their views before the rows are described. It ends by clicking
 * one story row and printing GameUtilBuild's version facts in key order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import old.com.excelliance.kxqp.GameUtilBuild;
import old.com.excelliance.kxqp.stream.bean.StreamInfoBean;
import old.com.excelliance.kxqp.stream.impl.StreamAd;
import old.com.rv2k.eqr.feed.adapter.NewsStreamAdapter;
import old.com.rv2k.eqr.ui.res.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host app's part, under Robolectric: a feed with one item of each row kind, bound under a
 * ListView, one click, then the version facts. Run it with: mvn -q test -Dtest=NewsStreamExample
 */
@RunWith(RobolectricTestRunner.class)
public class NewsStreamExample {
    /**
     * Set at the start of run; image() and describe() both read it, so neither may be called
     * before.
     */
    private Context context;
    /**
     * Constant state of the placeholder drawable; describe() compares a view's drawable state
     * against it by identity to tell a placeholder from a loaded image.
     */
    private Drawable.ConstantState placeholder;

    @Test
    public void run() throws Exception {
        // With storage mounted, GameUtilBuild keeps its files under external storage, as its test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // Resolved by name in the app's own package; its state marks an image view that has not
        // received a loaded picture.
        placeholder = context.getResources()
                .getDrawable(ResourceUtil.getDrawableId(context, "stream_image_replace")).getConstantState();

        // The order gives the row types 0, 1, 5, 2, 3 and 4 that the adapter test expects for
        // these kinds: placeholder, small ad, big ad, big story, one-image story, three-image
        // story.
        List<StreamInfoBean> feed = Arrays.asList(
                item(true, false, false, "", "", null),
                item(false, true, false, "Small ad", "Sponsor", image("ad_small")),
                item(false, true, true, "Big ad", "", image("ad_big")),
                item(false, false, true, "Big story", "Daily", null, image("story_big")),
                item(false, false, false, "One-image story", "Daily", null, image("story_one")),
                item(false, false, false, "Three-image story", "Weekly", null,
                        image("story_1"), image("story_2"), image("story_3")));
        // The callbacks only print; the adapter calls expouseView as it binds a row and clickView
        // when a row is clicked.
        NewsStreamAdapter adapter = new NewsStreamAdapter(context, feed, new StreamAd() {
            @Override
            public void expouseView(View view, int position) {
                System.out.println("exposed row " + position);
            }

            @Override
            public void clickView(View view, int position) {
                System.out.println("clicked row " + position);
            }
        });
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        List<View> rows = new ArrayList<>();
        // Every row is inflated fresh, with a null convert view, so all six stay distinct for
        // describing later.
        for (int position = 0; position < adapter.getCount(); position++) {
            rows.add(adapter.getView(position, null, list));
        }
        // Twenty rounds of a 100 ms wait plus one idle of the main looper, about two seconds, let
        // the image loader deliver results; without them every image would still show the
        // placeholder.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int position = 0; position < rows.size(); position++) {
            StringBuilder line = new StringBuilder("row " + position + " type " + adapter.getItemViewType(position) + ":");
            describe(rows.get(position), line);
            System.out.println(line);
        }
        // Row 3 is the big story, so clickView prints position 3.
        rows.get(3).performClick();
        // The TreeMap sorts the keys so the printed facts keep a stable order.
        System.out.println("getAllInfos: " + new TreeMap<>(GameUtilBuild.getAllInfos(context)));
    }

    /**
     * Walks the view tree depth first, and a hidden view ends the walk for its whole subtree.
     * Non-empty TextViews add their quoted text, ImageViews with an id add their entry name and a
     * state, other groups recurse into their children, and anything else adds nothing.
     */
    private void describe(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // A drawable that is not a bitmap, such as a shape, gives =shape; a bitmap sharing the
            // placeholder's constant state gives =placeholder; any other bitmap gives =loaded.
            String state = !(drawable instanceof BitmapDrawable) ? "=shape"
                    : drawable.getConstantState() == placeholder ? "=placeholder" : "=loaded";
            line.append(' ').append(context.getResources().getResourceEntryName(view.getId())).append(state);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    /**
     * Writes a blank 40 by 30 PNG named after the argument into the cache dir and returns its file
     * URI, so the loader reads it from disk.
     */
    private String image(String name) throws Exception {
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Builds one feed item; with no images the list is empty. Ads get a description of the title
     * plus ", described", no comments and an empty time, while stories get 12 comments at 10:30
     * and a null description.
     */
    private static StreamInfoBean item(boolean temp, boolean ad, boolean bigPic, String title, String source,
                                       String imgUrl, String... images) {
        StreamInfoBean bean = new StreamInfoBean();
        bean.setTemp(temp);
        bean.setAd(ad);
        bean.setBigPic(bigPic);
        bean.setTitle(title);
        bean.setDesc(ad ? title + ", described" : null);
        bean.setSource(source);
        bean.setImgUrl(imgUrl);
        bean.setImages(Arrays.asList(images));
        bean.setCommentNum(ad ? 0 : 12);
        bean.setPublishTime(ad ? "" : "10:30");
        return bean;
    }
}
