/*
 * Builds a custom alert dialog or a progress dialog through chained calls. create() or
 * createProgressDialog() must run first, because they inflate the layout, look up the views and
 * construct the Dialog that every setter writes to. The title, message and button setters record
 * what was supplied in flags, and show() turns those flags into visibility changes just before
 * displaying. showDialogOnly() displays without that step, so it does not read the title, message
 * or button views.
 */
package com.torbelio.library.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mackie.onyxgo.R;

public class DialogBuilder {

    private Context context;
    /**
     * Default display of the window service, read only for its width when the dialog content is
     * sized.
     */
    private Display display;

    private TextView titleView;
    private TextView messageView;
    private Button   positiveButton;
    private Button   negativeButton;
    private Button   cancelButton;

    private Dialog dialog;

    /**
     * Set by the matching setters and read by updateButtonVisibility; nothing resets them, so a
     * later create() on the same builder keeps earlier choices.
     */
    private boolean hasTitle    = false;
    private boolean hasMessage  = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    private LinearLayout contentLayout;

    private ProgressBar progressBar;

    private ImageView iconView;

    public DialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
    }

    /**
     * Views start GONE after create(), so only what is made VISIBLE here appears. With neither
     * title nor message, the title row is still shown with empty text. With no button set, the
     * positive button is shown with empty text and a listener that only dismisses, so a tap can
     * still close the dialog.
     */
    private void updateButtonVisibility() {
        if( hasTitle ) {
            titleView.setVisibility(View.VISIBLE);
        } else if( !hasMessage ) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }
        if( hasMessage ) {
            messageView.setVisibility(View.VISIBLE);
        }

        // Each of the three cases below shows exactly the buttons whose setters were called.
        if( hasPositive && !hasNegative ) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        if( !hasPositive && hasNegative ) {
            negativeButton.setVisibility(View.VISIBLE);
        }

        if( hasPositive && hasNegative ) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if( !hasPositive && !hasNegative ) {
            positiveButton.setText("");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public DialogBuilder create() {

        View v = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

        contentLayout = v.findViewById(R.id.lLayout_bg);
        titleView   = v.findViewById(R.id.txt_title);
        messageView = v.findViewById(R.id.txt_msg);
        negativeButton  = v.findViewById(R.id.btn_neg);
        positiveButton  = v.findViewById(R.id.btn_pos);

        // Everything starts hidden; updateButtonVisibility, run from show(), decides what to
        // reveal.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);

        // Each call builds a new Dialog and replaces the field, so dismiss() and the button
        // listeners act on the latest one.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(v);

        // 彈跳視窗寬度為螢幕寬度的 85%
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        return this;
    }


    public DialogBuilder createProgressDialog(int imageId){

        // Only progressBar, contentLayout and cancelButton are looked up here; the calls that fit
        // this dialog are setCancelListener, setCancelable, getProgressBar and showDialogOnly.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_downapk_progress, null);
        progressBar=v.findViewById(R.id.progress);
        contentLayout = v.findViewById(R.id.lLayout_bg);
        cancelButton  = v.findViewById(R.id.cancel_btn);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(v);

        // On a display 1080 pixels wide this gives (int) 918.0 = 918 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);

        contentLayout.setLayoutParams(params);

        return this;
    }


    /**
     * Does nothing when no dialog has been created yet.
     */
    public void dismiss() { if( dialog != null ) { dialog.dismiss(); } }

    /**
     * Null until createProgressDialog() or setProgressBar() supplies one.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    /**
     * Needs createProgressDialog() first, since cancelButton is found only there. The caller's
     * listener runs before the dialog closes.
     */
    public DialogBuilder setCancelListener(final View.OnClickListener listener) {

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * Needs a created dialog; controls whether the back key can cancel it.
     */
    public DialogBuilder setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * Marks the message as present even for empty text, so updateButtonVisibility shows the
     * message view.
     */
    public DialogBuilder setMessage(String message) {
        hasMessage = true;
        if ("".equals(message)) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * Marks the negative button as present; on click the caller's listener runs and then the
     * dialog is dismissed.
     */
    public DialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative=true;
        if ("".equals(text)) {
            negativeButton.setText("");
        } else {
            negativeButton.setText(text);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Calling this replaces the dismiss-only listener that updateButtonVisibility would otherwise
     * add to the positive button.
     */
    public DialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive=true;
        if ("".equals(text)) {
            positiveButton.setText("");
        } else {
            positiveButton.setText(text);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Marks a title as present, which makes updateButtonVisibility show the title view even when
     * its text is empty.
     */
    public DialogBuilder setTitle(String title) {
        hasTitle = true;
        if ("".equals(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
        return this;
    }
    /**
     * Replaces the bar returned by getProgressBar without changing the dialog's layout.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    public void show() {
        // Visibility is settled only here, so setters called after show() do not change which
        // views appear.
        updateButtonVisibility();
        dialog.show();
    }

    /**
     * Skips updateButtonVisibility, so the views keep the visibility they got from the layout or
     * from create().
     */
    public void showDialogOnly() {
        dialog.show();
    }
}
