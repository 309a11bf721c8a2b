/*
 * Base fragment that inflates the layout named by the subclass's getConfig(), finds the toolbar,
 * title and (optionally) collapsing stage views, and wires an optional floating action button to a
 * ScrollAwareFABBehavior taken from its CoordinatorLayout params. Titles set before the view
 * exists are stored and applied in onCreateView. setPagerFabBehavior links a ViewPager so that
 * page scroll states and adapter changes decide FAB visibility and lock state through a
 * PagerFabBehavior callback. Show and hide requests go through the behavior when one was found,
 * otherwise straight to the FAB.
 */
package de.galveno.egmmobil.lib.ui.helper;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.ui.views.CropImageView;

/**
 * Basisklasse für Fragmente mit Toolbar und FAB
 *
 */
public abstract class DFBLibFragment extends Fragment {

    protected Context mContext;
    protected CollapsingToolbarLayout mStage;
    protected TextView mTitle;
    protected CropImageView mStageBackground;
    protected FloatingActionButton mFab;

    /**
     * Set only when the FAB's coordinator behavior is a ScrollAwareFABBehavior; while it is null,
     * setPagerFabBehavior ignores every call and lock requests have no effect.
     */
    private ScrollAwareFABBehavior mFABBehavior;
    private PagerFabBehavior mPagerFABBehavior;
    private ViewPager mPager;

    protected View mRootView;
    protected AppBarLayout mAppBarLayout;
    protected Toolbar mToolbar;

    /**
     * Zero means no resource title is stored; kept so onCreateView can reapply the title to
     * freshly inflated views.
     */
    private int mTitleResId = 0;
    private String mTitleString;

    /**
     * Maps a ViewPager page index to whether the FAB belongs on that page; the answer also sets
     * the lock, which is on whenever the FAB should be hidden.
     */
    public interface PagerFabBehavior{
        boolean isFabVisible(int viewPagerItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DFBLibLayoutConfig config = getConfig();

        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not here.
        mRootView = inflater.inflate(config.getLayoutResource(), container, false);
        mAppBarLayout = (AppBarLayout) mRootView.findViewById(R.id.stage_bar_layout);
        mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar_common);
        mTitle = (TextView) mRootView.findViewById(R.id.toolbar_common_title);

        // The toolbar is optional in the layout; only a found toolbar is handed to the API client
        // singleton.
        if(mToolbar != null) {
            DFBLibApiClient.getInstance().dispatchToolbar(mToolbar);
        }

        // Both stored titles are reapplied; setting a string never clears the resource id, so when
        // both are stored the string, applied second, is the text shown.
        if(mTitleResId != 0){
            setToolbarTitle(mTitleResId);
        }

        if(mTitleString != null){
            setToolbarTitle(mTitleString);
        }

        // Stage views are looked up only when the config says the layout has more than a toolbar;
        // otherwise mStage and mStageBackground stay null.
        if(!config.isJustToolbarLayout()) {
            mStage = (CollapsingToolbarLayout) mRootView.findViewById(R.id.stage);
            mStageBackground = (CropImageView) mRootView.findViewById(R.id.stage_background);
        }

        // getFab() holds a view id, with NO_FAB (0) meaning the layout has no FAB and all FAB
        // helpers become no-ops.
        if(config.getFab() != DFBLibLayoutConfig.NO_FAB) {
            mFab = (FloatingActionButton) mRootView.findViewById(config.getFab());
            // The FAB must be a direct child of a CoordinatorLayout, since its layout params are
            // cast to CoordinatorLayout.LayoutParams.
            final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) mFab.getLayoutParams()).getBehavior();

