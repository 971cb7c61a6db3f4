/*
 * Callback that wraps each Status and descriptor passed to zzj in a zzy and delivers it through
 * setResult on its zzaa holder.
 */
package com.google.android.gms.internal.instantapps;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

final class zzz extends zzd {
    final zzaa zza;

    zzz(zzaa resultHolder) {
        super();
        // A null holder fails here, so zzj never dereferences null.
        Objects.requireNonNull(resultHolder);
        this.zza = resultHolder;
    }

    @Override
    public final void zzj(Status status, ParcelFileDescriptor parcelFileDescriptor) {
        this.zza.setResult(new zzy(this, parcelFileDescriptor, status));
    }
}
