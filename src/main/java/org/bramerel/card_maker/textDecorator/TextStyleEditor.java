/*
 * Pages through the font folders under assets; each page is a FontPageFragment built from the
 * folder name and the file list read when the page is created. The selection lives in the default
 * SharedPreferences under fontNameKey; it is written on a tap and read by every cell, so all pages
 * agree on the current font. getItemPosition returns POSITION_NONE, so notifyDataSetChanged drops
 * and recreates every page rather than keeping the old ones.
 */
package org.bramerel.card_maker.textDecorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.frames.R;

import java.io.IOException;

/**
 * The font-category pager: one page per assets folder of fonts (Script, Calligraphic, Misc,
 * Decorative, Modern, Vintage), each listing that folder's fonts written in themselves. A tap
 * tells the activity (a TextDecoratorListener) onFontSelected(category, font file). The current font is
 * the fontNameKey default preference; notifyDataSetChanged rebuilds the pages so they show it.
 */
public class TextStyleEditor extends FragmentStatePagerAdapter {

    /**
     * Each name is both a page title and an assets folder name, so renaming a folder needs the
     * same change here.
     */
    public static final String[] CATEGORIES = {"Script", "Calligraphic", "Misc", "Decorative", "Modern", "Vintage"};

    private final Context context;

    public TextStyleEditor(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        String[] fonts;
        try {
            // The list is read each time a page is created, so the assets folder is scanned again
            // on every rebuild.
            fonts = context.getAssets().list(CATEGORIES[position]);
        } catch (IOException e) {
            // A folder that cannot be listed gives an empty page instead of an error.
            fonts = new String[0];
        }
        return FontPageFragment.newInstance(CATEGORIES[position], fonts);
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CATEGORIES[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Without this, FragmentStatePagerAdapter would keep the existing pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    /** The fonts of one category. */
    public static class FontPageFragment extends Fragment {

        private static final String CATEGORY = "category";
        private static final String FONTS = "fonts";

        /**
         * Category and file names go in the arguments, which the fragment keeps when recreated.
         */
        static FontPageFragment newInstance(String category, String[] fonts) {
            FontPageFragment fragment = new FontPageFragment();
            Bundle args = new Bundle();
            args.putString(CATEGORY, category);
            args.putStringArray(FONTS, fonts);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String category = getArguments().getString(CATEGORY);
            final String[] fonts = getArguments().getStringArray(FONTS);
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            GridView grid = (GridView) inflater.inflate(R.layout.fragment_font_page, container, false);
            final BaseAdapter adapter = new BaseAdapter() {
                // One slot per font, filled the first time its cell is drawn and reused after
                // that, so each asset is loaded at most once per adapter.
                private final Typeface[] typefaces = new Typeface[fonts.length];

                @Override
                public int getCount() {
                    return fonts.length;
                }

                @Override
                public Object getItem(int position) {
                    return fonts[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView cell = (TextView) convertView;
                    if (cell == null) {
                        cell = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.font_page_item, parent, false);
                    }
                    if (typefaces[position] == null) {
                        try {
                            typefaces[position] = Typeface.createFromAsset(parent.getContext().getAssets(), category + "/" + fonts[position]);
                        } catch (RuntimeException e) {
                            // A file that cannot be made into a typeface is shown in the default
                            // typeface rather than failing the grid.
                            typefaces[position] = Typeface.DEFAULT;
                        }
                    }
                    String name = fonts[position];
                    // The label drops the part after the last dot: "Ballet.ttf" shows "Ballet",
                    // and "a.b.ttf" shows "a.b".
                    cell.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                    cell.setTypeface(typefaces[position]);
                    // Compares the full file name, extension included, with the saved one.
                    boolean current = name.equals(preferences.getString(AppConstants.fontNameKey, ""));
                    cell.setBackgroundColor(current ? ContextCompat.getColor(parent.getContext(), R.color.colorAccent) : Color.TRANSPARENT);
                    return cell;
                }
            };
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // apply() updates the in-memory preferences at once, so the redraw on the next
                    // line already highlights the new font.
                    preferences.edit().putString(AppConstants.fontNameKey, fonts[position]).apply();
                    adapter.notifyDataSetChanged();
                    // The activity is told only after this page is redrawn; other pages keep their
                    // old highlight until the pager rebuilds them.
                    if (getActivity() instanceof TextDecoratorListener) {
                        ((TextDecoratorListener) getActivity()).onFontSelected(category, fonts[position]);
                    }
                }
            });
            return grid;
        }
    }
}
