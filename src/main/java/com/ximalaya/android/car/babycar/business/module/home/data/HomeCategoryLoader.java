/*
 * Builds the home page list for a category screen: a fixed navigation tree parsed from embedded
 * JSON, then a list of items that grows in three stages and is handed to the same callback each
 * time. loadNavCategories must run first, because it stores navItems, which the album loads, the
 * category loads and getItem all read. loadHomeItems reports four fixed entries at once and starts
 * a background banner load that fills the shared BannerItem. It also runs three album loads
 * through AsyncTasks; once those are delivered, an idle handler starts four category loads whose
 * groups are appended to the same list. Each remote load blocks on a latch with a timeout and
 * retries by recursion, and successful replies count toward hasData.
 */
package com.ximalaya.android.car.babycar.business.module.home.data;

import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.data.HomeMetadata;
import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.category.model.AlbumRequester;
import com.ximalaya.android.car.babycar.business.module.page.contract.CategoryContract;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumCoverItem;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.page.item.BannerItem;
import com.ximalaya.android.car.babycar.business.module.page.item.CategoryItem;
import com.ximalaya.android.car.babycar.business.module.page.item.MenuItem;
import com.ximalaya.android.car.babycar.business.module.page.item.ShortcutItem;
import com.ximalaya.android.car.babycar.business.event.PlaybackState;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Computable;
import com.ximalaya.android.car.babycar.util.Task;
import com.ximalaya.android.car.babycar.tools.JsonUtils;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Inherits requestAlbums from AlbumRequester, which fetchAlbum uses for every album query;
 * navItems and loadedCount are the state shared across the asynchronous steps.
 */
public class HomeCategoryLoader extends AlbumRequester implements CategoryContract.Model {

    /**
     * Sum of the success callbacks expected per refresh: 1 banner load, 3 album loads in
     * loadHomeItems and 4 category loads in loadCategoryContents. Keep it in step if a load is
     * added or removed.
     */
    private final int totalLoads = 8; // 轮播图1次，专辑3次，分类内容4次
    /**
     * Reset to zero at the start of each loadHomeItems and raised only from success callbacks of
     * the banner, album and category loads.
     */
    private volatile int loadedCount; // 已完成的加载次数
    /**
     * Null until loadNavCategories parses successfully; a failed parse leaves the previous value
     * in place.
     */
    private List<HomeCategory> navItems; // 首页导航

    public HomeCategoryLoader() {
        loadedCount = 0;
    }

