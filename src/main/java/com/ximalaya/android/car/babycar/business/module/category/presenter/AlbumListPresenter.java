/*
 * Loads albums for a card list and hands them to the view as AlbumItem cards. init reads "type"
 * from the arguments, and that value picks the source: 1 loads a paged album list, 2 loads
 * guess-you-like albums that have only a first page, and any other value requests nothing.
 * loadData puts off the first page until the main message queue is idle. For types 1 and 2 every
 * outcome, errors and empty results included, ends in showAlbums, so an attached view receives a
 * card list, possibly empty.
 */
package com.ximalaya.android.car.babycar.business.module.category.presenter;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.category.model.AlbumDataLoader;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;

import java.util.LinkedList;
import java.util.List;

public class AlbumListPresenter<V extends CardContract.CardListView, M extends CardContract.CardModel>
		extends CardContract.CardPresenter {

	private int albumType;

	@Override
	public Model createModel() {
		return createAlbumModel();
	}

	@Override
	public void loadData() {
		// The first page waits until the queue is idle; returning false removes the handler after
		// its single run.
		Looper.getMainLooper().myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadAlbumPage(1);
                return false;
            }
        });
	}

	@Override
	public void init(Bundle bundle) {
		// Must run before loadData, since loadAlbumPage branches on this value; getInt gives 0 for
		// a missing key, which matches neither branch.
		albumType = bundle.getInt("type");
	}

	@SuppressWarnings("unchecked")
	public M createAlbumModel() {
		return (M) new AlbumDataLoader();
	}

	private void loadAlbumPage(int page) {
		if (1 == albumType) {
			((CardContract.CardModel) getModel()).loadAlbumList(page, new RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					AlbumList albumList = (AlbumList) result;
					if (EmptyUtil.isNotEmpty(albumList)) {
						showAlbums(albumList.getAlbums());
					} else {
						showAlbums(null);
					}
				}

				@Override
				public void onError(int code, String message) {
					showAlbums(null);
				}
			}.attach(this).getCallback());
		} else if(2 == albumType) {
			// Guess-you-like albums have only one page: any page above 1 answers at once with an
			// empty list, e.g. page 2 adds no cards.
			if(page > 1) {
				showAlbums(null);
			} else {
				((CardContract.CardModel) getModel()).loadGuessLikeAlbums(page, new RequestCallback() {
					@Override
					public void onSuccess(Object result) {
						GussLikeAlbumList albumList = (GussLikeAlbumList) result;
						if (EmptyUtil.isNotEmpty(albumList)) {
							showAlbums(albumList.getAlbumList());
						} else {
							showAlbums(null);
						}
					}

					@Override
					public void onError(int code, String message) {
						showAlbums(null);
					}
				}.attach(this).getCallback());
			}
		}
	}

	@Override
	public void loadData(int page) {
		loadAlbumPage(page);
	}

	public void showAlbums(List<Album> albums) {
		List<AlbumItemContract> list = new LinkedList<>();
		// Null or empty input yields an empty card list rather than null.
		if (EmptyUtil.isNotEmpty(albums)) {
			if (EmptyUtil.isNotEmpty(albums)) {
				for (Album album : albums) {
					list.add(new AlbumItem(album));
				}
			}
		}
		// When getView has nothing, the cards are dropped instead of delivered.
		if(EmptyUtil.isNotEmpty(getView())) {
			((CardContract.CardListView) getView()).showCards(list);
		}
	}
}
