/*
 * Base class for the app's screens: it locks portrait, sets the recent-apps entry, and offers many
 * helpers that look up a view by id and change its text or visibility, most of them catching and
 * printing any exception instead of throwing. A static count of started screens, raised in onStart
 * and lowered in onStop, decides when background music pauses. onStart also connects the chat
 * socket for a logged-in user, refreshing the access token first when its stored expiry has
 * passed. startConnection and stopConnection show and hide progress around that work.
 */
package io.takers.android.ui.activities.base;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import io.takers.android.R;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.connectivity.RefreshUserAccessTokenRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.AutoResizeTextView;
import io.takers.android.data.ColumnData;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.AuthenticationEntity;
import io.takers.android.ui.activities.SplashActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Shared by all instances: the number of screens between onStart and onStop. Android starts a
     * new screen before stopping the one it covers, so the count stays above 0 during a switch and
     * reaches 0 only when every screen has stopped.
     */
    private static int activeCount;
    /**
     * Lets inner classes and lambdas refer to the activity as a Context.
     */
    protected BaseActivity self = this;
    public boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this screen as the app's current one as soon as it is created.
        App.setCurrentActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the task description shown in the recent apps list
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            String title = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            int color = getResources().getColor(R.color.light_blue);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    title, icon, color);
            setTaskDescription(taskDescription);
        }
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // A subclass whose hasBackButton returns false gets the button removed from the layout, if
        // the layout has one.
        if (!hasBackButton())
        {
            View button = findViewById(R.id.button_back);
            if (button != null)
            {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        started = true;
        activeCount++;

        // The splash screen neither plays music nor opens the chat socket.
        if (!(this instanceof SplashActivity))
        {
            App.playMusic(this);

            // Connects only when a user is logged in and no socket is open yet, so coming back to
            // a screen does not reconnect.
            if (!ChatSocket.isConnected() &&
                    AppPreferences.isUserLoggedIn())
            {
                startConnection();

                SimpleCallback callback = new SimpleCallback()
                {
                    @Override
                    public void run()
                    {
                        stopConnection();
                    }
                };

                // Refresh the access token first if it has expired
                if (System.currentTimeMillis() / 1000 <
                        AppPreferences.getUserAccessTokenExpiresIn())
                {
                    // The stored expiry is in seconds since the epoch, so the clock is divided by
                    // 1000; while the token is still valid, the socket connects straight away.
                    ChatSocket.getInstance().connect(callback);
                } else
                {
                    // Otherwise the token is refreshed first and onTokenRefreshed connects. Either
                    // path ends in the callback that hides the progress.
                    new RefreshUserAccessTokenRequest(
                            (ServerSuccessListener<AuthenticationEntity>) (responseText, response, requestId) ->
                                    onTokenRefreshed(callback, responseText, response, requestId),
                            null).execute(self, self, false);
                }

                AppUtils.showDebugToast("Connecting", Toast.LENGTH_LONG);
            }
        }
    }

    private static void onTokenRefreshed(
            SimpleCallback callback, String responseText, AuthenticationEntity response,
            int requestId)
    {
        AppPreferences.setUserAccessToken(response.getAccessToken());
        // The expiry is stored as an absolute time: at now = 1,000,000 s and expiresIn = 3600 it
        // becomes 1,003,600, which onStart compares against the clock.
        AppPreferences.setUserAccessTokenExpiresIn(System.currentTimeMillis() /
                1000 + response.getExpiresIn());
        ChatSocket.getInstance().connect(callback);
    }

    @Override
    protected void onStop()
    {
        started = false;

        // Pending requests tied to this screen are dropped before it stops.
        App.cancelRequests(this);

        super.onStop();

        // The check keeps the count from going below 0.
        if (activeCount > 0)
        {
            activeCount--;
        }

        // Music pauses only when no screen of the app is started.
        if (activeCount == 0)
        {
            App.pauseMusic();
        }
    }

    protected boolean isSingleActivity()
    {
        // True when this is the only started screen, or when none is.
        return activeCount <= 1;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes this screen.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // recheck connection
        if (!AppUtils.isNetworkConnected())
        {
            // Shows the no-internet message on each resume without network, and hides it once the
            // network is back.
            AppUtils.showMessageText(this, getString(R.string.no_internet_title), false, true);
        } else
        {
            AppUtils.hideErrorMessage(this);
        }

        // Bind back button
        View backButton = findViewById(R.id.button_back);
        if (backButton != null)
        {
            // The layout's back button then behaves like the system Back key.
            backButton.setOnClickListener(this::onBackButtonClick);
        }
    }

    private void onBackButtonClick(View view)
    {
        onBackPressed();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // The request code also travels as an extra, so the started screen can read which code it
        // was launched with.
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    // Post the permissions result to the event bus
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Screens receive permission answers by subscribing to ColumnData on the default bus.
        EventBus.getDefault().post(new ColumnData(requestCode, permissions, grantResults));
    }

    // Type casting text items with common exception handling
    public String readText(int itemID)
    {
        try
        {
            // Any failure, such as a missing view, returns "". Editable text is read as a String too.
            return ((TextView) findViewById(itemID)).getText().toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    // Type casting text items to string values with common exception handling
    public void setTextById(int itemID, String value)
    {
        try
        {
            ((TextView) findViewById(itemID)).setText(value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setAutoResizeText(int itemID, String value, int textSize)
    {
        try
        {
            // If the view has another type the cast fails, and the catch falls back to
            // setTextById, so the text is still set without the size.
            AutoResizeTextView textView = findViewById(itemID);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            textView.setText(value);
        } catch (Exception e)
        {
            setTextById(itemID, value);
            e.printStackTrace();
        }
    }

    public void setTextOrHide(int itemID, String value)
    {
        try
        {
            TextView text = findViewById(itemID);
            // An empty value hides the view with GONE, so it takes no space.
            if (!AppUtils.isEmpty(value))
            {
                text.setVisibility(View.VISIBLE);
                text.setText(value);
            } else
            {
                text.setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the number as decimal text, e.g. 42 as "42".
     */
    public void setTextInt(int itemID, int value)
    {
        try
        {
            ((TextView) findViewById(itemID)).setText("" + value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setTextLong(int itemID, long value)
    {
        try
        {
            ((TextView) findViewById(itemID)).setText("" + value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * value is a string resource id, not a number to print.
     */
    public void setTextRes(int itemID, int value)
    {
        try
        {
            ((TextView) findViewById(itemID)).setText(value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setImageRes(int itemID, int value)
    {
        try
        {
            ((ImageView) findViewById(itemID)).setImageResource(value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hiding uses GONE, unlike setVisibleFlag and setVisibleIfNotEmpty, which use INVISIBLE and
     * keep the space.
     */
    public void setViewVisible(int itemID, boolean visible)
    {
        if (visible)
        {
            showView(itemID);
        } else
        {
            hideView(itemID);
        }
    }

    public void setVisibleFlag(View v, boolean flag)
    {
        v.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVisibleIfNotEmpty(View v, String str)
    {
        v.setVisibility(AppUtils.isEmpty(str) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Any nonzero count is shown, negatives included; above 999 the text shrinks from 11 to 9, so
     * "1000" is drawn smaller. Unlike most helpers here, a missing view throws.
     */
    public void setCountBadge(int badgeViewID, int count)
    {
        TextView badge = findViewById(badgeViewID);
        if (count != 0)
        {
            badge.setVisibility(View.VISIBLE);
            badge.setTextSize(count > 999 ? 9 : 11);
            badge.setText("" + count);
        } else
        {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view for empty text, "0" or "0.0"; other spellings of zero, such as "0.00", are
     * shown.
     */
    public void setVisibleIfNonZero(int itemID, String textValue)
    {
        if (AppUtils.isEmpty(textValue) || textValue.equals("0") ||
                textValue.equals("0.0"))
        {
            hideView(itemID);
        } else
        {
            showView(itemID);
        }
    }

    /**
     * Only positive values are shown; 0 and negative values hide the view.
     */
    public void setCountText(TextView item, int value)
    {
        if (value > 0)
        {
            item.setVisibility(View.VISIBLE);
            item.setText("" + value);
        } else
        {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * A missing view counts as not visible.
     */
    public boolean isViewVisible(int itemID)
    {
        boolean visible = false;
        try
        {
            visible = findViewById(itemID).getVisibility() == View.VISIBLE;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return visible;
    }

    /**
     * Returns the view, or null when no view has that id.
     */
    public View showView(int itemID)
    {
        View item = null;
        try
        {
            item = findViewById(itemID);
            item.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return item;
    }

    public void setInvisible(int itemID)
    {
        try
        {
            findViewById(itemID).setVisibility(View.INVISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void hideView(int itemID)
    {
        try
        {
            findViewById(itemID).setVisibility(View.GONE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * GONE and INVISIBLE views both become VISIBLE, but a visible view becomes INVISIBLE, so it
     * keeps its space.
     */
    public void toggleView(int itemID)
    {
        try
        {
            if (findViewById(itemID).getVisibility() != View.VISIBLE)
            {
                showView(itemID);
            } else
            {
                setInvisible(itemID);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pair each call with stopConnection, which dismisses the same progress dialog.
     */
    public void startConnection()
    {
        AppUtils.showProgressDefault(this);
    }

    public void stopConnection()
    {
        AppUtils.dismissProgress();
    }

    public View getContentRoot()
    {
        return getWindow().getDecorView().getRootView();
    }

    private void startActivityFromView(Class target, View view)
    {
        startActivity(new Intent(self, target));
    }

    /**
     * Each click starts a new instance of target. The view must exist, because there is no catch
     * here.
     */
    public void bindActivityLaunch(int resID, Class<?> target)
    {
        findViewById(resID).setOnClickListener(view ->
                startActivityFromView(target, view));
    }

    protected boolean hasIntentExtra(String key)
    {
        Intent intent = getIntent();
        return intent != null && intent.hasExtra(key);
    }

    /**
     * True only when the extra exists and equals value.
     */
    protected boolean hasExtraValue(String key, String value)
    {
        Intent intent = getIntent();
        return intent != null && intent.hasExtra(key) &&
                intent.getStringExtra(key).equals(value);
    }

    /**
     * Keeps the back button by default; setContentView checks this each time a layout is set.
     */
    protected boolean hasBackButton()
    {
        return true;
    }

    public int getColorRes(int colorRes)
    {
        return getResources().getColor(colorRes);
    }

    public void setOnClick(int itemID,
                           android.view.View.OnClickListener listener)
    {
        try
        {
            findViewById(itemID).setOnClickListener(listener);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public int getDrawableId(String name)
    {
        return getResources().getIdentifier(name, "drawable",
                getPackageName());
    }
}
