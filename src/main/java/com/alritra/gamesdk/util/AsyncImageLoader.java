/*
 * Loads images from URLs into ImageViews using a soft-reference memory cache, a disk cache and a
 * shared pool of ten download threads. load tries memory first, then disk, then queues one
 * download per URL and gathers every view that asks for that URL meanwhile. The download thread
 * writes the file, decodes it, caches it and posts the bitmap to each waiting view. Each view is
 * first tagged with an AsyncDrawable carrying its URL, so a late bitmap is applied only to a view
 * still waiting for that URL. threadSet marks URLs whose file is still being written, so disk
 * reads skip them.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    /**
     * The pool is static, so repeated init calls share one pool of ten threads instead of creating
     * more.
     */
    private static ExecutorService executorService = null;

    /**
     * Holds URLs with a download in progress. A URL is added when its runnable is built and
     * removed when the runnable finishes.
     */
    private Set<String> threadSet = null;

    /**
     * Downloaded images are keyed by URL string and the default image by its Integer resource id.
     * A null value marks a URL whose download came up short.
     */
    private Map<Object, SoftReference<Bitmap>> bitmapCache = null;

    private static AsyncImageLoader instance = null;

    /**
     * Maps each URL to the views waiting for it. The download thread reads this set only when the
     * download completes.
     */
    private HashMap<String, Set<ImageView>> downloadMaps = null;

    private String defaultResId = null;

    private static String defaultStorePath = null;

    private Context context = null;

    private String cacheDir = null;

    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    private AsyncImageLoader() {
    }

    /**
     * Passes no storage path, so the default image directory is used.
     */
    public void init(Context context, String defaultResId) {
        init(context, defaultResId, null);
    }

    /**
     * Must be called before load. Each call replaces the caches and the pending-download map,
     * dropping earlier entries.
     */
    public void init(Context context, String defaultResId, String storage) {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(10);
        }
        downloadMaps = new HashMap<>();
        threadSet = Collections.synchronizedSet(new HashSet<>());
        bitmapCache = Collections.synchronizedMap(new HashMap<>());
        this.context = context;
        this.defaultResId = defaultResId;
        if (!TextUtils.isEmpty(storage)) {
            this.cacheDir = storage;
        } else {
            this.cacheDir = getDefaultStorePath();
        }
    }

    public void load(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        // 判断URL是否为空
        if (url == null || url.length() <= 0) {
            // 路径为空直接设置为默认图片
            setDefaultImage(imageView, defaultResId);
        } else {
            // Installs the URL-tagged placeholder first, because the bitmap paths below only apply
            // a bitmap when the view's drawable is an AsyncDrawable bound to this same URL.
            setImage(imageView, url);
            if (containsMemCache(url)) {
                Bitmap bitmapCacheItem = getMemCache(url);
                if (bitmapCacheItem != null) {
                    setImage(imageView, bitmapCacheItem, false, url);
                } else {
                    // A cleared soft reference or the null entry left by a short download yields
                    // null here. The default image is then shown, and the URL is not downloaded
                    // again while its key stays in the cache.
                    setDefaultImage(imageView, defaultResId);
                }
            } else {
                // On a disk hit, the decoded bitmap is shown with a fade-in and copied into the
                // memory cache.
                if (diskCacheExist(url)) {
                    Bitmap bitmap = getDiskCache(url);
                    if (bitmap != null) {
                        setImage(imageView, bitmap, url);
                        // 把图片保存到cacheMap中
                        if (containsMemCache(url)) {
                            bitmapCache.remove(url);
                        }
                        bitmapCache.put(url, new SoftReference<>(
                                bitmap));
                    } else {
                        setDefaultImage(imageView, defaultResId);
                    }
                } else {
                    // The first request for a URL registers its view and starts one download.
                    // Later requests for the same URL only join the waiting set.
                    if (!downloadMaps.containsKey(url)) {
                        Set<ImageView> imageViewSet = new HashSet<>();
                        imageViewSet.add(imageView);
                        synchronized (downloadMaps) {
                            downloadMaps.put(url, imageViewSet);
                        }
                        executorService.submit(new ImageLoadRunnable(url));
                    } else {
                        Set<ImageView> imageViewSet = downloadMaps.get(url);
                        if (imageViewSet == null) {
                            imageViewSet = new HashSet<>();
                        }
                        synchronized (imageViewSet) {
                            imageViewSet.add(imageView);
                        }

                    }
                }
            }
        }
    }

    // 设置默认图片
    private void setDefaultImage(ImageView imageView, String defaultResId) {
        // The default bitmap is decoded once and cached under its resource id. It is decoded again
        // only after its soft reference has been cleared.
        int resId = ResourceUtil.getDrawableId(context, defaultResId);

        if (containsMemCache(resId)){
            Bitmap bitmap = getMemCache(resId);
            if (bitmap != null){
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = BitmapUtil.zipBitmap(context, this.defaultResId);
                bitmapCache.put(resId, new SoftReference<>(bitmap));
                imageView.setImageBitmap(bitmap);
            }
        } else {
            Bitmap bitmap = BitmapUtil.zipBitmap(context, this.defaultResId);
            bitmapCache.put(resId, new SoftReference<>(bitmap));
            imageView.setImageBitmap(bitmap);
        }
    }

    private void setImage(ImageView imageView, String url) {
        setImage(imageView, null, url);
    }

    // 设置图片
    private void setImage(ImageView imageView, Bitmap bitmap, String url) {
        setImage(imageView, bitmap, true, url);
    }

    /**
     * isAnim selects a fade-in or clears any running animation. A null bitmap only installs the
     * placeholder. A real bitmap is applied only if the view currently holds an AsyncDrawable
     * bound to url, so a view that has since moved to another URL keeps its image.
     */
    private void setImage(ImageView imageView, Bitmap bitmap, boolean isAnim,
            String url) {
        if (bitmap != null) {
            if (isAnim) {
                imageView.setAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in));
            } else {
                imageView.setAnimation(null);
            }
            Drawable imageViewBitmap = imageView.getDrawable();
            if (imageViewBitmap != null
                    && imageViewBitmap instanceof AsyncDrawable) {
                if(!((AsyncDrawable) imageViewBitmap)
                        .getBindUrl().equals(url)){
                    return;
                }
                imageView
                        .setImageBitmap(bitmap);
            }
        } else {
            imageView.setImageDrawable(new AsyncDrawable(url));
        }

    }

    /**
     * Returns null for a missing key, a null entry or a cleared reference, because the resulting
     * exception is caught.
     */
    private Bitmap getMemCache(Object key) {
        try {
            return bitmapCache.get(key).get();
        } catch (Exception e) {
            SDKLog.e(e.toString());
            return null;
        }
    }

    /**
     * Returns null without reading while the file for this key is still being written. A file that
     * fails to decode is deleted, so diskCacheExist reports it missing afterwards.
     */
    private Bitmap getDiskCache(String key) {

        File file = new File(cacheDir, getLocalFileName(key));

        if (threadSet.contains(key)) {
            return null;
        }

        Bitmap bitmap = BitmapUtil.zipBitmap(file.getAbsolutePath());

        if (bitmap == null) {
            if (file.exists()) {
                file.delete();
            }

        } else {
            return bitmap;

        }
        return null;
    }

    private boolean containsMemCache(Object key) {
        return bitmapCache.containsKey(key);
    }

    /**
     * Creates the cache directory if needed, then checks for the file name produced by
     * getLocalFileName.
     */
    private boolean diskCacheExist(String url) {
        checkandMakeDir(cacheDir);
        File file = new File(cacheDir);
        String localFile = getLocalFileName(url);
        file = new File(file, localFile);
        SDKLog.i("check disk image cache : " + file.getAbsolutePath());
        return file.exists();
    }

    public String getNetFileName(String url) {
        if (url != null && url.length() > 0) {
            String[] chips = url.split("/");
            return chips[chips.length - 1];
        }
        return null;
    }

    /**
     * Prefixes the MD5 of the full URL, so two URLs ending in the same file name get different
     * cache files, for example md5 + "a.png".
     */
    public String getLocalFileName(String url) {
        if (url != null && url.length() > 0) {
            String md5pre = MD5Util.MD5(url);
            String netFileName = getNetFileName(url);
            return md5pre + netFileName;
        }
        return null;
    }

    public String getDefaultStorePath() {
        defaultStorePath = SDKBufDir.GetBufDir("image");
        return defaultStorePath;
    }

    private void checkandMakeDir(String path) {
        if (TextUtils.isEmpty(path)) {
            /*
             * Cannot calculate absolute path with empty string argument
             */
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            // Also creates any missing parent directories.
            file.mkdirs();
        }
    }

    /**
     * Returns "" when external storage is not mounted; otherwise returns its absolute path with a
     * trailing "/".
     */
    private String getSDcardPath() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return "";
        }
        String storage_url = android.os.Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/";
        return storage_url;
    }

    class ImageLoadRunnable implements Runnable {

        private String path;

        private File diskFile;

        /**
         * Marks the URL as in progress and deletes any old file before the task is queued. Disk
         * reads therefore see neither a stale file nor a partial one.
         */
        public ImageLoadRunnable(String path) {
            this.path = path;
            AsyncImageLoader.this.threadSet.add(path);
            diskFile = new File(cacheDir, getLocalFileName(path));
            if (diskFile.exists()) {
                diskFile.delete();
            }

        }

        private void destroy() {
            threadSet.remove(path);
        }

        @Override
        public void run() {

            HttpURLConnection connection = null;
            InputStream io = null;
            int contentSize = 0;
            // Streams the response into the cache file in 4 KB chunks on a pool thread.
            try {

                connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(5000);
                contentSize = connection.getContentLength();
                io = connection.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int length = 0;
                try (FileOutputStream fos = new FileOutputStream(diskFile)) {
                    while ((length = io.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                }
                // A reply without a length (-1) is complete once it has been read to its end.
                if (contentSize < 0) {
                    // Example: an unknown length with 12000 bytes written sets contentSize to
                    // 12000, so the completeness check below passes.
                    contentSize = (int) diskFile.length();
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (io != null) {
                    try {
                        io.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 下载不完整时标记为无缓存
                if (diskFile.length() != contentSize) {
                    // The null entry makes containsMemCache true, so later loads of this URL show
                    // the default image instead of retrying.
                    bitmapCache.put(path, null);
                } else {
                    // Decoding happens here on the pool thread, so only setting the view is
                    // posted.
                    final Bitmap bitmap = BitmapUtil.zipBitmap(diskFile
                            .getAbsolutePath());
                    if (bitmap != null) {
                        bitmapCache.put(path, new SoftReference<>(bitmap));
                        // The waiting set is read only now, so views that joined it during the
                        // download are included.
                        Set<ImageView> imageViewSet = downloadMaps.get(path);
                        if (!imageViewSet.isEmpty()) {
                            for (final ImageView imageView : imageViewSet) {
                                if (imageView == null) {
                                    continue;
                                }
                                // Views are only touched on their own (main) thread.
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setImage(imageView, bitmap, path);
                                    }
                                });
                            }
                        }
                    }
                }

                // Runs in finally, so the URL leaves threadSet even when the download fails.
                destroy();
            }
        }
    }

    /**
     * A placeholder drawable with no bitmap that records which URL its view is waiting for.
     */
    class AsyncDrawable extends BitmapDrawable {

        private String url = null;

        AsyncDrawable(String url) {
            super();
            this.url = url;
        }

        public String getBindUrl() {
            return url;
        }
    }
}
