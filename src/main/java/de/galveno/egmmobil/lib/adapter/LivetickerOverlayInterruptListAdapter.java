/*
 * Shows a fixed list of overlay entries between a header row and a footer row, using the shared
 * library adapter. The constructor stores two int ids, hands the entries to the base adapter, and
 * switches on head and foot rows while turning refresh and empty rows off. The header and footer
 * rows use holder types nested in the overlay fragment, and both are bound with the stored ids.
 * Each content row is bound from the item at its position.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.LivetickerOverlayItem;
import de.galveno.egmmobil.lib.ui.liveticker.LivetickerOverlayFragment;

import java.util.List;

public class LivetickerOverlayInterruptListAdapter extends DFBLibRecyclerViewAdapter<LivetickerOverlayItem> {

    private int mHeadText;
    private int mFootText;

    /**
     * headResText and footResText are kept as plain ints. They are passed unchanged to the header
     * and footer holders' bind every time those rows are bound.
     */
    public LivetickerOverlayInterruptListAdapter(Context context, List<LivetickerOverlayItem> entries, int headResText, int footResText) {
        super(context, 1);
        mHeadText = headResText;
        mFootText = footResText;

        setItems(entries);

        useRefresh(false);
        useEmpty(false);
        useHeadView(true);
        useFootView(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
        return new LivetickerOverlayFragment.OverlayHeaderViewHolder(inflateLayout(R.layout.inc_header_iconleft, parent));
    }

    @Override
    public void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((LivetickerOverlayFragment.OverlayHeaderViewHolder) holder).bind(mHeadText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new EntryViewHolder(inflateLayout(R.layout.liveticker_list_entryrow, parent));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((EntryViewHolder) holder).bind(getItem(pos));
    }

    @Override
    public RecyclerView.ViewHolder onCreateFootViewHolder(ViewGroup parent) {
        return new LivetickerOverlayFragment.OverlayFooterViewHolder(inflateLayout(R.layout.buttonbar_one_button_two_text, parent));
    }

    @Override
    public void onBindFootViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((LivetickerOverlayFragment.OverlayFooterViewHolder) holder).bind(mFootText);
    }

    private static class EntryViewHolder extends RecyclerView.ViewHolder {

        public TextView textLeft;
        public TextView textRight;
        public TextView textFeatured;

        public EntryViewHolder(View view) {
            super(view);
            this.textLeft = itemView.findViewById(R.id.text1);
            this.textRight = itemView.findViewById(R.id.text2);
            this.textFeatured = itemView.findViewById(R.id.textFeatured);
        }

        /**
         * A null item changes nothing, so the row keeps whatever texts and visibility a previous
         * bind left on this recycled holder. For a non-null item, every view gets an explicit
         * state in both branches, so values from an earlier item never leak through.
         */
        public void bind(LivetickerOverlayItem item) {
            if (item != null) {
                textLeft.setText(item.getTextLeft());
                if (item.hasTextRight()) {
                    textRight.setText(item.getTextRight());
                    textRight.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the right column's space in the layout, so rows with and
                    // without right text stay aligned. The text is cleared as well.
                    textRight.setVisibility(View.INVISIBLE);
                    textRight.setText("");
                }
                if (item.isFeatured()) {
                    textFeatured.setVisibility(View.VISIBLE);
                } else {
                    // GONE, unlike the right text, removes the featured label's space entirely
                    // when the item is not featured.
                    textFeatured.setVisibility(View.GONE);
                }
            }
        }
    }
}
