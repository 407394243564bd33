/*
 * Declares which GUI screens can be handed to an injector, with one void inject overload per
 * activity or fragment class, each taking an already created instance named rhs. Java chooses the
 * overload from the argument's compile-time type. A class not listed compiles only if it extends a
 * listed class, and then that superclass overload is the one chosen. Adding a screen that needs
 * its own members therefore means adding an overload here.
 */
package com.talmezo.fluencyflex.gui;

import com.atlassian.jconnect.droid.activity.FeedbackActivity1;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyVisitsAndDocumentsFragment;
import com.talmezo.fluencyflex.gui.deficiency.DeficiencyWorktypesFragment;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity;
import com.talmezo.fluencyflex.gui.document.AudioDraftsFragment;
import com.talmezo.fluencyflex.gui.document.CapdAlertsViewActivity;
import com.talmezo.fluencyflex.gui.document.DictationActivity;
import com.talmezo.fluencyflex.gui.document.DocumentAdtDetailsActivity;
import com.talmezo.fluencyflex.gui.document.EditDocumentActivity;
import com.talmezo.fluencyflex.gui.document.FESRDictationActivity;
import com.talmezo.fluencyflex.gui.document.FormattedDocumentActivity;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentListFragment;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.document.OutboxFragment;
import com.talmezo.fluencyflex.gui.document.PendingSignatureFragment;
import com.talmezo.fluencyflex.gui.document.SearchDocumentListActivity;
import com.talmezo.fluencyflex.gui.document.SearchHistoricalDocumentFragment;
import com.talmezo.fluencyflex.gui.document.SentFragment;
import com.talmezo.fluencyflex.gui.document.SignDocumentActivity;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragment;
import com.talmezo.fluencyflex.gui.handoff_report.HandOffReport;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.navigation.NavigationDrawerFragment;
import com.talmezo.fluencyflex.gui.patient.PatientDetailsFragment;
import com.talmezo.fluencyflex.gui.patient.PatientSearchFragment;
import com.talmezo.fluencyflex.gui.patient.PatientSearchHeaderFragment;
import com.talmezo.fluencyflex.gui.patient.PatientSelectionModeActivity;
import com.talmezo.fluencyflex.gui.patient.SavedPatientFragment;
import com.talmezo.fluencyflex.gui.schedule.AppointmentDetailsActivity;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;
import com.talmezo.fluencyflex.gui.schedule.ScheduleFragment;
import com.talmezo.fluencyflex.gui.schedule.ScheduleListFragment;
import com.talmezo.fluencyflex.gui.secured_message.ChatActivity;
import com.talmezo.fluencyflex.gui.secured_message.MessageInbox;
import com.talmezo.fluencyflex.gui.secured_message.NewConversationActivity;
import com.talmezo.fluencyflex.gui.settings.ChangeTextFormatActivity;
import com.talmezo.fluencyflex.gui.settings.DiagnosticsUploadActivity;
import com.talmezo.fluencyflex.gui.settings.EULAActivity;
import com.talmezo.fluencyflex.gui.settings.SettingsFragment;
import com.talmezo.fluencyflex.gui.startup.ChangePasswordActivity;
import com.talmezo.fluencyflex.gui.startup.MhaLoginActivity;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

public interface GUIComponent {

    /**
     * The only entry from outside the app's own packages; it is injected the same way as the app
     * screens.
     */
    void inject(FeedbackActivity1 rhs);

    void inject(DeficiencyVisitsAndDocumentsFragment rhs);
    void inject(DeficiencyWorktypesFragment rhs);

    /**
     * The document package contributes the most entries: sixteen overloads, from
     * AddRemoveCCActivity to SignDocumentActivity. Each document screen must appear here by its
     * own class to get its own overload.
     */
    void inject(AddRemoveCCActivity rhs);

    void inject(AudioDraftsFragment rhs);

    void inject(CapdAlertsViewActivity rhs);

    void inject(DictationActivity rhs);

    void inject(DocumentAdtDetailsActivity rhs);

    void inject(EditDocumentActivity rhs);

    void inject(FESRDictationActivity rhs);

    void inject(FormattedDocumentActivity rhs);

    void inject(HistoricalDocumentListFragment rhs);

    void inject(NewDocumentActivity rhs);

    void inject(OutboxFragment rhs);

    void inject(PendingSignatureFragment rhs);

    void inject(SearchDocumentListActivity rhs);

    void inject(SearchHistoricalDocumentFragment rhs);

    void inject(SentFragment rhs);

    void inject(SignDocumentActivity rhs);

    void inject(FeedbackFragment rhs);

    void inject(HandOffReport rhs);

    /**
     * NavActivity is also the target of the message notification's tap intent, and it is injected
     * through this overload like any other screen.
     */
    void inject(NavActivity rhs);

    void inject(NavigationDrawerFragment rhs);

    /**
     * Five patient-package overloads follow, from PatientDetailsFragment to SavedPatientFragment.
     * Their order has no effect, since calls are matched by parameter type, not position.
     */
    void inject(PatientDetailsFragment rhs);

    void inject(PatientSearchFragment rhs);

    void inject(PatientSearchHeaderFragment rhs);

    void inject(PatientSelectionModeActivity rhs);

    void inject(SavedPatientFragment rhs);

    void inject(AppointmentDetailsActivity rhs);

    void inject(ProviderSearchActivity rhs);

    void inject(ScheduleFragment rhs);

    void inject(ScheduleListFragment rhs);

    void inject(ChatActivity rhs);

    void inject(MessageInbox rhs);

    void inject(NewConversationActivity rhs);

    void inject(ChangeTextFormatActivity rhs);

    void inject(DiagnosticsUploadActivity rhs);

    void inject(EULAActivity rhs);

    void inject(SettingsFragment rhs);

    void inject(ChangePasswordActivity rhs);

    void inject(MhaLoginActivity rhs);

    /**
     * CaptureActivity comes from the app's zxing package, not gui, yet it is injected through this
     * same component.
     */
    void inject(CaptureActivity rhs);
}
