/*
 * Grid adapter that turns drawable names into ImageViews, looking each name up as a drawable
 * resource of the app's package. Cell height follows the grid's column width and the kind, so the
 * cells of one grid share one aspect ratio.
 */
package org.bramerel.card_maker.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline grid's adapter: lists images bundled with the app, each given by its drawable name,
 * in cells shaped for the kind of grid ("Portrait", "Landscape", "Square" or, for stickers,
 * "horizontal"). A null list lists nothing.
 */
public class StickerAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageNames;
    private Resources resources;
    private String kind;

    public StickerAdapter(Context context, List<String> imageNames, Resources resources, String kind) {
        this.context = context;
        // Substituting an empty list lets getCount return 0 instead of failing on a null list.
        this.imageNames = imageNames != null ? imageNames : new ArrayList<String>();
        this.resources = resources;
        this.kind = kind;
    }

    @Override
    public int getCount() {
        return imageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return imageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell only when it is an ImageView; otherwise a new one is made.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // In a GridView the column width is the cell width; any other parent lends its own full
        // width.
        int width = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : parent.getWidth();
        // Portrait cells are 3:4, landscape cells 4:3, the others square.
        int height = width;
        if ("Portrait".equals(kind)) {
            // Multiplying before dividing keeps integer precision: width 300 gives 400, width 301
            // gives 401.
            height = width * 4 / 3;
        } else if ("Landscape".equals(kind)) {
            height = width * 3 / 4;
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        // The name must match a drawable in the app's package; getIdentifier returns 0 for any
        // other name.
        imageView.setImageResource(resources.getIdentifier(imageNames.get(position), "drawable", context.getPackageName()));
        return imageView;
    }
}
