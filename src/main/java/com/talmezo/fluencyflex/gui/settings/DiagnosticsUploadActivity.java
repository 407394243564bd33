/*
 * Shows the queue of diagnostics uploads and lets the user start a new one. While the activity is
 * resumed it listens for local broadcasts of DiagnosticsManager.UPLOAD_LIST_UPDATE_ACTION and
 * reloads the list on each one. Each reload fetches on the io scheduler and hands the result to
 * the adapter on the main thread. The start menu item hides itself and opens a dialog asking for a
 * reason and contact details. Confirming sends the combined text to addNewUploadRequest. The item
 * is shown again after cancel or after that request emits. Rx subscriptions end at the next pause.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.DiagnosticsUpload;
import com.talmezo.fluencyflex.data_access.DiagnosticsManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.startup.HandleSupportContact;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Render the current diagnostics upload queue
 */

public class DiagnosticsUploadActivity extends HandleBackgroundingActivity {
    private static final Logger logger = LoggerFactory.getLogger(DiagnosticsUploadActivity.class.getSimpleName());

    @Inject HandleSupportContact handleSupportContact;
    @Inject DiagnosticsManager diagnosticsManager;
    @BindView(R.id.diagnostics_upload_list_view) RecyclerView recyclerView;

    /**
     * Created with the activity and attached to the RecyclerView in onCreate. Later data arrives
     * only through setUploads.
     */
    private DiagnosticsUploadListAdapter adapter = new DiagnosticsUploadListAdapter();
    /**
     * Holds the start item hidden by onOptionsItemSelected so setMenuItemVisible can show it
     * again. It stays null until that item is first tapped.
     */
    private MenuItem _menuItem = null;

