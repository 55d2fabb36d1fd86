// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, not served by any registry): a small working right-hand menu with only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes the place of the activity's content view. It holds, in drawing order,
 * the original content, a dimming layer and the menu panel. The panel sits on the right (mode
 * RIGHT) or left side, fills the height and leaves the behind offset of the content uncovered.
 * Showing the menu makes the dimming layer and the panel visible; a tap on the dimming layer hides
 * them again. There is no sliding animation.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;

    /** Lets the caller transform the canvas the menu is drawn on; percentOpen is 0..1. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final View dimmer;
    private final FrameLayout menuPanel;
    private int mode = RIGHT;
    private int behindOffset;
    private int shadowWidth;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private boolean fadeEnabled;
    private CanvasTransformer transformer;

    public SlidingMenu(Context context) {
        super(context);
        dimmer = new View(context);
        dimmer.setVisibility(View.GONE);
        dimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(dimmer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        menuPanel = new FrameLayout(context);
        menuPanel.setVisibility(View.GONE);
        menuPanel.setClickable(true);
        menuPanel.setBackgroundColor(Color.WHITE);
        addView(menuPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        updatePanelLayout();
        updateDimmer();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Kept only; the panel draws no shadow. */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** The width of content that stays uncovered beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updatePanelLayout();
    }

    /** How much the content is darkened while the menu is open (0..1). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        updateDimmer();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        updateDimmer();
    }

    public void setMode(int mode) {
        this.mode = mode;
        updatePanelLayout();
    }

    /**
     * Moves the current children of the activity's {@code android.R.id.content} frame into this
     * view and puts this view in their place, so it must run after setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int index = 0;
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            // Below the dimmer and the menu panel.
            addView(child, index++, params != null ? params
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout into the menu panel at once, so its views (e.g. a fragment container)
     * can be found through the activity right after.
     */
    public void setMenu(int layoutResId) {
        menuPanel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuPanel, true);
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
        invalidate();
    }

    public boolean isMenuShowing() {
        return menuPanel.getVisibility() == View.VISIBLE;
    }

    public void showMenu(boolean animate) {
        setMenuVisible(true);
    }

    public void toggle() {
        setMenuVisible(!isMenuShowing());
    }

    public void toggle(boolean animate) {
        toggle();
    }

    private void showContent() {
        setMenuVisible(false);
    }

    private void setMenuVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        menuPanel.setVisibility(visibility);
        dimmer.setVisibility(visibility);
        if (visible) {
            // Content children may have been added after the panel; keep the menu on top.
            dimmer.bringToFront();
            menuPanel.bringToFront();
        }
    }

    private void updatePanelLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
        lp.gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuPanel.setLayoutParams(lp);
    }

    private void updateDimmer() {
        int alpha = fadeEnabled ? Math.max(0, Math.min(255, Math.round(fadeDegree * 255))) : 0;
        dimmer.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == menuPanel && transformer != null) {
            int save = canvas.save();
            transformer.transformCanvas(canvas, isMenuShowing() ? 1f : 0f);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
