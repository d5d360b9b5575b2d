package io.takers.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;

import io.takers.android.R;
import io.takers.android.adapters.AvatarLoader;
import io.takers.android.adapters.ImageLoader;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.ui.activities.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
	The class allows user to pick a way to share the stored photo
	Relies on static fields to get the stored photo
 */

public class SharingActivity extends BaseActivity
{
	/**
	 * Builds the PNG URL from the server base URL and the id; for example, id "42" gives serverUrl
	 * + "territories/42/png". callback runs first in the load result whether or not a bitmap
	 * arrived, so the caller's waiting state ends in both cases. A null bitmap only shows a toast
	 * and opens nothing.
	 */
	public static void shareTerritory(final BaseActivity activity, String territoryId, final SimpleCallback callback)
	{
		String territoryUrl = App.getInstance().getServerUrl() + "territories/" + territoryId + "/png";
		ImageLoader.loadImage(activity, territoryUrl, null, null, 1.0, new ImageLoader.BitmapCallback()
		{
			@Override
			public void onBitmapLoaded(Bitmap bitmap)
			{
				callback.run();
				if (bitmap == null)
				{
					AppUtils.showToastRes(R.string.cannot_share_territory);
				} else
				{
					// The bitmap reaches the new activity through this static field rather than
					// the intent, so it has to be set before startActivity is called.
					sharedBitmap = bitmap;
					activity.startActivity(new Intent(activity, SharingActivity.class));
				}
			}
		}, true);
	}

	// == Fields == //
	static Bitmap sharedBitmap;
	/**
	 * File URI of the copy written in onCreate; onSaveInstanceState stores its path so the bitmap
	 * can be decoded again.
	 */
	Uri imageFileUri;
	Uri shareUri;
	ShareAdapter shareAdapter;
	GridView shareGrid;
	/**
	 * Ordered list that drives the grid, so a grid position is an index into this list.
	 */
	public ArrayList<SharePlatform> shareTargets;
	LayoutInflater inflater;
	/**
	 * Package names are matched as substrings of resolved activities' packages, and the same
	 * strings are passed to setPackage when sharing.
	 */
	final String facebookPackage = "com.facebook.katana";
	final String twitterPackage = "com.twitter.android";
	final String instagramPackage = "com.instagram.android";
	final String pinterestPackage = "com.pinterest";
	final String googlePlusPackage = "com.google.android.apps.plus";
	/**
	 * Distinct request codes let onActivityResult tell which share flow has returned.
	 */
	final int twitterRequestCode = 1001;
	final int instagramRequestCode = 1002;
	final int pinterestRequestCode = 1003;
	final int googlePlusRequestCode = 1004;
	final int genericRequestCode = 1005;
	PackageManager packageManager;
	/**
	 * Created only when Facebook sharing starts and null until then, which is why onActivityResult
	 * checks it before forwarding.
	 */
	CallbackManager callbackManager;

