/*
 * Process-wide singleton map from keys to arbitrary objects, created when the class loads. put,
 * get and remove are synchronized on the one instance so threads can share it, and a missing key
 * reads back as null.
 */
package com.ralrevia.nwpufindseats.baseData;

import java.util.HashMap;

/**
 * 进程内共享的数据，供界面之间传递不便放入Bundle的对象
 */
public class Session {

    private static final Session session = new Session();

    private final HashMap<String, Object> map = new HashMap<String, Object>();

    private Session() {}

    public static Session getSession() {
        return session;
    }

    public synchronized void put(String key, Object value) {
        map.put(key, value);
    }

    public synchronized Object get(String key) {
        return map.get(key);
    }

    public synchronized void remove(String key) {
        map.remove(key);
    }
}
