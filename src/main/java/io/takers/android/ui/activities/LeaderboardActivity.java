/*
 * Shows a leaderboard screen with a players tab and a squads tab, five categories per tab chosen
 * from a horizontal row of circles, a global or country filter and a month selector. The static
 * launch path makes sure the country list is cached in AppPreferences, fetching it from the server
 * first when it is missing, and passes the locale on only when it appears in that list. Each click
 * handler updates shared state (selectedTab, the per-tab positions, countryFilter, calendar and
 * the title_date text) and then calls refreshContent, which asks the visible fragment to reload.
 * The public getters getCategory, getCountryCode and getDateParam expose that state, and
 * updateTitle must run before refreshContent so category matches the selected circle.
 */
package io.takers.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.connectivity.LeaderboardCountriesRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.CountriesArray;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.ui.fragments.LeaderboardTeamsFragment;
import io.takers.android.ui.fragments.LeaderboardUsersFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LeaderboardActivity extends BaseActivity {

    RecyclerView recyclerView;
    CircleAdapter adapter;

    /**
     * Parallel arrays indexed by circle position 0 to 4; the key arrays give the category used for
     * tutorial string lookups and AppPreferences flags, so all eight arrays must keep length 5 to
     * match getItemCount.
     */
    String[] playerKeys =   {"star", "predator", "banker", "explorer", "guardian"};
    String[] squadKeys =    {"lord", "strategist", "militant", "avenger", "resistant"};

    int[] playerTitleIds =  {R.string.stars, R.string.predators, R.string.bankers, R.string.explorers, R.string.guardians};
    int[] squadTitleIds =   {R.string.lords, R.string.strategists, R.string.militants, R.string.avengers, R.string.resistants};
    int[] playerIcons =     {R.drawable.leaderboard_stars, R.drawable.leaderboard_predators, R.drawable.leaderboard_bankers, R.drawable.leaderboard_explorers, R.drawable.leaderboard_guardians};
    int[] squadIcons =      {R.drawable.leaderboard_lords, R.drawable.leaderboard_strategists, R.drawable.leaderboard_militants, R.drawable.leaderboard_avengers, R.drawable.leaderboard_resistants};

    /**
     * 0 means the players tab and 1 the squads tab, as isPlayersTab and the two tab handlers use
     * it; countryFilter is true while the local button is active.
     */
    public int selectedTab = 0;
    public boolean countryFilter = false;
    public String locale;
    /**
     * Each tab keeps its own selected circle, so switching tabs restores that tab's earlier choice
     * through getSelectedPosition.
     */
    private int playerPosition = 0;
    private int squadPosition = 0;
    /**
     * Cached by updateTitle for the selected circle and read by the tutorial popup, refreshContent
     * and getCategory.
     */
    private String title;
    private String category;
    private int iconRes;

    public Typeface regularFont;
    public Typeface boldFont;
    public Typeface futuraFont;
    public Typeface futuraBoldFont;
    public Typeface extendedFont;
    public Typeface extendedBoldFont;

    private LeaderboardUsersFragment usersFragment;
    private LeaderboardTeamsFragment teamsFragment;
    /**
     * After onCreate and each month handler this points at the month shown in the title; in the
     * all time view it stays on the current month.
     */
    Calendar calendar;

    /**
     * Created in onStart and released in onStop; it stays null when music is disabled or
     * MediaPlayer.create returns null.
     */
    MediaPlayer backgroundMusic = null;

    /**
     * With a cached list, the activity starts at once, and a locale not in the list becomes an
     * empty string so onCreate hides the local button. Without a list, it fetches one and retries
     * through onCountriesLoaded. The locale must not be null, since equals is called on it.
     */
    public static void launch(Activity activity, int fragmentId, String locale) {

        final CountriesArray countries = AppPreferences.getCountriesArray();

        if (countries != null) {

            // The locale is only passed on when it is one of the known leaderboard countries
            boolean countryLoaded = false;
            for (String country : countries.countries) {
                if (locale.equals(country)) {
                    countryLoaded = true;
                    break;
                }
            }

            activity.startActivity(new Intent(activity, LeaderboardActivity.class)
                    .putExtra("extra_fragment_id", fragmentId).putExtra("extra_locale", countryLoaded ? locale : ""));

        } else {

            new LeaderboardCountriesRequest((ServerSuccessListener<CountriesArray>) (response, loaded, requestId)
                    -> onCountriesLoaded(activity, fragmentId, locale, response, loaded, requestId), null)
                    .execute(activity);
        }

    }

    /**
     * Whatever came back is stored, including null; a non-null list is now cached, so the second
     * launch takes the direct branch and does not fetch again, while a null list starts nothing.
     */
    private static void onCountriesLoaded(Activity activity, int fragmentId, String locale, String response, CountriesArray countries, int requestId) {

        AppPreferences.setCountriesArray(countries);

        if (countries != null) {
            launch(activity, fragmentId, locale);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pauses the app-wide music before this screen's own looping track starts.
        App.pauseMusic();
        if (AppPreferences.isMusicEnabled()) {
            backgroundMusic = MediaPlayer.create(this, R.raw.leaderboard_background);
            if (backgroundMusic != null) {
                backgroundMusic.setLooping(true);
                // Sets a very low volume on both channels so the track stays in the background.
                backgroundMusic.setVolume(.03f, .03f);

                backgroundMusic.start();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (backgroundMusic != null) {
            // Stop, reset and release free the player, and nulling the field lets onStart build a
            // new one and makes a repeated onStop do nothing.
            backgroundMusic.stop();
            backgroundMusic.reset();
            backgroundMusic.release();
            backgroundMusic = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra keeps the defaults: players tab and a null locale.
        if (getIntent() != null) {
            if (getIntent().hasExtra("extra_fragment_id")) {
                selectedTab = getIntent().getIntExtra("extra_fragment_id", selectedTab);
            }
            if (getIntent().hasExtra("extra_locale")) {
                locale = getIntent().getStringExtra("extra_locale");
            }
        }

        setContentView(R.layout.activity_leaderboard);

        // Public fonts loaded from assets on every create.
        regularFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/nor_reg.ttf");
        boldFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/nor_bol.ttf");
        futuraFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/futura_medium_bt.ttf");
        futuraBoldFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/futura_medium_bt_bold.ttf");
        extendedFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/ext_reg.ttf");
        extendedBoldFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/ext_bol.ttf");

        final TextView playersButton = findViewById(R.id.button_players);
        playersButton.setBackgroundResource(R.drawable.players_on);

        final TextView squadsButton = findViewById(R.id.button_squads);
        squadsButton.setBackgroundResource(R.drawable.squads_off);

        final TextView globalButton = findViewById(R.id.button_globals);
        globalButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_global_on, 0, 0, 0);
        globalButton.setTextColor(getResources().getColor(R.color.yellow));

        final TextView localButton = findViewById(R.id.button_locals);
        // The local button appears only for a non-empty locale; the code "ZZ" shows the
        // international_short string instead of the code.
        if (!AppUtils.isEmpty(locale)) {
            localButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_country_off, 0);
            localButton.setTextColor(getResources().getColor(R.color.white));
            localButton.setText(locale.equals("ZZ") ? getString(R.string.international_short) : locale);
        } else {
            localButton.setVisibility(View.INVISIBLE);
        }
        // Both fragments come from the layout, and the users list starts visible.
        usersFragment = (LeaderboardUsersFragment) getSupportFragmentManager().findFragmentById(R.id.leaderboard_users_fragment);
        teamsFragment = (LeaderboardTeamsFragment) getSupportFragmentManager().findFragmentById(R.id.leaderboard_teams_fragment);

        usersFragment.getView().setVisibility(View.VISIBLE);
        teamsFragment.getView().setVisibility(View.GONE);

        calendar = Calendar.getInstance();

        recyclerView = findViewById(R.id.lb_recycler_view);
        recyclerView.setHasFixedSize(true);
        // A one-span horizontal grid lays the five circles out in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(self, 1, GridLayoutManager.HORIZONTAL, false));

        adapter = new CircleAdapter();
        recyclerView.setAdapter(adapter);

        // Sets category before refreshContent reads it for the tutorial check.
        updateTitle(adapter.getSelectedPosition());

        refreshContent();

        playersButton.setOnClickListener((v) -> onPlayersClicked(playersButton, squadsButton, v));

        squadsButton.setOnClickListener((v) -> onSquadsClicked(playersButton, squadsButton, v));

        globalButton.setOnClickListener((v) -> onGlobalClicked(globalButton, localButton, v));

        localButton.setOnClickListener((v) -> onLocalClicked(globalButton, localButton, v));

        // Applies the tab styles and loads content for the tab taken from the intent; the switch
        // sound is skipped because selectedTab already equals that tab.
        if (isPlayersTab()) {
            playersButton.performClick();
        } else {
            squadsButton.performClick();
        }

        // Both formats use the default locale; the short one labels the buttons and the long one
        // the title.
        final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yy");
        final SimpleDateFormat monthYearFormatFull = new SimpleDateFormat("MMMM yyyy");

        // Start state: title shows the current month, next button shows all time, prev button
        // shows last month, and calendar steps back one month only to format that label and then
        // returns.
        setTextById(R.id.button_next_month, getString(R.string.all_time));
        setTextById(R.id.title_date, monthYearFormatFull.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, -1);
        setTextById(R.id.button_prev_month, monthYearFormat.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, 1);

        // Captured once as the short label of the current month; the next-month handler compares
        // against it to know when the current month is reached.
        final String currentMonthYear = monthYearFormat.format(calendar.getTime());

        final TextView prevMonth = findViewById(R.id.button_prev_month);
        final TextView nextMonth = findViewById(R.id.button_next_month);

        prevMonth.setOnClickListener((v) -> onPrevMonthClicked(monthYearFormatFull, monthYearFormat, v));

        nextMonth.setOnClickListener((v) -> onNextMonthClicked(monthYearFormat, currentMonthYear, monthYearFormatFull, v));

        findViewById(R.id.info_icon).setOnClickListener((v) -> onInfoClick(v));
    }

    /**
     * Plays the sound only on a real tab change, restyles both buttons, swaps fragment visibility,
     * rebinds the circles because bindCircle reads the tab's arrays and position, then retitles
     * with that tab's remembered position and reloads.
     */
    private void onPlayersClicked(TextView playersButton, TextView squadsButton, View v) {

        if (selectedTab != 0) {
            AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);
        }

        playersButton.setBackgroundResource(R.drawable.players_on);
        playersButton.setTextColor(getResources().getColor(R.color.light_blue));
        squadsButton.setBackgroundResource(R.drawable.squads_off);
        squadsButton.setTextColor(getResources().getColor(R.color.yellow));

        selectedTab = 0;

        usersFragment.getView().setVisibility(View.VISIBLE);
        teamsFragment.getView().setVisibility(View.GONE);

        adapter.notifyDataSetChanged();

        updateTitle(adapter.getSelectedPosition());

        refreshContent();

    }

    /**
     * Mirror of onPlayersClicked for the squads tab.
     */
    private void onSquadsClicked(TextView playersButton, TextView squadsButton, View v) {

        if (selectedTab != 1) {
            AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);
        }

        playersButton.setBackgroundResource(R.drawable.players_off);
        playersButton.setTextColor(getResources().getColor(R.color.yellow));
        squadsButton.setBackgroundResource(R.drawable.squads_on);
        squadsButton.setTextColor(getResources().getColor(R.color.light_blue));

        selectedTab = 1;

        usersFragment.getView().setVisibility(View.GONE);
        teamsFragment.getView().setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();

        updateTitle(adapter.getSelectedPosition());

        refreshContent();

    }

    /**
     * Does nothing when the global filter is already active; otherwise clears countryFilter so
     * getCountryCode returns null, then reloads.
     */
    private void onGlobalClicked(TextView globalButton, TextView localButton, View v) {

        if (countryFilter) {

            AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);

            globalButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_global_on, 0, 0, 0);
            globalButton.setTextColor(getResources().getColor(R.color.yellow));
            localButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_country_off, 0);
            localButton.setTextColor(getResources().getColor(R.color.white));

            countryFilter = false;

            refreshContent();

        }

    }

    /**
     * Does nothing when the local filter is already active; otherwise sets countryFilter so
     * getCountryCode returns locale, then reloads.
     */
    private void onLocalClicked(TextView globalButton, TextView localButton, View v) {

        if (!countryFilter) {

            AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);

            globalButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_global_off, 0, 0, 0);
            globalButton.setTextColor(getResources().getColor(R.color.white));
            localButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_country_on, 0);
            localButton.setTextColor(getResources().getColor(R.color.yellow));

            countryFilter = true;

            refreshContent();

        }

    }

    /**
     * Example with current month M: from the all time view the title becomes M, next stays all
     * time and prev becomes M-1. From title M with calendar at M, next becomes M, calendar and
     * title move to M-1, and prev becomes M-2. Calendar ends on the title month, and the next
     * button is shown again.
     */
    private void onPrevMonthClicked(SimpleDateFormat monthYearFormatFull, SimpleDateFormat monthYearFormat, View v) {

        AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);

        // From "all time" the calendar still points at the current month, so only the title changes
        if (readText(R.id.title_date).equals(getString(R.string.all_time))) {
            setTextById(R.id.button_next_month, getString(R.string.all_time));
            setTextById(R.id.title_date, monthYearFormatFull.format(calendar.getTime()));
        } else {
            setTextById(R.id.button_next_month, monthYearFormat.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, -1);
            setTextById(R.id.title_date, monthYearFormatFull.format(calendar.getTime()));
        }
        calendar.add(Calendar.MONTH, -1);
        setTextById(R.id.button_prev_month, monthYearFormat.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, 1);

        showView(R.id.button_next_month);

        refreshContent();

    }

    /**
     * Example with current month M and title M-2: prev becomes M-2, calendar and title move to
     * M-1, and since M-1 is not M, next shows M while calendar steps back to M-1. When the title
     * is already M, the view switches to all time and the next button is hidden.
     */
    private void onNextMonthClicked(SimpleDateFormat monthYearFormat, String currentMonthYear, SimpleDateFormat monthYearFormatFull, View v) {

        AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);

        setTextById(R.id.button_prev_month, monthYearFormat.format(calendar.getTime()));

        // Stepping past the current month switches to the "all time" view
        if (!currentMonthYear.equals(monthYearFormat.format(calendar.getTime()))) {
            calendar.add(Calendar.MONTH, 1);
            setTextById(R.id.title_date, monthYearFormatFull.format(calendar.getTime()));
            if (currentMonthYear.equals(monthYearFormat.format(calendar.getTime()))) {
                setTextById(R.id.button_next_month, getString(R.string.all_time));
            } else {
                calendar.add(Calendar.MONTH, 1);
                setTextById(R.id.button_next_month, monthYearFormat.format(calendar.getTime()));
                calendar.add(Calendar.MONTH, -1);
            }
        } else {
            setTextById(R.id.title_date, getString(R.string.all_time));
            setInvisible(R.id.button_next_month);
        }

        refreshContent();

    }

    private void onInfoClick(View v) {

        showTutorialPopup();

    }

    /**
     * Looks up the two text resources by name from category, fills the popup with the cached title
     * and icon, and marks the category in AppPreferences as shown. A tap anywhere on the popup
     * hides it.
     */
    private void showTutorialPopup() {

        final View popup = findViewById(R.id.popup);
        popup.setVisibility(View.VISIBLE);
        popup.setOnClickListener((view)->hidePopup(popup, view));

        setTextById(R.id.popup_title, title);

        final int resId = getResources().getIdentifier("tutor_" + category, "string", getPackageName());
        final int resId2 = getResources().getIdentifier("tutor_" + category + "_win_it", "string", getPackageName());

        setTextById(R.id.popup_text1, getString(resId));
        setTextById(R.id.popup_text2, getString(resId2));

        ((ImageView) findViewById(R.id.popup_image)).setImageResource(iconRes);

        AppPreferences.setLeaderboardTopicsInfoShown(category);

    }

    private static void hidePopup(View popup, View v) {
        popup.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null while the global filter is active.
     */
    public String getCountryCode() {

        return countryFilter ? locale : null;

    }

    /**
     * Position must be 0 to 4; this picks the title, category and icon from the current tab's
     * arrays.
     */
    private void updateTitle(int position) {

        title = getString(isPlayersTab() ? playerTitleIds[position] : squadTitleIds[position]);
        setTextById(R.id.title_text, String.format(getString(R.string.leaderboard_caption), title));
        category = isPlayersTab() ? playerKeys[position] : squadKeys[position];
        iconRes = isPlayersTab() ? playerIcons[position] : squadIcons[position];

    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns null in the all time view, otherwise the calendar month as six digits, the year
     * followed by a two-digit month.
     */
    public String getDateParam() {

        return readText(R.id.title_date).equals(getString(R.string.all_time)) ? null : new SimpleDateFormat("yyyyMM").format(calendar.getTime());

    }

    /**
     * Shows the tutorial first when AppPreferences asks for it for this category, then reloads
     * only the fragment of the visible tab.
     */
    private void refreshContent() {

        if (AppPreferences.shouldShowLeaderboardTopicsInfo(category)) {
            showTutorialPopup();
        }

        if (isPlayersTab()) {
            usersFragment.prepareVisible(false);
        } else {
            teamsFragment.prepareVisible(false);
        }

    }

    /**
     * Draws the five category circles for the current tab and keeps the selected position through
     * the activity's per-tab fields.
     */
    class CircleAdapter extends RecyclerView.Adapter {

        /**
         * Read once when the adapter is built; each holder uses it to size its item.
         */
        int screenWidth = AppUtils.getScreenSize().x;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCircle((CircleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateCircle(parent, viewType);
        }

        /**
         * Reads the position for whichever tab is active.
         */
        public int getSelectedPosition() {
            return isPlayersTab() ? playerPosition : squadPosition;
        }

        void setSelectedPosition(int selectedPosition) {
            if (isPlayersTab()) {
                playerPosition = selectedPosition;
            } else {
                squadPosition = selectedPosition;
            }
        }

        public CircleViewHolder inflateCircle(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_circle_item, parent, false);
            final CircleViewHolder holder = new CircleViewHolder(view);
            // Holders are not recycled, so every bind after notifyDataSetChanged works on a holder
            // made for that row.
            holder.setIsRecyclable(false);

            return holder;

        }

        public void bindCircle(CircleViewHolder holder, int position) {

            final int resourceId = isPlayersTab() ? playerTitleIds[position] : squadTitleIds[position];
            final int iconId = isPlayersTab() ? playerIcons[position] : squadIcons[position];

            holder.nameView.setText(resourceId);
            // The selected circle gets yellow text and the highlighted background; the others get
            // white.
            holder.nameView.setTextColor(getResources().getColor(getSelectedPosition() == position ? R.color.yellow : R.color.white));
            holder.pictureView.setBackgroundResource(getSelectedPosition() == position ? R.drawable.circle_white_rounded_yello : R.drawable.circle_white);
            holder.pictureView.setImageResource(iconId);

            // The listener captures this row's position, and a tap on either the name or the
            // picture selects it.
            final View.OnClickListener listener = (v) -> onCircleClicked(position, v);
            holder.nameView.setOnClickListener(listener);
            holder.pictureView.setOnClickListener(listener);

        }

        private void onCircleClicked(int position, View v) {

            // A tap on the circle that is already selected is ignored.
            if (getSelectedPosition() != position) {

                AppUtils.createPlayer(self, R.raw.leaderboard_switch_topic);
                setSelectedPosition(position);

                adapter.notifyDataSetChanged();

                updateTitle(position);

                refreshContent();

            }

        }

        @Override
        public int getItemCount() {
            // Fixed at five, the length of every category array.
            return 5;
        }

        class CircleViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public ImageView pictureView;

            CircleViewHolder(View itemView) {

                super(itemView);

                // All circles share the screen width evenly
                itemView.getLayoutParams().width = screenWidth / getItemCount();
                nameView = itemView.findViewById(R.id.lb_name);
                pictureView = itemView.findViewById(R.id.lb_picture);

            }
        }
    }

    /**
     * Tab 0 is players; any other value is treated as squads.
     */
    private boolean isPlayersTab() {
        return selectedTab == 0;
    }

}
