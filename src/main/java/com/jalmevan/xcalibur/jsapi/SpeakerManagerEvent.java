/*
 * Event that carries the SpeakerProfile affected by a speaker-manager change, with the ids 850 to
 * 855 naming six kinds of change. SpeakerManager.sendEvent builds one per change and routes it to
 * the listener method that matches its id.
 */
package com.jalmevan.xcalibur.jsapi;

import javax.speech.SpeechEvent;
import javax.speech.recognition.SpeakerProfile;

public class SpeakerManagerEvent extends SpeechEvent
{
  public static final int SPEAKER_CREATED      = 850;
  public static final int SPEAKER_DELETED      = 851;
  public static final int SPEAKER_REVERTED     = 852;
  public static final int SPEAKER_SAVED        = 853;
  public static final int SPEAKER_UPDATED      = 854;
  public static final int SPEAKER_CHANGED      = 855;

  /**
   * May be null, for example with SPEAKER_CHANGED when only a group is selected.
   */
  protected SpeakerProfile profile_ = null;

  public SpeakerManagerEvent(javax.speech.recognition.SpeakerManager speakerManager, int id, SpeakerProfile profile)
  {
    super(speakerManager, id);
    profile_ = profile;
  }

  public SpeakerProfile getProfile()
  {
    return profile_;
  }

  @Override
  public String paramString()
  {
    String ret;
    // A null profile prints as "?"; ids outside 850 to 855 fall back to SpeechEvent's own text.
    String profileId = profile_ != null ? profile_.getId() : "?";

    switch (id)
    {
      case SPEAKER_CREATED:
        ret = "SPEAKER_CREATED: " + profileId;
        break;
      case SPEAKER_DELETED:
        ret = "SPEAKER_DELETED: " + profileId;
        break;
      case SPEAKER_REVERTED:
        ret = "SPEAKER_REVERETD: " + profileId;
        break;
      case SPEAKER_SAVED:
        ret = "SPEAKER_SAVED: " + profileId;
        break;
      case SPEAKER_UPDATED:
        ret = "SPEAKER_UPDATED: " + profileId;
        break;
      case SPEAKER_CHANGED:
        ret = "SPEAKER_CHANGED: " + profileId;
        break;
      default:
        ret = super.paramString();
        break;
    }

    return ret;
  }

}
