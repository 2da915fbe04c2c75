/*
 * Reads one page of recommended apps: the total page count and an App built from each array entry.
 */
package com.cw.platform.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐游戏列表的一页
 */
public class ProductList extends BaseResponse {
    private final int pageCount;
    private final List<App> apps = new ArrayList<App>();

    public ProductList(JSONObject json) {
        pageCount = json.optInt("page_count");
        JSONArray array = json.optJSONArray("apps");
        // A missing apps array gives an empty list; each entry must be a JSON object for App to
        // read.
        for (int i = 0; array != null && i < array.length(); i++) {
            apps.add(new App(array.optJSONObject(i)));
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<App> getApps() {
        return apps;
    }
}
