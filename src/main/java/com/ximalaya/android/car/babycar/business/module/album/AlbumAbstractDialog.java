/*
 * Shows an album summary in a dialog docked to the right edge of the screen: cover, title, track
 * count, announcer name and avatar, and intro. The constructor stores the context and album and
 * then builds the whole window at once. It inflates the layout, binds and fills the views from the
 * album, and then sizes the window, so the content is set once, during construction. showIfHidden
 * lets a caller reuse one instance without calling show on a dialog that is already up.
 */
package com.ximalaya.android.car.babycar.business.module.album;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.DisplayUtil;
import com.ximalaya.ting.android.framework.view.RoundedImageView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

class AlbumAbstractDialog extends Dialog {

    private ImageView closeButton;
    private RoundedImageView coverImage;
    private TextView titleText;
    private TextView trackCountText;
    private ImageView authorAvatar;
    private TextView authorDesText;
    private TextView descText;
    private Album album;
    private Context context;

    /**
     * The album may be null, and then the views keep their layout defaults; since setupWindow runs
     * here, the dialog is fully built before any show call.
     */
    public AlbumAbstractDialog(@NonNull Context context, int themeResId, Album album) {
        super(context, themeResId);
        this.context = context;
        this.album = album;
        // Must come after both field assignments, because setupWindow reads context and bindViews
        // reads album.
        setupWindow();
    }

    private void setupWindow() {
        // Inflated with a null parent, so the root's own layout params are not applied; the window
        // attributes set below decide the dialog's size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_album_abstract, null);
        bindViews(contentView);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 85% of the screen width, e.g. a 1920 px wide screen gives (int) 1632.0 = 1632
        // px; height then fills the screen.
        params.width = (int) (DisplayUtil.getScreenWidth(context) * 0.85);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Besides the close button, a touch outside the dialog also dismisses it.
        setCanceledOnTouchOutside(true);
    }


    private void bindViews(View parent) {
        closeButton = parent.findViewById(R.id.iv_close);
        coverImage = parent.findViewById(R.id.iv_cover);
        titleText = parent.findViewById(R.id.tv_title);
        trackCountText = parent.findViewById(R.id.tv_track_count);
        authorAvatar = parent.findViewById(R.id.iv_author);
        authorDesText = parent.findViewById(R.id.tv_author_des);
        descText = parent.findViewById(R.id.tv_des);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (album != null) {
            titleText.setText(album.getAlbumTitle());
            // Builds the "共N集" label from the track count, e.g. 12 tracks become "共12集".
            trackCountText.setText(String.format("共%d集", album.getIncludeTrackCount()));
            ImageManager.getInstance(getContext()).display(coverImage, album.getCoverUrlMiddle(), R.drawable.pic_null);
            descText.setText(album.getAlbumIntro());
            Announcer announcer = album.getAnnouncer();
            // With no announcer the name and avatar views are left as the layout defines them.
            if (announcer != null) {
                authorDesText.setText(announcer.getNickname());
                ImageManager.getInstance(getContext()).display(authorAvatar, announcer.getAvatarUrl(),R.drawable.pic_null);
            }
        }

    }

    /**
     * A dialog that is already visible is left alone, so repeated calls reuse the one on screen.
     */
    public void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }
}
