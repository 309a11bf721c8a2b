/*
 * One shared instance wraps the process-wide Universal Image Loader and three display option sets,
 * one each for club logos, player pictures and profile pictures. The option sets read
 * DFBnetConfiguration once, when the first getInstance call builds the instance, so later
 * configuration changes do not reach them. Each setter either starts an asynchronous load into the
 * view or cancels any pending load and shows the placeholder directly.
 */
package de.galveno.egmmobil.lib.data.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;

/**
 * Loads club logos and player pictures from URLs into image views through Universal Image Loader,
 * cached in memory and on disk. Without a logo or picture the view gets the placeholder. Needs
 * DFBnetConfiguration to be initialised.
 */
public class DFBImageLoader {

    private static final int FADE_IN_DURATION = 300; // ms

    private static DFBImageLoader instance;

    private final ImageLoader mImageLoader;
    private final DisplayImageOptions mClubLogoOptions;
    private final DisplayImageOptions mPlayerPictureOptions;
    private final DisplayImageOptions mPlayerProfileOptions;

    private DFBImageLoader(Context context) {
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();

        mImageLoader = ImageLoader.getInstance();
        // The loader is global and takes one configuration; when other code has already
        // initialised it, that configuration is kept.
        if (!mImageLoader.isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            if (config.isImageDebugMode()) {
                builder.writeDebugLogs();
            }
            mImageLoader.init(builder.build());
        }

        // The fade plays for images that come from the network or disk, but not for those already
        // in the memory cache.
        mClubLogoOptions = createOptions(R.drawable.ic_club_placeholder)
                .displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION, true, true, false))
                .build();
        // Player and profile pictures are both rounded; the list picture takes a scale, and the
        // profile picture takes a border width.
        mPlayerPictureOptions = createOptions(R.drawable.ic_player_dummy)
                .displayer(new RoundedFadeInBitmapDisplayer.Builder()
                        .scaleType(config.getPlayerPicScaleType())
                        .offset(config.getPlayerPicOffset())
                        .scale(config.getPlayerScale())
                        .build())
                .build();
        mPlayerProfileOptions = createOptions(R.drawable.ic_player_dummy)
                .displayer(new RoundedFadeInBitmapDisplayer.Builder()
                        .scaleType(config.getPlayerProfileScaleType())
                        .offset(config.getPlayerProfilePicOffset())
                        .borderWidth(config.getPlayerProfilePicBorderWidth())
                        .build())
                .build();
    }

    public static synchronized DFBImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity or view context.
            instance = new DFBImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private static DisplayImageOptions.Builder createOptions(int placeholderResId) {
        // One placeholder serves for loading, for an empty URL and for a failed load.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    public void setClubLogo(String url, ImageView imageView) {
        // TextUtils.isEmpty is true for null and for an empty string, so either one shows the
        // placeholder.
        setClubLogo(url, imageView, !TextUtils.isEmpty(url));
    }

    /**
     * The logo is requested in the configured logo size.
     */
    public void setClubLogo(String url, ImageView imageView, boolean logoAvailable) {
        if (logoAvailable && !TextUtils.isEmpty(url)) {
            // The stored URL goes through createLogoUrl first, whereas player pictures below are
            // loaded as given.
            mImageLoader.displayImage(DFBnetConfiguration.getInstance().createLogoUrl(url), imageView, mClubLogoOptions);
        } else {
            // Cancelled so that a load started for a recycled view cannot replace the placeholder.
            mImageLoader.cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.ic_club_placeholder);
        }
    }

    public void setPlayerPicture(String url, ImageView imageView, boolean imageAvailable) {
        if (imageAvailable && !TextUtils.isEmpty(url)) {
            mImageLoader.displayImage(url, imageView, mPlayerPictureOptions);
        } else {
            setPlayerDummy(imageView);
        }
    }

    public void setPlayerDummy(ImageView imageView) {
        // Cancelled for the same reason as in setClubLogo.
        mImageLoader.cancelDisplayTask(imageView);
        imageView.setImageResource(R.drawable.ic_player_dummy);
    }

    /**
     * Large round picture with a border, for the player's profile.
     */
    public void setPlayerProfilePicture(String url, ImageView imageView) {
        // There is no availability check: a null or empty URL reaches the loader, which shows the
        // dummy through the empty-URI option.
        mImageLoader.displayImage(url, imageView, mPlayerProfileOptions);
    }
}
