// Stand-in for the consent SDK's form-loaded callback: it would show a loaded form on the activity
// and report its dismissal to the listener. With the stand-in loader no form ever loads.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentForm;

public final class zzbo {

    private final Activity activity;
    private final ConsentForm.Listener listener;

    public zzbo(Activity activity, ConsentForm.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
