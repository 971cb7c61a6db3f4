// Stand-in for the consent SDK's emulator check: an emulator counts as a debug device when the
// caller allows it.
package com.google.android.gms.internal.consent_sdk;

import android.os.Build;

public final class zzdb {

    private zzdb() {
    }

    public static boolean zza(boolean allowEmulator) {
        return allowEmulator
                && (Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("sdk"));
    }
}
