/*
 * Keeps up to eight recent search keywords, newest first, and saves them as one comma-joined
 * preference string. The singleton loads that string once. addKeyword moves a repeated keyword to
 * the front, or inserts a new one and drops the oldest when full. clearKeywords empties both the
 * list and the preference. Both run under one lock and write preferences on the calling thread.
 */
package com.ximalaya.android.car.babycar.business.data.store;

import android.text.TextUtils;

import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchKeywordStore {
    private int count = 0;
    private List<String> keywords = new ArrayList<>();
    /**
     * Cap on stored keywords; addKeyword evicts from the end once count reaches it.
     */
    private int maxSize = 8;

    private Object lock = new Object();

    private SearchKeywordStore() {
        String value = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("SEARCH_KEYWORD");
        if (!EmptyUtil.isEmpty(value)) {
            keywords.addAll(Arrays.asList(value.split("\\,")));
            count = keywords.size();
        }
    }

    private static class SearchStoreHolder {
        private static SearchKeywordStore INSTANCE = new SearchKeywordStore();
    }

    public static SearchKeywordStore getInstance() {
        return SearchStoreHolder.INSTANCE;
    }

    /**
     * Comma joining with no trailing separator; a null or empty list gives "".
     */
    private static String joinKeywords(List<String> keywords) {
        if(keywords == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        int size = keywords.size() -1;
        if(size == -1) {
            return "";
        }

        for (int i = 0; ; i++) {
            buf.append(String.valueOf(keywords.get(i)));
            if (i == size) {
                return buf.toString();
            }
            buf.append(",");
        }

    }

    public void addKeyword(String keyword) {
        synchronized (lock) {
            if(TextUtils.isEmpty(keyword)) {
                return;
            }
            // Exact, case-sensitive match. Moving a repeat to the front leaves the size unchanged,
            // so count is not touched.
            if (keywords.contains(keyword)) {
                keywords.remove(keyword);
                keywords.add(0, keyword);
                save();
            } else {
                // Example: with eight keywords stored, a new one first removes index 7, the
                // oldest, then goes in at index 0, leaving eight.
                if (count >= maxSize) {
                    keywords.remove(count - 1);
                    count--;
                }
                keywords.add(0, keyword);
                count++;
                save();
            }
        }
    }

    /**
     * Runs only from addKeyword while the lock is held, so the joined list is consistent.
     */
    private void save() {
        String keywordsString = joinKeywords(keywords);
        PreferenceHelper.getInstance(AppContextHolder.getContext()).saveString("SEARCH_KEYWORD", keywordsString);
    }

    public void clearKeywords() {
        synchronized (lock) {
            this.keywords.clear();
            count = 0;
            PreferenceHelper.getInstance(AppContextHolder.getContext()).saveString("SEARCH_KEYWORD", "");
        }
    }

    /**
     * Returns the live list, newest first, read without taking the lock.
     */
    public List<String> getKeywords() {
        return keywords;
    }
}
