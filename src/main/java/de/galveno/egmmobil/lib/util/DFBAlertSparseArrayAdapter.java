package de.galveno.egmmobil.lib.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;

/**
 * Dialog list adapter over a SparseArray of texts. A row position is the array index, so
 * keyAt(position) gives the key of the chosen row. The rows look like those of
 * DFBAlertArrayAdapterWithIcons, without icon.
 */
public class DFBAlertSparseArrayAdapter extends DFBAlertDialogBuilder.DFBBasicAdapter {

    private Context mContext;
    private SparseArray<String> mItems;

    private int mPreselectedPosition = -1;

    public DFBAlertSparseArrayAdapter(Context context, SparseArray<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public void setPreselectedPosition(int position) {
        this.mPreselectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_icon_text, null);

            viewHolder = new ViewHolder();
            viewHolder.root = convertView.findViewById(R.id.list_item_icon_text);
            viewHolder.preselection = convertView.findViewById(R.id.preselection);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.text.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.icon1).setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(mItems.valueAt(position));

        // -1 selects no row.
        boolean selected = mPreselectedPosition != -1 && mPreselectedPosition == position;
        if (viewHolder.preselection != null) {
            viewHolder.preselection.setSelected(selected);
        } else if (viewHolder.root != null) {
            viewHolder.root.setSelected(selected);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.keyAt(position);
    }

    private static class ViewHolder {
        public View root;
        public View preselection;

        public TextView text;
    }
}
