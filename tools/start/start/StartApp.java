package start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gameserver.GameServer;
import io.takers.android.ui.activities.SplashActivity;

/**
 * The start command (see README): the game-server stand-in, then the app from its launcher activity
 * under Robolectric as its Android host. The app routes itself; each screen it reaches is reported by
 * its activity's name and written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer.start();
        AppHost.install();
        long seconds = Long.getLong("start.seconds", 30);
        Activity screen = AppHost.launch(SplashActivity.class);
        int count = 0;
        while (screen != null) {
            AppHost.run(500);
            String name = String.format("%02d-%s", ++count, screen.getClass().getSimpleName());
            System.out.println("screen: " + screen.getClass().getName() + " -> " + AppHost.screenshot(screen, name));
            screen = AppHost.follow(seconds * 1000);
        }
        System.out.println("no further screen within " + seconds + " s");
    }
}
