/*
 * Builds pager fragments on demand from a fixed list of pages. createFragment makes the page's
 * fragment class by reflection, records the fragment under its page id, puts that id in its
 * arguments and reports it, with the page's extra, to the listener. getCount is the number of
 * pages.
 */
package io.takers.android.ui.fragments.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentPager
{

	private OnFragmentCreatedListener listener;
	private SparseArray<Fragment> fragments = new SparseArray<>();
	private ArrayList<FragmentPage> pages = new ArrayList<>();

	public FragmentPager(OnFragmentCreatedListener listener, FragmentPage... pages)
	{
		this.listener = listener;
		this.pages.addAll(Arrays.asList(pages));
	}

	public Fragment createFragment(int position)
	{
		try {
			FragmentPage page = pages.get(position);
			// newInstance needs a public no-argument constructor. Any failure, an out-of-range
			// position included, is printed and null is returned.
			Fragment f = page.getFragmentClass().newInstance();
			// A later fragment made for the same id replaces the earlier one in this map.
			fragments.put(page.getFragmentId(), f);
			Bundle arguments = new Bundle(); // attach the arguments bundle to the fragment
			arguments.putInt("extra_fragment_id", page.getFragmentId());
			f.setArguments(arguments);
			if (listener != null) {
				// The listener runs after the arguments are set, so it can add to them.
				listener.onFragmentCreated(page.getFragmentId(), f, page.getExtra());
			}
			return f;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getCount()
	{
		return pages.size();
	}


	public static interface OnFragmentCreatedListener
	{
		public void onFragmentCreated(int fragmentId, Fragment createdFragment, Object extra);
	}

}
