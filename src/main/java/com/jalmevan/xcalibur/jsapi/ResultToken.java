package com.jalmevan.xcalibur.jsapi;

/**
 * Word tokens are generally accessed through the Result interface.
 *
 */
public class ResultToken implements javax.speech.recognition.ResultToken {

  private Result result_;
  private String spokenText_;
  private String writtenText_;
  private float conf_;
  private int capHint_;
  private int spaceHint_;
  private long startTime_;
  private long endTime_;

// === constructors

  public ResultToken(Result r, boolean isFinal, int index, long offset) {
    result_ = r;
    // All values are copied from the context at construction and do not follow later context
    // changes.
    spokenText_ = r.context_.getSpokenForm(index);
    writtenText_ = r.context_.getWrittenForm(index);
    // Confidence is read from the engine only for a final result; otherwise it is fixed at 1.0.
    conf_ = (isFinal ? result_.context_.getConfidence(index) : 1.0f);
    // Both hints are set only here and never change afterwards.
    capHint_ = 10; // unknown
    spaceHint_ = 0; // unknown
    // offset moves engine-relative times onto the channel timeline. Example: engine start 450 with
    // offset 1000 gives 1450, matching the offsets Result uses to cut audio.
    startTime_ = r.context_.getStartTime(index) + offset;
    endTime_ = r.context_.getEndTime(index) + offset;
  } //Constructor

  /**
   * Return the capitalization hint for the ResultToken.
   *
   * @return int capitalization hint
   */
  public synchronized int getCapitalizationHint() {
    return capHint_;
  } //getCapitalizationHint

  /**
   * Return the confidence for a token. A value greater than 0.5 does not
   * imply that the token is correctly recognized rather it means that it
   * is more likely correct than incorrect. Tokens of a result that was not
   * final when the token was created have a confidence of 1.0.
   */
  public float getConfidence() {
    return conf_;
  } //getConfidence

  /**
   * Return the end time of a final or unfinalized token. The
   * end time corresponds to the audio time when recognition
   * of the token ended.
   *
   * @return long end time of end
   */
  @Override
  public synchronized long getEndTime() {
    return endTime_;
  } //getEndTime

  /**
   * Return the Result for this token
   */
  public synchronized javax.speech.recognition.Result getResult() {
    return result_;
  } //getResult

  /**
   * Return the spacing hint for the ResultToken. "Spacing" means
   * whether it is preceded by spaces.
   *
   * @return  spacing hint
   */
  public synchronized int getSpacingHint() {
    return spaceHint_;
  } //getSpacingHint

  /**
   * Return the spoken form of a final or unfinalized token. The
   * spoken form is the word that was spoken.
   *
   * @see getWrittenText
   *
   * @return String spoken text
   */
  @Override
  public synchronized String getSpokenText() {
    return spokenText_;
  } //getSpokenText

  /**
   * Return the start time of a final or unfinalized token. The
   * start time corresponds to the audio time when recognition
   * of the token started.
   *
   * @return long start time
   */
  @Override
  public synchronized long getStartTime() {
    return startTime_;
  } //getStartTime

  /**
   * Return the written form of a final or unfinalized token. The
   * written form of a word is the preferred text representation of a
   * token and includes case information as well as representations for
   * symbols such as numbers, time, dates, and abbreviations.
   *
   * @see getSpokenText
   * @return String written text
   */
  @Override
  public synchronized String getWrittenText() {
    return writtenText_;
  } //getWrittenText
} //ResultToken
