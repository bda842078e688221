/*
 * Holds the params of one pending dialog in static fields shared by every page, and
 * _ABaseAct.onCreateDialog reads them when it builds the dialog. A setter must therefore run
 * before the dialog is built. Each setter overwrites all five fields, so the last call wins.
 */
package com.ixrolor.qpy;

import android.content.DialogInterface;

/** The params of the next dialog that a page shows; _ABaseAct.onCreateDialog builds it from them. */
public class WBase {
	static int icon;
	static int text;
	static CharSequence[] items;
	static DialogInterface.OnClickListener okListener;
	static DialogInterface.OnClickListener cancelListener;

	/** A text dialog with an OK button. */
	public static void setTxtDialogParam(int icon, int msg, DialogInterface.OnClickListener ok) {
		setTxtDialogParam(icon, msg, ok, null);
	}

	/** A text dialog with OK and Cancel buttons. */
	public static void setTxtDialogParam(int icon, int msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		WBase.icon = icon;
		WBase.text = msg;
		// Clearing items makes onCreateDialog build a message dialog rather than reuse a list from
		// an earlier setSingleListDialogParam.
		WBase.items = null;
		WBase.okListener = ok;
		WBase.cancelListener = cancel;
	}

	/** A list dialog: a tap on an item calls listener with its index. */
	public static void setSingleListDialogParam(int icon, int title, CharSequence[] items,
			DialogInterface.OnClickListener listener) {
		WBase.icon = icon;
		WBase.text = title;
		WBase.items = items;
		WBase.okListener = listener;
		// A list dialog has no cancel button; okListener receives the tapped item's index.
		WBase.cancelListener = null;
	}
}
