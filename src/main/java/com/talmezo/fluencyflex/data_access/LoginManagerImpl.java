/*
 * Logs users in and out and keeps the signed-in user in a static AtomicReference that every
 * instance shares; each change builds a new User and swaps it in with a compareAndSet retry loop.
 * The interactive path calls the IdP service, swaps its answer for a token, then calls the Flex
 * login service. handleLoginResponse then publishes the user, fetches settings, saves the user
 * locally, loads cached data and starts post-login work, or falls back to the stored user when no
 * response arrived. FFT token login enters handleLoginResponse directly. Reauthentication reruns
 * the interactive path under a lock, while logout and password change swap in a user that keeps
 * only the username and clear the per-user lists.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Intent;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.JobIntentService;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.HTTPAuth;
import com.talmezo.fluencyflex.beans.LoginResponse;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.InternalLoginManager;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadRequest;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadRequestType;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadWorkerService;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentServiceRequest;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentWorkerScheduler;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.QueueWorkerRecord;
import com.talmezo.fluencyflex.data_access.internal.web_services.ExchangeTokenResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.ExchangeTokenService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService;
import com.talmezo.fluencyflex.data_access.internal.web_services.IdpAuthenticationResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.IdpAuthenticationService;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MhaWebServiceUtility;
import com.talmezo.fluencyflex.data_access.local_storage.UserLocalStorage;
import com.talmezo.fluencyflex.openId.FFTOauthTokenExchangeRequest;

import okhttp3.OkHttpClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link LoginManager} and {@link InternalLoginManager} interfaces.
 */
