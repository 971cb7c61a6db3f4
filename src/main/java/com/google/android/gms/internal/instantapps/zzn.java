/*
 * Carries five values (two ints, a long, one Account and an Account array) across a Parcel in
 * SafeParcelable format. zzo reads them back by the same ids, 2 to 6, so the two classes must
 * change together.
 */
package com.google.android.gms.internal.instantapps;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@ShowFirstParty
@SafeParcelable.Class(creator = "DiagnosticInfoCreator")
@SafeParcelable.Reserved({1})
public final class zzn extends AbstractSafeParcelable {
    // Android locates this creator by field name, so it must stay public, static and final.
    public static final Parcelable.Creator<zzn> CREATOR = new zzo();
    @SafeParcelable.Field(
            id = 2,
            getter = "getDomainFilterSize"
    )
    private final int zza;
    @SafeParcelable.Field(
            id = 3,
            getter = "getDomainLastUpdateTime"
    )
    private final long zzb;
    @SafeParcelable.Field(
            id = 4,
            getter = "getOptInState"
    )
    private final int zzc;
    @SafeParcelable.Field(
            id = 5,
            getter = "getOptInAccount"
    )
    private final Account zzd;
    @SafeParcelable.Field(
            id = 6,
            getter = "getGoogleAccounts"
    )
    private final Account[] zze;

    @SafeParcelable.Constructor
    public zzn(@SafeParcelable.Param(id = 2) int domainFilterSize, @SafeParcelable.Param(id = 3) long domainLastUpdateTime, @SafeParcelable.Param(id = 4) int optInState, @SafeParcelable.Param(id = 5) Account optInAccount, @SafeParcelable.Param(id = 6) Account[] googleAccounts) {
        super();
        this.zza = domainFilterSize;
        this.zzb = domainLastUpdateTime;
        this.zzc = optInState;
        this.zzd = optInAccount;
        this.zze = googleAccounts;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Every field write must fall between the header's begin and finish calls, so that the
        // reader can find where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.zza);
        SafeParcelWriter.writeLong(dest, 3, this.zzb);
        SafeParcelWriter.writeInt(dest, 4, this.zzc);
        // The Account and the array are written as nested parcelables with the caller's flags. A
        // null value is written as nothing, and zzo then leaves it null.
        SafeParcelWriter.writeParcelable(dest, 5, this.zzd, flags, false);
        SafeParcelWriter.writeTypedArray(dest, 6, this.zze, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
