/*
 * Click callback with one overload per row kind, so adapters report a tapped worktype, visit or
 * job through one listener.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;

public interface DeficientWorktypesOnTouchListner {
    void onItemClickListener(WorktypeDeficiency workDef);
    void onItemClickListener(DeficientVisits deficientVisits);
    void onItemClickListener(DeficientJobs deficientJobs);
}
