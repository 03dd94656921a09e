package com.hjq.window;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the floating-window library: one view shown over other apps through
 * WindowManager, with the settings the app uses.
 */
public class EasyWindow<X extends EasyWindow<?>> {
    private final WindowManager windowManager;
    private final FrameLayout decorView;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private boolean showing;
    private String tag;

    private EasyWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        decorView = new FrameLayout(context);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    public static EasyWindow<?> with(Application application) {
        return new EasyWindow<>(application);
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setContentView(View view) {
        decorView.removeAllViews();
        decorView.addView(view);
        return self();
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return self();
    }

    public X setXOffset(int x) {
        params.x = x;
        return self();
    }

    public X setYOffset(int y) {
        params.y = y;
        return self();
    }

    public X setAnimStyle(int style) {
        params.windowAnimations = style;
        return self();
    }

    public X setLayoutInDisplayCutoutMode(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
        return self();
    }

    public X setOutsideTouchable(boolean touchable) {
        if (touchable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        return self();
    }

    public X setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public void show() {
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        } else {
            windowManager.addView(decorView, params);
            showing = true;
        }
    }

    public void cancel() {
        if (showing) {
            windowManager.removeViewImmediate(decorView);
            showing = false;
        }
    }

    public <V extends View> V findViewById(int id) {
        return decorView.findViewById(id);
    }

    public boolean isShowing() {
        return showing;
    }

    public View getDecorView() {
        return decorView;
    }
}
