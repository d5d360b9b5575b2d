/*
 * Exercises the player profile opened from the name on the map: its fields, badge list, scrolling
 * header and links, the join offer for a player without a squad, changing the picture by camera
 * and gallery results, and claiming a badge reward. signInWithLocation grants fine location before
 * sign-in and is also used by other test classes. Server-side state is seeded or checked through
 * server() with the signed-in user's token.
 */
package io.takers.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.TeamMembersActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.activities.TeamSelectorActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** Signs in and opens one's own profile from the name on the map. */
    private static UserProfileActivity openOwnProfile(String user, String pass) {
        Activity map = signInWithLocation(user, pass);
        // Tapping the name on the map opens the player's own profile.
        click(map, R.id.user_name);
        UserProfileActivity profile = reach(UserProfileActivity.class);
        AppHost.run(100);
        return profile;
    }

    /** Location already allowed, as on a phone that played before: the map asks for nothing. */
    static Activity signInWithLocation(String user, String pass) {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return signIn(user, pass);
    }

    private static RecyclerView badges(Activity profile) {
        return (RecyclerView) profile.findViewById(R.id.recyclerView);
    }

    @Test
    public void profileShowsPlayerSquadBadgesAndLinks() throws Exception {
        UserProfileActivity profile = openOwnProfile("anna", "anna-pass-1");
        assertEquals("anna", text(profile, R.id.username));
        assertEquals("Red Herons", text(profile, R.id.team_name));
        assertEquals("Netherlands", text(profile, R.id.country));
        // Non-digits are stripped, so a display such as "1,200 pts" still reads as 1200.
        assertEquals("1200", text(profile, R.id.points).replaceAll("\\D", ""));
        RecyclerView list = badges(profile);
        assertEquals(5 + 2, list.getAdapter().getItemCount());
        // The join button stays gone for a player who already has a squad.
        assertEquals(View.GONE, profile.findViewById(R.id.button_join_team).getVisibility());

        View header = profile.findViewById(R.id.user_profile_header);
        // Scrolling the list 200 px must pull the header up with it, which shows as a negative
        // translation.
        list.scrollBy(0, 200);
        AppHost.run(50);
        assertTrue("header follows the list", header.getTranslationY() < 0);

        for (int link : new int[]{R.id.team_name, R.id.team_nb_members, R.id.points}) {
            click(profile, link);
            // follow waits up to WAIT for the opened screen; any of the three types is accepted,
            // and finishing it returns to the profile.
            Activity next = AppHost.follow(WAIT);
            assertTrue(String.valueOf(next), next instanceof TeamDetailsActivity || next instanceof TeamMembersActivity
                    || next instanceof LeaderboardActivity);
            next.finish();
            AppHost.top();
        }
        // The last-location button leads back to the map.
        click(profile, R.id.goToLastUserLocation);
        ShopTest.backToMap(MapActivity.getInstance());
    }

    @Test
    public void ownProfileWithoutSquadOffersToJoinOne() {
        // A player without a squad sees the no_squad text and a join button that leads to the
        // squad selector.
        UserProfileActivity profile = openOwnProfile("daan", "daan-pass-4");
        assertEquals(profile.getString(R.string.no_squad), text(profile, R.id.team_name));
        click(profile, R.id.button_join_team);
        reach(TeamSelectorActivity.class);
    }

    @Test
    public void changePictureFromCameraAndGallery() throws Exception {
        UserProfileActivity profile = openOwnProfile("anna", "anna-pass-1");
        click(profile, R.id.profile_image);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.popup_change_picture).getVisibility());
        click(profile, R.id.first_button);
        // The first button of the picture popup is the camera. Permissions are granted on the
        // shadow application, then the callback is called by hand with request code 4 and result
        // 0, which is PERMISSION_GRANTED.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // The callback must have started the capture intent for a result.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 40 bitmap goes under the data extra, the way a capture returns its thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue("picture saved", AppHost.runUntil(() -> AppPreferences.getUser().picture != null, WAIT));
        // Kept so the gallery step can tell its upload apart from this one.
        String first = AppPreferences.getUser().picture.URLs.getLargest();

        click(profile, R.id.profile_image);
        // The second button picks from the gallery.
        click(profile, R.id.second_button);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked image is a JPEG written to a temp file and returned as a file Uri.
        File file = File.createTempFile("pick", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue("second picture saved", AppHost.runUntil(
                () -> !first.equals(AppPreferences.getUser().picture.URLs.getLargest()), WAIT));
    }

    @Test
    public void claimBadgeReward() throws Exception {
        Activity map = signInWithLocation("anna", "anna-pass-1");
        // anna walks 1.1 km in two minutes: the "First steps" badge is hers to claim.
        long now = System.currentTimeMillis();
        // 0.0099 degrees of latitude in 120 s is about 9.2 m/s.
        postLocation(4.8600, 52.3500, now - 120000);
        postLocation(4.8600, 52.3599, now);
        click(map, R.id.user_name);
        UserProfileActivity profile = reach(UserProfileActivity.class);
        AppHost.run(100);
        RecyclerView list = badges(profile);
        // Row 1 holds the First steps badge; its claim button shows while the reward is unclaimed.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("First steps", ((android.widget.TextView) row.findViewById(R.id.badge_name)).getText().toString());
        View claim = row.findViewById(R.id.button_claim_reward);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        // The row is looked up again on each poll, because the list rebinds after the claim and
        // the holder can be null meanwhile.
        assertTrue("reward claimed", AppHost.runUntil(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(1);
            return h != null && h.itemView.findViewById(R.id.button_claim_reward).getVisibility() == View.GONE;
        }, WAIT));
        row = list.findViewHolderForAdapterPosition(1).itemView;
        // A claimed badge reads as completed.
        assertEquals(profile.getString(R.string.completed),
                ((android.widget.TextView) row.findViewById(R.id.progress_values)).getText().toString());
        // The server's list of earned badges must also mark the reward as claimed.
        assertTrue(get("users/1/badges?status=earned").contains("\"rewardClaimed\":true"));
    }

    private static void postLocation(double x, double y, long time) throws Exception {
        // x is the longitude and y the latitude; the JSON body is built by concatenation, with
        // Java's default double formatting for the numbers.
        server("POST", "gis/location", AppPreferences.getUserAccessToken(), "{\"location\":{\"x\":" + x + ",\"y\":" + y
                + ",\"accuracy\":5,\"speed\":1,\"time\":" + time + ",\"provider\":\"gps\"},\"zoom\":16}");
    }

    private static String get(String path) throws Exception {
        // Returns the whole JSON reply as text for substring checks.
        return server("GET", path, AppPreferences.getUserAccessToken(), null).toString();
    }
}
