package com.jalmevan.xcalibur.decoder;

import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.hmm.ScoreCache;

/**
 * Java handle to a native Viterbi decoder over a trellis tree, constrained by a grammar FSM.
 */
public class Decoder extends DecoderBase {

    protected Decoder(long proxy) {
        super(proxy);
    }

    public Decoder(TrellisTree trellisTree, FsmGrammarSet fsm) {
        super(Decoder_(trellisTree, fsm));
    }

    private static native long Decoder_(TrellisTree trellisTree, FsmGrammarSet fsm);

    /**
     * Decodes one frame, scoring it in the given cache.
     */
    public native void process(int frame, FeatureFrame featureFrame, ScoreCache cache);

    /**
     * Decodes the next frame from the scores already computed in the cache.
     */
    public native void processRegisteredModels(ScoreCache cache);

    /**
     * Moves on to the next frame.
     */
    public native void nextFrame();

    /**
     * Writes the state alignment of the best hypothesis into the label map under the given name.
     */
    public native void label(String name, LabelMap labelMap, ScoreCache cache);
}
