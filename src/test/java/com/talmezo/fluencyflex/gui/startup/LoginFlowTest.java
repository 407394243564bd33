package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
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
        try (LocalApp local = new LocalApp()) {
            Intent nav = LocalApp.signIn();
            assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
            assertTrue(nav.getBooleanExtra(NavActivity.AFTER_LOGIN, false));

            User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
            assertEquals(LocalApp.ACCOUNT, user.getUsername());
            assertEquals(LocalApp.ACCOUNT, local.servers.state.sessions.get(user.getHttpAuth().getHttpPassword()));
            assertEquals(Long.valueOf(7), user.getCompanyId());
            assertEquals("true", user.getSettings().get("CanUseFESR").getValue());
            PreferenceManager preferences = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            assertEquals(LocalApp.ACCOUNT, preferences.getSavedUsername());
            assertEquals(user.getHttpAuth().getHttpPassword(), preferences.getCookie(LocalApp.ACCOUNT));
        }
    }
}
