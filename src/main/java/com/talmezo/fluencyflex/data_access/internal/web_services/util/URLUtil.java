/*
 * Maps the app's current connection, read from PreferenceManager through the dependency-injection
 * component, to the base URL of each remote service: identity and federation sign-in, secured
 * messaging, transcription sync, file transfer, registration, password self-service, help,
 * analytics, issue tracking and markup. Most getters repeat the same steps: fetch the
 * PreferenceManager, read the current Connections value, switch on it, and return a hard-coded
 * string, a shared constant, or the LOCAL base from a system property plus a path. No state is
 * kept between calls, so a change to the stored connection shows up in the next result without any
 * reset. Some getters return the empty string for connections they do not serve. Only
 * getDefaultIdentityProviderURL takes its connection as an argument instead of reading it.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

/**
 * Resolves the service URLs for the current connection.
 */
public class URLUtil {

    /**
     * Analytics bases end with a slash, unlike most constants here; getAnalyticsURL returns them
     * unchanged, while LOCAL gets the local base plus /analytics with no trailing slash.
     */
    private final static String PROD_ANALYTICS = "https://analytics.prod.example/piwik/";
    private final static String TEST_ANALYTICS = "https://analytics.test.example/piwik/";

    /**
     * US production FFT endpoints, reached by USA_PRODUCTION and by every connection that falls to
     * default in the four FFT getters, AUSTRALIA_LEGACY among them.
     */
    private final static String PROD_FFT_REGISTRATION = "https://portal.us.example/Register";
    private final static String PROD_FFT_FILE_TRANSFER = "https://api.us.example/datatransfer/proxy/datatransfer";
    private final static String PROD_SYNC = "https://api.us.example/fft/proxy/flex/android";
    private final static String PROD_MHA = "https://api.us.example/flex/service/v1";

    /**
     * The LOCAL connection reaches servers on this machine (stand-ins and tests). The system
     * property fluencyflex.local.url gives their scheme, host and port.
     */
    private static String localServerURL() {
        // Read on every call and never cached, so a System.setProperty before a lookup changes the
        // next LOCAL URL. Each LOCAL branch appends a path that starts with a slash, so a property
        // value ending in a slash produces a double slash. With the property unset, getFFTURL for
        // LOCAL returns the default base on port 8080 followed by /fft/proxy/flex/android.
        return System.getProperty("fluencyflex.local.url", "http://127.0.0.1:8080");
    }

    /**
     * NPDQA1 endpoints. Each group below keeps the same order (registration, file transfer, sync,
     * MHA) for DEV, UK, UK_NHS, CANADA_PRODUCTION, DACH (the DE_ names) and AUSTRALIA_PRODUCTION
     * (the AUS_ names).
     */
    private final static String NPD_FFT_REGISTRATION = "http://portal.qa.example/Register";
    private final static String NPD_FFT_FILE_TRANSFER = "https://api.qa.example/datatransfer/proxy/datatransfer";
    private final static String NPD_SYNC = "https://api.qa.example/fft/proxy/flex/android";
    private final static String NPD_MHA = "https://api.qa.example/flex/service/v1";

    private final static String DEV_FFT_REGISTRATION = "http://portal.dev.example/Register";
    private final static String DEV_FFT_FILE_TRANSFER = "https://api.dev.example/datatransfer/proxy/datatransfer";
    private final static String DEV_SYNC = "https://api.dev.example/fft/proxy/flex/android";
    private final static String DEV_MHA = "https://api-main.dev.example/flex/service/v1";

    private final static String UK_FFT_REGISTRATION = "https://portal.uk.example/Register";
    private final static String UK_FFT_FILE_TRANSFER = "https://api.uk.example/datatransfer/proxy/datatransfer";
    private final static String UK_SYNC = "https://api.uk.example/fft/proxy/flex/android";
    private final static String UK_MHA = "https://api.uk.example/flex/service/v1";