    /**
     * Registered in onResume and unregistered in onPause, so updates only arrive while the screen
     * is in the foreground.
     */
    private BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Received notification that the upload list was updated");
            updateUploadList();
        }
    };

    private void updateUploadList() {
        // bindUntilEvent(PAUSE) drops the subscription when the activity pauses, so a result that
        // arrives after that point never reaches the adapter. onResume fetches again.
        diagnosticsManager.getUploadRequests()
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DiagnosticsUpload>>() {
                    @Override
                    public void call(List<DiagnosticsUpload> currentUploads) {
                        adapter.setUploads(currentUploads);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DependencyInjectionDelegate.getGuiComponent().inject(this);

        setContentView(R.layout.activity_diagnostics_upload);
        // Binding must precede the recyclerView calls below, since the field is null until then.
        ButterKnife.bind(this);

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_diagnostics_upload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        // The item is hidden while the dialog is open, so a second request cannot be started. Only
        // setMenuItemVisible brings it back.
        if (id == R.id.action_start_new_diagnostics_upload) {
            item.setVisible(false);
            _menuItem = item;

            showDialogForReason();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering here stops broadcasts from
        // reaching a paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listUpdatedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter ff = new IntentFilter(DiagnosticsManager.UPLOAD_LIST_UPDATE_ACTION);
        // The receiver is registered before the explicit refresh, so an update broadcast sent
        // during the fetch still triggers another reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(listUpdatedReceiver, ff);
        updateUploadList();

    }

    /**
     * Does nothing if no start item was ever hidden.
     */
    public void setMenuItemVisible() {
        if (_menuItem != null) {
            _menuItem.setVisible(true);
        }
    }

    public void setReason(String reason) {

        // The menu item is shown again only if the request emits before the activity pauses,
        // because bindUntilEvent ends the subscription at PAUSE.
        diagnosticsManager.addNewUploadRequest(reason)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        setMenuItemVisible();
                    }
                });
    }

    /**
     * Asks the user for the reason of the upload and contact details.
     */
    public void showDialogForReason(){

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder dialog = new AlertDialog.Builder(DiagnosticsUploadActivity.this);

        // The view is inflated without a parent because the dialog becomes its container. The OK
        // handler later reads the two EditTexts from this same view.
        View view = inflater.inflate(R.layout.diagnostics_reason_capture,
                null);

        dialog.setTitle("More Info Needed");
        dialog.setView(view);

        dialog.setMessage(getString(R.string.diagnostics_upload_reason_message));

        // The dialog cannot be dismissed by back or an outside touch. Only its two buttons call
        // setMenuItemVisible, so any other dismissal would leave the start item hidden.
        dialog.setCancelable(false);

        dialog.setPositiveButton(getString(R.string.string_ok),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface mainDialog, int id) {

                StringBuilder fullMessage = null;

                EditText reasonEditText = (EditText) view.findViewById(R.id.diagnostics_reason);
                EditText contactEditText = (EditText) view.findViewById(R.id.diagnostics_contact);

                String reason = reasonEditText.getText().toString();
                String contact = contactEditText.getText().toString();

                // Example: reason "froze" and contact "desk" give "Reason for
                // upload:froze\n\nContact Details:desk\n\n". Empty fields still produce both
                // labels.
                fullMessage = new StringBuilder("Reason for upload:" + reason
                        + "\n\n");
                fullMessage.append("Contact Details:" + contact
                        + "\n\n");

                setReason(fullMessage.toString());
            }

        });

        // Cancelling starts no request and only restores the hidden start item.
        dialog.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                setMenuItemVisible();

            }

        });

        AlertDialog img_dialog = dialog.create();
        img_dialog.show();

    }

    /**
     * Adapter over a private copy of the upload list, ordered newest start date first. Rows render
     * a start line and a status message chosen by upload stage.
     */
    class DiagnosticsUploadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DiagnosticsUpload> uploads = new ArrayList<>();

        public DiagnosticsUploadListAdapter() {
            // With stable ids the RecyclerView can match rows by getItemId across
            // notifyDataSetChanged.
            setHasStableIds(true);
        }

        /**
         * Replaces the contents with a copy of the passed list, so later changes to the caller's
         * list do not affect the rows.
         */
        public void setUploads(List<DiagnosticsUpload> uploads) {
            this.uploads.clear();
            this.uploads.addAll(uploads);

            // sort by date
            Collections.sort(this.uploads, new Comparator<DiagnosticsUpload>() {
                @Override
                public int compare(DiagnosticsUpload lhs, DiagnosticsUpload rhs) {
                    // rhs is compared to lhs, which sorts in descending order, so the latest start
                    // date is at position 0.
                    return rhs.getStartDate().compareTo(lhs.getStartDate());
                }
            });

            // Refreshes every row, since the list may have changed in size and order.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return uploads.size();
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the upload's hashCode, so two uploads with equal hash codes share
            // an id.
            return uploads.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates
            // DiagnosticsUploadListItemHolder.
            DiagnosticsUploadListItemHolder uploadHolder = (DiagnosticsUploadListItemHolder) holder;
            DiagnosticsUpload upload = uploads.get(position);

            // The started_on string resource must contain a placeholder for the start date.
            uploadHolder.startedOnTextView.setText(String.format(getString(R.string.started_on), upload.getStartDate()));
            switch (upload.getUploadStage()) {
                case UploadNotYetStarted:
                    uploadHolder.statusTextView.setText(getString(R.string.start_upload_sequence));
                    break;
                // Both failure stages fall through to the same retry message.
                case UploadFailedCreatingArchive:
                case UploadFailedUploadingFile:
                    uploadHolder.statusTextView.setText(getString(R.string.upload_failed_retry));
                    break;
                case UploadCreatingArchive:
                    uploadHolder.statusTextView.setText(getString(R.string.creating_package));
                    break;
                case UploadCreatedArchive:
                    uploadHolder.statusTextView.setText(getString(R.string.uploading_package));
                    break;
                case UploadUploadingFile:
                    // The percentage is shown only once it is above zero. For example, 42 is
                    // formatted into uploading_package together with the percent_uploaded text,
                    // while 0 shows the plain message.
                    if (upload.getPercentUploaded() > 0) {
                        uploadHolder.statusTextView.setText(String.format(getString(R.string.uploading_package), upload.getPercentUploaded(), getString(R.string.percent_uploaded)));
                    } else {
                        uploadHolder.statusTextView.setText(getString(R.string.uploading_package));
                    }
                    break;
                case UploadValidating:
                case UploadUploadedFile:
                    uploadHolder.statusTextView.setText(getString(R.string.validating_upload));
                    break;
                case UploadFinished:
                    // The finished date is optional. Without it, the generic finished text is
                    // shown instead of a dated one.
                    if (upload.getFinishedDate().isPresent()) {
                        uploadHolder.statusTextView.setText(String.format(getString(R.string.uploaded_on), upload.getFinishedDate().get()));
                    } else {
                        uploadHolder.statusTextView.setText(getString(R.string.upload_finished));
                    }
                    break;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.diagnostics_upload_item, parent, false);

            return new DiagnosticsUploadListItemHolder(v);
        }

        /**
         * Renders data to a diagnostics upload item.
         */
        class DiagnosticsUploadListItemHolder extends RecyclerView.ViewHolder {
            /**
             * Assigned by ButterKnife.bind in the constructor through the generated binding class.
             */
            @BindView(R.id.diagnostics_upload_item_started_on_text_view) TextView startedOnTextView;
            @BindView(R.id.diagnostics_upload_item_status_text_view) TextView statusTextView;

            DiagnosticsUploadListItemHolder(View v) {
                super(v);

                ButterKnife.bind(this, v);
            }
        }
    }
}
