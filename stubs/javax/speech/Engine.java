package javax.speech;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface Engine {
    long DEALLOCATED = 1L;
    long ALLOCATING_RESOURCES = 2L;
    long ALLOCATED = 4L;
    long DEALLOCATING_RESOURCES = 8L;
    long PAUSED = 256L;
    long RESUMED = 512L;

    void allocate() throws EngineException, EngineStateError;

    void pause() throws EngineStateError;

    void resume() throws EngineStateError;

    boolean testEngineState(long state);

    void waitEngineState(long state) throws InterruptedException;

    AudioManager getAudioManager();

    VocabManager getVocabManager() throws EngineStateError;

    EngineProperties getEngineProperties();

    EngineModeDesc getEngineModeDesc() throws SecurityException;

    void addEngineListener(EngineListener listener);
}
