/*
 * Maps each NaviItemType request either to a fragment that a callback loads or to an Intent for
 * FragmentHolderActivity, and keeps the toolbar drawer toggle in step with an up-arrow flag.
 * Requests go to whichever callback is set, in fixed order: the login callback wins, then the
 * internal callback, then the host NavigationCallback. openFragment, onBackPressed and setHomeAsUp
 * share mCurrentFragmentCode, mIsUpArrow and mIsPrevUpArrow, so the order in which they run
 * decides how the arrow is drawn. The toggle is built from the toolbar stored earlier, so
 * dispatchToolbar has to run before setDrawerLayout. The class also builds the drawer menu tree
 * from the persisted MenuItemVo list.
 */
package de.galveno.egmmobil.lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.FragmentHolderActivity;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.corona.ui.appointment.AppointmentsFragment;
import de.galveno.egmmobil.lib.corona.ui.appointment.CreateAppointmentFragment;
import de.galveno.egmmobil.lib.corona.ui.officer.avv.AvvFragment;
import de.galveno.egmmobil.lib.corona.ui.officer.report.EventsByDateFragment;
import de.galveno.egmmobil.lib.corona.ui.officer.report.ReportFragment;
import de.galveno.egmmobil.lib.corona.ui.organizer.code.CodeFragment;
import de.galveno.egmmobil.lib.corona.ui.organizer.events.EventsFragment;
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.RegistrationFragment;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.model.DFBLibMenuItem;
import de.galveno.egmmobil.lib.model.NavItemContainer;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.ui.division.DivisionListFragment;
import de.galveno.egmmobil.lib.ui.division.DivisionSearchFragment;
import de.galveno.egmmobil.lib.ui.division.DivisionTableWrapperFragment;
import de.galveno.egmmobil.lib.ui.functionary.FunctionaryIdFragment;
import de.galveno.egmmobil.lib.ui.functionary.FunctionaryIdPhotoFragment;
import de.galveno.egmmobil.lib.ui.liveticker.LivetickerHostFragment;
import de.galveno.egmmobil.lib.ui.match.MatchListFragment;
import de.galveno.egmmobil.lib.ui.match.MatchOfficialHostFragmentNew;
import de.galveno.egmmobil.lib.ui.match.MatchResultHostFragmentNew;
import de.galveno.egmmobil.lib.ui.referee.RefereeDatesHostFragment;
import de.galveno.egmmobil.lib.ui.referee.RefereeIdFragment;
import de.galveno.egmmobil.lib.ui.referee.RefereeIdPhotoFragment;
import de.galveno.egmmobil.lib.ui.user.LandingPageFragment;
import de.galveno.egmmobil.lib.ui.user.LoginFragment;
import de.galveno.egmmobil.lib.ui.user.PasswordChangeFragment;
import de.galveno.egmmobil.lib.ui.user.PasswordResetFragment;
import de.galveno.egmmobil.lib.ui.user.UserFavoritesFragment;
import de.galveno.egmmobil.lib.util.ConstantsFlavored;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;
import de.galveno.egmmobil.lib.util.MenuItemHelper;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.MenuItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages navigation of fragments and uses a {@link DFBLibApiClient.NavigationCallback} to deliver actions to the calling host application.
 */
public class FragmentNavigationManager
{

   /**
    * Interface that should be implemented by all activities that uses the {@link FragmentNavigationManager}.
    */
   public interface NavigationBaseCallback
   {
      void setSupportActionBar(final Toolbar pToolbar);

      ActionBar getSupportActionBar();

      /**
       * The host path passes openFragment's clear-backstack flag as the boolean here. The internal
       * and login paths always pass false, and may pass a null fragment for codes they do not
       * handle.
       */
      void onLoadFragment(final Fragment pFragment, final String pFragmentTag, final boolean pAddToBackStack);

      void onUnauthorized(final String pErrorMessage);

