package com.jalmevan.xcalibur.bwi;

/**
 * Builds documents and detector vocabularies in the native engine.
 */
public class DocumentFactory {

    /**
     * Tokenises the text over the vocabulary; the tagger, if not null, tags the tokens.
     */
    public static native IDocument construct(String text, IDetectorVocab vocab, DocumentTagger tagger);

    public static native IDetectorVocab constructVocab();
}
