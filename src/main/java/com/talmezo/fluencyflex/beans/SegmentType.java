/*
 * Lists three segment kinds: Order, Patient and Visit.
 */
package com.talmezo.fluencyflex.beans;

public enum SegmentType {
    Order, Patient, Visit
}
