/*
 * Shows a draggable floating bubble in its own system overlay window. attachToWindow must run
 * first: it gets the WindowManager, adds this view near the bottom-right corner with the root
 * hidden, and creates the DockHelper that dismiss and onScroll use. show and hide then only toggle
 * the root's visibility. Touches on the root pass through dragDetector. A drag moves the window, a
 * long press expands the panel over a full-screen overlay, and a tap either reports to
 * clickListener or hit-tests the panel's logo and close views. The panel collapses when the
 * overlay is pressed, or 3000 ms after a release through hideRunnable on the shared handler.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import lib.base.context.ContextHolder;
import lib.core.base.widget.DockHelper;
import common.util.DisplayUtils;
import lib.core.mobile.webapp.StatisticsManager;
import common.lib.util.ViewUtils;
import common.util.StringUtils;

public class ReadSubjectFloatView extends FrameLayout {
    public View rootView;
    /**
     * Created on the constructing thread's looper; rootTouchListener posts hideRunnable here and
     * dragListener removes it, so both must use this same instance.
     */
    public Handler handler = new Handler();
    public View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On release or cancel while the panel is expanded, auto-collapse is scheduled. Each
            // release posts another copy, and removeCallbacks in onScroll and onLongPress drops
            // every pending copy.
            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (longClickView.getVisibility() == View.VISIBLE) {
                    handler.postDelayed(hideRunnable, 3000);
                }
            }
            // dragListener.onDown returns true, so the detector claims the down event and the root
            // keeps receiving the rest of the gesture.
            return dragDetector.onTouchEvent(event);
        }
    };
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after dismiss has removed this view from the window; in that
            // case the collapse is skipped.
            if (isAttachedToWindow()) {
                collapseView();
            }
        }
    };
    /**
     * Used only by the overlay window. A press anywhere on it collapses the panel, while onDown
     * still returns the superclass's false value.
     */
    public GestureDetector.OnGestureListener downListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            collapseView();
            return super.onDown(e);
        }
    };
    public GestureDetector overlayDetector;
    /**
     * Non-null exactly while the overlay window is added, because addOverlay assigns it before
     * adding and removeOverlay nulls it after removing.
     */
    public FrameLayout overlayLayout;
    public int screenWidth;
    public int screenHeight;
    public WindowManager windowManager;
    public View closeView;
    public GestureDetector.OnGestureListener dragListener = new GestureDetector.SimpleOnGestureListener() {
        // 按下时视图在屏幕上的横坐标
        public int startX;
        // 按下时视图在屏幕上的纵坐标
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // The root's screen position at the press becomes the base for the drag. The window
            // uses TOP|LEFT gravity, so screen coordinates map directly onto layoutParams x and y.
            int location[] = new int[2];
            rootView.getLocationOnScreen(location);
            startX = location[0];
            startY = location[1];
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            handler.removeCallbacks(hideRunnable);
            expandView();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            handler.removeCallbacks(hideRunnable);
            // Dragging switches to the panel layout but adds no overlay. An overlay only comes
            // from a long press.
            logoView.setVisibility(View.GONE);
            longClickView.setVisibility(View.VISIBLE);
            // Raw offsets from the press point are added to the base captured in onDown instead of
            // summing distanceX/Y, so rounding can't drift. Example: base (900, 1500), finger
            // moved by -120 and +40, giving a window at (780, 1540).
            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();
            // 更新WindowManager布局参数
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
            layoutParams.x = (int) (startX + deltaX);
            layoutParams.y = (int) (startY + deltaY);
            windowManager.updateViewLayout(rootView, layoutParams);
            // Called after every move and needs the dockHelper created in attachToWindow.
            dockHelper.update();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With the logo showing (collapsed), any tap counts as a tap on the bubble. Otherwise
            // only taps inside the panel logo or close view act.
            if (logoView.getVisibility() == View.VISIBLE) {
                if (clickListener != null) {
                    clickListener.onTap();
                }
            } else {
                // 判断用户的点击事件是否点中了主体框
                RectF logoRect = getPanelLogoRect();
                RectF closeRect = getIvCloseRectf();
                boolean isContainsOnLogo = logoRect.contains(e.getX(), e.getY());
                boolean isContainsOnClose = closeRect.contains(e.getX(), e.getY());
                if (isContainsOnLogo) {
                    if (clickListener != null) {
                        clickListener.onTap();
                    }
                    // Removes the overlay without restoring logoView, so the panel stays in its
                    // expanded layout.
                    removeOverlay();
                    StatisticsManager.getInstance().clear();
                } else if (isContainsOnClose) {
                    removeOverlay();
                    StatisticsManager.getInstance().clear();
                    // The close view also writes blank values through StatisticsManager.save, in
                    // addition to the clear done for a logo tap.
                    StatisticsManager.save(ContextHolder.getContext(), "", "", false);
                }
            }
            // Every single tap is consumed, including one that hits neither rectangle.
            return true;
        }
    };

    public RoundedImageView logoView;
    public View longClickView;
    public RoundedImageView panelLogoView;
    public GestureDetector dragDetector;
    public DockHelper dockHelper;
    public FloatTapListener clickListener;

    /**
     * All three constructors only inflate and wire up views. Nothing reaches the screen until
     * attachToWindow.
     */
    public ReadSubjectFloatView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ReadSubjectFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadSubjectFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FloatTapListener getOnClickListener() {
        return clickListener;
    }

    /**
     * A blank url shows the default drawable on both images. Otherwise both load the same url,
     * with that drawable passed as the fallback.
     */
    public void setLogo(String logoUrl) {
        if (!StringUtils.isBlank(logoUrl)) {
            ViewUtils.loadImage(getContext(), logoUrl, logoView, R.drawable.img_default_float);
            ViewUtils.loadImage(getContext(), logoUrl, panelLogoView, R.drawable.img_default_float);
        } else {
            logoView.setImageResource(R.drawable.img_default_float);
            panelLogoView.setImageResource(R.drawable.img_default_float);
        }
    }

    public void setOnClickListener(FloatTapListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Truncates toward zero: 15 dp at density 2.0 gives 30 px, and 10.3 dp at density 1.5 gives
     * 15.45, then 15.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Re-adds this view at the root's last screen x, with y raised by half the root's height.
     * Example: location (780, 1540) and height 200 give a window at (780, 1440).
     */
    private void addWindowView() {
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Apps cannot use TYPE_PHONE from API 26 on, so TYPE_APPLICATION_OVERLAY is used there.
        // NOT_FOCUSABLE keeps key input with the windows below, and NOT_TOUCH_MODAL lets touches
        // outside this window's bounds pass to them.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x;
        windowParams.y = y - rootView.getHeight() / 2;
        windowManager.addView(this, windowParams);
    }

    /**
     * A fresh full-screen window with the same type and flags as the bubble. Adding it before the
     * bubble window keeps it stacked beneath the panel.
     */
    private void addOverlay() {
        overlayLayout = new FrameLayout(ContextHolder.getContext());
        overlayDetector = new GestureDetector(getContext(), downListener);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(layoutParams);
        overlayLayout.setClickable(false);
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return overlayDetector.onTouchEvent(event);
            }
        });
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(overlayLayout, params);
    }

    /**
     * Order matters: remove the panel window and any overlay left from an earlier expand, add the
     * overlay, then re-add the panel so it stacks above the overlay and keeps receiving touches.
     */
    private void expandView() {
        logoView.setVisibility(View.GONE);
        longClickView.setVisibility(View.VISIBLE);
        dismiss();
        removeOverlay();
        addOverlay();
        addWindowView();
    }

    /**
     * Only restores the collapsed layout and drops the overlay; the bubble window keeps its
     * current position.
     */
    private void collapseView() {
        logoView.setVisibility(View.VISIBLE);
        longClickView.setVisibility(View.GONE);
        removeOverlay();
    }

    private void initViews() {
        // Because attachToRoot is true this returns this FrameLayout itself, so rootView and this
        // are the same view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_read_subject_float, this, true);
        logoView = rootView.findViewById(R.id.ivLogo);
        longClickView = rootView.findViewById(R.id.rlLongClickView);
        panelLogoView = rootView.findViewById(R.id.ivLogo2);
        closeView = rootView.findViewById(R.id.ivClose);
        rootView.setOnTouchListener(rootTouchListener);
        longClickView.setVisibility(View.GONE);
        dragDetector = new GestureDetector(getContext(), dragListener);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Does nothing when no overlay is present, so expandView and collapseView can call it
     * unconditionally.
     */
    private void removeOverlay() {
        if (overlayLayout != null) {
            windowManager.removeView(overlayLayout);
            overlayLayout = null;
        }
    }

    public boolean isRootVisible() {
        return rootView.getVisibility() == VISIBLE;
    }

    public boolean isRootShowing() {
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * Precondition: attachToWindow has run and the view is still added; otherwise dockHelper or
     * windowManager is null, or removeView fails.
     */
    public void dismiss() {
        dockHelper.detach();
        windowManager.removeView(this);
    }

    public void attachToWindow() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        Display display = this.windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        int x = outPoint.x;
        int y = outPoint.y;
        int statusBarHeight = getStatusBarHeight();
        // UNSPECIFIED specs give the root its natural size before the first layout, so the offset
        // from the corner can be computed.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = rootView.getMeasuredWidth();
        int measuredHeight = rootView.getMeasuredHeight();
        // Example: display 1080x2160, status bar 60, root 150x150, 15 dp = 45 and 80 dp = 240 at
        // density 3. That gives x = 1080-150-45 = 885 and y = 2160-60-150-240 = 1710.
        windowParams.x = x - measuredWidth - DisplayUtils.dp2px(getContext(), 15);
        windowParams.y = y - statusBarHeight - measuredHeight - DisplayUtils.dp2px(getContext(), 80);
        windowManager.addView(this, windowParams);
        // The window is added but stays blank until show() makes the root visible.
        rootView.setVisibility(GONE);
        dockHelper = new DockHelper(windowManager, this);
        dockHelper.attach();
    }

    /**
     * Only toggles the root's visibility; the window stays added either way.
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(GONE);
    }

    private RectF getPanelLogoRect() {
        int[] location = new int[2];
        // Window-relative coordinates, matching the MotionEvent coordinates the tap handler tests
        // against.
        panelLogoView.getLocationInWindow(location);
        int ix = location[0];
        int iy = location[1];
        return new RectF(ix, iy, ix + panelLogoView.getWidth(), iy + panelLogoView.getHeight());
    }

    private RectF getIvCloseRectf() {
        int[] location = new int[2];
        closeView.getLocationInWindow(location);
        int ix = location[0];
        int iy = location[1];
        return new RectF(ix, iy, ix + closeView.getWidth(), iy + closeView.getHeight());
    }

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when the resource is
     * missing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public interface FloatTapListener {
        void onTap();
    }
}
