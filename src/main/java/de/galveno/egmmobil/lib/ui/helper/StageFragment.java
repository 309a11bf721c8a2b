/*
 * Drives a fragment whose top stage is an AppBarLayout that collapses on scroll, fading the
 * toolbar title, a title scrim and an optional replacement title as it goes. onCreateView reads
 * the subclass's StageLayoutConfig from getConfig(), sets the initial title and scrim alpha, and
 * registers an offset listener. That listener turns each vertical offset into a ratio from 0
 * (fully expanded) to 1 (fully collapsed). The ratio flows through dispatchStageResizing into the
 * title, scrim and replacement handlers, then to the overridable onStageResizing hook. The
 * expanded, collapsed and visibility flags are shared between these callbacks and the setters, so
 * listener notifications fire only when a flag actually flips.
 */
package de.galveno.egmmobil.lib.ui.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;

/**
 * Basic class for display a fragment with a stage on top
 *
 */
public abstract class StageFragment extends DFBLibFragment {

    /**
     * Callback for setStageExpandet with a listener: receives true once the bar reaches offset 0
     * and false once it reaches the full scroll range.
     */
    public interface OnStageExpandetAnimationEndedListener {
        void onAnimationEnded(boolean endExpandet);

    }

    /**
     * Told when the toolbar title switches between shown and hidden. The offset handlers and
     * setTitleVisibility call it only when mIsTitleVisible flips; onCreateView calls it once
     * unconditionally.
     */
    protected interface ToolbarTitleVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }


    private StageLayoutConfig mStageLayoutConfig;
    /**
     * One-shot listener installed by setStageExpandet when a callback is given; it is non-null
     * only while such a move is still waiting for its end offset.
     */
    private AppBarLayout.OnOffsetChangedListener mAppBarOffsetChangedListener = null;
    private ToolbarTitleVisibilityListener mToolbarListener;
    private TextView mTitleReplacementSource;
	/**
	 * Text size captured when the replacement title was set, used as the expanded-state size that
	 * handleTitleReplacement scales from.
	 */
	private float mTitleReplacementSourceTextSize;
    private View mTitleScrim;
    private boolean mIsTitleVisible = true;
    private boolean mIsTitleScrimVisible = true;
    /**
     * Threshold on the inverted ratio (1 = expanded) used by the async modes, so the title hides
     * once the bar is at least 60% collapsed.
     */
    private float mRatioVisibilityTrigger = .4f;
    /**
     * Both flags are recomputed on every offset change and are both false while the bar is partly
     * collapsed.
     */
    private boolean mIsStageExpandet = false;
    private boolean mIsStageCollapsed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mStageLayoutConfig = getConfig();

        // attach listener + handler for collapsing toolbar
        mTitleScrim = mRootView.findViewById(R.id.toolbar_background);

        if(mAppBarLayout!=null) {
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    float totalScrollRange = appBarLayout.getTotalScrollRange();
                    // The offset is 0 when expanded and minus the total scroll range when
                    // collapsed, so with a range of 250 an offset of -100 gives a ratio of 0.4.
                    float ratio = Math.abs(verticalOffset) / totalScrollRange;
                    // Exact comparisons, so each flag is true only at its precise end position.
                    mIsStageExpandet = ratio == 0;
                    mIsStageCollapsed = ratio == 1;

                    dispatchStageResizing(ratio);
                }
            });
        }

        // handle initial title visibility
        boolean titleHidden = mStageLayoutConfig.getTitleVisibility() == StageLayoutConfig.TITLE_ALWAYS_HIDDEN;

        if(mTitle!=null) {
            mTitle.setAlpha(titleHidden ? 0 : 1);

            // The listener is told only if it was set before this method ran.
            if(mToolbarListener!=null) {
                mToolbarListener.onVisibilityChanged(!titleHidden);
            }
        }

        // handle initial scrim visibility
        boolean scrimVisible = mStageLayoutConfig.getTitleScrimVisibility() == StageLayoutConfig.TITLE_SCRIM_ALWAYS_VISIBLE;
        if(mTitleScrim != null && !scrimVisible) {
            mTitleScrim.setAlpha(0);
        }


        return mRootView;
    }

    /**
     * Returns an instance of {@link StageLayoutConfig}
     *
     * @return
     */
    protected abstract StageLayoutConfig getConfig();

    /**
     * returns whether the stage is expanded
     *
     * @return
     */
    public boolean isStageExpanded() {
        return mIsStageExpandet;
    }

    /**
     * returns whether the stage is completely collapsed
     *
     * @return
     */
    public boolean isStageCollapsed() {
        return mIsStageCollapsed;
    }

    /**
     * Sets the {@link AppBarLayout} expanded or collapsed
     *
     * @param expandet
     */
    public void setStageExpandet(final boolean expandet) {
      setStageExpandet(expandet, null);
    }

    /**
     * Sets the {@link AppBarLayout} expanded or collapsed. Should be the layout the event
     * {@link OnStageExpandetAnimationEndedListener#onAnimationEnded(boolean)} will be invoked after the animation ended
     *
     * @param expandet
     * @param listener
     */
    public void setStageExpandet(final boolean expandet, final OnStageExpandetAnimationEndedListener listener) {
        // Without a listener the bar just animates; with one, a one-shot offset listener waits for
        // the target end position.
        if(listener != null) {
            // A listener still pending from an earlier call is removed first, so only the latest
            // callback fires.
            if(mAppBarOffsetChangedListener != null) {
                mAppBarLayout.removeOnOffsetChangedListener(mAppBarOffsetChangedListener);
            }
            mAppBarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Expanding ends at offset 0, and collapsing ends when the absolute offset
                    // reaches the total scroll range. The listener removes itself before
                    // notifying, so it runs at most once.
                    if (verticalOffset == 0 && expandet) {
                        mAppBarLayout.removeOnOffsetChangedListener(mAppBarOffsetChangedListener);
                        mAppBarOffsetChangedListener = null;
                        listener.onAnimationEnded(true);
                    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() && !expandet) {
                        mAppBarLayout.removeOnOffsetChangedListener(mAppBarOffsetChangedListener);
                        mAppBarOffsetChangedListener = null;
                        listener.onAnimationEnded(false);
                    }
                }
            };

            mAppBarLayout.addOnOffsetChangedListener(mAppBarOffsetChangedListener);
        }
        mAppBarLayout.setExpanded(expandet, true);
    }

    /**
     * Animates the visibility of the registered {@link AppBarLayout}.
     *
     * @param visibility 
     */
    public void setStageVisibility(boolean visibility) {
        setStageVisibility(visibility, 0);
    }

    /**
     * Animates the visibility of the registered {@link AppBarLayout} with a delta translation-y.
     *
     * @param visibility
     * @param delta
     */
    public void setStageVisibility(boolean visibility, int delta) {
        if(visibility) {
            mAppBarLayout.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            // Hiding moves the bar up by its bottom edge plus delta, e.g. bottom 200 and delta 16
            // give translationY -216; showing resets it to 0.
            int translationDelta = mAppBarLayout.getBottom() + delta;
            mAppBarLayout.animate()
                    .translationY(-translationDelta)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }


    protected void setToolbarTitleVisibilityListener(ToolbarTitleVisibilityListener listener){
        mToolbarListener = listener;
    }

    protected boolean isTitleVisible() {
        return mIsTitleVisible;
    }

    /**
     * Fades the title and notifies the listener only on a real change. Without a title view
     * nothing happens, not even a flag update.
     */
    protected void setTitleVisibility(boolean visible) {
        if(mTitle!=null) {
            DFBAnimationHelper.setViewAlphaAnimated(mTitle, visible, true);

            if(mToolbarListener != null && mIsTitleVisible != visible) {
                mToolbarListener.onVisibilityChanged(visible);
            }

            mIsTitleVisible = visible;
        }
    }

    /**
     * Fades the scrim in or out and records the state; does nothing without a scrim view.
     */
    protected void setTitleScrimVisibility(boolean visible) {
        if(mTitleScrim!=null) {
            DFBAnimationHelper.setViewAlphaAnimated(mTitleScrim, visible, true);
            mIsTitleScrimVisible =visible;
        }
    }

    /**
     * Passing null turns off replacement scaling; for a non-null view, its current text size
     * becomes the expanded-state size.
     */
    protected void setTitleReplacement(TextView titleReplacement) {
        mTitleReplacementSource = titleReplacement;
        if(mTitleReplacementSource!=null){
            mTitleReplacementSourceTextSize = mTitleReplacementSource.getTextSize();
        }
    }

    private void handleTitleVisibility(float ratio) {
        // Async mode toggles the title with an animated fade once the threshold is crossed; sync
        // mode sets the alpha straight from the ratio on every offset.
        if(mStageLayoutConfig.getTitleVisibility() == StageLayoutConfig.TITLE_ANIMATE_ASYNC) {
            // Inverted so 1 means expanded: a ratio of 0.7 becomes 0.3, which is at or below 0.4,
            // so a visible title is hidden.
            ratio = 1 - ratio;
            if (ratio <= mRatioVisibilityTrigger && mIsTitleVisible) {
                setTitleVisibility(false);
            } else if (ratio > mRatioVisibilityTrigger && !mIsTitleVisible) {
                setTitleVisibility(true);
            }
        } else if(mStageLayoutConfig.getTitleVisibility() == StageLayoutConfig.TITLE_ANIMATE_SYNC && mTitle != null) {
            mTitle.setAlpha(DFBAnimationHelper.calculateAlphaInterpolation(ratio));

            // In sync mode the title counts as hidden from 95% collapse, and the listener fires
            // only when the flag flips across that point.
            if(ratio >= .95 && mIsTitleVisible){

                if(mToolbarListener != null) {
                    mToolbarListener.onVisibilityChanged(false);
                }

                mIsTitleVisible = false;
            }

            if (ratio < .95 && !mIsTitleVisible) {

                if(mToolbarListener != null) {
                    mToolbarListener.onVisibilityChanged(true);
                }
                mIsTitleVisible = true;
            }
        }
    }

    private void handleTitleScrimVisibility(float ratio) {
        // The scrim runs opposite to the title: in async mode it appears once the bar is at least
        // 60% collapsed and hides above that.
        if(mStageLayoutConfig.getTitleScrimVisibility() == StageLayoutConfig.TITLE_SCRIM_ANIMATE_ASYNC) {
            ratio = 1 - ratio;
            if (ratio <= mRatioVisibilityTrigger && !mIsTitleScrimVisible) {
                setTitleScrimVisibility(true);
            } else if (ratio > mRatioVisibilityTrigger && mIsTitleScrimVisible) {
                setTitleScrimVisibility(false);
            }
        } else if(mStageLayoutConfig.getTitleScrimVisibility() == StageLayoutConfig.TITLE_SCRIM_ANIMATE_SYNC &&
                  mTitleScrim != null) {

            // The scrim gets the helper's interpolation of 1 - ratio, while the title gets the
            // interpolation of the ratio itself.
            mTitleScrim.setAlpha(DFBAnimationHelper.calculateAlphaInterpolation(1 - ratio));

            // Only the flag changes here, at the same 0.95 mark the title uses; no listener is
            // involved.
            if(ratio >= .95 && mIsTitleScrimVisible){
                mIsTitleScrimVisible = false;
            }

            if (ratio < .95 && !mIsTitleScrimVisible) {
                mIsTitleScrimVisible = true;
            }
        }
    }

    private void handleTitleReplacement(float ratio){
	    if(mTitleReplacementSource == null) return;

		// Scales the text between the captured size and the toolbar title dimension by 1 - ratio,
		// which is 1 when expanded and 0 when collapsed.
		DFBAnimationHelper.setPercentageDependetTextSize(mTitleReplacementSource,
				mTitleReplacementSourceTextSize,
				mContext.getResources().getDimensionPixelSize(R.dimen.toolbarTitleSize),
				1 - ratio);
	}

    /**
     * Event that gets invoked on updating the stage ( @ {@link AppBarLayout} ) via layout resizing
	 * gets called before {@link #onStageResizing(float)}
     *
     * @param ratio
     */
    private void dispatchStageResizing(float ratio) {
        // The title, scrim and replacement are updated before the subclass hook sees the ratio.
        handleTitleVisibility(ratio);
	    handleTitleScrimVisibility(ratio);
        handleTitleReplacement(ratio);
        onStageResizing(ratio);
    }

    /**
     * Hook for subclasses, called on every offset change with the 0 to 1 ratio; it is empty by
     * default.
     */
    public void onStageResizing(float ratio) {}

    /**
     * Layout config holding the title and scrim modes. The setters return this so calls can be
     * chained, and the setFab overrides only narrow the return type.
     */
    public class StageLayoutConfig extends DFBLibLayoutConfig {
        /**
         * Title modes: -1 hidden, 0 visible with no offset handling, 1 threshold toggle, 2 alpha
         * follows the ratio. The default is 2.
         */
        public static final int TITLE_ALWAYS_HIDDEN = -1;
        public static final int TITLE_ANIMATE_ASYNC = 1;
        public static final int TITLE_ALWAYS_VISIBLE = 0;
        public static final int TITLE_ANIMATE_SYNC = 2;
        public static final int TITLE_DEFAULT = TITLE_ANIMATE_SYNC;

        /**
         * Scrim modes use the same numbers; the default, 0, keeps the scrim as laid out.
         */
        public static final int TITLE_SCRIM_ALWAYS_HIDDEN = -1;
        public static final int TITLE_SCRIM_ANIMATE_ASYNC = 1;
        public static final int TITLE_SCRIM_ALWAYS_VISIBLE = 0;
        public static final int TITLE_SCRIM_ANIMATE_SYNC = 2;
        public static final int TITLE_SCRIM_DEFAULT = TITLE_SCRIM_ALWAYS_VISIBLE;


        private int titleVisibility;
        private int titleScrimVisibility;

        public StageLayoutConfig(int layoutId) {
            super(layoutId);
            isJustToolbarLayout = false;
            titleVisibility = TITLE_DEFAULT;
            titleScrimVisibility = TITLE_SCRIM_DEFAULT;
        }

        public int getTitleVisibility() {
            return titleVisibility;
        }

        public int getTitleScrimVisibility(){
            return titleScrimVisibility;
        }

        public StageLayoutConfig setTitleVisibility(int titleVisibility) {
            this.titleVisibility = titleVisibility;
            return this;
        }

        public StageLayoutConfig setTitleScrimVisibility(int titleScrimVisibility){
            this.titleScrimVisibility = titleScrimVisibility;
            return this;
        }

        /**
         * @see DFBLibFragment.DFBLibLayoutConfig#setFab(int)
         */
        @Override
        public StageLayoutConfig setFab(int fab) {
            super.setFab(fab);
            return this;
        }

        /**
         * @see DFBLibFragment.DFBLibLayoutConfig#setFab(int, boolean)
         */
        @Override
        public StageLayoutConfig setFab(int fab, boolean buttonLocked) {
            super.setFab(fab, buttonLocked);
            return this;
        }
    }
}
