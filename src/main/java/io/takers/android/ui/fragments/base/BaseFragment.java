package io.takers.android.ui.fragments.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;

/**
 * Base for fragments that track visibility from both the pager's user-visible hint and the
 * resume/pause lifecycle, and expose it through the prepareVisible, onVisible and onInvisible
 * hooks.
 */
public abstract class BaseFragment extends Fragment
{

	protected boolean visible = false;
	protected BaseFragment self = this;


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// A hint can arrive before the view exists, and then it is treated as invisible.
		// prepareVisible runs before onVisible, so subclasses reset their state before showing it.
		if (getView() != null && isVisibleToUser) {
			visible = true;
			prepareVisible(false);
			onVisible(true);
		} else {
			visible = false;
			onInvisible();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		// The request code also travels inside the intent as the "requestCode" extra, so the
		// started activity can read it.
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// isShown is false when the view or one of its ancestors is not VISIBLE, so a resumed but
		// hidden page gets no onVisible call. A pager keeps its neighbour pages VISIBLE, so the
		// user-visible hint tells them from the page the user sees.
		if (getView().isShown() && getUserVisibleHint())
		{
			visible = true;
			onVisible(false);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Called on every pause, whether or not the fragment was visible.
		onInvisible();
	}

	@Override
	public void onStop()
	{
		// Requests are cancelled through App before the stop completes.
		App.cancelRequests(this);
		super.onStop();
	}

	public View findView(int viewId)
	{
		// Searches the whole activity layout rather than only this fragment's view, and needs an
		// attached activity.
		return getActivity().findViewById(viewId);
	}

	///////////////////////////////// Init //////////////////////////////////

	public void prepareVisible(boolean isRefreshed)
	{
	}

	public void onVisible(boolean isRefreshed)
	{
	}

	public void onInvisible()
	{
	}

	///////////////////////////////// Methods //////////////////////////////////

	protected void showProgress()
	{
		AppUtils.showProgressDefault(getActivity());
	}

	protected void dismissProgress()
	{
		AppUtils.dismissProgress();
	}

}
