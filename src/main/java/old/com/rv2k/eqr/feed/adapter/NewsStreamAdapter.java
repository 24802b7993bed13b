/*
 * Adapts a list of StreamInfoBean items into rows of a feed that mixes loading placeholders, ad
 * rows and news rows with one, one large or up to three images. getItemViewType sorts each item
 * into one of six row types. getView then reuses or inflates a holder for that type, fills its
 * text and images, and reports exposure and clicks for every non-placeholder row to the StreamAd.
 * Image loading is gated by canLoadImage, which depends on adStatusEnabled. That flag is a
 * preference read at construction and read again on every notifyDataSetChanged. The shared
 * imageLoadListener fades an image in only the first time its URI finishes loading.
 */
package old.com.rv2k.eqr.feed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import old.com.excelliance.kxqp.GameUtilBuild;
import old.com.excelliance.kxqp.stream.bean.StreamInfoBean;
import old.com.excelliance.kxqp.stream.impl.StreamAd;
import old.com.excelliance.kxqp.util.ImageLoaderUtil;
import old.com.rv2k.eqr.AdSwitchUtil;
import old.com.rv2k.eqr.ui.res.ResourceUtil;
import old.com.rv2k.eqr.user.UserUtil;
import old.com.rv2k.eqr.util.PrefsUtil;

public final class NewsStreamAdapter extends BaseAdapter {
    /**
     * Rows are read from this list by position. The constructor copies the caller's list into it,
     * so later changes to the caller's list show up only if made here before notifyDataSetChanged.
     */
    public List<StreamInfoBean> items = new ArrayList<>();

    private Context context;
    private StreamAd streamAd;
    /**
     * Per-user preference, with true as the default. It feeds canLoadImage and is only refreshed
     * by the constructor and notifyDataSetChanged.
     */
    private Boolean adStatusEnabled;

    /**
     * The list must be non-null, since ArrayList.addAll throws on null. A null streamAd is allowed
     * and simply turns off exposure and click reporting in getView.
     */
    public NewsStreamAdapter(Context context, List<StreamInfoBean> list,
                             StreamAd streamAd) {
        this.context = context;
        items.addAll(list);
        this.streamAd = streamAd;
        // The preference key ends with the current user key, so each user gets their own setting
        // under the same preference file name.
        adStatusEnabled = PrefsUtil.getBoolean(this.context, "jrttStream",
                "stream_ad_status_img" + UserUtil.getUserKey(this.context), true);
        Log.d("GdtNewsAdapter", "GdtNewsAdapter = " + items.size());
        // Assigned here because the field is final and declared without an initializer further
        // down.
        loadedPositions = new ArrayList<Integer>();
    }

    /**
     * The preference is re-read before the base class refresh so the redrawn rows use the current
     * setting. Callers that change the setting must call this for images to follow it.
     */
    @Override
    public void notifyDataSetChanged() {
        adStatusEnabled = PrefsUtil.getBoolean(this.context, "jrttStream",
                "stream_ad_status_img" + UserUtil.getUserKey(this.context), true);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 when items is null; otherwise this is the number of rows the list view will
        // ask getView for.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException from List.get if position is outside 0..size-1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view requires getItemViewType to return values from 0 up to this count minus
        // one; the six types 0 to 5 fill that range exactly.
        return 6;
    }

