/*
 * Lists the documents passed in the intent under `DRAFTS_FOR_EVENTS` in a RecyclerView. Tapping
 * one returns it as "selectedDocument" with `RESULT_OK` and closes the screen. Injection happens
 * in `onCreate`, while the layout is inflated on the first `onResume` and only looked up again on
 * later ones. Back and home close without setting a result.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppointmentDetailsActivity extends HandleBackgroundingActivity
{

	private static final Logger logger = LoggerFactory.getLogger(AppointmentDetailsActivity.class.getSimpleName());

	public static int DICTAION_CONTINUE_REQUEST = 200;
	public static final String DRAFTS_FOR_EVENTS = "draftsForEvent";

    @Inject
    PreferenceManager preferenceManager;

    private List<Document> mDocuments;
	private User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();

	@Inject
	AppointmentDetailsListAdapter mAppointmentDetailsListAdapter;


	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before the injected adapter is used just below.
        DependencyInjectionDelegate.getGuiComponent().inject(this);

		// The extra must be an `ArrayList` of `Document`. If the extra is missing this is null,
		// and the adapter is never given documents.
		mDocuments = (ArrayList<Document>) getIntent().getSerializableExtra(DRAFTS_FOR_EVENTS);

		if(mDocuments == null){
			logger.debug("schedule with empty documents");
		}

		mAppointmentDetailsListAdapter.setAppointmentDetailOnTouchListener(new AppointmentDetailOnTouchListener() {
			@Override
			public void documentSelected(Document document) {
				//set result here
				Intent result = new Intent();

				result.putExtra("selectedDocument", document);

				setResult(Activity.RESULT_OK, result);

				//finally finish this activity
				finish();

			}
		});

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Closes without a result, so the caller sees the default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// On the first resume the layout is inflated and attached to the content view, which the
		// call returns because the root is attached. Later resumes skip inflating and search the
		// same content view.
		View v = recyclerView != null ? content : inflater.inflate(
				R.layout.activity_appointment_details,
				content, true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView = (RecyclerView)v.findViewById(R.id.appointment_detail_list_view );
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter and its documents are set again on every resume.
		recyclerView.setAdapter(mAppointmentDetailsListAdapter);

		if(this.mDocuments != null) {
			mAppointmentDetailsListAdapter.setDocuments(this.mDocuments);
		}
	}

}
