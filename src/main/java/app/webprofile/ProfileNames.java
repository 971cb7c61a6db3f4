/*
 * Delegates profile-name validation entirely to WebFeatureSupport.isValid.
 */
package app.webprofile;

import webfeatures.WebFeatureSupport;

public abstract class ProfileNames {
  public static boolean isValid(String profileName) {
    return WebFeatureSupport.isValid(profileName);
  }
}