    /**
     * The order of the checks decides the type. A placeholder wins over everything, and an ad wins
     * over a plain large picture. For example, an ad with isBigPic true gives 5, not 2. A non-ad
     * item with exactly one image gives 3. One with null, empty, two or more images gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isTemp()) {
            return 0;
        }
        if (items.get(position).isAd() && !items.get(position).isBigPic()) {
            return 1;
        }
        if (items.get(position).isAd() && items.get(position).isBigPic()) {
            return 5;
        }
        if (items.get(position).isBigPic()) {
            return 2;
        }
        if (items.get(position).getImages() != null
                && items.get(position).getImages().size() == 1) {
            return 3;
        }
        return 4;
    }

    private final ArrayList<Integer> loadedPositions;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Starts as the recycled view so a matching recycled row is returned as is. Each case
        // replaces it only when it inflates a new layout.
        View rootView = convertView;
        StreamInfoBean action = (StreamInfoBean) getItem(position);
        final int type = getItemViewType(position);
        Log.d("GdtNewsAdapter", "getView start " + position + ", type = " + type);

        // Clears any hidden state a recycled row may carry before it is bound again.
        if (convertView != null) {
            convertView.setVisibility(View.VISIBLE);
        }

        switch (type) {
            case 0: {
                rootView = convertView;

                // For placeholders any recycled view is kept as is, whatever its tag. A new layout
                // is inflated only when nothing was passed in.
                if (convertView == null) {
                    rootView = ResourceUtil.inflateLayout(context, "jrtt_stream_temp");

                    Log.d("GdtNewsAdapter", "getTempHolder");
                    TempHolder holder = new TempHolder();
                    holder.rootView = rootView.findViewById(ResourceUtil.getId(context, "root"));
                    holder.contentView = rootView.findViewById(ResourceUtil.getId(context, "view"));

                    rootView.setTag(holder);
                }
                // placeholder items get no exposure or click handling
                return rootView;
            }
            case 1: {
                String desc;
                String title;
                String imgUrl;
                AdRightHolder holder;

                // A recycled row is reused only if its tag is this exact holder class. Type 1 and
                // type 3 inflate the same layout, but their holders differ, so a news row is never
                // rebound as an ad row; a new view is inflated instead.
                if (convertView != null && convertView.getTag() instanceof AdRightHolder) {
                    holder = (AdRightHolder) convertView.getTag();
                } else {
                    rootView = ResourceUtil.inflateLayout(context, "jrtt_stream_right_image");
                    Log.d("GdtNewsAdapter", "getAdHolder");
                    holder = new AdRightHolder();
                    holder.rootView = rootView.findViewById(ResourceUtil.getId(context, "root"));
                    holder.titleView = rootView.findViewById(ResourceUtil.getId(context, "tv_title"));
                    holder.sourceView = rootView.findViewById(ResourceUtil.getId(context, "tv_source"));
                    holder.imageView = rootView.findViewById(ResourceUtil.getId(context, "iv_right"));

                    holder.bottomTextView = rootView.findViewById(ResourceUtil.getId(context, "rl_bottom_text"));
                    holder.adButton = rootView.findViewById(ResourceUtil.getId(context, "ad_but"));

                    holder.gdtLogoView = rootView.findViewById(ResourceUtil.getId(context, "iv_gdt_logo"));

                    rootView.setTag(holder);
                }

                desc = action.getDesc();
                imgUrl = action.getImgUrl();
                title = action.getTitle();

                // The ad description takes priority over the title. Empty text is set explicitly
                // so a recycled row never keeps the previous item's text.
                if (!TextUtils.isEmpty(desc)) {
                    holder.titleView.setText(desc);
                } else if (!TextUtils.isEmpty(title)) {
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setText("");
                }

                if (!TextUtils.isEmpty(action.getSource())) {
                    holder.sourceView.setText(action.getSource());
                } else {
                    holder.sourceView.setText("");
                }

                // Ad decorations are made visible on every bind. The bottom text view is
                // null-checked because findViewById returns null when the layout has no view with
                // that id.
                holder.adButton.setVisibility(View.VISIBLE);
                if (holder.bottomTextView != null) {
                    holder.bottomTextView.setVisibility(View.VISIBLE);
                }
                holder.gdtLogoView.setVisibility(View.VISIBLE);

                // When loading is not allowed, the replacement drawable is set directly. This also
                // overwrites any image left over from a recycled row.
                if (canLoadImage(imgUrl)) {
                    ImageLoaderUtil.displayImage(context,imgUrl, holder.imageView,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.imageView.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }
                break;
            }
            case 2: {
                String title = action.getTitle();
                String source = action.getSource();
                List<String> images = action.getImages();
                int comment = action.getCommentNum();
                String time = action.getPublishTime();
                LargeImageHolder holder;
                if (convertView != null && convertView.getTag() instanceof LargeImageHolder) {
                    holder = (LargeImageHolder) convertView.getTag();
                } else {
                    rootView = ResourceUtil.inflateLayout(context, "jrtt_stream_large_image");
                    Log.d("GdtNewsAdapter", "getLargeHolder");
                    holder = new LargeImageHolder();
                    holder.rootView = rootView.findViewById(ResourceUtil.getId(context, "root"));
                    holder.titleView = rootView.findViewById(ResourceUtil.getId(context, "tv_title"));
                    holder.sourceView = rootView.findViewById(ResourceUtil.getId(context, "tv_source"));
                    holder.commentView = rootView.findViewById(ResourceUtil.getId(context, "tv_comment"));
                    holder.timeView = rootView.findViewById(ResourceUtil.getId(context, "tv_time"));
                    holder.largeImageView = rootView.findViewById(ResourceUtil.getId(context, "iv_large"));

                    rootView.setTag(holder);
                }

                if (!TextUtils.isEmpty(title)) {
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setText("");
                }
                if (!TextUtils.isEmpty(source)) {
                    holder.sourceView.setText(source);
                } else {
                    holder.sourceView.setText("");
                }
                // Shows the count followed by a fixed suffix; a count of 12 shows "12" plus the
                // suffix.
                holder.commentView.setText("" + comment + "评论");
                holder.timeView.setText(time);
                // Only the first image is shown in the large layout; the null and size checks keep
                // get(0) from failing on an empty list.
                if (images != null && images.size() > 0 && canLoadImage(images.get(0))) {
                    ImageLoaderUtil.displayImage(context,images.get(0), holder.largeImageView,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.largeImageView.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }
                break;
            }
            case 3: {


                String title = action.getTitle();
                String source = action.getSource();
                List<String> images = action.getImages();
                int comment = action.getCommentNum();
                String time = action.getPublishTime();
                RightImageHolder holder;
                if (convertView != null && convertView.getTag() instanceof RightImageHolder) {
                    holder = (RightImageHolder) convertView.getTag();
                } else {
                    rootView = ResourceUtil.inflateLayout(context, "jrtt_stream_right_image");
                    Log.d("GdtNewsAdapter", "getRightHolder");
                    holder = new RightImageHolder();
                    holder.rootView = rootView.findViewById(ResourceUtil.getId(context, "root"));
                    holder.titleView = rootView.findViewById(ResourceUtil.getId(context, "tv_title"));
                    holder.sourceView = rootView.findViewById(ResourceUtil.getId(context, "tv_source"));
                    holder.commentView = rootView.findViewById(ResourceUtil.getId(context, "tv_comment"));
                    holder.timeView = rootView.findViewById(ResourceUtil.getId(context, "tv_time"));
                    holder.rightImageView = rootView.findViewById(ResourceUtil.getId(context, "iv_right"));

                    rootView.setTag(holder);
                }
                if (!TextUtils.isEmpty(title)) {
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setText("");
                }
                if (!TextUtils.isEmpty(source)) {
                    holder.sourceView.setText(source);
                } else {
                    holder.sourceView.setText("");
                }
                holder.commentView.setText("" + comment + "评论");
                holder.timeView.setText(time);
                // There is no null or size check here because type 3 is only chosen when images is
                // non-null with exactly one entry, so get(0) exists.
                if (canLoadImage(images.get(0))) {
                    ImageLoaderUtil.displayImage(context,images.get(0), holder.rightImageView,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.rightImageView.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }


                break;
            }
            case 4: {
                String title = action.getTitle();
                String source = action.getSource();
                List<String> images = action.getImages();
                int comment = action.getCommentNum();
                String time = action.getPublishTime();
                ThreeImageHolder holder;
                if (convertView != null && convertView.getTag() instanceof ThreeImageHolder) {
                    holder = (ThreeImageHolder) convertView.getTag();
                } else {
                    rootView = ResourceUtil.inflateLayout(context, "jrtt_stream_three_image");
                    Log.d("GdtNewsAdapter", "getThreeHolder");
                    holder = new ThreeImageHolder();
                    holder.rootView = rootView.findViewById(ResourceUtil.getId(context, "root"));
                    holder.titleView = rootView.findViewById(ResourceUtil.getId(context, "tv_title"));
                    holder.sourceView = rootView.findViewById(ResourceUtil.getId(context, "tv_source"));
                    holder.commentView = rootView.findViewById(ResourceUtil.getId(context, "tv_comment"));
                    holder.timeView = rootView.findViewById(ResourceUtil.getId(context, "tv_time"));
                    holder.image1View = rootView.findViewById(ResourceUtil.getId(context, "iv_1"));
                    holder.image2View = rootView.findViewById(ResourceUtil.getId(context, "iv_2"));
                    holder.image3View = rootView.findViewById(ResourceUtil.getId(context, "iv_3"));

                    rootView.setTag(holder);
                }
                if (!TextUtils.isEmpty(title)) {
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setText("");
                }
                if (!TextUtils.isEmpty(source)) {
                    holder.sourceView.setText(source);
                } else {
                    holder.sourceView.setText("");
                }
                holder.commentView.setText("" + comment + "评论");
                holder.timeView.setText(time);

                // All three slots are hidden when there are no images and shown otherwise. Slots
                // without an image then get the replacement drawable below.
                if (images == null || images.size() == 0) {
                    holder.image1View.setVisibility(View.GONE);
                    holder.image2View.setVisibility(View.GONE);
                    holder.image3View.setVisibility(View.GONE);
                } else {
                    holder.image1View.setVisibility(View.VISIBLE);
                    holder.image2View.setVisibility(View.VISIBLE);
                    holder.image3View.setVisibility(View.VISIBLE);
                }

                // Each slot loads only if its index exists and passes canLoadImage. For example,
                // with two URLs the first two slots load, and the third stays visible showing the
                // replacement drawable.
                if (images != null && images.size() > 0 && canLoadImage(images.get(0))) {
                    holder.image1View.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImage(context,images.get(0), holder.image1View,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.image1View.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }

                if (images != null && images.size() >= 2 && canLoadImage(images.get(1))) {
                    holder.image2View.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImage(context,images.get(1), holder.image2View,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.image2View.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }

                if (images != null && images.size() >= 3 && canLoadImage(images.get(2))) {
                    holder.image3View.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImage(context,images.get(2), holder.image3View,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.image3View.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }


                break;
            }
            case 5: {
                String desc;
                String title;
                String imgUrl;
                AdLargeHolder holder;


                if (convertView != null && convertView.getTag() instanceof AdLargeHolder) {
                    holder = (AdLargeHolder) convertView.getTag();
                } else {
                    int num = new Random().nextInt(10);
                    Log.d("GdtNewsAdapter", "num = " + num);
                    // This large ad layout is bound through the same ids as the right-image ad
                    // layout, including iv_right for its picture.
                    rootView = ResourceUtil.inflateLayout(context, "jrtt_stream_large_image_for_ad");
                    Log.d("GdtNewsAdapter", "getAdHolder");
                    holder = new AdLargeHolder();
                    holder.rootView = rootView.findViewById(ResourceUtil.getId(context, "root"));
                    holder.titleView = rootView.findViewById(ResourceUtil.getId(context, "tv_title"));
                    holder.sourceView = rootView.findViewById(ResourceUtil.getId(context, "tv_source"));
                    holder.imageView = rootView.findViewById(ResourceUtil.getId(context, "iv_right"));
                    holder.bottomTextView = rootView.findViewById(ResourceUtil.getId(context, "rl_bottom_text"));
                    holder.adButton = rootView.findViewById(ResourceUtil.getId(context, "ad_but"));

                    holder.gdtLogoView = rootView.findViewById(ResourceUtil.getId(context, "iv_gdt_logo"));

                    rootView.setTag(holder);
                }

                // Binding follows the same rules as type 1: description before title, source or
                // empty, decorations forced visible, then the gated image load.
                desc = action.getDesc();
                imgUrl = action.getImgUrl();
                title = action.getTitle();

                if (!TextUtils.isEmpty(desc)) {
                    holder.titleView.setText(desc);
                } else if (!TextUtils.isEmpty(title)) {
                    holder.titleView.setText(title);
                } else {
                    holder.titleView.setText("");
                }

                if (!TextUtils.isEmpty(action.getSource())) {
                    holder.sourceView.setText(action.getSource());
                } else {
                    holder.sourceView.setText("");
                }

                holder.adButton.setVisibility(View.VISIBLE);
                if (holder.bottomTextView != null) {
                    holder.bottomTextView.setVisibility(View.VISIBLE);
                }
                holder.gdtLogoView.setVisibility(View.VISIBLE);

                if (canLoadImage(imgUrl)) {
                    ImageLoaderUtil.displayImage(context,imgUrl, holder.imageView,
                            imageLoadListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
                } else {
                    holder.imageView.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
                }

                break;
            }

            default:
                break;
        }

        // Runs for every type except placeholders, which return early. Exposure is reported on
        // each bind. The click listener is replaced each time so a recycled row reports its
        // current position, not the one it was first built for.
        if (streamAd != null && rootView != null) {
            streamAd.expouseView(rootView, position);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exceptions from the ad click handler are caught and logged so a failing
                    // click report does not crash the list.
                    try {
                        Log.d("GdtNewsAdapter", "onClick position = " + position);
                        streamAd.clickView(view, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("GdtNewsAdapter", "exception = " + e.getMessage());
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Returns false for a null or empty URL. Otherwise it returns true when the ad switch is on.
     * With the switch off, it needs both a network connection and adStatusEnabled. For example,
     * switch off, connected and the preference false gives false, so the row shows the replacement
     * drawable.
     */
    private boolean canLoadImage(String url) {
        return !TextUtils.isEmpty(url) &&
                (AdSwitchUtil.isSwitchOn() ||
                        (!AdSwitchUtil.isSwitchOn() &&
                                GameUtilBuild.isNetworkConnected(context) && adStatusEnabled));
    }

