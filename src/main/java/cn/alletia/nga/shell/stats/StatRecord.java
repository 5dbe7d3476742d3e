/*
 * Accumulates one operation's statistics as a string map, with child records forming a tree that
 * collectChildren flattens. startTime works as a running stopwatch: recordAction and addEventChild
 * each store the time elapsed since it and then restart it, so successive calls measure
 * consecutive intervals.
 */
package cn.alletia.nga.shell.stats;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StatRecord<T> {

    private final Collection<StatRecord<?>> children = new ArrayList<>();
    private final Map<String, String> stats = new HashMap<>();
    private long startTime;
    private T data;

    public StatRecord(T data) {
        this.data = data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * 记录一个操作记录
     *
     * @param action 操作
     */
    public void recordAction(EventType action) {
        // If setStartTime was never called, startTime is 0 and costTime becomes the current epoch
        // milliseconds; each call overwrites the previous costTime and action.
        stats.put("costTime", String.valueOf(System.currentTimeMillis() - startTime));
        stats.put("action", action.getValue());
        startTime = System.currentTimeMillis();
    }

    public int getCode() {
        String val = stats.get("code");
        int code = 0;
        // A missing or non-numeric code makes Integer.valueOf throw, and the method returns 0.
        try {
            code = Integer.valueOf(val);
        } catch (Throwable ignored) {
        }
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return stats.get("msg");
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void put(String key, int value) {
        stats.put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        stats.put(key, String.valueOf(value));
    }

    public Collection<Map<String, String>> collectChildren() {
        Collection<Map<String, String>> result = new ArrayList<>();
        // Flattens depth-first, parent before descendants; child A with grandchild B, then child
        // C, gives [A, B, C].
        for (StatRecord<?> child : children) {
            result.add(child.getStats());
            result.addAll(child.collectChildren());
        }
        return result;
    }

    public void put(String key, long value) {
        stats.put(key, String.valueOf(value));
    }

    /**
     * 添加统计属性
     *
     * @param key   key
     * @param value value
     */
    public void put(String key, String value) {
        stats.put(key, value);
    }

    public void put(String key, Object value) {
        if (value != null) {
            // Null values are skipped here, unlike put(String, String), which stores them.
            stats.put(key, value + "");
        }
    }

    public void setResult(int code, String formatMsg, Object... args) {
        stats.put("code", String.valueOf(code));
        // Overwrites any earlier code and msg, so the last result set wins.
        stats.put("msg", String.format(formatMsg, args));
    }

    /**
     * 合并
     *
     * @param record 一个部分完成的记录
     */
    public void merge(StatRecord<?> record) {
        if (record == null || this == record) {
            return;
        }
        // Keys from record overwrite this record's keys, and its child records are shared rather
        // than copied.
        children.addAll(record.children);
        stats.putAll(record.stats);
    }

    /**
     * 添加一个部分完成的记录
     *
     * @param record 一个部分完成的记录
     */
    public void addChild(StatRecord<?> record) {
        if (record == null || this == record) {
            return;
        }
        children.add(record);
    }

    public void addEventChild(EventType eventType) {
        StatRecord<?> child = new StatRecord<>(null);
        child.put("costTime", String.valueOf(System.currentTimeMillis() - startTime));
        child.put("action", eventType.getValue());
        children.add(child);
        startTime = System.currentTimeMillis();
    }

    /**
     * 设置一个异常
     *
     * @param t 异常
     */
    public void setException(Throwable t) {
        String val = Log.getStackTraceString(t);
        if (!TextUtils.isEmpty(val)) {
            // Newlines become <br>, carriage returns are dropped and commas become apostrophes, so
            // the whole trace fits in a single one-line value.
            val = val.replace("\n", "<br>").replace("\r", "").replace(",", "'");
        }
        stats.put("exception", val);
    }

    public Map<String, String> getStats() {
        // Returns the live map, so changes made by the caller alter this record.
        return stats;
    }

}
