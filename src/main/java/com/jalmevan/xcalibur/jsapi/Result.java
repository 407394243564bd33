package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.audio.SampleStream2AdcUtt;
import com.jalmevan.xcalibur.base.Log;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.SampleStreamLogger;
import com.talmezo.grammar.IRuleName;
import com.talmezo.recognition.IConfidenceGraphIterator;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextGrammar;
import com.talmezo.recognition.IResultGraphIterator;

import java.util.Vector;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.FinalDictationResult;
import javax.speech.recognition.ResultStateError;

/**
 * Recognition result backed by a recognizer context of the speech engine.
 *
 * Result states: 300 = UNFINALIZED, 301 = ACCEPTED, 302 = REJECTED.
 */
public class Result implements FinalDictationResult, FinalRuleResult {

  /**
   * Result type stays UNKNOWN_TYPE until finalizeGrammar receives a non-null grammar. The
   * FinalRuleResult and FinalDictationResult methods check this type after the state check.
   */
  public static final int RULE_RESULT = 1;
  public static final int DICTATION_RESULT = 2;
  public static final int UNKNOWN_TYPE = 3;

  private int state_;
  private Vector listeners_;
  private Grammar grammar_;
  protected IRecognizerContext context_;
  private int resultId_;
  private int numTokens_;
  private ResultToken[] token_;
  private int resultType_;    // RULE_RESULT or DICTATION_RESULT or UNKNOWN_TYPE
  private AdcUtt adc_;       // see getAudio()
  private long audioOffset_;
  private String ruleName_;
  private String[] ruleTags_;
  private IConfidenceGraphIterator confidenceGraph_;
  private IResultGraphIterator resultGraph_;
  private IAudioStream audioStream_;
  private long channelStartTime_;

// === constructors

  public Result(IAudioStream s) {
    // channelStartTime_ is read once from the stream, so s must be non-null. Every token time and
    // audio offset is shifted by this value.
    state_ = 300; // UNFINALIZED
    listeners_ = new Vector();
    context_ = null;
    resultId_ = -1;
    numTokens_ = 0;
    token_ = null;
    resultType_ = UNKNOWN_TYPE;
    adc_ = null;
    audioOffset_ = 0;
    ruleName_ = null;
    ruleTags_ = null;
    confidenceGraph_ = null;
    resultGraph_ = null;
    audioStream_ = s;
    channelStartTime_ = s.getStartTime();
  } //Constructor

// === FinalRuleResult ===

  /**
   * Return an array of tokens for a given alternative possible
   * interpretation of the reference Result. The index argument is
   * zero-relative with index zero indicating the most likely interpretation.
   *
   * @param index interpretation index, 0 = most likely
   *
   * @return array of tokens or null
   *
   * @exception ResultStateError if the Result is in UNFINALIZED state or the Result
   *    was not created from a rule grammar.
   */
  @Override
  public synchronized javax.speech.recognition.ResultToken[] getAlternativeTokens(int index) {
    // The state is checked before the type. An unfinalized result therefore reports an illegal
    // state even when its grammar is known.
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != RULE_RESULT)
      throw new ResultStateError("Dictation results do not support FinalRuleResult methods.");
    else if (index == 0)
      return getBestTokens();

    // only support best tokens for now
    return null;
  } //getAlternativeTokens

  /**
   * Return an array of array of tokens for a given range in a reference
   * Result. The index argument is zero-relative with index zero indicating
   * the most likely interpretation.
   *
   * @param startToken first token of the token range
   * @param endToken last token of the token range
   * @param index interpretation index, 0 = most likely
   *
   * @return always null
   *
   * @exception ResultStateError if the Result is in UNFINALIZED
   *    state or the Result was not created from a dictation grammar.
   */
  public synchronized javax.speech.recognition.ResultToken[][] getAlternativeTokens(
      javax.speech.recognition.ResultToken startToken,
      javax.speech.recognition.ResultToken endToken,
      int index) {
    // Only dictation results pass these checks, and even they get null.
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != DICTATION_RESULT)
      throw new ResultStateError("Rule results do not support FinalDictationResult methods.");

    // not supported for now
    return null;
  } //getAlternativeTokens

