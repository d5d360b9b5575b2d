/*
 * Generic Serializable callback that receives the raw response, its parsed JsonEntity subtype and
 * the request id on success.
 */
package io.takers.android.connectivity.listeners;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.io.Serializable;

public interface ServerSuccessListener<T extends JsonEntity> extends Serializable {
    void onSuccessResponse(String response, T object, int requestId);
}
