/*
 * Wraps a natively implemented score cache: the object holds a long handle that the constructor
 * passes to RefObject, and every operation except the two four-argument reset overloads is a
 * native method. Those overloads combine the no-argument reset with an add for one frame, taking
 * either a MatrixFloat of observations or a single FeatureFrame.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.modeler.Modeler;

public class ScoreCache extends RefObject {
    //============================================================
    // Constructors
    //============================================================

    protected ScoreCache(long proxy) {
        // The long is the handle of the native object; subclasses obtain it from their own native
        // factory and pass it up unchanged, as ScoreCacheRegisteredModels does.
        super(proxy);
    }

    /**
     * These overloads reset the cache, then add the observations for the frame. reset and add are
     * dispatched dynamically, so a subclass's overrides are used here too.
     */
    public void reset(int frame, MatrixFloat obss) { reset(); add(frame, obss); }

    public void reset(int frame, FeatureFrame obs) { reset(); add(frame, obs); }

    //============================================================
    // Public Methods
    //============================================================

    public native void reset();

    public native void clear();

    public native void add(int frame, MatrixFloat obss);

    public native void add(int frame, FeatureFrame obs);

    public native int getFrame();

    public native Modeler getModeler();

    public native int getFrameN();

    public native void setSkipN(int n);

    public native int getSkipN();

    public native void setSkipDist(double d);

    public native double getSkipDist();

    public native boolean isRegistered(int state);

    public native void registerAllModels(boolean enable);

    public native void registerModel(int model);

    public native int[] models();

    public native HmmMap getHmmMap();

    public native FeatureFrame getFeatureFrame(int frameN);

    public native float getMin();

    public native float getMax();

    public native float getMean();

    public native void computeScores(int frameN);

    public native float getScore(int modelN);

}
