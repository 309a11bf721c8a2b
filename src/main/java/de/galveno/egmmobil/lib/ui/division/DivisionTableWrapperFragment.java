/*
 * Hosts the division table inside a stage screen whose header shows the division's label and
 * subtext. On view creation it places a DivisionTableFragmentNew, built from this fragment's own
 * arguments, into the table frame. Between onStart and onStop it observes table-entry changes in
 * storage. Each notification refreshes the header from the favorite division with the given id, or
 * from the user division when no favorite is found.
 */
package de.galveno.egmmobil.lib.ui.division;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.UserDivisionPersistence;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;

import java.util.Observable;
import java.util.Observer;

public class DivisionTableWrapperFragment extends StageFragment implements Observer {

    private TextView mStageInfoText;
    private TextView mStageInfoSubText;

    private PersistenceFacade mStorage;

    private float mStageInfoTextSize;
    /**
     * Taken from the "divisionId" argument, the same key the embedded table fragment reads.
     */
    private String divisionId;

    public DivisionTableWrapperFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static Fragment newInstance(Bundle args) {

        Fragment fragment = new DivisionTableWrapperFragment();
        // Null arguments become an empty bundle, so onCreate and onCreateView both get a bundle.
        fragment.setArguments((args != null) ? args :  new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            divisionId = args.getString("divisionId", divisionId);
        }

        mStorage = PersistenceFacadeFactory.getInstance(getActivity());

        setToolbarTitle(R.string.tableScreenTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.COMPETITION_TABLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister call in onStop, so storage updates arrive only while the
        // fragment is started.
        mStorage.registerPersistenceObserver(this, ObservableType.TABLE_ENTRIES);
    }

    @Override
    public void onStop() {

        // Unregistered before super.onStop, the reverse of the order used in onStart.
        mStorage.unregisterPersistenceObserver(this, ObservableType.TABLE_ENTRIES);
        super.onStop();
    }

    @Override
    protected StageLayoutConfig getConfig() {
        return new StageLayoutConfig(R.layout.division_table_single_host);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        mStageInfoText = (TextView) mRootView.findViewById(R.id.stage_info_text);
        setTitleReplacement(mStageInfoText);

        mStageInfoSubText = (TextView) mRootView.findViewById(R.id.stage_info_subtext);

        // Replacing removes any earlier table in the frame; passing the same arguments carries
        // divisionId through to the child, which is tagged "fragment_table".
        getFragmentManager().beginTransaction().replace(R.id.content_table_frame, DivisionTableFragmentNew.newInstance(getArguments()), "fragment_table").commit();

        return mRootView;
    }

    @Override
    public void onStageResizing(float percentage) {

        // The subtext fades as the stage resizes, following the helper's alpha curve for the given
        // percentage.
        float alpha = DFBAnimationHelper.calculateAlphaInterpolation(percentage);
        mStageInfoSubText.setAlpha(alpha);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any TABLE_ENTRIES change refreshes the header; the observable and data arguments are not
        // used.
        refreshData();
    }

    /**
     * Setzt die Uebersicht Daten
     */
    private void refreshData() {

        UserDivisionPersistence division = null;

        // A favorite division with this id takes precedence and the user division is the fallback;
        // if both are null, the header keeps its previous text.
        division = mStorage.loadFavoriteDivision(divisionId);
        if (division == null) {

            division = mStorage.loadUserDivision();
        }

        if (division != null) {

            mStageInfoText.setText(division.getLabel());
            mStageInfoSubText.setText(division.getSubtext(mContext, false));

            // Both header texts are faded in only after they have been filled.
            DFBAnimationHelper.setViewAlphaAnimated(mStageInfoText, true, true);
            DFBAnimationHelper.setViewAlphaAnimated(mStageInfoSubText, true, true);
        }
    }
}
