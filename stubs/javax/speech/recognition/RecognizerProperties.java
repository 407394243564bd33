package javax.speech.recognition;

import java.beans.PropertyVetoException;
import javax.speech.EngineProperties;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface RecognizerProperties extends EngineProperties {
    float getCompleteTimeout();

    void setCompleteTimeout(float timeout) throws PropertyVetoException;

    float getIncompleteTimeout();

    void setIncompleteTimeout(float timeout) throws PropertyVetoException;

    float getConfidenceLevel();

    void setConfidenceLevel(float confidenceLevel) throws PropertyVetoException;

    float getSensitivity();

    void setSensitivity(float sensitivity) throws PropertyVetoException;

    float getSpeedVsAccuracy();

    void setSpeedVsAccuracy(float speedVsAccuracy) throws PropertyVetoException;

    int getNumResultAlternatives();

    void setNumResultAlternatives(int num) throws PropertyVetoException;

    boolean isResultAudioProvided();

    void setResultAudioProvided(boolean audio) throws PropertyVetoException;

    boolean isTrainingProvided();

    void setTrainingProvided(boolean trainingProvided) throws PropertyVetoException;
}
