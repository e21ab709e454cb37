/*
 * Builds and shows the app's standard alert dialogs: a title, a message, confirm and cancel
 * buttons, a slot for a custom view, and a middle area used for a single delete action. Although
 * the class extends Dialog, everything visible goes through an inner Dialog in the dialog field,
 * which receives the inflated layout and a width sized from the screen. Static helpers construct
 * an instance, chain setters that switch view visibility and attach button handlers, then call
 * showDialog. Every button handler closes the inner dialog through dismissInternal before it runs
 * the caller's listener, and that also clears the field, so the instance cannot be shown again.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mackie.onyxgo.R;
import com.torbelio.library.percent.PercentLinearLayout;
import com.torbelio.voice.effects.ResourceUtils;
import com.torbelio.voice.effects.ScreenUtils;

public class CommonDialog extends Dialog {

	private Activity activity;
	/**
	 * Inner dialog that actually appears on screen; dismissInternal sets it to null, after which
	 * showDialog and showCancelable do nothing and isShowing reports false.
	 */
	private Dialog dialog;

	private TextView titleView;
	private TextView messageView;
	private TextView deleteView;
	private Button confirmButton;
	private Button cancelButton;
	private PercentLinearLayout topLayout;
	private PercentLinearLayout middleLayout;
	private PercentLinearLayout buttonLayout;
	private PercentLinearLayout customContainer;
	private View rootView;


	/**
	 * Read only in the constructor, so new dialogs start out not closable by an outside tap;
	 * showCancelable can change that for each show.
	 */
	private boolean canceledOnTouchOutside = false;

	/**
	 * Only showMessage assigns this, so it holds the most recent message dialog while that is shown
	 * and none of the ones built by the other factory methods.
	 */
	public static CommonDialog lastInstance = null;

	/**
	 * Inflates the shared dialog layout, binds its views and attaches it to the inner dialog at
	 * full width and wrapped height, then sizes the window to a fraction of the screen.
	 */
	public CommonDialog(Activity ac) {
		super(ac);
		this.activity = ac;
		dialog = new Dialog(activity, R.style.CustomProgressDialog);
		if (rootView == null) {
			rootView = LayoutInflater.from(this.activity).inflate(R.layout.layout_sabine_dialog, null);
			bindViews(rootView);
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(rootView, layoutParams);

		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		Window dialogWindow = dialog.getWindow();
		// Decor padding is cleared so the content spans the whole window width computed below.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		Point point = ScreenUtils.getScreenSizeFrom(ac);
		int ot = activity.getResources().getConfiguration().orientation;
		// Portrait uses 68 percent of point.x and landscape 61.8 percent of point.y; for example,
		// point.x = 1080 in portrait gives (int) 734.4 = 734 pixels.
		if (ot == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = (int) (point.x * 0.68);
		} else {
			lp.width = (int) (point.y * 0.618);
		}
		dialog.onWindowAttributesChanged(lp);
	}

	/**
	 * Wraps any view in a plainly styled Dialog, without this class's title, message or buttons;
	 * the caller shows and dismisses it.
	 */
	public static Dialog createContentDialog(Activity ac, View customView) {
		return buildContentDialog(ac, customView);
	}

	/**
	 * Starts from create with an empty message, so the message view is hidden, puts customView in
	 * the custom container and sets the confirm button to the ok string; the cancel button from
	 * create stays visible with its layout text.
	 */
	public static void showCustomDialog(Activity ac, String title, View customView,
										View.OnClickListener okClick) {
		CommonDialog customDialog = CommonDialog.create(ac, title, "");
		customDialog.setCustomView(customView);
		customDialog.setConfirmButton(okClick, ResourceUtils.getStringFrom(ac, R.string.ok));
		customDialog.showDialog();
	}

	/**
	 * lastInstance is assigned before the listener is added and again whenever the root view
	 * attaches; on detach it is cleared only if it still points to this dialog, so a newer message
	 * dialog shown in the meantime is kept.
	 */
	public static void showMessage(Activity ac, String message) {
		final CommonDialog messageDialog = new CommonDialog(ac);
		lastInstance = messageDialog;
		messageDialog.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				lastInstance = messageDialog;
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (lastInstance == messageDialog) {
					lastInstance = null;
				}
			}
		});
		lastInstance.setMessage(message);
		// Only the cancel button is set up, with a null listener, so tapping it just closes the
		// dialog.
		lastInstance.setCancelButton(null, ResourceUtils.getString(R.string.str_dialog_know));
		lastInstance.showDialog();
	}

	/**
	 * Shows a message with a confirm button that has a fixed colour and a fixed literal label; the
	 * cancel button is not touched here, so it keeps the visibility the layout gives it.
	 */
	public static void showBlueMessage(Activity ac, String message) {
		CommonDialog messageDialog = new CommonDialog(ac);
		messageDialog.setMessage(message);
		messageDialog.setConfirmButtonColor(null, "确定", Color.parseColor("#ce09bb07"));
		messageDialog.showDialog();
	}

	/**
	 * Empty cancel text keeps whatever label the layout gives the cancel button, and the null
	 * listener means cancel only closes the dialog.
	 */
	public static void showDeleteConfirm(Activity ac, String message, View.OnClickListener okClick) {
		CommonDialog deleteDialog = new CommonDialog(ac);
		deleteDialog.setMessage(message);
		deleteDialog.setConfirmButtonColor(okClick, ResourceUtils.getStringFrom(ac, R.string.ok), Color.parseColor("#ce09bb07"));
		deleteDialog.setCancelButton(null, "");
		deleteDialog.showDialog();
	}

	/**
	 * create already sets up the cancel button, so the second setCancelButton call only replaces
	 * one close-only handler with another.
	 */
	public static void showConfirm(Activity ac, String title, String message, String okStr, View.OnClickListener okClick) {
		CommonDialog deleteDialog = CommonDialog.create(ac, title, message);
		deleteDialog.setConfirmButtonColor(okClick, okStr, Color.parseColor("#ce09bb07"));
		deleteDialog.setCancelButton(null, "");
		deleteDialog.showDialog();
	}

	/**
	 * Same shape as showConfirm, but with a fixed literal confirm label and a different colour.
	 */
	public static void showCallConfirm(Activity ac, String title, String message, View.OnClickListener okClick) {
		CommonDialog callDialog = CommonDialog.create(ac, title, message);
		callDialog.setConfirmButtonColor(okClick, "拨打", Color.parseColor("#1789F4"));
		callDialog.setCancelButton(null, "");
		callDialog.showDialog();
	}

	/**
	 * Chains directly on create; the empty title hides the title view.
	 */
	public static void showDeleteMessage(Activity ac, String message, View.OnClickListener deleteClick) {
		CommonDialog.create(ac, "", message)
				.setConfirmButton(deleteClick, ResourceUtils.getStringFrom(ac, R.string.delete))
				.setCancelButton(null, "")
				.showDialog();
	}


	/**
	 * Each long press builds a fresh dialog that shows only the middle delete text and can be
	 * closed by an outside tap; returning true consumes the long press, so the view's click
	 * listener does not also fire.
	 */
	public static void setLongClickDialog(final Activity activity, View longClickView, final String deletetext, final View.OnClickListener listener) {
		longClickView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CommonDialog commonDialog = new CommonDialog(activity);
				commonDialog.setDeleteButton(listener, deletetext);
				commonDialog.showCancelable(true);
				return true;
			}
		});
	}

	/**
	 * Shared base for several helpers: title and message are hidden when empty, and the cancel
	 * button is made visible with its layout text and a handler that only closes the dialog.
	 */
	private static CommonDialog create(Activity ac, String tiltle, String message) {
		return new CommonDialog(ac)
				.setTitleText(tiltle)
				.setMessage(message)
				.setCancelButton(null, "");
	}

	/**
	 * Unlike the constructor, the width is always 74 percent of point.x whatever the orientation,
	 * so 1080 gives (int) 799.2 = 799, and an outside tap does not close the window.
	 */
	private static Dialog buildContentDialog(Activity context, View customView) {
		Dialog customDialog = new Dialog(context, R.style.CustomProgressDialog);
		customDialog.addContentView(customView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		customDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		Window dialogWindow = customDialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) (ScreenUtils.getScreenSizeFrom(context).x * 0.74);
		customDialog.onWindowAttributesChanged(lp);
		return customDialog;
	}

	/**
	 * Looks up every child view the setters use; a null root leaves all view fields null.
	 */
	private void bindViews(View view) {
		if (view == null) {
			return;
		}
		buttonLayout = view.findViewById(R.id.pll_btn);
		confirmButton = view.findViewById(R.id.confirm_btn);
		cancelButton = view.findViewById(R.id.cancel_btn);
		topLayout = view.findViewById(R.id.pll_top);
		customContainer = view.findViewById(R.id.lt_difine);
		middleLayout = view.findViewById(R.id.pll_middle);
		deleteView = view.findViewById(R.id.tv_delete);
		messageView = view.findViewById(R.id.tv_message);
		titleView = view.findViewById(R.id.tv_title);
	}


	/**
	 * Closes the dialog first, then runs the optional listener with the clicked view.
	 */
	private void onCancelClick(View.OnClickListener cancleListener, View view) {
		dismissInternal();
		if (cancleListener != null) {
			cancleListener.onClick(view);
		}
	}


	/**
	 * Same order as onCancelClick, used by the middle delete text.
	 */
	private void onTextClick(View.OnClickListener cancleListener, View view) {
		dismissInternal();
		if (cancleListener != null) {
			cancleListener.onClick(view);
		}
	}


	/**
	 * Switches to the middle-only layout: the title area and button row are hidden, and view
	 * replaces any earlier middle content. Only middleLayout is null-checked; the other two
	 * layouts are used as bound.
	 */
	public void setMiddleView(View view) {
		if (null != this.middleLayout) {
			this.middleLayout.removeAllViews();
			this.topLayout.setVisibility(View.GONE);
			this.buttonLayout.setVisibility(View.GONE);
			this.middleLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams personalParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.middleLayout.addView(view, personalParams);
		}
	}


	/**
	 * Replaces earlier custom content, so repeated calls keep only the latest view.
	 */
	public CommonDialog setCustomView(View view) {
		if (null != customContainer) {
			customContainer.removeAllViews();
			ViewGroup.LayoutParams personalParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			customContainer.addView(view, personalParams);
		}
		return this;
	}


	/**
	 * Nulling the field makes the dismissal final, since later showDialog and isShowing calls see
	 * no dialog; dismiss() below keeps the inner dialog instead, so it can be shown again.
	 */
	public void dismissInternal() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Reports the inner dialog's state rather than the inherited Dialog's, and false once
	 * dismissInternal has run.
	 */
	@Override
	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	/**
	 * Resolves cancleId through the activity's resources and delegates to setCancelButton.
	 */
	public CommonDialog setCancelButtonById(final View.OnClickListener cancleOk, int cancleId) {
		return setCancelButton(cancleOk, activity.getResources().getString(cancleId));
	}


	/**
	 * The button is always made visible, and empty or null text keeps the current label. The
	 * handler goes through onCancelClick, so the dialog closes before the listener runs, and a
	 * null listener just closes it.
	 */
	public CommonDialog setCancelButton(final View.OnClickListener cancleListener, String cancleText) {
		cancelButton.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(cancleText)) {
			cancelButton.setText(cancleText);
		}
		cancelButton.setOnClickListener(view -> {
			onCancelClick(cancleListener, view);
		});
		return this;
	}


	/**
	 * Not chainable; the delete text's handler closes the dialog before it calls the listener.
	 */
	public void setDeleteButton(final View.OnClickListener cancleListener, String deleteText) {
		if (null != middleLayout) {
			middleLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(deleteText)) {
				deleteView.setText(deleteText);
			}
			deleteView.setOnClickListener(view -> {
				onTextClick(cancleListener, view);
			});
		}

	}


	/**
	 * An empty or null message hides the view entirely rather than showing a blank line.
	 */
	public CommonDialog setMessage(String messageStr) {
		if (TextUtils.isEmpty(messageStr)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(messageStr);

		}
		return this;
	}

	/**
	 * With isHtml set, the text is parsed by Html.fromHtml; otherwise this behaves like
	 * setMessage.
	 */
	public CommonDialog setHtmlMessage(String messageStr, boolean isHtml) {
		if (TextUtils.isEmpty(messageStr)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			if (isHtml) {
				messageView.setText(Html.fromHtml(messageStr));
			} else {
				messageView.setText(messageStr);
			}
		}
		return this;
	}

	/**
	 * Each call replaces the previous confirm handler, and the dialog is closed before
	 * clickListener runs.
	 */
	public CommonDialog setConfirmButton(final View.OnClickListener clickListener, String okText) {
		confirmButton.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(okText)) {
			confirmButton.setText(okText);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInternal();
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		return this;
	}


	/**
	 * The colour is applied first, then setConfirmButton supplies the shared text and handler
	 * logic.
	 */
	public CommonDialog setConfirmButtonColor(final View.OnClickListener btnOk, String okText, int okColor) {
		confirmButton.setTextColor(okColor);
		return setConfirmButton(btnOk, okText);
	}

	/**
	 * A negative id hides the title; any other value is looked up as a string resource, and the
	 * lint check on resource types is suppressed for this method.
	 */
	@SuppressLint("ResourceType")
	@Override
	public void setTitle(int titleId) {
		if (titleId < 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(ResourceUtils.getStringFrom(activity, titleId));
		}
	}

	/**
	 * Adds a background resource on top of what setConfirmButtonColor does.
	 */
	public CommonDialog setConfirmButtonStyle(final View.OnClickListener btnOk, String okText, int okColor, int backResouce) {
		confirmButton.setTextColor(okColor);
		confirmButton.setBackgroundResource(backResouce);
		return setConfirmButton(btnOk, okText);
	}


	public CommonDialog setTitleText(String titleString) {
		if (TextUtils.isEmpty(titleString)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(titleString);
		}
		return this;
	}


	/**
	 * Like setTitleText but also sets the title's gravity; gravity is left unchanged when the
	 * title is empty.
	 */
	public CommonDialog setTitleWithGravity(String titleString, int gravity) {
		if (TextUtils.isEmpty(titleString)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(titleString);
			titleView.setGravity(gravity);
		}
		return this;
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * The outside-tap setting is applied just before showing and overrides the constructor's
	 * false.
	 */
	public void showCancelable(boolean outsize) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(outsize);
			dialog.show();
		}
	}
}