    private final static String UK_NHS_FFT_REGISTRATION = "https://portal.uk-partner.example/Register";
    private final static String UK_NHS_FFT_FILE_TRANSFER = "https://api.uk-health.example/datatransfer/proxy/datatransfer";
    private final static String UK_NHS_SYNC = "https://api.uk-health.example/fft/proxy/flex/android";
    private final static String UK_NHS_MHA = "https://api.uk-health.example/flex/service/v1";

    private final static String CA_FFT_REGISTRATION = "https://portal.ca.example/Register";
    private final static String CA_FFT_FILE_TRANSFER = "https://api.ca.example/datatransfer/proxy/datatransfer";
    private final static String CA_SYNC = "https://api.ca.example/fft/proxy/flex/android";
    private final static String CA_MHA = "https://api.ca.example/flex/service/v1";
    /**
     * Only getHelpURL reads this, for CANADA_PRODUCTION; no other regional group has its own help
     * constant.
     */
    private final static String CA_HELP_URL = "https://help.ca.example/mobile/index.php/help-articles/index.php?user=example_user&passw=PASSWORD_PLACEHOLDER";

    private final static String DE_FFT_REGISTRATION = "https://portal.de.example/Register";
    private final static String DE_FFT_FILE_TRANSFER = "https://api.de.example/datatransfer/proxy/datatransfer";
    private final static String DE_SYNC = "https://api.de.example/fft/proxy/flex/android";
    private final static String DE_MHA = "https://api.de.example/flex/service/v1";

    private final static String AUS_FFT_REGISTRATION = "https://portal.au-alt.example/Register";
    private final static String AUS_FFT_FILE_TRANSFER = "https://api.au.example/datatransfer/proxy/datatransfer";
    private final static String AUS_SYNC = "https://api.au.example/fft/proxy/flex/android";
    private final static String AUS_MHA = "https://api.au.example/flex/service/v1";

    /**
     * NPD_HELP_URL serves NPDQA1 and DEV and also every connection that reaches the default branch
     * of getHelpURL, so its use is not limited to test connections.
     */
    private final static String NPD_HELP_URL = "https://help.test.example/mobile/index.php/help-articles/index.php?user=example_user&passw=PASSWORD_PLACEHOLDER";
    private final static String PROD_HELP_URL = "https://help.prod.example/mobile/index.php/help-articles/index.php?user=example_user&passw=PASSWORD_PLACEHOLDER";

    /**
     * Only getServiceDeskURL reads these. There is no regional desk constant, so regional
     * connections get US_SERVICE_DESK_URL.
     */
    private final static String US_SERVICE_DESK_URL = "https://support.prod.example/rest/api/2/issue";
    private final static String TEST_SERVICE_DESK_URL = "https://support.test.example/rest/api/2/issue";

    /**
     * Read only by getJIRAEndpoint; both end at api/2 with no trailing slash.
     */
    private final static String US_JIRA_ENDPOINT = "https://tracker.prod.example/rest/api/2";
    private final static String TEST_JIRA_ENDPOINT = "https://tracker.test.example/rest/api/2";

    /**
     * @return The CDA markup url.
     */
    public static String getCdaMarkupUrl(){

        // Returned unchanged by the cases below that only break, so callers receive the empty
        // string, never null, for CANADA_PRODUCTION, UK, UK_NHS and DACH.
        String result = "";
        // Looked up anew on every call, as in each getter below. Nothing is cached, so switching
        // the stored connection changes the very next result.
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // A null Connections value throws NullPointerException at this switch before any case
        // runs, and the same holds for every switch in this class.
        switch(currentConnectionName) {

            case NPDQA1:
                result = "https://markup.test.example/capd/rest/catalyst/markupCda";
                break;
            case DEV:
                // DEV uses a fixed host given by number, with https on port 8080, instead of a
                // named host like the other branches.
                result = "https://203.0.113.72:8080/capdServices/rest/catalyst/markupCda";
                break;
            case LOCAL:
                result = localServerURL() + "/capd/rest/catalyst/markupCda";
                break;
            case CANADA_PRODUCTION:
            case UK:
            case UK_NHS:
            case DACH:
                break;
            default:
                // Reached by USA_PRODUCTION, AUSTRALIA_PRODUCTION, AUSTRALIA_LEGACY and any other
                // unlisted connection, all of which share one production markup service.
                result = "https://markup.prod.example/capdServicesPhl/rest/catalyst/markupCda";
                break;

        }

        return result;

    }
    
