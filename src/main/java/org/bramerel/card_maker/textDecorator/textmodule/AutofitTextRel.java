/*
 * Places one editable text item on a card and keeps its whole look in fields that mirror a Quote.
 * setTextInfo copies a Quote into those fields, sizes and places the view, applies the tilt and
 * curve, and ends with refresh. getTextInfo builds a Quote back from the same fields, the view's
 * position, size and rotation, and the tilt progress values inherited from the superclass. Each
 * setter changes one field and invalidates the inner TextLayer, which works out the font size and
 * layout again on every onDraw; background changes go through refresh instead. Touches pass
 * through a GestureDetector first, so a double tap reaches the listener while the drag still goes
 * to the superclass.
 */
package org.bramerel.card_maker.textDecorator.textmodule;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.bramerel.card_maker.textDecorator.TextStyleEditor;
import org.bramerel.single_touch_sticker_text_control.view.TransformableItemView;

/**
 * One text item on the card. Child 0 is the selection border, child 1 the background (colour or
 * drawable), child 2 the text, drawn as large as the box allows, then the corner handles: delete
 * (top left), rotate (top right) and scale (bottom right). A drag moves the text, the handles
 * rotate and resize it about its centre (see TransformableItemView), a double tap asks for the
 * text editor.
 */
public class AutofitTextRel extends TransformableItemView<AutofitTextRel.AutofitTextListener> {

    /**
     * Its callbacks and TransformListener's all reach the one inherited listener field, which
     * setAutofitTextListener fills.
     */
    public interface AutofitTextListener extends TransformListener {
        /** A double tap on the text. */
        void onTextEditRequested();

        /** The text was deleted with its handle. */
        void onTextEditCancel();
    }

    /**
     * Added before textLayer, so it draws beneath the letters; FIT_XY stretches whatever it holds
     * over the whole box.
     */
    private final ImageView background;
    private final TextLayer textLayer;
    private final GestureDetector gestureDetector;

    private String text = "";
    private String fontName = "";
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * textAlpha is a percentage from 0 to 100 that onDraw converts to 0..255; bgAlpha is already
     * on the 0..255 scale that setImageAlpha takes.
     */
    private int textColor = Color.WHITE, textAlpha = 100;
    /**
     * Null means textColor is used; a non-null shader set on the Paint overrides the colour.
     */
    private Shader textShader;
    /**
     * shadowProg goes straight to setShadowLayer as the blur radius in pixels, while shadowX and
     * shadowY are multiplied by the screen density.
     */
    private int shadowColor = Color.BLACK, shadowProg, shadowX, shadowY;
    private int bgColor, bgAlpha = 255;
    /**
     * "0" means no drawable; any other value is a drawable resource name looked up in refresh. A
     * non-zero bgColor wins over it.
     */
    private String bgDrawable = "0";
    private String textGravity = "C";
    /**
     * 0 draws straight, multi-line text; any other value draws the text as one line along an arc
     * (see onDraw).
     */
    private int curveRotateProg;
    /**
     * Only carried through setTextInfo and getTextInfo; nothing here draws it.
     */
    private String fieldTwo = "";

