/*
 * Publisher side of a sticky index. Subscribers register and unregister, and notifySubscribers
 * passes a RecyclerView and its scroll deltas dx and dy to them.
 */
package de.galveno.egmmobil.lib.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyIndexPublisher {

    void register(StickyIndexSubscriber subscriber);

    void unregister(StickyIndexSubscriber subscriber);

    void notifySubscribers(RecyclerView recyclerView, final int dx, final int dy);
}
