/*
 * Returns EffectManager's store only when PROFILE_STORE is supported; otherwise it throws whatever
 * WebFeatureSupport.unsupported() builds.
 */
package app.webprofile;

import androidx.webkit.ProfileStore;

import webfeatures.EffectManager;
import webfeatures.WebFeatureSupport;

/**
 * Kapı: PROFILE_STORE desteği yoksa istisna fırlatır.
 */
public abstract class ProfileStoreGate {
  public static ProfileStore getProfileStore() {
    if (!WebFeatureSupport.PROFILE_STORE.isSupported()) {
      throw WebFeatureSupport.unsupported();
    }
    return EffectManager.getStore();
  }
}