      /**
       * Lookups from this class use tags made by getFragmentTag, so fragments must be loaded under
       * those same tags to be found again.
       */
      Fragment findFragmentByTag(final String pFragmentTag);
   }

   /**
    * Interface that is an extended version of {@link NavigationBaseCallback} and is used by the corresponding login activity.
    */
   public interface NavigationLoginCallback extends NavigationBaseCallback
   {
      /**
       * openFragmentLogin puts this receiver into the LOGIN fragment's arguments under the key
       * "callback".
       */
      ResultReceiver getLoginCallback();
   }


   /**
    * Set by dispatchToolbar and handed to every new ActionBarDrawerToggle, so a toggle built
    * earlier keeps using the toolbar it was built with.
    */
   private Toolbar mToolbar = null;
   /**
    * Kept across setDrawerLayout calls, so a later call with null reuses this layout.
    */
   private DrawerLayout mDrawerLayout = null;
   private Context mContext = null;
   private ActionBarDrawerToggle mToggle = null;

   /**
    * Host callback. The host branch of openFragment needs it and also uses it for the drawer, back
    * press, fragment lookup and unauthorized dispatch.
    */
   private DFBLibApiClient.NavigationCallback mNaviCallback = null;
   /**
    * When set and no login callback is set, openFragment goes to openFragmentInternal, and
    * setCurrentFragmentCode ignores its calls.
    */
   private NavigationBaseCallback mInternalCallback = null;
   /**
    * Takes precedence over both other callbacks in dispatchToolbar and openFragment.
    */
   private NavigationLoginCallback mLoginCallback = null;

   /**
    * NONE means no page is tracked, and isCurrentPage never matches it.
    */
   private NaviItemType mCurrentFragmentCode = NaviItemType.NONE;
   /**
    * Cleared at the start of every openFragment call and set again only by certain codes;
    * setHomeAsUp reads it to choose arrow or drawer icon.
    */
   private boolean mIsUpArrow = false;
   /**
    * Remembers that the arrow was shown, so the next setHomeAsUp without the arrow animates back
    * instead of switching at once.
    */
   private boolean mIsPrevUpArrow = false;

   public FragmentNavigationManager(final Context pContext)
   {
      // The context is used for the online check, error dialogs, the holder-activity Intent,
      // persistence access and string resources.
      mContext = pContext;
   }

   public void setCallback(final DFBLibApiClient.NavigationCallback pCallback)
   {
      mNaviCallback = pCallback;
   }

   public void setInternalCallback(final NavigationBaseCallback pCallback)
   {
      mInternalCallback = pCallback;
      Util.logDebug("##### FragmentNavigationManager.setInternalCallback(" + pCallback + ")");
   }

   public void setLoginCallback(final NavigationLoginCallback pCallback)
   {
      mLoginCallback = pCallback;
      Util.logDebug("##### FragmentNavigationManager.setLoginCallback(" + pCallback + ")");
   }

   /**
    * Installs the toolbar as support action bar on the highest-priority callback that is set:
    * login, then internal, then the host callback.
    */
   public void dispatchToolbar(final Toolbar pToolbar)
   {
      mToolbar = pToolbar;
      if (mLoginCallback != null)
      {
         mLoginCallback.setSupportActionBar(mToolbar);
      }
      else if (mInternalCallback != null)
      {
         mInternalCallback.setSupportActionBar(mToolbar);
      }
      else
      {
         mNaviCallback.setSupportActionBar(mToolbar);
      }
   }

