/*
 * Offers two choices. The team-player layout and button both open TeamsListActivity, while the
 * loner layout and button share one listener leading to team creation. That path goes through
 * PopupLeaveTeamActivity with operation "create_team" when the stored user already has team
 * details.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.base.BaseActivity;

/**
 * Lets the player either browse the list of teams or go on to create a team.
 */
public class TeamSelectorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_selector);

        bindActivityLaunch(R.id.layout_team_player, TeamsListActivity.class);
        bindActivityLaunch(R.id.button_team_player, TeamsListActivity.class);

        View.OnClickListener lonerListener = v -> onLonerClick(v);
        findViewById(R.id.layout_loner).setOnClickListener(lonerListener);
        findViewById(R.id.button_loner).setOnClickListener(lonerListener);

    }

    private void onLonerClick(View v) {
        {
            // A user already in a team is sent to the leave confirmation first instead of straight
            // to TeamCreateActivity.
            if (AppPreferences.getUser().hasTeamDetails()) {
                startActivity(new Intent(self, PopupLeaveTeamActivity.class).putExtra("extra_operation", "create_team"));
            } else {
                startActivity(new Intent(self, TeamCreateActivity.class));
            }

        }
    }
}
