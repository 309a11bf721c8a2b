/*
 * Shows the league table of one division in a vertical RecyclerView backed by a TableEntryAdapter.
 * The division id comes from the "divisionId" argument, and the table request is sent as early as
 * onCreate. When the callback reports RESULT_OK, onDataSetChanged tells the adapter to
 * reinitialise its rows. All other result codes and dialog closes are ignored.
 */
package de.galveno.egmmobil.lib.ui.division;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.TableEntryAdapter;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.util.Constants;

public class DivisionTableFragmentNew extends ScrollTabFragment {

    /**
     * Read from the "divisionId" argument; it stays null when that argument is missing.
     */
    private String divisionId;
    private View mRootView;

    private RecyclerView mList;
    private TableEntryAdapter mAdapter;

    /**
     * outer class context
     */
    private Context mContext;

    public DivisionTableFragmentNew() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Called from the callback after a successful table request and asks the adapter to
     * reinitialise.
     */
    @Override
    public void onDataSetChanged() {
        mAdapter.notifyDataSetInit();
    }

    @Override
    public void onDataSetInvalidated() { }

    /**
     * Stores the single id under the "divisionId" key that onCreate reads.
     */
    public static DivisionTableFragmentNew newInstance(final String division) {

        final DivisionTableFragmentNew df = new DivisionTableFragmentNew();
        final Bundle bundle = new Bundle();
        bundle.putString("divisionId", division);
        df.setArguments(bundle);
        return df;
    }

    /**
     * Used by the wrapper fragment to pass its own arguments through unchanged, so the same
     * "divisionId" key applies; a null bundle becomes an empty one.
     */
    public static DivisionTableFragmentNew newInstance(Bundle args) {

        final DivisionTableFragmentNew df = new DivisionTableFragmentNew();
        df.setArguments(args != null ? args : new Bundle());
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            // The current field value serves as the default, so a missing key leaves divisionId as
            // it was.
            divisionId = args.getString("divisionId", divisionId);
        }

        // Sent once per fragment creation, before any view exists.
        requestTableInfo();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.table_info_new, container, false);
        mList = (RecyclerView) mRootView.findViewById(R.id.tableListView);
        // Adapter changes do not alter the list's own size.
        mList.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);

        // Initialize the table adapter
        mAdapter = new TableEntryAdapter(mContext);
        mList.setAdapter(mAdapter);

        return mRootView;
    }

    /**
     * Stoesst ein setzen der aktuellen Daten an
     */
    public void requestTableInfo() {
        // Public so the table can be requested again on demand; each call gets a fresh callback.
        ServiceManager.getInstance(mContext).retrieveTableEntries(getCallback(), divisionId);
    }

    private ResultReceiver getCallback() {

        return new DfbnetResultReceiver(mContext, this) {
            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                // NOP
            }

            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {

                // Only a successful result refreshes the table; any other code leaves the current
                // rows in place.
                if (resultCode == Constants.RESULT_OK) {

                    // Tabelle hat Daten empfangen
                    onDataSetChanged();
                }
            }
        };
    }
}
