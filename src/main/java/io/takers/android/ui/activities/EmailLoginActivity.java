/*
 * Lets a user sign in with a username and password, or ask for a password reset for the entered
 * username. The sign-in button and the forgot-password link both check the fields locally first,
 * showing an inline error and focusing the empty field. A request goes out only when that check
 * passes, and startConnection runs just before it. A successful login passes the returned tokens
 * to SessionManager, and a successful reset stops the connection and shows a confirmation popup.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.auth.SessionManager;
import io.takers.android.connectivity.PasswordAuthenticationRequest;
import io.takers.android.connectivity.UserResetPasswordRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.PasswordAuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

public class EmailLoginActivity extends BaseActivity
{
	TextView forgotPassword;

	private TextView usernameError;
	private EditText usernameField;
	private TextView passwordError;
	private EditText passwordField;

	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_login);

		usernameField = findViewById(R.id.username);
		passwordField = findViewById(R.id.password);
		usernameError = findViewById(R.id.username_or_email_error);
		passwordError = findViewById(R.id.password_error);
		
		Button btnSignIn = findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener((view) -> onSignInClick(view));
		
		forgotPassword = findViewById(R.id.forgotPassword);
		// The forgot-password link starts a password reset for the entered username.
		forgotPassword.setOnClickListener(this::onForgotPasswordClick);

		AppUtils.setEnterActionListener(passwordField, btnSignIn, EditorInfo.IME_ACTION_DONE);

		// The register link opens UserCreateActivity in place of this screen's own flow.
		bindActivityLaunch(R.id.register, UserCreateActivity.class);
	}

	@Override protected boolean hasBackButton(){ return false; }
	
	private void onSignInClick(View v){
		attemptLogin();
	}
	
	private void onForgotPasswordClick(View v){
		requestPasswordReset();
	}
	
	private void attemptLogin(){
		// The && short-circuits, so an empty username stops the check there. The password field is
		// then left unchecked, and any earlier error on it stays as it was, so focus goes to the
		// username field.
		if(validateUsername(false) && validatePassword()){
			startConnection();
			// The reply is cast to PasswordAuthenticationEntity and handed to
			// onPasswordLoginSuccess. Both username and password are trimmed before being set on
			// the request.
			new PasswordAuthenticationRequest(self, new ServerSuccessListener()
			{
				@Override public void onSuccessResponse(String response, JsonEntity replyEntity, int requestId)
				{ onPasswordLoginSuccess(response, (PasswordAuthenticationEntity) replyEntity, requestId); }  }, null)

			.setUsername(usernameField.getText().toString().trim()).setPassword(passwordField.getText().toString().trim())
			.execute(this, null, true);
		}
	}
	
	/**
	 * passwordRecovery only chooses which message text is shown. When the field has text, the
	 * error is made INVISIBLE, which keeps its layout space, and its text is cleared.
	 */
	private boolean validateUsername(boolean passwordRecovery){
		if(AppUtils.isEmpty(usernameField)){
			usernameError.setVisibility(View.VISIBLE);
			usernameError.setText(getString(passwordRecovery ? R.string.fieldIsRequired_forgot_password : R.string.fieldIsRequired));
			AppUtils.showSoftInputOnFocus(this, usernameField);
			return false;
		} else {
			usernameError.setVisibility(View.INVISIBLE);
			usernameError.setText("");
		}
		return true;
	}
	
	private boolean validatePassword(){
		if(AppUtils.isEmpty(passwordField)){
			passwordError.setVisibility(View.VISIBLE);
			passwordError.setText(getString(R.string.fieldIsRequired));
			AppUtils.showSoftInputOnFocus(this, passwordField);
			return false;
		} else {
			passwordError.setVisibility(View.INVISIBLE);
			passwordError.setText("");
		}
		return true;
	}

	/**
	 * A reset needs only the username, so the password field is not checked on this path.
	 */
	private void requestPasswordReset(){
		if(!validateUsername(true)){
			return;
		}
		startConnection();
		new UserResetPasswordRequest(self, new ServerSuccessListener()
		{
			@Override public void onSuccessResponse(String response, JsonEntity replyEntity, int requestId)
			{ onPasswordResetSuccess(response, (PasswordAuthenticationEntity) replyEntity, requestId); }  }, null)

		.setUsername(usernameField.getText().toString().trim()).execute(this, null, true);
	}

	/**
	 * Passes the user id, access token, expiry and refresh token from the reply to
	 * SessionManager.signIn. The last argument is null.
	 */
	public void onPasswordLoginSuccess(String response, PasswordAuthenticationEntity replyEntity, int requestId){
		SessionManager.signIn(self, replyEntity.getUserId(), replyEntity.getAccessToken(),
				replyEntity.getExpiresIn(), replyEntity.getRefreshToken(), null);
	}

	/**
	 * The confirmation uses AppUtils.startPopupError with the forgot-password title and message
	 * strings.
	 */
	public void onPasswordResetSuccess(String response, PasswordAuthenticationEntity replyEntity, int requestId){
		stopConnection();
		AppUtils.startPopupError(self, getString(R.string.forgot_password_title), getString(R.string.forgot_password_message));
	}
}
