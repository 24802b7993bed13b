/*
 * Shows an image from a URL in an ImageView through Universal Image Loader, setting up the shared
 * loader with its default configuration on first use.
 */
package old.com.excelliance.kxqp.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageLoaderUtil {
    /**
     * Loads url into imageView, showing defaultResId while loading, for an empty URI and on
     * failure. A width or height of 0 leaves the decoded size to the view.
     */
    public static void displayImage(Context context, String url, ImageView imageView,
                                    ImageLoadingListener listener, int defaultResId, int width, int height) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader instance is shared, so it is configured only once, from the application
        // context.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .build();
        // Both sizes must be positive to give a target size; 120 by 0, for example, gives null and
        // the loader sizes from the view.
        ImageSize targetSize = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        // ImageViewAware lets the loader write into the view; the final null means no progress
        // listener.
        imageLoader.displayImage(url, new ImageViewAware(imageView), options, targetSize, listener, null);
    }
}
