/*
 * Stand-in for the GreenDroid UI library (not served): shows its actions in a row in a popup
 * under the view it is shown for, and reports the tapped action's position.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	@Override
	public void show(View anchor) {
		// A plain row here, unlike GreenDroid, whose bar scrolls sideways and points an arrow at
		// the anchor.
		LinearLayout row = new LinearLayout(mContext);
		row.setBackgroundColor(0xFFEEEEEE);
		for (int i = 0; i < mQuickActions.size(); i++) {
			final int position = i;
			QuickAction action = mQuickActions.get(i);
			TextView view = new TextView(mContext);
			view.setText(action.mTitle);
			view.setTextColor(0xFF000000);
			view.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
			view.setPadding(16, 8, 16, 8);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (mListener != null) mListener.onQuickActionClicked(QuickActionBar.this, position);
				}
			});
			row.addView(view);
		}
		setContentView(row);
		showAsDropDown(anchor);
	}
}