    /**
     * Returns the incremental markup base for the current connection. NPDQA1, DEV,
     * CANADA_PRODUCTION and UK_NHS only break, so they get the empty string, and only LOCAL, UK,
     * DACH and default produce a URL. The same preference lookup runs on every call as in
     * getCdaMarkupUrl.
     */
    public static String getIncrementalCdaMarkupUrl(){

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        switch(currentConnectionName) {

            case NPDQA1:
                break;
            case DEV:
                break;
            case LOCAL:
                result = localServerURL() + "/capd/rest/incnlp/sessions/";
                break;
            case UK:
            case DACH: // shares the UK endpoint
                // This value stops at rest/, while LOCAL and default end in incnlp/sessions/, so a
                // path appended to the result lands on a different layout for UK and DACH.
                result = "https://markup.uk.example/capd_de/rest/";
                break;
            // These two cases, together with NPDQA1 and DEV above, leave result as the empty
            // string it was initialised to.
            case CANADA_PRODUCTION:
            case UK_NHS:
                break;
            default:
                result = "https://markup-cloud.prod.example/capd/rest/incnlp/sessions/";
                break;

        }

        return result;

    }

    /**
     * Resolves the issue-tracker REST base for the current connection. Every branch ends at api/2
     * without a trailing slash; for example, LOCAL yields the local base followed by
     * /jira/rest/api/2.
     */
    public static String getJIRAEndpoint() {
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        final Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Only NPDQA1 and DEV reach the test tracker, LOCAL this machine's. Every other
        // connection, regional ones included, uses US_JIRA_ENDPOINT.
        String url;
        switch (currentConnectionName) {
            case NPDQA1:
            case DEV:
                url = TEST_JIRA_ENDPOINT;
                break;
            case LOCAL:
                url = localServerURL() + "/jira/rest/api/2";
                break;
            default:
                url = US_JIRA_ENDPOINT;
                break;
        }

        return url;
    }

    /**
     * @return The Identity Provider url key.
     */
    public static String getIdentityProviderURLKey() {

        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

        // The stored key is read first, independent of the current connection, so a non-empty key
        // saved earlier stays in force after the connection changes until it is stored as the
        // empty string again.
        String identityProviderURLKey = preferenceManager.getIDPUrlKey();

        // Only the exact empty string triggers the fallback. Example: with an empty stored key and
        // current connection UK, the result is Connections.UK_KEY.toString().
        if (identityProviderURLKey.equals("")) {
            // Default value.
            identityProviderURLKey = getDefaultIdentityProviderURLKey();
        }

        return identityProviderURLKey;
    }

