/*
 * Lets the banner library create and fill its slide views. createImageView supplies a rounded
 * image view, and displayImage hands each slide's path to the app's ImageManager.
 */
package com.ximalaya.android.car.babycar.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.DimensionUtil;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.view.RoundedImageView;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, View view) {
        // The cast assumes the view came from createImageView or is otherwise an ImageView.
        loadImage(context, path, (ImageView) view);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {

        // Only non-empty String paths are loaded; any other path type leaves the view unchanged.
        // R.drawable.pic_null is passed to display as its default image.
        if (EmptyUtil.isNotEmpty(path) && path instanceof String) {

            ImageManager.getInstance(context).display(imageView, (String)path, R.drawable.pic_null);
        }
    }

    @Override
    public RoundedImageView createImageView(Context context) {
        RoundedImageView imageView = new RoundedImageView(context);
        // The corner radius is the size_8px dimension resource converted to pixels.
        imageView.setCornerRadius(DimensionUtil.dimenToPixelSize(R.dimen.size_8px));
        imageView.setStrict(false);
        return imageView;
    }
}
