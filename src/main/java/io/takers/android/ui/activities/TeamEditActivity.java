/*
 * Edits an existing team using the country, flag, colour, minimum-points and lock controls
 * inherited from FlagLocationActivity. The controls are pre-filled from the TeamEntity extra.
 * Saving sends a TeamUpdateRequest, and only when that succeeds is the current user reloaded with
 * counts, stored in preferences and MapActivity restarted as a fresh task. Nesting the requests in
 * the callbacks enforces that order.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.takers.android.R;
import io.takers.android.connectivity.TeamUpdateRequest;
import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamIdEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class TeamEditActivity extends FlagLocationActivity {
    TeamEntity team;
    TextView squadNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_team);

        team = (TeamEntity) getIntent().getSerializableExtra("extra_team_entity");
        super.setCountryCode(team.country);
        super.loadFlags(false);

        // Reset so a flag is only sent with the update when a new one is picked
        flagUrl = null;
        squadNameView = findViewById(R.id.squad_name);


        // Seeding colour from the team means an untouched colour is resent on save, unless it is
        // white.
        color = Color.parseColor(team.color);

        squadNameView.setText(team.name);
        if (!AppUtils.isEmpty(team.flag)) {
            Picasso.with(self).load(team.flag.URLs.getLargest()).into(flagPickerSample);
        }
        colorPickerSample.setBackgroundColor(Color.parseColor(team.color));

        xpInput.setText(team.openedMinXp);
        // The checkbox shows "closed" as checked, and save sends the negation as the opened flag.
        lockedCheckBox.setChecked(team.isClosed());
        TextViewWithFont updateButton = findViewById(R.id.button_create_squad);
         updateButton.setText(R.string.save);

        updateButton.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View v) {
        // The connection indicator started here is stopped only after the user reload succeeds.
        startConnection();
        TeamUpdateRequest updateTeamRequest = (TeamUpdateRequest) new TeamUpdateRequest(self, new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                onTeamUpdated(responseText, (TeamIdEntity) response, requestId);
            }

            public void onTeamUpdated(String response, TeamIdEntity newTeamEntity, int requestId) {
                new UserEntityRequest(new ServerSuccessListener() {
                    @Override
                    public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                        onUserLoaded(responseText, (UserEntity) response, requestId);
                    }

                    public void onUserLoaded(String response, UserEntity user, int requestId) {
                        stopConnection();

                        AppPreferences.setUser(user, true);
                        // NEW_TASK together with CLEAR_TASK removes the edit and details screens
                        // from the back stack, so Back cannot return to the stale team data.
                        startActivity(new Intent(self, MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                    }

                }, null).setIncludeCounts(true).setUserId(AppPreferences.getUserId2()).execute(self, null, true);
            }

        }, null)
                .setTeamId(team.teamId)
                .setOpened(!lockedCheckBox.isChecked())
                .setCountry(countryCode)
                .setOpenedMinXp(xp);

        // White is skipped, so no colour is sent. Any other value is masked to its RGB part, for
        // example 0xFFFF8800 becomes 0xFF8800 and is formatted as "#FF8800".
        if (color != Color.WHITE)
            updateTeamRequest.setColor(String.format("#%06X", (0xFFFFFF & color)));
        if (flagUrl != null)
            updateTeamRequest.setFlag(flagUrl);

        updateTeamRequest.execute(self);
    }


}
