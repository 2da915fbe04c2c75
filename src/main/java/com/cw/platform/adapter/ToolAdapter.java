/*
 * Adapts a list of ToolItem entries to grid cells built in code, each an icon above a centred
 * name. Recycled cells are reused by child position, index 0 being the ImageView and index 1 the
 * TextView, so the build order and the binding in getView must change together.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.model.ToolItem;

import java.util.List;

/**
 * 充值中心网格的适配器，每格为图标在上、名称在下。
 */
public class ToolAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Held as given and never replaced; getCount and getView read it directly.
     */
    private final List<ToolItem> tools;

    public ToolAdapter(Context context, List<ToolItem> tools) {
        this.context = context;
        this.tools = tools;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView is taken to be a cell made by this method, so it is cast without a
        // check.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 10, 0, 10);
            ImageView icon = new ImageView(context);
            cell.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            cell.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // tool.getIcon() is used as a drawable resource id.
        ToolItem tool = tools.get(position);
        ((ImageView) cell.getChildAt(0)).setImageResource(tool.getIcon());
        ((TextView) cell.getChildAt(1)).setText(tool.getName());
        return cell;
    }
}
