/* Stand-in for the GreenDroid UI library (not served): an item of the action bar. */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ActionBarItem {

	Context mContext;
	int mItemId;
	protected Drawable mDrawable;

	public ActionBarItem setDrawable(Drawable drawable) {
		mDrawable = drawable;
		return this;
	}

	public int getItemId() {
		return mItemId;
	}

	protected Context getContext() {
		return mContext;
	}

	protected abstract View createItemView();
}
