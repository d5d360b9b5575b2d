// Stand-in for Google Play services' GoogleAuthUtil: the OAuth token for an account is
// "google-token-" + the account name, which the game server's Google user-info stand-in accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil
{
    public static String getToken(Context context, String accountName, String scope)
        throws IOException, UserRecoverableAuthException, GoogleAuthException
    {
        return "google-token-" + accountName;
    }
}
