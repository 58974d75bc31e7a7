/*
 * Serves three fixed pages of colour swatches, each page a horizontal grid filled from one static
 * table (GRADIENTS, MULTICOLOURS or BACKGROUNDS) picked by page index. A swatch draws itself with
 * the same createShader that a tap later applies to the text, so the preview matches the result
 * except for length. Page index and row count travel in the fragment arguments, so a page rebuilt
 * by the fragment manager gets them back. The pages reach the editor only through the hosting
 * activity, which must be a MainCanvasActivity.
 */
package org.bramerel.card_maker.textDecorator;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

/**
 * The text design pager of the editor's multicolour panel, with rows of swatches on each page
 * (the int given): Gradient (two colours blending) and Multicolour (stripes of several colours)
 * give the selected text a shader through the editor's applyTextShader; Background gives it a
 * background colour through applyTextColor(color, "txtBg", position). Each tap ends with
 * refreshSelectedText.
 */
public class DesignPagerAdapter extends FragmentPagerAdapter {

    /**
     * Each entry is one swatch; its two colours are blended evenly from start to end.
     */
    private static final int[][] GRADIENTS = {
            {Color.RED, Color.YELLOW}, {Color.BLUE, Color.CYAN}, {Color.MAGENTA, Color.BLUE},
            {Color.GREEN, Color.YELLOW}, {0xFFFF5722, 0xFFE91E63}, {Color.WHITE, Color.GRAY},
            {0xFF3F51B5, 0xFF009688}, {Color.BLACK, Color.RED}};
    /**
     * Each entry is one swatch of equal-width stripes, from two to six colours.
     */
    private static final int[][] MULTICOLOURS = {
            {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA},
            {Color.RED, Color.WHITE, Color.BLUE}, {Color.BLACK, Color.YELLOW},
            {0xFFE91E63, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3}, {Color.WHITE, Color.BLACK, Color.GRAY}};
    /**
     * One colour per entry; only colors[0] is used on the Background page.
     */
    private static final int[][] BACKGROUNDS = {
            {Color.WHITE}, {Color.BLACK}, {Color.RED}, {Color.YELLOW}, {Color.GREEN}, {Color.BLUE},
            {Color.CYAN}, {Color.MAGENTA}, {Color.GRAY}, {0xFFFF9800}};

    private final int rows;

    public DesignPagerAdapter(FragmentManager fragmentManager, int rows) {
        super(fragmentManager);
        // Fewer than one row is raised to one, since a GridLayoutManager rejects a span count
        // below one.
        this.rows = Math.max(1, rows);
    }

    @Override
    public Fragment getItem(int position) {
        return DesignPageFragment.newInstance(position, rows);
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the three tables; onCreateView maps pages 0, 1 and 2 to them.
        return 3;
    }

    /**
     * The shader of a Gradient (page 0) or Multicolour (page 1) swatch, across length pixels:
     * a blend mirrored beyond it, or hard stripes repeated beyond it.
     */
    static Shader createShader(int page, int[] colors, float length) {
        if (page == 0) {
            // Null positions spread the colours evenly; MIRROR runs the blend back and forth
            // beyond length.
            return new LinearGradient(0, 0, length, 0, colors, null, Shader.TileMode.MIRROR);
        }
        // Each colour gets two stops of the same colour, bounding one band; adjacent bands meet at
        // the same stop, so the edges are hard. With three colours the stops are 0, 1/3, 1/3, 2/3,
        // 2/3, 1 and the colours c0, c0, c1, c1, c2, c2.
        int[] stripes = new int[colors.length * 2];
        float[] stops = new float[colors.length * 2];
        for (int i = 0; i < colors.length; i++) {
            stripes[2 * i] = colors[i];
            stripes[2 * i + 1] = colors[i];
            stops[2 * i] = (float) i / colors.length;
            stops[2 * i + 1] = (float) (i + 1) / colors.length;
        }
        // REPEAT starts the stripe pattern over after length pixels.
        return new LinearGradient(0, 0, length, 0, stripes, stops, Shader.TileMode.REPEAT);
    }

    /** One page of swatches. */
    public static class DesignPageFragment extends Fragment {

        private static final String PAGE = "page";
        private static final String ROWS = "rows";

        /**
         * The page index and row count are stored as arguments, which the fragment keeps when
         * recreated.
         */
        static DesignPageFragment newInstance(int page, int rows) {
            DesignPageFragment fragment = new DesignPageFragment();
            Bundle args = new Bundle();
            args.putInt(PAGE, page);
            args.putInt(ROWS, rows);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final int page = getArguments().getInt(PAGE);
            // Any page past 1 shows the Background table.
            final int[][] swatches = page == 0 ? GRADIENTS : page == 1 ? MULTICOLOURS : BACKGROUNDS;
            RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_design_page, container, false);
            // The rows value becomes the span count; with HORIZONTAL orientation it is the number
            // of rows, and the swatches fill column by column.
            list.setLayoutManager(new GridLayoutManager(getContext(), getArguments().getInt(ROWS), GridLayoutManager.HORIZONTAL, false));
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The anonymous holder only carries the inflated item view; binding sets its
                    // background and click.
                    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.design_swatch_item, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    final int[] colors = swatches[position];
                    if (page == 2) {
                        // Background swatches are a plain fill of their single colour.
                        holder.itemView.setBackground(new ColorDrawable(colors[0]));
                    } else {
                        ShapeDrawable swatch = new ShapeDrawable(new RectShape());
                        // The shader is built from the drawable's real bounds on resize, so a
                        // swatch shows its full pattern across its own width.
                        swatch.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                            @Override
                            public Shader resize(int width, int height) {
                                return createShader(page, colors, width);
                            }
                        });
                        holder.itemView.setBackground(swatch);
                    }
                    // Each bind replaces the click listener, so a recycled item applies its
                    // current swatch.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            apply(page, colors);
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return swatches.length;
                }
            });
            return list;
        }

        /** Gives the editor's selected text the swatch, across the editor's default text width. */
        private void apply(int page, int[] colors) {
            MainCanvasActivity activity = (MainCanvasActivity) getActivity();
            if (page == 2) {
                // The background colour goes to the text at the editor's selected index, tagged
                // "txtBg".
                activity.applyTextColor(colors[0], "txtBg", activity.findSelectedTextIndex());
            } else {
                // The shader spans 200 dp converted to pixels, whatever the text's actual width.
                activity.applyTextShader(createShader(page, colors, ViewUtils.dpToPx(activity, 200)));
            }
            // Runs after both branches so the text view redraws with the new colour or shader.
            activity.refreshSelectedText();
        }
    }
}
