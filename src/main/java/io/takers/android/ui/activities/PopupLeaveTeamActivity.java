/*
 * Confirms leaving the current team before the action named in the extra_operation extra.
 * create_team opens team creation, join_team joins the team in extra_team_id, and No closes the
 * popup.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.globals.App;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupLeaveTeamActivity extends BaseActivity
{
    String operation;
    String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.popup_small);

        operation = getIntent().getStringExtra("extra_operation");
        teamId = getIntent().getStringExtra("extra_team_id");

        setTextRes(R.id.text, R.string.leaving_team_msg);

        findViewById(R.id.button_yes).setOnClickListener(view -> onYesClicked(view));

        findViewById(R.id.button_no).setOnClickListener(view -> onNoClicked(view));
    }


    /**
     * Any other operation leaves the popup open. For join_team, this method does not finish the
     * popup itself.
     */
    private void onYesClicked(final View view)
    {
        if (operation.equals("create_team"))
        {
            startActivity(new Intent(self, TeamCreateActivity.class));
            finish();
        }
        else if (operation.equals("join_team"))
        {
            App.getInstance().joinTeam(self, teamId);
        }
    }


    private void onNoClicked(final View view)
    {
        finish();
    }

} //PopupLeaveTeamActivity
