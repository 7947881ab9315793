/*
 * Checks the home tab against the per-class backend: the cover flow of events with the selected
 * event's details and the location message, then the update offer, download, install and put-off.
 * Each scenario starts the screen through startTab from EventTest and waits for answers with
 * waitFor. Dialogs are found through ShadowDialog's latest dialog, so offered tells a new dialog
 * apart from an earlier one by identity.
 */
package com.raldara.tytw;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldara.tytw.controller.activity.MainHomeActivity;
import com.raldara.tytw.controller.activity.event.EventDetailActivity;
import com.raldara.tytw.controller.view.coverflow.FancyCoverFlow;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.update.DataCenter;
import com.raldara.tytw.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.raldara.tytw.EventTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the cover flow of the backend's events, the position message and the update check. */
public class HomeTest extends AppTest {

    @Before
    public void forgetTheLastUpdateCheck() {
        // Clears the stored certificate before each test; the update test resets the time of the
        // last check itself.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).clearUserCertificate();
    }

    @Test
    public void homeShowsTheEventsAndOpensTheTappedOne() {
        // The last known GPS fix is set before the screen starts; the message bar must then show
        // its two numbers in the asserted layout.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainHomeActivity home = startTab("home", MainHomeActivity.class);
        FancyCoverFlow flow = (FancyCoverFlow) home.findViewById(R.id.fancyCoverFlow);
        // Waits for both the five items and the filled title, since they can arrive at different
        // times.
        waitFor(() -> flow.getCount() == 5 && text(home, R.id.title).length() > 0);
        // five events, newest start first: the middle one is the night run
        assertEquals(2, flow.getSelectedItemPosition());
        assertEquals("西湖城市夜跑", text(home, R.id.title));
        assertTrue(text(home, R.id.time).matches(".+ - .+\t杭州西湖断桥"));
        assertEquals("跑起来，遇见更好的自己", text(home, R.id.slogon));
        assertTrue(((ImageView) home.findViewById(R.id.renderImageView)).getDrawable() instanceof BitmapDrawable);
        assertEquals("30.25    :   120.16", message(home));

        // A click on the selected view at position 2 starts the detail with the full EventInfo,
        // whose id is 1.
        flow.performItemClick(flow.getSelectedView(), 2, flow.getSelectedItemId());
        Intent open = nextStarted(home);
        assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, ((EventInfo) open.getSerializableExtra("common_key")).getId());
    }

    @Test
    public void updateIsOfferedDownloadedAndInstalledOrPutOff() {
        MainHomeActivity home = startTab("home", MainHomeActivity.class);
        // With no earlier dialog, any showing dialog counts as the offer.
        Dialog offer = offered(null);
        TextView update = (TextView) offer.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE);
        assertEquals("更新", update.getText().toString());
        update.performClick();
        waitFor(() -> "正在下载更新包,请稍后...".equals(lastToast()));

        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // DataCenter keeps the id of the download it queued; the shadow manager returns that
        // request, whose URI must be the backend address plus the client path.
        long id = DataCenter.getInstance().getDownloadTaskId();
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(backend.getAddress() + "/tytw/api/v1/client/tytw-1.1.0.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Application app = RuntimeEnvironment.getApplication();
        // another download's completion opens nothing
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Only the matching id starts ACTION_VIEW with the package MIME type, and assertNull shows
        // that exactly one activity was started.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(shadowOf(app).getNextStartedActivity());

        // "取消" puts the next check off for 24 hours
        startTab("home", MainHomeActivity.class);
        // Restarting the tab offers again, because no put-off time has been stored yet.
        Dialog cancelled = offered(offer);
        cancelled.findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        // Cancel stores the current time, so the stored value must lie within the last minute.
        assertTrue(System.currentTimeMillis() - SharedPreferencesUtil.getInstance(app).getPreUpdateTime() < 60000);
        startTab("home", MainHomeActivity.class);
        // Within the put-off window, the latest dialog after settle is either the cancelled one or
        // not showing, so no new offer appeared.
        settle();
        assertFalse(ShadowDialog.getLatestDialog() != cancelled && ShadowDialog.getLatestDialog().isShowing());

        // a client no newer than the app's is not offered
        SharedPreferencesUtil.getInstance(app).setPreUpdateTime(0);
        // A stored time of 0 lifts the put-off, leaving the version code as the only thing that
        // stops the offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        startTab("home", MainHomeActivity.class);
        settle();
        assertFalse(ShadowDialog.getLatestDialog() != cancelled && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The update dialog shown after the given one. */
    private static Dialog offered(Dialog before) {
        // Compares by identity, so a dialog shown again as the same object does not count as new.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
