/*
 * Holds the details of one diagnostics upload: its id, start and optional finish time, stage,
 * optional remote trigger GUID, progress counters, reason and metadata. One of three constructors
 * sets the final identity fields, and afterwards only bytes uploaded, reason and metadata change,
 * through their setters. Equality and hash code use uploadId alone, so two snapshots of one upload
 * at different stages compare equal. Getters turn nullable fields into Guava Optional values or
 * defaults: 0 for percent and "" for reason.
 */
package com.talmezo.fluencyflex.beans;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DiagnosticsUploadMetadata;

import java.io.Serializable;
import java.util.Date;

/**
 * DiagnosticsUploads are the details that are bundled with a UI upload.
 */
@SuppressWarnings("serial")
public final class DiagnosticsUpload implements Serializable {
   private final String uploadId;
   private final Date startDate;
   /**
    * Null from the two starting constructors; getFinishedDate wraps it in an Optional.
    */
   private final Date finishedDate;
   // Percent completed uploaded
   private final Integer percentUploaded;
   // Stage of upload
   private final DiagnosticsUploadStage uploadStage;
   /**
    * May be null; getRemoteTriggerGUID exposes it as an Optional.
    */
   private final String remoteTriggerGUID;
   // Number of bytes uploaded so far
   private long bytesUploaded = 0L;
   // Reason for the upload.  Default to empty string
   private String reasonForUpload = "";
   /**
    * No constructor sets this, so it stays null until setMetadata is called.
    */
   private DiagnosticsUploadMetadata metadata = null;

   /**
    * Equality and hash code are based on the upload id only.
    * @param uploadId    The GUID for this upload
    * @param startDate   When it started
    * @param uploadStage What stage it is in
    */
   public DiagnosticsUpload(String uploadId,
                            Date startDate,
                            DiagnosticsUploadStage uploadStage,
                            String remoteTriggerGUID) {
      this.uploadId = uploadId;
      this.startDate = startDate;
      this.finishedDate = null;
      // Percent is left null while starting; getPercentUploaded reports it as 0.
      this.percentUploaded = null;
      this.uploadStage = uploadStage;
      this.remoteTriggerGUID = remoteTriggerGUID;
   }

   /**
    * Constructor for when starting, with a reason for the upload
    */
   public DiagnosticsUpload(String uploadId,
                            Date startDate,
                            DiagnosticsUploadStage uploadStage,
                            String remoteTriggerGUID,
                            String reasonForUpload) {
      this.uploadId = uploadId;
      this.startDate = startDate;
      this.finishedDate = null;
      this.percentUploaded = null;
      this.uploadStage = uploadStage;
      this.remoteTriggerGUID = remoteTriggerGUID;
      // A null reason is stored as given, but getReason still returns "" for it.
      this.reasonForUpload = reasonForUpload;
   }

   /**
    * Constructor for when the upload has finished.
    */
   public DiagnosticsUpload(String uploadId,
                            Date startDate,
                            Date finishedDate,
                            Integer percentUploaded,
                            DiagnosticsUploadStage uploadStage,
                            String remoteTriggerGUID,
                            Long bytesUploaded) {
      this.uploadId = uploadId;
      this.startDate = startDate;
      this.finishedDate = finishedDate;
      this.percentUploaded = percentUploaded;
      this.uploadStage = uploadStage;
      this.remoteTriggerGUID = remoteTriggerGUID;
      // The Long is unboxed into the long field, so a null bytesUploaded throws
      // NullPointerException; reasonForUpload keeps its "" default in this constructor.
      this.bytesUploaded = bytesUploaded;
   }

   @Override
   public boolean equals(final Object anObject) {
      if (this == anObject) {
         return true;
      }
      if (anObject == null) {
         return false;
      }
      final Class<?> anObjectClass = anObject.getClass();
      if (DiagnosticsUpload.class != anObjectClass) {
         return false;
      }

      final DiagnosticsUpload that = (DiagnosticsUpload) anObject;
      // Only the id is compared, so uploads with different stages or dates still match; a null
      // uploadId here throws NullPointerException.
      return this.uploadId.equals(that.uploadId);
   }

   public final long getBytesUploaded() {
      return bytesUploaded;
   }

   /**
    * There may not be a finish date.
    */
   public final Optional<Date> getFinishedDate() {
      return Optional.fromNullable(this.finishedDate);
   }

   public DiagnosticsUploadMetadata getMetadata() {
      return metadata;
   }

   public final Integer getPercentUploaded() {
      // A null percent maps to 0, so a value of 42 returns 42 and an unset one returns 0.
      return Optional.fromNullable(this.percentUploaded).or(0);
   }

   /**
    * There may not be a reason
    */
   public String getReason() {
      return this.reasonForUpload == null ? "" : this.reasonForUpload;
   }

   public Optional<String> getRemoteTriggerGUID() {
      return Optional.fromNullable(this.remoteTriggerGUID);
   }

   public final Date getStartDate() {
      return startDate;
   }

   public final String getUploadId() {
      return uploadId;
   }

   public final DiagnosticsUploadStage getUploadStage() {
      return uploadStage;
   }

   @Override
   public final int hashCode() {
      // Hashes the same single field that equals compares, keeping both consistent for hash-based
      // collections.
      return uploadId.hashCode();
   }

   public final void setBytesUploaded(long bytesUploaded) {
      this.bytesUploaded = bytesUploaded;
   }

   public void setMetadata(DiagnosticsUploadMetadata metadata) {
      this.metadata = metadata;
   }

   public void setReason(String reason) {
      this.reasonForUpload = reason;
   }

   @Override
   public String toString() {
      // Prints raw fields, so percentUploaded can appear as null and reasonForUpload as null even
      // where the getters give 0 and "".
      return "DiagnosticsUpload{" +
            "uploadId='" + uploadId + '\'' +
            ", startDate=" + startDate +
            ", finishedDate=" + finishedDate +
            ", percentUploaded=" + percentUploaded +
            ", bytesUploaded=" + bytesUploaded +
            ", uploadStage=" + uploadStage +
            ", reasonForUpload=" + reasonForUpload +
            ", remoteTriggerGUID='" + remoteTriggerGUID + '\'' +
            '}';
   }
}
