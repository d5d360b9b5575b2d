/*
 * Badge record from the server with reward, progress and display fields. getCountryMonth builds a
 * readable caption from a two-letter country code and a year-month string. When both are present,
 * it joins them with ", ".
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import android.content.Context;

import io.takers.android.R;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BadgeEntity extends JsonEntity {

    public boolean active;
    public String country;
    public String description;
    public int badgeId;
    public Date earnedAt;
    public int gems;
    public int coins;
    public float progress;
    public boolean rewardClaimed;
    public String shortDescription;
    public String image;
    public String month;
    public String name;
    public int points;
    public boolean preferred;
    public int userBadgeId;
    public String type;
    public int weight;

    @Override
    public BadgeEntity setDefaultValues() {
        // Sets the earned time to the moment setDefaultValues runs.
        earnedAt = new Date();
        return this;
    }

    /**
     * Returns "" when both country and month are empty.
     */
    public String getCountryMonth(Context context) {
        String countryGot = "";
        String monthGot = "";

        //Country
        if (!AppUtils.isEmpty(country)) {
            // "ZZ" is shown as the international text rather than as a country name.
            if (country.equals("ZZ")) {
                countryGot = context.getString(R.string.international);
            } else {
                // Puts the localised "in" text before the country's display name in the device
                // locale; for example, "FR" gives "France" in an English locale.
                countryGot = context.getString(R.string.in) + new Locale("", country).getDisplayCountry();
            }
        }

        //Month
        if (!AppUtils.isEmpty(month)) {
            try {
                // Expects text in yyyyMM form. For example, "201703" gives year 2017 and month 3,
                // which is stored as Calendar month 2 and formatted as "March 2017".
                int year = Integer.parseInt(month.substring(0, 4));
                int dateMonth = Integer.parseInt(month.substring(4));

                // Year, month and the 1st are set, so a shorter month does not roll over. Time keeps
                // the current value.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, dateMonth-1);
                monthGot = new SimpleDateFormat("MMMM yyyy").format(cal.getTime());

            } catch (Exception e) {
                // Month text that is short or not numeric leaves monthGot empty rather than
                // failing the call.
                e.printStackTrace();
            }
        }

        if(!AppUtils.isEmpty(country) && !AppUtils.isEmpty(month)){
            return countryGot + ", " + monthGot;
        }
        return countryGot + monthGot;
    }
}
