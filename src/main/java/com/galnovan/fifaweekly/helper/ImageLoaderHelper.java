/*
 * Wraps the Universal Image Loader singleton behind one enum instance. Every display, load or
 * disk-cache lookup first initialises the shared loader on demand from the private fields, and
 * most then prefix the url with an optional base url. Initialisation builds the default display
 * options first and then the loader configuration from them. Both are kept on the instance and
 * fixed at that point, so field values only take effect if they are set before the first call that
 * initialises the loader.
 */
package com.galnovan.fifaweekly.helper;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public enum ImageLoaderHelper {

    /**
     * The only enum constant, so every caller shares one set of settings.
     */
    INSTANCE;

    private final static String TAG = ImageLoaderHelper.class.getCanonicalName();

    private int GAP_BEFORE_LOADING = 0;
    private int GAP_TRANSITION = 0;
    /**
     * The in-memory LRU cache gets 20 MB (20 × 1024 × 1024 bytes); the disk cache below gets 30 MB
     * and at most 100 files.
     */
    private int MEMORY_CACHE_SIZE = 20 * 1024 * 1024;
    private int DISK_CACHE_SIZE = 30 * 1024 * 1024;
    private int DISK_CACHE_SIZE_NUMBER = 100;
    private boolean CACHE_ON_MEMORY = true;
    private boolean CACHE_ON_DISC = true;
    private Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    private int IMAGE_ON_LOADING_RES_ID = 0;
    private int IMAGE_ON_FAILED_RES_ID = 0;
    private int IMAGE_ON_FAILED_URL_RES_ID = 0;
    private ImageScaleType IMAGE_SCALE_TYPE = ImageScaleType.NONE;
    /**
     * Built when the field is initialised, so it captures GAP_TRANSITION's value at that moment (0
     * ms); later changes to that field do not reach this displayer.
     */
    private BitmapDisplayer BITMAP_DISPLAYER = new FadeInBitmapDisplayer(GAP_TRANSITION);
    /**
     * A string resource id; 0 means no base url is prepended.
     */
    private int BASE_IMAGE_URL = 0;

    private DisplayImageOptions displayImageOptions;
    private ImageLoaderConfiguration imageLoaderConfiguration;

    /**
     * Only affects options built after this call. initDisplayImageOptions reads this field, but
     * the default options are built only once, when the loader is first initialised.
     */
    public void setIMAGE_SCALE_TYPE(ImageScaleType IMAGE_SCALE_TYPE) {
        this.IMAGE_SCALE_TYPE = IMAGE_SCALE_TYPE;
    }

    /**
     * Options are built first because the configuration takes them as its defaults; init then
     * fixes both on the shared loader.
     */
    private void initConfiguration(ImageLoader imageLoader) {
        DisplayImageOptions.Builder displayImageOptionsBuilder = initDisplayImageOptions();
        displayImageOptions = displayImageOptionsBuilder.build();
        ImageLoaderConfiguration.Builder imageLoaderConfigurationBuilder = initImageLoaderConfiguration(displayImageOptions);
        imageLoaderConfiguration = imageLoaderConfigurationBuilder.build();
        imageLoader.init(imageLoaderConfiguration);
    }

    private ImageLoaderConfiguration.Builder initImageLoaderConfiguration(DisplayImageOptions displayImageOptions) {
        ImageLoaderConfiguration.Builder imageLoaderConfig = new ImageLoaderConfiguration.Builder(BaseHelper.getContext())
                .memoryCache(new LruMemoryCache(MEMORY_CACHE_SIZE))
                .diskCacheSize(DISK_CACHE_SIZE).diskCacheFileCount(DISK_CACHE_SIZE_NUMBER)
                .defaultDisplayImageOptions(displayImageOptions);
        if (BaseHelper.isDebugMode()) {
            imageLoaderConfig.writeDebugLogs();
        }
        return imageLoaderConfig;
    }

    /**
     * Returns a fresh builder from the current field values, which a caller can adjust for a
     * single request.
     */
    public DisplayImageOptions.Builder initDisplayImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(IMAGE_ON_LOADING_RES_ID)
                .showImageOnFail(IMAGE_ON_FAILED_RES_ID)
                .showImageForEmptyUri(IMAGE_ON_FAILED_URL_RES_ID)
                .delayBeforeLoading(GAP_BEFORE_LOADING)
                .cacheInMemory(CACHE_ON_MEMORY).cacheOnDisk(CACHE_ON_DISC)
                .bitmapConfig(BITMAP_CONFIG).imageScaleType(IMAGE_SCALE_TYPE)
                .displayer(BITMAP_DISPLAYER);
    }

    /**
     * Passes the path through unchanged, with no base-url prefix and no on-demand init, so an
     * earlier call in this class must have initialised the loader.
     */
    public void displayImageFromLocal(final String path, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(path, imageView);
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, (ImageLoadingListener) null);
    }

    public void displayImage(String url, ImageAware imageAware) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        checkImageLoaderConfigured(imageLoader);
        imageLoader.displayImage(checkUrlConfigured(url), imageAware);
    }

    /**
     * The loader's IllegalStateException and IllegalArgumentException are logged and swallowed
     * here; other exceptions still propagate.
     */
    public void displayImage(String url, ImageView imageView, ImageLoadingListener imageLoadingListener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        checkImageLoaderConfigured(imageLoader);
        String urlFlow = checkUrlConfigured(url);
        try {
            if (imageLoadingListener == null) {
                imageLoader.displayImage(urlFlow, imageView);
            } else {
                imageLoader.displayImage(urlFlow, imageView, imageLoadingListener);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void loadImage(String url, ImageLoadingListener imageLoadingListener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        checkImageLoaderConfigured(imageLoader);
        String urlFlow = checkUrlConfigured(url);

        // With a null listener nothing is loaded, because the result would have nowhere to go.
        if (imageLoadingListener != null) {
            try {
                imageLoader.loadImage(urlFlow, imageLoadingListener);
            } catch (IllegalStateException | IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * If BASE_IMAGE_URL names a string "img/", the url "a.jpg" becomes "img/a.jpg" while
     * "img/a.jpg" is kept as is. A null url is concatenated, which puts the text "null" after the
     * base.
     */
    private String checkUrlConfigured(String url) {
        String baseImageUrl = "";
        if (BASE_IMAGE_URL != 0) {
            baseImageUrl = Helper.getStringResources(BASE_IMAGE_URL);
        }
        if (url == null || !url.startsWith(baseImageUrl)) {
            return baseImageUrl + url;
        }
        return url;
    }

    private void checkImageLoaderConfigured(ImageLoader imageLoader) {
        if (!imageLoader.isInited()) {
            initConfiguration(imageLoader);
        }
    }

    /**
     * The cache key is the url after the base prefix is applied, which matches the key the display
     * calls use. The result is true only if the disk cache returns a file and that file still
     * exists.
     */
    public boolean isFileInDiscCache(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        checkImageLoaderConfigured(imageLoader);
        String urlFlow = checkUrlConfigured(url);
        File fileOnDisc = imageLoader.getDiskCache().get(urlFlow);
        return fileOnDisc == null ? false : fileOnDisc.exists();
    }
}
