/*
 * Keeps the user's collected album ids in memory, newest first, and mirrors them to one
 * comma-joined preference string. The singleton loads that string once, when it is first used.
 * addCollect and removeCollect change the list under one lock. Each then queues a serial
 * background write of a snapshot that was joined under that same lock. isCollected matches ids
 * ignoring case, and getPage returns one page of eight ids as a comma-joined string.
 */
package com.ximalaya.android.car.babycar.business.data.collect;

import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectAlbumStore {
    /**
     * Newest id at index 0; count is kept equal to its size and bounds getPage.
     */
    private List<String> albumIds = new ArrayList<>();
    private int count = 0;

    /**
     * Monitor shared by addCollect, removeCollect, isCollected and getPage, guarding both albumIds
     * and count.
     */
    private Object lock = new Object();

    private CollectAlbumStore() {
        String value = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("collect_album_data");
        if(!EmptyUtil.isEmpty(value)) {
            // Reverses joinIds, so "12,34" loads as ["12","34"] with the same newest-first order.
            albumIds.addAll(Arrays.asList(value.split("\\,")));
            count = albumIds.size();
        }
    }

    private static class CollectStoreHolder {
        /**
         * Built on the first getInstance call by JVM class initialization, which runs once even
         * when threads call at the same time.
         */
        private static CollectAlbumStore INSTANCE = new CollectAlbumStore();
    }

    public static CollectAlbumStore getInstance() {
        return CollectStoreHolder.INSTANCE;
    }

    /**
     * Joins with commas and no trailing separator: ["7","9"] gives "7,9", an empty list gives "",
     * and a null list gives the text "null".
     */
    public static String joinIds(List<String> albumIds) {
        if(albumIds == null) {
            return "null";
        }

        StringBuilder buf = new StringBuilder();
        int size = albumIds.size() -1;
        if(size == -1) {
            return "";
        }

        for (int i = 0; ; i++) {
            buf.append(String.valueOf(albumIds.get(i)));
            if (i == size) {
                return buf.toString();
            }
            buf.append(",");
        }

    }

    public void addCollect(final String albumId) {
        synchronized (lock) {
            // isCollected takes the same lock again, which Java's reentrant monitors allow. Empty
            // ids and ids already present leave the list and preference untouched.
            if(EmptyUtil.isEmpty(albumId) || isCollected(albumId)) {
                return;
            }
            // Inserting at index 0 keeps the most recent collection on page 1.
            albumIds.add(0, albumId);
            count++;

            // The string is joined under the lock so the background write gets a consistent
            // snapshot; writes run one at a time in the order they were queued.
            final String ids = joinIds(albumIds);
            ThreadPools.executeSerial(new Runnable() {
                @Override
                public void run() {
                    PreferenceHelper.getInstance(AppContextHolder.getContext()).saveString("collect_album_data", ids);
                }
            });
        }
    }

    public void removeCollect(final String albumId) {
        synchronized (lock) {
            if(EmptyUtil.isEmpty(albumId) || !isCollected(albumId)) {
                return;
            }

            // Removes the first entry equal to albumId, then shrinks count to match.
            this.albumIds.remove(albumId);
            count--;

            final String ids = joinIds(albumIds);
            ThreadPools.executeSerial(new Runnable() {
                @Override
                public void run() {
                    PreferenceHelper.getInstance(AppContextHolder.getContext()).saveString("collect_album_data", ids);
                }
            });
        }
    }

    public boolean isCollected(String albumId) {
        synchronized (lock) {
            if(EmptyUtil.isEmpty(albumId)) {
                return false;
            }
            for(String id : albumIds) {
                if(id.equalsIgnoreCase(albumId)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Pages hold eight ids; indexes run from start inclusive to end exclusive.
     */
    public String getPage(int page){
        synchronized (lock) {
            if (page < 1) {
                return "";
            }
            int end = page * 8;
            int start = (page - 1) * 8;
            // Example: page 2 gives start 8 and end 16; with count 11, end becomes 11 and ids 8 to
            // 10 are joined. When start equals count, the sublist is empty and the result is "".
            if (start > count) {
                return "";
            }
            if (end >= count) {
                end = count;
            }
            return joinIds(albumIds.subList(start, end));
        }
    }
}
