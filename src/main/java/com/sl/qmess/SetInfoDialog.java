/*
 * Shows a modal settings dialog with two pairs of open/close radio buttons that mirror the boolean
 * preferences "isNoYuYi" and "isNoAutoDel". The constructor builds and shows the dialog and checks
 * each pair from the stored flags. OK writes both choices back and Cancel closes without saving.
 */
package com.sl.qmess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;

import com.sl.qmess.util.MySharedPreferences;

public class SetInfoDialog implements OnClickListener {

	/** 设置对话框 **/
	private Dialog dialog;
	private View view;

	private Button btn_ok;
	private Button btn_cancel;

	private RadioButton radioBtn_yuyi_open;
	private RadioButton radioBtn_autoDel_open;

	/**
	 * Static, so each new dialog replaces the animation loaded by the previous one.
	 */
	public static Animation animIn;

	public SetInfoDialog(Context context) {

		dialog = new AlertDialog.Builder(context).create();

		animIn = AnimationUtils.loadAnimation(context, R.anim.scale_in_animation);
		// show comes before the custom view is installed with window.setContentView, so the layout
		// replaces the dialog's default content.
		dialog.show();
		// Taps outside do not close the dialog, so only OK or Cancel end it.
		dialog.setCanceledOnTouchOutside(false);

		view = LayoutInflater.from(context).inflate(R.layout.set_layout, null);
		view.setAnimation(animIn);
		Window window = dialog.getWindow();
		window.setContentView(view);

		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(SetInfoDialog.this);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(SetInfoDialog.this);

		radioBtn_yuyi_open = (RadioButton) view
				.findViewById(R.id.radioBtn_yuyi_open);
		// The stored flag is negated: true means the "close" button is checked and false (also
		// what a missing key gives if getBoolean defaults to false) checks "open".
		boolean isNoYuYi = MySharedPreferences.getBoolean("isNoYuYi");
		if (isNoYuYi) {
			radioBtn_yuyi_open.setChecked(false);
			((RadioButton) view.findViewById(R.id.radioBtn_yuyi_close))
					.setChecked(true);
		} else {
			radioBtn_yuyi_open.setChecked(true);
			((RadioButton) view.findViewById(R.id.radioBtn_yuyi_close))
					.setChecked(false);
		}

		boolean isNoAutoDel = MySharedPreferences.getBoolean("isNoAutoDel");
		radioBtn_autoDel_open = (RadioButton) view
				.findViewById(R.id.radioBtn_autoDel_open);
		if (isNoAutoDel) {
			radioBtn_autoDel_open.setChecked(false);
			((RadioButton) view.findViewById(R.id.radioBtn_autoDel_close))
					.setChecked(true);
		} else {
			radioBtn_autoDel_open.setChecked(true);
			((RadioButton) view.findViewById(R.id.radioBtn_autoDel_close))
					.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Saves the inverse of each "open" button, e.g. "open" checked writes false; each pair
			// is read from its "open" button alone.
			if (radioBtn_yuyi_open.isChecked()) {
				MySharedPreferences.putBoolean("isNoYuYi", false);
			} else {
				MySharedPreferences.putBoolean("isNoYuYi", true);
			}

			if (radioBtn_autoDel_open.isChecked()) {
				MySharedPreferences.putBoolean("isNoAutoDel", false);
			} else {
				MySharedPreferences.putBoolean("isNoAutoDel", true);
			}

			dialog.dismiss();
			break;

		// Closes without writing, so the stored flags keep their earlier values.
		case R.id.btn_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
}
