package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class SpeakerProfile {

    private String id_;
    private String name_;
    private String variant_;

    public SpeakerProfile(String id, String name, String variant) {
        id_ = id;
        name_ = name;
        variant_ = variant;
    }

    public String getId() {
        return id_;
    }

    public void setId(String id) {
        id_ = id;
    }

    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }

    public String getVariant() {
        return variant_;
    }

    public void setVariant(String variant) {
        variant_ = variant;
    }

    /**
     * Profiles are equal when their id, name and variant are.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpeakerProfile)) {
            return false;
        }
        SpeakerProfile p = (SpeakerProfile) o;
        return java.util.Objects.equals(id_, p.id_) && java.util.Objects.equals(name_, p.name_)
                && java.util.Objects.equals(variant_, p.variant_);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id_, name_, variant_);
    }
}