public class LoginManagerImpl implements LoginManager, InternalLoginManager {
    private static final Logger logger = LoggerFactory.getLogger(LoginManagerImpl.class.getSimpleName());
    /**
     * Starts as the blank logged-out user (empty username, company id 0, no HTTP auth). It is
     * static, so all instances see the same user. It is only ever replaced whole, never mutated in
     * place.
     */
    private static AtomicReference<User> currentUserRef = new AtomicReference<>(getLoggedOutUser(null));
    /**
     * Static and set only by the public authenticateMhaUser. The private overload reads it on
     * every call, including reauthentication, so a reauth sends whatever passcode the last
     * interactive login stored, or null if none was ever given.
     */
    private static String twoFactorCode;
    /**
     * Taken with tryLock in reauthenticateUser, so only one reauthentication runs at a time and
     * concurrent callers return at once instead of waiting.
     */
    private static final Lock reauthLock = new ReentrantLock();
    /**
     * Core and maximum size are both the processor count, and the queue is unbounded, so tasks
     * queue rather than being rejected and the pool never grows past that count. With core timeout
     * enabled below, idle threads end after 5 seconds. It runs the per-facility worktype downloads
     * queued after login.
     */
    private static ExecutorService threadPool = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(),
            5L,
            TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat("WorktypeDownloader-%d").build()
    );
    /**
     * Gson type token for User, passed to userLocalStorage whenever the user is saved or read
     * back.
     */
    private static final Type userType = new TypeToken<User>() {
    }.getType();

    static {
        ((ThreadPoolExecutor) threadPool).allowCoreThreadTimeOut(true);
    }

    /**
     * With a null user or a null username it returns a user whose username is empty. Otherwise it
     * keeps only the username and blanks the rest. For example, a user "dr1" with company 7
     * becomes "dr1" with an empty password, company 0 and no HTTP auth or settings.
     */
    private static User getLoggedOutUser(@Nullable User user) {
        return user == null || user.getUsername() == null ? new User("", "", 0L, null,
                null, null, null, null) :
                new User(user.getUsername(), "", 0L, null, null, null, null, null);
    }

    /**
     * Allows a user to authenticate using a 2-factor authentication system.
     */
    @Override
    @WorkerThread
    public LoginResponse authenticateMhaUser(String username, String password, Long companyId, String passCode, Boolean forceLogin) {
        // The passcode goes into the static field before delegating, because the private overload
        // reads it from there. Offline fallback is allowed and this is not a reauth.
        LoginManagerImpl.twoFactorCode = passCode;
        return authenticateMhaUser(username, password, companyId, forceLogin, true, false);
    }

    /**
     * Chains three calls, each feeding the next: IdP authentication, token exchange, then the Flex
     * login. A fault from the IdP returns early without reaching handleLoginResponse. A null from
     * the IdP or the exchange leaves viewModel null, which handleLoginResponse treats as offline.
     */
    private LoginResponse authenticateMhaUser(String username, String password, Long companyId, Boolean forceLogin, boolean offlineLoginAllowed, boolean isReauth) {

        LoginResponse viewModel = null;

        final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        FlexMhaLoginService flexMhaLoginService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getFlexMhaLoginService();
        // Unboxes forceLogin, so a null value throws NullPointerException. When forceLogin is
        // true, no cookie is sent. Otherwise the cookie stored for this username by a prior
        // successful login in handleLoginResponse is sent.
        String cookie = forceLogin ? null : preferenceManager.getCookie(username);

        logger.info("Will attempt login for " + username);
        OkHttpClient client = MhaWebServiceUtility.getOkHttpClient();
        long idpRequestStartTime = System.currentTimeMillis();
        IdpAuthenticationResponse idpAuth = new IdpAuthenticationService().invokeRequest(client, username, password, companyId, twoFactorCode);
        long idpRequestEndTime = System.currentTimeMillis();
        long idpDelta = idpRequestEndTime - idpRequestStartTime;
        // Rounds milliseconds to whole seconds for the log only. For example, 1499 ms logs as 1
        // and 1500 ms logs as 2.
        long idpDeltaInSeconds = Math.round(idpDelta / 1000.0);
        logger.debug("Total IdP request time: " + idpDeltaInSeconds + " seconds");
        // A missing IdP response (the server unreachable) leaves no response for
        // handleLoginResponse, which then falls back to the user stored offline.
        if (idpAuth == null) {
            logger.error("The IdpAuthenticationResponse is NULL!");
        }

        // I only want to continue if the response is NOT null and error message is empty.
        if (idpAuth != null) {
            // Every branch under a fault returns without calling handleLoginResponse. So a fault
            // never triggers the offline fallback, and only the expired-password case changes the
            // current user.
            if (idpAuth.getFaultReason() != null) {
                logger.info("While logging in we received the following Fault Code: " + idpAuth.getFaultCode());

                //If the user's password has expired, show the changePassword dialog
                if (idpAuth.getFaultCode().equals("s:AuthFailedExpiredPasswd")) {
                    logger.info("The user's password has expired.");
                    // Publishes the typed credentials with no HTTP auth, settings or physician, so
                    // getCurrentUser returns this username, password and company while the caller
                    // handles the expired password.
                    User newUser = new User(username, password, companyId, null, null, null, null, null);

                    User oldUser;
                    boolean updatedUser;
                    // The new value does not depend on the old one, so this loop acts as a plain
                    // set. It only retries if another thread swapped the reference between get and
                    // compareAndSet.
                    do {
                        oldUser = currentUserRef.get();
                        updatedUser = currentUserRef.compareAndSet(oldUser, newUser);
                        //keep checking
                    } while (!updatedUser);

                    // The only fault response whose third flag is true. All other fault responses
                    // pass false there.
                    return new LoginResponse(false, idpAuth.getFaultReason(), true, false, null, null, null, null);

                    //If Duo is enabled for this company we do not what to log the user in yet.
                    //We need to wait until they enter the PIN code.
                } else if (idpAuth.getFaultCode().equals("s:Duo_NeedPassCode") || idpAuth.getFaultCode().equals("s:Duo_EnrollUser")) {
                    //Show the 2-Factor User Interface

                    return new LoginResponse(false, "Duo_NeedPassCode", false, false, null, null, null, null);

                } else if (idpAuth.getFaultCode().equals("s:Duo_InvalidPassCode")) {
                    // The two earlier Duo codes, need-passcode and enroll, both produce the
                    // message "Duo_NeedPassCode". An invalid passcode gets its own marker string,
                    // so the caller can tell a retry apart from a first prompt.
                    return new LoginResponse(false, "Duo_InvalidPassCode", false, false, null, null, null, null);
                } else {
                    logger.info("Error encountered while logging in: " + idpAuth.getFaultReason());
                    // Any other fault passes the server's fault reason through as the error
                    // message.
                    return new LoginResponse(false, idpAuth.getFaultReason(), false, false, null, null, null, null);
                }
            }

            //Now we need to exchange the IdP response for a token
            ExchangeTokenResponse exchangeTokenResponse = null;
            long etsTimeStart = System.currentTimeMillis();

            ExchangeTokenService etService = new ExchangeTokenService();
            // Uses the same OkHttpClient as the IdP call. A null result skips the Flex login,
            // leaving viewModel null.
            exchangeTokenResponse = etService.invokeRequest(client, idpAuth);
            long etsTimeEnd = System.currentTimeMillis();
            long etsTimeDelta = etsTimeEnd - etsTimeStart;
            long etsTimeDeltaInSeconds = Math.round(etsTimeDelta / 1000.0);
            logger.debug("Total Exchange Token request time: " + etsTimeDeltaInSeconds + " seconds");

            if (exchangeTokenResponse == null) {
                logger.error("The ExchangeTokenResponse is NULL!");
            }

            if (exchangeTokenResponse != null) {
                logger.debug("calling flex mha login service");
                long mhaLoginTimeStart = System.currentTimeMillis();

                // The exchanged token, the IdP answer, the force flag and the saved cookie go to
                // the Flex login service. Its LoginResponse becomes viewModel, which may also be
                // null.
                viewModel = flexMhaLoginService.invokeRequest(exchangeTokenResponse.getToken(), idpAuth, forceLogin, cookie);
                long mhaLoginTimeEnd = System.currentTimeMillis();
                long mhaLoginDelta = mhaLoginTimeEnd - mhaLoginTimeStart;
                long mhaLoginDeltaInSeconds = Math.round(mhaLoginDelta / 1000.0);
                logger.debug("FFT request login time: " + mhaLoginDeltaInSeconds + " seconds");
            }
        }

        // A stored company id wins whenever it is nonzero. For example, if the caller passed 12
        // and the preference holds 7, then 7 is used. handleLoginResponse may still replace it
        // with a positive company id from the server response.
        if (preferenceManager.getMhaUserCompanyId() == 0) {
            return handleLoginResponse(viewModel, username, password, companyId, offlineLoginAllowed, isReauth, true);
        } else {
            return handleLoginResponse(viewModel, username, password, preferenceManager.getMhaUserCompanyId(), offlineLoginAllowed, isReauth, true);
        }
    }

    /**
     * Has three outcomes. An online response publishes and saves the user. A null response with
     * offline allowed restores the stored user. Otherwise it returns null. It returns null when
     * settings come back empty or the stored company does not match; otherwise it returns lgr,
     * possibly rebuilt with a facility name or created for the offline case.
     */
    private LoginResponse handleLoginResponse(LoginResponse lgr, String username, final String password, Long companyId, boolean offlineLoginAllowed, boolean isReauth, Boolean isMhaLogin) {

        User newUser;
        boolean updatedUser;
        User oldUser;

        final UserLocalStorage userLocalStorage = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().userLocalStorage();
        final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

        logger.debug("companyid in handleLoginResponse: " + companyId);

        if (lgr != null) {
            // A null or non-positive server company id keeps the caller's value. For example, a
            // server value of 9 replaces 12, while 0 leaves 12.
            if (lgr.getCompanyId() != null && lgr.getCompanyId() > 0) {
                companyId = lgr.getCompanyId();
            }
            if (lgr.getLoginSuccessFlag()) {
                logger.debug("onLoginSuccess");
                // Settings start as null here and are filled by updateCurrentUserSettings once the
                // settings service answers.
                newUser = new User(username, password, companyId, lgr.getHttpAuth(), lgr.getLoggedInPhysician(), null,
                        lgr.getPurchaserDepartments(), lgr.getPurchaserLocations());

                do {
                    oldUser = currentUserRef.get();
                    updatedUser = currentUserRef.compareAndSet(oldUser, newUser);
                    //keep checking
                } while (!updatedUser);

                // The HTTP password is stored as this username's cookie. It is read back at the
                // start of the next interactive or FFT login unless forceLogin is set.
                preferenceManager.setCookie(username, newUser.getHttpAuth().getHttpPassword());
                preferenceManager.setPasswordHintString(lgr.getPasswordHintMessage());
                Map<String, UserSetting> serverSettingsResponse = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getGetSettingsService().invokeGetSettings();
                // Returns null with the new user already published and the cookie already stored,
                // but before the user is saved locally or any cached data is loaded.
                if (serverSettingsResponse == null || serverSettingsResponse.size() == 0) {
                    return null;
                }
                updateCurrentUserSettings(serverSettingsResponse);

                // Re-read after the settings swap so the saved copy includes the settings map.
                User finalUser = currentUserRef.get();

                // The offline branch later reads this copy back through getUser with the username
                // and password.
                userLocalStorage.saveUser(finalUser, userType, password);
                // Cached facilities, worktypes and normals load before getClientFacilities is
                // queried below.
                loadLocalDataFromCache();

                List<ClientFacility> checkAllC = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager().getClientFacilities(true);
                // Rebuilds the response with the facility name for each facility whose id equals
                // companyId. If several match, the last one's name is kept. With no match, the
                // response keeps whatever facility name it already had.
                for (ClientFacility cf : checkAllC) {
                    logger.debug("user whose client facility:" + companyId + "," + cf.getClientFacilityId());
                    if (companyId.equals(cf.getClientFacilityId())) {
                        lgr = new LoginResponse(
                                lgr.getLoginSuccessFlag(),
                                lgr.getErrorMessage(),
                                lgr.getChangePassword(),
                                lgr.getShowForceLogout(),
                                lgr.getHttpAuth(),
                                lgr.getCompanyId(),
                                cf.getName(),
                                lgr.getLoggedInPhysician(),
                                lgr.getPurchaserDepartments(),
                                lgr.getPurchaserLocations(),
                                lgr.getPasswordHintMessage());

                    }
                }

                // Reached when neither the caller, the preference nor the server supplied a
                // company id. The first facility is used and saved as a preference, so the next
                // interactive login picks it up. For example, facilities [5, 9] give company 5,
                // and an empty list leaves the id at 0.
                if (finalUser.getCompanyId() == 0) {
                    ClientFacility cf = checkAllC.isEmpty() ? null : checkAllC.get(0);
                    if (cf != null) {
                        preferenceManager.setMhaUserCompanyId(cf.getClientFacilityId());
                        // Copies every field except the company id. The purchaser lists are
                        // unwrapped with orNull because the constructor takes plain values.
                        finalUser = new User(finalUser.getUsername(), finalUser.getPassword(), cf.getClientFacilityId(), finalUser.getHttpAuth(), finalUser.getLoggedInPhysician(),

                                finalUser.getSettings(), finalUser.getPurchaserDepartments().orNull(), finalUser.getPurchaserLocations().orNull());

                        boolean updateCompanyIdSuccess = false;
                        do {
                            User aTempUser = currentUserRef.get();
                            updateCompanyIdSuccess = currentUserRef.compareAndSet(aTempUser, finalUser);
                            //keep checking
                        } while (!updateCompanyIdSuccess);
                    }
                }

                // A reauth stops after refreshing the user, settings, local save and cache.
                // Post-login work, worktype downloads and normals loading run only for a fresh
                // login.
                if (!isReauth) {
                    performPostLoginRituals();

                    for (final ClientFacility cf : checkAllC) {
                        // One task is queued per facility, and login returns without waiting for
                        // them. The worktype fetches then run on the shared pool.
                        threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                DependencyInjectionDelegate.getDataAccessComponent().worktypeManager()
                                        .getWorktypes(cf, true);
                            }
                        });
                    }

                    InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                            .getInternalNormalsManager().loadNormalsForUser();
                }

            } else if (lgr.getChangePassword()) {
                // A failed login flagged for password change publishes the credentials without
                // auth, like the expired-password fault. A failed login without that flag leaves
                // the user alone and returns lgr unchanged.
                newUser = new User(username, password, companyId, null, null, null, null, null);

                do {
                    oldUser = currentUserRef.get();
                    updatedUser = currentUserRef.compareAndSet(oldUser, newUser);
                    //keep checking
                } while (!updatedUser);
            }
        } else if (offlineLoginAllowed) {
            // Offline is allowed only on the interactive path. Reauthentication and FFT login pass
            // false, so a null response there returns null.
            logger.debug("offlineLoginAllowed");
            // With no stored user for these credentials, lgr stays null and the method returns
            // null.
            User user = userLocalStorage.getUser(userType, username, password);
            if (user != null) {
                logger.debug("Saved user: " + user);
                logger.debug("company match: " + companyId + ", " + user.getCompanyId());

                // Accepts the stored user when its company matches or when the username contains
                // "@", whatever the company. For example, stored company 7 with requested company
                // 12 returns null for "drsmith" but succeeds for "dr@x".
                if (companyId.equals(user.getCompanyId()) || username.contains("@")) {
                    do {
                        oldUser = currentUserRef.get();
                        updatedUser = currentUserRef.compareAndSet(oldUser, user);
                        //keep checking
                    } while (!updatedUser);
                } else {
                    return null;
                }

                User loggedInUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
                //allow offline if 2fa not required
                if (!preferenceManager.getIs2FARequired()) {
                    lgr = new LoginResponse(true, null, false, false, user.getHttpAuth(), companyId, user.getLoggedInPhysician(), "");

                    loadLocalDataFromCache();
                    performPostLoginRituals();
                } else {
                    lgr = new LoginResponse(false, "The internet connection appears to be offline", false, false, user.getHttpAuth(), companyId, user.getLoggedInPhysician(), null);
                }
            }
        } else {
            // No response arrived and offline fallback is not allowed, so null is returned.
            logger.error("The LoginResponse is NULL!");
        }
        return lgr;
    }

    /**
     * Loads facilities, worktypes and normals from local storage. Both the online and offline
     * success paths call it.
     */
    private void loadLocalDataFromCache() {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .internalClientFacilitiesManager().loadClientFacilitiesOnLogin();
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .internalWorktypesManager().loadWorktypesOnLogin();
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .getInternalNormalsManager().loadNormalsDataOnLogin();
    }

    /**
     * Loads the document, schedule and deficiency lists, starts the document and diagnostics
     * workers, requeues pending issues, then picks the physician whose schedule to show.
     * logoutUser later sends the stop requests under the same job ids and extra keys.
     */
    private void performPostLoginRituals() {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDocumentManager()
                .loadDocumentListOnLogin();
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalScheduleManager().loadScheduleListOnLogin();
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDeficiencyManager().loadDeficiencyListOnLogin();

        Intent documentIntent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DocumentWorkerScheduler.class);
        // The same extra key carries the stop request in logoutUser. Job id 1000 is also the id
        // logout uses.
        documentIntent.putExtra("DOCUMENT_SERVICE_REQUEST", DocumentServiceRequest.createStartServiceRequest());
        JobIntentService.enqueueWork(
                DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DocumentWorkerScheduler.class,
                1000,
                documentIntent);

        // Pending issues kept in preferences are re-added to the issue manager's queue on every
        // login. A null or empty set adds nothing.
        Set<QueueWorkerRecord> queueWorkerRecords = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getPendingIssuesWithComments();

        if (queueWorkerRecords != null && queueWorkerRecords.size() > 0) {
            for (QueueWorkerRecord qwr : queueWorkerRecords) {
                DependencyInjectionDelegate.getDataAccessComponent().getIssueManager().addToQueue(qwr);
            }
        }

        // The diagnostics list is loaded before the worker that uploads it is started.
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDiagnosticsManager().loadDiagnosticsUploadListOnLogin();

        Intent diagnosticsIntent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DiagnosticsUploadWorkerService.class);
        diagnosticsIntent.putExtra("DIAGNOSTICS_UPLOAD_REQUEST",
                new DiagnosticsUploadRequest(DiagnosticsUploadRequestType.StartService, null));
        JobIntentService.enqueueWork(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DiagnosticsUploadWorkerService.class, DiagnosticsManagerImpl.JOBID, diagnosticsIntent);

        PreferenceManager pm = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        UserSetting us = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("AllowScheduleSharing");
        // A missing setting changes nothing. Any value other than "true", ignoring case, pins the
        // schedule to the logged-in physician. For example, "FALSE" or "no" pins it, while "True"
        // does not.
        if (us != null && !Boolean.parseBoolean(us.getValue())) {
            if (LoginManagerImpl.this.getCurrentUser() != null) {

                pm.setShowScheduleForPhysician(LoginManagerImpl.this.getCurrentUser().getLoggedInPhysician());
            }
        }
        // Checked independently of the sharing setting. When both apply, they store the same
        // physician.
        if( pm.getShowMyScheduleOnLogin() ) {
            if( LoginManagerImpl.this.getCurrentUser() != null ) {
                pm.setShowScheduleForPhysician( LoginManagerImpl.this.getCurrentUser().getLoggedInPhysician() );
            }
        }
    }

    /**
     * Authenticates a user by exchanging an FFT OAuth token.
     *
     * @param token The token set by the FFT authentication service
     */
    @Override
    public LoginResponse authenticateUserWithFFT(String token, Boolean forceLogin) {

        LoginResponse response = null;
        final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

        FFTOauthTokenExchangeRequest fftRequest = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getFFTOauthTokenExchangeRequest();

        // A saved cookie is sent only when a saved username exists and forceLogin is false.
        // forceLogin is unboxed, so null throws NullPointerException.
        String cookie = (preferenceManager.getSavedUsername() != null && !forceLogin) ? preferenceManager.getCookie(preferenceManager.getSavedUsername()) : null;

        response = fftRequest.exchangeToken(token, forceLogin, cookie);

        if (response != null && response.getLoggedInPhysician() != null) {
            Physician physician = response.getLoggedInPhysician();
            // The physician's user id and access code act as username and password. Company 0 lets
            // the response's company id, or the first facility, supply it. Offline fallback is
            // off, and a null response or one without a physician returns null without touching
            // the current user.
            return handleLoginResponse(response, physician.getUserId(), physician.getAccessCode(), 0L, false, false, false);
        }
        return null;
    }

    /**
     * Enables a valid user to change their password. On success the local user is logged out
     * unless {@code isLoggedOut} is true.
     *
     * @param newPassword The new plain text password for the user
     */
    @Override
    public Pair<Boolean, String> changePassword(String newPassword, String oldPassword, @Nullable Boolean isLoggedOut) {
        // Holds isLoggedOut, with null treated as false, so by default a successful change clears
        // the user.
        boolean loggedIn = isLoggedOut == null ? false : isLoggedOut;
        // Captured before the service call so the logged-out replacement keeps this user's
        // username.
        User loggedInUser = getCurrentUser();
        Pair<Boolean, String> success = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getChangePasswordService().invokeChangePassword(newPassword, oldPassword);

        // Unlike logoutUser, this keeps the cookie, makes no server logout, stops no workers and
        // leaves normals loaded. Only the document, schedule and diagnostics lists are cleared.
        if (success.first && !loggedIn) {
            //Also clear the current user
            User oldUser;
            boolean updatedUser;

            do {
                oldUser = currentUserRef.get();

                // Built from the user captured before the service call, not from oldUser, so a
                // retry still produces the same replacement.
                User newUser = getLoggedOutUser(loggedInUser);

                updatedUser = currentUserRef.compareAndSet(oldUser, newUser);
                //keep checking
            } while (!updatedUser);

            // After the user changes password we need to delete their documents.
            InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDocumentManager().clearDocumentsListOnLogout();
            InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalScheduleManager().clearScheduleListOnLogout();
            InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDiagnosticsManager().clearDiagnosticsUploadListOnLogout();
        }
        return success;
    }

    /**
     * see {@link LoginManager#getCurrentUser()}
     */
    @Override
    public User getCurrentUser() {
        return currentUserRef.get();
    }

    /**
     * see {@link LoginManager#getLastDictatedFor()}
     */
    @Override
    public Physician getLastDictatedFor() {
        return InternalDependencyInjectionDelegate.getInternalDataAccessComponent().userLocalStorage().getLastDictatedFor();
    }

     /**
     * see {@link LoginManager#logoutUser()}
     */
    @Override
    public void logoutUser() {
        // The public logout also ends the server session. The reauth failure path passes false.
        logoutUser(true);
    }

    /**
     * Returns true when the login succeeds or when the failed credentials no longer match the
     * current ones, meaning they were already refreshed. Returns false when the lock is busy, the
     * argument is null, the user is logged out, or the login fails.
     */
    @WorkerThread
    @Override
    public boolean reauthenticateUser(HTTPAuth failedRequestAuth) {

        // Does not block. A second concurrent caller gets false at once, even if the holder of the
        // lock later succeeds.
        boolean foundLock = reauthLock.tryLock();

        if(!foundLock) {
            return false;
        }

        try {
            if (failedRequestAuth == null) {
                logger.warn("Not reauthenticated because passed creds are null");
                return false;
            } else {
                User currentUser = getCurrentUser();

                HTTPAuth currentUserAuth = currentUser.getHttpAuth();
                // Logged-out users built by getLoggedOutUser carry no HTTP auth, which is how a
                // logout is detected here.
                if (currentUserAuth == null) {
                    logger.warn("Not reauthenticated because user appears to have logged out");
                    return false;
                } else {
                    // A null username or password in the failed auth counts as a match. A mismatch
                    // on either means the current auth has already changed, so true is returned
                    // without a new login.
                    if (failedRequestAuth.getHttpUsername() == null || failedRequestAuth.getHttpUsername().equals(currentUserAuth.getHttpUsername())) {
                        if (failedRequestAuth.getHttpPassword() == null || failedRequestAuth.getHttpPassword().equals(currentUserAuth.getHttpPassword())) {
                            // Offline fallback off means a network failure yields null instead of
                            // the stored user. The reauth flag skips post-login work.
                            LoginResponse loginResponse = authenticateMhaUser(currentUser.getUsername(), currentUser.getPassword(), currentUser.getCompanyId(), false, false, true);
                            // A null response, from no network or from empty settings, returns
                            // false without logging out. Only a non-null failed response triggers
                            // the local logout.
                            if (loginResponse != null) {
                                if (loginResponse.getLoginSuccessFlag()) {
                                    return true;
                                } else {
                                    // can't login
                                    logoutUser(false);
                                }
                            }
                            return false;
                        } else {
                            logger.info("Not reauthenticating because some other request already did that");
                            return true;
                        }
                    } else {
                        logger.info("Not reauthenticating because some other request already did that");
                        return true;
                    }
                }
            }
        } finally {
            // Reached only when tryLock succeeded, because the early return comes before the try
            // block.
            reauthLock.unlock();
        }
    }

    /**
     * see {@link LoginManager#saveLastDictatedFor(Physician)}
     */
    @Override
    public void saveLastDictatedFor(Physician lastDictatedFor) {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().userLocalStorage().saveLastDictatedFor(lastDictatedFor);
    }

    /**
     * Synchronized on the class, so settings updates are serialized with each other. The
     * compareAndSet loop keeps every other field from the latest user. The given map replaces the
     * old one entirely.
     */
    private static synchronized void updateCurrentUserSettings(Map<String, UserSetting> serverSettingsResponse){
        User oldUser;
        boolean userUpdated = false;

        do {
            oldUser = currentUserRef.get();
            User newUser = new User(oldUser.getUsername(), oldUser.getPassword(), oldUser.getCompanyId(),
                    oldUser.getHttpAuth(), oldUser.getLoggedInPhysician(),
                    serverSettingsResponse,
                    oldUser.getPurchaserDepartments().orNull(), oldUser.getPurchaserLocations().orNull());
            userUpdated = currentUserRef.compareAndSet(oldUser, newUser);
        } while (!userUpdated);
    }
    /**
     * @param changedSettings The user settings that you need to update
     */
    @Override
    public void updateUserSettings(List<UserSetting> changedSettings) {

        // Merges by setting name into a copy. For example, current {A:1, B:2} with changes [B:3]
        // gives {A:1, B:3}. A name that appears twice in the list keeps its last entry.
        Map<String, UserSetting> newSettings = new HashMap<>(getCurrentUser().getSettings());
        for (UserSetting setting : changedSettings) {
            newSettings.put(setting.getName(), setting);
        }

        updateCurrentUserSettings(newSettings);

        UserLocalStorage userLocalStorage = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().userLocalStorage();
        User loggedInUser = getCurrentUser();
        // Saved locally with the merged settings before the server call, so the local copy holds
        // the change whatever the server returns.
        userLocalStorage.saveUser(loggedInUser, userType, loggedInUser.getPassword());
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getSetSettingsService().invokeSetSettings(changedSettings);
    }

    private void logoutUser(boolean clearServerSession) {

        final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        // Captured before the swap, so the cookie removal and the CanUseFESR check below use the
        // departing user's data.
        User loggedInUser = getCurrentUser();
        preferenceManager.removeCookie(loggedInUser.getUsername());

        if (clearServerSession) {
            // Skipped on the reauth failure path, which logs out only locally.
            InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getFlexLogoutService().invokeLogout();
        }

        //Also clear the current user
        User user;
        boolean updatedUser;

        do {
            user = currentUserRef.get();
            // Built from the value just read, so a retry after a concurrent change still keeps the
            // right username.
            User newUser = getLoggedOutUser(user);
            updatedUser = currentUserRef.compareAndSet(user, newUser);
            //keep checking
        } while (!updatedUser);

        Intent documentIntent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DocumentWorkerScheduler.class);
        documentIntent.putExtra("DOCUMENT_SERVICE_REQUEST", DocumentServiceRequest.createStopServiceRequest());
        // Unlike the start request, this carries the placement extra
        // DOCUMENT_SERVICE_ADD_REQUEST_TO_FRONT.
        documentIntent.putExtra(DocumentWorkerScheduler.DOCUMENT_SERVICE_REQUEST_PLACEMENT, DocumentWorkerScheduler.DOCUMENT_SERVICE_ADD_REQUEST_TO_FRONT);
        JobIntentService.enqueueWork(
                DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DocumentWorkerScheduler.class, 1000, documentIntent);

        Intent diagnosticsIntent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DiagnosticsUploadWorkerService.class);
        diagnosticsIntent.putExtra("DIAGNOSTICS_UPLOAD_REQUEST",
                new DiagnosticsUploadRequest(DiagnosticsUploadRequestType.StopService, null));
        // Uses the same job id as the start request in performPostLoginRituals.
        JobIntentService.enqueueWork(
                DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                DiagnosticsUploadWorkerService.class,
                DiagnosticsManagerImpl.JOBID,
                diagnosticsIntent);

        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDocumentManager().clearDocumentsListOnLogout();
        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().disconnect();
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalScheduleManager().clearScheduleListOnLogout();
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalDiagnosticsManager().clearDiagnosticsUploadListOnLogout();

        // Read from the captured user, since the current user no longer has settings. The
        // connection is dismantled only when the setting is present and equals "true", ignoring
        // case.
        UserSetting setting = loggedInUser.getSettings().get("CanUseFESR");
        if (setting != null) {
            if (setting.getValue().equalsIgnoreCase("true")) {
                logger.info("dismantle fesr connection");
                DependencyInjectionDelegate.getDocumentDataComponent().interactiveCaptureHelper().dismantleConnection();
            }
        }

        // Normals are cleared last, after both workers have been told to stop and the other lists
        // are cleared.
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getInternalNormalsManager().clearNormalsDataOnLogout();
    }

}
