/*
 * Wraps the "warnings" JSON array. Defaults give an empty array, so a reply with no warnings can
 * still be looped over without a null check.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class WarningsArray extends JsonEntity {
    public WarningEntity[] warnings;

    @Override
    public WarningsArray setDefaultValues() {
        warnings = new WarningEntity[0];
        return this;
    }
}
