/*
 * Coordinator behavior for a floating action button that hides it when touch scrolling moves
 * content down and shows it when scrolling back up. It also follows an AppBarLayout dependency: an
 * offset listener classifies the bar as expanding, expanded, collapsing, collapsed or idle, and
 * later dependency changes hide the FAB for the collapsing states and show it for the expanding
 * ones. Show and hide run scale and alpha animations, with mAnimState and mIsFABVisible tracking
 * current and pending state so repeated requests are ignored. A lock flag blocks showing but not
 * hiding.
 */
package de.galveno.egmmobil.lib.ui.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * App bar direction values, set by the offset listener and read in onDependentViewChanged.
     */
    private static final int TYPE_EXPANDING = 1;
    private static final int TYPE_EXPANDET = 2;
    private static final int TYPE_IDLE = 0;
    private static final int TYPE_COLLAPSING = -1;
    private static final int TYPE_COLLAPSED = -2;

    static final int ANIM_STATE_NONE = 0;
    static final int ANIM_STATE_HIDING = 1;
    static final int ANIM_STATE_SHOWING = 2;

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    private int mAnimState = ANIM_STATE_NONE;

    /**
     * Changed only when an animation ends, so during an animation it still holds the old
     * visibility; initFABVisibility syncs it with the real view.
     */
    private boolean mIsFABVisible = true;

    private boolean mIsFABLocked = false;
    private boolean mIsAppBarLayoutListenerSet = false;

    private int mLastAppBarOffset = 0;
    /**
     * Starts as expanded, so the app bar does not hide the FAB before any offset arrives.
     */
    private int mLastAppBarSrollType = TYPE_EXPANDET;

    public ScrollAwareFABBehavior() {
        super();
    }

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFABLocked(boolean locked){
        this.mIsFABLocked = locked;
    }

    public boolean isFABLocked(){
        return this.mIsFABLocked;
    }

    public void initFABVisibility(FloatingActionButton fab){
        mIsFABVisible = (fab.getVisibility() == View.VISIBLE);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        boolean isVerticalScroll = false;
        // Only a purely vertical axis counts; combined axes fall through to the superclass answer.
        if(axes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            isVerticalScroll = true;
        }else{
            isVerticalScroll = false;
        }

        boolean superCall = super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);

        // Vertical touch scrolls are always accepted so onNestedScroll receives them; non-touch
        // (fling) scrolls defer to the superclass.
        if (type == ViewCompat.TYPE_TOUCH) {
            return (isVerticalScroll) ? true : superCall;
        }else{
            return superCall;
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Only touch scrolls toggle the FAB; positive dyConsumed means the content moved down.
        if (type == ViewCompat.TYPE_TOUCH) {
            if (dyConsumed > 0 && mIsFABVisible) {
                // User scrolled down and the FAB is currently visible -> hide the FAB

                hideFab(child);
            } else if (dyConsumed < 0 && ! mIsFABVisible) {
                // User scrolled up and the FAB is currently not visible -> show the FAB

                showFab(child);
            }
        }
    }

    // Check if a dependent view has been found
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // A RecyclerView dependency is passed on to the superclass in onDependentViewChanged.
        return dependency instanceof AppBarLayout || dependency instanceof RecyclerView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, final FloatingActionButton child, View dependency) {


        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) dependency;

            // Check if the AppBarLayout has already set a OnOffsetChangedListener
            if (!mIsAppBarLayoutListenerSet) {
                mIsAppBarLayoutListenerSet = true;
                appBarLayout.addOnOffsetChangedListener(mAppBarOffsetChangedListener);
            }

            // The direction comes from the last offset callback, so it reflects the most recent
            // app bar movement rather than this change alone.
            if(mIsFABVisible && (mLastAppBarSrollType == TYPE_COLLAPSING || mLastAppBarSrollType == TYPE_COLLAPSED)){
                hideFab(child);
                return false;
            }

            if(!mIsFABVisible && (mLastAppBarSrollType == TYPE_EXPANDING || mLastAppBarSrollType == TYPE_EXPANDET)){
                showFab(child);
            }

            return false;
        }


        return super.onDependentViewChanged(parent, child, dependency);
    }

    public synchronized void hideFab(final FloatingActionButton child){
        if (isOrWillBeHidden()) {
            return ;
        }

        // Hide Fab
        child.animate().cancel();

        // When the FAB cannot be animated, the method returns without changing its visibility or
        // state.
        if (shouldAnimateVisibilityChange(child)) {
            mAnimState = ANIM_STATE_HIDING;
            child.animate().setStartDelay(100).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(200L).setInterpolator(INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimState = ANIM_STATE_NONE;
                    mIsFABVisible = false;
                    // INVISIBLE keeps the FAB's layout space while hiding it.
                    child.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public synchronized void showFab(FloatingActionButton child){
        // A locked FAB is never shown, but hideFab ignores the lock.
        if(isOrWillBeShown() || mIsFABLocked){
            return;
        }

        // Show Fab
        child.animate().cancel();

        if (shouldAnimateVisibilityChange(child)) {
            mAnimState = ANIM_STATE_SHOWING;

            // An invisible FAB is shrunk to zero scale and alpha first, so the animation grows it
            // from nothing.
            if (child.getVisibility() != View.VISIBLE) {
                // If the view isn't visible currently, we'll animate it from zero size
                child.setScaleX(0F);
                child.setScaleY(0F);
                child.setAlpha(0F);
                child.setVisibility(View.VISIBLE);
            }

            child.animate().setStartDelay(100).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(200L).setInterpolator(INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimState = ANIM_STATE_NONE;
                    mIsFABVisible = true;
                }
            });
        }
    }

    private boolean shouldAnimateVisibilityChange(FloatingActionButton child) {
        // Animations need a laid-out view outside the layout editor.
        return ViewCompat.isLaidOut(child) && !child.isInEditMode();
    }

    private boolean isOrWillBeHidden() {
        // Example: visible and idle gives NONE != HIDING, so not hidden and hiding proceeds;
        // invisible and idle gives NONE != SHOWING, so already hidden.
        return mIsFABVisible ? mAnimState == ANIM_STATE_HIDING : mAnimState != ANIM_STATE_SHOWING;
    }

    private boolean isOrWillBeShown() {
        // Mirror of the check above: visible and idle counts as shown, invisible only while a show
        // animation runs.
        return !mIsFABVisible ? mAnimState == ANIM_STATE_SHOWING : mAnimState != ANIM_STATE_HIDING;
    }

    /**
     * Tracks the scroll direction of the {@link AppBarLayout} from its offset changes.
     */
    private AppBarLayout.OnOffsetChangedListener mAppBarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // Offset 0 is fully expanded and grows more negative as the bar collapses; with range
            // 200, -200 is COLLAPSED, -50 after -20 is COLLAPSING and -20 after -50 is EXPANDING.
            if(verticalOffset == 0){
                mLastAppBarSrollType = TYPE_EXPANDET;
            }else if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
                mLastAppBarSrollType = TYPE_COLLAPSED;
            }else if(verticalOffset < mLastAppBarOffset){
                mLastAppBarSrollType = TYPE_COLLAPSING;
            }else if(verticalOffset > mLastAppBarOffset){
                mLastAppBarSrollType = TYPE_EXPANDING;
            }else if(verticalOffset == mLastAppBarOffset){
                mLastAppBarSrollType = TYPE_IDLE;
            }

            mLastAppBarOffset = verticalOffset;

        }
    };
}
