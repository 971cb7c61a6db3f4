/*
 * Rebuilds a zzn by reading tagged fields up to the object's recorded end. Nested accounts are
 * recreated through Account.CREATOR. Unknown ids are skipped, and missing fields stay 0, 0L or
 * null.
 */
package com.google.android.gms.internal.instantapps;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zzo implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // Gives the absolute end offset of the object, which bounds the loop below.
        int length = SafeParcelReader.validateObjectHeader(source);
        Account optInAccount = null;
        Account[] googleAccounts = null;
        int domainFilterSize = 0;
        long domainLastUpdateTime = 0L;
        int optInState = 0;
        while (source.dataPosition() < length) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    domainFilterSize = SafeParcelReader.readInt(source, header);
                    break;
                case 3:
                    domainLastUpdateTime = SafeParcelReader.readLong(source, header);
                    break;
                case 4:
                    optInState = SafeParcelReader.readInt(source, header);
                    break;
                case 5:
                    optInAccount = SafeParcelReader.createParcelable(source, header, Account.CREATOR);
                    break;
                case 6:
                    // If the array is absent from the parcel, googleAccounts stays null rather
                    // than becoming empty.
                    googleAccounts = SafeParcelReader.createTypedArray(source, header, Account.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(source, header);
                    break;
            }
        }
        // Fails if the reads overshot or fell short of the recorded end.
        SafeParcelReader.ensureAtEnd(source, length);
        return new zzn(domainFilterSize, domainLastUpdateTime, optInState, optInAccount, googleAccounts);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzn[size];
    }
}
