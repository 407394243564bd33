/*
 * Part of the stand-in for FFT: its login with the federation provider's token, which opens a
 * session for the token's user, and that session's settings and facilities from data.json.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public class FftSession {

    public static void register(LocalServers servers) {
        servers.fft.onOpen("flexSAMLLoginRequest", FftSession::login);
        servers.fft.on("getSettingsRequest", FftSession::settings);
        servers.fft.on("getCreationClientFacilitiesRequest", FftSession::facilities);
        servers.fft.on("setSettingsRequest", FftSession::setSettings);
        servers.fft.on("logoutRequest", FftSession::logout);
        servers.fft.onOpen("changePasswordRequest", FftSession::changePassword);
    }

    /** FFT opens a session for the user named in the exchanged token. */
    private static String login(Fft.Call call) {
        String token = new String(Base64.getMimeDecoder().decode(call.find("samlToken")), StandardCharsets.UTF_8);
        LocalState.User user = call.state.user(Xml.find(token, "saml:NameIdentifier"));
        if (user == null) {
            return null;
        }
        String session = UUID.randomUUID().toString();
        call.state.sessions.put(session, user.name);
        return "<loginSuccessFlag>true</loginSuccessFlag><changePassword>false</changePassword>"
                + "<showForceLogout>false</showForceLogout><authKey><httpUsername>" + Xml.escape(user.name) + "</httpUsername><httpPassword>" + session
                + "</httpPassword><clientFacilityId>" + user.companyId + "</clientFacilityId></authKey><loggedInPhysician><userId>" + Xml.escape(user.name)
                + "</userId><lastName>" + Xml.escape(user.lastName) + "</lastName><firstName>" + Xml.escape(user.firstName)
                + "</firstName><accessCode/><addressLine1/><addressLine2/>"
                + "<addressLine3/><addressLine4/><clientUserCode/><country/><credentials/><email/><externalESignFlag/><fax/><telephone/>"
                + "<middleInitial/><mnemonic/><postalCode/><prefix/><residentFlag>" + user.resident + "</residentFlag><spelling/><suffix/><specialty/><auto/><isAddressee/>"
                + "</loggedInPhysician>";
    }

    private static String settings(Fft.Call call) {
        StringBuilder settings = new StringBuilder();
        for (Map.Entry<String, String> setting : call.state.user(call.user).settings.entrySet()) {
            settings.append("<setting><name>").append(Xml.escape(setting.getKey())).append("</name><value>")
                    .append(Xml.escape(setting.getValue())).append("</value></setting>");
        }
        return settings.toString();
    }

    /** Each setting input is stored for the user, or removed when it says delete. */
    private static String setSettings(Fft.Call call) {
        Map<String, String> settings = call.state.user(call.user).settings;
        for (String input : Xml.findAll(call.request, "settingInput")) {
            String name = Xml.unescape(Xml.find(input, "name"));
            if ("1".equals(Xml.find(input, "delete"))) {
                settings.remove(name);
            } else {
                settings.put(name, Xml.unescape(Xml.find(input, "value")));
            }
        }
        return "";
    }

    /** Ends the session the request names, if it is the caller's. */
    private static String logout(Fft.Call call) {
        String session = call.find("token");
        if (!call.user.equals(call.find("memberId")) || !call.user.equals(call.state.sessions.get(session))) {
            return null;
        }
        call.state.sessions.remove(session);
        return "";
    }

    /** A login's password changes when the old one matches and the new one differs from it; an expired password is then renewed. */
    private static String changePassword(Fft.Call call) {
        LocalState.User user = call.state.user(Xml.unescape(call.find("loginName")));
        String oldPassword = Xml.unescape(call.find("oldPassword"));
        String newPassword = Xml.unescape(call.find("newPassword"));
        String message;
        boolean successful = false;
        if (user == null || !user.password.equals(oldPassword)) {
            message = "The old password is incorrect.";
        } else if (newPassword.equals(oldPassword)) {
            message = "The new password must differ from the old one.";
        } else {
            user.password = newPassword;
            user.passwordExpired = false;
            successful = true;
            message = "The password has been changed.";
        }
        return "<successful>" + successful + "</successful><message>" + message + "</message>";
    }

    /** The facilities where the user creates documents: the user's company. */
    private static String facilities(Fft.Call call) {
        LocalState.Facility facility = call.state.facility(call.state.user(call.user).companyId);
        return facility == null ? "" : "<clientFacility>" + facility(facility) + "</clientFacility>";
    }

    /** A facility's elements, as FFT sends them in a facility list or a job summary. */
    public static String facility(LocalState.Facility facility) {
        StringBuilder searches = new StringBuilder();
        for (LocalState.Search search : facility.searches) {
            searches.append("<availableSearch><name>").append(Xml.escape(search.name)).append("</name><identifier>").append(search.identifier)
                    .append("</identifier>");
            for (LocalState.SearchField field : search.fields) {
                searches.append("<searchField><id>").append(field.id).append("</id><name>").append(Xml.escape(field.name)).append("</name><type>")
                        .append(field.type).append("</type><hl7Identifier><segment>").append(field.segment).append("</segment><field>")
                        .append(field.field).append("</field><component>").append(field.component).append("</component></hl7Identifier></searchField>");
            }
            searches.append("</availableSearch>");
        }
        return "<cfId>" + facility.cfId + "</cfId><adtCompanyId>" + facility.adtCompanyId + "</adtCompanyId><name>" + Xml.escape(facility.name)
                + "</name><createJobsEnabledFlag>" + facility.createJobsEnabled + "</createJobsEnabledFlag><handoffReportsEnabled>"
                + facility.handoffReportsEnabled + "</handoffReportsEnabled><adtSearchConfiguration>" + searches + "</adtSearchConfiguration>";
    }
}