// === Result ===

  /**
   * Returns a clip of the audio that generated the result.
   *
   * @return an AudioClip containing the audio input stream
   *    that generated this result
   *
   * @exception ResultStateError if the Result is in the UNFINALIZED state or
   *    the recognizer has not recorded a copy of the audio input stream
   */
  @Override
  public synchronized java.applet.AudioClip getAudio() {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
    else if (adc_ == null)
      throw new ResultStateError("No audio available.");

    // only support complete AudioClip for now
    AudioClip ac = new com.jalmevan.xcalibur.jsapi.AudioClip(adc_);
    return ac;
  } //getAudio

  /**
   * Available if <CODE>isAudioAvailable</CODE> returns <code>true</code>.
   *
   * @param first first ResultToken
   * @param last last ResultToken
   *
   * @return AudioClip covering the audio from first to last token
   *
   * @exception ResultStateError if UNFINALIZED, no data
   */
  public synchronized java.applet.AudioClip getAudio(javax.speech.recognition.ResultToken first,
      javax.speech.recognition.ResultToken last) {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
    else if (adc_ == null)
      throw new ResultStateError("No audio available.");

    // Token times and audioOffset_ are both channel-based, so the difference is milliseconds into
    // the stored clip. Example: channel start 1000 and context start 200 give audioOffset_ 1200. A
    // token at 1450 then starts 250 ms into the clip.
    int st = (int) (first.getStartTime() - audioOffset_);
    int en = (int) (last.getEndTime() - audioOffset_);
    AdcUtt adc = adc_.extractMilliSecs(st, en);
    AudioClip ac = new AudioClip(adc);
    return ac;
  } //getAudio

  /**
   * Gets the audio stream of this Result
   *
   * @return IAudioStream
   *
   */
  protected IAudioStream getAudioStream() {
    return audioStream_;
  } //getAudioStream

  /**
   * Return the finalized token at a given index position.
   *
   * @param int index
   *
   * @return ResultToken finalized token
   *
   * @exception IllegalArgumentException if index out of range
   */
  @Override
  public synchronized javax.speech.recognition.ResultToken getBestToken(int index) {
    // Only finalized tokens can be indexed. Unfinalized tokens past numTokens_ are rejected here
    // even though token_ holds them.
    if (index < 0 || index >= numTokens_)
      throw new IllegalArgumentException("Token index out of range");

    return token_[index];
  } //getBestToken

  /**
   * Return the finalized tokens for the highest-scoring alternative.
   *
   * @return ResultToken[]
   *      finalized tokens for the highest-scoring alternative,
   *      null if numTokens() == 0
   */
  @Override
  public synchronized javax.speech.recognition.ResultToken[] getBestTokens() {
    if (numTokens_ == 0)
      return null;

    // When every token is finalized, the internal array itself is returned and callers share it.
    // Otherwise only the finalized prefix is copied.
    if (numTokens_ == token_.length)  // all finalized
      return token_;

    // some unfinalized
    ResultToken[] array = new ResultToken[numTokens_];
    for (int i = 0; i < numTokens_; i++)
      array[i] = token_[i];
    return array;
  } //getBestTokens

  /**
   * Available if <CODE>isTrainingInfoAvailable</CODE> returns <CODE>true</CODE>.
   *
   * @exception ResultStateError if UNFINALIZED
   */
  public IConfidenceGraphIterator getConfidenceGraph() {
    if (state_ == 300)
      throw new ResultStateError("Result not finalized.");
    return confidenceGraph_;
  } //getConfidenceGraph

  /**
   * Get reference to context from speech engine
   *
   * @return IRecognizerContext
   */
  public IRecognizerContext getContext() {
    return context_;
  } //getContext

  /**
   * Return a reference to the grammar that generated a result,
   * or null if the grammar has not been finalized.
   *
   * @return reference to corresponding grammar
   */
  @Override
  public synchronized javax.speech.recognition.Grammar getGrammar() {
    return grammar_;
  } //getGrammar

  /**
   * Return the number of alternative interpretations of the reference
   * Result.
   *
   * @return int the number of guesses
   *
   * @exception ResultStateError if the Result is in
   *    UNFINALIZED state or was not created from a rule grammar.
   */
  public int getNumberGuesses() {
    // The rejected state also counts one guess as long as finalized tokens exist.
    if (state_ == 300)
      throw new ResultStateError("Result not finalized.");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != RULE_RESULT)
      throw new ResultStateError("Dictation results do not support FinalRuleResult methods.");

    if (state_ == 301)
      return 1;

    // work around -- treat rejected case like accepted case
    if (numTokens_ > 0)
      return 1;

    return 0;
  } //getNumberGuesses

  /**
   * Available if <CODE>isTrainingInfoAvailable</CODE> returns <CODE>true</CODE>.
   *
   * @exception ResultStateError if UNFINALIZED
   */
  public IResultGraphIterator getResultGraph() {
    if (state_ == 300)
      throw new ResultStateError("Result not finalized.");
    return resultGraph_;
  } //getResultGraph

  /**
   * Return the Result state: UNFINALIZED (300), ACCEPTED (301)
   * or REJECTED (302).
   *
   * @return int state the state of this result
   */
  @Override
  public synchronized int getResultState() {
    return state_;
  } //getResultState

  /**
   * Return the rule grammar associated with a final rule result. The
   * only valid argument is zero (0). This method is disabled if the result
   * is created from a dictation grammar.
   *
   * @param int the alternative guess, 0 is most likely
   * @return RuleGrammar a rule grammar reference
   *
   * @exception ResultStateError if the Result is in
   *    UNFINALIZED state.
   */
  public javax.speech.recognition.RuleGrammar getRuleGrammar(int index) {
    if (state_ == 300)
      throw new ResultStateError("Result not finalized.");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != RULE_RESULT)
      throw new ResultStateError("Dictation results do not support FinalRuleResult methods.");
    else if (index > 0)
      return null;

    return (RuleGrammar) grammar_;
  } //getRuleGrammar

  /**
   * Return a simple (unqualified) name of a rule in a rule grammar associated
   * with a final rule result. The only valid argument is zero (0).
   * This method is disabled if the result is created from a dictation grammar.
   *
   * @param int the alternative guess, 0 is most likely
   *
   * @return String a rule name or null if no rule name is defined
   *
   * @exception ResultStateError if the Result is in
   *    UNFINALIZED state.
   */
  @Override
  public String getRuleName(int index) {
    if (state_ == 300)
      throw new ResultStateError("Result not finalized.");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != RULE_RESULT)
      throw new ResultStateError("Dictation results do not support FinalRuleResult methods.");
    else if (index > 0)
      return null;

    return ruleName_;
  } //getRuleName

  /**
   * Return an array of tags for a final rule result. This method is
   * disabled if the result is created from a dictation grammar.
   *
   * @return String[] a tag array
   *
   * @exception ResultStateError if the Result is in
   * UNFINALIZED state.
   */
  @Override
  public String[] getTags() {
    if (state_ == 300)
      throw new ResultStateError("Result not finalized.");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != RULE_RESULT)
      throw new ResultStateError("Dictation results do not support FinalRuleResult methods.");

    return ruleTags_;
  } //getTags

  /**
   * Returns an array of Result Tokens that have not yet been
   * finalized. A null value is returned if the result is ACCEPTED
   * or if there are no unfinalized Result Tokens.
   */
  @Override
  public synchronized javax.speech.recognition.ResultToken[] getUnfinalizedTokens() {
    // Only ACCEPTED returns null outright. A REJECTED result still hands back any unfinalized
    // tokens.
    if (state_ == 301)
      return null;
    else if (token_ != null && numTokens_ != token_.length) {
      // The unfinalized tokens are the tail of token_. Example: 5 tokens with numTokens_ 3 gives a
      // 2-element array holding token_[3] and token_[4].
      ResultToken[] pToken =
          new ResultToken[token_.length - numTokens_];
      for (int i = numTokens_; i < token_.length; i++)
        pToken[i - numTokens_] = token_[i];
      return pToken;
    }
    return null;
  } //getUnfinalizedTokens

  /**
   * The isAudioAvailable method is used to determine if audio is
   * available for this Result. If the method returns a true value,
   * the getAudio method can be called to obtain an AudioClip
   * containing the recorded audio data for the Result.
   *
   * @see #getAudio
   *
   * @return boolean value, <CODE>true</CODE> for available audio
   *
   * @exception ResultStateError if UNFINALIZED
   */
  @Override
  public synchronized boolean isAudioAvailable() {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");

    return adc_ != null;
  } //isAudioAvailable

  /**
   * The isTrainingInfoAvailable method is used to determine if training
   * information is available for this Result.
   *
   * @return <CODE>true</CODE> if training info is available
   * @exception ResultStateError if UNFINALIZED
   *
   */
  public synchronized boolean isTrainingInfoAvailable() {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
    return (confidenceGraph_ != null);
  } //isTrainingInfoAvailable

  /**
   * Returns the number of finalized tokens.
   */
  @Override
  public synchronized int numTokens() {
    return numTokens_;
  } //numTokens

  /**
   * The releaseAudio method is used by an application to request that
   * the recognizer discard audio data for the reference Result. Once a
   * release is completed, the getAudio method calls will fail and
   * isAudioAvailable will return <CODE>false</CODE>. All listeners are
   * notified through audioReleased.
   *
   * @exception ResultStateError if UNFINALIZED
   */
  public synchronized void releaseAudio() {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");

    // The audio is cleared before listeners run, so isAudioAvailable already returns false inside
    // audioReleased. The event fires even if no audio was held.
    adc_ = null;

    ResultEvent e = new ResultEvent(this, 806, false, false); // AUDIO_RELEASED
    for (int i = 0; i < listeners_.size(); i++)
      ((ResultListener) listeners_.elementAt(i)).audioReleased(e);
  } //releaseAudio

  /**
   * The releaseTrainingInfo method is used by an application to
   * request that the recognizer discard training information for the
   * reference Result. Training information is not released here.
   *
   * @exception ResultStateError if UNFINALIZED
   */
  public synchronized void releaseTrainingInfo() {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
  } //releaseTrainingInfo

