package com.talmezo.fluencyflex.beans;

/**
 * This class is used to store deficient visits along with TAT Indicator for bean binding operations
 */
public class DeficientVisits {
  /**
   * Not Serializable, unlike DeficientJobs. Both fields are stored unchecked, may be null, and
   * never change after construction.
   */
  private Patient patient;
  private TATIndicator tatIndicator;

  /**
   * Constructor of the class
   * @param patient: {@link Patient}
   * @param tatIndicator: {@link TATIndicator} 
   */
  public DeficientVisits(Patient patient, TATIndicator tatIndicator) {
    this.patient = patient;
    this.tatIndicator = tatIndicator;
  }

  /**
   * This method retrieves the Patient details
   * @return Patient
   */
  public Patient getPatient() {
    return patient;
  }
  
  /**
   * This method retrieves the TAT Indicator 
   * @return TATIndicator
   * @see TATIndicator
   */
  public TATIndicator getTatIndicator() {
    return tatIndicator;
  }
  
  
}