    /**
     * One listener instance is shared by every image load in this adapter, so its record of loaded
     * URIs spans all rows.
     */
    private com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener imageLoadListener
            = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
        // Each distinct URI that finishes loading is appended once and never removed, so the list
        // grows with the number of different images shown. The contains check scans it linearly.
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // Only successful loads with a bitmap count; a null bitmap leaves the URI unrecorded,
            // so a later success can still fade in.
            if (loadedImage != null) {
                // The cast holds because every displayImage call in getView passes an ImageView.
                ImageView imageView = (ImageView) view;
                // A URI already seen is shown without animation. This keeps rows that are scrolled
                // back into view from fading in again.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 1000 milliseconds.
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 1000);
                    loadedUrls.add(imageUri);
                }
            }
        }
    };

    /**
     * Tag for placeholder rows; it only marks the view and is never read back in getView.
     */
    final class TempHolder {
        View rootView;
        View contentView;
    }

    /**
     * Has the same fields as AdRightHolder, but as a separate class the instanceof check in
     * getView keeps the large and right-image ad layouts from being swapped on recycling.
     */
    final class AdLargeHolder {
        View rootView;
        TextView titleView;
        TextView sourceView;
        ImageView imageView;

        View bottomTextView;
        View adButton;

        View gdtLogoView;
    }

    /**
     * Tag for type 1 ad rows, holding the title, source, right image and the ad decorations made
     * visible on each bind.
     */
    final class AdRightHolder {
        View rootView;
        TextView titleView;
        TextView sourceView;
        ImageView imageView;

        View bottomTextView;
        View adButton;

        View gdtLogoView;
    }

    /**
     * Tag for type 2 news rows that show one large image with title, source, comment count and
     * time.
     */
    final class LargeImageHolder {
        View rootView;
        TextView titleView;
        TextView sourceView;
        TextView commentView;
        TextView timeView;
        ImageView largeImageView;
    }

    /**
     * Tag for type 3 news rows. Its layout is the same as AdRightHolder's, but it adds the comment
     * and time views.
     */
    final class RightImageHolder {
        View rootView;
        TextView titleView;
        TextView sourceView;
        TextView commentView;
        TextView timeView;
        ImageView rightImageView;
    }

    /**
     * Tag for type 4 rows. The three image views map to the first three image URLs in order.
     */
    final class ThreeImageHolder {
        View rootView;
        TextView titleView;
        TextView sourceView;
        TextView commentView;
        TextView timeView;
        ImageView image1View;
        ImageView image2View;
        ImageView image3View;
    }
}