// =========================================================

  public void adaptAcoustic() {
    // The correction is sent only while the context still holds this result. Once updateTokens
    // renumbers resultId_, the whole-range correction is silently skipped. context_ must already
    // be set by updateTokens.
    if ( (context_.isResultAvailable()) && (context_.getResultId() == resultId_)) {
      context_.tokenCorrection(true, 0, context_.getTokenN(), null);
    }
  } //adaptAcoustic

  public void adaptLm() {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");
    else if (resultType_ == UNKNOWN_TYPE)
      throw new ResultStateError("Result type is unknown (grammar not finalized)");
    else if (resultType_ != DICTATION_RESULT)
      throw new ResultStateError("Rule results do not support FinalDictationResult methods.");

    // not supported for now
  } //adaptLm

  /**
   * Adds a listener for result state changes.
   */
  public synchronized void addResultListener(ResultListener r) {
    listeners_.addElement(r);
  } //addResultListener

  /**
   * Sets the grammar of this result, determines the result type
   * and notifies listeners.
   */
  protected synchronized void finalizeGrammar(Grammar grammar) {
    grammar_ = grammar;
    if (grammar_ != null) {
      // The grammar is registered as a listener before the event loop, so it receives its own
      // grammarFinalized call.
      addResultListener(grammar_);

      // Any grammar that is not a RuleGrammar is treated as dictation. A null grammar leaves the
      // type UNKNOWN_TYPE and fires no event.
      if (grammar_ instanceof RuleGrammar)
        resultType_ = RULE_RESULT;
      else
        resultType_ = DICTATION_RESULT;

      ResultEvent e = new ResultEvent(this, 803, false, false); // GRAMMAR_FINALIZED
      for (int i = 0; i < listeners_.size(); i++)
        ((ResultListener) listeners_.elementAt(i)).grammarFinalized(e);
    }
  } //finalizeGrammar

  /**
   * Called when speech engine determines result is accepted or rejected
   */
  protected synchronized void finalizeResult(float thresh, boolean allTrainingInfo,
      boolean wantAudio) {
    // Availability is read once and used by every step below, so all parts agree on whether the
    // context held a result.
    boolean resultAvailable = context_.isResultAvailable();

    // set rule name, rule tags
    if (resultType_ == RULE_RESULT) {
      // The cast relies on rule results coming from a context that also implements
      // IRecognizerContextGrammar.
      IRecognizerContextGrammar gram = (IRecognizerContextGrammar) context_;
      if (resultAvailable) {
        IRuleName ruleName = gram.getRuleName();
        if (ruleName != null) {
          ruleName_ = ruleName.getSimpleRuleName();
        }
        ruleTags_ = gram.getTags();
      } else {
        ruleName_ = null;
        ruleTags_ = null;
      }
    } // if rule type grammar

    // keep training info
    if (allTrainingInfo && resultAvailable) {
      resultGraph_ = context_.getResultGraph();
      confidenceGraph_ = context_.getConfidenceGraph();
    }

    // Audio can be kept only when the stream logs samples. st and en are context-relative, which
    // is why the channel start is added to form audioOffset_.
    if (wantAudio && resultAvailable && audioStream_ instanceof SampleStreamLogger) {
      int st, en;
      st = context_.getStartTime();
      en = context_.getEndTime();

      SampleStreamLogger ssl = (SampleStreamLogger) audioStream_;
      adc_ = SampleStream2AdcUtt.getCompleteAdcUtt(ssl.extract(st, en));
      audioOffset_ = channelStartTime_ + st;
    } // extract audio clip

    // The stream is dropped after extraction, so this step must follow the audio block. From here
    // on, getAudioStream returns null and audio cannot be extracted again.
    audioStream_ = null;

    ResultEvent e;
    float c;

    if (resultAvailable) {
      c = context_.getConfidence();
    } else {
      c = 0;
    }
    boolean doAccept = false;
    // Confidence equal to the threshold is accepted. Without a context result, c stays 0 and the
    // result is always rejected, whatever the threshold.
    if (resultAvailable && (c >= thresh))
      doAccept = true;
    // A dictation result with no tokens is rejected even when its confidence clears the threshold.
    if (resultType_ == DICTATION_RESULT && token_.length == 0)
      doAccept = false;

    // The state changes before listeners run, so getResultState inside the callbacks already
    // reports the final state.
    if (doAccept) {
      state_ = 301; // ACCEPTED
      e = new ResultEvent(this, 804, false, false); // RESULT_ACCEPTED
      for (int i = 0; i < listeners_.size(); i++)
        ((ResultListener) listeners_.elementAt(i)).resultAccepted(e);
    } else { // reject
      state_ = 302; // REJECTED
      e = new ResultEvent(this, 805, false, false); // RESULT_REJECTED
      for (int i = 0; i < listeners_.size(); i++)
        ((ResultListener) listeners_.elementAt(i)).resultRejected(e);
    } // reject
  } //finalizeResult

  /**
   * Removes a listener for result state changes.
   */
  public synchronized void removeResultListener(ResultListener r) {
    listeners_.removeElement(r);
  } //removeResultListener

  /**
   * Passes a correction of the token range from first to last to the
   * recognizer context, if the result has not been flushed.
   */
  public synchronized void tokenCorrection(String[] guess,
      javax.speech.recognition.ResultToken first, javax.speech.recognition.ResultToken last,
      int type) {
    if (state_ == 300)
      throw new ResultStateError("Illegal result state");

    // convert start & end ResultToken objects into integer indice
    // corresponding to token array in context_
    int index1, index2;
    index1 = index2 = -1;

    // The scan stops at last. If first only appears after last, index1 stays -1 and the range is
    // refused below. Tokens are matched by identity, not equality.
    for (int i = 0; i < token_.length; i++) {
      if (token_[i] == first)
        index1 = i;
      if (token_[i] == last) {
        index2 = i;
        break;
      }
    } //for
    if (index1 == -1 || index2 == -1 || index2 < index1)
      throw new IllegalArgumentException("either token not from this final result");

    // The correction goes through only while the context still holds the same result. Once
    // updateTokens renumbers resultId_, it is logged and dropped.
    if (context_.isResultAvailable() &&
        context_.getResultId() == resultId_) {
      // make sure context_ hasn't flushed memory
      if (type == 400) {
        // Only correction type 400 is forwarded; other types are accepted but do nothing. Each
        // word gets a leading space: {"a","b"} becomes " a b", and a null guess sends "".
        String s = "";
        if (guess != null) {
          for (int i = 0; i < guess.length; i++)
            s += " " + guess[i];
        }
        // The end index is exclusive, so one is added to include the last token.
        context_.tokenCorrection(false, index1, index2 + 1, s);
      }
    } else {
      Log.getInfo().write("Discarding correction info for flushed result.\n");
    }
  } //tokenCorrection

  /**
   * updateTokens
   *
   * Rebuilds the tokens from the given context and notifies listeners.
   */
  protected synchronized void updateTokens(IRecognizerContext context) {
    context_ = context;
    // The previous count decides whether the event reports newly finalized tokens.
    int oldNumTokens = numTokens_;
    if (context_.isResultAvailable()) {
      resultId_ = context_.getResultId();
      // token_ holds every token of the hypothesis, and the first numTokens_ of them are the
      // finalized ones.
      numTokens_ = context_.getFinalizedTokenN();
      boolean isFinal = context_.isResultFinal();
      // Tokens are rebuilt on every update, so ResultToken objects from an earlier update no
      // longer match by identity in tokenCorrection.
      token_ = new ResultToken[context_.getTokenN()];
      for (int i = 0; i < token_.length; i++)
        token_[i] = new ResultToken(this, isFinal, i, channelStartTime_);
    } else {
      token_ = new ResultToken[0];
      numTokens_ = 0;
      // Changing the id makes later adaptAcoustic and tokenCorrection calls treat this result as
      // flushed.
      resultId_++;
      // note renumber result id, thus fatal for adaptAcoustic()
    }
    // The first flag is true only when the finalized count grew since the last update.
    ResultEvent e = new ResultEvent(this, 802, // RESULT_UPDATED
        (numTokens_ > oldNumTokens), true);
    for (int l = 0; l < listeners_.size(); l++) {
      ((ResultListener) listeners_.elementAt(l)).resultUpdated(e);
    }
  }  //updateTokens

} //Result
