// Stand-in for the consent SDK's internal entry point (com.google.android.ump is not served by any
// reachable registry). One per application: it hands out the stored consent information and the
// consent form loader.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import consent.ConsentInformation;

public final class zza {

    private static zza instance;

    private final zzj consentInformation;
    private final zzbq formLoader = new zzbq();

    private zza(Context context) {
        consentInformation = new zzj(context);
    }

    public static synchronized zza zza(Context context) {
        if (instance == null) {
            instance = new zza(context.getApplicationContext());
        }
        return instance;
    }

    /** The consent information, backed by stored preferences. */
    public ConsentInformation zzb() {
        return consentInformation;
    }

    /** The consent form loader. */
    public zzbq zzc() {
        return formLoader;
    }

    /** The stored consent, for a form load to start from. */
    public zzj zzd() {
        return consentInformation;
    }
}
