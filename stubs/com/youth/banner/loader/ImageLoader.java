// Stand-in for the youth Banner library's ImageLoader (com.youth.banner), which no registry
// serves: makes the view of one banner page and puts an image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, View imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
