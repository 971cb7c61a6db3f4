/*
 * Rebuilds a zzh from a parcel by reading one field header at a time until the end position
 * recorded in the object header. Each known id fills a local variable. Any other id is skipped, so
 * a parcel with extra fields still decodes, and a field that is absent keeps its default of null,
 * 0 or false.
 */
package com.google.android.gms.internal.instantapps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zzi implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // Returns the absolute end position of this object, which is why the loop compares it with
        // dataPosition.
        int length = SafeParcelReader.validateObjectHeader(source);
        int atomSizeBytes = 0;
        String atomName = null;
        byte[] sha256Hash = null;
        int[] sharedLibDependencies = null;
        String downloadUrl = null;
        String[] atomDependencies = null;
        boolean isConfigSplit = false;
        while (source.dataPosition() < length) {
            // The header packs the field id and size, and the reader for that id advances past
            // exactly that field.
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    atomName = SafeParcelReader.createString(source, header);
                    break;
                case 4:
                    downloadUrl = SafeParcelReader.createString(source, header);
                    break;
                case 5:
                    atomDependencies = SafeParcelReader.createStringArray(source, header);
                    break;
                case 6:
                    atomSizeBytes = SafeParcelReader.readInt(source, header);
                    break;
                case 7:
                    sha256Hash = SafeParcelReader.createByteArray(source, header);
                    break;
                case 8: // sharedLibDependencies
                    sharedLibDependencies = SafeParcelReader.createIntArray(source, header);
                    break;
                case 9: // isConfigSplit
                    isConfigSplit = SafeParcelReader.readBoolean(source, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(source, header);
                    break;
            }
        }
        // Throws if the reads did not land exactly on the recorded end, which rejects a corrupt or
        // mismatched parcel.
        SafeParcelReader.ensureAtEnd(source, length);
        // Arguments follow the constructor's declared order, not the id order.
        return new zzh(atomName, downloadUrl, atomDependencies, sharedLibDependencies, atomSizeBytes, sha256Hash, isConfigSplit);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzh[size];
    }
}