   public ActionBarDrawerToggle setDrawerLayout(final Activity pActivity, final DrawerLayout pDrawerLayout)
   {
      // Detaches the previous toggle first so repeated calls don't leave several toggles listening
      // on the same layout.
      if (mToggle != null)
      {
         mDrawerLayout.removeDrawerListener(mToggle);
      }

      if (pDrawerLayout != null)
      {
         mDrawerLayout = pDrawerLayout;
      }

      // Opening or closing the drawer rebuilds the options menu and resyncs the indicator, so menu
      // items and the icon follow the drawer state.
      mToggle = new ActionBarDrawerToggle(pActivity, mDrawerLayout, mToolbar, R.string.drawerOpen, R.string.drawerClose)
      {
         @Override
         public void onDrawerClosed(final View drawerView)
         {
            super.onDrawerClosed(drawerView);
            pActivity.invalidateOptionsMenu();
            syncState();
         }

         @Override
         public void onDrawerOpened(final View drawerView)
         {
            super.onDrawerOpened(drawerView);
            pActivity.invalidateOptionsMenu();
            syncState();
         }
      };
      mDrawerLayout.addDrawerListener(mToggle);

      // The new toggle is synced before setHomeAsUp so it starts from the drawer's real state
      // before any arrow animation runs.
      mToggle.syncState();
      setHomeAsUp();

      return mToggle;
   }

