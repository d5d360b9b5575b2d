// Stand-in for Firebase's FirebaseInstanceId: the push token of this app installation, made on first
// use and kept for the life of the process (no Firebase backend hands one out here).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance()
    {
        return instance;
    }

    public synchronized String getToken()
    {
        if(token == null)
        {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }
}