    public AutofitTextRel(Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addContent(background);
        textLayer = new TextLayer(context);
        addContent(textLayer);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onTextEditRequested();
                return true;
            }
        });
    }

    /**
     * Fills the inherited field that the double tap, the delete handle and the transform callbacks
     * all report to.
     */
    public void setAutofitTextListener(AutofitTextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDeleted() {
        // Only forwards to onTextEditCancel; without a listener the deletion goes unreported.
        if (listener != null) listener.onTextEditCancel();
    }

    /** Besides the drag, a double tap on the text asks for the text editor. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, but its result is discarded, so the superclass
        // alone decides whether the touch is consumed and the drag keeps working.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /** Shows the text a Quote describes, its box, place and angle included. */
    public void setTextInfo(Quote quote, boolean showBorder) {
        // A Quote with a zero or negative size keeps the view's current size; a fresh Quote, whose
        // width and height are still 0, is one such case.
        if (quote.getWidth() > 0 && quote.getHeight() > 0) {
            setSize(quote.getWidth(), quote.getHeight());
        }
        setX(quote.getPosX());
        setY(quote.getPosY());
        text = quote.getText();
        fontName = quote.getFontName();
        // Resolved once here, not on each draw; an unknown name falls back to the default typeface
        // instead of failing.
        typeface = loadTypeface(fontName);
        textColor = quote.getTextColor();
        textAlpha = quote.getTextAlpha();
        shadowColor = quote.getShadowColor();
        shadowProg = quote.getShadowProg();
        shadowX = quote.getShadowX();
        shadowY = quote.getShadowY();
        bgColor = quote.getBgColor();
        bgDrawable = quote.getBgDrawable();
        bgAlpha = quote.getBgAlpha();
        textGravity = quote.getTextGravity();
        fieldTwo = quote.getFieldTwo();
        curveRotateProg = quote.getCurveRotateProg();
        // Progress values treat 45 as neutral, so each tilt is 45 minus the progress: xProg 45
        // gives no tilt, xProg 30 gives 15 degrees. zAngle is passed as 0, and the next line then
        // applies the saved rotation, so that call must come after this one.
        applyTextRotation(45 - quote.getXRotateProg(), 45 - quote.getYRotateProg(), 0,
                quote.getXRotateProg(), quote.getYRotateProg(), quote.getZRotateProg(), quote.getCurveRotateProg());
        setRotation(quote.getRotation());
        setBorderVisibility(showBorder);
        // Comes last so the background and the text are drawn from the fields just copied.
        refresh();
    }

    /** A new Quote with the text's current state, laid out as setTextInfo reads it. */
    public Quote getTextInfo() {
        // Writes the same fields setTextInfo reads, so passing the result back to setTextInfo
        // restores the item.
        Quote quote = new Quote();
        quote.setPosX(getX());
        quote.setPosY(getY());
        // The size from the layout params is preferred; the view's measured size is used only
        // while it has no params.
        ViewGroup.LayoutParams params = getLayoutParams();
        quote.setWidth(params != null ? params.width : getWidth());
        quote.setHeight(params != null ? params.height : getHeight());
        quote.setText(text);
        quote.setFontName(fontName);
        quote.setTextColor(textColor);
        quote.setTextAlpha(textAlpha);
        quote.setShadowColor(shadowColor);
        quote.setShadowProg(shadowProg);
        quote.setShadowX(shadowX);
        quote.setShadowY(shadowY);
        quote.setBgColor(bgColor);
        quote.setBgDrawable(bgDrawable);
        quote.setBgAlpha(bgAlpha);
        // The view's current rotation is saved, including any turn made with the rotate handle.
        quote.setRotation(getRotation());
        quote.setTextGravity(textGravity);
        quote.setFieldTwo(fieldTwo);
        quote.setXRotateProg(xRotateProg);
        quote.setYRotateProg(yRotateProg);
        quote.setZRotateProg(zRotateProg);
        quote.setCurveRotateProg(curveRotateProg);
        return quote;
    }

    /** Draws the background and the text again from the current state. */
    public void refresh() {
        // A non-zero colour takes precedence over the drawable name. A colour of 0, which is fully
        // transparent black, therefore counts as no colour.
        if (bgColor != 0) {
            background.setImageDrawable(new ColorDrawable(bgColor));
        } else if (bgDrawable != null && !bgDrawable.equals("0")) {
            // The name is turned into a resource id at run time in the app's own package; an
            // unknown name gives id 0.
            background.setImageResource(getResources().getIdentifier(bgDrawable, "drawable", getContext().getPackageName()));
        } else {
            background.setImageDrawable(null);
        }
        // Applied after the drawable is chosen, on the 0..255 scale.
        background.setImageAlpha(bgAlpha);
        // Only schedules onDraw, where the text size and layout are computed again.
        textLayer.invalidate();
    }

    /**
     * A font file in assets, by its path there ("default.ttf") or by its name in one of the font
     * categories' folders; the system font when there is none.
     */
    private Typeface loadTypeface(String name) {
        // Null or empty names skip the asset lookups entirely.
        if (name == null || name.equals("")) {
            return Typeface.DEFAULT;
        }
        AssetManager assets = getContext().getAssets();
        try {
            // createFromAsset throws a RuntimeException when the file is missing, which moves the
            // lookup on to the category folders.
            return Typeface.createFromAsset(assets, name);
        } catch (RuntimeException e) {
            // Folders are tried in CATEGORIES order and the first one holding the file wins; if
            // none does, the loop ends and the default typeface is returned.
            for (String folder : TextStyleEditor.CATEGORIES) {
                try {
                    return Typeface.createFromAsset(assets, folder + "/" + name);
                } catch (RuntimeException ignored) {
                }
            }
        }
        return Typeface.DEFAULT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The box size does not change, so the next draw picks a new font size to fit the new
        // text.
        this.text = text;
        textLayer.invalidate();
    }

    public String getFontName() {
        return fontName;
    }

    public void setTextFont(String fontName) {
        this.fontName = fontName;
        typeface = loadTypeface(fontName);
        textLayer.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        textLayer.invalidate();
    }

    /** A gradient or pattern for the letters; it stands in for the colour until set to null. */
    public void setTextShader(Shader shader) {
        textShader = shader;
        textLayer.invalidate();
    }

    /** 0 to 100. */
    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        textLayer.invalidate();
    }

    public int getTextShadowColor() {
        return shadowColor;
    }

    public void setTextShadowColor(int color) {
        shadowColor = color;
        textLayer.invalidate();
    }

    /** The shadow's blur radius; 0 shows no shadow. */
    public int getTextShadowProg() {
        return shadowProg;
    }

    public void setTextShadowProg(int progress) {
        shadowProg = progress;
        textLayer.invalidate();
    }

    /** The shadow's offset to the right, in dp. */
    public void setTextShadowAngleX(int offset) {
        shadowX = offset;
        textLayer.invalidate();
    }

    /** The shadow's offset downwards, in dp. */
    public void setTextShadowAngleY(int offset) {
        shadowY = offset;
        textLayer.invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    /** A background colour replaces the background drawable. */
    public void setBgColor(int color) {
        bgColor = color;
        // The drawable name is reset to "0", so refresh shows the colour; a colour of 0 then
        // leaves no background at all.
        bgDrawable = "0";
        refresh();
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    /** "L", "C" or "R". */
    public String getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(String gravity) {
        textGravity = gravity;
        textLayer.invalidate();
    }

    /**
     * Tilts the text and its background by xAngle and yAngle, turns the item by zAngle and bends
     * the text by curve, keeping the bars' progress.
     */
    public void applyTextRotation(int xAngle, int yAngle, int zAngle, int xProg, int yProg, int zProg, int curve) {
        // Only the background and text layers are tilted; the border and corner handles stay flat.
        background.setRotationX(xAngle);
        background.setRotationY(yAngle);
        textLayer.setRotationX(xAngle);
        textLayer.setRotationY(yAngle);
        // Turns the whole item, handles included, and replaces any rotation it had.
        setRotation(zAngle);
        // Stored only so getTextInfo can save them; no angle is derived from them here.
        xRotateProg = xProg;
        yRotateProg = yProg;
        zRotateProg = zProg;
        setTextCurveRotateProg(curve);
    }

    /** Bends the text along an arc, upwards for a positive value; 250 is a full circle, 0 straight. */
    public void setTextCurveRotateProg(int curve) {
        curveRotateProg = curve;
        textLayer.invalidate();
    }

    public int getCurveRotateProg() {
        return curveRotateProg;
    }

    /** Draws the text at the largest size that fits the box, straight or along the curve. */
    private class TextLayer extends View {

        /**
         * Reused across draws. Its typeface, shader, colour, alpha, shadow, size and alignment are
         * all set again in each onDraw, so nothing carries over from a previous draw.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Reset before each curved draw.
         */
        private final Path path = new Path();

        TextLayer(Context context) {
            super(context);
            // Shadows on text need the software layer on older devices
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before layout the size is 0 and no text size can fit, so drawing is skipped.
            if (text == null || text.length() == 0 || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            paint.setTypeface(typeface);
            paint.setShader(textShader);
            paint.setColor(textColor);
            // Converts the percentage to 0..255: textAlpha 50 gives round(127.5) = 128. It must
            // come after setColor, because setColor also replaces the alpha.
            paint.setAlpha(Math.round(255 * textAlpha / 100f));
            // A blur radius of 0 clears the layer, so a shadow left from an earlier draw
            // disappears when the bar reaches 0.
            if (shadowProg > 0) {
                paint.setShadowLayer(shadowProg, shadowX * density, shadowY * density, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            // A path holds only one line, so curved text turns line breaks into spaces; straight
            // text keeps one entry per line.
            String[] lines = curveRotateProg == 0 ? text.split("\n") : new String[]{text.replace('\n', ' ')};
            // Lines are measured at a probe size of 100 and the final size is scaled from there,
            // since width and line spacing grow in step with the size.
            paint.setTextSize(100);
            // Starting at 1 keeps the division below away from zero when every line is empty, e.g.
            // text "\n".
            float widest = 1;
            for (String line : lines) {
                widest = Math.max(widest, paint.measureText(line));
            }
            // A 4 dp inset on each side keeps the glyph edges clear of the box.
            float pad = 4 * density;
            float width = getWidth() - 2 * pad, height = getHeight() - 2 * pad;
            // Takes the smaller of the width and height ratios. A 400 px wide box and a widest
            // line of 800 at size 100 give 100 × 0.5 = 50, unless the lines' total spacing limits
            // it further. The size never drops below 1.
            paint.setTextSize(Math.max(1, 100 * Math.min(width / widest, height / (lines.length * paint.getFontSpacing()))));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            if (curveRotateProg == 0) {
                float x = pad;
                paint.setTextAlign(Paint.Align.LEFT);
                if ("C".equals(textGravity)) {
                    x = getWidth() / 2f;
                    paint.setTextAlign(Paint.Align.CENTER);
                } else if ("R".equals(textGravity)) {
                    x = getWidth() - pad;
                    paint.setTextAlign(Paint.Align.RIGHT);
                }
                // Centres the block of lines vertically; subtracting the negative ascent moves
                // from the block's top down to the first baseline.
                float y = (getHeight() - lines.length * paint.getFontSpacing()) / 2f - metrics.ascent;
                for (String line : lines) {
                    canvas.drawText(line, x, y, paint);
                    y += paint.getFontSpacing();
                }
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                // 250 progress maps to 360 degrees, so 125 gives 180. The value is clamped to ±359
                // so the arc never closes on itself.
                float sweep = Math.max(-359f, Math.min(359f, curveRotateProg * 360f / 250f));
                // Chosen so the arc is exactly as long as the text, since arc length = radius ×
                // angle in radians. Text 300 px long at 180 degrees gives radius 300 / π ≈ 95.5.
                float radius = paint.measureText(lines[0]) / (float) Math.toRadians(Math.abs(sweep));
                // How far the arc's ends lie from its apex, radius × (1 − cos(sweep / 2)). At 180
                // degrees it equals the radius.
                float sag = radius * (1 - (float) Math.cos(Math.toRadians(Math.min(Math.abs(sweep) / 2, 180))));
                float middleX = getWidth() / 2f;
                // The baseline that would centre a single line vertically.
                float middle = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
                path.reset();
                if (sweep > 0) {
                    // A positive sweep takes the top of the circle, centred on 270 degrees and
                    // running clockwise from the left end. The circle is placed so the apex sits
                    // sag / 2 above the centre line and the ends sag / 2 below it, which bows the
                    // text upwards.
                    float top = middle - sag / 2f;
                    path.addArc(new RectF(middleX - radius, top, middleX + radius, top + 2 * radius), 270 - sweep / 2, sweep);
                } else {
                    float bottom = middle + sag / 2f;
                    // A negative sweep takes the bottom of the circle, centred on 90 degrees. The
                    // arc runs anticlockwise from the left end, so the text still reads left to
                    // right while it bows downwards.
                    path.addArc(new RectF(middleX - radius, bottom - 2 * radius, middleX + radius, bottom), 90 - sweep / 2, sweep);
                }
                // Zero offsets start the text at the arc's left end; because the arc is as long as
                // the text, the text fills it exactly.
                canvas.drawTextOnPath(lines[0], path, 0, 0, paint);
            }
        }
    }
}
