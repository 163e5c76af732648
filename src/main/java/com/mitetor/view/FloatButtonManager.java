/*
 * Singleton that shows a draggable floating button over an activity through its WindowManager.
 * attach adds five views (hideIcon, the left and right float views with their menus, and the left
 * and right half icons), and all of them share one LayoutParams, so every move is applied to all
 * of them together. show reveals hideIcon and starts a five-second HideCountDownTimer; when it
 * expires, hideIcon is swapped for the half icon on the current side. Touches on hideIcon drag the
 * shared position, and release snaps it to the nearer edge; a release close to the press point
 * counts as a tap and opens that side's float view. attach must run before show, hide or any
 * touch, and again after detach.
 */
package com.mitetor.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitetor.utils.ResourceUtils2;

public class FloatButtonManager implements View.OnTouchListener
{
    /**
     * Side codes compared with currentSide; currentSide starts at 1 (right), which matches the
     * initial x of screenWidth set in attach.
     */
    public int SIDE_LEFT = 0;
    public int SIDE_RIGHT = 1;
    public int screenWidth;
    /**
     * Latest touch position in screen coordinates, with rawY reduced by statusBarHeight;
     * snapToEdge reads these.
     */
    public float rawX;
    public float rawY;
    /**
     * Touch position inside the touched view; dragTo subtracts it so the view stays under the
     * finger instead of jumping its corner to the finger.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Press position, in the same coordinates as rawX and rawY, used to tell a tap from a drag.
     */
    public float downRawX;
    public float downRawY;
    public Activity activity;
    public int currentSide = 1;
    /**
     * Guards show and hide so that only a change of state runs their body.
     */
    public boolean visible = false;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View.OnClickListener menuClickListener;
    public View leftFloatView;
    public View rightFloatView;
    public ImageView leftFloatIcon;
    public ImageView rightFloatIcon;
    public RelativeLayout rightMenu;
    public RelativeLayout leftMenu;
    public ImageView leftHalfIcon;
    public ImageView rightHalfIcon;
    public ImageView hideIcon;
    public CountDownTimer hideTimer;
    public int statusBarHeight;
    public static FloatButtonManager instance;
    
