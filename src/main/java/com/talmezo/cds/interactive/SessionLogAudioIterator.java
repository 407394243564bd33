package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.audio.EditableAudioStream;
import com.jalmevan.xcalibur.audio.SampleStreamCutter;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.audio.ISampleStream;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the segment audio in a {@link SessionLog}.
 *
 */
public class SessionLogAudioIterator implements Iterator<ISampleStream> {

    /** Index of the current object in results_. Initialized to -1. */
    int segX_ = -1;
    
    /** The array of results that were recorded in the session */
    SegmentResult[] results_;
    
    /** The first audio id. */
    int firstAudioId_;
    
    /** The session's audio. */
    EditableAudioStream eas_;
    
    /** The number of audio streams in {@link #eas_}. */
    int streamN_;
    
    LabelIterator labelIter_;
    
    /** Padding, in milliseconds, to be added to the end of each segment's audio */
    int streamEndPadding_;

    /**
     * Create an iterator over the SessionLog's audio.
     * <em>The SessionLog is not disposed.</em> The caller is responsible
     * for the SessionLog's disposal.
     * A pre-CDS-3090 session, i.e. one where
     * <code>sessionLog.{@link SessionLog#hasFirstAudioId() hasFirstAudioId()} == false</code>,
     * is ignored with a warning and yields no segments.
     *  
     * @param sessionLog The SessionLog from which to cut audio.
     * Must not be null.
     * @param streamEndPaddingSeconds The number of seconds of padding
     * to add to the end of segment's cut audio.
     */
    public SessionLogAudioIterator(SessionLog sessionLog, float streamEndPaddingSeconds) {
        results_ = sessionLog.getResults();

        if (!sessionLog.hasFirstAudioId()) {
            Log.getErr().write("WARNING: ignoring pre-CDS-3090 SessionLog\n");
            // An empty array makes hasNext() false at once, and eas_ stays null, so dispose() has
            // nothing to release.
            results_ = new SegmentResult[0];
        } else {
            firstAudioId_ = sessionLog.getFirstAudioId();
            eas_ = sessionLog.getAudio();
            streamN_ = eas_.getStreamN();
            
            // Adds 1 ms to the converted padding: 0.25 s gives (int)(250 + 1) = 251 ms, and 0 s
            // still gives 1 ms.
            streamEndPadding_ = (int) (streamEndPaddingSeconds * 1000 + 1);
        }
    }
    
    public void dispose() {
        if (eas_ != null) {
            eas_.dispose();
        }
    }

    public boolean hasNext() {
        return segX_ + 1 < results_.length;
    }

    public ISampleStream next() {
        segX_ += 1;
        return same();
    }

    public void remove() {
        throw new UnsupportedOperationException("Cannot remove segments");
    }
    
    /**
     * Get the audio for the current segment, cut from the stream that
     * contains it and padded at the end by the stream end padding.
     * @return The audio for the current segment.
     */
    public ISampleStream same() {
        // segX_ starts at -1, so calling same() before next() throws here, as does calling next()
        // past the end.
        if (segX_ < 0 || segX_ >= results_.length) {
            throw new NoSuchElementException("Segment index " + segX_ + " is not in interval [0, " + results_.length + ").");
        }
        
        SegmentResult r = results_[segX_];
        
        // find the index of stream containing the audio for segment segX.
        int streamX = r.getAudioId() - firstAudioId_;
        if (streamX < 0 || streamX >= streamN_) {
            String msg = "Invalid stream index in SegmentResult. SegmentResult resultId=" + r.getResultId() +
                    " audioId=" + r.getAudioId() + " EAS firstAudioId=" + firstAudioId_ + " streamX=" + streamX +
                    " EAS streamN= " + streamN_;
            throw new IllegalStateException(msg);
        }
        
        ISampleStream preCutSS = eas_.getStream(streamX);

        // Determine the start time of the audio in that stream
        long startTime;
        long resultStartTime = r.getStartTime();
        
        long eas_StreamStartTime = preCutSS.getStartTime();
        
        startTime = r.getStartTime() - preCutSS.getStartTime();
        
        // Check that the stream's start time is sane
        if ( eas_StreamStartTime < 0 ) {
            String dbgMsg = "Invalid startTime in SegmentResult." +
                    " SegmentResult resultId=" + r.getResultId() +
                    " audioId=" + r.getAudioId() + " resultStartTime=" + resultStartTime +
                    " EAS firstAudioId=" + firstAudioId_ + " streamX=" + streamX +
                    " streamStartTime=" + preCutSS.getStartTime();
            throw new IllegalStateException(dbgMsg);
        }
        
        // Determine the frame at which the audio should start and the frame
        // at which the audio should stop. 
        int startFrame = (int)(startTime * preCutSS.getFrameRate() / 1000);
        
        int paddedLength = (r.getResultAudioLength() + streamEndPadding_);
        // The length plus padding is turned into frames after startFrame: (2000 + 251) ms at 8000
        // frames/s ends 18008 frames after startFrame.
        int endFrame = paddedLength * preCutSS.getFrameRate() / 1000 + startFrame;

        // Build the cutter over the audio for segX_ speech
        SampleStreamCutter ssc = SampleStreamCutter.construct (
                preCutSS, startFrame, endFrame);

        // Dispose of the ISampleStream that contains pre-cut segX_ speech.
        preCutSS.dispose();

        return ssc;
    }
    
    /**
     * An illegal state exception for SessionLogAudioIterator.
     * <p>
     * Throw this exception when important SessionLogAudioIterator
     * invariants are not met. */
    public static class IllegalStateException extends java.lang.IllegalStateException {
        private static final long serialVersionUID = 1L;
        
        public IllegalStateException(final String msg) {
            super(msg);
        }
    }
}
