// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), which is served only
// with Android-only native code: the ImageView that shows a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
