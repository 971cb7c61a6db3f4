package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbo;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzcz;

/**
 * Helper class for getting the consent information and loading consent forms.
 */
public abstract class ConsentHelper {

    /**
     * Gets the current Consent SDK singleton used by the app.
     *
     * @param context context that the singleton {@link ConsentInformation} uses
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return zza.zza(context).zzb();
    }

    /**
     * Loads the consent form unless ads can already be requested, in which case the listener is
     * called with {@code null} right away.
     *
     * @param activity current activity when the consent form is shown on
     */
    public static void loadConsentForm(Activity activity, ConsentForm.Listener listener) {
        zza sdk = zza.zza(activity);

        // When ads can already be requested, no form is loaded and the listener gets null at once.
        // The return keeps it from being called a second time.
        if (sdk.zzb().canRequestAds()) {
            listener.onFinished(null);
            return;
        }

        sdk.zzd().zzc();
        zzbq formLoader = sdk.zzc();
        zzcz.zza();
        // The same listener also serves as the second callback, so either path may end in
        // onFinished.
        formLoader.zzb(new zzbo(activity, listener), listener::onFinished, true);
    }

    /**
     * Listener that receives a callback when {@link ConsentForm} has been successfully loaded.
     */
    public interface ConsentFormLoadSuccessListener {

        /** Callback when the consent form has been successfully loaded. */
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    /**
     * Listener that receives a callback when {@link ConsentForm} has failed to load.
     */
    public interface ConsentFormLoadFailureListener {

        /** Callback when the consent form has failed to load. */
        void onConsentFormLoadFailure(FormError formError);
    }
}
