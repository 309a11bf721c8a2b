/*
 * Shows referees as rows with a contact button, backed by a SparseArray keyed by position.
 * setItems replaces the contents and addItem appends under the next index, so keys run from 0 to
 * size−1 and match adapter positions. A contact tap looks up the referee at the holder's position
 * and opens the fragment's contact helper with phone, email and the stored mail subject, unless
 * that row is the current user. None of the mutating methods notify the adapter, so the list only
 * refreshes through a separate notify call.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.ui.match.MatchListFragment;
import de.galveno.egmmobil.lib.ui.viewholder.MatchOfficialRowViewHolder;
import de.galveno.egmmobil.lib.vo.RefereeVo;

import java.util.List;

public class MatchOfficialsTeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SparseArray<RefereeVo> mItems;
    private Context mContext;
    private String mMatchMailSubject;

    public MatchOfficialsTeamListAdapter(Context context) {
        mItems = new SparseArray<>();
        mContext = context;
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * The subject is read when the contact button is tapped, so setting it after holders exist
     * still applies.
     */
    public void setMatchMailSubject(String subject) {
        mMatchMailSubject = subject;
    }

    /**
     * A null list simply leaves the adapter empty.
     */
    public void setItems(List<RefereeVo> items) {
        mItems.clear();
        if (items != null) {
            for (RefereeVo item : items) {
                addItem(item);
            }
        }
    }

    /**
     * The key equals the current size, so a fourth referee is stored under key 3. Keys grow in
     * order, which keeps append at the end of the array.
     */
    public void addItem(RefereeVo item) {
        int position = mItems.size();
        mItems.append(position, item);
    }

    // region VIEW HOLDER AND INFLATE

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.officials_team_row, parent, false);
        final MatchOfficialRowViewHolder ovh = new MatchOfficialRowViewHolder(view, true);
        // contact button
        ovh.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the holder has no position, getAdapterPosition gives -1, no key matches,
                // and get returns null, so the tap is ignored. Taps on the current user's own row
                // are ignored as well.
                RefereeVo item = mItems.get(ovh.getAdapterPosition());
                if (item != null && !item.isCurrentUser()) {
                    MatchListFragment.ContactOfficialHelper.onClick(mContext, R.string.dialogTitleContactReferee, item.getPhoneNumber(), item.getEmail(), mMatchMailSubject);
                }
            }
        });
        return ovh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MatchOfficialRowViewHolder) holder).bind(mItems.get(position));
    }

    // endregion

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