	// == Lifecycle events == //
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_sharing);

		// After the process was ended the static field is empty, so the image is read back from
		// the file it was saved to.
		if (sharedBitmap == null && savedInstanceState != null)
			sharedBitmap = BitmapFactory.decodeFile(savedInstanceState.getString("bitmapToShare"));
		// The bitmap is written to a file on every onCreate, so each instance has its own path to
		// record in the saved state.
		this.imageFileUri = AvatarLoader.saveShareImage(this, sharedBitmap);

		// FileProvider turns the file into a content URI under the authority named by the
		// file_provider string, so other apps can read it through the read-permission flag instead
		// of a raw file path.
		this.shareUri = FileProvider.getUriForFile(this,
				getString(R.string.file_provider),
				new File(this.imageFileUri.getPath()));

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageBitmap(sharedBitmap);

		// Prepare the list of the share ways
		this.shareTargets = new ArrayList<>();
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.packageManager = getPackageManager();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND, null);
		sharingIntent.setType("image/*");

		List<ResolveInfo> apps = this.packageManager.queryIntentActivities(sharingIntent, 0);
		this.addShareTarget(apps, SharePlatform.Facebook);
		this.addShareTarget(apps, SharePlatform.Twitter);
		this.addShareTarget(apps, SharePlatform.Instagram);
		this.addShareTarget(apps, SharePlatform.Pinterest);
		this.addShareTarget(apps, SharePlatform.GooglePlus);
		this.addShareTarget(apps, SharePlatform.More);

		this.shareGrid = findViewById(R.id.gridview);
		this.shareAdapter = new ShareAdapter(self);
		this.shareGrid.setAdapter(this.shareAdapter);

		findViewById(R.id.button_close).setOnClickListener(this::onCloseClick);
	}

	private void onCloseClick(View button) { finish(); }

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Keeps the path of the saved image, not the bitmap, so the saved state stays small and
		// onCreate can refill the static handoff field.
		bundle.putString("bitmapToShare", this.imageFileUri.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Runs after onCreate, so the bitmap is decoded again from the same saved path. The image
		// view filled in onCreate is not updated here.
		sharedBitmap = BitmapFactory.decodeFile(bundle.getString("bitmapToShare"));
	}

	/**
	 * Maps the platform to its package name and adds it at most once: the loop returns on the
	 * first activity whose package contains that name. For example, an activity in
	 * "com.twitter.android" enables Twitter. More skips matching, and unknown values add nothing.
	 */
	private void addShareTarget(List<ResolveInfo> apps, SharePlatform platform)
	{
		String packageName;
		switch (platform)
		{
			case Facebook: packageName = facebookPackage; break;
			case Twitter:  packageName = twitterPackage;   break;
			case Instagram:  packageName = instagramPackage;   break;
			case Pinterest:  packageName = pinterestPackage;   break;
			case GooglePlus:  packageName = googlePlusPackage;   break;
			case More: this.shareTargets.add(platform); return;
			default: return;
		}

		for (ResolveInfo app: apps)
		{
			if (app.activityInfo.packageName.contains(packageName))
			{
				// Enum constants exist once per process, so this write is seen by every instance
				// of the activity.
				platform.packageName = packageName;
				this.shareTargets.add(platform);
				return;
			}
		}
	}

	// == Sharing methods == //

	private void shareToFacebook()
	{
		// Starts the connection state that every exit below ends with stopConnection: each share
		// callback, or the else branch when the dialog cannot show photos.
		this.startConnection();

		// Create the required callback manager for Facebook
		this.callbackManager = CallbackManager.Factory.create();

		// Try sharing again once the login succeeds
		LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onCancel() { }
			// A successful login runs this whole method again, which creates a fresh
			// CallbackManager and dialog. The login result itself is not read.
			@Override
			public void onSuccess(LoginResult loginResult) { shareToFacebook(); }
			@Override
			public void onError(FacebookException exception) { }
		});

		// Check if the share dialog can show photo content
		if (ShareDialog.canShow(SharePhotoContent.class))
		{
			// Create photo object from the shared bitmap
			SharePhoto sharePhoto = new SharePhoto.Builder()
					.setBitmap(sharedBitmap)
					.build();

			// Facebook receives the bitmap object directly, not shareUri, in a single-photo post
			// with a fixed hashtag.
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(sharePhoto)
					.setShareHashtag(new ShareHashtag.Builder().setHashtag("#Takers").build()).build();

			ShareDialog shareDialog = new ShareDialog(this);

			// Register callbacks
			shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>()
			{
				// Only a successful share closes the activity. Cancel and error leave it open so
				// another target can be picked.
				@Override
				public void onSuccess(Sharer.Result result)
				{
					stopConnection();
					AppUtils.showToastMessage("Shared by Facebook");
					finish();
				}
				@Override
				public void onCancel()
				{
					stopConnection();
					AppUtils.showToastMessage("Sharing by Facebook Canceled");
				}
				@Override
				public void onError(FacebookException error)
				{
					stopConnection();
					AppUtils.showToastMessage("Sharing by Facebook failed with error: " + error.getLocalizedMessage());
				}
			});

			// The dialog's outcome reaches the callbacks above only through
			// callbackManager.onActivityResult in onActivityResult.
			shareDialog.show(content);
		}
		else stopConnection();
	}

	/**
	 * Sends the text (share_text, a space and newline, then website_url) and the image, limited to
	 * the Twitter package inside a chooser. The result closes the activity whatever the result
	 * code is.
	 */
	private void shareToTwitter()
	{
		String shareMessage = getString(R.string.share_text) + " \n" + getString(R.string.website_url);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(this.twitterPackage);
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		intent.setType("image/*");
		// The read grant lets the receiving app open shareUri, which it could not read otherwise.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);

		this.startActivityForResult(Intent.createChooser(intent, getString(R.string.share_to)), twitterRequestCode);
	}

	/**
	 * Same as the Twitter flow apart from the target package and the request code.
	 */
	private void shareToInstagram()
	{
		String shareMessage = getString(R.string.share_text) + " \n" + getString(R.string.website_url);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(this.instagramPackage);
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);

		this.startActivityForResult(Intent.createChooser(intent, getString(R.string.share_to)), instagramRequestCode);
	}

	private void shareToPackage(String pkg)
	{
		String shareMessage = getString(R.string.share_text) + " \n" + getString(R.string.website_url);

		Intent intent = new Intent(Intent.ACTION_SEND);
		if (pkg != null) { intent.setPackage(pkg); }
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);

		this.startActivityForResult(Intent.createChooser(intent, getString(R.string.share_to)), genericRequestCode);
	}

	/**
	 * Opens Pinterest directly without a chooser, using the short text in Pinterest's description
	 * extra. Only RESULT_OK closes the activity.
	 */
	private void shareToPinterest()
	{
		String shareMessage = getString(R.string.share_text_short) + " \n" + getString(R.string.website_url);

		Intent pinIntent = new Intent(Intent.ACTION_SEND);
		pinIntent.setPackage(this.pinterestPackage);
		pinIntent.setType("image/*");
		pinIntent.putExtra("com.pinterest.EXTRA_DESCRIPTION", shareMessage);
		pinIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pinIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);

		this.startActivityForResult(pinIntent, pinterestRequestCode);
	}

	/**
	 * PlusShare builds the intent from the text and the content URI. Only RESULT_OK closes the
	 * activity.
	 */
	private void shareToGooglePlus()
	{
		String shareMessage = getString(R.string.share_text) + " \n" + getString(R.string.website_url);

		PlusShare.Builder builder = new PlusShare.Builder(this);
		builder.setText(shareMessage);
		builder.addStream(this.shareUri);

		builder.setType("image/*");

		this.startActivityForResult(builder.getIntent(), googlePlusRequestCode);
	}

	// == Override methods == //
	@Override
	protected boolean hasBackButton() { return false; }

	/**
	 * Every result goes to the Facebook callback manager once it exists, so the share dialog
	 * callbacks can fire. The Twitter, Instagram and generic codes then close without checking
	 * resultCode, while Pinterest and Google+ close only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (this.callbackManager != null)
			this.callbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.twitterRequestCode || requestCode == this.instagramRequestCode || requestCode == this.genericRequestCode)
		{
			finish();
		}
		else if (requestCode == pinterestRequestCode)
		{
			if (resultCode == RESULT_OK)
			{
				AppUtils.showToastMessage("Shared by Pinterest");
				finish();
			}
			else AppUtils.showToastMessage("Share by Pinterest canceled");
		}
		else if (requestCode == googlePlusRequestCode)
		{
			if (resultCode == RESULT_OK)
			{
				AppUtils.showToastMessage("Shared by Google+");
				finish();
			}
			else AppUtils.showToastMessage("Share by Google+ canceled");
		}
	}

	// == Grid Adapter == //
	class ShareAdapter extends BaseAdapter
	{
		private Context context;
		int thumbSize;

		public ShareAdapter(Context context)
		{
			this.context = context;
			this.thumbSize = AppUtils.scaleForDensity(80, context);
		}

		/**
		 * The count comes straight from shareTargets. getItem and getItemId return placeholders
		 * because getView reads the list by position itself.
		 */
		@Override
		public int getCount() { return shareTargets.size(); }
		@Override
		public Object getItem(int i) { return null; }
		@Override
		public long getItemId(int i) { return 0; }

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			SharePlatform shareTarget = shareTargets.get(position);
			// A new button layout is inflated on every call, so the view passed in for reuse is
			// replaced.
			view = inflater.inflate(R.layout.app_button, null);
			TextView appButton = view.findViewById(R.id.app_button);

			// Each of the six constants gets its own drawable, label and click handler.
			switch (shareTarget)
			{
				case Facebook:
					appButton.setBackgroundResource(R.drawable.share_facebook);
					appButton.setText(R.string.facebook);
					appButton.setOnClickListener(this::onFacebookClicked);
					break;
				case Twitter:
					appButton.setBackgroundResource(R.drawable.share_twitter);
					appButton.setText(R.string.twitter);
					appButton.setOnClickListener(this::onTwitterClicked);
					break;
				case Instagram:
					appButton.setBackgroundResource(R.drawable.share_instagram);
					appButton.setText(R.string.instagram);
					appButton.setOnClickListener(this::onInstagramClicked);
					break;
				case Pinterest:
					appButton.setBackgroundResource(R.drawable.share_pinterest);
					appButton.setText(R.string.pinterest);
					appButton.setOnClickListener(this::onPinterestClicked);
					break;
				case GooglePlus:
					appButton.setBackgroundResource(R.drawable.share_googleplus);
					appButton.setText(R.string.google_plus);
					appButton.setOnClickListener(this::onGooglePlusClicked);
					break;
				case More:
					appButton.setBackgroundResource(R.drawable.share_more);
					appButton.setText(R.string.more);
					appButton.setOnClickListener(this::onMoreClicked);
					break;
			}

			return view;
		}

		/**
		 * Each handler forwards to the outer activity's share method for that platform.
		 */
		private void onFacebookClicked(View button) { shareToFacebook(); }
		private void onTwitterClicked(View button) { shareToTwitter(); }
		private void onInstagramClicked(View button) { shareToInstagram(); }
		private void onPinterestClicked(View button) { shareToPinterest(); }
		private void onGooglePlusClicked(View button) { shareToGooglePlus(); }
		private void onMoreClicked(View button) { shareToPackage(null); }
	}

	// == Enums == //
	enum SharePlatform
	{
		/**
		 * Declaration order does not set the grid order; addShareTarget's call order does.
		 */
		Facebook, Twitter, Instagram, Pinterest, GooglePlus, More;

		/**
		 * Set by addShareTarget only when a matching app is found, so it stays null for More.
		 */
		String packageName;
	}
}
