/*
 * Builds a non-cancelable message dialog whose text is a string resource name resolved in create.
 * Each button forwards its click to the listener stored for it, and closing the dialog is left to
 * those listeners.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

/** Tells that the quick account was made and offers to save its picture. */
public class CustomDialog {

	public static class Builder {
		private Context mContext;
		private String mMessage;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mCancelListener;

		public Builder(Context context) {
			// The public constructor always uses quick_account_made. Package subclasses such as
			// EmailDialog pass another name.
			this(context, "quick_account_made");
		}

		Builder(Context context, String message) {
			mContext = context;
			mMessage = message;
		}

		public void setPositiveButton(DialogInterface.OnClickListener listener) {
			mPositiveListener = listener;
		}

		public void setCancelButton(DialogInterface.OnClickListener listener) {
			mCancelListener = listener;
		}

		/** The layout dialog_custom; its cancel button shows only with a cancel listener. */
		public Dialog create() {
			Dialog dialog = new Dialog(mContext, MResource.getIdByName(mContext, "style", "custom_dialog"));
			dialog.setContentView(MResource.getIdByName(mContext, "layout", "dialog_custom"));
			// Back and outside taps do nothing, so only button code can close the dialog.
			dialog.setCancelable(false);
			((TextView) dialog.findViewById(MResource.getIdByName(mContext, "id", "tv_message")))
					.setText(MResource.getIdByName(mContext, "string", mMessage));
			// setPositiveButton must run before the positive button is clicked, because the click
			// calls the stored listener directly.
			bind(dialog, "btn_positive", mPositiveListener);
			bind(dialog, "btn_cancel", mCancelListener).setVisibility(mCancelListener == null ? View.GONE : View.VISIBLE);
			return dialog;
		}

		private Button bind(final Dialog dialog, String id, final DialogInterface.OnClickListener listener) {
			Button button = dialog.findViewById(MResource.getIdByName(mContext, "id", id));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons pass 0 as which, so a listener shared by the two can't tell
					// them apart.
					listener.onClick(dialog, 0);
				}
			});
			return button;
		}
	}
}