    // Reads the status bar height from the internal dimension resources; 0 if unavailable
    public static int getStatusBarHeight(final Activity activity) {
        Class<?> dimenClass;
        Object dimenInstance;
        int resourceId;
        int dimensionPixelSize;
        try {
            // Reflection reads the internal status_bar_height dimension id; any exception on the
            // way, such as a missing class, field or resource, makes the result 0, so touch
            // positions are not offset.
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenInstance = dimenClass.newInstance();
            resourceId = (Integer)dimenClass.getField("status_bar_height").get(dimenInstance);
            dimensionPixelSize = activity.getResources().getDimensionPixelSize(resourceId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            dimensionPixelSize = 0;
        }
        return dimensionPixelSize;
    }
    
    /**
     * Created lazily on the first call; later calls return the same object, so its fields carry
     * over from one attach to the next.
     */
    public static FloatButtonManager getInstance() {
        if (FloatButtonManager.instance == null) {
            FloatButtonManager.instance = new FloatButtonManager();
        }
        return FloatButtonManager.instance;
    }
    
    /**
     * Reached from both float-icon click listeners: it closes the float view on the current side,
     * brings hideIcon back and restarts the countdown.
     */
    private void collapseToIcon() {
        this.hideIcon.setVisibility(View.VISIBLE);
        this.hideTimer.start();
        if (this.currentSide == this.SIDE_LEFT) {
            this.leftFloatView.setVisibility(View.GONE);
        }
        else {
            this.rightFloatView.setVisibility(View.GONE);
        }
    }
    
    private void createHideTimer() {
        // Expires after 5000 ms; the 1000 ms ticks do nothing, so only the expiry matters.
        this.hideTimer = new HideCountDownTimer(this, 5000L, 1000L);
    }
    
    public void attach(final Activity activity, final View.OnClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
        this.activity = activity;
        this.windowManager = activity.getWindowManager();
        // screenWidth is kept for the half-way test in snapToEdge.
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        final int height = this.windowManager.getDefaultDisplay().getHeight();
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the activity window instead of these overlay
        // views.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the right edge and at half the screen height, matching currentSide's initial
        // right value.
        this.layoutParams.x = this.screenWidth;
        this.layoutParams.y = height / 2;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.hideIcon = new ImageView(this.activity);
        this.hideIcon.setImageResource(ResourceUtils2.getMipmapId("ulu_float_btn_hide_icon"));
        this.hideIcon.setOnTouchListener(this);
        this.rightFloatView = View.inflate(this.activity, ResourceUtils2.getLayoutId("ulu_right_float_view"), null);
        // Both layouts use the same id names, so each lookup is made inside its own inflated view;
        // the icon collapses the menu, while the menu itself goes to the caller's listener.
        this.rightMenu = (RelativeLayout)this.rightFloatView.findViewById(ResourceUtils2.getIdId("ff_memu"));
        (this.rightFloatIcon = (ImageView)this.rightFloatView.findViewById(ResourceUtils2.getIdId("iv_float"))).setOnClickListener(new RightMenuClickListener(this));
        this.rightMenu.setOnClickListener(this.menuClickListener);
        this.leftFloatView = View.inflate(this.activity, ResourceUtils2.getLayoutId("ulu_left_float_view"), null);
        this.leftMenu = (RelativeLayout)this.leftFloatView.findViewById(ResourceUtils2.getIdId("ff_memu"));
        (this.leftFloatIcon = (ImageView)this.leftFloatView.findViewById(ResourceUtils2.getIdId("iv_float"))).setOnClickListener(new LeftMenuClickListener(this));
        this.leftMenu.setOnClickListener(this.menuClickListener);
        // No status bar offset when the activity is fullscreen
        if ((this.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            this.statusBarHeight = 0;
        }
        else {
            this.statusBarHeight = getStatusBarHeight(this.activity);
        }
        this.leftHalfIcon = new ImageView(this.activity);
        this.leftHalfIcon.setImageResource(ResourceUtils2.getMipmapId("ulu_float_main_icon_half_ls"));
        this.leftHalfIcon.setOnClickListener(new LeftHalfIconClickListener(this));
        this.rightHalfIcon = new ImageView(this.activity);
        this.rightHalfIcon.setImageResource(ResourceUtils2.getMipmapId("ulu_float_main_icon_half_rs"));
        this.rightHalfIcon.setOnClickListener(new RightHalfIconClickListener(this));
        // Every view is added with the same LayoutParams object, then set to GONE; only show makes
        // hideIcon appear.
        this.windowManager.addView(this.leftHalfIcon, this.layoutParams);
        this.windowManager.addView(this.rightHalfIcon, this.layoutParams);
        this.leftHalfIcon.setVisibility(View.GONE);
        this.rightHalfIcon.setVisibility(View.GONE);
        this.windowManager.addView(this.hideIcon, this.layoutParams);
        this.windowManager.addView(this.rightFloatView, this.layoutParams);
        this.windowManager.addView(this.leftFloatView, this.layoutParams);
        this.rightFloatView.setVisibility(View.GONE);
        this.leftFloatView.setVisibility(View.GONE);
        this.hideIcon.setVisibility(View.GONE);
        // The timer is created last; show, hide, the touch handlers and the listeners all use it.
        this.createHideTimer();
    }
    
    public void show() {
        if (!this.visible) {
            this.hideIcon.setVisibility(View.VISIBLE);
            this.visible = true;
            this.hideTimer.start();
        }
    }
    
    /**
     * The timer and window manager are nulled, so attach must run again before any other method.
     * The button counts as hidden, so show after the next attach shows it.
     */
    public void detach() {
        // removeViewImmediate takes each view out of the window synchronously, before the
        // references are dropped below.
        this.windowManager.removeViewImmediate(this.hideIcon);
        this.windowManager.removeViewImmediate(this.leftFloatView);
        this.windowManager.removeViewImmediate(this.rightFloatView);
        this.windowManager.removeViewImmediate(this.leftHalfIcon);
        this.windowManager.removeViewImmediate(this.rightHalfIcon);
        this.hideTimer.cancel();
        this.windowManager = null;
        this.hideTimer = null;
        this.visible = false;
    }
    
    public void hide() {
        if (this.visible) {
            // Of the half icons, only the one on currentSide is hidden; that is the one the timer
            // shows.
            this.rightFloatView.setVisibility(View.GONE);
            this.leftFloatView.setVisibility(View.GONE);
            this.hideIcon.setVisibility(View.GONE);
            if (this.currentSide == this.SIDE_LEFT) {
                this.leftHalfIcon.setVisibility(View.GONE);
            }
            else {
                this.rightHalfIcon.setVisibility(View.GONE);
            }
            this.hideTimer.cancel();
            this.visible = false;
        }
    }
    
    /**
     * Only hideIcon has this listener. Returning true for every event keeps the move and up events
     * of the gesture coming; other actions, such as cancel, are ignored.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.onActionDown(motionEvent);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.dragTo(motionEvent);
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.snapToEdge();
                break;
            }
        }
        return true;
    }
    
    private void onActionDown(final MotionEvent motionEvent) {
        // The countdown is stopped so the icon does not collapse into a half icon while it is
        // being pressed.
        this.hideTimer.cancel();
        this.touchOffsetX = motionEvent.getX();
        this.touchOffsetY = motionEvent.getY();
        this.downRawX = motionEvent.getRawX();
        this.downRawY = motionEvent.getRawY() - this.statusBarHeight;
        // rawX and rawY are also set here, so a tap with no move event still gives snapToEdge
        // current values.
        this.rawX = motionEvent.getRawX();
        this.rawY = motionEvent.getRawY() - this.statusBarHeight;
    }
    
    /**
     * Example: a finger at raw (300, 800) with statusBarHeight 60 and touch offset (20, 30) puts
     * the views at x 280, y 710.
     */
    private void dragTo(final MotionEvent motionEvent) {
        this.rawX = motionEvent.getRawX();
        this.rawY = motionEvent.getRawY() - this.statusBarHeight;
        this.layoutParams.x = (int)(this.rawX - this.touchOffsetX);
        this.layoutParams.y = (int)(this.rawY - this.touchOffsetY);
        this.refreshLayout();
        // No countdown while the finger is down: the snap on release starts it
        this.hideTimer.cancel();
    }
    
    // Moves the button to the nearest screen edge; a short tap opens the menu on that side
    private void snapToEdge() {
        // Integer half of the width: with a width of 1080 the split is at 540, so rawX 539 snaps
        // left and 540 snaps right.
        if (this.rawX < this.screenWidth / 2) {
            this.layoutParams.x = 0;
            this.currentSide = this.SIDE_LEFT;
        }
        else {
            // On the right side x is set 100 beyond the screen width.
            this.layoutParams.x = 100 + this.screenWidth;
            this.currentSide = this.SIDE_RIGHT;
        }
        this.refreshLayout();
        // A tap means that both distances from the press are under 25 px; for example, a press at
        // (500, 400) and a release at (510, 415) is a tap. A tap opens only the float view of the
        // snapped side.
        if (Math.abs(this.rawX - this.downRawX) < 25.0f && Math.abs(this.rawY - this.downRawY) < 25.0f) {
            if (this.currentSide == this.SIDE_LEFT) {
                this.leftFloatView.setVisibility(View.VISIBLE);
                this.rightFloatView.setVisibility(View.GONE);
            }
            else {
                this.rightFloatView.setVisibility(View.VISIBLE);
                this.leftFloatView.setVisibility(View.GONE);
            }
            this.hideIcon.setVisibility(View.GONE);
            // This cancels the countdown that refreshLayout just started, so the opened menu stays
            // until its icon is clicked; after a real drag the countdown keeps running.
            this.hideTimer.cancel();
        }
    }
    
    /**
     * Starts the hide countdown again; a move cancels it until the snap on release.
     */
    private void refreshLayout() {
        // Views that are GONE are moved as well, so whichever one is shown next appears at the
        // same place.
        this.windowManager.updateViewLayout(this.hideIcon, this.layoutParams);
        this.windowManager.updateViewLayout(this.rightFloatView, this.layoutParams);
        this.windowManager.updateViewLayout(this.leftFloatView, this.layoutParams);
        this.windowManager.updateViewLayout(this.rightHalfIcon, this.layoutParams);
        this.windowManager.updateViewLayout(this.leftHalfIcon, this.layoutParams);
        this.hideTimer.start();
    }
    
    /**
     * These static accessors are how HideCountDownTimer and the click listeners reach the
     * manager's views, timer and side.
     */
    public static CountDownTimer getHideTimer(final FloatButtonManager floatButtonManager) {
        return floatButtonManager.hideTimer;
    }
    
    public static ImageView getHideIcon(final FloatButtonManager floatButtonManager) {
        return floatButtonManager.hideIcon;
    }
    
    public static void collapseMenu(final FloatButtonManager floatButtonManager) {
        floatButtonManager.collapseToIcon();
    }
    
    public static ImageView getLeftHalfIcon(final FloatButtonManager floatButtonManager) {
        return floatButtonManager.leftHalfIcon;
    }
    
    public static ImageView getRightHalfIcon(final FloatButtonManager floatButtonManager) {
        return floatButtonManager.rightHalfIcon;
    }
    
    public static int getCurrentSide(final FloatButtonManager floatButtonManager) {
        return floatButtonManager.currentSide;
    }
    
    public static int getLeftSide(final FloatButtonManager floatButtonManager) {
        return floatButtonManager.SIDE_LEFT;
    }
}
