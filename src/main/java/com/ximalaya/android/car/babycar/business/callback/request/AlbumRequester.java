/*
 * Singleton that turns typed arguments into string parameter maps for the SDK's CommonRequest
 * calls and relays the results to the caller's DataResultCallback. The paged queries share one set
 * of rules: page is sent only when it is at least 1, and count defaults to 20 when it is not
 * positive and is capped at 200. Several methods unwrap the SDK's list wrapper before forwarding,
 * and getGuessLikeAlbums parses its own JSON with Gson. When a required argument is empty,
 * getAlbumsList and getAlbumsBrowse log and return without invoking the callback, so a caller
 * waiting on it gets no reply.
 */
package com.ximalaya.android.car.babycar.business.callback.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.opensdk.request.CommonRequest;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2List;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.lang.ref.Reference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumRequester {

    private static final String TAG = AlbumRequester.class.getSimpleName();
    private AlbumRequester() {};

    /**
     * Backed by SingletonHolder, so the instance is created on the first call.
     */
    public static final AlbumRequester getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 播放计数
     * @param albumId   专辑ID
     * @param trackId   声音ID
     */
    public void trackEvent(String albumId, String trackId, String position) {
        // Reports only when both ids are non-empty, yet only trackId reaches the request.
        if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
            CommonRequest.getInstance().reportPlayCount(AppContextHolder.getContext(), trackId);
        }
    }
    /**
     * 获取指定分类、标签下推荐的专辑列表
     * @param categoryId    分类 ID
     * @param calcDimension 推荐计算维度
     * @param page         分页参数
     * @param count        每页项数
     * @param callback     回调接口
     */
    public void getAlbumsList(String categoryId, String calcDimension, String keyTag, int page, int count, DataResultCallback<AlbumList> callback) {
        // Upper bound for count. Example: a count of 500 is sent as 200, 0 or -3 is sent as 20,
        // and 50 is sent unchanged.
        final int MAX_COUNT = 200;

        Map<String, String> map = new HashMap<>();

        // category_id and calc_dimension are both required; if either is empty the method logs and
        // returns, and the callback is never invoked.
        if (!TextUtils.isEmpty(categoryId)) {
            map.put("category_id",categoryId);
        } else {
            Log.e(TAG, "getAlbumsList: couldn't find necessary key category_id");
            return;
        }

        if (!TextUtils.isEmpty(calcDimension)) {
            map.put("calc_dimension",calcDimension);
        } else {
            Log.e(TAG, "getAlbumsList: couldn't find necessary key cale_dimension");
            return;
        }

        // tag_name is optional and sent only when non-empty.
        if (!TextUtils.isEmpty(keyTag)) {
            map.put("tag_name",keyTag);
        }

        // Pages start at 1; a page of 0 or less leaves the page key out of the request entirely.
        if (page < 1) {
            //page 从1开始
        } else {
            String pageStr = String.valueOf(page);
            map.put("page",pageStr);
        }

        if (count <= 0) {
            count = 20;
        }
        if (count > MAX_COUNT) {
            count = MAX_COUNT;
        }

        //每页数量
        String countStr = String.valueOf(count);
        map.put("count",countStr);
        // Forwards both outcomes unchanged to the caller's callback.
        CommonRequest.getAlbumsByCategory(map, new DataResultCallback<AlbumList>() {
            @Override
            public void onSuccess(@Nullable AlbumList albums) {
                callback.onSuccess(albums);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Fetches an album's tracks. album_id is required, as category_id is in getAlbumsList, while
     * sort is optional; page and count follow the shared rules.
     */
    public void getAlbumsBrowse(String albumId, String sortType, int page, int count, DataResultCallback<TrackList> callback) {
        final int MAX_COUNT = 200;

        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(albumId)) {
            map.put("album_id",albumId);
        } else {
            Log.e(TAG, "getAlbumsBrowse: couldn't find necessary key album_id");
            return;
        }

        if (!TextUtils.isEmpty(sortType)) {
            map.put("sort",sortType);
        }

        if (page < 1) {
            //page 从1开始
        } else {
            String pageStr = String.valueOf(page);
            map.put("page",pageStr);
        }

        if (count <= 0) {
            count = 20;
        }
        if (count > MAX_COUNT) {
            count = MAX_COUNT;
        }

        //每页数量
        String countStr = String.valueOf(count);
        map.put("count",countStr);

        CommonRequest.getAlbumTracks(map, new DataResultCallback<TrackList>() {

            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                callback.onSuccess(trackList);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * ids is sent exactly as given, and the success path unwraps BatchAlbumList to its list of
     * albums before forwarding.
     */
    public void getAlbumsBatch(String ids, DataResultCallback<List<Album>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);

        CommonRequest.getAlbumsByIds(params, new DataResultCallback<BatchAlbumList>() {
            @Override
            public void onSuccess(@Nullable BatchAlbumList batchAlbumList) {
                callback.onSuccess(batchAlbumList.getAlbums());
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * No argument is required here: an empty categoryId or metadataAttributes is simply left out.
     * calcDimension is always sent as a decimal string, so 2 becomes "2".
     */
    public void getAlbumsByMetadata(String categoryId, int calcDimension, String metadataAttributes,
                                    int page, int count,
                                    final DataResultCallback<AlbumList> callback) {
        final int MAX_COUNT = 200;

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("category_id", categoryId);
        }

        params.put("calc_dimension", calcDimension+"");

        if(!TextUtils.isEmpty(metadataAttributes)){
            params.put("metadata_attributes", metadataAttributes);
        }

        if (page < 1) {
            //page 从1开始
        } else {
            String pageStr = String.valueOf(page);
            params.put("page",pageStr);
        }

        if (count <= 0) {
            count = 20;
        }
        if (count > MAX_COUNT) {
            count = MAX_COUNT;
        }

        //每页数量
        String countStr = String.valueOf(count);
        params.put("count",countStr);

        CommonRequest.getAlbumsByMetadata(params, new DataResultCallback<AlbumList>() {
            @Override
            public void onSuccess(@Nullable AlbumList albumList) {
                callback.onSuccess(albumList);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Puts q, calc_dimension and category_id without the emptiness checks the other queries use;
     * page and count follow the shared rules.
     */
    public void searchAlbums(String tag, int calcDimension, String categoryId, int page, int count, DataResultCallback<SearchAlbumList> callback) {
        final int MAX_COUNT = 200;
        Map<String, String> params = new HashMap<>();
        params.put("q", tag);
        params.put("calc_dimension", calcDimension+"");
        params.put("category_id", categoryId);

        if (page < 1) {
            //page 从1开始
        } else {
            String pageStr = String.valueOf(page);
            params.put("page",pageStr);
        }

        if (count <= 0) {
            count = 20;
        }
        if (count > MAX_COUNT) {
            count = MAX_COUNT;
        }
        String countStr = String.valueOf(count);
        params.put("count",countStr);


        CommonRequest.searchAlbums(params, new DataResultCallback<SearchAlbumList>() {

            @Override
            public void onSuccess(@Nullable SearchAlbumList album) {
                callback.onSuccess(album);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Sends ageRange under like_count and the paid flag as "true" or "false". The caller's
     * callback goes straight to CommonRequest.sendRequest, with no forwarding wrapper.
     */
    public void getGuessLikeAlbums(int ageRange, boolean isPaid, int categoryId, DataResultCallback<GussLikeAlbumList> callback) {
        Map<String, String> params = new HashMap<String,String>();
        params.put("like_count", String.valueOf(ageRange));
        params.put("contains_paid", Boolean.toString(isPaid));
        params.put("category_id", String.valueOf(categoryId));

        params.put("device_type", "2");

        String url = "http://api.story-platform.example/openapi-gateway-app/albums/story_machine_guess_like";
        CommonRequest.sendRequest(url, params, callback, new CommonRequest.ResponseConverter(){

            @Override
            public Object convert(String json) throws Exception {
                return parseAlbums(json);
            }

            public GussLikeAlbumList parseAlbums(String json) throws Exception {
                Type type = new TypeToken<List<Album>>() {}.getType();
                List<Album> albumList = new Gson().fromJson(json, type);
                GussLikeAlbumList result = new GussLikeAlbumList();
                result.setAlbumList(albumList);
                return result;
            }
        });
    }


    /**
     * category_id and image_scale are always sent; content_type, channel and app_version are sent
     * only when non-empty. The BannerV2List wrapper is unwrapped before the callback.
     */
    public void getBanners(int categoryId, String contentType, String channel, String appVersion, int imageScale, DataResultCallback<List<BannerV2>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("category_id",String.valueOf(categoryId));
        if (!TextUtils.isEmpty(contentType)) {
            params.put("content_type",contentType);
        }
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel",channel);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            params.put("app_version",appVersion);
        }

        params.put("image_scale",String.valueOf(imageScale));
        CommonRequest.getBanners(params, new DataResultCallback<BannerV2List>() {
            @Override
            public void onSuccess(@Nullable BannerV2List banners) {
                callback.onSuccess(banners.getBannerV2s());
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * @param ids 声音ID
     * @param callbackRef
     */
    public void getTracksBatch(String ids, final Reference<DataResultCallback> callbackRef) {
        Map<String, String> params = new HashMap();
        params.put("ids", ids);

        CommonRequest.getTracksByIds(params, new DataResultCallback<BatchTrackList>() {
            @Override
            public void onSuccess(@Nullable BatchTrackList tracks) {
                DataResultCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(tracks);
                }
            }

            @Override
            public void onError(int code, String message) {
                DataResultCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Relays a CategoryList result unchanged; callback has to be assigned before either method
     * runs.
     */
    class CategoryListForwarder implements DataResultCallback<CategoryList> {
        DataResultCallback callback;

        @Override
        public void onSuccess(@Nullable CategoryList categoryList) {
            callback.onSuccess(categoryList);
        }

        @Override
        public void onError(int code, String message) {
            callback.onError(code, message);
        }
    }

    /**
     * Holder idiom: INSTANCE is created when the JVM first initialises this class, which happens
     * on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static AlbumRequester INSTANCE = new AlbumRequester();
    }
}
