/*
 * Builds a zzba for the given zzbc, stamped with the current wall-clock time in milliseconds.
 */
package com.google.android.gms.internal.instantapps;

final class zzp {
    static zzba zza(zzbc configId) {
        zzaz request = zzba.zza();
        request.zza(configId);
        request.zzb(System.currentTimeMillis());
        return (zzba)request.zzj();
    }
}
