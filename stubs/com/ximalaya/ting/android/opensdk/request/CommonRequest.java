// Stand-in for the audio platform SDK's request client (CommonRequest): one static call per API
// the app uses. Each builds its request with RequestBuilder, runs it through
// ApiClient.executeAsync and parses the answer with Gson (or the caller's converter); results
// reach the callback on the main thread (the screens' presenters show them on their views there).
package com.ximalaya.ting.android.opensdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.framework.util.AppMetaData;
import com.ximalaya.ting.android.opensdk.api.ApiClient;
import com.ximalaya.ting.android.opensdk.httputil.HttpCallback;
import com.ximalaya.ting.android.opensdk.httputil.RequestBuilder;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2List;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class CommonRequest {
    public static final String BASE_URL = "https://api.audio-platform.example";
    private static final CommonRequest instance = new CommonRequest();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Turns a response body into the result object handed to the callback. */
    public interface ResponseConverter {
        Object convert(String response) throws Exception;
    }

    public static CommonRequest getInstance() {
        return instance;
    }

    /** Albums of a category (category_id, calc_dimension, tag_name, page, count). */
    public static void getAlbumsByCategory(Map<String, String> params, DataResultCallback<AlbumList> callback) {
        get("/albums/list", params, callback, AlbumList.class);
    }

    /** Tracks of an album (album_id, sort asc/desc, page, count). */
    public static void getAlbumTracks(Map<String, String> params, DataResultCallback<TrackList> callback) {
        get("/albums/browse", params, callback, TrackList.class);
    }

    /** Albums by comma-separated ids. */
    public static void getAlbumsByIds(Map<String, String> params, DataResultCallback<BatchAlbumList> callback) {
        get("/albums/get_batch", params, callback, BatchAlbumList.class);
    }

    /** Albums of a category under a metadata attribute (category_id, calc_dimension, metadata_attributes, page, count). */
    public static void getAlbumsByMetadata(Map<String, String> params, DataResultCallback<AlbumList> callback) {
        get("/metadata/albums", params, callback, AlbumList.class);
    }

    /** Albums whose title holds the keyword q (calc_dimension, category_id, page, count). */
    public static void searchAlbums(Map<String, String> params, DataResultCallback<SearchAlbumList> callback) {
        get("/search/albums", params, callback, SearchAlbumList.class);
    }

    /** Banners of a category (category_id, content_type, channel, app_version, image_scale). */
    public static void getBanners(Map<String, String> params, DataResultCallback<BannerV2List> callback) {
        get("/banners/list", params, callback, BannerV2List.class);
    }

    /** Tracks by comma-separated ids. */
    public static void getTracksByIds(Map<String, String> params, DataResultCallback<BatchTrackList> callback) {
        get("/tracks/get_batch", params, callback, BatchTrackList.class);
    }

    /** Counts one play of the track; the answer is not reported. */
    public void reportPlayCount(Context context, String trackId) {
        Map<String, String> params = new HashMap<>();
        params.put("track_id", trackId);
        String url = BASE_URL + "/tracks/play_count";
        Request request = RequestBuilder.buildPost(url, params, appSecret()).build();
        ApiClient.executeAsync(request, new HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                response.close();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        }, params, appSecret(), url);
    }

    /** A GET of any URL whose answer the converter turns into the result. */
    public static <T> void sendRequest(String url, Map<String, String> params, final DataResultCallback<T> callback,
                                       final ResponseConverter converter) {
        Request request;
        try {
            request = RequestBuilder.buildGet(url, params, appSecret()).build();
        } catch (Exception e) {
            callback.onError(1007, e.getMessage());
            return;
        }
        ApiClient.executeAsync(request, new HttpCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Response response) {
                T result;
                try {
                    result = (T) converter.convert(response.body().string());
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(1009, e.getMessage()));
                    return;
                }
                MAIN.post(() -> callback.onSuccess(result));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                MAIN.post(() -> callback.onError(errCode, errMsg));
            }
        }, params, appSecret(), url);
    }

    private static <T> void get(String path, Map<String, String> params, DataResultCallback<T> callback, final Class<T> type) {
        sendRequest(BASE_URL + path, params, callback, new ResponseConverter() {
            @Override
            public Object convert(String response) {
                return new Gson().fromJson(response, type);
            }
        });
    }

    private static String appSecret() {
        return AppMetaData.getMetaString("app_secret");
    }
}