   private void setHomeAsUp()
   {
      // Always reads the action bar from the host callback, whichever callback received the
      // toolbar in dispatchToolbar.
      final ActionBar bar = mNaviCallback.getSupportActionBar();
      bar.setHomeButtonEnabled(true);
      bar.setDisplayShowTitleEnabled(false);

      // Arrow branch: starts the helper animation with true and, only when its listener fires,
      // turns off the drawer indicator and shows home-as-up. A navigation click is then forwarded
      // to the host's onBackPressed.
      if (mIsUpArrow)
      {
         mIsPrevUpArrow = true;

         DFBAnimationHelper.animateDrawerToggle(mToggle, true, new DFBAnimationHelper.AnimatorFinishedListener()
         {
            @Override
            public void onAnimationFinished()
            {
               mToggle.setDrawerIndicatorEnabled(false);
               bar.setDisplayHomeAsUpEnabled(true);
            }
         });

         mToggle.setToolbarNavigationClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(final View v)
            {
               mNaviCallback.onBackPressed();
            }
         });
      }
      else
      {
         // Leaving the arrow after it was shown: the toggle is first set at once with true, then
         // animated with false. Only after that finishes is home-as-up hidden and the drawer
         // indicator enabled again.
         if (mIsPrevUpArrow)
         {
            mIsPrevUpArrow = false;

            DFBAnimationHelper.animateDrawerToggleImmediate(mToggle, true);

            DFBAnimationHelper.animateDrawerToggle(mToggle, false, new DFBAnimationHelper.AnimatorFinishedListener()
            {
               @Override
               public void onAnimationFinished()
               {
                  bar.setDisplayHomeAsUpEnabled(false);
                  mToggle.setDrawerIndicatorEnabled(true);
               }
            });
         }
         else
         {
            // No earlier arrow, so the drawer icon is set at once without animation.
            bar.setDisplayHomeAsUpEnabled(false);
            mToggle.setDrawerIndicatorEnabled(true);
         }

         // Removing the listener lets navigation clicks go back to the toggle's own drawer
         // handling.
         mToggle.setToolbarNavigationClickListener(null);
      }
   }

   /**
    * Returns true only when a current web view page consumes the back press itself. Otherwise it
    * only updates state and returns false, so the host handles the back step.
    */
   public boolean onBackPressed()
   {
      Util.logDebug("##### FragmentNavigationManager.onBackPressed " + mCurrentFragmentCode);
      if (mCurrentFragmentCode == NaviItemType.WEBVIEW && mNaviCallback != null)
      {
         final WebViewFragment webFragment = (WebViewFragment) mNaviCallback.findFragmentByTag(getFragmentTag(NaviItemType.WEBVIEW));
         if (webFragment != null && webFragment.handleBackPressed())
            return true;
      }

      if (mIsUpArrow)
      {
         mIsPrevUpArrow = true;
         // The arrow stays on only when the current code is SPECTATORS_MANUAL_REGISTRATION.
         // Example: after CREATE_APPOINTMENT, back leaves mIsPrevUpArrow true, mIsUpArrow false,
         // and the current code unchanged.
         mIsUpArrow = mCurrentFragmentCode == NaviItemType.SPECTATORS_MANUAL_REGISTRATION;
      }
      else
      {
         // Clearing the code makes the next open of the same item build a new fragment instead of
         // taking the isCurrentPage shortcut.
         mCurrentFragmentCode = NaviItemType.NONE;
      }

      return false;
   }


   public void openDrawer()
   {
      mNaviCallback.onOpenDrawer();
   }

   /**
    * Closes the drawer.
    */
   public void closeDrawer()
   {
      mNaviCallback.onCloseDrawer();
   }

   /**
    * Only the host-mode manager records the code; instances that have an internal or login
    * callback leave it untouched.
    */
   public void setCurrentFragmentCode(final NaviItemType pItemCode)
   {
      if (mInternalCallback == null && mLoginCallback == null)
      {
         Util.logDebug("##### FragmentNavigationManager.setCurrentFragmentCode(" + pItemCode + ") old: " + mCurrentFragmentCode);
         this.mCurrentFragmentCode = pItemCode;
      }
   }

   public NaviItemType getCurrentFragementCode()
   {
      Util.logDebug("##### FragmentNavigationManager.getCurrentFragementCode = " + mCurrentFragmentCode);
      return mCurrentFragmentCode;
   }

   public boolean isUpArrow()
   {
      return mIsUpArrow;
   }

   public boolean hasBeenUpArrow()
   {
      return mIsPrevUpArrow;
   }

   /**
    * Menu entries always clear the back stack. Their secured flag, label and action go into the
    * arguments; a null item does nothing.
    */
   public void openFragment(final DFBLibMenuItem pMenuItem)
   {
      if (pMenuItem != null)
      {
         final Bundle args = new Bundle();
         args.putBoolean("menuItemActionAuth", pMenuItem.isSecured());
         args.putString("menuItemName", pMenuItem.getLabel());
         args.putString("menuItemAction", pMenuItem.getAction());
         openFragment(pMenuItem.getNaviItemType(), args, true);
      }
   }

   /**
    * In host mode LIVETICKER_DETAILS starts FragmentHolderActivity with these extras; in internal
    * mode it builds a LivetickerHostFragment from them.
    */
   public void openLiveticker(final String pMatchId, final boolean pIsFanticker)
   {
      if (pMatchId != null)
      {
         final Bundle args = new Bundle();
         args.putString("matchId", pMatchId);
         args.putBoolean("fanticker", pIsFanticker);
         openFragment(NaviItemType.LIVETICKER_DETAILS, args);
      }
   }

   /**
    * Opens a new fragment depending on the given fragmentCode without clearing the backstack.
    *
    * @param pFragmentCode Identifies the fragment which should be opened.
    * @param pExtras       An optional bundle for fragment arguments.
    */
   public void openFragment(final NaviItemType pFragmentCode, final Bundle pExtras)
   {
      // A null bundle is replaced so later code that writes into the extras never gets null.
      openFragment(pFragmentCode, pExtras == null ? new Bundle() : pExtras, false);
   }

   /**
    * Opens a new fragment depending on the given fragmentCode and ensures that it is opened as the first fragment so that the backstack is cleared.
    *
    * @param pFragmentCode Identifies the fragment which should be opened.
    * @param pExtras       An optional bundle for fragment arguments.
    */
   public void openFragmentAndClearBackstack(final NaviItemType pFragmentCode, final Bundle pExtras)
   {
      openFragment(pFragmentCode, pExtras == null ? new Bundle() : pExtras, true);
   }

   /**
    * Opens a new fragment depending on the given fragmentCode.
    *
    * @param pFragmentCode    Identifies the fragment which should be opened.
    * @param pExtras          An optional bundle for fragment arguments.
    * @param pClearBackStack  Defines whether a backstack in the FragmentManager should be reset or not.
    */
   private void openFragment(final NaviItemType pFragmentCode, final Bundle pExtras, final boolean pClearBackStack)
   {
      // Cleared before the early returns, so even a rejected or delegated call leaves the arrow
      // off unless a case below sets it.
      mIsUpArrow = false;
      Fragment fragment;

      if (pFragmentCode == null)
      {
         Util.logWarn("##### FragmentNavigationManager.openFragment - fragment code is null (e.g. BFV Group Entry)!");
         return;
      }

      if (mNaviCallback == null)
      {
         Util.logWarn("##### FragmentNavigationManager.openFragment(" + pFragmentCode + ") - NO callback set!");
         return;
      }

      // Login and internal modes take over entirely. They skip current-page detection,
      // current-code tracking and closing the drawer.
      if (mLoginCallback != null)
      {
         openFragmentLogin(pFragmentCode, pExtras);
         return;
      }

      if (mInternalCallback != null)
      {
         openFragmentInternal(pFragmentCode, pExtras);
         return;
      }

      Util.logDebug("##### FragmentNavigationManager.openFragment(" + pFragmentCode + ")");

      // Opening the page already shown creates no fragment. The web view reloads with the new
      // extras, the functionary card asks its backend again, other codes only close the drawer.
      if (isCurrentPage(pFragmentCode))
      {
         if (pFragmentCode == NaviItemType.WEBVIEW)
         {
            pExtras.putSerializable("webUrl", NaviItemType.WEBVIEW);
            final WebViewFragment webFragment = (WebViewFragment) mNaviCallback.findFragmentByTag(getFragmentTag(NaviItemType.WEBVIEW));
            if (webFragment != null)
               webFragment.reloadData(pExtras, true);
         }
         else if (pFragmentCode == NaviItemType.FUNCTIONARY_ID)
         {
            final FunctionaryIdFragment idFragment = (FunctionaryIdFragment) mNaviCallback.findFragmentByTag(getFragmentTag(NaviItemType.FUNCTIONARY_ID));
            if (idFragment != null)
               idFragment.requestFunctionaryCardDataFromBackend();
         }
         closeDrawer();
         return;
      }

      switch (pFragmentCode)
      {
         // No break here: COMPETITION_MATCHES turns the arrow on and then creates the same
         // MatchListFragment as the next three codes.
         case COMPETITION_MATCHES:
            mIsUpArrow = true;
         case TEAM_MATCHES:
         case MATCHOFFICIALS_TICKER_MATCHES:
         case MATCHOFFICIALS_MATCHES:
            fragment = MatchListFragment.newInstance(pFragmentCode, pExtras);
            break;

         case TEAM_TABLE_DIVISIONLIST:
         case COMPETITION_TABLE_DIVISIONLIST:
         case COMPETITION_MATCHES_DIVISIONLIST:
            fragment = DivisionListFragment.newInstance(pFragmentCode);
            break;

         case TEAM_FAVORITES:
         case COMPETITION_FAVORITES:
            fragment = UserFavoritesFragment.newInstance(pFragmentCode);
            break;

         case REFEREE_DATES:
            fragment = RefereeDatesHostFragment.newInstance();
            break;

         case SPECTATORS_REGISTRATION_MATCH_LIST:
            fragment = EventsFragment.newInstance();
            break;
         case SPECTATORS_CODE_SCANNER:
            fragment = CodeFragment.newInstance();
            mIsUpArrow = true;
            break;
         case SPECTATORS_MANUAL_REGISTRATION:
            fragment = RegistrationFragment.newInstance();
            mIsUpArrow = true;
            break;
         case SPECTATORS_EVALUATION_MATCH_LIST:
            fragment = EventsByDateFragment.newInstance();
            break;
         case SPECTATORS_EVALUATION_REPORT:
            fragment = ReportFragment.newInstance();
            mIsUpArrow = true;
            break;
         case SPECTATORS_ADMINISTRATION:
            fragment = AvvFragment.newInstance();
            break;
         case APPOINTMENTS:
            fragment = AppointmentsFragment.newInstance();
            break;
         case CREATE_APPOINTMENT:
            // The create and edit cases build the same fragment class and differ only in the int
            // passed.
            fragment = CreateAppointmentFragment.newInstance(1);
            mIsUpArrow = true;
            break;
         case EDIT_APPOINTMENT:
            fragment = CreateAppointmentFragment.newInstance(2);
            mIsUpArrow = true;
            break;

         case AGB:
         case WEBVIEW:
            // Offline, no fragment is created and an error dialog is shown. The code is not
            // recorded as current below, but the drawer still closes.
            if (Util.isOnline(mContext))
            {
               fragment = WebViewFragment.newInstance(pFragmentCode, pExtras);
            }
            else
            {
               fragment = null;
               final DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(mContext);
               builder.setCancelable(false);
               builder.showError(R.string.errorNoConnectionAvailable);
            }
            break;

         case REFEREE_ID:
            fragment = RefereeIdFragment.newInstance(pFragmentCode, pExtras);
            break;
         case REFEREE_ID_PHOTO:
            fragment = RefereeIdPhotoFragment.newInstance(pFragmentCode, pExtras);
            break;
         case FUNCTIONARY_ID:
            fragment = FunctionaryIdFragment.newInstance(pFragmentCode, pExtras);
            break;
         case FUNCTIONARY_ID_PHOTO:
            fragment = FunctionaryIdPhotoFragment.newInstance(pExtras);
            break;

         // These codes open in a separate FragmentHolderActivity that gets the code under
         // "selectedFragmentCode". The current code is left unchanged and nothing is loaded here.
         case RESULT_REPORT_DETAILS:
         case LIVETICKER_DETAILS:
         case DIVISION_SEARCH:
         case TEAM_TABLE:
         case COMPETITION_TABLE:
         case REFEREE_MATCH_DETAILS:
            final Intent intent = new Intent(mContext, FragmentHolderActivity.class);
            pExtras.putSerializable("selectedFragmentCode", pFragmentCode);
            intent.putExtras(pExtras);
            mNaviCallback.onStartActivity(intent);
            closeDrawer(); // close the drawer immediately because there is no extra fragment
            return;

         default:
            // The landing page covers every code not listed above, including NONE.
            fragment = LandingPageFragment.newInstance();
            break;
      }

      // Keep track of current fragment code
      if (fragment != null)
         mCurrentFragmentCode = pFragmentCode;

      // The drawer closes even when no fragment was built, for example after the offline error
      // dialog.
      closeDrawer();

      if (fragment != null)
      {
         // Loads the fragment under the tag from getFragmentTag, so onBackPressed and the
         // current-page shortcut can look it up again.
         mNaviCallback.onLoadFragment(fragment, getFragmentTag(pFragmentCode), pClearBackStack);
      }
   }

   /**
    * Opens a new internal fragment depending on the given fragmentCode.
    *
    * @param pFragmentCode Identifies the fragment which should be opened.
    * @param pExtras       An optional bundle for fragment arguments.
    */
   private void openFragmentInternal(final NaviItemType pFragmentCode, final Bundle pExtras)
   {
      // Handles only codes used inside a holder activity. Any other code, or a web view while
      // offline, sends a null fragment to the callback; the drawer and current code are not
      // touched.
      Util.logDebug("##### FragmentNavigationManager.openFragmentInternal(" + pFragmentCode + ")");

      Fragment fragment;

      switch (pFragmentCode)
      {
         case TEAM_FAVORITES:
         case DIVISION_SEARCH_RESULTS:
            fragment = UserFavoritesFragment.newInstance(pFragmentCode);
            break;

         case DIVISION_SEARCH:
            fragment = DivisionSearchFragment.newInstance();
            break;

         case COMPETITION_TABLE:
         case TEAM_TABLE:
            fragment = DivisionTableWrapperFragment.newInstance(pExtras);
            break;

         case LIVETICKER_DETAILS:
            fragment = LivetickerHostFragment.newInstance(pExtras);
            break;

         case RESULT_REPORT_DETAILS:
            fragment = MatchResultHostFragmentNew.newInstance(pExtras);
            break;

         case REFEREE_MATCH_DETAILS:
            fragment = MatchOfficialHostFragmentNew.newInstance(pExtras);
            break;

         case WEBVIEW:
            if (Util.isOnline(mContext))
            {
               fragment = WebViewFragment.newInstance(pFragmentCode, pExtras);
            }
            else
            {
               fragment = null;
               final DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(mContext);
               builder.setCancelable(false);
               builder.showError(R.string.errorNoConnectionAvailable);
            }
            break;

         default:
            fragment = null;
            break;
      }

      mInternalCallback.onLoadFragment(fragment, getFragmentTag(pFragmentCode), false);
   }

   /**
    * Opens a new login fragment depending on the given fragmentCode.
    *
    * @param pFragmentCode Identifies the fragment which should be opened.
    * @param pExtras       An optional bundle for fragment arguments.
    */
   private void openFragmentLogin(final NaviItemType pFragmentCode, final Bundle pExtras)
   {
      // Only LOGIN, PASSWORD_CHANGE and PASSWORD_RESET build a fragment; any other code sends a
      // null fragment to the login callback.
      Util.logDebug("##### FragmentNavigationManager.openFragmentLogin(" + pFragmentCode + ")");

      Fragment fragment;

      switch (pFragmentCode)
      {
         case LOGIN:
            // Writing into pExtras changes the caller's bundle, so the receiver stays in it after
            // this call.
            pExtras.putParcelable("callback", mLoginCallback.getLoginCallback());
            fragment = LoginFragment.newInstance(pExtras);
            break;

         case PASSWORD_CHANGE:
            fragment = PasswordChangeFragment.newInstance(pExtras);
            break;

         case PASSWORD_RESET:
            fragment = PasswordResetFragment.newInstance(pExtras);
            break;

         default:
            fragment = null;
            break;
      }

      mLoginCallback.onLoadFragment(fragment, getFragmentTag(pFragmentCode), false);
   }

   private boolean isCurrentPage(final NaviItemType itemType)
   {
      // Example: with current code TEAM_MATCHES, opening TEAM_MATCHES again gives true and takes
      // the reload path, while opening APPOINTMENTS gives false.
      return ((mCurrentFragmentCode != NaviItemType.NONE && Util.compare(mCurrentFragmentCode, itemType)));
   }

   /**
    * Forwards an unauthorized error to the navigation callback, if one is set.
    *
    * @param pErrorMessage The error message to pass on.
    */
   public void dispatchUnauthorized(final String pErrorMessage)
   {
      if (mNaviCallback != null)
      {
         mNaviCallback.onUnauthorized(pErrorMessage);
      }
   }

   /**
    * Calculates the fragment tag for a given fragment code.
    *
    * @param pFragmentCode Identifies the fragment for which you need the tag.
    * @return              The tag required by the FragmentManager.
    */
   public String getFragmentTag(final NaviItemType pFragmentCode)
   {
      // Concatenates the prefix with the code's string form; a null code yields "fragment_null".
      return "fragment_" + pFragmentCode;
   }

   /**
    * Checks whether a fragment tag handles the same fragment code.
    *
    * @param pFragmentTag The FragmentManager tag.
    * @param pFragmentCode Identifies the fragment for which you need the tag.
    * @return              True if the tag belongs to the fragment code, false otherwise.
    */
   public boolean isFragmentTag(final String pFragmentTag, NaviItemType pFragmentCode)
   {
      return Util.compare(pFragmentTag, getFragmentTag(pFragmentCode));
   }


   public List<DFBLibMenuItem> getMenuItemsList()
   {
      // Top-level items get 0 as inherited drawable, so top-level URL items not found in NAV_ITEMS
      // get drawable 0.
      final List<MenuItemVo> menuItems = PersistenceFacadeFactory.getInstance(mContext).loadMenuItemList();
      return createMenuItems(menuItems, 0);
   }

   /**
    * Builds the list recursively. drawable is the parent group's icon and is used only for URL
    * items that fall back to a generic WEBVIEW entry. Null or empty data gives an empty list, and
    * null entries are skipped.
    */
   private List<DFBLibMenuItem> createMenuItems(final List<MenuItemVo> data, final int drawable)
   {
      final List<DFBLibMenuItem> menuItems = new ArrayList<>();

      if (data == null || data.isEmpty())
      {
         return menuItems;
      }

      String action;
      NavItemContainer navItem;

      for (int i = 0; i < data.size(); i ++)
      {
         final MenuItemVo menuItemVo = data.get(i);
         if (menuItemVo == null)
         {
            continue;
         }

         navItem = null;

         action = menuItemVo.getAction();

         if (MenuItemHelper.isValidGroupItem(menuItemVo))
         {
            // A group is shown only if its action is a known group or it has valid URL children;
            // otherwise it and its subtree are dropped.
            final boolean addMenuItem = (ConstantsFlavored.NAV_ITEM_GROUPS.containsKey(action) || MenuItemHelper.hasValidUrlChildren(menuItemVo));
            if (addMenuItem)
            {
               // Known groups use their configured icon, others the star. That icon is passed down
               // and becomes the fallback for URL children.
               final int newDrawable = ConstantsFlavored.NAV_ITEM_GROUPS.containsKey(action) ? ConstantsFlavored.NAV_ITEM_GROUPS.get(action).getIcon() : R.drawable.ic_star;
               final DFBLibMenuItem menuGroupItem = new DFBLibMenuItem(menuItemVo.getName(), newDrawable);
               menuGroupItem.addChildren(createMenuItems(menuItemVo.getChildren(), newDrawable));
               menuGroupItem.setLabel(menuItemVo.getName());
               menuItems.add(menuGroupItem);
            }
         }
         else if (MenuItemHelper.isValidActionItem(menuItemVo))
         {
            // An action with no NAV_ITEMS entry yields null, so that menu entry is left out.
            navItem = ConstantsFlavored.NAV_ITEMS.get(action);
         }
         else if (MenuItemHelper.isValidUrlItem(menuItemVo))
         {
            // A URL item with no known action falls back to a generic WEBVIEW container with the
            // inherited drawable.
            navItem = ConstantsFlavored.NAV_ITEMS.containsKey(action) ?
                  ConstantsFlavored.NAV_ITEMS.get(action) :
                  NavItemContainer.create(NaviItemType.WEBVIEW, drawable);
         }

         if (navItem != null)
         {
            final DFBLibMenuItem menuItem = new DFBLibMenuItem(menuItemVo, navItem);
            menuItem.setMenuItem(menuItemVo);
            menuItems.add(menuItem);

            // the referee id card gets an additional photo entry right after it
            if (action.equals("appdfbnet://refereeIdCard"))
            {
               final NavItemContainer photoNavItem = ConstantsFlavored.NAV_ITEMS.get("appdfbnet://refereeIdCardPhoto");
               // The extra photo entry reuses the id card's action but takes its label from the
               // refereeIdCardPhoto string and its container from the photo NAV_ITEMS entry.
               final MenuItemVo photoMenuItemVo = new MenuItemVo(99, mContext.getResources().getString(R.string.refereeIdCardPhoto), false, action);
               final DFBLibMenuItem photoMenuItem = new DFBLibMenuItem(photoMenuItemVo, photoNavItem);
               photoMenuItem.setMenuItem(photoMenuItemVo);
               menuItems.add(photoMenuItem);
            }
         }
      }

      return menuItems;
   }
}
