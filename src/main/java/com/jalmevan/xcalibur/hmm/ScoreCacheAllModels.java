package com.jalmevan.xcalibur.hmm;

/**
 * Java handle to a native score cache that scores all models of an HmmMap, frameN frames at a
 * time.
 */
public class ScoreCacheAllModels extends ScoreCache {

    public ScoreCacheAllModels(HmmMap map, int n_registered, int frameN) {
        super(ScoreCacheAllModels_(map, n_registered, frameN));
    }

    protected ScoreCacheAllModels(long proxy) {
        super(proxy);
    }

    private static native long ScoreCacheAllModels_(HmmMap map, int n_registered, int frameN);
}