    /**
     * @return The default Identity Provider url key for the current connection.
     */
    public static String getDefaultIdentityProviderURLKey() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Maps each connection to a *_KEY constant of the same Connections enum and returns its
        // toString. DACH maps to DE_KEY and AUSTRALIA_PRODUCTION to AUS_KEY, so the key names do
        // not all match the connection names.
        switch (currentConnectionName) {

            case NPDQA1:
                // Connection and key values share the Connections type;
                // getDefaultIdentityProviderURL switches on these same key constants.
                result = Connections.NPDQA1_KEY.toString();
                break;
            case DEV:
                result = Connections.DEV_KEY.toString();
                break;
            case CANADA_PRODUCTION:
                result = Connections.CANADA_PRODUCTION_KEY.toString();
                break;
            case UK:
                result = Connections.UK_KEY.toString();
                break;
            case UK_NHS:
                result = Connections.UK_NHS_KEY.toString();
                break;
            case AUSTRALIA_PRODUCTION:
                result = Connections.AUS_KEY.toString();
                break;
            case DACH:
                result = Connections.DE_KEY.toString();
                break;
            case LOCAL:
                result = Connections.LOCAL_KEY.toString();
                break;
            default:
                // USA_PRODUCTION has no label of its own here and reaches this default together
                // with AUSTRALIA_LEGACY and any other unlisted connection.
                result = Connections.USA_PRODUCTION_KEY.toString();
                break;

        }

