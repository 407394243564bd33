/*
 * Stand-in for the state of the app's outside servers (identity, FFT, Jira Mobile Connect and the
 * others in this package): what data.json seeds (users with their passwords, settings and the
 * faults their logins give, facilities, worktypes, patients, schedule, jobs) and what the servers
 * record while they run (sessions, returned jobs, requests). Kept in memory; every part reads it.
 */
package localserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalState {

    public static class User {
        public String name;
        public String password;
        public String firstName;
        public String lastName;
        public long companyId;
        /** The second factor's passcode; none asks for no second factor. */
        public String passcode;
        /** False: the second factor is asked but the user has not enrolled in it. */
        public boolean enrolled = true;
        public boolean passwordExpired;
        /** A resident dictates for other providers; the app then reads the user id (the login name here) as a number. */
        public boolean resident;
        public Map<String, String> settings = new ConcurrentHashMap<>();
    }

    public static class SearchField {
        public int id;
        public String name;
        public String type;
        public String segment;
        public int field;
        public int component;
    }

    public static class Search {
        public String name;
        public String identifier;
        public List<SearchField> fields = new ArrayList<>();
    }

    public static class Facility {
        public long cfId;
        public long adtCompanyId;
        public String name;
        public boolean createJobsEnabled;
        public boolean handoffReportsEnabled;
        public List<Search> searches = new ArrayList<>();
    }

    public static class Worktype {
        public long id;
        public String name;
        public int number;
        public long cfId;
    }

    public static class Patient {
        public String mrn;
        public String lastName;
        public String firstName;
        public String gender;
        public int age;
        public long cfId;
        /** The visit a patient the app sent with a job has; data.json's patients have visit V and their MRN. */
        public String visitNumber;
    }

    /** An appointment the user has every day. */
    public static class Appointment {
        public String user;
        public String time;
        public int minutes;
        public String mrn;
    }

    public static class Job {
        public String id;
        public String state;
        public String mrn;
        public long worktype;
        public long cfId;
        public String user;
        /** The user to whom its dictator delegated its signature; none for no one. */
        public String delegate;
        public int version;
        public int minsLate;
        /** The patient the app sent with the job when data.json has none of its MRN (an unknown or a typed-in patient). */
        public Patient patient;
        /** When the job was dictated (ISO local date-time); unless data.json says, when the servers started. */
        public String authored = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    /** A Jira or service desk issue; times as Jira writes them (yyyy-MM-dd'T'HH:mm:ss.SSSZ). */
    public static class Issue {
        public String key;
        public String project;
        public String type;
        public String summary;
        public String description;
        public String created;
        public String updated;
        /** Custom fields by name, e.g. Customer1. */
        public Map<String, String> fields = new ConcurrentHashMap<>();
        public List<Attachment> attachments = new CopyOnWriteArrayList<>();
        public List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    public static class Attachment {
        public String filename;
        public byte[] content;
    }

    public static class Comment {
        public String author;
        public String body;
        public String created;
    }

    public static class IdentityProvider {
        public String displayName;
        public String uri;
        public String providerType;
        public String tokenType;
        /** Its icon's colour, e.g. #3366cc. */
        public String color;
    }

    public List<User> users = new CopyOnWriteArrayList<>();
    public List<Facility> facilities = new CopyOnWriteArrayList<>();
    public List<Worktype> worktypes = new CopyOnWriteArrayList<>();
    public List<Patient> patients = new CopyOnWriteArrayList<>();
    public List<Appointment> schedule = new CopyOnWriteArrayList<>();
    public List<Job> jobs = new CopyOnWriteArrayList<>();
    public List<IdentityProvider> identityProviders = new CopyOnWriteArrayList<>();
    /** Jira's issues, Jira Mobile Connect's among them (it is a part of Jira). */
    public List<Issue> jiraIssues = new CopyOnWriteArrayList<>();
    /** The service desk's issues (a Jira of its own). */
    public List<Issue> serviceDeskIssues = new CopyOnWriteArrayList<>();
    /** Jira's custom fields: id (customfield_N) to name; JQL and Jira Mobile Connect use the name. */
    public Map<String, String> jiraFields = new ConcurrentHashMap<>();
    /** The credentials Jira and the service desk accept after "Basic ". */
    public List<String> jiraCredentials = new CopyOnWriteArrayList<>();
    /** The app's version on the store's page, e.g. 5.65.0 (1). */
    public volatile String storeVersion;

    /** FFT's open sessions: session password to user name. */
    public final transient Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The jobs returned to FFT, each as its id and return type. */
    public final transient List<String> returns = new CopyOnWriteArrayList<>();
    /** The requests Jira Mobile Connect received, each as its path, a newline and its body. */
    public final transient BlockingQueue<String> jiraConnectRequests = new LinkedBlockingQueue<>();
    /** The tokens the federation provider issued: assertion id to subject. */
    public final transient Map<String, String> issuedTokens = new ConcurrentHashMap<>();
    /** Secured messaging: the messages sent through the hub, and the uploaded attachments by file id. */
    public final transient List<MessagingServer.Message> messages = new CopyOnWriteArrayList<>();
    public final transient Map<String, MessagingServer.Attachment> attachments = new ConcurrentHashMap<>();

    /** The state data.json seeds; the setting localserver.data names another file. */
    public static LocalState load() throws IOException {
        Path data = Path.of(System.getProperty("localserver.data", "stubs/localserver/data.json"));
        try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, LocalState.class);
        }
    }

    public User user(String name) {
        for (User user : users) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    public Facility facility(long cfId) {
        for (Facility facility : facilities) {
            if (facility.cfId == cfId) {
                return facility;
            }
        }
        return null;
    }

    public Worktype worktype(long id) {
        for (Worktype worktype : worktypes) {
            if (worktype.id == id) {
                return worktype;
            }
        }
        return null;
    }

    public Patient patient(String mrn) {
        for (Patient patient : patients) {
            if (patient.mrn.equals(mrn)) {
                return patient;
            }
        }
        return null;
    }

    /** The job's patient: data.json's of its MRN, else the one the app sent with the job. */
    public Patient patient(Job job) {
        Patient patient = patient(job.mrn);
        return patient == null ? job.patient : patient;
    }

    public Job job(String id) {
        for (Job job : jobs) {
            if (job.id.equals(id)) {
                return job;
            }
        }
        return null;
    }
}
