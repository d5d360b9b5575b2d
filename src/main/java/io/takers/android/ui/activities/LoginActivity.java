/*
 * Login screen that sends the user to Facebook or Google sign-in, email login or email
 * registration, chosen in onClick by view id. The chosen social provider is kept in a field so
 * onActivityResult can pass activity results to it. On create it logs SHA digests of the signing
 * certificates of the named package, and onResume checks connectivity and activates Facebook
 * app-event logging.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;

import io.takers.android.R;
import io.takers.android.globals.AppUtils;
import io.takers.android.social.auth.FacebookAuthProvider;
import io.takers.android.social.auth.GoogleAuthProvider;
import io.takers.android.social.auth.SocialAuthProvider;
import io.takers.android.ui.activities.base.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import util.logging.Logger;

public class LoginActivity extends BaseActivity {

    private ImageView loginImage;
    private SocialAuthProvider socialLoginHandler;

    /**
     * Hides the back button on this screen.
     */
    @Override
    protected boolean hasBackButton() {
        return false;
    }

    /**
     * Expects at least one byte. Example: bytes 0x0a and 0xff with ":" build ":0a:ff", and the
     * substring drops the leading separator to give "0a:ff"; %02x prints a negative byte as its
     * unsigned two digits.
     */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String h = String.format("%02x", b);
            hexString.append(separator + h);
        }
        return hexString.toString().substring(separator.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        logKeyHashes();
    }



    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.checkInternetConnection(this);
        AppEventsLogger.activateApp(getApplication());
    }

    // Logs the signing certificate hashes of the app package
    private void logKeyHashes() {
        // Each signing certificate is hashed with "SHA" and logged as colon-separated hex, wrapped
        // Base64 and unwrapped Base64.
        try {
            // The package is looked up by this fixed name, not by getPackageName(); when it is not
            // installed, nothing is logged and onCreate continues.
            PackageInfo info = getPackageManager().getPackageInfo("io.takers.app.android", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                Logger.debug("HexHash:", toHexString(digest, ":"));
                Logger.debug("KeyHash:", Base64.encodeToString(digest, Base64.DEFAULT));
                Logger.debug("hash", Base64.encodeToString(digest, Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is null until a social button has been tapped, and then the result goes to
        // that provider.
        if (socialLoginHandler != null)
            socialLoginHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each social click makes a new provider and replaces the previous one, so only the latest
     * attempt gets activity results; the email options open their own activities.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.loginUsingFacebook:
                socialLoginHandler = new FacebookAuthProvider(this);
                socialLoginHandler.authenticate(this, loginImage, false);
                break;
            case R.id.loginUsingGoogle:
                socialLoginHandler = new GoogleAuthProvider(this, false);
                socialLoginHandler.authenticate(this, loginImage, false);
                break;
            case R.id.loginUsingEmail:
                startActivity(new Intent(self, EmailLoginActivity.class));
                break;
            case R.id.registerWithEmail:
                startActivity(new Intent(self, UserCreateActivity.class));
                break;
        }

    }

}