            if(behavior instanceof ScrollAwareFABBehavior) {
                mFABBehavior = ((ScrollAwareFABBehavior) behavior);
                // Syncs the behavior's visibility flag with the inflated visibility so its first
                // show or hide request is not skipped as already done.
                mFABBehavior.initFABVisibility(mFab);
                mFABBehavior.setFABLocked(config.isFabLocked());
            }

        }

        return mRootView;
    }

    /**
     * Safe to call before onCreateView: mTitle is then null and the stored value is applied once
     * the views exist.
     */
    protected void setToolbarTitle(String title){
        mTitleString = title;
        if(mTitle != null){
            mTitle.setText(title);
        }
    }

    protected void setToolbarTitle(int resId){
        mTitleResId = resId;
        if(mTitle != null){
            mTitle.setText(resId);
        }
    }

    /**
     * Enable/disable the fab on page changes and adapter data changes
     */

    private DataSetObserver mPagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // mPager is always set while this observer is registered, since registration happens
            // only after it is assigned.
            int position = mPager.getCurrentItem();

            if(mPagerFABBehavior != null) {
                boolean visible = mPagerFABBehavior.isFabVisible(position);

                if(mFABBehavior != null) {
                    // Pages that hide the FAB lock it so the behavior's scroll-driven showFab is
                    // ignored; pages that show it unlock it.
                    mFABBehavior.setFABLocked(!visible);
                }

                toggleFab(visible);

            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        // Only scroll state changes drive the FAB; page offsets and selection are ignored.
        @Override
        public void onPageScrollStateChanged(int state) {

            int position = mPager.getCurrentItem();

            switch (state){
                case ViewPager.SCROLL_STATE_IDLE:

                    // mPagerFABBehavior is non-null here because this listener is added only
                    // together with a non-null pager behavior and removed before it is replaced.
                    if(mFABBehavior != null) {
                        boolean visible = mPagerFABBehavior.isFabVisible(position);
                        mFABBehavior.setFABLocked(!visible);

                        toggleFab(visible);
                    }

                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:

                    // The FAB is hidden for as long as the user drags between pages.
                    hideFab();

                    break;

                case ViewPager.SCROLL_STATE_SETTLING:

                    // Hides first, then toggleFab may show it again for the page being settled on,
                    // so a page that keeps the FAB re-shows it before the drag ends.
                    hideFab();

                    if(mFABBehavior != null) {
                        boolean visible = mPagerFABBehavior.isFabVisible(position);
                        mFABBehavior.setFABLocked(!visible);

                        toggleFab(visible);
                    }

                    break;
            }

        }
    };


    /**
     * Works only after onCreateView found a FAB with a ScrollAwareFABBehavior; the pager must
     * already have an adapter, as its observer is registered on it.
     */
    protected final void setPagerFabBehavior(ViewPager viewPager, PagerFabBehavior behavior){

        if(viewPager != null && mFab != null && mFABBehavior != null) {

            // Detaches from the previously linked pager and its adapter before switching, so old
            // pages no longer drive the FAB.
            if(mPagerFABBehavior != null) {
                mPager.removeOnPageChangeListener(mOnPageChangeListener);
                mPager.getAdapter().unregisterDataSetObserver(mPagerObserver);
            }

            mPager = viewPager;
            mPagerFABBehavior = behavior;

            // Passing a null behavior therefore just detaches the current pager.
            if(mPagerFABBehavior != null) {
                mPager.addOnPageChangeListener(mOnPageChangeListener);
                mPager.getAdapter().registerDataSetObserver(mPagerObserver);
            }
        }

    }

    protected void toggleFab(boolean visible){
        if(visible){
            showFab();
        }else{
            hideFab();
        }
    }

    protected void hideFab(){
        if(mFab == null){
            return ;
        }

        if(mFABBehavior != null){
            mFABBehavior.hideFab(mFab);
        }else{
            mFab.hide();
        }
    }

    protected void showFab(){
        if(mFab == null){
            return ;
        }

        if(mFABBehavior != null){
            // Unlocks first because the behavior's showFab does nothing while locked.
            mFABBehavior.setFABLocked(false);
            mFABBehavior.showFab(mFab);
        }else{
            mFab.show();
        }
    }

    protected void setFabLocked(boolean lock){
        if(mFABBehavior != null){
            mFABBehavior.setFABLocked(lock);
        }
    }

    /**
     * Returns false when no ScrollAwareFABBehavior was found, as nothing can be locked then.
     */
    protected boolean isFabLocked(){
        if(mFABBehavior != null){
            return mFABBehavior.isFABLocked();
        }

        return false;
    }


    /**
     * Fragment configuration
     */

    public class DFBLibLayoutConfig{

        /**
         * Zero serves as the "no FAB" id, which is also the initial fabResId.
         */
        public static final int NO_FAB = 0;

        private int fabResId;
        private boolean fabLocked = false;
        protected final int layoutResource;
        /**
         * Defaults to true and has no setter here, so stage views are looked up only when a
         * subclass changes this protected field.
         */
        protected boolean isJustToolbarLayout = true;

        public DFBLibLayoutConfig(int layoutResource){
            this.layoutResource = layoutResource;
            this.fabResId = NO_FAB;
        }

        public int getLayoutResource() {
            return layoutResource;
        }

        public int getFab() {
            return fabResId;
        }

        public boolean isFabLocked() {
            return fabLocked;
        }

        public boolean isJustToolbarLayout(){
            return isJustToolbarLayout;
        }

        /**
         * Shorthand that leaves the FAB unlocked.
         */
        public DFBLibLayoutConfig setFab(int fabResId){
            return setFab(fabResId, false);
        }

        /**
         * Returns this so calls can be chained onto the constructor.
         */
        public DFBLibLayoutConfig setFab(int fabResId, boolean locked){
            this.fabResId = fabResId;
            this.fabLocked = locked;
            return this;
        }
    }

    /**
     * Called on every onCreateView, so it supplies the layout and FAB setup each time the view is
     * rebuilt.
     */
    protected abstract DFBLibLayoutConfig getConfig();

}
