// Stand-in for the consent SDK's step before a form load; the stand-in has nothing to prepare.
package com.google.android.gms.internal.consent_sdk;

public final class zzcz {

    private zzcz() {
    }

    public static void zza() {
    }
}
