/*
 * Pageable list of country strings, which setDefaultValues replaces with an empty array.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.PageableEntity;

public class CountriesArray extends PageableEntity {
    public String[] countries;

    @Override
    public CountriesArray setDefaultValues() {
        countries = new String[0];
        return this;
    }
}
