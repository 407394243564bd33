package javax.speech;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class Word {

    private String writtenForm_;
    private String spokenForm_;
    private String[] pronunciations_;
    private long categories_;

    public String getWrittenForm() {
        return writtenForm_;
    }

    public void setWrittenForm(String writtenForm) {
        writtenForm_ = writtenForm;
    }

    public String getSpokenForm() {
        return spokenForm_;
    }

    public void setSpokenForm(String spokenForm) {
        spokenForm_ = spokenForm;
    }

    public String[] getPronunciations() {
        return pronunciations_;
    }

    public void setPronunciations(String[] pronunciations) {
        pronunciations_ = pronunciations;
    }

    public long getCategories() {
        return categories_;
    }
}
