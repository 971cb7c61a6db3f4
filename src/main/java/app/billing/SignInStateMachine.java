/*
 * Decides which asynchronous sign-in checks may change the authenticated flag. generation moves
 * with every ticket and every reset, so only the latest ticket's result is heeded. sequence moves
 * with every accepted result, fail and reset, and a negative result is accepted only if sequence
 * has not moved since its ticket was issued.
 */
package app.billing;

final class SignInStateMachine 
{

    enum SignInResult 
    {
        IGNORED,
        AUTHENTICATED,
        AUTHENTICATION_REQUIRED,
        FAILED
    }

    static final class Ticket 
    {
        final int generation;
        final int sequence;

        Ticket(int generation, int sequence)
        {
            this.generation = generation;
            this.sequence = sequence;
        }
    }

    private int generation;
    private int sequence;
    private boolean authenticated;
    private boolean stopped;
    @SuppressWarnings("unused")
	private int resets;

    Ticket nextTicket() 
    {
        // While stopped, no tickets are issued and every result is ignored.
        if (stopped) return null;
        // The ticket captures the current sequence; e.g. ticket (3,2) followed by fail() leaves
        // sequence at 3, so a negative result for it is ignored while a positive one still
        // authenticates.
        return new Ticket(++generation, sequence);
    }

    SignInResult handleResult(Ticket ticket,
                              boolean taskSucceeded,
                              boolean isAuthenticated) 
    {

        if (ticket == null ||
            ticket.generation != generation ||
            stopped) 
        {
            return SignInResult.IGNORED;
        }

        if (taskSucceeded && isAuthenticated) 
        {
            authenticated = true;
            sequence++;
            return SignInResult.AUTHENTICATED;
        }

        if (ticket.sequence == sequence) 
        {
            authenticated = false;
            sequence++;
            return SignInResult.AUTHENTICATION_REQUIRED;
        }

        return SignInResult.IGNORED;
    }

    SignInResult fail() 
    {
        stopped = false;
        authenticated = false;
        sequence++;
        return SignInResult.FAILED;
    }

    void reset() 
    {
        authenticated = false;
        stopped = false;
        resets++;
        // Bumping generation voids all tickets issued before the reset.
        generation++;
        sequence++;
    }

    boolean isAuthenticated() 
    {
        return authenticated;
    }
}
