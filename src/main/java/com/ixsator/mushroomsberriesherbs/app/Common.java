/*
 * Static helpers the screens share. The dialog helpers build an AlertDialog on the calling screen
 * and report back through callbacks. The exit dialog broadcasts a close to every screen. The
 * selector and text dialogs call onSelectorDialogClicked and onTextDialogChanged on the
 * AbstractActivity that opened them. The rest reads a raw resource into a string, joins strings
 * and rounds numbers, while OPEN_ACTIVITIES_COUNT is state the screens themselves keep current.
 */
package com.ixsator.mushroomsberriesherbs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.AbstractActivity;
import com.ixsator.mushroomsberriesherbs.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * Helpers shared by the screens: the app's dialogs, raw file reading and small conversions.
 */
public class Common {

	/**
	 * Screens of the app that are open; each counts itself in onCreate and out in onDestroy.
	 */
	public static int OPEN_ACTIVITIES_COUNT = 0;

	/**
	 * Asks whether to leave the app; yes sends ACTION_CLOSE_ALL, which closes every open screen.
	 */
	public static void openExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.exit);
		builder.setMessage(R.string.exit_body);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				// The action carries the package name, so a receiver has to register for exactly
				// this string to hear the close.
				intent.setAction(activity.getPackageName() + ".ACTION_CLOSE_ALL");
				activity.sendBroadcast(intent);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// No is a plain cancel: nothing is broadcast and the screen stays open.
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows the HTML text of textR under the title titleR.
	 */
	public static void openInfoDialog(Activity activity, int titleR, int textR) {
		View layout = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		// Html.fromHtml turns the resource's tags into styled text, so line breaks and emphasis
		// have to be written as HTML in the string.
		text.setText(Html.fromHtml(activity.getString(textR)));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleR);
		builder.setView(layout);
		// A null listener makes OK just dismiss the dialog.
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	/**
	 * Lists the options; the chosen index goes to activity.onSelectorDialogClicked with titleR,
	 * which tells the dialogs of one screen apart. field is the view that shows the setting; the
	 * activity redraws it. iconR 0 shows no icon.
	 */
	public static void openSelectorDialog(final AbstractActivity activity, TextView field,
			CharSequence[] options, final int titleR, int iconR) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleR);
		if (iconR != 0) {
			builder.setIcon(iconR);
		}
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item is the zero-based index into options; the sort dialog's index 1, for
				// example, is its second entry.
				activity.onSelectorDialogClicked(titleR, item);
			}
		});
		builder.create().show();
	}

	/**
	 * Lets the user edit text; OK hands the edited text to activity.onTextDialogChanged.
	 */
	public static void openTextDialog(final AbstractActivity activity, String text, int titleR) {
		View layout = activity.getLayoutInflater().inflate(R.layout.text_dialog, null);
		final EditText editText = (EditText) layout.findViewById(R.id.text);
		editText.setText(text);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleR);
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The text goes back untrimmed; Cancel, with its null listener, closes without a
				// callback.
				activity.onTextDialogChanged(editText.getText().toString());
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Whole content of a raw resource as UTF-8 text.
	 */
	public static String readRawTextFile(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			// read returns how many bytes it filled, up to 4096, or -1 at the end, and only those
			// n bytes are copied, so a short last read adds no stale bytes.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A read or decoding failure returns an empty string rather than throwing, which
			// callers cannot tell apart from an empty file.
			return "";
		}
	}

	/**
	 * Joins the strings with glue between them: {"a", "b"} and "," give "a,b".
	 */
	public static String implodeArray(String[] array, String glue) {
		// An empty array gives an empty string, and one element comes back with no glue.
		return TextUtils.join(glue, array);
	}

	/**
	 * Rounds value to scale decimals with a BigDecimal rounding mode.
	 */
	public static double round(double value, int scale, int roundingMode) {
		// BigDecimal.valueOf starts from the double's shortest decimal form, so round(2.675, 2,
		// BigDecimal.ROUND_HALF_UP) gives 2.68, where the binary value 2.67499... would round
		// down.
		return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
	}
}
