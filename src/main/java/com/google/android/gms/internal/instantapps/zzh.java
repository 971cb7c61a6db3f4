/*
 * Holds an immutable record of seven values (two strings, a string array, an int array, an int, a
 * byte array and a boolean) that travels across a Parcel in the SafeParcelable tagged-field
 * format, with equality by value. zzi rebuilds instances from the same field ids that
 * writeToParcel emits. The ids in the annotations, the constructor parameters, the writer and the
 * reader must therefore stay in step.
 */
package com.google.android.gms.internal.instantapps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

@ShowFirstParty
@SafeParcelable.Class(creator = "AtomInfoCreator")
@SafeParcelable.Reserved({1, 3})
public final class zzh extends AbstractSafeParcelable {
    // Android finds this field by name when unmarshalling, so it must stay public, static and
    // final.
    public static final Parcelable.Creator<zzh> CREATOR = new zzi();
    @SafeParcelable.Field(
            id = 7,
            getter = "getSha256Hash"
    )
    private final byte[] zzf;
    @SafeParcelable.Field(
            id = 6,
            getter = "getAtomSizeBytes"
    )
    private final int zze;
    @SafeParcelable.Field(
            id = 4,
            getter = "getDownloadUrl"
    )
    private final String zzb;
    @SafeParcelable.Field(
            id = 5,
            getter = "getAtomDependencies"
    )
    private final String[] zzc;
    @SafeParcelable.Field(
            id = 2,
            getter = "getAtomName"
    )
    private final String zza;
    @SafeParcelable.Field(
            id = 8,
            getter = "getSharedLibDependencies"
    )
    private final int[] zzd;
    @SafeParcelable.Field(
            id = 9,
            getter = "getIsConfigSplit"
    )
    private final boolean zzg;

    @SafeParcelable.Constructor
    public zzh(@SafeParcelable.Param(id = 2) String atomName, @SafeParcelable.Param(id = 4) String downloadUrl, @SafeParcelable.Param(id = 5) String[] atomDependencies, @SafeParcelable.Param(id = 8) int[] sharedLibDependencies, @SafeParcelable.Param(id = 6) int atomSizeBytes, @SafeParcelable.Param(id = 7) byte[] sha256Hash, @SafeParcelable.Param(id = 9) boolean isConfigSplit) {
        super();
        this.zza = atomName;
        this.zzb = downloadUrl;
        this.zzc = atomDependencies;
        this.zzd = sharedLibDependencies;
        this.zze = atomSizeBytes;
        this.zzf = sha256Hash;
        this.zzg = isConfigSplit;
    }

    // Hash helper that tolerates null: null gives 0, and any other value, including the boxed int
    // and boolean passed by hashCode, gives its own hashCode (for a boolean, 1231 for true and
    // 1237 for false).
    private static int zza(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        // Arrays are compared by content, so two instances decoded from separate parcels with
        // equal data are equal.
        if (object instanceof zzh) {
            zzh other = (zzh) object;
            return this.zza.equals(other.zza) &&
                    this.zzg == other.zzg &&
                    this.zzb.equals(other.zzb) &&
                    this.zze == other.zze &&
                    Arrays.equals(this.zzf, other.zzf) &&
                    Arrays.equals(this.zzc, other.zzc) &&
                    Arrays.equals(this.zzd, other.zzd);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiplier 31, with 961 being 31*31 for the first step. The byte array
        // zzf is left out; equal objects still hash alike, so this stays consistent with equals.
        return ((((zza(zza) * 961 + zza(zzg)) * 31 + zza(zzb)) * 31 + zza(zze)) * 31 + Arrays.hashCode(zzc)) * 31 + Arrays.hashCode(zzd);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header slot opened here is sized by finishObjectHeader, so every field write must
        // sit between the two calls.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // With the false argument a null value is not written at all, and zzi then leaves that
        // value null.
        SafeParcelWriter.writeString(dest, 2, this.zza, false);
        SafeParcelWriter.writeString(dest, 4, this.zzb, false);
        SafeParcelWriter.writeStringArray(dest, 5, this.zzc, false);
        SafeParcelWriter.writeInt(dest, 6, this.zze);
        SafeParcelWriter.writeByteArray(dest, 7, this.zzf, false);
        SafeParcelWriter.writeIntArray(dest, 8, this.zzd, false);
        SafeParcelWriter.writeBoolean(dest, 9, this.zzg);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
