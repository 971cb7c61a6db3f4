/*
 * Lists the callbacks that a remote service can deliver, one per result type. Each callback except
 * zze pairs a Status with a payload. zzq maps incoming transaction codes onto these methods.
 */
package com.google.android.gms.internal.instantapps;

import android.content.pm.PackageInfo;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.instantapps.LaunchData;

import java.util.List;

public interface zzr extends IInterface {
    void zzb(Status status, boolean flag);

    void zzc(Status status, zzt preLaunchInfo);

    void zzd(Status status, zzam instantAppData);

    /**
     * The only callback without a Status; zzq reaches it through code 10.
     */
    void zze(int errorCode);

    void zzf(Status status, zzaj installInfo);

    void zzg(Status status, PackageInfo packageInfo);

    void zzh(Status status, LaunchData launchData);

    void zzi(Status status, List instantAppSummaries);

    void zzj(Status status, ParcelFileDescriptor parcelFileDescriptor);

    void zzk(Status status, BitmapTeleporter bitmapTeleporter);

    void zzl(Status status, zzn diagnosticInfo);

    void zzm(Status status, boolean optInResult);
}
