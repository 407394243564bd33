/*
 * Lists the steps an upload passes through, each paired with a fixed integer code from 0 to 8
 * returned by getValue; the codes follow declaration order, so each equals ordinal().
 */
package com.talmezo.fluencyflex.beans;

public enum DiagnosticsUploadStage {
   UploadNotYetStarted         (0),
   UploadFailedCreatingArchive (1),
   UploadCreatingArchive       (2),
   UploadCreatedArchive        (3),
   UploadFailedUploadingFile   (4),
   UploadUploadingFile         (5),
   UploadUploadedFile          (6),
   UploadValidating            (7),
   UploadFinished              (8);

   private int value;

   DiagnosticsUploadStage(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }
}
