/*
 * Carries a fifteen-field record across a Parcel in SafeParcelable format: ints, booleans,
 * strings, two Intents, two nested parcelables (zzf and zzao), two byte arrays and a Bundle. A
 * null value is omitted from the parcel, so the creator must tolerate absent ids for the fields
 * marked @Nullable. zzq receives instances as the payload of callback code 2.
 */
package com.google.android.gms.internal.instantapps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import javax.annotation.Nullable;

@ShowFirstParty
@SafeParcelable.Class(creator = "InstantAppPreLaunchInfoCreator")
@SafeParcelable.Reserved({1, 7})
public final class zzt extends AbstractSafeParcelable {
    // Android locates this creator by field name when it reads the parcel.
    public static final Parcelable.Creator<zzt> CREATOR = new zzu();
    @Nullable
    @SafeParcelable.Field(
            id = 9,
            getter = "getMatchingRoute"
    )
    private final zzao zzg;
    @Nullable
    @SafeParcelable.Field(
            id = 8,
            getter = "getAppInfo"
    )
    private final zzf zzf;
    @SafeParcelable.Field(
            id = 2,
            getter = "getDestination"
    )
    private final int zza;
    @Nullable
    @SafeParcelable.Field(
            id = 3,
            getter = "getAccountName"
    )
    private final String zzb;
    @SafeParcelable.Field(
            id = 4,
            getter = "getIsIntentSigned"
    )
    private final boolean zzc;
    @Nullable
    @SafeParcelable.Field(
            id = 5,
            getter = "getOptInIntent"
    )
    private final Intent zzd;
    @SafeParcelable.Field(
            id = 6,
            getter = "getSanitizedInstantAppIntent"
    )
    private final Intent zze;
    @SafeParcelable.Field(
            id = 10,
            getter = "getUserPrefersBrowser"
    )
    private final boolean zzh;
    @SafeParcelable.Field(
            id = 11,
            getter = "getEventListProtoBytes"
    )
    private final byte[] zzi;
    @Nullable
    @SafeParcelable.Field(
            id = 12,
            getter = "getPackageName"
    )
    private final String zzj;
    @SafeParcelable.Field(
            id = 13,
            getter = "getVersionCode"
    )
    private final int zzk;
    @Nullable
    @SafeParcelable.Field(
            id = 14,
            getter = "getSplitName"
    )
    private final String zzm;
    // Field names do not follow id order: zzl holds id 16 and zzm holds id 14, and zzn and zzo
    // hold ids 17 and 15. Match fields by id, not by name.
    @SafeParcelable.Field(
            id = 16,
            getter = "getDerivedId"
    )
    private final int zzl;
    @Nullable
    @SafeParcelable.Field(
            id = 17,
            getter = "getDomainFilterMetadata"
    )
    private final byte[] zzn;
    @Nullable
    @SafeParcelable.Field(
            id = 15,
            getter = "getServerExperiments"
    )
    private final Bundle zzo;

    // Package-private, so only code in this package can build instances. The parameter order
    // differs from id order (16 comes before 14, and 17 before 15), so call sites must follow this
    // declaration and not the ids.
    @SafeParcelable.Constructor
    zzt(@SafeParcelable.Param(id = 2) int destination, @Nullable @SafeParcelable.Param(id = 3) String accountName, @SafeParcelable.Param(id = 4) boolean isIntentSigned, @Nullable @SafeParcelable.Param(id = 5) Intent optInIntent, @SafeParcelable.Param(id = 6) Intent sanitizedInstantAppIntent, @Nullable @SafeParcelable.Param(id = 8) zzf appInfo, @Nullable @SafeParcelable.Param(id = 9) zzao matchingRoute, @SafeParcelable.Param(id = 10) boolean userPrefersBrowser, @SafeParcelable.Param(id = 11) byte[] eventListProtoBytes, @Nullable @SafeParcelable.Param(id = 12) String packageName, @SafeParcelable.Param(id = 13) int versionCode, @SafeParcelable.Param(id = 16) int derivedId, @Nullable @SafeParcelable.Param(id = 14) String splitName, @Nullable @SafeParcelable.Param(id = 17) byte[] domainFilterMetadata, @Nullable @SafeParcelable.Param(id = 15) Bundle serverExperiments) {
        super();
        this.zza = destination;
        this.zzb = accountName;
        this.zzc = isIntentSigned;
        this.zzd = optInIntent;
        this.zze = sanitizedInstantAppIntent;
        this.zzf = appInfo;
        this.zzg = matchingRoute;
        this.zzh = userPrefersBrowser;
        this.zzi = eventListProtoBytes;
        this.zzj = packageName;
        this.zzk = versionCode;
        this.zzm = splitName;
        this.zzl = derivedId;
        this.zzn = domainFilterMetadata;
        this.zzo = serverExperiments;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Every field write must sit between this call and finishObjectHeader, which records the
        // object's size.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 2, this.zza);
        // Passing false means a null string, array or Bundle is left out of the parcel entirely,
        // not written as a null marker.
        SafeParcelWriter.writeString(out, 3, this.zzb, false);
        SafeParcelWriter.writeBoolean(out, 4, this.zzc);
        // The Intents and the nested objects receive the caller's flags, so a write flagged as a
        // return value passes that flag on to them.
        SafeParcelWriter.writeParcelable(out, 5, this.zzd, flags, false);
        SafeParcelWriter.writeParcelable(out, 6, this.zze, flags, false);
        SafeParcelWriter.writeParcelable(out, 8, this.zzf, flags, false);
        SafeParcelWriter.writeParcelable(out, 9, this.zzg, flags, false);
        SafeParcelWriter.writeBoolean(out, 10, this.zzh);
        SafeParcelWriter.writeByteArray(out, 11, this.zzi, false);
        SafeParcelWriter.writeString(out, 12, this.zzj, false);
        SafeParcelWriter.writeInt(out, 13, this.zzk);
        SafeParcelWriter.writeString(out, 14, this.zzm, false);
        // Ids are written in ascending order, so the Bundle at id 15 comes before the int at id
        // 16. The id, not the position, is what ties a value to its field.
        SafeParcelWriter.writeBundle(out, 15, this.zzo, false);
        SafeParcelWriter.writeInt(out, 16, this.zzl);
        SafeParcelWriter.writeByteArray(out, 17, this.zzn, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
