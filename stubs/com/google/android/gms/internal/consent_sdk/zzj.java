// Stand-in for the consent SDK's ConsentInformation implementation: the consent status is kept in
// the app's shared preferences. No consent server is reached: an update finds that consent is
// required for a request from the EEA (its debug geography) and not otherwise; reset() clears what is stored.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.DebugSettings;

public final class zzj implements ConsentInformation {

    private static final String PREFS = "consent_sdk";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;
    private ConsentStatus status;

    zzj(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        zzc();
    }

    /** Reads the stored status again. */
    public void zzc() {
        status = ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         ConsentInfoUpdateSuccessListener successListener,
                                         ConsentInfoUpdateFailureListener failureListener) {
        // As a consent server would: a request from the EEA (debug geography 1) needs consent.
        DebugSettings debug = params == null ? null : params.getConsentDebugSettings();
        status = debug != null && debug.getDebugGeography() == 1 ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
        successListener.onConsentInfoUpdateSuccess();
    }

    @Override
    public boolean canRequestAds() {
        // The real UMP SDK also allows ads once consent is obtained; here only NOT_REQUIRED does,
        // so after an update with debug geography 1 ads stay blocked, since no form can load to
        // change the status.
        return status == ConsentStatus.NOT_REQUIRED;
    }

    @Override
    public void reset() {
        prefs.edit().clear().apply();
        status = ConsentStatus.UNKNOWN;
    }
}
