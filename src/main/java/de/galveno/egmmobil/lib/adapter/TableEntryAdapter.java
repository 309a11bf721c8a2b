/*
 * Shows the stored table entries in a list topped by a header row. The constructor turns the
 * header on and takes the shared image loader and storage, and notifyDataSetInit loads the entries
 * from storage and hands them to the base list. Each content row is bound through
 * TableEntryViewHolder with the context and the image loader; the header is a fixed layout with
 * nothing to bind.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.ui.viewholder.TableEntryViewHolder;
import de.galveno.egmmobil.lib.vo.TableEntryVo;

import java.util.List;

public class TableEntryAdapter extends DFBLibRecyclerViewAdapter<TableEntryVo> {
	private DFBImageLoader mImageloader;
	private PersistenceFacade mStorage;

	public TableEntryAdapter(Context context) {
		super(context, 1);
		mImageloader = DFBImageLoader.getInstance(context);
		mStorage = PersistenceFacadeFactory.getInstance(context);
		// Turning the header on makes the base class call onCreateHeadViewHolder below.
		useHeadView(true);
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
		// The header holder binds no data, so the layout shows as inflated.
		return new TableEntryHeaderViewHolder(inflateLayout(R.layout.table_info_header, parent));
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		View view = inflateLayout(R.layout.table_info_item, parent);
		return new TableEntryViewHolder(view);
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
		((TableEntryViewHolder) holder).bind(mContext, mImageloader, getItem(position));
	}

	public void notifyDataSetInit() {
		// Must be called to fill the list; the constructor loads no entries.
		setTableEntries(mStorage.loadTableEntries());
	}

	private void setTableEntries(List<TableEntryVo> table) {
		// A null or empty load leaves the previously shown rows in place instead of blanking the
		// table.
		if (table != null && table.size() != 0) {
			setItems(table);
		}
	}

	public static class TableEntryHeaderViewHolder extends RecyclerView.ViewHolder {

		public TableEntryHeaderViewHolder(View itemView) {
			super(itemView);
		}
	}
}
