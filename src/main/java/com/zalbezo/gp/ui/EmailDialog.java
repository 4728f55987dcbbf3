package com.zalbezo.gp.ui;

import android.content.Context;

/** Warns that without an email a lost password can't be recovered. */
public class EmailDialog {

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context, "email_empty_warning");
		}
	}
}
