/*
 * Tracks Play Games Services sign-in status, player info and achievement unlocks for one activity.
 * init resets the SignInStateMachine, creates the clients and starts signIn. signIn's
 * isAuthenticated check goes through the state machine, so only the newest check changes state,
 * and applyResult then either runs onAuthenticated or clears player info. attemptCounter stamps
 * each player lookup, and any new attempt or failure bumps it, so a late lookup cannot overwrite
 * cleared data.
 */
package app.billing;

import android.app.Activity;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import game.AchievementTable;

import signin.SignInListener;

public class PlayGamesManager
{

	private static PlayGamesManager instance;  // static pointer

	private final SignInStateMachine stateMachine = new SignInStateMachine();
	private Activity activity;
	private SignInListener listener;
	private GamesSignInClient signInClient;
	private PlayersClient playersClient;
	private AchievementsClient achievementsClient;

	private String playerId = "";
	private String displayName = "";
	private boolean showAchievementsPending;
	private int attemptCounter;
	private boolean autoSignIn;

	private PlayGamesManager()
	{

	} // singleton, so no public constructor

	public static PlayGamesManager getInstance()
	{
		if(instance == null)
		{
			instance = new PlayGamesManager();
		}
		return instance;
	}

	private void fetchPlayerInfo(final int initiatingAttemptId)
	{
		playersClient.getCurrentPlayer().addOnCompleteListener(activity,task ->
		{

			// A lookup is applied only if no newer attempt or failure has bumped attemptCounter
			// and the player is still signed in; a failed lookup keeps the previous, possibly
			// empty, values.
			if(initiatingAttemptId != attemptCounter)
			{
				return;
			}

			if(!stateMachine.isAuthenticated())
			{
				return;
			}

			if(!task.isSuccessful())
			{
				return;
			}

			Player player = task.getResult();
			playerId = player.getPlayerId();
			displayName = player.getDisplayName();
		});
	}

	private void onAuthenticated()
	{
		// Player info loads asynchronously, so playerId may still be empty when the listener hears
		// of the sign-in.
		fetchPlayerInfo(++attemptCounter);

		syncAchievements();

		if(showAchievementsPending)
		{
			showAchievementsPending = false;
			showAchievements();
		}
		if(listener != null)
		{
			listener.onPlayGamesSignedIn();
		}
	}

	private void showAchievements()
	{
		achievementsClient.getAchievementsIntent()
				.addOnSuccessListener(intent ->
						activity.startActivityForResult(intent,503497));
	}

	private void applyResult(SignInStateMachine.SignInResult result)
	{
		switch(result)
		{
			case AUTHENTICATED -> onAuthenticated();
			case AUTHENTICATION_REQUIRED, FAILED ->
			{
				// Bumping the counter discards any player lookup still in flight.
				attemptCounter++;
				playerId = "";
				displayName = "";
			}
			case IGNORED -> {}
		}
	}

	public void init(Activity activity, SignInListener listener)
	{
		this.activity = activity;
		this.listener = listener;
		stateMachine.reset();
		attemptCounter++;
		playerId = "";
		displayName = "";

		signInClient = PlayGames.getGamesSignInClient(activity);
		playersClient = PlayGames.getPlayersClient(activity);
		achievementsClient = PlayGames.getAchievementsClient(activity);

		signIn();
	}

	public String getPlayerId()
	{
		return playerId;
	}

	public boolean isSignedIn()
	{
		return stateMachine.isAuthenticated();
	}

	public void enableAchievementSync()
	{
		autoSignIn = true;
		syncAchievements();
	}

	public void signIn()
	{
		SignInStateMachine.Ticket ticket = stateMachine.nextTicket();
		if(ticket == null)
		{
			return;
		}
		// Without init the clients are null, so the attempt is recorded as a failure instead of
		// calling into Play Games.
		if(signInClient == null)
		{
			applyResult(stateMachine.fail());
			return;
		}

		signInClient.isAuthenticated()
				.addOnCompleteListener(activity, task ->
				{
					// A failed task counts as not authenticated, and the state machine decides
					// whether that outcome applies.
					boolean authenticated =
							task.isSuccessful() && task.getResult().isAuthenticated();
					SignInStateMachine.SignInResult result =
							stateMachine.handleResult(ticket,task.isSuccessful(),
									authenticated);
					applyResult(result);
				});
	}

	public void onResume()
	{
	}

	public void syncAchievements()
	{
		// Unlocks are sent only after enableAchievementSync and while signed in; each entry with
		// progress exactly 1 is unlocked by the ID in column 1 of its achievementIds row, and
		// every sync sends all such unlocks again.
		if(!isSignedIn() || !autoSignIn)
		{
			return;
		}

		for(int i = 0;i < AchievementTable.achievementProgress.length;i++)
		{
			if(AchievementTable.achievementProgress[i] == 1)
			{
				achievementsClient.unlock(AchievementTable.achievementIds[i][1]);
			}
		}
	}
}
