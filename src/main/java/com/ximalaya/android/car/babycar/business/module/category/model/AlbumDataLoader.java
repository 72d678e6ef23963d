/*
 * Implements the card model's two album loads by calling the request AlbumRequester from the
 * callback.request package. Each success or error is relayed to the caller's callback, which is
 * held in a Reference. If that reference has been cleared by the time the response arrives, the
 * result is dropped and a PlayStopEvent is posted on the default EventBus instead. It extends the
 * category model's AlbumRequester, so subclasses such as NavDataLoader inherit requestAlbums.
 */
package com.ximalaya.android.car.babycar.business.module.category.model;

import com.ximalaya.android.car.babycar.business.event.PlayStopEvent;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;

import java.lang.ref.Reference;

/**
 * Des:加载专辑数据
 */
public class AlbumDataLoader extends AlbumRequester
        implements CardContract.CardModel {

    /**
     * Requests 12 albums per page for the given page; the first two arguments are passed as "6" and
     * "3".
     */
    @Override
    public <T extends Reference<DataResultCallback>> void loadAlbumList(int page, final T callback) {
        // Fully qualified because this class extends a different AlbumRequester with the same
        // simple name.
        com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester.getInstance().getAlbumsList(String.valueOf(6), String.valueOf(3), null
                , page, 12, new DataResultCallback<AlbumList>() {
                    @Override
                    public void onSuccess(AlbumList albumList) {
                        // The Reference lets the result go nowhere once the caller has let go of
                        // its callback. In that case the PlayStopEvent below is the only effect of
                        // the response.
                        if (callback.get() != null) {
                            callback.get().onSuccess(albumList);
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStopEvent());
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Errors follow the same rule as success: they are relayed with their code
                        // and message, or replaced by the event when the reference is cleared.
                        if (callback.get() != null) {
                            callback.get().onError(i, s);
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStopEvent());
                        }
                    }

                });
    }

    /**
     * page is not used here; the request always asks for 16 albums.
     */
    @Override
    public <T extends Reference<DataResultCallback>> void loadGuessLikeAlbums(int page, final T callback) {
        // Same relay pattern as loadAlbumList, but the result type is GussLikeAlbumList and the
        // arguments false and 6 are passed as given.
        com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester.getInstance().getGuessLikeAlbums(16, false, 6,
                new DataResultCallback<GussLikeAlbumList>() {
                    @Override
                    public void onSuccess(GussLikeAlbumList gussLikeAlbumList) {
                        if (callback.get() != null) {
                            callback.get().onSuccess(gussLikeAlbumList);
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStopEvent());
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (callback.get() != null) {
                            callback.get().onError(i, s);
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStopEvent());
                        }
                    }
                });
    }
}
