/*
 * Two Robolectric tests. One runs a tracker with consent refused and checks that the stub server
 * never receives a scanned access point. The other drives the consent dialog and the direct forms
 * of ServiceController.checkPrivacy, checking the stored choice through
 * PrivacyManager.isPrivacyAgreed.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import location.client.LocationClientOption;
import location.client.ServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import support.Host;
import support.Recorder;
import support.StubServer;

/**
 * Without consent no request is made; the dialog's buttons store the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void withoutConsentNoRequestReachesTheServer() throws Exception {
        StubServer.start();
        Host.start();
        // Refused before tracking starts, so even the first collection runs without consent.
        ServiceController.setPrivacyAgreed(Host.app(), false);
        Recorder recorder = Recorder.track(new LocationClientOption());
        Host.wifiScan("0a:00:00:00:00:01", -50);
        // Two "[定位]信息收集" log lines, awaited for up to 30000 ms, show that collection ran at least
        // twice.
        assertTrue(Host.await(() -> ShadowLog.getLogs().stream().filter(item -> item.msg.contains("[定位]信息收集")).count() >= 2, 30000));
        // No stub line carries "wifis=1", so the access point scanned above was never sent.
        assertEquals(0, Host.stubLines("wifis=1"));
        recorder.client.stopLocating();
    }

    @Test
    public void dialogButtonsStoreTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With both flags true a dialog appears; the test clicks its positive button.
        ServiceController.checkPrivacy(activity, true, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(PrivacyManager.isPrivacyAgreed(activity));
        ServiceController.checkPrivacy(activity, true, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(PrivacyManager.isPrivacyAgreed(activity));
        // Going by the assertions, (true, false) stores consent with no dialog, and (false, true)
        // below stores refusal.
        ServiceController.checkPrivacy(activity, true, false);
        assertTrue(PrivacyManager.isPrivacyAgreed(activity));
        ServiceController.checkPrivacy(activity, false, true);
        assertFalse(PrivacyManager.isPrivacyAgreed(activity));
    }
}
