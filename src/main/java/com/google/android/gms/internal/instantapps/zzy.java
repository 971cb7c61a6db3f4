/*
 * Result object pairing a Status with a ParcelFileDescriptor, returned by getStatus and zza; zzz
 * builds one whenever its callback receives both values.
 */
package com.google.android.gms.internal.instantapps;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

final class zzy implements com.google.android.gms.instantapps.zzd {
    final ParcelFileDescriptor zza;
    final Status zzb;

    zzy(zzz fileDescriptorCallback, ParcelFileDescriptor fileDescriptor, Status status) {
        this.zza = fileDescriptor;
        this.zzb = status;
        // The callback is only null-checked, not stored, so a null callback throws
        // NullPointerException and no result is created.
        Objects.requireNonNull(fileDescriptorCallback);
    }

    @Override
    public final Status getStatus() {
        return this.zzb;
    }

    @Override
    public final ParcelFileDescriptor zza() {
        return this.zza;
    }
}
