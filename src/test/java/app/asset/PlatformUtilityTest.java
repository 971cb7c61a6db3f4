/*
 * Checks two PlatformUtility behaviours on a Robolectric activity: that resetGdprConsent clears
 * consent both in memory and in stored state, and that the nickname prompt refuses a bad name and
 * cannot be dismissed until a valid name is confirmed.
 */
package app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.internal.consent_sdk.zza;

import consent.ConsentHelper;
import consent.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilityTest {

    private final PlatformUtility platform = PlatformUtility.getInstance();
    private Activity activity;

    /**
     * Each test gets a fresh activity, an 800x480 initialization and a host that returns that
     * activity.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform.initialize(activity, 800, 480);
        platform.setHost(new ActivityHost() {
            public Activity getActivity() {
                return activity;
            }

            public void onResume2() {
            }
        });
    }

    @Test
    public void consentResetClearsTheStoredState() {
        ConsentInformation consent = ConsentHelper.getConsentInformation(activity);
        // A request with null parameters and empty callbacks is enough for canRequestAds to become
        // true before the reset.
        consent.requestConsentInfoUpdate(activity, null, () -> { }, error -> { });
        assertTrue(consent.canRequestAds());

        platform.resetGdprConsent();
        assertFalse(consent.canRequestAds());
        // Still false after reloading, so the reset reached stored state and did not only change
        // memory.
        zza.zza(activity).zzd().zzc(); // read the stored state again (the SDK is one per process)
        assertFalse(consent.canRequestAds());
    }

    @Test
    public void anInvalidNicknameIsRefusedUntilANewNameIsConfirmed() {
        // The name contains '@', so the prompt opens showing the refusal message.
        platform.promptNickname(true, "bad@name");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("非法字符！请重新输入", shadowOf(dialog).getMessage().toString());
        // The negative button does not close the dialog, and it cannot be cancelled, so the name
        // stays required.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("no way out but confirming", dialog.isShowing() && !shadowOf(dialog).isCancelable());
        assertTrue(platform.isNameRequired());

        // Typing a valid name and confirming with the positive button closes the requirement and
        // stores the name in playerName.
        PlatformUtility.getNameInput(platform).setText("Pilot");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(platform.isNameRequired());
        assertEquals("Pilot", platform.playerName);
    }
}
