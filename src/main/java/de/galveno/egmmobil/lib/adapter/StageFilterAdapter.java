/*
 * Turns a menu resource into a list of stage filter entries for a list-style view. inflate reads
 * the menu through a PopupMenu that is never shown, then copies each item's id, icon and title
 * into a StageFilterItem stored under consecutive keys. getView renders each entry as a label with
 * an optional icon, reusing row views through a tagged holder. Calling inflate again appends the
 * new entries after the existing ones.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.StageFilterItem;

public class StageFilterAdapter extends BaseAdapter {

	/**
	 * Keys run 0..n-1 in insertion order, so a list position can be used as the key directly in
	 * getItem and getView.
	 */
	private SparseArray<StageFilterItem> mStore = new SparseArray<StageFilterItem>();
	private Context context;

	public StageFilterAdapter(Context context) {
		super();
		this.context = context;
	}

	public void inflate(int menuRes) {
		// The popup serves only as a Menu container to inflate into.
		final PopupMenu menu = new PopupMenu(context, null);
		final MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(menuRes, menu.getMenu());
		final Menu menuItems = menu.getMenu();

		for (int i = 0; i < menuItems.size(); i++) {
			// Using the current size as key gives each new item the next index, for example 3
			// after three earlier items.
			int currentUniqueKey = mStore.size();
			final MenuItem item = menuItems.getItem(i);
			// toString on the title requires every menu item to have a title.
			final StageFilterItem stageFilterItem = new StageFilterItem(item.getItemId(), item.getIcon(), item.getTitle().toString());

			mStore.put(currentUniqueKey, stageFilterItem);
		}
	}

	@Override
	public int getCount() {
		return mStore.size();
	}

	@Override
	public StageFilterItem getItem(int position) {
		return mStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list position, not the menu item id; the menu id is read from getItem.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.stage_filter_popupmenu_item, null);
			holder = new ViewHolder();
			holder.icon = ((ImageView) convertView.findViewById(R.id.icon1));
			holder.label = ((TextView) convertView.findViewById(R.id.text1));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final StageFilterItem stageFilterItem = mStore.get(position);
		holder.label.setText(stageFilterItem.getLabel());

		// A missing icon hides the image with GONE, and the VISIBLE branch restores it on a
		// recycled row that was hidden before.
		if (stageFilterItem.getIconDrawable() != null) {
			holder.icon.setImageDrawable(stageFilterItem.getIconDrawable());
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView label;
		public ImageView icon;
	}

	public interface OnItemClickListener {
		public void onItemClick(StageFilterItem item);
	}
}
