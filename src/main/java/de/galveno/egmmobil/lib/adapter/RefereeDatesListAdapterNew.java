/*
 * Lists suspension periods below a fixed head row and shows a set message when there are none.
 * Each row holder receives the reason lookup at creation and is bound with the context, its
 * position and its item.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.ui.viewholder.RefereeDatesRowHeaderViewHolder;
import de.galveno.egmmobil.lib.ui.viewholder.RefereeDatesRowViewHolder;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;

public class RefereeDatesListAdapterNew extends DFBLibRecyclerViewAdapter<SuspensionPeriodVo> {
   
   private SparseArray<String> mSuspensionReasons;
   
   public RefereeDatesListAdapterNew(Context context, SparseArray<String> suspensionReasons) {
      super(context, 3);
      mSuspensionReasons = suspensionReasons;
      useHeadView(true);
      setEmptyString(R.string.refereeNoDates);
   }

   @Override
   public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
      return new RefereeDatesRowHeaderViewHolder(inflateLayout(R.layout.referee_dates_header_margin_top, parent));
   }

   @Override
   public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, final int viewType) {
      // Every row holder gets the same SparseArray that was passed to the constructor.
      return new RefereeDatesRowViewHolder(inflateLayout(R.layout.referee_dates_row, parent), mSuspensionReasons);
   }

   @Override
   public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
      RefereeDatesRowViewHolder vh = (RefereeDatesRowViewHolder) holder;
      vh.bind(mContext, position, getItem(position));
   }
}
