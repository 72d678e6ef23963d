/*
 * Loads images into views through one process-wide Picasso instance. Its downloader goes through
 * an OkHttp client backed by a 50 MB disk cache, with Picasso's LRU memory cache in front.
 * getInstance builds the instance lazily from the application context. display starts tagged
 * requests that pauseLoading and resumeLoading hold back or let run, and the static cache methods
 * report and empty both caches through the same instance.
 */
package com.ximalaya.ting.android.framework.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Loads images into views through Picasso, with a memory cache and an HTTP disk cache in the
 * app's cache directory.
 */
public class ImageManager {

    private static final Object TAG = new Object();
    private static ImageManager instance;

    private final Picasso picasso;
    private final LruCache memoryCache;
    private final Cache diskCache;

    private ImageManager(Context context) {
        memoryCache = new LruCache(context);
        // The disk cache holds at most 50 × 1024 × 1024 = 52,428,800 bytes, in a picasso-cache
        // folder under the app's cache directory.
        diskCache = new Cache(new File(context.getCacheDir(), "picasso-cache"), 50L * 1024 * 1024);
        final OkHttpClient client = new OkHttpClient.Builder().cache(diskCache).build();
        picasso = new Picasso.Builder(context).memoryCache(memoryCache).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                Request.Builder builder = new Request.Builder().url(uri.toString());
                // In offline-only mode the request is answered from the disk cache alone. OkHttp
                // then answers 504 when nothing is cached, and the failure branch below turns that
                // into an error.
                if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                    builder.cacheControl(CacheControl.FORCE_CACHE);
                }
                okhttp3.Response response = client.newCall(builder.build()).execute();
                ResponseBody body = response.body();
                // A failed answer closes its body so the connection is freed, then throws with the
                // status code so Picasso shows the error placeholder.
                if (!response.isSuccessful()) {
                    body.close();
                    throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
                }
                // The second argument tells Picasso whether the bytes came from the disk cache;
                // contentLength is -1 when the length is unknown.
                return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
            }

            @Override
            public void shutdown() {
            }
        }).build();
    }

    public static synchronized ImageManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new ImageManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Shows the image at url in view, with placeholderRes while loading, on error or without url. */
    public void display(ImageView view, String url, int placeholderRes) {
        // Cancelling first stops an earlier request for a reused view from later overwriting the
        // placeholder.
        if (EmptyUtil.isEmpty(url)) {
            picasso.cancelRequest(view);
            view.setImageResource(placeholderRes);
            return;
        }
        // Every request carries the shared tag, so pauseLoading and resumeLoading act on all of
        // them at once.
        picasso.load(url).placeholder(placeholderRes).error(placeholderRes).tag(TAG).into(view);
    }

    public void pauseLoading() {
        picasso.pauseTag(TAG);
    }

    public void resumeLoading() {
        picasso.resumeTag(TAG);
    }

    public void clearMemoryCache() {
        memoryCache.clear();
    }

    /** Bytes of images cached on disk. */
    public static long getCacheSize() {
        try {
            return getInstance(AppContextHolder.getContext()).diskCache.size();
        } catch (IOException e) {
            // A failure to read the disk cache reports 0 bytes.
            return 0;
        }
    }

    public static void clearCache() {
        ImageManager manager = getInstance(AppContextHolder.getContext());
        manager.clearMemoryCache();
        // The memory cache is emptied first; a failed disk eviction is ignored and leaves the disk
        // cache as it was.
        try {
            manager.diskCache.evictAll();
        } catch (IOException ignored) {
        }
    }
}