    /**
     * 解析首页导航数据并回调， 注意这边是同步执行的
     *
     * @param callback 结果回调
     */
    @Override
    public <T extends Reference<DataResultCallback>> void loadNavCategories(T callback) {
        // Five top-level categories, each with its own child list; child positions here are the
        // metaIndex values used later, e.g. the second category's child at index 1 carries the
        // attribute '8:少儿国学'.
        String json = "[\n" +
            "  {\n" +
            "    category_id: 6,\n" +
            "    title: '讲故事',\n" +
            "    icon: 4,\n" +
            "    page: 'Metadata',\n" +
            "    child_metadatas: [\n" +
            "      {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '160:童话神话',\n" +
            "        title: '童话神话'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '160:小说名著',\n" +
            "        title: '小说名著'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '160:诗歌散文',\n" +
            "        title: '诗歌散文'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '160:传记',\n" +
            "        title: '传记'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '160:绘本',\n" +
            "        title: '绘本'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '164:动画片',\n" +
            "        title: '动画片'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '164:动漫电影',\n" +
            "        title: '动漫电影'\n" +
            "      }\n" +
            "    ]\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    title: '学知识',\n" +
            "    icon: 2,\n" +
            "    page: 'Metadata',\n" +
            "    child_metadatas: [\n" +
            "      {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '8:科普百科',\n" +
            "        title: '科普百科'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '8:少儿国学',\n" +
            "        title: '国学诗词'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '8:学科教育',\n" +
            "        title: '小学教材'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '8:少儿艺术',\n" +
            "        title: '少儿艺术'\n" +
            "      }\n" +
            "    ]\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    title: '听儿歌',\n" +
            "    icon: 3,\n" +
            "    page: 'Metadata',\n" +
            "    child_metadatas: [\n" +
            "      {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '162:中文儿歌',\n" +
            "        title: '中文儿歌'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '162:童谣',\n" +
            "        title: '童谣'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '162:轻音乐',\n" +
            "        title: '轻音乐'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '162:外语儿歌',\n" +
            "        title: '外语儿歌'\n" +
            "      }\n" +
            "    ]\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    title: '练英语',\n" +
            "    icon: 1,\n" +
            "    page: 'Metadata',\n" +
            "    child_metadatas: [\n" +
            "      {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '165:分级阅读',\n" +
            "        title: '分级阅读'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '165:自然拼读',\n" +
            "        title: '自然拼读'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '165:综合英语',\n" +
            "        title: '综合英语'\n" +
            "      }\n" +
            "    ]\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    title: '家长课堂',\n" +
            "    icon: 0,\n" +
            "    page: 'Metadata',\n" +
            "    child_metadatas: [\n" +
            "      {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '170:教育理念',\n" +
            "        title: '教育理念'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '170:亲子关系',\n" +
            "        title: '亲子关系'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '170:亲子共读',\n" +
            "        title: '亲子共读'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '170:父母课堂',\n" +
            "        title: '父母课堂'\n" +
            "      }, {\n" +
            "        category_id: 6,\n" +
            "        metadata_attributes: '170:教育通谈',\n" +
            "        title: '教育通谈'\n" +
            "      }\n" +
            "    ]\n" +
            "  }\n" +
            "]";
        // Runs entirely on the caller's thread, so the callback fires before this method returns,
        // either with the parsed list or with error code -1.
        try {
            List<HomeCategory> categories =
                JsonUtils.parseList(json, new TypeToken<List<HomeCategory>>() {
                }.getType());
            // navItems is kept for the album and category loads and for getItem, so this method
            // must run before loadHomeItems.
            navItems = categories;
            // The target is held through a Reference, so a cleared or collected callback simply
            // gets no result.
            DataResultCallback reference = callback.get();
            if (reference != null) {
                reference.onSuccess(categories);
            }
        } catch (Exception e) {
            DataResultCallback resultCallback = callback.get();
            if (resultCallback != null) {
                resultCallback.onError(-1,
                    "JsonParser err for onLoadTopNavData in class " + HomeCategory.class.getName());
            }
        }
    }

    /**
     * 加载专辑内容
     *
     * @param cat         分类
     * @param metaIndex   sub分类
     * @param items       存放数组
     * @param count       未使用，重试时原样传递
     * @param showCover   是否显示CoverItem
     * @param retriesLeft 重试次数
     */
    private void loadAlbumItems(HomeCategory cat, int metaIndex, List<AlbumItemContract> items,
        int count, boolean showCover, int retriesLeft) {
        // Blocks the calling thread until the request answers or two seconds pass; a reply of
        // either kind counts the latch down, so only a timeout leads to another attempt.
        CountDownLatch downLatch = new CountDownLatch(1);
        // getCallback yields the Reference that fetchAlbum forwards to; clearing it on timeout
        // makes a late reply from this attempt find null and be dropped, so it neither adds items
        // nor bumps loadedCount beside the retry's own reply.
        Reference reference = new RequestCallback() {

            @Override
            public void onSuccess(Object o) {
                AlbumList album = (AlbumList) o;
                if (EmptyUtil.isNotEmpty(album) &&
                    EmptyUtil.isNotEmpty(album.getAlbums())) {
                    // With showCover the first album becomes a cover and a second, if present, a
                    // plain item, so this load adds up to two entries; otherwise it adds one.
                    if (showCover) {
                        items.add(new AlbumCoverItem(album.getAlbums().get(0)));
                        if (album.getAlbums().size() >= 2) {
                            items.add(new AlbumItem(album.getAlbums().get(1)));
                        }
                    } else {
                        items.add(new AlbumItem(album.getAlbums().get(0)));
                    }

                }
                // Counted even when the reply holds no albums, since any success reply completes
                // this load.
                ++loadedCount;
                downLatch.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                // Errors release the latch without bumping loadedCount, so they end the attempt
                // without a retry and keep hasData false.
                downLatch.countDown();

            }
        }.getCallback();
        fetchAlbum(cat, metaIndex, 1, reference);
        try {
            downLatch.await(2, TimeUnit.SECONDS);
            // Worked case: retriesLeft 3 allows four attempts of two seconds each, so one stuck
            // load can hold this thread for about eight seconds.
            if (downLatch.getCount() != 0 && retriesLeft > 0) {
                reference.clear();
                loadAlbumItems(cat, metaIndex, items, count, showCover, retriesLeft - 1);
            }

        } catch (InterruptedException e) {
            // An interrupt abandons this load and any remaining retries; items keep whatever was
            // added before.
            e.printStackTrace();
        }
    }

