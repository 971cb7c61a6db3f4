/*
 * Result that pairs a given Status with a ParcelFileDescriptor that is always null. The owner is
 * only null-checked and never stored.
 */
package com.google.android.gms.internal.instantapps;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

final class zzx implements com.google.android.gms.instantapps.zzd
{
    final Status zza;

    zzx(zzaa owner, Status status) {
        this.zza = status;
        Objects.requireNonNull(owner);
    }

    @Override
    public final Status getStatus() {
        return this.zza;
    }

    @Override
    public final ParcelFileDescriptor zza() {
        return null;
    }
}
