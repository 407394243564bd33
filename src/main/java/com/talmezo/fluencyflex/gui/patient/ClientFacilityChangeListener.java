/*
 * Declares one no-argument callback that implementers receive when a client facility change is
 * tapped.
 */
package com.talmezo.fluencyflex.gui.patient;

public interface ClientFacilityChangeListener {
   void clientFacilityChangeTapped();
}
