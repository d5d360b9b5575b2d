package io.takers.android.jobs;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.SplashActivity;
import io.takers.android.ui.activities.TutorialActivity;
import start.AppHost;

import static org.junit.Assert.assertNotNull;

public class StartRoutingTest extends AppTestBase {

    @Test
    public void newInstallGoesFromSplashToTutorial() {
        AppHost.launch(SplashActivity.class);
        reach(TutorialActivity.class);
    }

    @Test
    public void signedInPlayerInASquadReachesTheMap() {
        assertNotNull(signIn("anna", "anna-pass-1") instanceof MapActivity ? "map" : null);
    }
}
