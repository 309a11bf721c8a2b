package de.galveno.egmmobil.lib.ui.user;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.NaviItemType;

/**
 * Fragment that provides the landing page content.
 */
public class LandingPageFragment extends Fragment {

	protected View mRootView;
	protected Toolbar mToolbar;

	public LandingPageFragment() {
	}

	public static LandingPageFragment newInstance() {
		return new LandingPageFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// register this page as the currently visible fragment
		DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.LANDING_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the returned view to the container itself.
		mRootView = inflater.inflate(R.layout.landing_page, container, false);
		mToolbar = mRootView.findViewById(R.id.toolbar_common);
		// The toolbar is looked up inside the inflated layout and handed to the API client, which
		// configures it for this page.
		DFBLibApiClient.getInstance().dispatchToolbar(mToolbar);
		// make the fragment's root view clickable
		mRootView.findViewById(R.id.landing_page).setOnClickListener(new View.OnClickListener() {
			/**
			 * every click on the landing page opens up the drawer.
			 */
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the page only opens the navigation drawer; the page has no
				// other interaction.
				DFBLibApiClient.getInstance().openDrawer();
			}
		});
		return mRootView;
	}

}
