/*
 * Unit checks of the purchase rules, with no Android runtime. Campaign is driven through its
 * verification and consume states to show that one token at a time is accepted, that stale tokens
 * are ignored and that purchase queries stay paused until resumed. PurchaseValidator is checked
 * for response codes, for readiness (purchased, acknowledged-like flag, non-empty token, at least
 * one product) and for blank account ids. PurchaseRequeryPolicy is checked to launch when it can,
 * requery while it may, and fail once the limit is reached or a status has been reported.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PurchaseRulesTest {

    @Test
    public void verificationRefusesASecondTokenAndAcceptsOnlyTheCurrentOne() {
        // The order of calls below matters: each assertion relies on the state left by the calls
        // before it.
        Campaign verifier = new Campaign();
        assertTrue(verifier.startVerification("a"));
        assertFalse("one verification at a time", verifier.startVerification("b"));
        // While a verification is running, purchase queries are refused as well.
        assertFalse(verifier.canQueryPurchases());
        assertFalse("a stale token is ignored", verifier.succeedVerification("b"));
        assertTrue(verifier.succeedVerification("a"));
        // After a successful verification the token moves to consuming, and a new verification is
        // refused until that consume finishes.
        assertFalse("no verification while consuming", verifier.startVerification("b"));
        assertFalse(verifier.finishConsume("b", true));
        assertTrue(verifier.finishConsume("a", true));
        // A finished consume leaves queries paused, and only resumeVerification opens them again.
        assertFalse("paused until the game has reloaded", verifier.canQueryPurchases());
        verifier.resumeVerification();
        assertTrue(verifier.canQueryPurchases());
        assertTrue(verifier.startVerification("b"));
        // Failing with a token other than the current one ("b") is ignored and returns false.
        assertFalse(verifier.failVerification("a"));
        assertTrue(verifier.failVerification("b"));
    }

    @Test
    public void validatorAcceptsOnlyCompleteAnswers() {
        List<String> products = Collections.singletonList("gems");
        // A first code equal to the third argument (8) is accepted, while 6 against 0 and 8 is
        // not.
        assertTrue(PurchaseValidator.isResponseCodeAccepted(8, 0, 8));
        assertFalse(PurchaseValidator.isResponseCodeAccepted(6, 0, 8));
        assertTrue(PurchaseValidator.isReadyForVerification(true, true, "t", products));
        assertFalse(PurchaseValidator.isReadyForVerification(false, true, "t", products));
        // The second flag false, marking a pending purchase, keeps it from verification even when
        // the rest is complete.
        assertFalse("pending purchases wait", PurchaseValidator.isReadyForVerification(true, false, "t", products));
        assertFalse(PurchaseValidator.isReadyForVerification(true, true, "", products));
        assertFalse(PurchaseValidator.isReadyForVerification(true, true, "t", Collections.emptyList()));
        // A blank account id normalizes to null, while a real one is returned unchanged.
        assertNull(PurchaseValidator.normalizeAccountId(" "));
        assertEquals("u1", PurchaseValidator.normalizeAccountId("u1"));
    }

    @Test
    public void requeryPolicyLaunchesRequeriesThenGivesUp() {
        // When both flags are true the launch goes ahead, even with 9 requeries already made.
        assertEquals(PurchaseRequeryPolicy.LaunchAction.LAUNCH, PurchaseRequeryPolicy.decide(true, true, 9));
        assertEquals(PurchaseRequeryPolicy.LaunchAction.REQUERY, PurchaseRequeryPolicy.decide(false, false, 0));
        // At MAX_REQUERIES with no status reported, the policy gives up instead of querying again.
        assertEquals(PurchaseRequeryPolicy.LaunchAction.FAIL,
                PurchaseRequeryPolicy.decide(false, false, PurchaseRequeryPolicy.MAX_REQUERIES));
        assertEquals("a reported status is final", PurchaseRequeryPolicy.LaunchAction.FAIL,
                PurchaseRequeryPolicy.decide(false, true, 0));
    }
}
