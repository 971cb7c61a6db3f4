// Stand-in for play-services-auth's AuthorizationClient. Google authorization is not available
// here, so every request ends in a failed Task (API_NOT_CONNECTED); no auth code is ever issued.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthorizationClient {

    AuthorizationClient() {
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        // The request is ignored; the real client sends it and can answer with granted scopes, an
        // auth code or a PendingIntent asking the user.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Google authorization is not available on this device")));
    }
}
