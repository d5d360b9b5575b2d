/*
 * Lets a signed-in user create a team: it picks a random colour and fills the name field from
 * server-generated suggestions. On confirm it sends the name, colour, open flag, country, minimum
 * XP and flag URL in a TeamNewRequest. After creation the user is reloaded and saved, and the map
 * opens in a fresh task. Colour, name, flag URL and country survive recreation through
 * onSaveInstanceState, and suggestions are handed out one at a time from pendingNames.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.picasso.Picasso;

import io.takers.android.R;
import io.takers.android.connectivity.NamesGenerationRequest;
import io.takers.android.connectivity.TeamNewRequest;
import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.StringsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamIdEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;

import java.util.Collections;
import java.util.Random;

public class TeamCreateActivity extends FlagLocationActivity {
    EditText squadNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        // Defaults the country to the stored user's; when the activity is recreated, country and
        // countryCode are then overwritten from the saved bundle.
        setCountryCode(AppPreferences.getUser().country);

        squadNameInput = findViewById(R.id.squad_name);

        if(savedInstanceState == null) {
            Random rnd = new Random();
            // Alpha is fixed at 255 and each channel is drawn from 0 to 255, so the first colour
            // is random and fully opaque.
            color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            requestNameSuggestions();

            loadFlags(true);
        } else {
            // These keys must match the ones written in onSaveInstanceState.
            color = savedInstanceState.getInt("color");
            squadNameInput.setText(savedInstanceState.getString("squadName"));
            flagUrl = savedInstanceState.getString("flagUrl");
            Picasso.with(self).load(flagUrl).into(flagPickerSample);

            loadFlags(false);

            country = savedInstanceState.getString("countryName");
            countryCode = savedInstanceState.getString("countryCode");
            setTextById(R.id.input_location, country);
        }
        colorPickerSample.setBackgroundColor(color);

        // The create button is wired to onCreateSquadClick, which sends TeamNewRequest.
        findViewById(R.id.button_create_squad).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { onCreateSquadClick(v); }
        });

        // The reload button is wired to onReloadNameClick, which shows the next queued name
        // suggestion.
        findViewById(R.id.reload_name).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { onReloadNameClick(v); }
        });
    }


    private void onCreateSquadClick(View view) {
        // The progress started here is stopped only in onUserLoaded, after both the team request
        // and the user request succeed.
        startConnection();

        // The colour is masked with 0xFFFFFF, which drops alpha, and then zero-padded to six hex
        // digits: 0xFF12AB34 becomes "#12AB34" and 0xFF00000F becomes "#00000F". A checked lock
        // box sends opened as false.
        new TeamNewRequest(self, new ServerSuccessListener<TeamIdEntity>() {
            @Override
            public void onSuccessResponse(String responseText, TeamIdEntity response, int requestId) {
                onTeamCreated(responseText, response, requestId);
            }
        }, null)
                .setName(squadNameInput.getText().toString().trim())
                .setColor(String.format("#%06X", (0xFFFFFF & color)))
                .setOpened(!lockedCheckBox.isChecked())
                .setCountry(countryCode)
                .setOpenedMinXp(xp)
                .setFlag(flagUrl)
                .execute(self);
    }

    public void onTeamCreated(String responseText, TeamIdEntity response, int requestId){

        new UserEntityRequest(new ServerSuccessListener<UserEntity>() {
            @Override
            public void onSuccessResponse(String responseText, UserEntity response, int requestId) {
                onUserLoaded(responseText, response, requestId);
            }


        }, null).setIncludeCounts(true).setUserId(AppPreferences.getUserId()).execute(self, null, true);
    }

    private void onUserLoaded(String responseText, UserEntity response, int requestId) {
        stopConnection();

        // Save user
        AppPreferences.setUser(response, true);

        Intent i = new Intent(self, MapActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("extra_free_gift", "");
        startActivity(i);
    }

    /**
     * Takes names from the front of pendingNames. When the queue is empty, it requests a new batch
     * instead.
     */
    private void onReloadNameClick(View view){
        if(pendingNames.size() == 0)
            requestNameSuggestions();
        else {
            squadNameInput.setText(pendingNames.get(0));
            pendingNames.remove(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The saved name is the raw text, not trimmed; it is trimmed only when the team is sent.
        savedInstanceState.putInt("color", color);
        savedInstanceState.putString("squadName", squadNameInput.getText().toString());
        savedInstanceState.putString("flagUrl", flagUrl);
        savedInstanceState.putString("countryName", country);
        savedInstanceState.putString("countryCode", countryCode);
    }

    public void requestNameSuggestions(){
        startConnection();
        new NamesGenerationRequest(
                new ServerSuccessListener<StringsArray>() {
                    @Override
                    public void onSuccessResponse(String responseText, StringsArray response, int requestId) {
                        onNamesLoaded(responseText, response, requestId);
                    }
                }, null).execute(self);
    }

    public void onNamesLoaded(String responseText, StringsArray response, int requestId){
        stopConnection();
        // New names are appended after any still queued; the first one is shown at once and
        // removed, so the queue holds only names not yet shown.
        Collections.addAll(pendingNames, response.strings);
        squadNameInput.setText(pendingNames.get(0));
        pendingNames.remove(0);
    }
}
