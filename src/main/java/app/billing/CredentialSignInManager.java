/*
 * Runs Google sign-in through Android Credential Manager, then obtains a server auth code,
 * reporting each step to a SignInListener. initialize must run first, because it sets the
 * activity, listener, CredentialManager, UI-thread executor and AuthCodeRequester used by every
 * later method. signIn requests a Google ID token credential, and handleCredential keeps its
 * account id, which requestAuthorization passes on as the email. Each authorization outcome is
 * delivered, launched as a consent intent, or stored as a confirmation intent for
 * launchPendingIntent. Each credential request, sign-out or clear bumps requestCounter,
 * invalidates the authorizer and drops any stored intent, so callbacks from superseded operations
 * are ignored.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import app.asset.PlatformUtility;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import signin.SignInListener;

public class CredentialSignInManager 
{
    private static final String YOUR_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
	/**
	 * Request code for consent and confirmation intents; onActivityResult only claims results that
	 * carry it.
	 */
	private static final int AUTH_CODE_RESOLUTION_REQUEST = 503498; 
	
	private CredentialManager    credentialManager;
    private SignInListener       listener;
    private Activity             activity;
    private Executor			 executor;
    private String 			     idToken; // account id (email) taken from the Google ID token credential
    /**
     * True only while the last handled credential was a Google ID token credential that parsed.
     */
    private boolean			 	 hasIdToken;
    
    private int requestCounter;
    private AuthCodeRequester authorizer;

    private PendingIntent pendingIntent;
    /**
     * Value of requestCounter at the time pendingIntent was stored, or -1 when nothing is stored.
     */
    private int pendingRequestId = -1;
    
    private void resetPendingIntent()
    {
        pendingIntent = null;
        pendingRequestId = -1;
    }
    
	private static CredentialSignInManager instance;

	private CredentialSignInManager()
	{
	}
	
	public static CredentialSignInManager getInstance()
	{
		if(instance == null)
		{
			instance = new CredentialSignInManager();
		}
		return instance;
	}
	
    public void initialize(Activity activity, SignInListener listener) 
    {
        this.activity = activity;
        this.listener = listener;
        credentialManager = CredentialManager.create(activity);
        
        // Credential Manager callbacks are posted to the activity's UI thread, so listener calls
        // and requestCounter checks run there.
        executor = r -> activity.runOnUiThread(r); 

        authorizer = new AuthCodeRequester(this.activity);
        // Only logs when the ID lacks the expected suffix; initialization continues either way.
        validateServerClientId(YOUR_WEB_CLIENT_ID);
    }

    
    // Requests a Google ID credential without restricting it to authorized accounts.
    public void signIn() 
    {
        requestCredential(false);
    }

    // keep the account id and pass the ID token of the Google credential on
    private void handleCredential(Credential credential) 
    {
        // Only a CustomCredential of the Google ID token type is accepted; any other credential
        // type fails sign-in and clears the stored id.
        hasIdToken = (credential instanceof CustomCredential)
                		&& "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType());

        if(!hasIdToken) 
        {
        	idToken = null;
            listener.onSignInFailed();
            return;
        }

        try 
        {
            // createFrom throws on malformed data, which the catch below handles. getId gives the
            // account id later used as the authorization email, while the token string from
            // getIdToken goes to the listener.
            GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            idToken = googleCredential.getId();

            // Successfully found a credential, notify the listener
            listener.onSignedIn(googleCredential.getIdToken());
            
        } catch (RuntimeException e) 
        {
        	hasIdToken = false;
        	idToken = null;
        	listener.onSignInFailed();
        }
        
    }

    
    private void requestCredential(boolean firstTime) 
    {
    	 // Starting a request supersedes everything in flight: the counter bump makes older
    	 // credential callbacks return early, invalidate drops pending auth-code results, and the
    	 // stored confirmation intent is discarded.
    	 final int requestId = ++requestCounter;
         idToken = null;
         authorizer.invalidate();
         resetPendingIntent();
         // With false, the chooser is not limited to accounts already authorized for this app, and
         // auto-select is off, so the user picks an account.
         GetGoogleIdOption googlePayIdOption = new GetGoogleIdOption.Builder()
                 .setFilterByAuthorizedAccounts(firstTime)
                 .setServerClientId(YOUR_WEB_CLIENT_ID)
                 .setAutoSelectEnabled(firstTime)
                 .build();
         GetCredentialRequest credRequest =
                 new GetCredentialRequest.Builder()
                         .addCredentialOption(googlePayIdOption)
                         .build();
         CancellationSignal cancellationSignal = new CancellationSignal();

         credentialManager.getCredentialAsync(activity, credRequest, cancellationSignal, executor,
                 new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
                 {
                     @Override
                     public void onError(@NonNull GetCredentialException error) 
                     {
                         // Any failure, including the user dismissing the chooser, is reported as
                         // a sign-in failure unless a newer request has started.
                         if(requestId != requestCounter) return;
                 		 
                 		hasIdToken = false;
                         idToken = null;
                      
                         listener.onSignInFailed();
                         
                     }

                     @Override
                     public void onResult(@NonNull GetCredentialResponse result)
                     {
                     	if(requestId != requestCounter) return;

                     	handleCredential(result.getCredential());
                     }
                 });
    }
    
    
    // launches the stored confirmation intent if it belongs to the current request
    public void launchPendingIntent()
    {
    	 // An intent stored under an older requestCounter is refused, because a sign-in, sign-out
    	 // or clear has happened since it was stored.
    	 if(pendingIntent == null || pendingRequestId != requestCounter) 
         {
             resetPendingIntent();
             listener.onAuthorizationFailed();
             return;
         }

         try 
         {
        	 // Uses the same value as AUTH_CODE_RESOLUTION_REQUEST, so the user's answer returns
        	 // through onActivityResult, which clears the stored intent and then retries or fails.
        	 activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 503498, null, 0, 0, 0);
             
         }
         catch(IntentSender.SendIntentException e) 
         {
             resetPendingIntent();
             listener.onAuthorizationFailed();
         }
    }
    
	public void requestAuthorization() 
    {
       // Uses the account id from the last handled credential as the email; before a successful
       // sign-in it is null, which AuthCodeRequester reports as CONFIGURATION and which ends here
       // as onAuthorizationFailed.
       authorizer.requestAuthCode(idToken, new AuthCodeRequester.AuthCallback() 
       {
           @Override
           public void onAuthCode(String authCode) 
           {
           	listener.onAuthCodeReceived(authCode);
           }

           @Override
           public void onError(AuthCodeRequester.AuthErrorType error)
           {
          	// CONFIGURATION and TRANSIENT errors both end the same way here.
          	listener.onAuthorizationFailed();
           }

           @Override
           public void onResolutionRequired(PendingIntent pendingIntent1) 
           {
          	 if(pendingIntent1 == null)
          	 {
          		 listener.onAuthorizationFailed();
          		 return;
          	 }
          	
             try 
             {
             	// Unlike confirmation, consent is launched at once; its result returns to
             	// onActivityResult.
             	activity.startIntentSenderForResult(pendingIntent1.getIntentSender(), AUTH_CODE_RESOLUTION_REQUEST, null, 0, 0, 0);
                  
             }
             catch(IntentSender.SendIntentException e) 
             {
            	 listener.onAuthorizationFailed();
             }
           }

           @Override
           public void onConfirmationRequired(PendingIntent pendingIntent1) 
           {
               
        	   if(pendingIntent1 == null) 
        	   {
                   listener.onAuthorizationFailed();
                   return;
               }

        	   // Stored with the current counter so launchPendingIntent can tell whether it is
        	   // still valid; the listener decides when the user sees it.
        	   pendingIntent = pendingIntent1;
        	   pendingRequestId = requestCounter;
        	   
               listener.onAuthorizationConfirmationRequired();  // waits for user action
                  
           }
       });
    }
   
	public boolean onActivityResult(int requestCode, int resultCode) 
	{
		if(requestCode != AUTH_CODE_RESOLUTION_REQUEST) 
		{
			return false;
		}

		// On approval the whole authorization request runs again and is classified afresh; any
		// other result code, including cancel, ends as a failure.
		if(resultCode == Activity.RESULT_OK)
		{
			resetPendingIntent();
			requestAuthorization();
		}
		else 
        {
            resetPendingIntent();
            listener.onAuthorizationFailed();
		}

		return true;
	}
	  
    public void signOut() 
    {
    	hasIdToken = false;
        idToken = null;
		
		// Local state is cleared and the counter bumped before the asynchronous clear, so
		// callbacks from earlier operations are ignored even if the clear is slow.
		final int requestId = ++requestCounter;
		authorizer.invalidate();
        resetPendingIntent();

          ClearCredentialStateRequest clearRequest =
                  new ClearCredentialStateRequest();
          CancellationSignal cancellationSignal = new CancellationSignal();

          credentialManager.clearCredentialStateAsync(clearRequest, cancellationSignal, executor,
                  new CredentialManagerCallback<Void, ClearCredentialException>() 
                  {
                      @Override
                      public void onError(@NonNull ClearCredentialException error) 
                      {
                    	  if(requestId != requestCounter) return;
                          // A failed clear still reports signed out, because the local sign-in
                          // state is already gone.
                          listener.onSignedOut();
                      }

                      @Override
                      public void onResult(Void aVoid) 
                      {
                    	  if(requestId != requestCounter) return;
                          listener.onSignedOut();
                      }
                  });
      }
	
	
	// clears the stored credential state, then requests a credential again
	public void clearCredentialState()
	{
		hasIdToken = false;
        idToken = null; 
        
        final int requestId = ++requestCounter;
        authorizer.invalidate();
        resetPendingIntent();
		
		 	ClearCredentialStateRequest clearRequest =
                    new ClearCredentialStateRequest();
            CancellationSignal cancellationSignal = new CancellationSignal();

            credentialManager.clearCredentialStateAsync(clearRequest, cancellationSignal, executor,
                    new CredentialManagerCallback<Void, ClearCredentialException>() 
                    {
                        @Override
                        public void onError(@NonNull ClearCredentialException error)
                        {
                            if(requestId != requestCounter) return;
                            
                            // Whether or not clearing succeeded, a fresh credential request with
                            // the full account chooser follows, and requestCredential bumps the
                            // counter again.
                            requestCredential(false);
                        }

                        @Override
                        public void onResult(Void aVoid) 
                        {
                            if(requestId != requestCounter) return;
                            
                            requestCredential(false);
                        }
                    });
		 	
	}
	  private void validateServerClientId(String serverClientId) 
	    {
	    	String suffix = ".apps.googleusercontent.com";

	        // Whitespace is trimmed before the suffix check, and a mismatch is only logged.
	        if(!serverClientId.trim().endsWith(suffix)) 
	        {
	            PlatformUtility.log2("Invalid Google server client ID");
	        }
	    }
	
}
