/*
 * A sign-out reply with no fields; setDefaultValues only returns the instance.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class SignOutUserEntity extends JsonEntity {

    @Override
    public SignOutUserEntity setDefaultValues() {
        return this;
    }
}
