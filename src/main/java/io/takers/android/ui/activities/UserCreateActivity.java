/*
 * Runs the sign-up form: the username, email and password are checked locally, then sent to create
 * the account. When creation succeeds, the same username and password are sent for a password
 * login, and the returned tokens are passed to SessionManager.signIn. Local checks and server
 * replies show problems in the error label under the matching field, except server errors not tied
 * to username or email, which go to the generic server-error display.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.auth.SessionManager;
import io.takers.android.connectivity.CreateUserRequest;
import io.takers.android.connectivity.PasswordAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.CreateUserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.PasswordAuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCreateActivity extends BaseActivity {

    private EditText userNameInput;
    private EditText emailInput;
    private EditText passwordInput;

    /**
     * Error labels under each input. Hiding them with INVISIBLE rather than GONE keeps their
     * space, so the form does not shift when they toggle.
     */
    private TextView userNameError;
    private TextView emailError;
    private TextView passwordError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        userNameInput = findViewById(R.id.userName);
        emailInput = findViewById(R.id.email);
        passwordInput = findViewById(R.id.password);

        userNameError = findViewById(R.id.username_error);
        emailError = findViewById(R.id.email_error);
        passwordError = findViewById(R.id.password_error);

        Button button = findViewById(R.id.btnSignup);
        button.setOnClickListener((v) -> onSignUpClick(v));

    }

    private void onSignUpClick(View v) {
        submitForm();
    }

    /**
     * Validation stops at the first failing field. With an empty username and a bad email, only
     * the username error is shown and the email label keeps its previous state.
     */
    private void submitForm() {

        if (!validateUsername() || !validateEmail() || !validatePassword()) {
            return;
        }

        // The loading state and request start only after all three checks pass, so a failed check
        // sends nothing.
        startConnection();
        new CreateUserRequest(self, new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String response, JsonEntity responseData, int requestId) {
                onUserCreated(response, (CreateUserEntity) responseData, requestId);
            }

            // Username and password are read from the inputs again here, when the create reply
            // arrives, and trimmed the same way as for the create request.
            public void onUserCreated(String response, CreateUserEntity userEntity, int requestId)
            {
                new PasswordAuthenticationRequest(self, new ServerSuccessListener() {
                    @Override
                    public void onSuccessResponse(String response, JsonEntity responseData, int requestId) {
                        onPasswordAuthenticated(response, (PasswordAuthenticationEntity) responseData, requestId);
                    }

                    public void onPasswordAuthenticated(String response, PasswordAuthenticationEntity authEntity, int requestId)
                    {
                        SessionManager.signIn(
                                self,
                                authEntity.getUserId(),
                                authEntity.getAccessToken(),
                                authEntity.getExpiresIn(),
                                authEntity.getRefreshToken(),
                                null);
                    }
                }, null)
                        .setUsername(userNameInput.getText().toString().trim())
                        .setPassword(passwordInput.getText().toString().trim())
                        .execute(self, null, true);
            }
        }, new ServerErrorListener() {
            // Server errors located at username or email show under that field with the server's
            // description. Anything else, including password errors, goes to the shared
            // server-error display.
            @Override
            public void onErrorResponse(ServerRequestError error) {
                String errorDescription = error.getErrorDescription();
                if (error.locationIs("username"))
                {
                    userNameError.setVisibility(View.VISIBLE);
                    userNameError.setText(errorDescription);
                }
                else if (error.locationIs("email"))
                {
                    emailError.setVisibility(View.VISIBLE);
                    emailError.setText(errorDescription);
                }
                else
                {
                    AppUtils.showServerError(self, error);
                }
            }
        })
            .setUsername(userNameInput.getText().toString().trim())
            .setEmail(emailInput.getText().toString().trim())
            .setPassword(passwordInput.getText().toString().trim())
            .setMarketingSource("app_android")
            .execute(this, null, true);
    }

    /**
     * Requires 3 to 15 letters, digits or underscores across the whole trimmed text: "john_doe"
     * passes, while "jo" and "john doe" fail. On failure it shows the error, focuses the field
     * with the keyboard and returns false; on success it clears the label.
     */
    private boolean validateUsername() {
        if (AppUtils.isEmpty(userNameInput)) {
            userNameError.setVisibility(View.VISIBLE);
            userNameError.setText(getString(R.string.fieldIsRequired));
            AppUtils.showSoftInputOnFocus(this, userNameInput);
            return false;
        }
        Pattern userNamePattern = Pattern.compile("[a-zA-Z0-9_]{3,15}");

        Matcher userNameMatcher = userNamePattern.matcher(userNameInput.getText().toString().trim());

        if (!userNameMatcher.matches()) {
            userNameError.setVisibility(View.VISIBLE);
            userNameError.setText(getString(R.string.errorMessageBadName));
            AppUtils.showSoftInputOnFocus(this, userNameInput);
            return false;
        } else {
            userNameError.setVisibility(View.INVISIBLE);
            userNameError.setText("");
        }
        return true;
    }

    /**
     * Trims before checking, so an input of only spaces counts as empty and gets the
     * required-field message rather than the invalid-email one.
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(R.string.fieldIsRequired));
            AppUtils.showSoftInputOnFocus(this, emailInput);
            return false;
        }
        if (!AppUtils.isValidEmail(email)) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(R.string.errorMessageEmailNotValid));
            AppUtils.showSoftInputOnFocus(this, emailInput);
            return false;
        } else {
            emailError.setVisibility(View.INVISIBLE);
            emailError.setText("");
        }

        return true;
    }

    private boolean validatePassword() {
        if (AppUtils.isEmpty(passwordInput)) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(getString(R.string.fieldIsRequired));
            AppUtils.showSoftInputOnFocus(this, passwordInput);
            return false;
        }
        // The lookaheads require at least one digit and one letter, and the body allows only
        // letters and digits, 8 to 32 long. So "secret123" passes, while "password" (no digit),
        // "12345678" (no letter) and "secret_12" (underscore) fail.
        Pattern passwordPattern = Pattern.compile("^((?=.*\\d)(?=.*[a-zA-Z])[a-zA-Z0-9]{8,32})$");
        Matcher passwordMatcher = passwordPattern.matcher(passwordInput.getText().toString().trim());

        if (!passwordMatcher.matches()) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(getString(R.string.errorMessageBadPassword));
            AppUtils.showSoftInputOnFocus(this, passwordInput);
            return false;
        } else {
            passwordError.setVisibility(View.INVISIBLE);
            passwordError.setText("");
        }
        return true;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }
}
