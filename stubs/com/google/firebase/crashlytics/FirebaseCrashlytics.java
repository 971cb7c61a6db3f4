// Stand-in for Firebase Crashlytics (not served by any reachable registry): prints the log lines
// and recorded exceptions instead of sending crash reports.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
	private static FirebaseCrashlytics instance;

	public static FirebaseCrashlytics getInstance() {
		if (instance == null)
			instance = new FirebaseCrashlytics();
		return instance;
	}

	public void log(String message) {
		// Goes to standard output only; the real SDK keeps log lines to attach to the next crash
		// report.
		System.out.println("Crashlytics: " + message);
	}

	public void recordException(Throwable throwable) {
		System.out.println("Crashlytics exception: " + throwable);
	}
}
