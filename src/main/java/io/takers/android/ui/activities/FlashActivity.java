/*
 * Fetches flash notices and, when any arrive, plays a sound and opens this screen to page through
 * them, one badge per page. The static requestInFlight latch is shared between the static launcher
 * and the activity instance. The launcher sets it before each request. It is cleared again on an
 * error, on an empty reply, or when the opened activity is destroyed. The activity reads the
 * notices from its intent and feeds them to a ViewPager. Its previous and next buttons move one
 * page at a time, and their visibility follows the pager position.
 */
package io.takers.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.connectivity.UserFlashNoticesRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.BadgeEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.FlashNoticeEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.FlashNoticesArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

public class FlashActivity extends BaseActivity
{
	/** Latch which won't allow multiple requests to be executed simultaneously. */
	static boolean requestInFlight;

	private NoticePagerAdapter pagerAdapter;
	private ViewPager pager;
	
	/**
	 * Calls are dropped both while a request is pending and while a FlashActivity opened by an
	 * earlier call is still alive, because a non-empty reply leaves the latch set until onDestroy.
	 */
	public static void showFlashNotices(BaseActivity activity, String userId){
		if(!requestInFlight){
			requestInFlight = true;
		new UserFlashNoticesRequest(new ServerSuccessListener()
		{@Override public void onSuccessResponse(String response, JsonEntity replyEntity, int requestId)
			{ onNoticesLoaded(response, (FlashNoticesArray) replyEntity, requestId); }
			public void onNoticesLoaded(String response, FlashNoticesArray reply, int requestId){
				// An empty reply clears the latch here, because no activity is started that would
				// clear it in onDestroy.
				if(!AppUtils.isEmpty(reply.flashNoticeEntities)){
					AppUtils.createPlayer(activity, R.raw.game_achievement);
					Intent intent = new Intent(activity, FlashActivity.class)
					.putExtra("extra_items_array", reply).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				} else
					requestInFlight = false;
			}
		},
		new ServerErrorListener(){
			// Clearing the latch on failure lets a later call try again.
			@Override public void onErrorResponse(ServerRequestError error){
				requestInFlight = false;
		}})
		.execute(activity);
		}
	}
	
	/**
	 * After notices were shown, this is where the latch is released. The close button reaches it
	 * through finish().
	 */
	@Override protected void onDestroy(){
		super.onDestroy();
		requestInFlight = false;
	}


	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flash);
		// The array comes from the extra set in showFlashNotices. Its flashNoticeEntities must be
		// non-null, because NoticePagerAdapter's constructor passes them to Collections.addAll.
		FlashNoticesArray notices = (FlashNoticesArray) getIntent().getSerializableExtra("extra_items_array");
		
		findViewById(R.id.button_close).setOnClickListener((view) -> onCloseClick(view));
		
		pagerAdapter = new NoticePagerAdapter(notices.flashNoticeEntities);
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
		// The pager starts on its first page, so the previous button stays hidden until the pager
		// moves.
		setInvisible(R.id.flash_button_prev);

		findViewById(R.id.flash_button_prev).setOnClickListener((view) -> onPreviousClick(view));
		findViewById(R.id.flash_button_next).setOnClickListener((view) -> onNextClick(view));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override public void onPageScrollStateChanged(int state){}

			@Override public void onPageSelected(int position){}

			// Visibility is recomputed on each scroll callback. With 3 pages, position 0 hides
			// previous and shows next, and position 2 (count − 1) shows previous and hides next.
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
				setViewVisible(R.id.flash_button_prev, position > 0);
				setViewVisible(R.id.flash_button_next, position < pagerAdapter.getCount() - 1);
			}
		});
	}
	
	private void onCloseClick(View v){
		finish();
	}

	private void onPreviousClick(View v){
		// The guard keeps the index from going below the first page.
		if(pager.getCurrentItem() > 0){
			pager.setCurrentItem(pager.getCurrentItem() - 1, true);
		}
	}

	private void onNextClick(View v){
		if(pager.getCurrentItem() < pagerAdapter.getCount()){
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		}
	}

	class NoticePagerAdapter extends PagerAdapter
	{
		/**
		 * The inflater is fetched from the activity when the adapter is built and is then reused
		 * for every page.
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private ArrayList<FlashNoticeEntity> notices = new ArrayList<>();

		public NoticePagerAdapter(FlashNoticeEntity[] items){
			Collections.addAll(notices, items);
		}

		@Override public int getCount(){ return notices.size(); }

		/**
		 * Each page's key is its own view, because instantiateItem returns the inflated view, so
		 * an identity check pairs them.
		 */
		@Override public boolean isViewFromObject(View view, Object object){ return view == object; }

		@Override public Object instantiateItem(ViewGroup container, int position){
			View itemView = inflater.inflate(R.layout.flash_pager_item, container, false);

			TextView nameText = itemView.findViewById(R.id.badge_name);
			TextView typeText = itemView.findViewById(R.id.badge_type);
			TextView coinsText = itemView.findViewById(R.id.badge_coins);
			TextView gemsText = itemView.findViewById(R.id.badge_gems);
			TextView pointsText = itemView.findViewById(R.id.badge_points);
			TextView countryMonthText = itemView.findViewById(R.id.badge_country_month);
			TextView descriptionText = itemView.findViewById(R.id.badge_description);

			ImageView imageView = itemView.findViewById(R.id.badge_image);

			// A notice without a badge still adds its inflated page, keeping the layout's default
			// content.
			BadgeEntity badge = notices.get(position).badge;
			if(badge != null) {
				nameText.setText(badge.name);
				typeText.setText(getString(R.string.achievement));
				setCountText(coinsText, badge.coins);
				setCountText(gemsText, badge.gems);
				setCountText(pointsText, badge.points);
				// The country/month line is hidden only when both values are empty. If either is
				// set, badge.getCountryMonth formats the text.
				if (AppUtils.isEmpty((Object) badge.country) && AppUtils.isEmpty((Object) badge.month)) {
					countryMonthText.setVisibility(View.GONE);
				} else {
					countryMonthText.setVisibility(View.VISIBLE);
					countryMonthText.setText(badge.getCountryMonth(self));
				}
				descriptionText.setText(badge.description);
				App.bindImageWithClick(imageView, badge.image, false, badge);
			}
			container.addView(itemView);
			return itemView;
		}

		/**
		 * The cast requires the root of flash_pager_item to be a LinearLayout, since the view
		 * returned by instantiateItem is the object passed in here.
		 */
		@Override public void destroyItem(ViewGroup container, int position, Object object){ container.removeView((LinearLayout) object); }
	}
}
