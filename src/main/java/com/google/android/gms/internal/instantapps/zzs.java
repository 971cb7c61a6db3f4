/*
 * Proxy that sends requests to a remote service over a binder. Each method writes the callback and
 * any arguments, then sends a fixed transaction code. The methods return nothing, so results come
 * back later through the zzr callback.
 */
package com.google.android.gms.internal.instantapps;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzs extends zza implements IInterface {
    zzs(IBinder binder) {
        super(binder, "com.google.android.gms.instantapps.internal.IInstantAppsService");
    }

    public final void zzc(zzr callbacks, String packageName, com.google.android.gms.instantapps.zzk launchRequest) throws RemoteException {
        Parcel parcel = zza();
        int ignored = zzc.zza;
        // Written as a strong binder so that the remote side can call back into it; the cast
        // requires the callback object to also be an IBinder.
        parcel.writeStrongBinder((IBinder) callbacks);
        parcel.writeString(packageName);
        // non-null marker followed by an empty safe-parcelable object
        parcel.writeInt(1);
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        // Code 19 selects the remote operation, and the outcome arrives through callbacks, not a
        // return value.
        zzb(19, parcel);
    }

    public final void zzd(zzr callbacks) throws RemoteException {
        Parcel parcel = zza();
        int ignored = zzc.zza;
        parcel.writeStrongBinder((IBinder) callbacks);
        // Sends only the callback, under code 29.
        zzb(29, parcel);
    }

    public final void zze(zzr callbacks) throws RemoteException {
        Parcel parcel = zza();
        int ignored = zzc.zza;
        parcel.writeStrongBinder((IBinder) callbacks);
        // Same shape as zzd, but code 40 selects a different remote operation.
        zzb(40, parcel);
    }
}
