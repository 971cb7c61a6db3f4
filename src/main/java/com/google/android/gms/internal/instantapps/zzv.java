/*
 * Callback that overrides only the LaunchData reply: it wraps the status and data in a zzac and
 * hands that to the owning zzw as its result.
 */
package com.google.android.gms.internal.instantapps;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.instantapps.LaunchData;

import java.util.Objects;

final class zzv extends zzd {
    final zzw zza;

    zzv(zzw owner) {
        super();
        this.zza = Objects.requireNonNull(owner);
    }

    @Override
    public final void zzh(Status status, LaunchData launchData) {
        zzac result = new zzac(status, launchData);
        this.zza.setResult(result);
    }
}
