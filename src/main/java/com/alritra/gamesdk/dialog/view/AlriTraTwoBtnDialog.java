/*
 * A two-button dialog built from the "sdk_dialog_two_btn" layout and sized from dimension
 * resources. Its title, content and two buttons come from the constructor strings, or from
 * resource defaults when a string is empty. Clicks on the "submit" and "cancel" views go to a
 * SDKDialog.Two listener as index 0 or 1. With no listener, either button just dismisses the
 * dialog. bindCloseBtn receives the listener field as it is when bindView runs, so a listener set
 * later reaches the two buttons but not the close button.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ResourceUtil;

public class AlriTraTwoBtnDialog extends AlriTraDialog {
	private String titleText = null;
	private String contentText = null;
	private String leftBtnText = null;
	private String rightBtnText = null;
	private SDKDialog.Two listener = null;

	private TextView title = null;
	private TextView content = null;
	private TextView submit = null;
	private TextView cancel = null;
	int width = 0;
	int height = 0;

	public AlriTraTwoBtnDialog(Context context, String titleText,
			String contentText, String leftBtnText, String rightBtnText,
			int style) {
		super(context, style);
		this.titleText = titleText;
		this.contentText = contentText;
		this.leftBtnText = leftBtnText;
		this.rightBtnText = rightBtnText;
	}

	protected View getContentView() {
		View view = getLayoutInflater().inflate(
				getLayoutId("sdk_dialog_two_btn"), null);
		return view;
	}

	/**
	 * Sizes the dialog first, then looks up the four text views by id name, routes their clicks to
	 * onClick and fills their text.
	 */
	protected void bindView() {
		width = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_width_success");
		height = ResourceUtil.getDimens(getContext(), "sdk_pay_dialog_height_one_btn");
		setSize(width, height);
		this.bindCloseBtn(AlriTraTwoBtnDialog.this, "sdk_image_close", listener);
		title = (TextView) findViewById("title");
		content = (TextView) findViewById("content");
		submit = (TextView) findViewById("submit");
		cancel = (TextView) findViewById("cancel");
		setClickListener(submit);
		setClickListener(cancel);
		refreshView();
	}

	/**
	 * Null or empty strings fall back: the title to "sdk_title", the content to blank, and the
	 * buttons to "sdk_submit" and "sdk_cancel". A view missing from the layout is skipped rather
	 * than failing.
	 */
	private void refreshView() {
		if (title != null) {
			title.setText(TextUtils.isEmpty(titleText) ? ResourceUtil
					.getString(getContext(), "sdk_title") : titleText);
		}
		if (content != null) {
			content.setText(TextUtils.isEmpty(contentText) ? ""
					: contentText);
		}

		if (submit != null) {
			submit.setText(TextUtils.isEmpty(leftBtnText) ? ResourceUtil
					.getString(getContext(), "sdk_submit") : leftBtnText);
		}
		if (cancel != null) {
			cancel.setText(TextUtils.isEmpty(rightBtnText) ? ResourceUtil
					.getString(getContext(), "sdk_cancel") : rightBtnText);
		}
	}

	public void setListener(SDKDialog.Two listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getId("submit")) {
			if (listener != null) {
				listener.onButtonClick(this, 0);
			} else {
				this.dismiss();
			}
		} else if (v.getId() == getId("cancel")) {
			if (listener != null) {
				listener.onButtonClick(this, 1);
			} else {
				this.dismiss();
			}
		}
	}
}
