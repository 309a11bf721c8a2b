/*
 * Supplies the rows for a list or grid inside a DFBAlertDialogBuilder dialog. Each row shows a
 * text and may show an icon from a drawable id or a logo loaded by URL through DFBImageLoader.
 * Callers configure the adapter through setters before the dialog shows it, and getView reads that
 * state per position while recycling row views through a cached ViewHolder. The number of rows and
 * the item values come from the text list alone.
 */
package de.galveno.egmmobil.lib.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DFBAlertArrayAdapterWithIcons extends DFBAlertDialogBuilder.DFBBasicAdapter {

    private Context mContext;

    private List<CharSequence> mItems = new ArrayList<>();

    private List<Integer> mIcons = new ArrayList<>();
    private List<String> mClubLogoUrls = new ArrayList<>();

    /**
     * -1 means no row is preselected; getView compares this value with each position.
     */
    private int mPreselectedPosition = -1;
    /**
     * 0 keeps the layout's own text appearance, since only positive resource ids are applied.
     */
    private int mTextAppearance = 0;

    private boolean isRoboto = false;
    private boolean isGrid = false;

    private DFBImageLoader mImageLoader;

    public DFBAlertArrayAdapterWithIcons(Context context) {
        mContext = context;
        mImageLoader = DFBImageLoader.getInstance(mContext);
    }

    /**
     * Only views inflated after this call use the chosen layout, because recycled views keep
     * theirs, so set it before the list is shown. setRobotoText follows the same rule.
     */
    public void isGrid(boolean isGrid){
        this.isGrid = isGrid;
    }
    /**
     * The array is copied into a new list, and getCount is based on this list. A null array keeps
     * the previous items.
     */
    public void setItems(CharSequence[] items) {
        if (items != null) {
            this.mItems = new ArrayList<>();
            for (CharSequence item : items) {
                this.mItems.add(item);
            }
        }
    }

    /**
     * When this list is non-empty, getView reads it by row position, so it needs an entry for
     * every item position. A null or 0 entry shows no drawable for that row.
     */
    public void setIcons(Integer[] icons) {
        if (icons != null) {
            this.mIcons = new ArrayList<>();
            for (Integer icon : icons) {
                this.mIcons.add(icon);
            }
        }
    }

    /**
     * Despite the method name, this stores logo URLs. The same per-position rule as the icons
     * applies.
     */
    public void setClubIds(List<String> logoUrls) {
        if (logoUrls != null) {
            this.mClubLogoUrls = new ArrayList<>();
            for (String logoUrl : logoUrls) {
                this.mClubLogoUrls.add(logoUrl);
            }
        }
    }

    @Override
    public void setPreselectedPosition(int position) {
        this.mPreselectedPosition = position;
    }

    public void setTextAppearance(int textAppearance) {
        this.mTextAppearance = textAppearance;
    }

    public void setRobotoText (boolean isRoboto) {this.isRoboto = isRoboto;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;


        // A new row is inflated only when there is no view to recycle. Its view lookups are cached
        // in a ViewHolder stored as the view's tag.
        if (convertView == null) {

            if(isGrid){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.liveticker_event_grid_item, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_icon_text, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.root = convertView.findViewById(R.id.list_item_icon_text);
            viewHolder.preselection = convertView.findViewById(R.id.preselection);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon1);
            // The Roboto flag decides which text view id in the layout receives the item text.
            if(isRoboto)
                viewHolder.text = (TextView) convertView.findViewById(R.id.text_roboto);
            else
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.text.setVisibility(View.VISIBLE);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mItems.size() > 0) {
            CharSequence item = mItems.get(position);

            if (item != null) {
                viewHolder.text.setText(item);
                if (mTextAppearance > 0) {
                    viewHolder.text.setTextAppearance(mContext, mTextAppearance);
                }
            }
        }

        if (mIcons.size() > 0) {
            Integer icon = mIcons.get(position);
            // A null or 0 icon leaves whatever image the recycled view already shows.
            if (icon != null && icon != 0) {
                viewHolder.icon.setImageResource(icon);
            }
        }

        // The logo is applied after the drawable, so when a row has both, the loader sets the logo
        // on the same ImageView.
        if (mClubLogoUrls != null && !mClubLogoUrls.isEmpty()) {
            String logoUrl = mClubLogoUrls.get(position);

            if (logoUrl != null) {
                mImageLoader.setClubLogo(logoUrl, viewHolder.icon);
            }
        }


        // Visibility depends on the whole adapter, not on a single row: the icon is hidden only
        // when there are no icons and no logo URLs at all.
        if (mIcons.size() == 0 && mClubLogoUrls.size() == 0) {
            if (viewHolder.icon.getVisibility() != View.GONE) {
                viewHolder.icon.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.icon.getVisibility() != View.VISIBLE) {
                viewHolder.icon.setVisibility(View.VISIBLE);
            }
        }

        // The dedicated preselection view is preferred, and the root is used only when it is
        // missing. The selected state is set to true or false on every call, so recycled rows lose
        // a stale selection.
        if (viewHolder.preselection != null) {
            viewHolder.preselection.setSelected(mPreselectedPosition != -1 && mPreselectedPosition == position);
        } else if (viewHolder.root != null) {
            viewHolder.root.setSelected(mPreselectedPosition != -1 && mPreselectedPosition == position);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, because the items have no stable ids of their own.
        return position;
    }

    private static class ViewHolder {
        public View root;
        public View preselection;

        public ImageView icon;

        public TextView text;
    }
}
