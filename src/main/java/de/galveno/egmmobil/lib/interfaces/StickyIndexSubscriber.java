/*
 * Counterpart of StickyIndexPublisher that receives the RecyclerView with a float indexer position
 * and target Y.
 */
package de.galveno.egmmobil.lib.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyIndexSubscriber {

    void update(RecyclerView recyclerView, float positionOfIndexer, float targetY);
}
