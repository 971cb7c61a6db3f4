// Stand-in for the consent SDK's consent form loader. Consent forms come from Google's servers,
// which are not rebuilt: every load fails with a FormError.
package com.google.android.gms.internal.consent_sdk;

import java.util.function.Consumer;

import consent.FormError;

public final class zzbq {

    zzbq() {
    }

    /**
     * Loads a form and hands it to onLoaded, or reports onFailed. showIfRequired tells whether
     * the loaded form is shown at once.
     */
    public void zzb(zzbo onLoaded, Consumer<FormError> onFailed, boolean showIfRequired) {
        onFailed.accept(new FormError(1, "No consent form is available"));
    }
}
