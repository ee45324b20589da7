/*
 * Builds the privacy dialog's message from a template in the chosen language, filling in the app's
 * name and the link words. It then makes the link words tappable and shows them in a padded
 * TextView inside an AlertDialog with one button to agree and one to disagree. Each tap goes to
 * the optional callback. The method shows the dialog itself and also returns it to the caller.
 */
package com.umeye.privacypolicy.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.umeye.PVMSPRO.R;

/**
 * The privacy dialog of the first start: agree, disagree, or open the privacy text, in Chinese or
 * in English.
 */
public class GenericDialog {
	public interface OnClickCallBack {
		void onAgreeClick();

		void onDisagreeClick();

		void onPrivacypolicyClick();
	}

	private static final String TITLE_ZH = "隐私政策";
	private static final String TITLE_EN = "Privacy Policy";
	private static final String LINK_ZH = "《隐私政策》";
	private static final String LINK_EN = "Privacy Policy";
	private static final String TEXT_ZH = "欢迎使用%1$s！使用前请仔细阅读%2$s。"
			+ "它说明本应用收集哪些信息（账号、设备及其报警、用于报警推送的手机标识）、用途，"
			+ "以及所需的权限（存储、相机、麦克风、电话状态、Wi-Fi）。点击“同意”即表示您已阅读并接受。";
	private static final String TEXT_EN = "Welcome to %1$s. Before you use it, please read the %2$s. "
			+ "It tells what the app collects (your account, your devices and their alarms, the phone's "
			+ "identifier for alarm push), why, and the permissions it asks for (storage, camera, "
			+ "microphone, phone state, Wi-Fi). Tap Agree to accept it.";

	/**
	 * The dialog cannot be cancelled: the user either agrees or disagrees. The link opens the
	 * privacy text and leaves the dialog showing.
	 */
	public static AlertDialog showPrivacyPolicyDialog(Activity activity, boolean isZh, final OnClickCallBack callBack) {
		String link = isZh ? LINK_ZH : LINK_EN;
		// %1$s takes the app's name from resources and %2$s takes the link words for the same
		// language.
		String text = String.format(isZh ? TEXT_ZH : TEXT_EN, activity.getString(R.string.app_name), link);
		SpannableString content = new SpannableString(text);
		// The span starts at the first place the link words occur in the finished text; for
		// English it covers the 14 characters of "Privacy Policy".
		int start = text.indexOf(link);
		content.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// A null callback leaves the link, and both buttons, doing nothing but their
				// default behaviour.
				if (callBack != null) {
					callBack.onPrivacypolicyClick();
				}
			}
		}, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView messageView = new TextView(activity);
		// Converts 20 dp to pixels for the screen's density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				activity.getResources().getDisplayMetrics());
		// The bottom padding is 0 because the dialog's buttons sit directly below the text.
		messageView.setPadding(padding, padding, padding, 0);
		messageView.setText(content);
		// Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan, so
		// the link would not react.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(isZh ? TITLE_ZH : TITLE_EN)
				.setView(messageView)
				.setCancelable(false)
				.setPositiveButton(isZh ? "同意" : "Agree", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callBack != null) {
							callBack.onAgreeClick();
						}
					}
				})
				.setNegativeButton(isZh ? "不同意" : "Disagree", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callBack != null) {
							callBack.onDisagreeClick();
						}
					}
				})
				.create();
		// The dialog is shown before it is returned, so the caller gets a visible dialog it can
		// dismiss later.
		dialog.show();
		return dialog;
	}
}
