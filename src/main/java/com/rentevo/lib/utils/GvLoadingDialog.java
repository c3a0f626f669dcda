package com.rentevo.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading spinner that GvDrmActivity shows and cancels on messages 6 and 7.
 */
public class GvLoadingDialog extends Dialog {

	public GvLoadingDialog(Context context)
	{
		super(context);
		// The no-title feature must be requested before setContentView; Android throws if it is
		// requested after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
