package javax.speech;

import java.util.Locale;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class EngineModeDesc {

    private String engineName_;
    private String modeName_;
    private Locale locale_;
    private Boolean running_;

    public EngineModeDesc() {
    }

    public EngineModeDesc(Locale locale) {
        locale_ = locale;
    }

    public EngineModeDesc(String engineName, String modeName, Locale locale, Boolean running) {
        engineName_ = engineName;
        modeName_ = modeName;
        locale_ = locale;
        running_ = running;
    }

    public String getEngineName() {
        return engineName_;
    }

    public void setEngineName(String engineName) {
        engineName_ = engineName;
    }

    public String getModeName() {
        return modeName_;
    }

    public void setModeName(String modeName) {
        modeName_ = modeName;
    }

    public Locale getLocale() {
        return locale_;
    }

    public void setLocale(Locale locale) {
        locale_ = locale;
    }

    /**
     * True when every feature that require sets is the same here; a locale matches on its
     * language, and on its country too where require names one.
     */
    public boolean match(EngineModeDesc require) {
        if (require.engineName_ != null && !require.engineName_.equals(engineName_)) {
            return false;
        }
        if (require.modeName_ != null && !require.modeName_.equals(modeName_)) {
            return false;
        }
        if (require.running_ != null && !require.running_.equals(running_)) {
            return false;
        }
        if (require.locale_ != null) {
            if (locale_ == null || !require.locale_.getLanguage().equals(locale_.getLanguage())) {
                return false;
            }
            if (!require.locale_.getCountry().isEmpty() && !require.locale_.getCountry().equals(locale_.getCountry())) {
                return false;
            }
        }
        return true;
    }
}
