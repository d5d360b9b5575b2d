/*
 * Static helpers shared across the app's screens. They cover keyboard handling, alert dialogs and
 * one app-wide progress spinner, debug toasts, a collapsible message bar and a sliding popup
 * banner. They also format numbers, dates and durations, convert drawables to bitmaps, play sounds
 * and parse values. Most helpers read app-wide state through App (current activity, display
 * metrics, server time offset) and AppPreferences. Two features keep static state between calls:
 * the spinner (progressDialog plus a handler that auto-dismisses it) and the banner (shown and
 * last ids, a handler and the hide runnable). Each show call therefore first cancels or hides
 * whatever the previous call left behind.
 */
package io.takers.android.globals;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;
import io.takers.android.R;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.parseJsonEntities.requestReplyEntities.FileObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.PopMessageEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamItemEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupErrorActivity;
import io.takers.android.ui.activities.SharingActivity;
import io.takers.android.ui.activities.base.BaseActivity;
import util.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Final class with only static members, so callers use it without creating an instance.
 */
public final class AppUtils {

    public static boolean isValidEmail(String target) {
        // Empty or null input fails before the pattern runs, so the matcher never sees null.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static int scaleForDensity(int width, Context context) {
        int densityDpi = App.displayMetrics.densityDpi;
        return width * (densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static Point getViewOffset(View v) {
        // The content root is the activity's android.R.id.content view, so the offset is measured
        // from below the status and action bars rather than from the window corner.
        final View rootContent = v.getRootView().findViewById(android.R.id.content);
        int[] relativeCoords = new int[2];
        v.getLocationInWindow(relativeCoords);
        int[] fullscreenCoords = new int[2];
        rootContent.getLocationInWindow(fullscreenCoords);
        // Both locations are in window coordinates, so subtracting cancels the window origin: a
        // view at (40, 300) under a content root at (0, 75) gives (40, 225).
        int offsetX = relativeCoords[0] - fullscreenCoords[0];
        int offsetY = relativeCoords[1] - fullscreenCoords[1];
        return new Point(offsetX, offsetY);
    }

    public static void hideKeyboard(final Activity ctx) {
        // Needs a focused view because its window token is what the input method manager hides
        // against; with no focus nothing happens.
        if (ctx != null && ctx.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(ctx.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public static void scheduleShowKeyboard(Activity ctx, final EditText v) {
        // The 50 ms delay gives the field time to be attached and focusable before focus is
        // requested. The no-argument Handler binds to the calling thread's looper, so this must be
        // called from a looper thread such as the UI thread.
        new Handler().postDelayed(() -> showKeyboard(v, ctx), 50);
    }

    private static void showKeyboard(final EditText v, final Activity ctx) {
        // The keyboard is requested only if the field actually took focus; SHOW_IMPLICIT lets the
        // system decline when no hardware keyboard preference allows it.
        if (v.requestFocus() && ctx != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * The one spinner currently on screen, shared by every activity; null when none is shown.
     */
    private static ProgressDialog progressDialog;

    /**
     * Handler on the main looper that holds the pending 5-second auto-dismiss posted by
     * showProgressDialog.
     */
    private static Handler progressHandler;


    public synchronized static void dismissProgress() {

        // Cancelling the pending auto-dismiss first keeps a stale timer from closing a spinner
        // shown later.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        if (progressDialog != null) {
            // Dismiss can throw when the owning activity's window is already gone; the exception
            // is swallowed so the reference is still cleared below.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    public static void startPopupError(Activity activity, String title, String text) {
        // The title and message travel as the "extra_title" and "extra_msg" intent extras, which
        // PopupErrorActivity is expected to read.
        activity.startActivity(new Intent(activity, PopupErrorActivity.class).putExtra("extra_title", title).putExtra("extra_msg", text));
    }

    public static void showServerError(Context context, ServerRequestError error) {
        // An activity context can start the popup activity directly; any other context falls back
        // to a plain AlertDialog with no callback.
        if (context instanceof Activity) {
            startPopupError((Activity) context, getString(R.string.app_name), error.getErrorDescription());
        } else {
            showDialog(context, getString(R.string.app_name), error.getErrorDescription(), null, null);
        }
    }

    public static AlertDialog showDialog(final Context context, String title, String description, String rightButton, final DialogInterface.OnClickListener callback) {
        // Returns null without a context; otherwise returns the dialog, which may be unshown if an
        // exception was caught along the way.
        if (context == null)
            return null;
        AlertDialog alertDialog = null;
        try {

            // Any spinner is closed first so it does not sit on top of the alert.
            dismissProgress();

            // setup the alert builder
            alertDialog = new AlertDialog.Builder(context).create();

            if (title != null)
                alertDialog.setTitle(title);

            if (description != null)
                alertDialog.setMessage(description);

            // A single neutral button is used; without a label it reads R.string.okay.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, rightButton == null ? context.getResources().getString(R.string.okay) : rightButton, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            // The callback is attached to dismissal, not to the button, so it runs however the
            // dialog closes (button, back key or outside touch) and always receives BUTTON_NEUTRAL
            // as the button value.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();

                    if (callback != null)
                        callback.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);

                }
            });

            // create and show the alert dialog
            if (!AppUtils.isMarshmallowOrLater())
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // The keyboard is hidden on the current activity so it does not cover the dialog; a
            // missing activity only prints a stack trace.
            try {
                hideKeyboard(App.getInstance().getCurrentActivity());
            } catch (Exception e) {
                e.printStackTrace();

            }
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    public static boolean isMarshmallowOrLater() {
        // True from API level 23 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    public static int getStringResourceId(String result) {
        // Looks up a string resource id by its name, returning 0 when no resource with that name
        // exists in the given package.
        return App.getInstance().getResources().getIdentifier(result, "string", "io.takers.app.android");
    }


    public static String getString(int res) {
        // Resolves through the application instance, so it works without an activity but ignores
        // any activity-specific configuration.
        return App.getInstance().getResources().getString(res);
    }

    private static synchronized ProgressDialog createProgressDialog(Activity ctx) {
        // Spinner-only dialog themed by WaitDialogTheme; debug builds use a separate colour array
        // so they can be told apart on screen.
        ProgressDialog pd = new ProgressDialog(ctx, R.style.WaitDialogTheme);
        pd.setIndeterminateDrawable(new CircularProgressDrawable.Builder(ctx)
                .colors(ctx.getResources().getIntArray(App.isDebugBuild() ? R.array.debug_progressDialogColours : R.array.progressDialogColours))
                .sweepSpeed(10.0F).strokeWidth(10.0F)
                .style(CircularProgressDrawable.STYLE_ROUNDED)
                .maxSweepAngle(270)
                .build());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back key may cancel, but touches outside the spinner are ignored.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    private static synchronized ProgressDialog createProgressDialogWithMessage(Activity ctx, String message) {
        // Same spinner drawable with a thinner stroke, plus a text message beside it.
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setIndeterminateDrawable(new CircularProgressDrawable.Builder(ctx)
                .colors(ctx.getResources().getIntArray(App.isDebugBuild() ? R.array.debug_progressDialogColours : R.array.progressDialogColours))
                .sweepSpeed(10.0F).strokeWidth(5.0F)
                .style(CircularProgressDrawable.STYLE_ROUNDED)
                .maxSweepAngle(270)
                .build());
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(message);
        return pd;
    }

    public synchronized static void showProgressRes(Activity ctx, int res) {
        // Resolves the string through the activity before delegating.
        showProgress(ctx, ctx.getString(res));
    }

    public synchronized static void showProgressDefault(Activity ctx) {
        // A null message selects the spinner-only dialog in showProgressDialog.
        showProgress(ctx, (String) null);
    }

    public synchronized static void showProgress(final Activity ctx, final String message) {

        if (ctx == null)
            return;

        // A pending auto-dismiss is cancelled before the new spinner is scheduled, so the old
        // timer cannot close it.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        // A finishing or destroyed activity cannot host a dialog window, so nothing is shown.
        if (ctx.isFinishing() || ctx.isDestroyed())
            return;

        try {
            // Dialog creation is marshalled to the UI thread, so callers may invoke this from
            // background threads.
            ctx.runOnUiThread(() -> showProgressDialog(message, ctx));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void showProgressDialog(String msg, Activity ctx) {
        // Closes any previous spinner so only one is ever referenced by progressDialog.
        dismissProgress();
        progressDialog = msg == null ? createProgressDialog(ctx) : createProgressDialogWithMessage(ctx, msg);
        progressDialog.show();

        // The auto-dismiss handler runs on the activity's main looper; after 5000 ms the spinner
        // closes even if nobody calls dismissProgress.
        progressHandler = new Handler(ctx.getMainLooper());
        progressHandler.postDelayed(() -> dismissProgressLater(ctx), 5000L);
    }

    private static void dismissProgressLater(Activity ctx) {

        // Skips the auto-dismiss when the activity is already going away.
        if (ctx.isFinishing() || ctx.isDestroyed())
            return;

        try {
            ctx.runOnUiThread(AppUtils::dismissProgressNow);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissProgressNow() {
        dismissProgress();
    }

    /**
     * Checks if object is empty.
     */
    public static boolean isEmpty(Object obj) {

        // Checks run in order, so specific array types are tested before the generic Object[]
        // branch.
        if (obj == null)
            return true;

        if (obj instanceof String[]) {
            return ((String[]) obj).length == 0;
        } else if (obj instanceof String || obj instanceof CharSequence) {

            // Whitespace-only text counts as empty, e.g. "  " gives true.
            return obj.toString().trim().length() == 0;

        } else if (obj instanceof TextView) {
            // Recurses with the view's trimmed text, so a TextView showing only spaces is empty.
            return isEmpty(((TextView) obj).getText().toString().trim());

        } else if (obj instanceof ArrayList) {

            // Only ArrayList is checked; other List types fall through to false.
            return ((ArrayList) obj).size() == 0;

        } else if (obj instanceof FileObject) {

            FileObject photoInfo = (FileObject) obj;
            // A file counts as empty when it has no URLs or its smallest URL is itself empty.
            return photoInfo.URLs == null || isEmpty(photoInfo.URLs.getSmallest());

        } else if (obj instanceof TerritoryEntity) {

            // A territory without a team counts as empty, whatever else it holds.
            return ((TerritoryEntity) obj).team == null;

        } else if (obj instanceof TerritoryEntity[]) {

            return ((TerritoryEntity[]) obj).length == 0;

        } else if (obj instanceof UserEntity[]) {
            return ((UserEntity[]) obj).length == 0;

        } else if (obj instanceof TeamItemEntity[]) {
            return ((TeamItemEntity[]) obj).length == 0;

        } else if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;

        }

        // Any other type, including numbers and non-ArrayList collections, is never considered
        // empty.
        return false;
    }

    /**
     * Wraps a json array into a json object under the given key.
     * Other values are returned unchanged.
     *
     * @param value The value to wrap
     * @param key   The key to use if the value has to be wrapped
     * @return Either the initial value or a key-value pair with the value being the initial one
     */
    public static String wrapAsJsonObject(String value, String key) {
        // Only the first character is inspected: "[1,2]" with key "items" becomes {"items":[1,2]},
        // while " [1,2]" with a leading space is returned as is.
        if (value.startsWith("[")) {
            return "{\"" + key + "\":" + value + "}";
        }
        return value;
    }

    public static void showToast(String text) {
        // Goes through the debug path, so nothing appears in release builds.
        showDebugToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Shows a short toast on the current activity in debug builds
     * when the given duration is greater than zero.
     *
     * @param text     The text to show
     * @param duration Toast duration in {@link Toast#LENGTH_SHORT short} or
     *                 {@link Toast#LENGTH_LONG long} values.
     */
    public static void showDebugToast(String text, int duration) {
        // Needs a debug build, a positive duration and a current activity; the activity is used
        // only to reach the UI thread.
        if (App.isDebugBuild() && duration > 0 && App.getInstance().getCurrentActivity() != null) {
            App.getInstance().getCurrentActivity().runOnUiThread(() -> makeToast(text));
        }
    }

    private static void makeToast(String text) {
        try {
            // Uses the application's base context so the toast does not hold on to an activity.
            Toast toast = Toast.makeText(App.getInstance().getBaseContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a Toast message immediately
     */
    public static void showToastMessage(String msg) {
        try {
            // Shown on whatever thread calls it, with no debug-build check.
            Toast toast = Toast.makeText(App.getInstance().getBaseContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastRes(int msg) {
        try {
            // Takes a string resource id rather than text.
            Toast toast = Toast.makeText(App.getInstance().getBaseContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public static String formatRelativeDate(Context context, Date date) {

        // A missing date is rendered as the localized "now" string.
        if (date == null)
            return context.getString(R.string.now);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Computed but not used by the branches below.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // The year and day comparisons use the raw date, while each printed time has
        // App.getServerTimeOffset() subtracted from its milliseconds before formatting.
        if ((cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) && (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))) {
            // Today. Time in HH:MM
            return new SimpleDateFormat("HH:mm").format(date.getTime() - App.getServerTimeOffset());
        } else if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // Earlier this year. Time and date
            return new SimpleDateFormat("MMM d, HH:mm").format(date.getTime() - App.getServerTimeOffset());
        } else {
            // Earlier years. Date with year and time
            return new SimpleDateFormat("MMM d, yyy, HH:mm").format(date.getTime() - App.getServerTimeOffset());
        }
    }

    public static boolean isNetworkConnected() {

        // A null active network (airplane mode, no connections) counts as disconnected.
        NetworkInfo activeNetworkInfo = App.getInstance().connectivityManager.getActiveNetworkInfo();
        boolean enabled = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        // The result is also cached in App.enabled for code that reads it without querying the
        // system.
        App.enabled = enabled;
        return enabled;
    }

    public static void checkInternetConnection(Context context) {
        try {
            // Shows a dialog only when offline. Its dismiss callback calls this method again, so
            // the dialog keeps reappearing after each "try again" until a network is found.
            if (!isNetworkConnected()) {
                showDialog(context, getString(R.string.no_internet_title), getString(R.string.no_internet_msg), getString(R.string.try_again), (dialog, whichButton) -> {
                    AppUtils.checkInternetConnection(context);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSoftInputOnFocus(Activity context, View view) {
        // Forces the window's soft input mode to always-visible once the view takes focus; the
        // mode stays set for that window afterwards.
        if (view.requestFocus()) {
            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Fills size with the default display's size in pixels.
        display.getSize(size);
        return size;
    }

    public static void setEnterActionListener(EditText field, View target, int action) {
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Click the target when the given editor action is performed
                if (actionId == action) {
                    // Performs the target's click listeners directly, without a click sound or
                    // touch feedback.
                    target.callOnClick();
                    // Returning true consumes the action so the keyboard does not also run its
                    // default behaviour; other actions return false and proceed normally.
                    return true;
                }
                return false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorToBitmap(VectorDrawable vectorDrawable) {
        // The bitmap takes the drawable's intrinsic size, so the vector is rasterised at its
        // declared dimensions in pixels for the current density.
        final Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, otherwise the vector would draw with empty or mismatched
        // bounds.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap drawableToBitmap(VectorDrawableCompat vd) {
        // Same rasterisation as vectorToBitmap for the support-library vector type, which also
        // runs below API 21.
        final Bitmap bitmap = Bitmap.createBitmap(vd.getIntrinsicWidth(),
                vd.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        vd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vd.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, int drawableResourceId) {
        final Drawable resource = ContextCompat.getDrawable(context, drawableResourceId);
        // BitmapDrawable already holds a bitmap, so it is returned as is without copying.
        if (resource instanceof BitmapDrawable) {
            return ((BitmapDrawable) resource).getBitmap();
        } else if (resource instanceof VectorDrawableCompat) {
            return drawableToBitmap((VectorDrawableCompat) resource);
        } else if (resource instanceof android.graphics.drawable.VectorDrawable) {
            return vectorToBitmap((android.graphics.drawable.VectorDrawable) resource);
        } else {
            // Any other drawable type, and a null result from getDrawable, ends here because
            // instanceof is false for null.
            throw new IllegalArgumentException("Unsupported drawable type");
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dp * App.displayMetrics.density + 0.5f);
    }

    public static SwipeRefreshLayout setupSwipeRefresh(View layout, ViewGroup scrollableView, SwipeRefreshLayout.OnRefreshListener callback) {

        // Returns null and sets nothing up when the layout has no R.id.swipeContainer.
        SwipeRefreshLayout swipeContainer = layout.findViewById(R.id.swipeContainer);
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(callback);

            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(R.color.dark_blue,
                    R.color.light_blue);

            // On every scroll the pull-to-refresh is enabled only while the content is at its top,
            // i.e. when it can no longer scroll up (direction -1), so scrolling back up does not
            // trigger a refresh mid-list.
            scrollableView.getViewTreeObserver().addOnScrollChangedListener(

                    new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {
                            swipeContainer.setEnabled(!scrollableView.canScrollVertically(-1));
                        }
                    });


        }
        return swipeContainer;
    }

    public static void showMessageIfNew(Context context, String msg, boolean animate, boolean error) {

        // Expects an Activity context whose layout contains R.id.message_string.
        final TextViewWithFont tv = ((Activity) context).findViewById(R.id.message_string);

        // A bar counts as showing a connection error when it is expanded, has non-blank text and
        // that text matches one of the three connection strings; such an error is not overwritten.
        boolean currentErrorSet = tv.getHeight() > 0 && !isEmpty(tv) && isConnectionError(tv.getText().toString());

        if (!currentErrorSet)
            showMessageText(context, msg, animate, error);
    }

    public static void showMessageText(Context context, String msg, boolean animate, boolean error) {

        try {
            final TextViewWithFont tv = ((Activity) context).findViewById(R.id.message_string);
            tv.setText(msg);

            // Red for errors, grey for other messages.
            tv.setBackgroundColor(context.getResources().getColor(error ? R.color.red : R.color.error_grey));

            // The slide-open animation runs only from a collapsed bar; an already visible bar
            // jumps straight to 80 px so its height does not bounce.
            if (animate && tv.getHeight() == 0)
                animateHeight(tv, 500, 80);
            else {
                tv.getLayoutParams().height = 80;
                tv.requestLayout();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean isConnectionError(String actualMessageText) {

        // Compares the exact text against three localized strings, so any other wording is not
        // treated as a connection error.
        return actualMessageText.equals(getString(R.string.connection_security_error)) ||
                actualMessageText.equals(getString(R.string.no_internet_title)) || actualMessageText.equals(getString(R.string.no_connection_with_server_title));
    }


    public static void hideErrorMessage(Context context) {
        try {
            final TextViewWithFont tv = ((Activity) context).findViewById(R.id.message_string);
            // Collapses the bar only when it currently shows a connection error; other messages
            // stay visible.
            if (tv != null && tv.getHeight() > 0 && !isEmpty(tv) && isConnectionError(tv.getText().toString()))
                animateHeight(tv, 500, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void hideMessagesFor(Context context, int[] msgIds) {
        try {
            final TextViewWithFont tv = ((Activity) context).findViewById(R.id.message_string);
            // Only an expanded bar is checked, and it collapses when its text equals any string
            // whose resource id is listed.
            if (tv.getHeight() > 0 && tv.getText() != null)
                // Hide only for current matching strings
                for (int id : msgIds)
                    if (tv.getText().toString().equals(context.getString(id))) {
                        animateHeight(tv, 500, 0);
                    }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void animateHeight(final View view, int duration, int newHeight) {
        // Starts from the current measured height, so calling it on a half-open bar continues
        // smoothly from there.
        final ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), newHeight);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Each frame writes the height into the layout params and requests layout,
                    // because changing the params alone does not resize the view.
                    view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    view.requestLayout();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        animator.start();
    }

    public static void showServerRequestButton(Activity context, boolean error) {
        try {

            final Button view = context.findViewById(R.id.server_request);
            if (view != null) {
                // Blue marks an errored request and yellow a normal one; the indicator flashes for
                // 500 ms and then turns invisible.
                view.setBackgroundColor(error ? Color.BLUE : Color.YELLOW);
                view.setVisibility(View.VISIBLE);
                view.postDelayed(() -> hideButton(view), 500);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void hideButton(Button view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void showServerResponseButton(final Activity context, final boolean error) {
        try {

            final Button view = context.findViewById(R.id.server_response);
            if (view != null) {
                // Red marks an error response and green a successful one, flashed for 500 ms like
                // the request indicator.
                view.setBackgroundColor(error ? Color.RED : Color.GREEN);
                view.setVisibility(View.VISIBLE);
                view.postDelayed(() -> hideButtonDelayed(view), 500);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void hideButtonDelayed(Button view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static String formatDuration(Context context, long duration) {
        // Takes seconds. Only the largest non-zero unit is returned: 90061 s is 1 day, 1 h, 1 min,
        // 1 s and gives "1 day"; 3725 s gives "1 hour".
        int days = (int) TimeUnit.SECONDS.toDays(duration);
        long hours = TimeUnit.SECONDS.toHours(duration) - TimeUnit.DAYS.toHours(days);
        long minute = TimeUnit.SECONDS.toMinutes(duration) - (TimeUnit.DAYS.toMinutes(days) +
                TimeUnit.HOURS.toMinutes(hours));
        long second = TimeUnit.SECONDS.toSeconds(duration) - (TimeUnit.DAYS.toSeconds(days) +
                TimeUnit.HOURS.toSeconds(hours) +
                TimeUnit.MINUTES.toSeconds(minute));

        if (days > 0) {
            return days + " " + context.getString(days == 1 ? R.string.day : R.string.days);
        }

        if (hours > 0) {
            return hours + " " + context.getString(hours == 1 ? R.string.hour : R.string.hours);
        }

        if (minute > 0) {
            return minute + " " + context.getString(minute == 1 ? R.string.minute : R.string.minutes);
        }

        // Seconds always use the plural string, so 1 s also reads as seconds.
        return second + " " + context.getString(R.string.seconds);
    }

    public static int colorFromName(boolean light, String str) {
        int hash = 0;
        // The hash is the sum of the character codes, so anagrams share a colour and an empty
        // string gives 0.
        for (char chr : str.toCharArray()) {
            hash += chr;
        }
        float alphaFactor = light ? 0.5F : 1;
        // For "ab" the sum is 97 + 98 = 195, giving r 195, g 245 and b 295 % 256 = 39.
        int r = hash % 256;
        int g = (hash + 50) % 256;
        int b = (hash + 100) % 256;
        // Light mode yields floor(127.5) = 127 alpha; dark mode is fully opaque at 255.
        int alpha = (int) Math.floor(255 * alphaFactor);
        return Color.argb(alpha, r, g, b);
    }

    public static String formatIntegerString(String numberString) {
        try {
            int number = Integer.parseInt(numberString);
            // Text that is not an integer is reported to Crashlytics and produces an empty string.
            return formatInt(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return "";
    }

    public static String formatFloatString(String numberString) {
        // Unparsable text becomes 0 and is shown as "0.0".
        return formatFloat(parseFloatSafe(numberString));
    }

    /**
     * Groups digits in threes, so 1234567.89 gives "1 234 567.9", with the default locale's
     * decimal separator.
     */
    public static String formatFloat(float number) {
        // Set numbers in string by triples with space as delimiter
        return new DecimalFormat("#,###,###,##0.0").format(number).replace(DecimalFormatSymbols.getInstance().getGroupingSeparator(), ' ');
    }

    public static String formatDouble(double number) {
        // The pattern has no grouping, so up to six fraction digits are kept and trailing zeros
        // dropped, e.g. 2.500 gives "2.5" with the locale's decimal mark.
        return new DecimalFormat("###.######").format(number).replace(DecimalFormatSymbols.getInstance().getGroupingSeparator(), ' ');
    }

    public static String formatInt(int number) {
        // Set numbers in string by triples with space as delimiter
        return new DecimalFormat("#,###,###,##0").format(number).replace(",", " ");
    }

    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2, boolean over) {
        // The result has bmp1's size and config, so parts of bmp2 that reach past it are clipped.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // bmp2 is always centred horizontally; over centres it vertically, otherwise it sits on
        // the bottom edge. With a 100x100 base and a 40x20 overlay, x is 30 and y is 40 or 80.
        canvas.drawBitmap(bmp2, (bmp1.getWidth() - bmp2.getWidth()) / 2, over ? (bmp1.getHeight() - bmp2.getHeight()) / 2 : bmp1.getHeight() - bmp2.getHeight(), null);
        return bmOverlay;
    }

    public static MediaPlayer createPlayer(Context context, int tone) {
        // With sound effects off in preferences no player is created and null is returned.
        if (!AppPreferences.isSoundEffectsEnabled())
            return null;

        MediaPlayer player = MediaPlayer.create(context, tone);
        if (player != null) {
            // The player releases itself when playback completes, so callers need not keep the
            // reference to free it.
            player.setOnCompletionListener(mp -> AppUtils.releasePlayer(player));

            player.setVolume(1.0f, 1.0f);
            player.start();
        }
        return player;
    }

    public static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                // Stop, reset, release in this order; calling stop on an unprepared or already
                // released player raises IllegalStateException, which is caught.
                player.stop();
                player.reset();
                player.release();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Id of the popup on screen now; null when hidden. Used to ignore repeats and to renew the
     * hide timer.
     */
    private static String shownPopupId;
    /**
     * Id of the most recent popup, kept after hiding so the same message is not shown twice in a
     * row.
     */
    private static String lastPopupId;
    /**
     * Created lazily on the first showPopup call; it holds the 10-second auto-hide.
     */
    private static Handler popupHandler;
    /**
     * Built for the current popup layout; it is run directly on touch, on share, or when a new
     * popup replaces the old one.
     */
    private static Runnable hidePopupRunnable;

    public static void clearPopupId() {
        shownPopupId = null;
    }

    public static void showPopup(BaseActivity activity, PopMessageEntity info) {
        try {
            if (popupHandler == null)
                popupHandler = new Handler();

            // Share popups stay on screen with no auto-hide timer until touched or shared.
            boolean appContinues = info.button != null && info.button.equals("share_territory");

            // Do not show another message with same id
            if (info.popMessageId.equals(shownPopupId)) {
                // A repeat of the shown popup restarts its 10-second timer instead of redrawing
                // it.
                if (!appContinues) { // Renew timer if the same popup comes
                    popupHandler.removeCallbacksAndMessages(null);
                    popupHandler.postDelayed(hidePopupRunnable, 10 * 1000);
                }
                return;
            } else if ((shownPopupId == null && info.popMessageId.equals(lastPopupId)) || MapActivity.firstTerritoryPopupShown) { // Do not show same popup that was just shown
                return;
            } else if (shownPopupId != null) { // Hide previous popup and start a new one
                // A different popup replaces the current one: the old one slides out, and after
                // 500 ms (the slide duration) this method runs again with the id cleared so the
                // new popup takes the normal path.
                popupHandler.removeCallbacksAndMessages(null);
                hidePopupRunnable.run();
                new Handler().postDelayed(() -> retryPopup(activity, info), 500);
                AppUtils.clearPopupId();
                return;
            }

            if (activity == null)
                return;

            RelativeLayout popup = activity.findViewById(R.id.message_popup_layout);
            activity.setTextOrHide(R.id.popup_text, info.text);
            activity.setTextOrHide(R.id.flash_title, info.title);
            activity.setTextOrHide(R.id.popup_tip, info.tip);
            activity.setTextById(R.id.popup_area, info.area);
            activity.setTextById(R.id.popup_poins, info.points);
            activity.setTextById(R.id.popup_coins, info.coins);
            activity.setVisibleIfNonZero(R.id.popup_area, info.area);
            activity.setVisibleIfNonZero(R.id.popup_area_icon, info.area);
            activity.setVisibleIfNonZero(R.id.popup_poins, info.points);
            activity.setVisibleIfNonZero(R.id.popup_poins_icon, info.points);
            activity.setVisibleIfNonZero(R.id.popup_coins, info.coins);
            activity.setVisibleIfNonZero(R.id.popup_coins_icon, info.coins);
            // The icon row is shown only when at least one of area, points or coins is visible.
            activity.setViewVisible(R.id.icons_layout, activity.isViewVisible(R.id.popup_area) || activity.isViewVisible(R.id.popup_poins) || activity.isViewVisible(R.id.popup_coins));
            activity.setViewVisible(R.id.popup_share, appContinues);

            int color;
            switch (info.type) {
                case "success":
                    color = R.color.success;
                    break;
                case "warning":
                    color = R.color.warning;
                    break;
                case "game":
                    color = R.color.game;
                    break;
                default:
                    // An unknown type hides the banner and returns before the ids are recorded, so
                    // the same message can arrive again.
                    popup.setVisibility(View.INVISIBLE);
                    return;
            }
            // Both ids are set together; hiding clears only shownPopupId, so lastPopupId still
            // blocks an immediate repeat.
            lastPopupId = shownPopupId = info.popMessageId;
            popup.setBackgroundColor(activity.getResources().getColor(color));

            // Clears any earlier timer before scheduling this popup's own auto-hide.
            popupHandler.removeCallbacksAndMessages(null);

            hidePopupRunnable = () -> hidePopupLayout(popup);
            if (!appContinues)
                popupHandler.postDelayed(hidePopupRunnable, 10 * 1000); // Leave for 10 seconds

            popup.findViewById(R.id.popup_touch).setOnClickListener(v -> onPopupTouched(v));

            // Share pressed
            popup.findViewById(R.id.popup_share).setOnClickListener(v -> onSharePopup(activity, info, v));

            // Posting waits for layout so getHeight returns the measured height the slide-in
            // starts from.
            popup.post(() -> showPopupLayout(popup));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void retryPopup(BaseActivity activity, PopMessageEntity info) {
        showPopup(activity, info);
    }

    private static void hidePopupLayout(RelativeLayout popupLayout) {
        Logger.d("===>, hiding ");
        // The shown id is cleared at the start of the slide-out, so a new popup can be accepted
        // while it animates.
        AppUtils.clearPopupId();
        final int h = popupLayout.getHeight();
        // Moves the banner from y 0 up to -h over 500 ms, i.e. fully above its normal position.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, h);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(final ValueAnimator animation) {

                float newValue = (float) animation.getAnimatedValue();
                popupLayout.setY(-newValue);
                popupLayout.requestLayout();
                // Becomes invisible only on the frame whose value equals h exactly, which is the
                // final frame of the animation.
                if (h == newValue)
                    popupLayout.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    private static void onPopupTouched(View v) {

        // Cancels the auto-hide so it does not run a second time after the manual hide.
        popupHandler.removeCallbacksAndMessages(null);
        hidePopupRunnable.run();
    }

    private static void onSharePopup(BaseActivity activity, PopMessageEntity info, View v) {
        // Connection state is started before sharing and stopped in the callback, and only then is
        // the popup hidden.
        activity.startConnection();
        SharingActivity.shareTerritory(activity, info.buttonData, new SimpleCallback() {
            @Override
            public void run() {
                activity.stopConnection();
                popupHandler.removeCallbacksAndMessages(null);
                hidePopupRunnable.run();
            }
        });
    }

    private static void showPopupLayout(RelativeLayout popupLayout) {
        Logger.d("===>, appearing ");

        popupLayout.setVisibility(View.VISIBLE);
        // Slides the banner down from one full height above its place to y 0 over 500 ms.
        final ValueAnimator animator = ValueAnimator.ofFloat(popupLayout.getHeight(), 0);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(final ValueAnimator animation) {

                // Visibility is set again on every frame so the banner stays shown even if
                // something hid it during the slide.
                popupLayout.setVisibility(View.VISIBLE);
                float newValue = (float) animation.getAnimatedValue();
                popupLayout.setY(-newValue);
                popupLayout.requestLayout();
            }
        });
        animator.start();
    }

    public static void playNotificationSound() {

        try {
            // Plays the user's default notification sound; failures, including a missing ringtone,
            // are caught and printed.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(App.getInstance().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrateDevice() {

        // The vibration service may be absent, in which case nothing happens.
        Vibrator v = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // Vibrate for 500 milliseconds
            v.vibrate(500);
        }
    }

    public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
        // Sizes of zero or less are raised to 1, because Bitmap rejects non-positive dimensions.
        return Bitmap.createScaledBitmap(b, w > 0 ? w : 1, h > 0 ? h : 1, true);
    }

    public static int parseIntSafe(String s) {
        try {
            // Null, blank or non-numeric text all yield 0, so 0 cannot be told apart from a failed
            // parse.
            return Integer.parseInt(s);
        } catch (Exception e) {
        }
        return 0;
    }

    public static float parseFloatSafe(String s) {
        try {
            // Any parse failure, including null input, yields 0.0f.
            return Float.parseFloat(s);
        } catch (Exception e) {
        }
        return 0.0f;
    }

    public static double parseDoubleSafe(String s) {
        try {
            // Any parse failure, including null input, yields 0.0.
            return Double.parseDouble(s);
        } catch (Exception e) {
        }
        return 0.0;

    }

    private static String toHexString(byte[] buf) {
        StringBuffer result = new StringBuffer();
        // Each byte becomes two lowercase hex characters, so the output is twice the array length;
        // byte 0xAF appends "af".
        for (int i = 0; i < buf.length; i++) {
            // High half-byte first, then the low one
            int halfbyte = (buf[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    result.append((char) ('0' + halfbyte));
                else
                    result.append((char) ('a' + (halfbyte - 10)));
                halfbyte = buf[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return result.toString();
    }

    public static String sha1Hex(String text) {
        MessageDigest md;
        String hex = "";
        try {
            md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char as one byte (unmappable chars become one substitute
            // byte), so text.length() equals the byte count passed to update.
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] sha1hash = md.digest();
            hex = toHexString(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns an empty string if SHA-1 or the charset is unavailable.
        return hex;
    }

    public static String getDecodedToken() {
        String authToken = AppPreferences.getUserAccessToken();
        JWT jwt = null;
        try {
            // Parses the stored access token and returns its subject claim; a token that cannot be
            // decoded gives an empty string.
            jwt = new JWT(authToken);
            String userId = jwt.getSubject();
            return userId;
        } catch (DecodeException exception) {
        }
        return "";
    }

    public static double parseCoordinate(String location) {

        // Decides the format from the last dash: none, or only a leading sign at index 0, means
        // degrees and minutes packed as ddmm.mmmm.
        int dash = location.lastIndexOf("-");
        if (dash <= 0) {
            // Assume location string to be data like 3215.15684
            double value = Double.parseDouble(location) / 100.0;
            // "3215.15684" becomes 32.1515684, then 32 + 0.1515684 / 0.6 = 32.252614 degrees. For
            // "-3215.15684" the ceil branch gives -32 - 0.252614 = -32.252614.
            if (value > 0)
                return Math.floor(value) + (value - Math.floor(value)) / 0.6;
            else
                return Math.ceil(value) - ((value - Math.ceil(value)) * -1.0) / 0.6;
        }
        // Assume location string to be data like -12-15.1127
        double min = Double.parseDouble(location.substring(0, dash));
        // The second part keeps its leading dash, so "-12-15.1127" gives -12 + (-15.1127 / 60) =
        // -12.251878.
        double sec = Double.parseDouble(location.substring(dash));
        return min + sec / 60;
    }

    public static ValueAnimator animateCounter(final TextView tv, int value, int endValue, int duration) {
        // Equal values just show the number and return null, as no animation is needed.
        if (value == endValue) {
            tv.setText(formatInt(value));
            return null;
        }
        // Make first step in numbers before animation
        value += value < endValue ? 1 : -1;
        tv.setText(formatInt(value));
        // After the first step a one-apart pair, e.g. 5 toward 6, is already finished and returns
        // null.
        if (Math.abs(endValue - value) > 0.001) {
            final ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(value, endValue);
            animator.addUpdateListener(animation -> updateCounterText(tv, animation));

            // Set a custom evaluator for progress in ints
            animator.setEvaluator(new TypeEvaluator() {
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    return interpolate(fraction, (Integer) startValue, (Integer) endValue);
                }

                public Integer interpolate(float fraction, Integer startValue, Integer endValue) {
                    // Truncates toward zero, so at fraction 0.5 from 6 to 10 the text shows 8.
                    return (int) (startValue + (endValue - startValue) * fraction);
                }
            });
            animator.setDuration(duration);
            animator.setRepeatCount(0);
            animator.start();
            return animator;
        }
        return null;
    }

    private static void updateCounterText(TextView tv, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        tv.setText(formatInt(value));
    }

    public static ValueAnimator animateProgress(final TextView tv, final ProgressBar progress, float startValue, float endValue) {
        // Differences of 0.001 or less skip the animation and return null, leaving the text and
        // bar unchanged.
        if (Math.abs(endValue - startValue) > 0.001) {
            final ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(startValue, endValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(final ValueAnimator animation) {

                    float value = (float) animation.getAnimatedValue();
                    tv.setText(AppUtils.formatFloat(value));
                    // The bar receives the value truncated to an int, while the text shows one
                    // decimal via formatFloat.
                    progress.setProgress((int) value);
                }
            });

            // Set a custom evaluator for progress in floats
            animator.setEvaluator(new TypeEvaluator() {
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    return interpolate(fraction, (Float) startValue, (Float) endValue);
                }

                public Float interpolate(float fraction, Float startValue, Float endValue) {
                    return startValue + (endValue - startValue) * fraction;
                }
            });
            // Always 2000 ms, whatever the distance between start and end.
            animator.setDuration(2000);
            animator.setRepeatCount(0);
            animator.start();
            return animator;
        }
        return null;
    }

    public static Location toLocation(LatLng position) {
        // The empty provider name marks a location built from map coordinates rather than from a
        // location provider.
        Location loc = new Location("");
        loc.setLongitude(position.longitude);
        loc.setLatitude(position.latitude);
        return loc;
    }

}
