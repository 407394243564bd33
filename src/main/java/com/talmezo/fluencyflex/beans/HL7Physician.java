package com.talmezo.fluencyflex.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * This bean contains information about ADT data of Physician. For example, Physician type, it's role and
 * {@link Hl7IdentifierBase} are the additional detail for Physician
 *
 * @see Physician
 */
@SuppressWarnings({"PMD.UseSingleton", "PMD.UseUtilityClass", "PMD.UncommentedEmptyConstructor"})
public class HL7Physician extends ADTDataBase implements Serializable {

      // Neither field is checked, so both may be null. There are no setters, so both are fixed
      // once constructed.
      private Hl7IdentifierBase hl7Identifier;
      private Physician physician;

      /**
       * Private no-argument constructor
       */
      private HL7Physician() {
            //Intentionally empty
      }

      /**
       * Getter method to get the Hl7Identifier of type Hl7Identifier from which HL7Physician can be derived
       *
       * @return the Hl7Identifier of HL7Physician
       */
      public Hl7IdentifierBase getHl7Identifier() {
            return this.hl7Identifier;
      }

      /**
       * Getter method to get the Physician
       *
       * @return the Physician for HL7Physician
       */
      public Physician getPhysician() {
            return this.physician;
      }

      /**
       * Returns the HL7 Physician in String format
       *
       * @return All fields of HL7Physician in String format
       */
      @Override
      public String toString() {
            // The ADTDataBase text from super.toString() comes first. Physician details are
            // printed through Physician.toString.
            return "HL7Physician{" + super.toString() + "hl7Identifier=" + hl7Identifier + ", physician=" + physician + '}';
      }

      /**
       * Instantiates a new immutable HL7 Physician
       *
       * @param identifier        - The identifier for the HL7Physician
       * @param active            - This is the flag that signifies the data is still active and should be applied to the document.
       * @param deleted           - If this Physician has been deleted and should be removed from the HL7 payload during processing
       * @param segmentType       - The HL7 segment type.
       * @param sourceType        - HL7 or NON-HL7 data
       * @param sourceValue       - The original source content
       * @param sourceDate        - When it was added or retrieved
       * @param hl7Identifier     - The lookup key for the physician e.g. NPI, specialty, etc
       * @param physician         - The physician
       * @param position          - The position associated with the physician bean.
       */
      public HL7Physician(String identifier,
                          Boolean active,
                          Boolean deleted,
                          SegmentType segmentType,
                          SourceType sourceType,
                          String sourceValue,
                          Date sourceDate,
                          Hl7IdentifierBase hl7Identifier,
                          Physician physician,
                          Integer position) {
            // The first seven arguments and position are passed to ADTDataBase, with position last
            // in both lists. Only hl7Identifier and physician are kept in this class.
            super(identifier, active, deleted, segmentType, sourceType, sourceValue, sourceDate, position);
            this.hl7Identifier = hl7Identifier;
            this.physician = physician;
      }
}
