/*
 * Receives incoming binder transactions and turns each into a typed call on a zzr method, which
 * subclasses implement. zza switches on the transaction code, reads that call's arguments from the
 * parcel in the order the sender wrote them, and then invokes the matching method. Every case
 * except 10 reads a Status first, so the argument order within each code is part of the wire
 * contract.
 */
package com.google.android.gms.internal.instantapps;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.instantapps.LaunchData;

import java.util.ArrayList;

public abstract class zzq extends zzb implements zzr {

    public zzq() {
        super("com.google.android.gms.instantapps.internal.IInstantAppsCallbacks");
    }

    @Override
    protected final boolean zza(int code, Parcel in, Parcel out, int flags) {
        Status status;

        boolean boolResult;
        // Each code is fixed by the sender, so renumbering a case would deliver its arguments to
        // the wrong callback.
        switch (code) {
            case 2:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                zzt preLaunchInfo = (zzt)zzc.zzb(in, zzt.CREATOR);
                zzc.zzc(in);
                this.zzc(status, preLaunchInfo);
                break;
            case 9:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                zzam instantAppData = (zzam)zzc.zzb(in, zzam.CREATOR);
                zzc.zzc(in);
                this.zzd(status, instantAppData);
                break;
            case 10:
                // Code 10 is the only case without a Status; it carries a bare int.
                int errorCode = in.readInt();
                zzc.zzc(in);
                this.zze(errorCode);
                break;
            case 13:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                zzaj installInfo = (zzaj)zzc.zzb(in, zzaj.CREATOR);
                zzc.zzc(in);
                this.zzf(status, installInfo);
                break;
            case 18:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                PackageInfo packageInfo = (PackageInfo)zzc.zzb(in, PackageInfo.CREATOR);
                zzc.zzc(in);
                this.zzg(status, packageInfo);
                break;
            case 19:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                LaunchData launchData = (LaunchData)zzc.zzb(in, LaunchData.CREATOR);
                zzc.zzc(in);
                this.zzh(status, launchData);
                break;
            case 20:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                // The list is built with zzav.CREATOR, so its elements are zzav objects. Following
                // Parcel's rules, it is null if the sender wrote a null list.
                ArrayList instantAppSummaries = in.createTypedArrayList(zzav.CREATOR);
                zzc.zzc(in);
                this.zzi(status, instantAppSummaries);
                break;
            case 21:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor)zzc.zzb(in, ParcelFileDescriptor.CREATOR);
                zzc.zzc(in);
                this.zzj(status, parcelFileDescriptor);
                break;
            case 22:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                BitmapTeleporter bitmapTeleporter = (BitmapTeleporter)zzc.zzb(in, BitmapTeleporter.CREATOR);
                zzc.zzc(in);
                this.zzk(status, bitmapTeleporter);
                break;
            case 23:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                zzn diagnosticInfo = (zzn)zzc.zzb(in, zzn.CREATOR);
                zzc.zzc(in);
                this.zzl(status, diagnosticInfo);
                break;
            case 26:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                // Codes 26 and 27 carry identical arguments but go to different methods (zzm here,
                // zzb below), so swapping the codes would swap the callbacks.
                boolResult = zzc.zza(in);
                zzc.zzc(in);
                this.zzm(status, boolResult);
                break;
            case 27:
                status = (Status)zzc.zzb(in, Status.CREATOR);
                boolResult = zzc.zza(in);
                zzc.zzc(in);
                this.zzb(status, boolResult);
                break;
            default:
                // Returning false marks the code as unhandled and skips all argument reading.
                return false;
        }

        // True reports that the transaction was consumed by one of the cases above.
        return true;
    }
}
