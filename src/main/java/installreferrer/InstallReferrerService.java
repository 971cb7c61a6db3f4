/*
 * Binder interface for a remote call that takes a Bundle and returns a Bundle. Stub.asInterface
 * returns the in-process implementation when the binder has one under the fixed descriptor.
 * Otherwise it wraps the binder in a Proxy. Proxy.getInstallReferrer writes the argument into a
 * request parcel, sends it, reads the reply Bundle and recycles the reply parcel.
 */
package installreferrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;
import ipc.BaseStub;
import ipc.ParcelCodec;

public interface InstallReferrerService extends IInterface {
   Bundle getInstallReferrer(Bundle params) throws RemoteException;

   public abstract static class Stub extends BaseStub implements InstallReferrerService {
      public static InstallReferrerService asInterface(final IBinder binder) {
         // A null binder gives a null service rather than a Proxy.
         if (binder == null) {
            return null;
         } else {
            // queryLocalInterface finds an object only when the binder lives in this process under
            // this descriptor; a remote binder falls through to new Proxy.
            final IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            return (InstallReferrerService)(localInterface instanceof InstallReferrerService ? (InstallReferrerService)localInterface : new Proxy(binder));
         }
      }

      public static class Proxy extends BaseProxy implements InstallReferrerService {
         Proxy(final IBinder binder) {
            super(binder);
         }

         @Override
         public final Bundle getInstallReferrer(final Bundle params) throws RemoteException {
            Parcel parcel = this.obtainRequest();
            ParcelCodec.writeParcelable(parcel, params);
            // The variable is reassigned to the reply parcel; the read and recycle below act on
            // the reply.
            parcel = this.sendRequest(parcel);
            final Bundle result = ParcelCodec.readParcelable(parcel, Bundle.CREATOR);
            // The reply is recycled only after the Bundle has been read from it, because reading a
            // recycled parcel is invalid.
            parcel.recycle();
            return result;
         }
      }
   }
}
