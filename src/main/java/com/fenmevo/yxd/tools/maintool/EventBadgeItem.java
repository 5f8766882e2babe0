package com.fenmevo.yxd.tools.maintool;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide channel for the home badge state: pages post "1" when there are unread counts and "0"
 * when there are none; observers of this LiveData get the latest value on the main thread.
 */
public class EventBadgeItem extends MutableLiveData<String> {

    private static final EventBadgeItem INSTANCE = new EventBadgeItem();

    public static EventBadgeItem getInstance() {
        return INSTANCE;
    }

    public void post(String value) {
        postValue(value);
    }
}
