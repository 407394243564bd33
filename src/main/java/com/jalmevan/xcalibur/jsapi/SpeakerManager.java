/*
 * Adapts the recognition package's speaker store (sm_) to the javax.speech SpeakerManager
 * interface by keeping an in-memory view of the known profiles. On construction it loads every
 * stored record into idTable_ (id to SpeakerProfile) and speakerTable_ (profile to group flag),
 * then calls setCurrentSpeaker(null) to load an engine profile before any speaker is chosen. User
 * profiles created under a parent group stay only in tmpRecords_ until they are written or saved.
 * For the current speaker, records are merged into the engine's live user profile rather than
 * written. Each change is announced to the registered listeners through sendEvent.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.gui.UserConfig;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.recognition.UserProfile;
import com.talmezo.recognition.IUserProfile;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.speech.recognition.SpeakerProfile;

public class SpeakerManager implements javax.speech.recognition.SpeakerManager
{
    /** SpeakerProfile for the current speaker */
    private SpeakerProfile        currentProfile_   = null;
    /** In case there is no current profile, stores the current group-profile,
     * to be used by revertCurrentSpeaker */
    private String                currentGroup_     = null;

    /**
     * Registered SpeakerManagerListener objects, notified by sendEvent in the order they were
     * added.
     */
    private Vector                listeners_        = new Vector();

    /* Reference to the recognizer-engine associated with this Speaker-Manager. */
    private Recognizer            recognizer_       = null;

    /* A table of all profiles. For each entry, key is the SpeakerProfile and
     * value is a Boolean indicating if the speaker is a group-profile (true)
     * or a user-profile (false). */
    private Hashtable             speakerTable_     = new Hashtable();

    /**
     * Maps a profile id to its SpeakerProfile object, so ids stay unique and profiles can be
     * looked up by id.
     */
    private Hashtable             idTable_          = new Hashtable();

    /**
     * Maps the id of a user profile that has not been written yet to the id of its parent group;
     * the entry is dropped once the record is written, the profile is saved or the speaker is
     * deleted.
     */
    private Hashtable             tmpRecords_       = new Hashtable();

    /**
     * Backing store, used to list, read, write and remove records and to build engine user
     * profiles.
     */
    private com.jalmevan.xcalibur.recognition.SpeakerManager sm_ = null;

    /**
     * sm must not be null, because init() lists its profiles at once; r may be null, and every
     * engine update below is then skipped.
     */
    public SpeakerManager( com.jalmevan.xcalibur.recognition.SpeakerManager sm,
                           Recognizer                                             r)
    {
        sm_          = sm;
        recognizer_  = r;

        init();

        setCurrentSpeaker(null);
    }

    /**
     * Builds one SpeakerProfile per stored record, using the record key as id, copying name and
     * variant, and taking the group flag from the record.
     */
    private void init()
    {
        String[] profiles = sm_.listProfiles();

        for (int i = 0; i < profiles.length; i++)
        {
            DbUserProfile dbProfile = sm_.getRecord( profiles[i] );
            String        id        = dbProfile.getKey();
            SpeakerProfile p        = 
                new SpeakerProfile( id,
                                    dbProfile.getSpeakerName(),
                                    dbProfile.getVariantName() );
            idTable_.put( id, p );
            speakerTable_.put( p, new Boolean(dbProfile.isGroup()) );
        }
    }

    /*
     * The id of a SpeakerProfile corresponds to the key of the user-record.
     */
    private SpeakerProfile writeRecord(SpeakerProfile p, 
                                       DbUserProfile  rec,
                                       boolean        force) throws IOException
    {
        String    id;
        String    currentId;

        // If a SpeakerProfile is given, sync the attributes of the
        // underlying user-record with those of the SpeakerProfile.

        if (p != null)
        {
            // When a profile is given, its name and variant override the record's; a differing id
            // re-keys the record and turns it into a user record rather than a group.
            rec.setSpeakerName( p.getName() );
            rec.setVariantName( p.getVariant() );
            if (!rec.getKey().equals(p.getId()))
            {
                rec.setKey( p.getId() );
                rec.setGroup( false );
            }
        }

        id = rec.getKey();
        SpeakerProfile existing = (SpeakerProfile)idTable_.get(id);

        // Rejects an id that already belongs to a different profile object; passing the same
        // object again is allowed, so a known profile can be re-saved.
        if (existing != null && existing != p)
        {
            throw new IllegalArgumentException("SpeakerProfile with id=" +
                                               rec.getKey() + " already defined.");
        }

        // Without a profile, a new SpeakerProfile is built from the record's key, name and
        // variant.
        if (p == null)
        {
            p = new SpeakerProfile( rec.getKey(),
                                    rec.getSpeakerName(),
                                    rec.getVariantName() );
        }

        idTable_.put( p.getId(), p );

        // With no current user profile, currentId becomes the literal "__tmp", so only a record
        // with that key counts as current.
        if (currentProfile_ == null)
            currentId = "__tmp";
        else
            currentId = currentProfile_.getId();
        
        // The merge happens only when force is false; saveRecord, the only caller here, passes
        // true, so its records are always written to the store.
        if (rec.getKey().equals(currentId) && force == false)
        {
            // For the current profile, the record is merged into the
            // engine's user-profile instead of being written.
            if (rec.getParentGroup() == null)
                throw new IllegalArgumentException("profile for current speaker "
                                                   + "needs to define parent profile.");

            if (rec.isGroup())
                throw new IllegalArgumentException("profile for current speaker "
                                                   + "cannot be a group profile.");

            UserProfile profile = 
                (UserProfile)sm_.getUserProfile(rec.getKey(), rec.getParentGroup());
            // joinData merges rec into the engine profile's own record, and the profile is then
            // handed to the recognizer if one exists.
            profile.getDbUserProfile().joinData( rec );
            if (recognizer_ != null)
            {
                recognizer_.setUserProfile( profile );
            }
            sendEvent(SpeakerManagerEvent.SPEAKER_UPDATED, currentProfile_);
        }
        else
        {
            // Writing the record makes any temporary entry for this id obsolete.
            tmpRecords_.remove( rec.getKey() );
            sm_.writeRecord( rec );
        }

        // The group flag is refreshed from the record, so a re-keyed record is listed as a user
        // profile.
        speakerTable_.put( p, new Boolean(rec.isGroup()) );
        return p;
    }

    public synchronized void addListener(SpeakerManagerListener l)
    {
        listeners_.addElement(l);
    }

    /**
     * Lets outside code report a change to the current speaker's record; listeners get
     * SPEAKER_UPDATED with currentProfile_, which is null when only a group is selected.
     */
    public void currentRecordChanged()
    {
        sendEvent(SpeakerManagerEvent.SPEAKER_UPDATED, currentProfile_);
    }

    /**
     * The store entry is removed first; if this was the current speaker, the engine falls back to
     * the group level through setCurrentSpeaker(null), and then all local tables drop the profile.
     */
    public synchronized void deleteSpeaker(SpeakerProfile speaker)
    {
        if (!speakerTable_.containsKey(speaker))
            throw new IllegalArgumentException(
                "'speaker' should be one of the objects returned "+
                "by 'listKnownSpeakers' method");

        sm_.removeUserProfile( speaker.getId() );

        // The match is by id, not by object identity.
        if (currentProfile_ != null && speaker.getId().equals(currentProfile_.getId()))
        {
            setCurrentSpeaker(null);
        }

        tmpRecords_.remove(speaker.getId());
        idTable_.remove(speaker.getId());
        speakerTable_.remove(speaker);
        sendEvent(SpeakerManagerEvent.SPEAKER_DELETED, speaker);
    }

    @Override
    public synchronized Component getControlComponent()
    {
        // Each call builds a new UserConfig frame bound to this manager.
        return (new UserConfig( this ).createFrame());
    }

    @Override
    public synchronized SpeakerProfile getCurrentSpeaker()
    {
        return currentProfile_;
    }

    public synchronized SpeakerProfile getProfile( String id )
    {
        return (SpeakerProfile)idTable_.get(id);
    }

    public Recognizer getRecognizer()
    {
        return recognizer_;
    }

    public synchronized DbUserProfile getRecordFor(SpeakerProfile speaker)
    {
        boolean isCurrent;

        if (speaker != null && !speakerTable_.containsKey(speaker))
            throw new IllegalArgumentException(
                "'speaker' should be one of the objects returned "+
                "by 'listKnownSpeakers' method");

        // True when both are null, or when the getId() values of the speaker and the current profile
        // match.
        isCurrent = speaker == null ?
                    currentProfile_ == null :
                    !(currentProfile_ == null ||
                      !speaker.getId().equals(currentProfile_.getId()));

        // The engine's profile is the first source: for the current speaker on an allocated
        // engine, it returns a copy() of the engine record with setParentProfile(null) applied.
        // With a null speaker and no current user profile, this branch returns the engine's
        // group-level record.
        if (recognizer_ != null &&
            recognizer_.testEngineState(Recognizer.ALLOCATED) &&
            isCurrent)
        {
            UserProfile    profile       = (UserProfile)recognizer_.getUserProfile();

            DbUserProfile userprofile =
                (DbUserProfile)profile.getDbUserProfile().copy();
            userprofile.setParentProfile( null );
            return userprofile;
        }
        else if (speaker == null)
        {
            return null;
        }
        else if (tmpRecords_.containsKey(speaker.getId()))
        {
            // A temporary speaker has no stored record yet, so a new user record is built with
            // only the id and the pending parent group; name and variant are left unset.
            DbUserProfile rec = new DbUserProfile( speaker.getId(), false );

            rec.setParentGroup( (String)tmpRecords_.get( speaker.getId() ) );
            return rec;
        }
        else
        {
            return sm_.getRecord( speaker.getId() );
        }
    }

    public synchronized SpeakerProfile[] listKnownSpeakers()
    {
        return listKnownSpeakers(false);
    }

    /**
     * Makes two passes over speakerTable_: the first counts entries to size the array, and the
     * second fills it. For example, 3 users and 2 groups give a 3-element array without groups and
     * a 5-element array with them. The order follows the Hashtable's enumeration.
     */
    public synchronized SpeakerProfile[] listKnownSpeakers(boolean includeGroups)
    {
        SpeakerProfile[] ret   = null;
        Enumeration      e     = null;
        int              count = 0;
        int              i     = 0;
        SpeakerProfile   profile = null;
        
        if (includeGroups)
            count = speakerTable_.size();
        else
        {
            for (e = speakerTable_.elements(); e.hasMoreElements();)
            {
                if (! ((Boolean)e.nextElement()).booleanValue()) count++;
            }
        }
        ret = new SpeakerProfile[count];
        
        e = speakerTable_.keys();
        while (e.hasMoreElements())
        {
            profile = (SpeakerProfile)e.nextElement();
            if (((Boolean)speakerTable_.get(profile)).booleanValue()
                &&
                !includeGroups)
                continue;
            ret[i++] = profile;
        }
        return ret;
    }

    public synchronized SpeakerProfile newSpeakerProfile(SpeakerProfile profile)
    {
        return newSpeakerProfile(profile, null, false);
    }

    /**
     * Adds a speaker to the list of known speakers.
     *
     * If the profile has no id, one is built from its name (or "TMPID")
     * followed by a numeric suffix. A group profile is written to the
     * store right away; a user profile with a group is kept as a
     * temporary record.
     */
    public synchronized SpeakerProfile newSpeakerProfile(SpeakerProfile profile,
                                                         SpeakerProfile group,
                                                         boolean        isgroup)
    {
        // A null argument becomes an empty profile, which then receives a generated id.
        if (profile == null)
         profile = new SpeakerProfile(null, null, null);

        if (profile.getId() == null)
        {
            String idVal = profile.getName();
            String id;
            int    i      = 1;
            
            if (idVal == null)     idVal = "TMPID";
            
            // Tries suffixes 1, 2, … until an id is unused. For example, name "anna" with "anna_1"
            // taken yields "anna_2". The name is then set to the base, so a nameless profile ends
            // up named "TMPID".
            while (true)
            {
                id = idVal + "_" + i;
                if (!idTable_.containsKey(id))
                {
                    profile.setId(id);
                    profile.setName(idVal);
                    break;
                }
                i++;
            }
        }
        
        // An id given by the caller must be new; a generated id always passes this check.
        if (idTable_.get(profile.getId()) != null)
            throw new IllegalArgumentException("Profile with id '"+profile.getId()+"' already defined.");

        // A parent must be a profile known in speakerTable_ and flagged as a group.
        if (group != null && 
            (!speakerTable_.containsKey(group) || 
             ((Boolean)speakerTable_.get(group)).booleanValue() == false))
            throw new IllegalArgumentException("group is not a known domain profile.");

        if (isgroup)
        {
            // Group records are written at once, with sm_.getDefaultSpeaker() as parent when no
            // group is given; any write failure becomes an IllegalArgumentException, and the
            // profile is then not registered.
            DbUserProfile rec = new DbUserProfile( profile.getId(), isgroup );
            
            rec.setParentGroup(group == null ? 
                               sm_.getDefaultSpeaker() : group.getId());
            rec.setSpeakerName(profile.getName());
            rec.setVariantName(profile.getVariant());

            try
            {                
                sm_.writeRecord( rec );
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Can not write profile record:" + profile.getId());
            }
        }
        else
        {
            // User profiles are not written here; with a group, the parent is remembered in
            // tmpRecords_, and without one the profile exists only in the in-memory tables.
            if (group != null)
                tmpRecords_.put(profile.getId(), group.getId());
        }

        speakerTable_.put(profile, new Boolean(isgroup));
        idTable_.put(profile.getId(), profile);
        sendEvent(SpeakerManagerEvent.SPEAKER_CREATED, profile);
        return profile;
    }

    public synchronized SpeakerProfile readVendorSpeakerProfile(InputStream input)
    {
        return null;
    }

    public synchronized void removeListener(SpeakerManagerListener l)
    {
        listeners_.removeElement(l);
    }

    /**
     * With only a group selected, it reselects that group. Otherwise it clears currentProfile_
     * first, so the identity check in setCurrentSpeaker cannot return early and the engine profile
     * is loaded again. With neither a profile nor a group, it ends up calling
     * setCurrentSpeaker(null).
     */
    public synchronized void revertCurrentSpeaker()
    {
        SpeakerProfile profile;

        if (currentProfile_ == null && currentGroup_ != null)
            profile = (SpeakerProfile) idTable_.get(currentGroup_);
        else
        {
            profile = currentProfile_;
            currentProfile_ = null;
        }

        setCurrentSpeaker( profile );
        // Listeners have already received SPEAKER_CHANGED from setCurrentSpeaker before this
        // SPEAKER_REVERTED.
        sendEvent(SpeakerManagerEvent.SPEAKER_REVERTED, currentProfile_);
    }

    @Override
    public synchronized void saveCurrentSpeakerProfile()
    {
        // Nothing is saved when only a group is selected, and nothing is saved unless the engine
        // is allocated.
        if (currentProfile_ == null) return;
        
        if (recognizer_ != null && recognizer_.testEngineState(Recognizer.ALLOCATED))
        {
            IUserProfile profile = recognizer_.getUserProfile();
            if (profile instanceof UserProfile)
            {
                // The engine record takes its name and variant from currentProfile_ before saving,
                // so local renames are stored.
                DbUserProfile dbProfile = ((UserProfile)profile).getDbUserProfile();
                dbProfile.setVariantName( currentProfile_.getVariant() );
                dbProfile.setSpeakerName( currentProfile_.getName() );
            }
            sm_.saveUserProfile(profile);

            tmpRecords_.remove( currentProfile_.getId() );
            sendEvent(SpeakerManagerEvent.SPEAKER_SAVED, currentProfile_);
        }
    }

    /**
     * If 'rec' defines a new profile (profile id != rec.getKey())
     * then it is assumed that the key in 'rec' is NOT YET taken.
     */
    public synchronized void saveRecord(SpeakerProfile profile, DbUserProfile rec)
    {
        // A registered profile may not change its id through rec. Otherwise writeRecord runs with
        // force true, so even the current speaker's record is written to the store instead of
        // merged, and an IOException is rethrown as IllegalArgumentException.
        String id    = profile.getId();
        String recid = rec.getKey();

        if (speakerTable_.containsKey(profile) && !id.equals(recid))
            throw new IllegalArgumentException("Id of registered speaker" +
                                               " profile changed (not supported)");

      try
      {
        writeRecord( profile, rec, true );
      }
      catch (IOException e)
      {
          throw new IllegalArgumentException("Couldn't save profile:"+e);
      }

        sendEvent(SpeakerManagerEvent.SPEAKER_SAVED, profile);
    }

    /**
     * Listeners are called synchronously while this manager's lock is held. An unknown id notifies
     * no listener and is logged once per listener.
     */
    protected synchronized void sendEvent(int id, SpeakerProfile p)
    {
        SpeakerManagerEvent   e;
        SpeakerManagerListener l;

        e = new SpeakerManagerEvent(this, id, p);
        for (int i=0; i<listeners_.size(); i++)
        {
            l = (SpeakerManagerListener)listeners_.elementAt(i);
            switch (id)
            {
                case SpeakerManagerEvent.SPEAKER_CREATED:
                    l.speakerCreated(e);
                    break;
                case SpeakerManagerEvent.SPEAKER_DELETED:
                    l.speakerDeleted(e);
                    break;
                case SpeakerManagerEvent.SPEAKER_REVERTED:
                    l.speakerReverted(e);
                    break;
                case SpeakerManagerEvent.SPEAKER_SAVED:
                    l.speakerSaved(e);
                    break;
                case SpeakerManagerEvent.SPEAKER_UPDATED:
                    l.speakerUpdated(e);
                    break;
                case SpeakerManagerEvent.SPEAKER_CHANGED:
                    l.speakerChanged(e);
                    break;
                default:
                    Log.getErr().writeln("FATAL: Unknown result event " + id);
            }
        }
    }

    /**
     * Selecting the same object again does nothing; null is accepted and keeps the remembered
     * group.
     */
    public synchronized void setCurrentSpeaker(SpeakerProfile speaker)
    {
        if (speaker != null && currentProfile_ != null &&
            currentProfile_ == speaker) return;

        if (speaker != null && !speakerTable_.containsKey(speaker))
            throw new IllegalArgumentException("'speaker' should be one of "+
                "the objects returned by 'listKnownSpeakers' method, "+
                "or null.");

        // A null speaker is handled as a group selection without an id.
        boolean isGroup = true;
        String  id      = null;

        if (speaker == null)
        {
            isGroup   = true;
            id        = null;
        }
        else
        {
            isGroup = ((Boolean)speakerTable_.get(speaker)).booleanValue();
            id      = speaker.getId();
        }

        // Set either the current speaker or, if it is a group profile,
        // the current group of the current speaker.

        if (isGroup)
        {
            // Choosing a group clears the current user profile, and currentGroup_ remembers the
            // group for revertCurrentSpeaker.
            currentProfile_ = null;
            if (speaker != null)
                currentGroup_ = speaker.getId();
            // if speaker == null, keep previous current group.
        }
        else
        {
            // Choosing a user clears the remembered group.
            currentProfile_ = speaker;
            currentGroup_ = null;
        }

        // Now initialize the user-profile in the recognition-engine.

        IUserProfile profile;

        // A temporary speaker is built with its pending parent group. A group, or null, is passed
        // as the second argument with no user id. A stored user is loaded by id alone. For
        // example, a null speaker leads to sm_.getUserProfile(null, null).
        if (id != null && tmpRecords_.containsKey(id))
            profile = sm_.getUserProfile(id, (String)tmpRecords_.get(id));
        else
            profile = isGroup ?
                        sm_.getUserProfile(null, id) :
                        sm_.getUserProfile(id);

        if (currentProfile_ != null)
        {
            // The local profile's id, name and variant are overwritten with what the engine reports
            // for the loaded profile.
            currentProfile_.setId(profile.getProfileName());

            // Take name and variant from the engine's user-profile.
            if (profile instanceof UserProfile)
            {
                DbUserProfile dbProfile =
                    ((UserProfile)profile).getDbUserProfile();

                currentProfile_.setVariant( dbProfile.getVariantName() );
                currentProfile_.setName( dbProfile.getSpeakerName() );
            }
        }

        // Without a recognizer, only local state and listeners see the change.
        if (recognizer_ != null)
            recognizer_.setUserProfile( profile );
        sendEvent(SpeakerManagerEvent.SPEAKER_CHANGED, currentProfile_);
    }

    /**
     * Both arguments must be known, and domainProfile must be flagged as a group. The record comes
     * from getRecordFor, so for the current speaker on an allocated engine it is the engine copy,
     * and saveRecord writes it to the store.
     */
    public synchronized void setParentGroup(SpeakerProfile profile,
                                            SpeakerProfile domainProfile)
    {
        if (!speakerTable_.containsKey(profile))
            throw new IllegalArgumentException("'profile' should be one of the objects returned "+
                                               "by 'listKnownSpeakers' method");

        if (domainProfile == null ||
            !speakerTable_.containsKey(domainProfile))
            throw new IllegalArgumentException("'group'   should be one of the objects returned "+
                                               "by 'listKnownSpeakers' method");

        if (((Boolean)speakerTable_.get(domainProfile)).booleanValue() == false)
            throw new IllegalArgumentException("Profile with id=" +
                                               domainProfile.getId() +
                                               " is not a group-profile.");

        // Genealogy knowledge is stored in the underlying DbUserProfile
        // of the profile 'profile'.

        DbUserProfile rec = getRecordFor(profile);

        rec.setParentGroup( domainProfile.getId() );
        saveRecord( profile, rec );
    }

    public synchronized void writeVendorSpeakerProfile(OutputStream output, SpeakerProfile profile)
    {
    }
}
