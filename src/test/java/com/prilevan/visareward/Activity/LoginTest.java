package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdedex.internal.AppPrefs;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up and login on MainActivity against the bank backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BankBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = LoginSteps.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void knownUserLogsInWithThePassword() throws Exception {
        HomeActivity home = LoginSteps.logInToHome(backend);
        assertNotNull(home.findViewById(R.id.fragment_home));
        assertEquals(BankBackendServer.KNOWN_EMAIL, AppPrefs.getUserEmail(home));
        assertEquals(backend.getAccount(BankBackendServer.KNOWN_EMAIL).token, AppBase.sdkState.authToken);
        assertTrue(backend.getRequests().contains("POST /login"));
    }
}
