package it.zaldetro.phtest;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity started from a notification. */
public class NotificationTest extends AppHost {

    @Test
    public void facebookOpensTheWebPageWhenNothingHandlesTheApp() {
        // Only a browser is installed: the fb:// link finds no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws on an intent that nothing resolves. So
        // registering a browser for this exact web intent leaves only the https link startable.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        launch(status("facebook"));
        assertEquals("https://www.facebook.com/examplepage/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pdtestOpensTheOtherAppsStorePage() {
        launch(status("pdtest"));
        assertEquals("market://details?id=it.zaldetro.disturbidellapersonalita",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
