package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalFftServer;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in over the LOCAL connection: the form's username and password go to the identity provider,
 * its assertion is exchanged at the federation provider, the exchanged token logs in at FFT, and
 * the session's settings are fetched; after the EULA the navigation screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void typedCredentialsSignInThroughIdentityProviderTokenExchangeAndFft() throws Exception {
        try (LocalFftServer server = new LocalFftServer()) {
            Intent nav = LocalFftServer.signIn();
            assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
            assertTrue(nav.getBooleanExtra(NavActivity.AFTER_LOGIN, false));

            User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
            assertEquals(LocalFftServer.ACCOUNT, user.getUsername());
            assertEquals(server.session, user.getHttpAuth().getHttpPassword());
            assertEquals(Long.valueOf(7), user.getCompanyId());
            assertEquals("false", user.getSettings().get("CanUseFESR").getValue());
            PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            assertEquals(LocalFftServer.ACCOUNT, preferences.getSavedUsername());
            assertEquals(server.session, preferences.getCookie(LocalFftServer.ACCOUNT));
        }
    }
}
