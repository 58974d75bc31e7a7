/*
 * Base for items placed on the card: it builds the border and three corner handles around content
 * the subclass adds, and turns touches into moves, turns and resizes. Touches on the item body go
 * to onTouchEvent, and touches on the rotate and scale handles go to rotateTouch and scaleTouch.
 * Each gesture's down step stores the starting state that its move steps work from. Every step is
 * reported to the listener, which subclasses set; sizes go through layout params, positions
 * through setX and setY.
 */
package org.bramerel.single_touch_sticker_text_control.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * An item on the card that the user moves, turns and resizes: a sticker or a text. Child 0 is the
 * selection border, then the item's content (see addContent), then the corner handles: delete
 * (top left), rotate (top right) and scale (bottom right). A drag on the item moves it; the
 * handles rotate and resize it about its centre. Border and handles show while it is selected.
 */
public abstract class TransformableItemView<L extends TransformableItemView.TransformListener> extends RelativeLayout {

    /** The item's gestures, each told with the item as its view. */
    public interface TransformListener {
        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);
    }

    /** False while the item is locked in the layers panel; it then ignores every touch. */
    public boolean touchEnabled = true;

    private final View border;
    private final View[] handles;
    private final int handleSize;
    protected L listener;
    /**
     * Zero until setParentSize is called, which leaves drags unclamped.
     */
    private int parentWidth, parentHeight;

    /**
     * Bar progress for the X, Y and Z rotation; 45, 45 and 180 are the values for no tilt and no
     * turn (see rotateTouch and ResizableStickerView.applyRotation).
     */
    protected int xRotateProg = 45, yRotateProg = 45, zRotateProg = 180;

    private float downRawX, downRawY, startX, startY;
    /**
     * Handle-gesture start: the item's centre in screen and parent coordinates, plus the rotation,
     * finger angle and distance at touch down.
     */
    private float centreRawX, centreRawY, centreX, centreY, startRotation, startAngle, startDistance;
    private int startWidth, startHeight;

    protected TransformableItemView(Context context) {
        super(context);
        handleSize = ViewUtils.dpToPx(context, 24);
        border = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(ViewUtils.dpToPx(context, 2), Color.parseColor("#2196F3"));
        border.setBackgroundDrawable(frame);
        addView(border, insetParams());
        handles = new View[]{
                addHandle(Color.parseColor("#E53935"), ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP),
                addHandle(Color.parseColor("#1E88E5"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP),
                addHandle(Color.parseColor("#43A047"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM)};
        // Delete takes the view off its parent first, then lets the subclass react in onDeleted;
        // the listener is not told.
        handles[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TransformableItemView.this);
                }
                onDeleted();
            }
        });
        // The handles return true from their touch listeners, so they keep the whole gesture and
        // the item's own drag never starts.
        handles[1].setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rotateTouch(event);
            }
        });
        handles[2].setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scaleTouch(event);
            }
        });
    }

    /** Adds the next layer of the item's content: above the border and the layers before, below the handles. */
    protected void addContent(View content) {
        // Inserts before the handles: with the border and three handles present, the first content
        // goes to index 1 and the next to index 2, so the handles always draw on top. The handles
        // already exist here because the constructor builds them before any subclass code runs.
        addView(content, getChildCount() - handles.length, insetParams());
    }

    private LayoutParams insetParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Half-handle margins let each corner handle sit centred on the border's corner.
        params.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        return params;
    }

    private View addHandle(int handleColor, int horizontalRule, int verticalRule) {
        View handle = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(handleColor);
        dot.setStroke(ViewUtils.dpToPx(getContext(), 1), Color.WHITE);
        handle.setBackgroundDrawable(dot);
        LayoutParams params = new LayoutParams(handleSize, handleSize);
        params.addRule(horizontalRule);
        params.addRule(verticalRule);
        addView(handle, params);
        return handle;
    }

    /** Called once the delete handle has taken the item off its parent. */
    protected void onDeleted() {
    }

    /** Returns the new state, which the layers panel keeps in touchEnabled. */
    public boolean setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        return touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While locked, neither the item nor its handles get the event, and returning false lets
        // the parent pass it on.
        return touchEnabled && super.dispatchTouchEvent(event);
    }

    /** A drag on the item moves it; touching it selects it (after the listener has run). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                if (listener != null) listener.onTouchDown(this);
                setBorderVisibility(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets use raw screen coordinates, which do not shift as the view moves under
                // the finger, unlike coordinates local to the event.
                moveTo(startX + event.getRawX() - downRawX, startY + event.getRawY() - downRawY);
                if (listener != null) listener.onTouchMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onTouchUp(this);
                break;
        }
        // Always true, so the item keeps receiving the rest of the gesture.
        return true;
    }

    /** Keeps the item's centre inside the parent once its size is known. */
    private void moveTo(float x, float y) {
        if (parentWidth > 0 && parentHeight > 0) {
            // Example: a parent 1000 wide and an item 200 wide clamp x to -100..900, so the centre
            // stays within 0..1000.
            x = Math.max(-getWidth() / 2f, Math.min(parentWidth - getWidth() / 2f, x));
            y = Math.max(-getHeight() / 2f, Math.min(parentHeight - getHeight() / 2f, y));
        }
        setX(x);
        setY(y);
    }

    /** Keeps the item's centre, on screen and in the parent, as a handle gesture starts. */
    private void holdCentre() {
        int[] parentLocation = new int[2];
        if (getParent() != null) {
            ((View) getParent()).getLocationOnScreen(parentLocation);
        }
        // getX and getY include translation; turning and scaling about the default pivot leave
        // this centre in place.
        centreX = getX() + getWidth() / 2f;
        centreY = getY() + getHeight() / 2f;
        centreRawX = parentLocation[0] + centreX;
        centreRawY = parentLocation[1] + centreY;
    }

    private boolean rotateTouch(MotionEvent event) {
        // The centre is taken only at touch down and reused on moves, so the handle's own motion
        // cannot shift it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) holdCentre();
        // Angle of the finger around the centre, in degrees, with screen y pointing down; the item
        // turns by how much this angle has changed since touch down.
        float angle = (float) Math.toDegrees(Math.atan2(event.getRawY() - centreRawY, event.getRawX() - centreRawX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRotation = getRotation();
                startAngle = angle;
                if (listener != null) listener.onRotateDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                setRotation(startRotation + angle - startAngle);
                // The Z rotation bar shows 180 minus the angle, in -180..180
                float rotation = getRotation() % 360;
                // Example: a rotation of 270 becomes -90, so the bar shows 270; a rotation of -270
                // (Java's % keeps the sign) becomes 90, so the bar shows 90.
                if (rotation > 180) rotation -= 360;
                if (rotation < -180) rotation += 360;
                zRotateProg = Math.round(180 - rotation);
                if (listener != null) listener.onRotateMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onRotateUp(this);
                break;
        }
        return true;
    }

    /** Resizes the item about its centre, keeping its aspect, within limitScale. */
    private boolean scaleTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) holdCentre();
        float distance = (float) Math.hypot(event.getRawX() - centreRawX, event.getRawY() - centreRawY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // At least 1, so the ratio below never divides by zero when the touch lands on the
                // centre.
                startDistance = Math.max(1f, distance);
                // Before the first layout getWidth is 0, so the size set in the layout params is
                // used.
                startWidth = getWidth() > 0 ? getWidth() : getLayoutParams().width;
                startHeight = getHeight() > 0 ? getHeight() : getLayoutParams().height;
                if (listener != null) listener.onScaleDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // The lower bound keeps the shorter side at twice the handle size. Example: if
                // handleSize is 48, a 200x300 start cannot shrink below a ratio of 0.48, which
                // gives 96x144.
                float ratio = Math.max(distance / startDistance, 2f * handleSize / Math.min(startWidth, startHeight));
                ratio = limitScale(ratio, startWidth, startHeight);
                int width = Math.round(startWidth * ratio);
                int height = Math.round(startHeight * ratio);
                setSize(width, height);
                // Re-centring on the stored centre makes the item grow or shrink about it rather
                // than from its top-left corner.
                setX(centreX - width / 2f);
                setY(centreY - height / 2f);
                if (listener != null) listener.onScaleMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onScaleUp(this);
                break;
        }
        return true;
    }

    /** The scale handle's ratio to the size at its touch down, as the item allows it; no limit here. */
    protected float limitScale(float ratio, int startWidth, int startHeight) {
        return ratio;
    }

    protected void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // An item with no params yet gets plain ViewGroup params of the size.
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setBorderVisibility(boolean visible) {
        // The border and all three handles switch together, so a hidden border also means no
        // delete, rotate or scale.
        int visibility = visible ? View.VISIBLE : View.GONE;
        border.setVisibility(visibility);
        for (View handle : handles) {
            handle.setVisibility(visibility);
        }
    }

    public boolean getBorderVisibility() {
        return border.getVisibility() == View.VISIBLE;
    }

    /** The canvas the item is kept on. */
    public void setParentSize(int width, int height) {
        // Used only to clamp drags in moveTo; the rotate and scale handles ignore it.
        parentWidth = width;
        parentHeight = height;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public int getZRotateProg() {
        return zRotateProg;
    }
}
