/*
 * Holds what a pager needs to build one page: the fragment class, an id under which the fragment
 * is tracked, and an extra object passed to the creation listener. The short constructor gives no
 * extra and zero flags.
 */
package io.takers.android.ui.fragments.pager;

import android.support.v4.app.Fragment;

public class FragmentPage
{

	private int fragmentId;
	private int position;
	private Class<? extends Fragment> fragmentClass;
	private Object extra;
	private int flags;


	public FragmentPage(Class<? extends Fragment> fragmentClass, int fragmentId, int position)
	{
		this(fragmentClass, fragmentId, null, position, 0);
	}

	public FragmentPage(Class<? extends Fragment> fragmentClass, int fragmentId, Object extra, int position, int flags)
	{
		this.fragmentClass = fragmentClass;
		this.position = position;
		this.flags = flags;
		this.extra = extra;
		this.fragmentId = fragmentId;
	}

	public Class<? extends Fragment> getFragmentClass()
	{
		return fragmentClass;
	}

	public int getFragmentId()
	{
		return fragmentId;
	}

	public Object getExtra()
	{
		return extra;
	}

}
