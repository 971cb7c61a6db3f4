/*
 * Asks Google Identity authorization for a server auth code covering the Play Games lite, openid
 * and email scopes for one account, and reports the outcome through AuthCallback. requestAuthCode
 * builds the request. Its completion listener uses AuthResultClassifier to sort the result into an
 * auth code, a consent or confirmation PendingIntent for the caller to launch, or an error type.
 * requestAuthCode and invalidate both bump requestCounter, and a completion whose captured value
 * no longer matches is dropped, so only the latest request can reach its callback.
 */
package app.billing;

import android.accounts.Account;
import android.app.Activity;
import android.app.PendingIntent;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class AuthCodeRequester 
{

    public enum AuthErrorType 
    { 
    	TRANSIENT, CONFIGURATION 
    }

    // Callback interface for authorization results.
    public interface AuthCallback 
    {

        void onAuthCode(String authCode);

        void onError(AuthErrorType errorType);

        // Called when the games scope is granted but the identity scopes still need consent.
        void onResolutionRequired(PendingIntent pendingIntent);

        // Called when credential is new or consent has been revoked.
        void onConfirmationRequired(PendingIntent pendingIntent);
    }

    private final Activity activity;
    private final AuthorizationClient authorizationClient;
    private int requestCounter;

    public AuthCodeRequester(Activity activity) 
    {
        this.activity = activity;
        authorizationClient = Identity.getAuthorizationClient(activity);
    }

    public void invalidate() 
    { 
    	requestCounter++; 
    }

    // a null or blank email is reported as a configuration error
    public void requestAuthCode(String email, AuthCallback callback) 
    {

    	// The counter is bumped before the email check, so even a rejected call supersedes any
    	// request still in flight.
    	int myCounter = ++requestCounter;

        if (email == null || email.isBlank()) 
        {
        	callback.onError(AuthErrorType.CONFIGURATION);
            return;
        }

        String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

        // requestOfflineAccess with the web client ID is what makes the result carry a server auth
        // code; the account is pinned to the given email with account type com.google.
        AuthorizationRequest authorizationRequest = AuthorizationRequest.builder()
                .setAccount(new Account(email, "com.google"))
                .setRequestedScopes(Arrays.asList(
                        new Scope("https://www.googleapis.com/auth/games_lite"),
                        new Scope("openid"),
                        new Scope("email")))
                .requestOfflineAccess(webClientId)
                .build();

        authorizationClient.authorize(authorizationRequest)
                .addOnCompleteListener(activity, task -> 
                {
                   
                	if(myCounter != requestCounter)
                	{   // ignore results of stale requests
                		return; 
                	}

                	// A successful task with a null result falls to the else branch, where
                	// getException is null and the error is reported as TRANSIENT.
                	if (task.isSuccessful() && task.getResult() != null) 
                	{
                        
                    	AuthorizationResult result = task.getResult();
              
                    	String authCode = result.getServerAuthCode();
                    	
	                        AuthResultClassifier.AuthOutcome outcome =
	                        AuthResultClassifier.classify(
	                                result.getGrantedScopes(),
	                                authCode,
	                                result.hasResolution());

		            switch (outcome) 
		            {
		            
		                case VERIFIED_AUTH_CODE:
		                    callback.onAuthCode(authCode);
		                    return;
		
		                case IDENTITY_SCOPE_CONSENT_REQUIRED:
		                    callback.onResolutionRequired(result.getPendingIntent());
		                    return;
		
		                case NEW_OR_REVOKED_CONFIRMATION_REQUIRED:
		                    callback.onConfirmationRequired(result.getPendingIntent());
		                    return;
		
		                // Reached for TRANSIENT_FAILURE, which means there is no usable code and
		                // no resolution intent.
		                default:
		                    callback.onError(AuthErrorType.TRANSIENT);
		            }
                    
                   
            	}
            	else 
                {
            		Exception e = task.getException();
            		// Only an ApiException with status code 10 counts as CONFIGURATION; every
            		// other failure, including a missing exception, is TRANSIENT.
            		AuthErrorType errorType = (e instanceof ApiException && ((ApiException) e).getStatusCode() == 10) 
            				? AuthErrorType.CONFIGURATION : AuthErrorType.TRANSIENT;
					callback.onError(errorType);
                }

            });
    }
	
}
