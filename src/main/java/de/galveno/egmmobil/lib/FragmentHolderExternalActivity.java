/*
 * Variant of FragmentHolderActivity that sets isExternal before setup, so a fresh onCreate opens
 * no fragment from the intent.
 */
package de.galveno.egmmobil.lib;

import android.os.Bundle;

public abstract class FragmentHolderExternalActivity extends FragmentHolderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isExternal = true;
        super.onCreate(savedInstanceState);
    }
}
