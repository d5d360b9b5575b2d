/*
 * Shows a list of countries to pick from and returns the choice. The stored list is used when
 * present; otherwise it is fetched and stored first. Either way showCountries sorts a copy of the
 * codes by display name and fills a parallel names array, and the adapter and the click handler
 * share its indexes.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.connectivity.LeaderboardCountriesRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.CountriesArray;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the stored countries by name; a pick returns "extra_country" (name) and
 * "extra_country_code" (ISO code, "ZZ" = international).
 */
public class CountriesListActivity extends BaseActivity
{
    String[] codes;
    String[] names;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries);

        RecyclerView list = findViewById(R.id.countries_list);
        list.setLayoutManager(new LinearLayoutManager(self));

        CountriesArray countries = AppPreferences.getCountriesArray();
        if (countries != null) {
            showCountries(list, countries);
        } else {
            // Nothing stored yet: the list is fetched and stored first, as the leaderboard does.
            new LeaderboardCountriesRequest((ServerSuccessListener<CountriesArray>) (url, loaded, code) -> {
                AppPreferences.setCountriesArray(loaded);
                showCountries(list, loaded);
            }, null).execute(self);
        }
    }

    private void showCountries(RecyclerView list, CountriesArray countries)
    {
        // Cloning keeps the sort from reordering the stored array.
        codes = countries.countries.clone();
        // Sorted by shown name, ignoring case, so the order follows the displayed language and not
        // the codes.
        Arrays.sort(codes, (a, b) -> nameOf(a).compareToIgnoreCase(nameOf(b)));
        // names[i] belongs to codes[i]; a pick returns the two as a pair.
        names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = nameOf(codes[i]);
        }
        list.setAdapter(new CountriesAdapter());
    }

    private String nameOf(String code)
    {
        // Other codes are named through a Locale with an empty language, which gives the country's
        // name in the default locale's language.
        return code.equals("ZZ") ? getString(R.string.international) : new Locale("", code).getDisplayCountry();
    }

    private void onCountryClick(int position)
    {
        setResult(RESULT_OK, new Intent()
                .putExtra("extra_country", names[position])
                .putExtra("extra_country_code", codes[position]));
        finish();
    }

    class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false))
            {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
        {
            ((TextView) holder.itemView.findViewById(R.id.country_name)).setText(names[position]);
            // The position is read from the holder when the click happens, not the one it was
            // bound at.
            holder.itemView.setOnClickListener(v -> onCountryClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount()
        {
            // The adapter is created only after codes is filled, so the count is the sorted
            // length.
            return codes.length;
        }
    }
}
