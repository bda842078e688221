/*
 * Stand-in for the GreenDroid UI library (not served by any registry): only the members that the
 * app calls. A page whose layout holds an action bar (home button, title, added items) above
 * its content.
 */
package greendroid.app;

import android.app.Activity;
import android.widget.FrameLayout;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity {

	private ActionBar mActionBar;
	private FrameLayout mContentView;

	/**
	 * Always the normal layout in this stub, unlike GreenDroid, which picks the layout by the
	 * page's action-bar type.
	 */
	public int createLayout() {
		return R.layout.gd_content_normal;
	}

	private void ensureLayout() {
		if (mActionBar != null) return;
		setContentView(createLayout());
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mContentView = (FrameLayout) findViewById(R.id.gd_action_bar_content_view);
		mActionBar.setTitle(getTitle());
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			public void onActionBarItemClicked(int position) {
				onHandleActionBarItemClick(mActionBar.getItem(position), position);
			}
		});
	}

	public void setActionBarContentView(int resID) {
		ensureLayout();
		mContentView.removeAllViews();
		getLayoutInflater().inflate(resID, mContentView);
	}

	public ActionBar getGDActionBar() {
		ensureLayout();
		return mActionBar;
	}

	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		getGDActionBar().addItem(item, itemId);
		return item;
	}

	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mActionBar != null) mActionBar.setTitle(title);
	}
}
