/* Stand-in for the GreenDroid UI library (not served): a row of one line of text. */
package greendroid.widget.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextItem extends Item {

	public String text;

	public TextItem(String text) {
		this.text = text;
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setText(text);
		return view;
	}
}
