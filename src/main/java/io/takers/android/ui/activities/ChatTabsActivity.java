package io.takers.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import io.takers.android.R;
import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.ui.fragments.ChatsFragment;
import io.takers.android.ui.fragments.FollowingFragment;
import io.takers.android.ui.fragments.GiftsFragment;
import io.takers.android.ui.fragments.InvitesFragment;
import io.takers.android.ui.fragments.base.BaseFragment;
import io.takers.android.ui.fragments.pager.FragmentPage;
import io.takers.android.ui.fragments.pager.FragmentPager;

/**
 * Chats, squad invites, following and gifts in one pager, with an unread count on the tabs that
 * have one. Page ids equal positions.
 */
public class ChatTabsActivity extends BaseActivity implements FragmentPager.OnFragmentCreatedListener
{
	private static final int[] TABS = { R.id.tab_chats, R.id.tab_invites, R.id.tab_following, R.id.tab_gifts };

	ViewPager pager;
	FragmentPager fragmentPager;
	SparseArray<BaseFragment> fragments = new SparseArray<>();
	boolean firstPageLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tabs);

		fragmentPager = new FragmentPager(this,
				new FragmentPage(ChatsFragment.class, 0, 0),
				new FragmentPage(InvitesFragment.class, 1, 1),
				new FragmentPage(FollowingFragment.class, 2, 2),
				new FragmentPage(GiftsFragment.class, 3, 3));

		pager = findViewById(R.id.chat_pager);
		// Every page is kept, so a page gets its visible hint only once its view exists.
		pager.setOffscreenPageLimit(fragmentPager.getCount() - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				return fragmentPager.createFragment(position);
			}

			@Override
			public int getCount()
			{
				return fragmentPager.getCount();
			}

			@Override
			public void finishUpdate(ViewGroup container)
			{
				super.finishUpdate(container);
				// The first page is hinted visible before its view exists, so it is loaded here.
				if (!firstPageLoaded) {
					firstPageLoaded = true;
					pager.post(() -> fragments.get(pager.getCurrentItem()).prepareVisible(false));
				}
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectTab(position);
			}
		});

		for (int i = 0; i < TABS.length; i++) {
			final int position = i;
			findViewById(TABS[i]).setOnClickListener(v -> pager.setCurrentItem(position));
		}
		selectTab(0);
		refreshUnreadCounts();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Back in front (the first start loads through finishUpdate), the visible page and the
		// tab counts are read again from the server.
		if (!firstPageLoaded)
			return;
		fragments.get(pager.getCurrentItem()).prepareVisible(false);
		new UserEntityRequest((url, user, status) -> {
			AppPreferences.setUser((UserEntity) user, true);
			refreshUnreadCounts();
		}, null).setIncludeCounts(true).setUserId(AppPreferences.getUserId()).execute(this);
	}

	@Override
	public void onFragmentCreated(int fragmentId, Fragment createdFragment, Object extra)
	{
		fragments.put(fragmentId, (BaseFragment) createdFragment);
	}

	private void selectTab(int position)
	{
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setAlpha(i == position ? 1f : 0.5f);
		}
	}

	/**
	 * Called by ChatSocket, also from outside the UI thread, after it changed the counts.
	 */
	public void refreshUnreadCounts()
	{
		runOnUiThread(() -> {
			UserEntity user = AppPreferences.getUser();
			setCountBadge(R.id.badge_chats, user.unreadMessages);
			setCountBadge(R.id.badge_invites, user.unreadNotifications);
			setCountBadge(R.id.badge_gifts, user.unreadGifts);
		});
	}
}
