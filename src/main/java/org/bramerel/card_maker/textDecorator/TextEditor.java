/*
 * Grid or list adapter that turns drawable names into ImageView cells and keeps one highlighted
 * selection. The name list is fixed in the constructor; after that, only setSelectedPosition
 * changes anything, and it redraws the cells.
 */
package org.bramerel.card_maker.textDecorator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.bramerel.frames.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The text-background picker: an adapter (for a GridView or ListView) over the background
 * drawables a text can have, the given drawable names or, when none are given, btxt0, btxt1, ...
 * as far as they exist. The cell at the selected position is framed in the accent colour;
 * position 500 selects none.
 */
public class TextEditor extends BaseAdapter {

    private final Context context;
    private final List<String> drawableNames = new ArrayList<>();
    private int selectedPosition = 500;

    public TextEditor(Context context, String[] colorNames) {
        this.context = context;
        // A given array, even an empty one, is used as is, and no probing is done.
        if (colorNames != null) {
            for (String name : colorNames) {
                drawableNames.add(name);
            }
        } else {
            // Probes names in order until getIdentifier returns 0: with btxt0 to btxt4 present and
            // no btxt5, five names are listed; a gap in the numbering stops the probe there.
            for (int n = 0; drawableId("btxt" + n) != 0; n++) {
                drawableNames.add("btxt" + n);
            }
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every cell so the old highlight clears and the new one shows.
        notifyDataSetChanged();
    }

    private int drawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public int getCount() {
        return drawableNames.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root must be an ImageView, both for this cast and for the one below.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = (ImageView) LayoutInflater.from(context).inflate(R.layout.text_bg_item, parent, false);
        }
        cell.setImageResource(drawableId(drawableNames.get(position)));
        // Every cell sets its background, so a recycled cell never keeps an old highlight.
        cell.setBackgroundColor(position == selectedPosition ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        return cell;
    }
}
