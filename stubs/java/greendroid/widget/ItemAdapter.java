/* Stand-in for the GreenDroid UI library (not served): a list adapter of rows that make their views. */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemAdapter(Context context) {
		mContext = context;
	}

	public void add(Item item) {
		mItems.add(item);
	}

	public void remove(Item item) {
		mItems.remove(item);
	}

	public void clear() {
		mItems.clear();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView and makes a new row each time, unlike GreenDroid, which reuses the
	 * passed view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return mItems.get(position).newView(mContext, parent);
	}
}
