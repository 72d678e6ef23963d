/*
 * Binds each Album to a result row: the title goes in tv_title, the track count in tv_counts, and
 * the small cover URL in iv_cover, with pic_null as the default drawable.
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

public class SearchResultAdapter extends BaseQuickAdapter<Album, BaseViewHolder> {
  public SearchResultAdapter(int layoutResId,
      @Nullable List<Album> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, Album item) {
    bindAlbum(helper,item);
  }

  protected void bindAlbum(BaseViewHolder helper, Album item) {
    // The count is formatted into the pattern 共%d集, so an album with 12 tracks shows 共12集.
    helper.setText(R.id.tv_title,item.getAlbumTitle()).setText(R.id.tv_counts,String.format("共%d集",item.getIncludeTrackCount()));
    ImageView coverView = helper.getView(R.id.iv_cover);
    ImageManager.getInstance(mContext).display(coverView,item.getCoverUrlSmall(), R.drawable.pic_null);
  }


}
