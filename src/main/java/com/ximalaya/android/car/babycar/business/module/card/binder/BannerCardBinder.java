/*
 * Drives a carousel card built on the youth Banner library. bind adds the layout once through the
 * shared asynchronous inflater, and renderData loads the item's image URLs and titles, configures
 * auto play, click and page listeners, and wires the left and right arrow views. The binder is its
 * own page-change and click listener, so the fields below hold one value per binder instance and
 * every render overwrites them. The arrows reach the banner through their view tags, and slidePage
 * moves it by reading the library's private pager and position through reflection.
 */
package com.ximalaya.android.car.babycar.business.module.card.binder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.common.InflaterHolder;
import com.ximalaya.android.car.babycar.business.module.page.item.BannerItem;
import com.ximalaya.android.car.babycar.tools.BannerImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Field;
import java.util.List;

public class BannerCardBinder implements ViewPager.OnPageChangeListener, View.OnClickListener, CardBinder<BannerItem> {


    /**
     * Last page index reported by onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Image count of the most recently rendered item; slidePage wraps around it and does nothing
     * while it is zero.
     */
    private int itemCount = 0;
    /**
     * The URL list last passed to start(), compared by reference, so a new list object with the
     * same contents still restarts the banner.
     */
    private List<String> startedUrls;

    public BannerCardBinder() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_banner_card;
    }

    @Override
    public void bind(BaseViewHolder2 holder, BannerItem item, int index) {
        // The left arrow view marks that the layout is already in this holder.
        if (holder.findView(R.id.iv_banner_left) == null) {
            InflaterHolder.getInflater().inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Binding again before this inflate finished queues a second one: only the
                    // first adds the layout, and the callbacks render in bind order, so the last
                    // item bound shows.
                    if (holder.findView(R.id.iv_banner_left) == null) {
                        ((ViewGroup) holder.itemView).addView(view);
                    }
                    renderData(holder, item, index);
                }
            });
        } else {
            renderData(holder, item, index);
        }
    }

    private void renderData(final BaseViewHolder2 holder, final BannerItem item, int index) {
        Banner banner = holder.findView(R.id.banner);
        banner.setVisibility(View.VISIBLE);
        itemCount = item.getBannerUrls().size();

        //设置图片集合
        banner.setImages(item.getBannerUrls());
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(item.getBannerTitles());

        // An empty list hides the banner and stops auto play. Listeners and arrows are not set up
        // in that case, and itemCount is zero, so slidePage ignores arrow clicks.
        if (item.getBannerUrls().size() <= 0) {
            banner.setVisibility(View.GONE);
            banner.stopAutoPlay();
        } else {
            //设置banner样式
            banner.setBannerStyle(1);
            //设置图片加载器
            banner.setImageLoader(new BannerImageLoader());
            //设置banner动画效果
            banner.setViewPagerIsScroll(true);
            banner.setBannerAnimation(Transformer.Default);
            //设置自动轮播
            banner.isAutoPlay(true);
            //设置轮播时间
            banner.setDelayTime(5000);
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(6);
            //设置点击事件
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The position the library reports is passed straight to openAlbum.
                    item.openAlbum(position);
                }
            });
            //设置监听
            banner.setOnPageChangeListener(this);
            // start() builds the pages, so it runs again whenever the item's image list is not the
            // one this instance last started with; a rebind of the same item only updates the
            // settings.
            try {
                if (item.getBannerUrls() != startedUrls) {
                    startedUrls = item.getBannerUrls();
                    banner.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each arrow carries the banner in its tag, so onClick needs no reference to the
            // holder.
            holder.findView(R.id.iv_banner_left).setOnClickListener(this);
            holder.findView(R.id.iv_banner_left).setTag(banner);
            holder.findView(R.id.iv_banner_right).setOnClickListener(this);
            holder.findView(R.id.iv_banner_right).setTag(banner);
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        // Only the two arrow ids act; any other view falls through the switch with no effect.
        switch (view.getId()) {
            case R.id.iv_banner_left:
                slidePage((Banner) view.getTag(), false);
                break;
            case R.id.iv_banner_right:
                slidePage((Banner) view.getTag(), true);
                break;
        }
    }

    /**
     * Steps one page left or right with wrap-around; for example, with itemCount 3 a right step
     * from 2 goes to 0 and a left step from 0 goes to 2. A missing field, blocked access or an
     * out-of-range index is printed and leaves the page where it was.
     */
    public void slidePage(Banner banner, boolean slideRight) {
        try {
            if (itemCount != 0) {
                // the library keeps the pager and the current position private
                Field vpField = Banner.class.getDeclaredField("viewPager");
                Field currentItemField = Banner.class.getDeclaredField("currentItem");
                currentItemField.setAccessible(true);
                vpField.setAccessible(true);

                int currentItem = (int) currentItemField.get(banner);
                ViewPager viewPager = (ViewPager) vpField.get(banner);
                if (slideRight) {
                    currentItem = currentItem + 1 < itemCount ? currentItem + 1 : 0;
                } else {
                    currentItem = currentItem - 1 >= 0 ? currentItem - 1 : itemCount - 1;
                }
                viewPager.setCurrentItem(currentItem);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
