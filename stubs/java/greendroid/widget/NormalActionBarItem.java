/* Stand-in for the GreenDroid UI library (not served): an action-bar item showing its drawable. */
package greendroid.widget;

import android.view.View;
import android.widget.ImageButton;

public class NormalActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView() {
		ImageButton button = new ImageButton(getContext());
		button.setImageDrawable(mDrawable);
		return button;
	}
}
