// Stand-in for Play Games Services v2's AchievementsClient: with nobody signed in, unlocks are
// dropped and the achievements screen cannot be opened.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /**
     * The id is ignored; the real client records the unlock for the signed-in player.
     */
    public void unlock(String achievementId) {
    }
}
