package com.jalmevan.xcalibur.hmm;

/**
 * Maps the items of labels, one label at a time.
 */
public abstract class LabelMapper {

    /**
     * Maps the label at the iterator's position in place.
     */
    public abstract void map(LabelIterator labels);
}
