package com.talmezo.fluencyflex.gui.startup;

import org.acra.dialog.CrashReportDialog;

/**
 * The crash dialog ACRA shows after a crash (FlexApplication's reportDialogClass): the user sends
 * or discards the report; the login check lets it run without a signed-in user.
 */
public class CrashReportDialogExtended extends CrashReportDialog {
}
