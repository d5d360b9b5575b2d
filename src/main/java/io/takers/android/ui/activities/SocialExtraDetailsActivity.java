/*
 * Collects the one detail a social sign-in still lacks, either an email or a username, and resends
 * the social login with it. onCreate reads the social user, the missing field name and an access
 * token from the intent. showMissingFieldPrompt then shows the prompt and input that match
 * missingField. On confirm the input is validated and a SocialAuthenticationRequest is built from
 * socialUser's network name, user id and network token. On success SessionManager.signIn stores
 * the returned session, while a server report of a missing field during the email step moves the
 * form on to the username step.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.auth.SessionManager;
import io.takers.android.social.auth.SocialAuthProvider;
import io.takers.android.connectivity.SocialAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.SocialAuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialExtraDetailsActivity extends BaseActivity {

    /**
     * Static, so one social user is shared by every instance of this activity; each onCreate
     * replaces it with the intent's user, and the email step writes the entered email into it.
     */
    static SocialAuthProvider.SocialUser socialUser;
    /**
     * Holds "email" or "username" and selects both the visible input and the request that
     * submitSocialDetails builds; with any other value neither method acts.
     */
    private String missingField;
    private EditText usernameField, emailField;
    private TextView promptView, usernameError, emailError;
    /**
     * Comes from the intent and is passed to SessionManager.signIn as its last argument, next to
     * the tokens the server returns.
     */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_extra_details);
        socialUser = (SocialAuthProvider.SocialUser) getIntent().getSerializableExtra("social_user_extra");
        missingField = getIntent().getStringExtra("extra_missing_field");
        accessToken = getIntent().getStringExtra("access_token_extra");

        promptView = findViewById(R.id.extraDataPrompt);
        emailField = findViewById(R.id.email);
        usernameField = findViewById(R.id.userName);
        usernameError = findViewById(R.id.username_error);
        emailError = findViewById(R.id.email_error);

        showMissingFieldPrompt();

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){ onConfirmClick(v); }
        });
    }

    @Override
    protected boolean hasBackButton(){
        return false;
    }

    /**
     * The confirm button is routed here, and it submits the form.
     */
    private void onConfirmClick(View view) {
            submitSocialDetails();
    }

    private void showMissingFieldPrompt() {
        // equals is called on missingField, so the intent has to carry extra_missing_field; only
        // one of the two inputs is left visible.
        if (missingField.equals("email")) {
            promptView.setText(R.string.emailPrompt);
            usernameField.setVisibility(View.GONE);
            emailField.setVisibility(View.VISIBLE);
        } else if (missingField.equals("username")) {
            promptView.setText(R.string.usernamePrompt);
            usernameField.setVisibility(View.VISIBLE);
            emailField.setVisibility(View.GONE);
        }
    }

    private void submitSocialDetails() {

        // Both branches below use this listener; the reply is cast to SocialAuthenticationEntity,
        // and its user id, access token, expiry and refresh token start the session.
        ServerSuccessListener successListener = new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                handleAuthenticated(responseText, (SocialAuthenticationEntity) response, requestId);
            }

            public void handleAuthenticated(String responseText, SocialAuthenticationEntity response, int requestId) {
                SessionManager.signIn(self,
                        response.getUserId(), response.getAccessToken(),
                        response.getExpiresIn(), response.getRefreshToken(),
                        accessToken);
            }
        };

        if (missingField.equals("email")) {
            if (validateEmailInput()) {
                // The email is stored in the shared socialUser before sending, so a later username
                // request still carries it through setEmail(socialUser.email).
                socialUser.email = emailField.getText().toString().trim();
                new SocialAuthenticationRequest(self, successListener, new ServerErrorListener() {
                    @Override
                    public void onErrorResponse(ServerRequestError error) {
                        // Reasons not listed here, and errors without a reason (such as
                        // maintenance), are shown to the user as well.
                        switch (error.getServerRequestErrorJson() == null ? "" : error.getServerRequestErrorJson().getReason()) {
                            case "usernameAlreadyTaken":
                            case "emailAlreadyTaken":
                            default:
                                AppUtils.showServerError(self, error);
                                break;
                            // These reasons switch missingField to username and redraw the prompt,
                            // so the next confirm runs validateUsernameInput and sends the
                            // username together with the stored email.
                            case "usernameMissing":
                            case "emailMissing":
                            case "missingRequiredField":
                            case "missingRequiredParameter":
                                missingField = "username";
                                showMissingFieldPrompt();
                                break;
                        }
                    }
                }).setNetworkName(socialUser.networkName)
                        .setNetworkUserId(socialUser.userId)
                        .setNetworkAccessToken(socialUser.networkAccessToken)
                        .setEmail(socialUser.email)
                        .setMarketingSource("app_android")
                        .execute(this, null, true);

            }
        } else if (missingField.equals("username")) {
            if(validateUsernameInput()) {
                new SocialAuthenticationRequest(self, successListener, new ServerErrorListener() {
                    @Override
                    public void onErrorResponse(ServerRequestError error) {
                        AppUtils.showServerError(self, error);
                    }
                }).setNetworkName(socialUser.networkName)
                        .setNetworkUserId(socialUser.userId)
                        .setNetworkAccessToken(socialUser.networkAccessToken)
                        .setUsername(usernameField.getText().toString().trim())
                        .setEmail(socialUser.email)
                        .setMarketingSource("app_android")
                        .execute(this, null, true);
            }
        }
    }

    private boolean validateEmailInput(){
        String email = emailField.getText().toString().trim();

        // The text is trimmed before the empty check, so input of spaces alone counts as empty and
        // gets the required-field message rather than the invalid-email one.
        if (email.isEmpty()) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(R.string.fieldIsRequired));
            AppUtils.showSoftInputOnFocus(this, emailField);
            return false;
        }
        else if(!AppUtils.isValidEmail(email)){
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(R.string.errorMessageEmailNotValid));
            AppUtils.showSoftInputOnFocus(this, emailField);
            return false;
        }
        else {
            emailError.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean validateUsernameInput(){
        // Only letters, digits and underscore, 3 to 15 of them; matches() needs the whole trimmed
        // text to fit, so "ab" and any 16-character name fail while "team_7" passes.
        String USERNAME_PATTERN = "[a-zA-Z0-9_]{3,15}";
        Pattern pattern = Pattern.compile(USERNAME_PATTERN);
        Matcher matcher = pattern.matcher(usernameField.getText().toString().trim());

        // The emptiness check runs before the pattern, so a blank field shows the required-field
        // message instead of the bad-name one.
        if (AppUtils.isEmpty(usernameField)) {
            usernameError.setVisibility(View.VISIBLE);
            usernameError.setText(getString(R.string.fieldIsRequired));
            AppUtils.showSoftInputOnFocus(this, usernameField);
            return false;
        }
        else if (!matcher.matches()){
            usernameError.setVisibility(View.VISIBLE);
            usernameError.setText(getString(R.string.errorMessageBadName));
            AppUtils.showSoftInputOnFocus(this, usernameField);
            return false;
        }
        else {
            usernameError.setVisibility(View.GONE);
            return true;
        }
    }
}
