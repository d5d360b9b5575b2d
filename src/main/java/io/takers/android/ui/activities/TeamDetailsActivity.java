/*
 * Displays one team taken from the intent extra "extra_team_entity" and wires its controls to the
 * join flow, the leaderboard, the members list and the edit screen. The static open() fetches a
 * team by id with TeamRequest while a progress indicator shows, then starts this activity with the
 * fetched entity under that key. onCreate therefore expects a TeamEntity in that extra, and any
 * other caller must supply one under the same key. The flag is loaded through a Picasso Target
 * kept on team.target and redrawn above two overlapping ovals in the team colour.
 */
package io.takers.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.takers.android.R;
import io.takers.android.connectivity.TeamRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;
import util.logging.Logger;

import java.util.Locale;

/**
 * Shows the details of a team and lets the user join it, or edit it when leading it.
 */
public class TeamDetailsActivity extends BaseActivity {
    TeamEntity team;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_details);

        stopConnection();
        // Every later line reads this entity, so the activity cannot run without the extra.
        team = (TeamEntity) getIntent().getSerializableExtra("extra_team_entity");

        // The lock icon is hidden only when opened is exactly "1"; any other value, including "0",
        // shows it.
        findViewById(R.id.lock_image).setVisibility(team.opened.equals("1") ? View.INVISIBLE : View.VISIBLE);

        View button = findViewById(R.id.button_join_team);
        UserEntity me = AppPreferences.getUser();
        // Joining is hidden when the stored user is already in this team or the team is closed;
        // only otherwise does the button get a click handler.
        if (team.teamId.equals(me.teamId) || team.isClosed()) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(this::onJoinClick);
        }

        setTextById(R.id.username, team.name);
        setTextInt(R.id.members_count, team.memberCount);
        setTextById(R.id.area, team.getArea());
        // If resolving the country throws, the exception is printed and the country click listener
        // on the next line is never attached, while the rest of the screen still loads.
        try {
            setTextById(R.id.country, team.country.equals("ZZ") ? getString(R.string.international) : new Locale("", team.country).getDisplayCountry());
            findViewById(R.id.country).setOnClickListener(this::onCountryClick);

        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.area).setOnClickListener(this::onAreaClick);

        // The requirement line is set only when the minimum is not "0"; for example "500" shows
        // the required_points text directly followed by 500.
        if (!team.openedMinXp.equals("0")) {
            setTextById(R.id.details, this.getString(R.string.required_points) + team.openedMinXp);
        }

        findViewById(R.id.members_layout).setOnClickListener(this::onMembersClick);
        // Editing is offered only to the leader of this same team.
        setViewVisible(R.id.button_edit, me.teamRole == UserShallowEntity.TEAM_LEADER && me.teamId.equals(team.teamId));
        findViewById(R.id.button_edit).setOnClickListener(this::onEditClick);
        try {

            if (!AppUtils.isEmpty(team.flag)) {
                // The Target is stored on the entity because Picasso holds targets only weakly,
                // and a target held only by a local variable could be collected before the load
                // finishes; both callbacks clear the field again.
                team.target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ImageView view = findViewById(R.id.flag_image);
                        // For a 100x50 flag the canvas is 200x70. The dark oval spans (30,35) to
                        // (170,70), and the coloured oval spans (30,32.5) to (170,67.5). The dark
                        // oval thus shows as a rim below the coloured one, and the flag is drawn
                        // over columns 100 to 200 at the top.
                        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth() * 2, (int) (bitmap.getHeight() * 1.4f), bitmap.getConfig());

                        Canvas canvas = new Canvas(mutableBitmap);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(0f);

                        paint.setColor(getResources().getColor(R.color.dark_blue));
                        canvas.drawOval(new RectF(bitmap.getWidth() * 0.3f, bitmap.getHeight() * 0.7f, bitmap.getWidth() * 1.7f, bitmap.getHeight() * 1.4f), paint);
                        // parseColor expects a colour string such as "#RRGGBB". This callback runs
                        // after onCreate has returned, outside the surrounding try block.
                        paint.setColor(Color.parseColor(team.color));
                        canvas.drawOval(new RectF(bitmap.getWidth() * 0.3f, bitmap.getHeight() * 0.65f, bitmap.getWidth() * 1.7f, bitmap.getHeight() * 1.35f), paint);

                        view.setImageBitmap(mutableBitmap);
                        canvas.drawBitmap(bitmap, bitmap.getWidth(), 0, null);
                        team.target = null;
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.d("onBitmapFailed");
                        team.target = null;
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                Picasso.with(this).load(team.flag.URLs.getLargest()).into(team.target);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress indicator is dismissed here only when the response has no team; on success this
     * activity is started and the indicator is left to the new screen's flow.
     */
    public static void open(Activity from, String teamId) {
        App.getInstance().markInterstitialDue();
        AppUtils.showProgressDefault(from);

        new TeamRequest(new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                onTeamResponse(responseText, (TeamEntity) response, requestId);
            }

            public void onTeamResponse(String response, TeamEntity team, int requestId) {
                if (team == null) {
                    AppUtils.dismissProgress();
                    AppUtils.showDebugToast("Empty team!", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(from, TeamDetailsActivity.class);
                    intent.putExtra("extra_team_entity", team);
                    from.startActivity(intent);
                }

            }

        }, null).setTeamId(teamId).execute(from);
    }

    private void onJoinClick(View v) {
        App.getInstance().checkXpAndJoinTeam(self, team);
    }

    private void onCountryClick(View v) {
        LeaderboardActivity.launch(self, 1, team.country);
    }

    private void onAreaClick(View v) {
        LeaderboardActivity.launch(self, 1, team.country);
    }

    /**
     * The same entity is passed on under the same key that onCreate reads, so the next screen gets
     * the data without a new request.
     */
    private void onMembersClick(View v) {
        startActivity(new Intent(self, TeamMembersActivity.class).putExtra("extra_team_entity", team));
    }

    private void onEditClick(View v) {
        startActivity(new Intent(self, TeamEditActivity.class).putExtra("extra_team_entity", team));
    }
}
