/* Stand-in for the GreenDroid UI library (not served): an action-bar icon from a resource. */
package greendroid.graphics.drawable;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class ActionBarDrawable extends BitmapDrawable {

	public ActionBarDrawable(Context context, int resId) {
		// No pressed-state tinting here, unlike GreenDroid.
		super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
	}
}
