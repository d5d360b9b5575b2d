/*
 * Lets the user choose a country, an XP amount, a color and a flag image, and keeps the choices in
 * the fields below for subclasses to use. setCountryCode must run first, because it fills the view
 * fields and wires every click handler. Pickers are started with request codes 10 (country), 11
 * (color) and 12 (flag), and onActivityResult writes their answers back into country, countryCode,
 * color and flagUrl. Flag images arrive in batches of URLs from a server request: loadFlags
 * replaces flagUrls and flagIndex, and the reload button steps through the batch.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.takers.android.R;
import io.takers.android.connectivity.FlagsGenerationRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.StringsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

abstract class FlagLocationActivity extends BaseActivity
{
    EditText xpInput;
    ImageView flagPicker, flagPickerSample;
    ImageView colorPicker, colorPickerSample;
    CheckBox lockedCheckBox;

    /**
     * Color chosen in the color picker; onActivityResult sets it and shows it without its alpha.
     */
    int color;
    final int xpStep = 50;
    String country;
    String countryCode;
    public ArrayList<String> flagUrls = new ArrayList<>();
    public ArrayList<String> pendingNames = new ArrayList<>();
    /**
     * Position in flagUrls of the image now shown; loadFlags resets it to 0 and the reload button
     * only moves it forward.
     */
    int flagIndex;
    int xp = 0;
    /**
     * URL of the chosen flag, set by the reload button, by loadFlags or by the flag picker.
     */
    String flagUrl = "";

    protected void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
        // "ZZ" is shown as the localized international label; any other code becomes its country
        // name in the device language, e.g. "FR" gives "France" under an English locale.
        // countryCode must not be null here.
        country = countryCode.equals("ZZ") ? getString(R.string.international) :
                new Locale("", countryCode).getDisplayCountry();

        setTextById(R.id.input_location, country);

        flagPickerSample = findViewById(R.id.flag_picker_sample);
        flagPicker = findViewById(R.id.flag_picker);
        flagPicker.setOnClickListener(this::onFlagPickerClick);
        findViewById(R.id.browse_button).setOnClickListener(this::onBrowseClick);

        colorPickerSample = findViewById(R.id.color_picker_sample);
        colorPicker = findViewById(R.id.color_picker);
        colorPicker.setOnClickListener(this::onColorPickerClick);

        lockedCheckBox = findViewById(R.id.is_locked);
        lockedCheckBox.setOnCheckedChangeListener(FlagLocationActivity::onLockedChanged);

        xpInput = findViewById(R.id.input_xp);
        xpInput.setText("" + xp);
        xpInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Keeps xp in step with the field, including values typed by hand.
                    xp = AppUtils.parseIntSafe(xpInput.getText().toString());
                } catch (NumberFormatException mighBeGarbage)
                {
                    // Setting the text inside afterTextChanged runs this watcher again, this time
                    // parsing "0", so xp and the field end up agreeing.
                    xpInput.setText("0");
                    xp = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        findViewById(R.id.button_minus).setOnClickListener(this::onXpMinusClick);
        findViewById(R.id.button_plus).setOnClickListener(this::onXpPlusClick);
        findViewById(R.id.layout_change_location).setOnClickListener(this::onLocationClick);
        findViewById(R.id.reload_flag).setOnClickListener(this::onReloadFlagClick);
    }

    private static void onLockedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }

    private void onFlagPickerClick(View view)
    {
        openFlagPicker();
    }

    private void onBrowseClick(View view)
    {
        openFlagPicker();
    }

    private void onColorPickerClick(View view)
    {
        // The current color is passed under the same key the picker answers with; code 11 routes
        // the answer to onActivityResult.
        startActivityForResult(new Intent(self, ColorPickerActivity.class).putExtra("COLOR_PICKER",
                color), 11);
    }

    private void onXpMinusClick(View view)
    {
        // Subtracting only when a whole step is available keeps xp from going negative: 120
        // becomes 70, but 30 stays 30.
        if (xp >= xpStep)
        {
            xp -= xpStep;
        }
        // Writing the text triggers the watcher, which parses it back into xp.
        xpInput.setText("" + xp);
    }

    private void onXpPlusClick(View view)
    {
        xp += xpStep;
        xpInput.setText("" + xp);
    }

    private void onLocationClick(View view)
    {
        startActivityForResult(new Intent(self,
                CountriesListActivity.class), 10);
    }

    // Shows the next generated flag, or fetches a new batch when the last one is reached
    private void onReloadFlagClick(View view)
    {
        // On the last URL, or while no batch has arrived yet, a new batch is fetched instead of
        // stepping on. loadFlags then shows its first entry and restarts flagIndex at 0.
        if (flagIndex >= flagUrls.size() - 1)
        {
            // With a batch of 12 URLs, index values 0 to 10 step forward in the other branch, and
            // reaching 11 triggers this fetch.
            loadFlags(true);
        } else
        {
            // Either callback hides the spinner and shows the sample again.
            View loadingBar = findViewById(R.id.loading_progressbar);
            loadingBar.setVisibility(View.VISIBLE);
            flagPickerSample.setVisibility(View.INVISIBLE);
            // This advances the index, then shows the URL there.
            flagUrl = flagUrls.get(++flagIndex);
            Picasso.with(self).load(flagUrl).into(flagPickerSample, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    loadingBar.setVisibility(View.INVISIBLE);
                    flagPickerSample.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError()
                {
                    loadingBar.setVisibility(View.INVISIBLE);
                    flagPickerSample.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void openFlagPicker()
    {
        Intent intent = new Intent(self, FlagPickerActivity.class);
        // The picker receives the whole current batch of URLs.
        intent.putExtra("extra_strings_array", flagUrls);
        startActivityForResult(intent, 12);
    }

    public void loadFlags(boolean setFirstImage)
    {
        // Shows the shared progress dialog; the success callback dismisses it.
        startConnection();
        ServerSuccessListener successListener = new ServerSuccessListener()
        {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response,
                                          int requestId)
            {
                onFlagsLoaded(responseText, (StringsArray) response, requestId);
            }

            public void onFlagsLoaded(String responseText, StringsArray response,
                                      int requestId)
            {
                stopConnection();

                // The new batch replaces the old one instead of being appended, so indices start
                // again from 0.
                flagUrls.clear();
                Collections.addAll(flagUrls, response.strings);
                flagIndex = 0;
                // With false only the list is refilled, and the image on screen stays as it was.
                if (setFirstImage)
                {
                    flagUrl = flagUrls.get(flagIndex);
                    Picasso.with(self).load(flagUrl).into(flagPickerSample);
                }
            }
        };
        // Asks the server for 12 flag URLs; the reply arrives as a StringsArray through the
        // listener.
        new FlagsGenerationRequest(successListener,
                null).setCount(12).execute(self);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 11)
            {
                color = data.getIntExtra("COLOR_PICKER", 0);
                // Rebuilding with Color.rgb drops the alpha, so 0x80FF0000 is shown as the opaque
                // 0xFFFF0000.
                colorPickerSample.setBackgroundColor(Color.rgb(Color.red(color),
                        Color.green(color), Color.blue(color)));
            } else if (requestCode == 12)
            {
                // The flag picker answers under the COLOR_PICKER key.
                flagUrl = data.getStringExtra("COLOR_PICKER");
                Picasso.with(this).load(flagUrl).into(flagPickerSample);
            } else if (requestCode == 10)
            {
                // Both the country name and the code come from the list screen, so no Locale
                // lookup is needed here.
                country = data.getStringExtra("extra_country");
                countryCode = data.getStringExtra("extra_country_code");
                setTextById(R.id.input_location, country);
            }
        }
    }
}
