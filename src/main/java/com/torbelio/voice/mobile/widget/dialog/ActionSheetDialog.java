/*
 * Provides a base for bottom action sheets whose content view comes from subclasses through
 * createContentView. The Dialog is built lazily on the first show call and kept for later calls.
 * Its window is anchored to the bottom-left, spans the full width and has no dimming. Back presses
 * dismiss it, volume key releases pass the current volume to onVoiceKey, and dismissal is
 * forwarded to an optional DismissListener. adjustTabPadding is a separate helper that subclasses
 * can apply to a TabLayout in their content.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mackie.onyxgo.R;
import com.solvifen.util.DimenUtil;
import com.solvifen.util.SystemUtils;

import java.lang.reflect.Field;

/**
 * Activity选择菜单ACTION SHEET基类
 */
public abstract class ActionSheetDialog {
    /**
     * Stays null until the first show call, so dismiss before then does nothing.
     */
    private Dialog dialog;
    /**
     * Style applied when the Dialog is built; only the two-argument constructor replaces this
     * default.
     */
    private int styleRes = R.style.ActionSheetDialogStyle;

    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private DismissListener dismissListener;
    /**
     * Read only inside createDialog, so a change made after the first show has no effect on the
     * existing dialog.
     */
    private boolean canceledOnTouchOutside = true;
    protected Activity activity;

    public ActionSheetDialog(Activity context) {
        this.activity = context;
    }

    public ActionSheetDialog(Activity context, int themeResId) {
        this.activity = context;
        this.styleRes = themeResId;
    }

    /**
     * Called once, when the dialog is first built, with an inflater for the host activity; the
     * returned view becomes the whole dialog content.
     */
    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * Builds the dialog and wires its listeners; show calls it only while dialog is null.
     */
    private ActionSheetDialog createDialog() {
        View content = createContentView(LayoutInflater.from(activity));

        dialog = new Dialog(activity, styleRes);
        dialog.setContentView(content);

        window = dialog.getWindow();
        // Clearing the decor view padding together with MATCH_PARENT width lets the content reach
        // both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A dim amount of 0 leaves the screen behind the sheet at full brightness.
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 limits the action to the first event of a key press, so
                // holding a key does not fire it again.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismiss();
                } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) &&
                        event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0){
                    int voice = SystemUtils.getCurrentVolume();
                    onVoiceKey(voice);
                }

                // Returning false reports the key as not consumed, so the dialog's own key
                // handling still runs after this listener.
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Looked up at dismiss time, so a listener set after the dialog was built is still
                // called.
                if (null != dismissListener) {
                    dismissListener.onDismiss();
                }
            }
        });

        return this;
    }

    /**
     * Hook that does nothing by default. It receives the volume read from SystemUtils when the key
     * is released.
     */
    protected void onVoiceKey(int voice) {

    }

    protected void dismiss() {
        if (null != dialog)
            dialog.dismiss();
    }

    /**
     * 根据标题决定标题栏的边距
     */
    public void adjustTabPadding(TabLayout tabLayout) {
        // Posting defers the work until the tab views have been attached and laid out, so their
        // widths can be read.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    // Each tab gets this margin on both sides; if it converts to 30 px, a tab
                    // whose text is 120 px wide takes 180 px in the strip.
                    int dp10 = DimenUtil.dpToPx(tabLayout.getContext(), 10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // A width of 0 means the view has not been laid out yet; measuring
                            // with both specs 0 (unspecified mode) returns the width the text
                            // would need.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab is set exactly as wide as its text, since its own padding was
                        // cleared just above.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置触摸对话框外围是否取消对话框显示。
     *
     * @param canceledOnTouchOutside 是否取消
     * @return ActionSheetDialog
     */
    public ActionSheetDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Returns this so that setters can be chained before show.
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ActionSheetDialog setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Builds the dialog on the first call, then reuses the same instance on later calls.
     */
    protected void show() {
        if (null == dialog) {
            createDialog();
        }

        dialog.show();
    }

}
