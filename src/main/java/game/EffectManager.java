/*
 * Gives GameConfig one path, getInstance().state.consent, to the consent SDK's information for the
 * current context. Both methods fetch that information fresh on each call from PlatformUtility's
 * context. With no context yet, hasConsent is false and refresh does nothing. refresh asks for an
 * update only when the context is an Activity, which the request call takes; its callbacks are
 * empty, so callers learn the outcome only by asking hasConsent later.
 */
package game;

import android.app.Activity;
import android.content.Context;
import app.asset.PlatformUtility;
import app.game.DebugScreen;
import consent.ConsentHelper;
import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.DebugSettings;

/**
 * The platform state GameConfig asks about: the user's ad consent, through the consent SDK.
 */
public final class EffectManager {
    private static EffectManager instance;
    public final State state = new State();

    public static EffectManager getInstance() {
        if (instance == null)
            instance = new EffectManager();
        return instance;
    }

    public static final class State {
        public final Consent consent = new Consent();
    }

    public static final class Consent {
        private ConsentInformation info() {
            Context context = PlatformUtility.getInstance().getContext();
            // Null while the platform has no context, which hasConsent treats as no consent.
            return context == null ? null : ConsentHelper.getConsentInformation(context);
        }

        /** Whether ads may be requested under the user's consent. */
        public boolean hasConsent() {
            ConsentInformation info = info();
            return info != null && info.canRequestAds();
        }

        /** Asks the consent SDK to update the consent information; About's EU simulation asks as from the EEA (debug geography 1). */
        public void refresh() {
            ConsentInformation info = info();
            Context context = PlatformUtility.getInstance().getContext();
            if (info != null && context instanceof Activity) {
                ConsentRequestParameters.ConsentRequestParametersBuilder params = new ConsentRequestParameters.ConsentRequestParametersBuilder();
                // simulateEU only adds debug settings to this request; without it the builder's
                // default parameters are sent.
                if (DebugScreen.simulateEU)
                    params.setConsentDebugSettings(new DebugSettings.DebugSettingsBuilder(context).setDebugGeography(1).build());
                // Nothing is done on completion or on error here.
                info.requestConsentInfoUpdate((Activity) context, params.build(), () -> { }, error -> { });
            }
        }
    }
}
