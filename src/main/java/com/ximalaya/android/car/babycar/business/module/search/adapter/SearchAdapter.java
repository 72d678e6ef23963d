/*
 * Binds each Album of a list to a row built from the layout given to the constructor. It sets the
 * album title in tv_title and loads the large cover URL into iv_cover, with pic_null as the image
 * manager's default drawable.
 */
package com.ximalaya.android.car.babycar.business.module.search.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<Album, BaseViewHolder> {
  public SearchAdapter(int layoutResId,
      @Nullable List<Album> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, Album item) {
    bindAlbum(helper,item);
  }

  /**
   * Kept apart from convert so a subclass can change how a row is bound.
   */
  protected void bindAlbum(BaseViewHolder helper, Album item) {
    helper.setText(R.id.tv_title,item.getAlbumTitle());
    ImageView coverView = helper.getView(R.id.iv_cover);
    ImageManager.getInstance(mContext).display(coverView,item.getCoverUrlLarge(), R.drawable.pic_null);
  }


}