    @Override
    public <T extends Reference<DataResultCallback>> void loadHomeItems(T callback) {
        // One list is shared by every stage: it is reported now, filled by the banner task, and
        // appended to by the album and category stages, and the callback receives this same
        // instance each time.
        final List<AlbumItemContract> items = new LinkedList<>();
        loadedCount = 0;
        items.clear();
        // Four fixed entries, with the BannerItem at index 1 that loadBannersWithRetry later looks
        // up.
        items.add(new MenuItem());
        items.add(new BannerItem());
        items.add(new ShortcutItem(1, R.drawable.home_img_card_love, "热门排行榜"));
        items.add(new ShortcutItem(2, R.drawable.home_img_card_hot, "猜你喜欢"));
        // The three album loads run one after another inside compute because each blocks on its
        // latch; in the worst case they add up to roughly 24 seconds before deliver.
        AsyncTasks.runAsync(new Computable() {
            @Override
            public Object compute() {
                return loadAlbums();
            }

            @Override
            public void deliver(Object dataList) {
                onAlbumsLoaded((List) dataList);
            }

            // Reads navItems directly, so loadNavCategories must already have stored at least
            // three categories or get(2) throws.
            public List<AlbumItemContract> loadAlbums() {
                List<AlbumItemContract> albums = new ArrayList<>();
                // 讲故事：童话神话，最多重试3次
                loadAlbumItems(navItems.get(0), 0, albums, 2, true, 3);
                // 听儿歌：中文儿歌，最多重试3次
                loadAlbumItems(navItems.get(2), 0, albums, 2, false, 3);
                // 学知识：少儿国学，最多重试3次
                loadAlbumItems(navItems.get(1), 1, albums, 2, false, 3);
                return albums;
            }

            public void onAlbumsLoaded(List<AlbumItemContract> dataList) {
                // Album items land after the four fixed entries; at most four are added, two from
                // the cover load and one from each of the other loads.
                items.addAll(dataList);
                DataResultCallback mDataCallback = callback.get();
                if (mDataCallback != null) {
                    mDataCallback.onSuccess(items);
                }

                /**
                 * Looper.myQueue() ： 获取当前Looper 的MessageQueue
                 * addIdleHandler(MessageQueue.IdleHandler) :  为MessageQueue添加 IDLE(空闲) 状态处理Handler，当MessageQueue 上面没有需要立即执行的 Message - 空闲状态时回调。
                 */
                // The handler is registered on the queue of the thread that runs deliver. Category
                // contents therefore load only after the album batch has been shown and that queue
                // goes idle.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        // Passes the same list and callback so the category groups follow the
                        // album entries; the thread running deliver needs a Looper, since
                        // Looper.myQueue reads it.
                        loadCategoryContents(items, callback);
                        // 返回false会 去掉IdleHandler，
                        return false;
                    }
                });
            }
        });

        // 先回调固定的条目
        if (callback.get() != null) {
            // Fires on the calling thread right after the album task is started, so listeners can
            // see the four fixed entries before either async stage has added to the list.
            callback.get().onSuccess(items);
        }
        // The banner load runs independently of the album and category stages and reports through
        // an EventBus post rather than the callback.
        scheduleLoad(items);
    }

    /**
     * Same latch-and-retry scheme as loadAlbumItems, but both of the first two albums become plain
     * AlbumItems, so each group gains at most two entries after its CategoryItem.
     */
    private void loadAlbumItemsWithRetry(HomeCategory cat, int metaIndex,
        List<AlbumItemContract> items, int count, int retriesLeft) {
        CountDownLatch downLatch = new CountDownLatch(1);
        final Reference reference = new RequestCallback() {

            @Override
            public void onSuccess(Object o) {
                AlbumList albums = (AlbumList) o;
                if (EmptyUtil.isNotEmpty(albums) &&
                    EmptyUtil.isNotEmpty(albums.getAlbums())) {
                    items.add(new AlbumItem(albums.getAlbums().get(0)));
                    if (albums.getAlbums().size() >= 2) {
                        items.add(new AlbumItem(albums.getAlbums().get(1)));
                    }
                }
                ++loadedCount;
                downLatch.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                downLatch.countDown();
            }
        }.getCallback();
        fetchAlbum(cat, metaIndex, 1, reference);
        try {
            downLatch.await(2, TimeUnit.SECONDS);
            if (downLatch.getCount() != 0 && retriesLeft > 0) {
                reference.clear();
                loadAlbumItemsWithRetry(cat, metaIndex, items, count, retriesLeft - 1);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载首页列表
     */
    public void loadCategoryContents(final List<AlbumItemContract> items,
        final Reference<DataResultCallback> callback) {
        // Runs only after the home albums were delivered; compute builds the category groups, and
        // deliver appends them to the shared list and reports it once more.
        AsyncTasks.runAsync(new Computable() {
            @Override
            public Object compute() {
                return buildItems();
            }

            @Override
            public void deliver(Object dataList) {
                onItemsLoaded((List) dataList);
            }

            public List<AlbumItemContract> buildItems() {
                // This local list is separate from the shared items parameter, which only
                // onItemsLoaded appends to.
                List<AlbumItemContract> items = new ArrayList<>();
                List<List<AlbumItemContract>> dataList = new ArrayList<>();
                // A null from a failed parse is treated like an empty list: no groups are built,
                // and deliver still reports the unchanged shared list.
                List<HomeMetadata> categories = loadSubCategories();
                if (EmptyUtil.isNotEmpty(categories)) {
                    for (HomeMetadata category : categories) {
                        // Links each sub-category to the nav category and child position whose
                        // attribute matches, ignoring case; if several matched, the last one
                        // scanned would win.
                        for (HomeCategory cat : navItems) {
                            for (int i = 0; i < cat.getChildren().size(); i++) {
                                HomeCategory.ChildMetadata metaData = (HomeCategory.ChildMetadata) cat.getChildren().get(i);
                                if (category.getAttributes().equalsIgnoreCase(metaData.getAttributes())) {
                                    category.setCategory(cat);
                                    category.setPosition(i);
                                }
                            }
                        }
                        // Each group starts with its CategoryItem header, and the album load below
                        // adds to that group's own list, keeping the groups in JSON order.
                        List<AlbumItemContract> albums = new ArrayList<>();
                        albums.add(new CategoryItem(category));
                        dataList.add(albums);
                    }
                    // The fixed metaIndex values match the positions the scan finds: '160:童话神话'
                    // and '164:动画片' are children 0 and 5 of the first nav category, '8:科普百科' and
                    // '8:少儿国学' children 0 and 1 of the second; these calls need at least four
                    // parsed sub-categories.
                    loadAlbumItemsWithRetry(categories.get(0).getCategory(), 0, dataList.get(0), 2, 3);
                    loadAlbumItemsWithRetry(categories.get(1).getCategory(), 5, dataList.get(1), 2, 3);
                    loadAlbumItemsWithRetry(categories.get(2).getCategory(), 0, dataList.get(2), 2, 3);
                    loadAlbumItemsWithRetry(categories.get(3).getCategory(), 1, dataList.get(3), 2, 3);

                    // Groups are flattened in order, so the shared list gets a header, up to two
                    // albums, then the next header, for four groups.
                    items.addAll(dataList.get(0));
                    items.addAll(dataList.get(1));
                    items.addAll(dataList.get(2));
                    items.addAll(dataList.get(3));
                }
                return items;
            }

            public void onItemsLoaded(List<AlbumItemContract> dataList) {
                items.addAll(dataList);
                DataResultCallback mDataCallback = callback.get();
                if (mDataCallback != null) {
                    mDataCallback.onSuccess(items);
                }
            }
        });
    }

    public List<HomeMetadata> loadSubCategories() {
        // Each metadata_attributes value must equal a child attribute in the nav JSON, since
        // buildItems links the two by that string.
        String json = "[\n" +
            "  {\n" +
            "    category_id: 6,\n" +
            "    metadata_attributes: '160:童话神话',\n" +
            "    title: '童话',\n" +
            "    categoryIndex: 0,\n" +
            "    icon: 0\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    metadata_attributes: '164:动画片',\n" +
            "    title: '卡通',\n" +
            "    categoryIndex: 0,\n" +
            "    icon: 1\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    metadata_attributes: '8:科普百科',\n" +
            "    title: '科普',\n" +
            "    categoryIndex: 1,\n" +
            "    icon: 2\n" +
            "  }, {\n" +
            "    category_id: 6,\n" +
            "    metadata_attributes: '8:少儿国学',\n" +
            "    title: '国学',\n" +
            "    categoryIndex: 1,\n" +
            "    icon: 3\n" +
            "  }\n" +
            "]";
        List<HomeMetadata> categories = null;
        try {
            categories = JsonUtils.parseList(json,
                new TypeToken<List<HomeMetadata>>() {
                }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when parsing fails; buildItems checks for that before indexing.
        return categories;
    }

    @Override
    public HomeCategory getItem(int position) {
        // Returns null before a successful loadNavCategories or for a position past the end; only
        // the upper bound is checked.
        if (EmptyUtil.isNotEmpty(navItems) && position < navItems.size()) {
            return navItems.get(position);
        }
        return null;
    }


    @Override
    public boolean hasData() {
        // Only success callbacks bump loadedCount, so a single failed or timed-out load keeps this
        // false until the next loadHomeItems resets the count.
        return loadedCount == totalLoads;
    }

    public void scheduleLoad(final List<AlbumItemContract> items) {

        // Runs the blocking banner load off the calling thread, with up to three retries of two
        // seconds each.
        AsyncTasks.runInBackground(new Task() {
            @Override
            public void execute() {
                loadBannersWithRetry(items, 3, 2, TimeUnit.SECONDS);
            }
        });

    }

    /**
     * 筛选含有albumId的轮播图
     *
     * @param banners 轮播图数据集合
     * @return EffectiveBanners
     */
    private List<BannerV2> filterAlbumBanners(List<BannerV2> banners) {
        // Only banners with a positive album id are kept, in their original order; an empty input
        // yields an empty list.
        List<BannerV2> effectiveBanners = new ArrayList<>();
        for (BannerV2 b : banners) {
            if (b.getAlbumId() > 0) {
                effectiveBanners.add(b);
            }
        }
        return effectiveBanners;
    }

    private void loadBannersWithRetry(List<AlbumItemContract> items, int retriesLeft,
        int timeout, TimeUnit timeUnit) {
        CountDownLatch downLatch = new CountDownLatch(1);
        final Reference reference = new RequestCallback() {

            @Override
            public void onSuccess(Object banners) {
                // An empty banner list leaves the BannerItem untouched but still counts as a
                // finished load below.
                if (EmptyUtil.isNotEmpty(banners)) {

                    BannerItem item = null;
                    // Keeps the last BannerItem found in the shared list; with the entries built
                    // in loadHomeItems that is the one at index 1.
                    for (AlbumItemContract contract : items) {
                        item = contract instanceof BannerItem ? (BannerItem) contract : item;
                    }
                    if (EmptyUtil.isNotEmpty(item)) {
                        List<BannerV2> effectiveBanners = filterAlbumBanners((List) banners);
                        item.setBanners(effectiveBanners);
                        // The posted PlaybackState carries the banner entry's position in the
                        // list, 1 for the layout built in loadHomeItems.
                        PlaybackState state = new PlaybackState(items.indexOf(item));
                        EventBus.getDefault().post(state);
                    }
                }
                ++loadedCount;
                downLatch.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                downLatch.countDown();
            }
        }.getCallback();
        //发送请求
        com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester.getInstance()
            .getBanners(6, null, null, null, 0, new DataResultCallback<List<BannerV2>>() {
                @Override
                public void onSuccess(List<BannerV2> bannerList) {
                    // Forwards through the reference, so once a timeout clears it, this attempt's
                    // late reply reaches nobody.
                    DataResultCallback callback = (DataResultCallback) reference.get();
                    if (callback != null) {
                        callback.onSuccess(bannerList);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    DataResultCallback callback = (DataResultCallback) reference.get();
                    if (callback != null) {
                        callback.onError(i, s);
                    }
                }
            });
        try {
            // 等待回调，超时未返回则重试
            downLatch.await(timeout, timeUnit);
            // Only a timeout retries: the error path releases the latch too, so a failed request
            // ends here.
            if (downLatch.getCount() != 0 && retriesLeft > 0) {
                reference.clear();
                loadBannersWithRetry(items, retriesLeft - 1, timeout, timeUnit);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分类专辑
     */
    public <R extends Reference<DataResultCallback>> void fetchAlbum(HomeCategory cat,
        int metaIndex, int count, R callback) {
        // Each invalid input is reported through onError with code -1 synchronously, before any
        // request is made, so a caller waiting on a latch is released at once.
        if (!EmptyUtil.isEmpty(cat)
            && !EmptyUtil.isEmpty(cat.getChildren())) {
            String categoryId = String.valueOf(cat.getCategoryId());
            // metaIndex must lie in [0, number of children); for example 5 on a category with
            // seven children is valid, 7 is not.
            if (metaIndex < cat.getChildren().size() && metaIndex >= 0) {
                String metaAttr = ((HomeCategory.ChildMetadata) cat.getChildren().get(metaIndex)).getAttributes();
                if (!EmptyUtil.isEmpty(categoryId)
                    && !EmptyUtil.isEmpty(metaAttr)) {
                    // Callers in this class always pass count 1; the reply is forwarded untouched
                    // to whatever the reference still holds.
                    requestAlbums(categoryId, metaAttr, count, 20,
                        new DataResultCallback() {
                            @Override
                            public void onSuccess(@Nullable Object album) {
                                DataResultCallback refer = callback.get();
                                if (refer != null) {
                                    refer.onSuccess(album);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                DataResultCallback refer = callback.get();
                                if (refer != null) {
                                    refer.onError(errorCode, errorMsg);
                                }
                            }
                        });
                } else {
                    if (callback.get() != null) {
                        callback.get().onError(-1, "the categoryId or metaAttr is null");
                    }
                }
            } else {
                if (callback.get() != null) {
                    callback.get().onError(-1, "the the index out of ChildMetadatas size ");
                }
            }
        } else {
            if (callback.get() != null) {
                callback.get().onError(-1, "the mMainNavCategoryData is null");
            }
        }
    }
}
