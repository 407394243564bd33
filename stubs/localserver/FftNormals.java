/*
 * Part of the stand-in for FFT: the normals (standard texts) a user may insert while dictating with
 * live recognition, by dictator, facility or worktype (getStandardsListRequest) and their content
 * (getStandardContentRequest), and the user settings that turn live recognition on and name its
 * speech server. Seeded from fesr.json.
 */
package localserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FftNormals {

    static class Normal {
        long id;
        String name;
        String version;
        /** DICTATOR, COMPANY or WORKTYPE: whose normal it is. */
        String type;
        /** The dictator's user name, the facility's id or the worktype's id. */
        String owner;
        String content;
    }

    static class Rule {
        String when;
        String unless;
        String alert;
        String category;
    }

    /** What fesr.json seeds: the live-recognition settings per user, the normals and the CAPD rules. */
    static class Data {
        Map<String, Map<String, String>> userSettings;
        List<Normal> normals = new ArrayList<>();
        List<Rule> capdRules = new ArrayList<>();

        static Data load() throws IOException {
            Path file = Path.of(System.getProperty("localserver.fesr", "stubs/localserver/fesr.json"));
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, Data.class);
            }
        }
    }

    public static void register(LocalServers servers) throws IOException {
        Data data = Data.load();
        for (LocalState.User user : servers.state.users) {
            Map<String, String> settings = data.userSettings.get(user.name);
            if (settings != null) {
                user.settings.putAll(settings);
            }
        }
        servers.fft.on("getStandardsListRequest", call -> standards(call, data.normals));
        servers.fft.on("getStandardContentRequest", call -> content(call, data.normals));
    }

    /** The normals of the dictator, facility or worktype the request names (its other two filters are "0"). */
    private static String standards(Fft.Call call, List<Normal> normals) {
        StringBuilder list = new StringBuilder();
        for (Normal normal : normals) {
            String filter = normal.type.equals("DICTATOR") ? "dictatorId" : normal.type.equals("COMPANY") ? "cfCompanyId" : "workTypeId";
            if (normal.owner.equals(Xml.unescape(call.find(filter)))) {
                list.append("<standard><standardId>").append(normal.id).append("</standardId><name>").append(Xml.escape(normal.name))
                        .append("</name><version>").append(Xml.escape(normal.version)).append("</version><standardType>")
                        .append(normal.type).append("</standardType></standard>");
            }
        }
        return list.toString();
    }

    private static String content(Fft.Call call, List<Normal> normals) {
        for (Normal normal : normals) {
            if (String.valueOf(normal.id).equals(call.find("standardId"))) {
                return "<standardContent><content>" + Xml.escape(normal.content) + "</content><version>" + Xml.escape(normal.version)
                        + "</version></standardContent>";
            }
        }
        return null;
    }
}
