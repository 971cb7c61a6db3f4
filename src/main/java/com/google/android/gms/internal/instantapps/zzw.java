/*
 * Pending call that, when zza receives a zzs service, sends a launch-data request for the stored
 * package name. The zzv callback it passes completes this call. createFailedResult yields a zzac
 * with the failure status and null data.
 */
package com.google.android.gms.internal.instantapps;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

final class zzw extends zzab {
    final String zza;

    zzw(zzad owner, GoogleApiClient client, String packageName) {
        super(client);
        Objects.requireNonNull(owner);
        this.zza = packageName;
    }

    @Override
    protected final void zza(Context context, zzs service) throws RemoteException {
        zzv launchDataCallback = new zzv(this);
        com.google.android.gms.instantapps.zzk launchRequest = new com.google.android.gms.instantapps.zzk();
        service.zzc(launchDataCallback, this.zza, launchRequest);
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new zzac(status, null);
    }
}
