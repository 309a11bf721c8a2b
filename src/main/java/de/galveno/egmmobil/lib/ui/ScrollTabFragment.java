/*
 * Abstract base fragment for tabbed pages that joins the data-change and shared-FAB interfaces,
 * reports no floating action button by default and ignores any button handed to it.
 */
package de.galveno.egmmobil.lib.ui;

import android.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.galveno.egmmobil.lib.interfaces.OnFragmentDataChanged;
import de.galveno.egmmobil.lib.interfaces.SharedFabInterface;

public abstract class ScrollTabFragment extends Fragment implements OnFragmentDataChanged, SharedFabInterface
{
   @Override
   public boolean isFloatingActionButtonAvailable()
   {
      return false;
   }

   @Override
   public void setFloatingActionButton(final FloatingActionButton fab)
   {

   }
}
