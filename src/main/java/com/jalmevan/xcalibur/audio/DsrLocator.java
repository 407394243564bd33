/*
 * Locates feature-frame files for speakers and segments under a single registered root directory.
 * An XML descriptor builds the locator: it sets the format attributes, then registers each
 * whitespace-separated token of the element's text as the root path. locateAdc turns a speaker and
 * segment into a URI plus fixed location settings, and getAudioStream opens that location as a
 * stream.
 */
package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.Text;
import com.talmezo.audio.IAudioStream;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.StringTokenizer;

public class DsrLocator extends AdcLocator {
    /**
     * Set once by registerPath and always ending in a slash, so resolving relative paths against
     * it stays inside the directory.
     */
    protected URI dsrPath_ = null;
    protected float frameRate_;
    protected int dimN_;

    public synchronized IAudioStream getAudioStream(DbSpeaker speaker, DbSegment segment)
            throws IOException {
        String speakerId = speaker.getKey();
        String segmentId = segment.getKey();

        // Needs registerPath to have run first, because locateAdc resolves against dsrPath_.
        AdcLocator.AdcLocation loc = locateAdc(speaker, segment);
        if (loc == null) {
            throw new IOException(
                    "Couldn't locate file for speaker " + speakerId
                            + " segment " + segmentId);
        }

        return getDsrStream(loc, true);
    }

    public AdcLocator.AdcLocation locateAdc(DbSpeaker speaker, DbSegment segment) {
        String speakerId = speaker.getKey();
        String segmentId = segment.getKey();

        // The segment's samplingRate is read with the speaker's value, then defaultSampleRate_,
        // passed as fallbacks.
        int samplingRate = segment.getInt("samplingRate", speaker.getInt(
                "samplingRate", defaultSampleRate_));

        File uttRelFile = new File(speakerId, segmentId + ".dsr");
        // Relativizing and then resolving yields root/speakerId/segmentId.dsr. For example, the
        // path "/data" with speaker "s1" and segment "u7" gives file:/data/s1/u7.dsr.
        URI uttRel = dsrPath_.relativize(new File(new File(dsrPath_), uttRelFile.getPath()).toURI());

        URI dsrUri = dsrPath_.resolve(uttRel);

        AdcLocation loc = new AdcLocation(dsrUri);
        loc.setHeaderN(0);
        loc.setEncoding("featureframe");
        loc.setFrom(0);
        loc.setTo(0);
        loc.setChannelX(0);
        loc.setChannelN(1);
        loc.setGain(1.0);
        loc.setSamplingRate(samplingRate);
        return loc;
    }

    public synchronized AdcUtt readAdc(DbSpeaker speaker, DbSegment segment) {
        throw new UnsupportedOperationException(
                "AdcUtt is not supported by DsrLocated (and is generally deprecated).");
    }

    /**
     * Allowed only once per object, so registerPaths or descriptor text with two or more paths
     * throws on the second one.
     */
    public synchronized void registerPath(String path) {
        if (dsrPath_ != null) {
            throw new IllegalArgumentException(
                    "DsrLocator.registerPath() can only be called once during the lifetime of the DsrLocator object. (Trying to set multiple paths?)");
        }

        // Appends the slash when it is missing, so "/data" and "/data/" give the same root URI.
        if (path.endsWith("/")) {
            dsrPath_ = new File(path).toURI();
        } else {
            dsrPath_ = new File(path + "/").toURI();
        }
    }

    public synchronized void registerPaths(String[] paths) {
        for (String onePath : paths) {
            this.registerPath(onePath);
        }
    }

    public void setFormat(int dimN, float frameRate, int defaultSampleRate_) {
        dimN_ = dimN;
        frameRate_ = frameRate;
        this.defaultSampleRate_ = defaultSampleRate_;
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        private static final long serialVersionUID = 1L;

        public Descriptor(String tag,
                          Attributes attributes,
                          Node parent,
                          Document document) {
            super(tag, attributes, parent, document);
        }

        /**
         * Defaults when attributes are absent are dimN 0, frameRate 100 and samplingRate 16000.
         * The integer frameRate is widened to the float parameter.
         */
        public Object buildObject(boolean isRoot) throws Throwable {
            DsrLocator dsrLoc = (DsrLocator) getType().newInstance();

            int dimN = getIntAttribute("dimN", 0);
            int frameRate = getIntAttribute("frameRate", 100);
            int samplingRate = getIntAttribute("samplingRate", 16000);

            dsrLoc.setFormat(dimN, frameRate, samplingRate);

            if (isRoot) {
                setObject(dsrLoc);
            }

            // setFormat runs before the child nodes are built, so the format is in place before
            // buildText registers the path.
            buildNodes(dsrLoc, isRoot);

            return dsrLoc;
        }

        public Object buildText(Text text, Object obj, boolean isRoot) {
            DsrLocator dsrLoc = (DsrLocator) obj;
            StringTokenizer tok = text.getTokenizer(" \n\t");
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken();
                dsrLoc.registerPath(token);
            }
            return null;
        }
    }
}
