/*
 * Tests NewsStreamAdapter under Robolectric: the row type and layout each item kind gets, the
 * texts rows show, which bound rows are reported to StreamAd, when images load and when convert
 * views are reused. Item images are tiny PNG files written to the cache dir and passed as file
 * URIs. Loads run in the background and land through the main looper, so tests idle it and wait. A
 * loaded image is told from the placeholder by its intrinsic width.
 */
package old.com.rv2k.eqr.feed.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import old.com.excelliance.kxqp.stream.bean.StreamInfoBean;
import old.com.excelliance.kxqp.stream.impl.StreamAd;
import old.com.rv2k.eqr.AdSwitchUtil;
import old.com.rv2k.eqr.ui.res.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsStreamAdapterTest {
    private Context context;
    private ListView parent;
    /**
     * Positions passed to expouseView and clickView, in call order; JUnit makes a fresh instance
     * per test, so both start empty.
     */
    private final List<Integer> exposed = new ArrayList<>();
    private final List<Integer> clicked = new ArrayList<>();
    private final StreamAd recorder = new StreamAd() {
        @Override
        public void expouseView(View view, int position) {
            exposed.add(position);
        }

        @Override
        public void clickView(View view, int position) {
            clicked.add(position);
        }
    };

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        parent = new ListView(context);
        // AdSwitchUtil keeps its flag in a static field that outlives a test, and the switch-on
        // test sets it.
        AdSwitchUtil.setSwitchOn(false);
    }

    /**
     * Items get fixed texts, and the images given decide a story's row type.
     */
    private static StreamInfoBean item(boolean temp, boolean ad, boolean bigPic, String... images) {
        StreamInfoBean bean = new StreamInfoBean();
        bean.setTemp(temp);
        bean.setAd(ad);
        bean.setBigPic(bigPic);
        bean.setImages(Arrays.asList(images));
        bean.setTitle("title");
        bean.setSource("source");
        bean.setCommentNum(12);
        bean.setPublishTime("10:30");
        return bean;
    }

    /**
     * Ads take their text from desc and their picture from imgUrl, with an empty source.
     */
    private static StreamInfoBean ad(boolean bigPic, String imgUrl) {
        StreamInfoBean bean = item(false, true, bigPic);
        bean.setDesc("desc");
        bean.setSource("");
        bean.setImgUrl(imgUrl);
        return bean;
    }

    /**
     * Six items, one per row kind, in the order the type table below expects; url fills every
     * image slot.
     */
    private List<StreamInfoBean> feed(String url) {
        return Arrays.asList(item(true, false, false), ad(false, url), ad(true, url),
                item(false, false, true, url), item(false, false, false, url), item(false, false, false, url, url, url));
    }

    private String text(View row, String id) {
        return ((TextView) row.findViewById(ResourceUtil.getId(context, id))).getText().toString();
    }

    private ImageView image(View row, String id) {
        return row.findViewById(ResourceUtil.getId(context, id));
    }

    /** The placeholder is 16 px wide, an image that a test writes 4 px. */
    private static boolean loaded(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 4;
    }

    /** Waits long enough for a load that should not have started, so that one would show. */
    private static boolean placeholder(ImageView view) throws Exception {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 16;
    }

    private String writeImage(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4 by 3 pixels gives the intrinsic width 4 that loaded() checks.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds in all, running posted main-looper
     * work each round. It returns early once every view is loaded and never fails itself, leaving
     * the assertion to the caller.
     */
    private static void waitForImages(ImageView... views) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (ImageView view : views) {
                all &= loaded(view);
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void rowsGetTheirTypeLayoutAndTexts() throws Exception {
        NewsStreamAdapter adapter = new NewsStreamAdapter(context, feed(""), recorder);
        // For each position, a view id found only in that row's layout and the expected row type.
        // The big ad (type 5) and the one-image story (type 3) share iv_right, so only the type
        // tells them apart.
        String[] viewIds = {"view", "ad_but", "iv_right", "iv_large", "iv_right", "iv_3"};
        int[] types = {0, 1, 5, 2, 3, 4};
        for (int position = 0; position < 6; position++) {
            assertEquals(types[position], adapter.getItemViewType(position));
            View row = adapter.getView(position, null, parent);
            assertTrue(row.findViewById(ResourceUtil.getId(context, viewIds[position])) != null);
        }
        // Ad rows show desc as their title and keep ad_but visible.
        View smallAd = adapter.getView(1, null, parent);
        assertEquals("desc", text(smallAd, "tv_title"));
        assertEquals("", text(smallAd, "tv_source"));
        assertEquals(View.VISIBLE, smallAd.findViewById(ResourceUtil.getId(context, "ad_but")).getVisibility());
        assertEquals("desc", text(adapter.getView(2, null, parent), "tv_title"));
        View story = adapter.getView(4, null, parent);
        assertEquals("title", text(story, "tv_title"));
        assertEquals("source", text(story, "tv_source"));
        // The comment count is followed by a fixed suffix.
        assertEquals("12评论", text(story, "tv_comment"));
        assertEquals("10:30", text(story, "tv_time"));
        // A big story with an empty images list still binds, with iv_large left on the
        // placeholder.
        View noImage = new NewsStreamAdapter(context, Arrays.asList(item(false, false, true)), recorder)
                .getView(0, null, parent);
        assertTrue(placeholder(image(noImage, "iv_large")));
    }

    @Test
    public void boundRowsAreReportedAndClicksReachStreamAd() {
        NewsStreamAdapter adapter = new NewsStreamAdapter(context, feed(""), recorder);
        List<View> rows = new ArrayList<>();
        for (int position = 0; position < 6; position++) {
            rows.add(adapter.getView(position, null, parent));
        }
        // Binding reports every row except the temp item at position 0.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), exposed);
        rows.get(3).performClick();
        assertEquals(Arrays.asList(3), clicked);

        StreamAd throwing = new StreamAd() {
            @Override
            public void expouseView(View view, int position) {
            }

            @Override
            public void clickView(View view, int position) {
                throw new IllegalStateException("report failed");
            }
        };
        // An exception from clickView must not leave performClick; the test would fail if it
        // escaped.
        new NewsStreamAdapter(context, feed(""), throwing).getView(1, null, parent).performClick();
    }

    @Test
    public void imagesWaitForNetworkAndTheSignedInUsersPreference() throws Exception {
        String url = writeImage("story.png");
        List<StreamInfoBean> items = Arrays.asList(item(false, false, false, url));
        // The image flag is keyed by stream_ad_status_img plus the user key in "jrttStream"; u1's
        // false keeps images from loading.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_key", "u1").commit();
        context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE).edit()
                .putBoolean("stream_ad_status_img" + "u1", false).commit();
        NewsStreamAdapter adapter = new NewsStreamAdapter(context, items, recorder);
        assertTrue(placeholder(image(adapter.getView(0, null, parent), "iv_right")));

        // u2 has no stored flag, so its image loads; the rebind after notifyDataSetChanged sees
        // the new user.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_key", "u2").commit();
        adapter.notifyDataSetChanged();
        ImageView view = image(adapter.getView(0, null, parent), "iv_right");
        waitForImages(view);
        assertTrue(loaded(view));

        // Without a network the same row binds on the placeholder again.
        disconnect();
        assertTrue(placeholder(image(adapter.getView(0, null, parent), "iv_right")));
    }

    @Test
    public void switchOnLoadsImagesWithoutNetworkAndEmptyUrlsKeepThePlaceholder() throws Exception {
        // No network, but with the ad switch on images still load.
        disconnect();
        AdSwitchUtil.setSwitchOn(true);
        String first = writeImage("first.png");
        String second = writeImage("second.png");
        NewsStreamAdapter adapter = new NewsStreamAdapter(context,
                Arrays.asList(ad(false, first), ad(true, ""), item(false, false, false, first, second)), recorder);
        ImageView adImage = image(adapter.getView(0, null, parent), "iv_right");
        View three = adapter.getView(2, null, parent);
        waitForImages(adImage, image(three, "iv_1"), image(three, "iv_2"));
        assertTrue(loaded(adImage));
        assertTrue(loaded(image(three, "iv_1")));
        assertTrue(loaded(image(three, "iv_2")));
        assertTrue(placeholder(image(three, "iv_3")));
        assertTrue(placeholder(image(adapter.getView(1, null, parent), "iv_right")));
    }

    @Test
    public void rowsAreReusedOnlyForTheirOwnHolder() {
        NewsStreamAdapter adapter = new NewsStreamAdapter(context, feed(""), recorder);
        View large = adapter.getView(3, null, parent);
        // For the same row type the convert view comes back as the row.
        assertSame(large, adapter.getView(3, large, parent));
        View smallAd = adapter.getView(1, null, parent);
        // A small-ad view offered to a one-image story is not reused, because it holds another
        // kind of holder.
        assertNotSame(smallAd, adapter.getView(4, smallAd, parent));
    }
}
