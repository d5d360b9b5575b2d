/*
 * Lists the requested authorization scopes and their single space-separated form for auth
 * requests.
 */
package io.takers.android.globals;

import android.text.TextUtils;

public class AuthScopes {
    public static final String[] scopes = new String[] {"user_write", "user_read", "public_profile", "search_read", "search_write"};
    /**
     * Joined with single spaces, giving "user_write user_read public_profile search_read
     * search_write".
     */
    public static final String scopeString = TextUtils.join(" ", scopes);
}
