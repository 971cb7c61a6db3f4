/*
 * Carries debug options for a consent request: a geography code and whether this device counts as
 * a debug device. The builder gathers test device ids and a geography value. Build decides the
 * debug-device flag once and passes it, with the builder, to the constructor, which reads the
 * geography through a static accessor.
 */
package consent;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzct;
import com.google.android.gms.internal.consent_sdk.zzdb;

import java.util.ArrayList;
import java.util.List;

public class DebugSettings {

    private final int debugGeography;

    private final boolean debugDevice;

    DebugSettings(boolean debugDevice, DebugSettingsBuilder builder, ConstructorTag constructorTag) {
        this.debugDevice = debugDevice;
        this.debugGeography = DebugSettingsBuilder.getDebugGeography(builder);
    }

    public int getDebugGeography() {
        return debugGeography;
    }

    public boolean isDebugDevice() {
        return debugDevice;
    }

    public static class DebugSettingsBuilder {

        private final Context context;

        private int debugGeography = 0;

        private final List testDeviceIds = new ArrayList<>();

        private boolean forceDebugDevice;

        public DebugSettingsBuilder(Context context) {
            // Keeps the application context rather than the one passed in; build later uses it to
            // derive this device's id.
            this.context = context.getApplicationContext();
        }

        static int getDebugGeography(DebugSettingsBuilder builder) {
            return builder.debugGeography;
        }

        /** Add test device id. */
        public DebugSettingsBuilder addTestDeviceId(String id) {
            testDeviceIds.add(id);
            return this;
        }
        /**
         * Creates an instance of {@link DebugSettings} from this builder.
         */
        public DebugSettings build() {
            // The device counts as a debug device if any of three checks holds. For example, if an
            // id added through addTestDeviceId equals the id derived from the context, the flag is
            // true.
            boolean debugDevice =
                    zzdb.zza(true)
                            || testDeviceIds.contains(zzct.zza(context))
                            || forceDebugDevice;

            return new DebugSettings(debugDevice, this, null);
        }

        /** Set debug geography. */
        public DebugSettingsBuilder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }
    }
}
