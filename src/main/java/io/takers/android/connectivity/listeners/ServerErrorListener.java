/*
 * Callback that receives a ServerRequestError when a request fails; it is Serializable.
 */
package io.takers.android.connectivity.listeners;

import java.io.Serializable;

public interface ServerErrorListener extends Serializable {
    void onErrorResponse(ServerRequestError error);
}
