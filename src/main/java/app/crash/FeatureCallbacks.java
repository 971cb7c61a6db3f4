/*
 * Unless f0_2.p() is true, registers nothing; otherwise registers a FeatureManager callback for
 * crash, error and ANR reporting. Each callback ignores a disabled result and otherwise starts its
 * reporter. The crash callback starts CrashReporter first, then starts the shield and the thread
 * check only if those features are enabled when the callback runs.
 */
package app.crash;

import com.facebook.f0_2;
import com.facebook.internal.FeatureManager;

import anrreport.AnrDetector;
import crashreport.CrashReporter;
import crashshield.ShieldInstaller;
import errorreport.ErrorReporter;
import threadcheck.ThreadChecker;

/** Registers feature-state callbacks for toggling crash/error reporters at runtime. */
public final class FeatureCallbacks {
  public static final FeatureCallbacks INSTANCE = new FeatureCallbacks();

  private FeatureCallbacks() {}

  public static final void registerCallbacks() {
    if (!f0_2.p()) {
      return;
    }

    FeatureManager.checkFeature(
        FeatureManager.Feature.CrashReport, enabled -> onCrashReport(enabled));

    FeatureManager.checkFeature(
        FeatureManager.Feature.ErrorReport, enabled -> onErrorReport(enabled));

    FeatureManager.checkFeature(
        FeatureManager.Feature.AnrReport, enabled -> onAnrReport(enabled));
  }

  private static final void onCrashReport(boolean enabled) {
    if (!enabled) {
      return;
    }
    CrashReporter.INSTANCE.start();
    // Checked inside the callback, so the shield depends on both CrashReport and CrashShield being
    // enabled.
    if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
      CrashShield.start();
      ShieldInstaller.install();
    }
    if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
      ThreadChecker.check();
    }
  }

  private static final void onErrorReport(boolean enabled) {
    if (!enabled) {
      return;
    }
    ErrorReporter.sendPending();
  }

  private static final void onAnrReport(boolean enabled) {
    if (!enabled) {
      return;
    }
    AnrDetector.start();
  }
}
