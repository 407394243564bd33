/*
 * Score cache subclass whose native object is created by a private static factory from an HmmMap
 * and a count. It overrides reset, clear, computeScores and the FeatureFrame form of add with its
 * own native versions.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.feature.FeatureFrame;

public class ScoreCacheRegisteredModels extends ScoreCache {
    //============================================================
    // Constructors
    //============================================================

    public ScoreCacheRegisteredModels(HmmMap map) {
	// The one-argument form passes a count of 1 for n_registered.
	this(map, 1);
    }

    public ScoreCacheRegisteredModels(HmmMap map, int n_registered) {
	super(ScoreCacheRegisteredModels_(map, n_registered));
    }

    protected ScoreCacheRegisteredModels(long proxy) {
        super(proxy);
    }

    //============================================================
    // Public Methods
    //============================================================

    public native void reset();

    public native void clear();

    public native void computeScores(int frameN);

    /**
     * Because this overrides add(int, FeatureFrame), ScoreCache.reset(int, FeatureFrame) reaches
     * this version; the MatrixFloat form of add is inherited unchanged.
     */
    public native void add(int frame, FeatureFrame obs);

    //============================================================
    // Native Methods
    //============================================================

    private static native long ScoreCacheRegisteredModels_(HmmMap map, int n_registered);

}
