package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/**
 * Tells the user that the quick account was made and asks to save a picture of it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builds a dialog of the layout dialog_custom with a message, a positive button and, when a
	 * cancel listener is set, a cancel button.
	 */
	public static class Builder {
		private Context mContext;
		private String mMessage;
		private String mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mCancelListener;

		public Builder(Context context) {
			this(context, "quick_account_made", "save_picture");
		}

		protected Builder(Context context, String message, String positiveText) {
			mContext = context;
			mMessage = message;
			mPositiveText = positiveText;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			mPositiveListener = listener;
			return this;
		}

		public Builder setCancelButton(DialogInterface.OnClickListener listener) {
			mCancelListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(mContext, MResource.getIdByName(mContext, "style", "custom_dialog"));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(MResource.getIdByName(mContext, "layout", "dialog_custom"));
			dialog.setCancelable(false);
			((TextView) dialog.findViewById(MResource.getIdByName(mContext, "id", "tv_message")))
					.setText(MResource.getIdByName(mContext, "string", mMessage));
			Button positive = (Button) dialog.findViewById(MResource.getIdByName(mContext, "id", "btn_positive"));
			positive.setText(MResource.getIdByName(mContext, "string", mPositiveText));
			bind(dialog, positive, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			Button cancel = (Button) dialog.findViewById(MResource.getIdByName(mContext, "id", "btn_cancel"));
			if (mCancelListener == null) {
				cancel.setVisibility(View.GONE);
			}
			bind(dialog, cancel, mCancelListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final Dialog dialog, Button button, final DialogInterface.OnClickListener listener, final int which) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
