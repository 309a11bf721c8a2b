/*
 * Feeds an ExpandableListView drawer with a two-level menu of DFBLibMenuItem groups and their
 * children, taken from the shared DFBLibApiClient instance. notifyDataSetChanged first copies the
 * current menu list into mGroups and then asks the list to redraw, so the list renders the
 * adapter's own copy. A null or empty menu keeps the previous items. Group and child rows are
 * inflated once and then reused through view holders kept in each view's tag. Each group view
 * expands its group as it is drawn, so children are shown without a tap.
 */
package de.galveno.egmmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.model.DFBLibMenuItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Starts empty, so both counts are zero until setItems or notifyDataSetChanged fills it.
     */
    private List<DFBLibMenuItem> mGroups = new ArrayList<>();

    public NavigationDrawerAdapter(Context context) {
        this.mContext = context;
    }

    public void notifyDataSetChanged() {
        // DFBLibApiClient.getInstance throws NullPointerException if DFBLibApiClient.init has not
        // run yet.
        List<DFBLibMenuItem> menuItems = DFBLibApiClient.getInstance().getMenuItemsList();

        // A null or empty menu leaves the old groups in place, but the redraw below still happens.
        if (menuItems != null && !menuItems.isEmpty()) {
            setItems(menuItems);
        }

        super.notifyDataSetChanged();
    }

    public void setItems(List<DFBLibMenuItem> groups) {
        // Replaces the contents rather than the reference, so mGroups stays the same list object;
        // passing null makes addAll throw NullPointerException.
        mGroups.clear();
        mGroups.addAll(groups);
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public int getChildrenCount(int groupPosition) {
        if (mGroups == null || mGroups.size() == 0) {
            return 0;
        }

        return mGroups.get(groupPosition).getChildren().size();
    }

    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).getChild(childPosition);
    }

    /**
     * Ids are plain positions.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart in each group, so the first child of every group has id 0.
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    private static class GroupViewHolder {
        public ImageView icon;
        public TextView text;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DFBLibMenuItem item = (DFBLibMenuItem) getGroup(groupPosition);

        final GroupViewHolder holder;
        // A null convertView means there is no view to reuse, so one is inflated and its child
        // views are stored in a holder to skip findViewById on later calls.
        if (null == convertView) {
            LayoutInflater inflayter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflayter.inflate(R.layout.drawer_list_header, null);

            holder = new GroupViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon1);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.text.setText(item.getLabel());
        // An icon value of 0 is treated as no icon, and setImageResource is skipped.
        if (item.getIcon() != 0) {
            holder.icon.setImageResource(item.getIcon());
        }

        // The parent is cast to ExpandableListView; expanding each group as it is drawn keeps
        // every group open.
        ExpandableListView expandableListView = (ExpandableListView) parent;
        expandableListView.expandGroup(groupPosition);

        return convertView;
    }

    private static class ChildViewHolder {
        public TextView text;
        public View divider;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Looks the child up through its group, the same way getChild does.
        DFBLibMenuItem item = (DFBLibMenuItem) ((DFBLibMenuItem) getGroup(groupPosition)).getChild(childPosition);

        final ChildViewHolder holder;
        if (null == convertView) {
            LayoutInflater inflayter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflayter.inflate(R.layout.drawer_list_item, null);

            holder = new ChildViewHolder();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.text = (TextView) convertView.findViewById(R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The divider shows only under the last child of each group except the final group; with 3
        // groups it appears after groups 0 and 1 but not after group 2.
        holder.divider.setVisibility((isLastChild && groupPosition != mGroups.size() - 1) ? View.VISIBLE : View.GONE);
        holder.text.setText(item.getLabel());

        return convertView;
    }

    /**
     * Reports that not every item is enabled, so the list checks each item on its own.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }
}
