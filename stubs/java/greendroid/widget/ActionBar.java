/* Stand-in for the GreenDroid UI library (not served): the action bar row of a page. */
package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mListener;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.gd_action_bar_title)).setText(title);
	}

	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			ActionBarItem item = klass.newInstance();
			item.mContext = getContext();
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException(klass.getName(), e);
		}
	}

	public void addItem(ActionBarItem item, int itemId) {
		item.mItemId = itemId;
		final int position = mItems.size();
		mItems.add(item);
		View view = item.createItemView();
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) mListener.onActionBarItemClicked(position);
			}
		});
		addView(view);
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}
}
