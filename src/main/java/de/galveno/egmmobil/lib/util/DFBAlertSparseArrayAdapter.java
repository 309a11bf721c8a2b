package de.galveno.egmmobil.lib.util;

import android.content.Context;
import android.util.SparseArray;

/**
 * Dialog list adapter over a SparseArray of texts: the rows of DFBAlertArrayAdapterWithIcons
 * without icons. A row position is the array index, and a row's id is its key.
 */
public class DFBAlertSparseArrayAdapter extends DFBAlertArrayAdapterWithIcons {

    private SparseArray<String> mItems;

    public DFBAlertSparseArrayAdapter(Context context, SparseArray<String> items) {
        super(context);
        mItems = items;

        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.valueAt(i);
        }
        setItems(texts);
    }

    @Override
    public long getItemId(int position) {
        return mItems.keyAt(position);
    }
}
