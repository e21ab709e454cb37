/*
 * Shows a list in the style of a bottom action sheet, with up to four option rows, a hint area and
 * a cancel row, and reports which row was chosen. A dialog type chooses both which rows are
 * visible and which string resources fill them; refreshItems writes those labels and marks the
 * preselected row. Row clicks, the cancel row and the back key all end in notifyAndDismiss, which
 * reports a selection only for row clicks and then drops the inner Dialog, so the instance cannot
 * be shown again after that. setSelectType has to run before show so the item list is in place
 * when a row is tapped.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mackie.onyxgo.R;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.voice.effects.ScreenUtils;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.solvifen.util.LogUtils;
import com.solvifen.util.ResourceUtils;

public class SelectDialog implements View.OnClickListener {


	/**
	 * Rows in display order, indexed by position; refreshItems fills the first items.length of
	 * them, and onClick maps each row back to the same index.
	 */
	private TextView[] itemViews = new TextView[4];
	private View firstLine;

	private TextView titleView;
	private TextView firstItemView;
	private TextView secondItemView;
	private TextView thirdItemView;
	private TextView cancelView;
	private TextView forthItemView;
	private View hintView;
	private View forthLayout;
	private View titleLayout;

	/**
	 * Fixed item lists chosen by setSelectType; each entry is a string resource id shown in the
	 * row at that index.
	 */
	private final int[] deleteItems = {R.string.delete};
	private final int[] renameDeleteItems = {R.string.str_file_rename,
			R.string.delete};
	private final int[] languageItems = {R.string.chinese, R.string.english};
	private final int[] networkNotLinkItems = {R.string.network_not_link};
	private final int[] networkPoorLinkItems = {R.string.network_poor_link};
	private final int[] speechErrorItems = {R.string.speech_error_retry};
	private final int[] speechNoSoundItems = {R.string.speech_no_sound};

	private final int[] videoTypeItems = {R.string.pure_video, R.string.video_with_subtitles, R.string.subtitle_file};
	private final int[] audioItems = {R.string.audio, R.string.subtitle_file};
	private final int[] audioSubtitleItems = {R.string.audio, R.string.subtitle_near_file, R.string.subtitle_far_file};

	private Activity activity;

	private Dialog dialog;

	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;
	public static final int TYPE_16 = 16;

	private OnConfirmListener confirmListener;

	private OnSelectListener selectListener;

	/**
	 * String resource ids for the current type; null until setSelectType matches a known type.
	 */
	private int[] items;

	/**
	 * Index of the highlighted row, where -1 highlights none; row clicks overwrite it, and
	 * notifyAndDismiss clamps it to the item list.
	 */
	private int selectPosition = -1;

	/**
	 * Writes labels to the first items.length rows and marks only the row at selectPosition as
	 * selected; rows past the list keep their existing text. For example, TYPE_12 has one item, so
	 * the fourth row keeps the retry text set just before.
	 */
	private void refreshItems() {
		LogUtils.error("bindData", "selectPosition = " + selectPosition);
		if (items == null) {
			return;
		}
		int size = items.length;
		for (int i = 0; i < size; i++) {
			itemViews[i].setText(items[i]);
			itemViews[i].setSelected(i == selectPosition);
		}
	}

	/**
	 * All four rows and the cancel row share this class as their click listener, and onClick tells
	 * them apart by id.
	 */
	private void bindViews(View view) {
		titleLayout = view.findViewById(R.id.fl_title);
		titleView = view.findViewById(R.id.item_title);
		firstItemView = view.findViewById(R.id.item_first);
		secondItemView = view.findViewById(R.id.item_second);
		thirdItemView = view.findViewById(R.id.item_third);
		forthItemView = view.findViewById(R.id.item_forth);
		hintView = view.findViewById(R.id.fl_hint);
		forthLayout = view.findViewById(R.id.fl_forth);
		cancelView = view.findViewById(R.id.item_cancel);
		firstLine = view.findViewById(R.id.item_first_line);
		secondItemView.setOnClickListener(this);
		thirdItemView.setOnClickListener(this);
		firstItemView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		forthItemView.setOnClickListener(this);

		itemViews[0] = firstItemView;
		itemViews[1] = secondItemView;
		itemViews[2] = thirdItemView;
		itemViews[3] = forthItemView;
	}


	/**
	 * A back key event with repeat count 0 closes the dialog without reporting a selection;
	 * returning false lets the dialog's default key handling run as well.
	 */
	private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			notifyAndDismiss(false);
		}
		return false;
	}

	/**
	 * Defaults to bottom gravity.
	 */
	public SelectDialog(Activity activity) {
		this(activity, true);
	}

	/**
	 * The window spans the full point.x width; with gravityBottom it is pinned to the bottom
	 * centre, and otherwise no gravity is set here. Outside taps close the dialog unless
	 * setConfirmListener later turns that off.
	 */
	public SelectDialog(Activity activity, boolean gravityBottom) {
		this.activity = activity;
		dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(this.activity).inflate(R.layout.layout_select_dialog, null);
		bindViews(view);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, layoutParams);
		dialog.setCanceledOnTouchOutside(true);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

		if (gravityBottom) {
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.width = ScreenUtils.getScreenSizeFrom(activity).x;
		dialog.onWindowAttributesChanged(lp);
		// Routes key events through onDialogKey, so the back key also ends in notifyAndDismiss.
		dialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
	}

	public interface OnConfirmListener {
		public void onConfirm();
	}

	public interface OnSelectListener {
		public void onSelect(int position, String param);
	}

	/**
	 * Setting a confirm listener also stops outside taps from closing the dialog, so it ends only
	 * through a row, the cancel row or the back key.
	 */
	private SelectDialog setConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
		dialog.setCanceledOnTouchOutside(false);
		return this;
	}

	private SelectDialog setSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
		return this;
	}

	/**
	 * Configures the visible rows and the item list for the given dialog type.
	 *
	 * @param type     one of the TYPE_ constants
	 * @param selected the position shown as selected
	 */
	private SelectDialog setSelectType(int type, int selected) {
		// Each branch changes only the views it names and leaves the others as they are; a type
		// without a branch leaves items unchanged, so on a fresh instance refreshItems writes
		// nothing.
		selectPosition = selected;
		if (TYPE_0 == type) {
			ViewUtils.setVisible(hintView, true);
			ViewUtils.setVisible(cancelView, true);
			items = SelectItemLists.LIGHT_STRING_RES;
		} else if (TYPE_1 == type) {
			ViewUtils.setVisible(hintView, false);
			items = SelectItemLists.SWITCH_STRING_RES;
		} else if (TYPE_2 == type) {
			firstLine.setVisibility(View.GONE);
			ViewUtils.setVisible(secondItemView, false);
			ViewUtils.setVisible(hintView, false);
			ViewUtils.setVisible(forthLayout, false);
			ViewUtils.setVisible(cancelView, true);
			items = deleteItems;
		} else if (TYPE_3 == type) {
			ViewUtils.setVisible(hintView, false);
			items = renameDeleteItems;
		} else if (TYPE_4 == type) {
			ViewUtils.setVisible(hintView, true);
			ViewUtils.setVisible(forthLayout, SelectItemLists.is4kEnabled());
			ViewUtils.setVisible(cancelView, true);
			items = SelectItemLists.RESOLUTION_STRING_RES;
		} else if (TYPE_7 == type) {
			ViewUtils.setVisible(thirdItemView, false);
			ViewUtils.setVisible(cancelView, true);
			items = languageItems;
		} else if (TYPE_8 == type) {
			// The first row is disabled, so it shows its label but does not respond to clicks, and
			// the cancel row carries the confirm label instead.
			firstItemView.setEnabled(false);
			ViewUtils.setVisible(secondItemView, false);
			ViewUtils.setVisible(hintView, false);
			ViewUtils.setVisible(forthLayout, false);
			ViewUtils.setVisible(cancelView, true);
			cancelView.setText(R.string.dialog_bt_confirm);
			items = networkNotLinkItems;
		} else if (TYPE_9 == type) {
			firstItemView.setEnabled(false);
			ViewUtils.setVisible(secondItemView, false);
			ViewUtils.setVisible(hintView, false);
			ViewUtils.setVisible(forthLayout, false);
			ViewUtils.setVisible(cancelView, true);
			cancelView.setText(R.string.dialog_bt_confirm);
			items = networkPoorLinkItems;
		} else if (TYPE_10 == type) {
			ViewUtils.setVisible(hintView, true);
			ViewUtils.setVisible(cancelView, true);
			items = SelectItemLists.DEVOCAL_STRING_RES;
		} else if (TYPE_11 == type) {
			ViewUtils.setVisible(hintView, true);
			ViewUtils.setVisible(cancelView, true);
			items = SelectItemLists.AUDIO_TYPE_STRING_RES;
		} else if (TYPE_12 == type) {
			firstItemView.setEnabled(false);
			ViewUtils.setVisible(secondItemView, false);
			ViewUtils.setVisible(hintView, false);
			// The only branch with a disabled first row that keeps the fourth row, relabelled to
			// retry; refreshItems fills only index 0, so that label survives.
			ViewUtils.setVisible(forthLayout, true);
			ViewUtils.setVisible(cancelView, true);
			firstItemView.setTextColor(Color.parseColor("#FFFFFF"));
			cancelView.setTextColor(Color.parseColor("#FFFFFF"));
			forthItemView.setText(R.string.speech_retry);
			items = speechErrorItems;
		} else if (TYPE_13 == type) {
			firstItemView.setEnabled(false);
			ViewUtils.setVisible(secondItemView, false);
			ViewUtils.setVisible(hintView, false);
			ViewUtils.setVisible(forthLayout, false);
			ViewUtils.setVisible(cancelView, true);
			firstItemView.setTextColor(Color.parseColor("#FFFFFF"));
			cancelView.setTextColor(Color.parseColor("#FFFFFF"));
			items = speechNoSoundItems;
		} else if (TYPE_14 == type) {
			ViewUtils.setVisible(thirdItemView, false);
			ViewUtils.setVisible(cancelView, true);
			cancelView.setText(R.string.cancel);
			items = audioItems;
		} else if (TYPE_15 == type) {
			ViewUtils.setVisible(hintView, true);
			ViewUtils.setVisible(cancelView, true);
			cancelView.setText(R.string.cancel);
			items = videoTypeItems;
		} else if (TYPE_16 == type) {
			ViewUtils.setVisible(hintView, true);
			ViewUtils.setVisible(cancelView, true);
			cancelView.setText(R.string.cancel);
			items = audioSubtitleItems;
		}
		// Runs after every branch so the labels and the selection match the chosen type.
		refreshItems();
		return this;
	}


	/**
	 * Same chain as showSelectDialog; setSelectType runs before setTitleText, and no confirm
	 * listener is set, so outside taps still close the dialog.
	 */
	public static void showConfirmSelect(Activity activity, String title, int type, int selectedPosition, OnSelectListener listener) {
		new SelectDialog(activity)
				.setSelectType(type, selectedPosition)
				.setTitleText(title)
				.setSelectListener(listener)
				.show();
	}

	public static void showSelectDialog(Activity activity, String title, int type, int selectedPosition, OnSelectListener listener) {
		new SelectDialog(activity)
				.setSelectType(type, selectedPosition)
				.setTitleText(title)
				.setSelectListener(listener)
				.show();
	}

	/**
	 * Clamps first: with two items, a tap on the fourth row sets selectPosition to 3, which
	 * becomes 1. The row's resolved string is reported only when fromSelect is true, and the inner
	 * dialog is dismissed and dropped either way, so show does nothing afterwards.
	 */
	public void notifyAndDismiss(boolean fromSelect) {
		if (selectListener != null && items != null) {
			// keep the position inside the current item list
			if (selectPosition >= items.length) {
				selectPosition = items.length - 1;
			}
			if (fromSelect) {
				selectListener.onSelect(selectPosition,
						ResourceUtils.getString(items[selectPosition]));
			}
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * An empty title hides the whole title layout; the text is set in either case.
	 */
	public SelectDialog setTitleText(String title) {
		if (TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.GONE);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
		return this;
	}


	/**
	 * Skips showing once the activity is finishing or after the dialog has been dismissed.
	 */
	public void show() {
		if (dialog != null && !activity.isFinishing()) {
			dialog.show();
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		// Row ids map to positions 0 to 3, followed by a reported selection; the cancel row
		// instead fires the confirm listener, closes without a selection and returns early.
		switch (v.getId()) {
			case R.id.item_first:
				selectPosition = 0;
				break;
			case R.id.item_second:
				selectPosition = 1;
				break;
			case R.id.item_third:
				selectPosition = 2;
				break;
			case R.id.item_forth:
				selectPosition = 3;
				break;
			case R.id.item_cancel:
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
				notifyAndDismiss(false);
				return;

		}
		notifyAndDismiss(true);
	}
}
