/*
 * Keeps a position-keyed record of the fragments the pager currently holds, so callers can reach a
 * live page and push data-change or invalidation callbacks to every live page at once.
 * instantiateItem adds a page to the record and destroyItem invalidates it and removes it, so the
 * record follows the pager's own create and destroy calls. The page count comes from the titles
 * array, so setPageTitles must be called before the pager first asks for getCount. Every page
 * fragment must implement OnFragmentDataChanged.
 */
package de.galveno.egmmobil.lib.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;

import de.galveno.egmmobil.lib.interfaces.OnFragmentDataChanged;

public abstract class SmartFragmentStatePagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
	private String[] mPageTitles;
	/**
	 * Holds only pages between instantiateItem and destroyItem; removeAll empties it without
	 * destroying any fragment.
	 */
	private SparseArray<T> mRegisteredFragments;

	/**
	 * Constructor of <code>SmartFragmentStatePagerAdapter</code>
	 *
	 * @param fragmentManager
	 */
	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		mRegisteredFragments = new SparseArray<T>();
	}

	public void setPageTitles(String[] titles) {
		this.mPageTitles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position past the end of the titles, for example 3 with two titles, falls back to the
		// base title.
		if (mPageTitles != null && position < mPageTitles.length) {
			return mPageTitles[position];
		} else {
			return super.getPageTitle(position);
		}
	}

	@SuppressWarnings({"unchecked", "RedundantCast"})
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The base class either reuses a fragment the manager still holds or creates one, and both
		// cases are recorded so getRegisteredFragment finds them.
		T fragment = (T) super.instantiateItem(container, position);

		mRegisteredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is told to invalidate before it leaves the record and the manager; a page not
		// implementing the interface throws ClassCastException here.
		OnFragmentDataChanged view = (OnFragmentDataChanged) object;
		view.onDataSetInvalidated();

		mRegisteredFragments.delete(position);
		super.destroyItem(container, position, object);
	}

	public void removeAll() {
		mRegisteredFragments.clear();
	}

	@Override
	public int getCount() {
		// One page per title: three titles give three pages.
		return mPageTitles.length;
	}

	public T getRegisteredFragment(int position) {
		return mRegisteredFragments.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		int size = mRegisteredFragments.size();
		// The live pages are notified before the base class, so they have refreshed before the
		// pager re-queries its pages.
		for (int i = 0; i < size; i++) {
			try {
				OnFragmentDataChanged view = (OnFragmentDataChanged) mRegisteredFragments.valueAt(i);
				view.onDataSetChanged();
			} catch (ClassCastException e) {
				// Rethrown with the fragment's text so the offending page can be identified.
				throw new ClassCastException(mRegisteredFragments.valueAt(i).toString() + " must implement Interface OnFragmentDataChanged");
			}
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Notifies all registered fragments that the data set has changed.
	 */
	public void notifyFragmentsDataSetChanged() {
		notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		Log.d("dfbnetmobil", "########## SmartFragmentStatePagerAdapter.notifyDataSetChanged() - " + mRegisteredFragments.size());
		int size = mRegisteredFragments.size();
		for (int i = 0; i < size; i++) {
			try {
				OnFragmentDataChanged view = (OnFragmentDataChanged) mRegisteredFragments.valueAt(i);
				view.onDataSetInvalidated();
			} catch (ClassCastException e) {
				throw new ClassCastException(mRegisteredFragments.valueAt(i).toString() + " must implement Interface OnFragmentDataChanged");
			}
		}
		// After invalidating, the pager is still told to re-query its pages through the base
		// change notification.
		super.notifyDataSetChanged();
	}
}
