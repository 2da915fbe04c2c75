/*
 * Mutable record of one download task: its id, URL, name, state and byte counts, set and read
 * through plain accessors.
 */
package com.cw.platform.model;

/**
 * 一个下载任务及其进度
 */
public class DownloadProgress {

    /**
     * Lifecycle of a task; a new instance has a null state until setState is called.
     */
    public enum State {
        wait, downloading, finished, failed
    }

    private long id;
    private String url;
    private String name;
    private State state;
    /**
     * Both size fields start at 0 and change only through their setters.
     */
    private long currentSize;
    private long totalSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