        return result;

    }

    /**
     * @return The SSO Assistant URL.
     */
    public static String getIdentityProviderSSOAssistantURL() {

        // Every case here assigns, default included, so unlike getCdaMarkupUrl this getter never
        // returns the empty string; getFederationProviderURL below behaves the same way.
        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Only DEV uses a differently named service path; the others differ only by host, and
        // USA_PRODUCTION, AUSTRALIA_LEGACY and any unlisted connection get the US host from
        // default.
        switch (currentConnectionName) {

            case NPDQA1:
                result = "https://identity.qa.example/SsoAssistant/Service.svc";
                break;
            case DEV:
                result = "https://identity.dev.example/StableSsoAssistantServices/Service.svc";
                break;
            case CANADA_PRODUCTION:
                result = "https://identity.ca.example/SsoAssistant/Service.svc";
                break;
            case UK:
                result = "https://identity.uk.example/SsoAssistant/Service.svc";
                break;
            case UK_NHS:
                result = "https://identity.uk-health.example/SsoAssistant/Service.svc";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://identity.au.example/SsoAssistant/Service.svc";
                break;
            case DACH:
                result = "https://identity.de.example/SsoAssistant/Service.svc";
                break;
            case LOCAL:
                result = localServerURL() + "/SsoAssistant/Service.svc";
                break;
            default:
                result = "https://identity.us.example/SsoAssistant/Service.svc";
                break;

        }

        return result;

    }

    /**
     * @return The Identity Provider URL for the given connection key.
     */
    public static String getDefaultIdentityProviderURL(Connections keyConnection) {

        // This empty value never reaches the caller, because every case below assigns, default
        // included.
        String result = "";
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

        // Unlike the other getters, this switches on its argument, so the result does not depend
        // on the stored connection. Only *_KEY constants match the labels. Passing a connection
        // constant such as UK, or USA_PRODUCTION_KEY, reaches default and returns the US identity
        // URL. A null argument throws NullPointerException here.
        switch (keyConnection) {

            case NPDQA1_KEY:
                result = "https://identity.qa.example/FFTNPDSTS/service.svc/UserName";
                break;
            case DEV_KEY:
                result = "https://identity.dev.example/StableFFTSTS/service.svc/UserName";
                break;
            case CANADA_PRODUCTION_KEY:
                result = "https://identity.ca.example/FFTSTS/service.svc/UserName";
                break;
            case UK_KEY:
                result = "https://identity.uk.example/FFTSTS/service.svc/UserName";
                break;
            case UK_NHS_KEY:
                result = "https://identity.uk-health.example/FFTSTSNHS/service.svc/UserName";
                break;
            case AUS_KEY:
                result = "https://identity.au.example/FFTSTS/service.svc/UserName";
                break;
            case DE_KEY:
                result = "https://identity.de.example/FFTSTS/service.svc/UserName";
                break;
            case LOCAL_KEY:
                // LOCAL_KEY is the only key whose URL depends on the fluencyflex.local.url
                // property at call time.
                result = localServerURL() + "/FFTSTS/service.svc/UserName";
                break;
            default:
                result = "https://identity.us.example/FFTSTS/service.svc/UserName";
                break;

        }

        return result;

    }

    /**
     * @return The Federation Provider URL.
     */
    public static String getFederationProviderURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Every branch shares the same trust path and differs only in host. LOCAL appends that
        // same path to the local base, so with the property unset it yields the default base on
        // port 8080 followed by /adfs/services/trust/13/....
        switch (currentConnectionName) {

            case NPDQA1:
                result = "https://federation.qa.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case DEV:
                result = "https://federation.dev.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case CANADA_PRODUCTION:
                result = "https://federation.ca.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case UK:
                result = "https://federation.uk.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case UK_NHS:
                result = "https://federation.uk-health.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://federation.au.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case DACH:
                result = "https://federation.de.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            case LOCAL:
                result = localServerURL() + "/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;
            default:
                result = "https://federation.us.example/adfs/services/trust/13/issuedtokenmixedasymmetricbasic256";
                break;

        }

        return result;

    }

    /**
     * @return The FSM url.
     */
    public static String getFSMRelyingPartyIdentifier() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // This switch has no default branch, so CANADA_PRODUCTION, DACH and any connection not
        // listed keep the empty string assigned above. NPDQA1 and DEV use identity hosts, while
        // the production connections use messaging hosts, and LOCAL returns the local base plus
        // /messaging.
        switch (currentConnectionName) {

            case NPDQA1:
                result = "https://identity.qa.example/FreedomSecuredMessaging";
                break;
            case DEV:
                result = "https://identity.dev.example/FreedomSecuredMessaging";
                break;
            case USA_PRODUCTION:
                result = "https://messaging.us.example/FreedomSecuredMessaging";
                break;
            // AUSTRALIA_LEGACY returns the same US messaging value as USA_PRODUCTION, not the
            // Australian host used by AUSTRALIA_PRODUCTION.
            case AUSTRALIA_LEGACY:
                result = "https://messaging.us.example/FreedomSecuredMessaging";
                break;
            case UK:
                result = "https://messaging.uk.example/FreedomSecuredMessaging";
                break;
            case UK_NHS:
                result = "https://messaging.uk-health.example/FreedomSecuredMessaging";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://messaging.au.example/FreedomSecuredMessaging";
                break;
            case LOCAL:
                result = localServerURL() + "/messaging";
                break;

        }

        return result;

    }

    /**
     * @return The Auxilary Service URL.
     */
    public static String getFreedomAuxilaryURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // CANADA_PRODUCTION is the only connection that returns the empty string here. DACH, which
        // is not listed, reaches default and gets the US messaging host, whereas
        // getFSMRelyingPartyIdentifier gives DACH the empty string.
        switch (currentConnectionName) {

            case CANADA_PRODUCTION:
                break;
            case NPDQA1:
                result = "https://identity.qa.example/FreedomAuxiliaryService/api";
                break;
            case DEV:
                result = "https://identity.dev.example/FreedomAuxiliaryService/api";
                break;
            case USA_PRODUCTION:
                result = "https://messaging.us.example/FreedomAuxiliaryService/api";
                break;
            case AUSTRALIA_LEGACY:
                result = "https://messaging.us.example/FreedomAuxiliaryService/api";
                break;
            case UK:
                result = "https://messaging.uk.example/FreedomAuxiliaryService/api";
                break;
            case UK_NHS:
                result = "https://messaging.uk-health.example/FreedomAuxiliaryService/api";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://messaging.au.example/FreedomAuxiliaryService/api";
                break;
            case LOCAL:
                // LOCAL uses /messaging/api instead of the FreedomAuxiliaryService/api path of the
                // remote branches.
                result = localServerURL() + "/messaging/api";
                break;
            default:
                result = "https://messaging.us.example/FreedomAuxiliaryService/api";
                break;

        }

        return result;
    }

    /**
     * @return The Hub Service URL.
     */
    public static String getIdentityHubURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Uses the same connection-to-host mapping as getFreedomAuxilaryURL, including the empty
        // string for CANADA_PRODUCTION and the US default; LOCAL gets /messaging/signalr instead
        // of the Signalr/Hubs path.
        switch (currentConnectionName) {

            case CANADA_PRODUCTION:
                break;
            case NPDQA1:
                result = "https://identity.qa.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case DEV:
                result = "https://identity.dev.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case USA_PRODUCTION:
                result = "https://messaging.us.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case AUSTRALIA_LEGACY:
                result = "https://messaging.us.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case UK:
                result = "https://messaging.uk.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case UK_NHS:
                result = "https://messaging.uk-health.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://messaging.au.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
            case LOCAL:
                result = localServerURL() + "/messaging/signalr";
                break;
            default:
                result = "https://messaging.us.example/FreedomSecuredMessaging/Signalr/Hubs";
                break;
        }

        return result;

    }

    /**
     * @return The FluencyForTranscription Registration url.
     */
    public static String getFFTRegistrationURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // USA_PRODUCTION shares the default branch, so AUSTRALIA_LEGACY and any other unlisted
        // connection get PROD_FFT_REGISTRATION. The same layout repeats in getFFTURL, getFFTMhaURL
        // and getFFTFileTransferURL, each picking from its own constant set.
        switch (currentConnectionName) {
          
            case NPDQA1:
                result = NPD_FFT_REGISTRATION;
                break;
            case DEV:
                result = DEV_FFT_REGISTRATION;
                break;
            case UK:
                result = UK_FFT_REGISTRATION;
                break;
            case UK_NHS:
                result = UK_NHS_FFT_REGISTRATION;
                break;
            case CANADA_PRODUCTION:
                result = CA_FFT_REGISTRATION;
                break;
            case AUSTRALIA_PRODUCTION:
                result = AUS_FFT_REGISTRATION;
                break;
            case LOCAL:
                // LOCAL keeps the path the region constants use and swaps only the base, so with
                // the property unset the result is the default base on port 8080 followed by
                // /Register.
                result = localServerURL() + "/Register";
                break;
            case DACH:
                result = DE_FFT_REGISTRATION;
                break;
            case USA_PRODUCTION:
            default:
                // The explicit USA_PRODUCTION label changes nothing, since default would catch
                // that connection anyway.
                result = PROD_FFT_REGISTRATION;
                break;
        }

        return result;

    }

    /**
     * @return The Reset Password Self Admin URL.
     */
    public static String getPasswordSelfAdminURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // UK and UK_NHS use identity hosts and DEV uses a portal host, while the other connections
        // use selfadmin hosts. Unlisted connections such as AUSTRALIA_LEGACY get the US self-admin
        // URL through default.
        switch (currentConnectionName) {

            case NPDQA1:
                result = "https://selfadmin.qa.example/PSA";
                break;
            case DEV:
                result = "https://portal.dev.example/PSA";
                break;
            case UK:
                result = "https://identity.uk.example/PSA";
                break;
            case UK_NHS:
                result = "https://identity.uk-health.example/PSA";
                break;
            case CANADA_PRODUCTION:
                result = "https://selfadmin.ca.example/PSA";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://selfadmin.au.example/PSA";
                break;
            case DACH:
                result = "https://selfadmin.de.example/PSA";
                break;
            case LOCAL:
                result = localServerURL() + "/psa";
                break;
            case USA_PRODUCTION:
            default:
                result = "https://selfadmin.us.example/PSA";
                break;
        }

        return result;

    }

    /**
     * @return The FFT url.
     */
    public static String getFFTURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Picks the sync endpoint from the region constants above, following the same branches as
        // getFFTRegistrationURL.
        switch (currentConnectionName) {

            case NPDQA1:
                result = NPD_SYNC;
                break;
            case DEV:
                result = DEV_SYNC;
                break;
            case UK:
                result = UK_SYNC;
                break;
            case UK_NHS:
                result = UK_NHS_SYNC;
                break;
            case CANADA_PRODUCTION:
                result = CA_SYNC;
                break;
            case AUSTRALIA_PRODUCTION:
                result = AUS_SYNC;
                break;
            case LOCAL:
                // As in the other FFT getters, LOCAL reuses the production path, so only the base
                // differs from PROD_SYNC.
                result = localServerURL() + "/fft/proxy/flex/android";
                break;
            case DACH:
                result = DE_SYNC;
                break;
            case USA_PRODUCTION:
            default:
                result = PROD_SYNC;
                break;

        }

        return result;

    }

    /**
     * @return The MHA Service url.
     */
    public static String getFFTMhaURL() {
        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Region lookup for the MHA base. DEV_MHA sits on a different host from the other DEV
        // constants.
        switch (currentConnectionName) {

            case NPDQA1:
                result = NPD_MHA;
                break;
            case DEV:
                result = DEV_MHA;
                break;
            case UK:
                result = UK_MHA;
                break;
            case UK_NHS:
                result = UK_NHS_MHA;
                break;
            case CANADA_PRODUCTION:
                result = CA_MHA;
                break;
            case AUSTRALIA_PRODUCTION:
                result = AUS_MHA;
                break;
            case LOCAL:
                result = localServerURL() + "/flex/service/v1";
                break;
            case DACH:
                result = DE_MHA;
                break;
            case USA_PRODUCTION:
            default:
                // PROD_MHA is the fallback for USA_PRODUCTION, AUSTRALIA_LEGACY and any connection
                // this switch does not name.
                result = PROD_MHA;
                break;
        }

        return result;
    }

    /**
     * @return The file transfer Service url.
     */
    public static String getFFTFileTransferURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // File-transfer lookup in the same branch order as getFFTURL; AUSTRALIA_LEGACY reaches
        // default and receives PROD_FFT_FILE_TRANSFER.
        switch (currentConnectionName) {

            case NPDQA1:
                result = NPD_FFT_FILE_TRANSFER;
                break;
            case DEV:
                result = DEV_FFT_FILE_TRANSFER;
                break;
            case UK:
                result = UK_FFT_FILE_TRANSFER;
                break;
            case UK_NHS:
                result = UK_NHS_FFT_FILE_TRANSFER;
                break;
            case CANADA_PRODUCTION:
                result = CA_FFT_FILE_TRANSFER;
                break;
            case AUSTRALIA_PRODUCTION:
                result = AUS_FFT_FILE_TRANSFER;
                break;
            case LOCAL:
                result = localServerURL() + "/datatransfer/proxy/datatransfer";
                break;
            case DACH:
                result = DE_FFT_FILE_TRANSFER;
                break;
            case USA_PRODUCTION:
            default:
                result = PROD_FFT_FILE_TRANSFER;
                break;
        }

        return result;

    }

    /**
     * @return The USERNAME PSA url.
     */
    public static String getUsernamePSAUrl() {

        // This differs from getChangePasswordPSAUrl only in the ACT query value.
        // CANADA_PRODUCTION's path is spelled PSA.aspx, while the others use psa.aspx.
        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        switch (currentConnectionName) {

            case NPDQA1:
                result = "https://portal.qa.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
            case DEV:
                result = "https://portal.dev.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
            case CANADA_PRODUCTION:
                result = "https://portal.ca.example/utilities/PSA.aspx?ACT=REQUNAME";
                break;
            case UK:
                result = "https://portal.uk.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
            case UK_NHS:
                result = "https://portal.uk-health.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://portal.au.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
            case DACH:
                result = "https://portal.de.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
            case LOCAL:
                // LOCAL drops the utilities/psa.aspx path and uses /psa with the same ACT query.
                result = localServerURL() + "/psa?ACT=REQUNAME";
                break;
            case USA_PRODUCTION:
            default:
                result = "https://portal.us.example/utilities/psa.aspx?ACT=REQUNAME";
                break;
        }

        return result;

    }

    /**
     * @return The CHANGEPASSWORD PSA url.
     */
    public static String getChangePasswordPSAUrl() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Mirrors getUsernamePSAUrl branch for branch, with ACT=REQPASS in each result.
        switch (currentConnectionName) {

            case NPDQA1:
                result = "https://portal.qa.example/utilities/psa.aspx?ACT=REQPASS";
                break;
            case DEV:
                result = "https://portal.dev.example/utilities/psa.aspx?ACT=REQPASS";
                break;
            case CANADA_PRODUCTION:
                result = "https://portal.ca.example/utilities/PSA.aspx?ACT=REQPASS";
                break;
            case UK:
                result = "https://portal.uk.example/utilities/psa.aspx?ACT=REQPASS";
                break;
            case UK_NHS:
                result = "https://portal.uk-health.example/utilities/psa.aspx?ACT=REQPASS";
                break;
            case AUSTRALIA_PRODUCTION:
                result = "https://portal.au.example/utilities/psa.aspx?ACT=REQPASS";
                break;
            case DACH:
                result = "https://portal.de.example/utilities/psa.aspx?ACT=REQPASS";
                break;
            case LOCAL:
                result = localServerURL() + "/psa?ACT=REQPASS";
                break;
            case USA_PRODUCTION:
            default:
                result = "https://portal.us.example/utilities/psa.aspx?ACT=REQPASS";
                break;
        }

        return result;

    }

    /**
     * @return The Help Url.
     */
    public static String getHelpURL() {

        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        // Only USA_PRODUCTION and AUSTRALIA_LEGACY get PROD_HELP_URL. UK, UK_NHS,
        // AUSTRALIA_PRODUCTION and DACH have no label, so they reach default and receive
        // NPD_HELP_URL, the same value as NPDQA1 and DEV.
        switch (currentConnectionName) {

            case USA_PRODUCTION:
            case AUSTRALIA_LEGACY:
                result = PROD_HELP_URL;
                break;
            case CANADA_PRODUCTION:
                result = CA_HELP_URL;
                break;
            case NPDQA1:
            case DEV:
                result = NPD_HELP_URL;
                break;
            case LOCAL:
                result = localServerURL() + "/help";
                break;
            default:
                result = NPD_HELP_URL;
                break;
        }

        return result;

    }

    public static String getAnalyticsURL() {

        // NPDQA1 and DEV get TEST_ANALYTICS, LOCAL this machine's; every other connection gets
        // PROD_ANALYTICS.
        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        switch (currentConnectionName) {

            case NPDQA1:
            case DEV:
                result = TEST_ANALYTICS;
                break;
            case LOCAL:
                // LOCAL uses /analytics instead of the piwik path of the remote constants, and
                // gets no trailing slash.
                result = localServerURL() + "/analytics";
                break;
            default:
                result = PROD_ANALYTICS;
                break;

        }

        return result;

    }

    public static String getServiceDeskURL() {
        // The USA_PRODUCTION label shares its branch with default. Only NPDQA1 and DEV get the
        // test desk, LOCAL this machine's.
        String result = "";
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        Connections currentConnectionName = preferenceManager.getCurrentConnectionValue();

        switch (currentConnectionName) {
            case NPDQA1:
            case DEV:
                result = TEST_SERVICE_DESK_URL;
                break;
            case LOCAL:
                // LOCAL is the only branch that builds its URL at call time; the others return
                // constants unchanged.
                result = localServerURL() + "/servicedesk/rest/api/2/issue";
                break;
            case USA_PRODUCTION:
            default:
                result = US_SERVICE_DESK_URL;
                break;
        }

        return result;
    }
}
