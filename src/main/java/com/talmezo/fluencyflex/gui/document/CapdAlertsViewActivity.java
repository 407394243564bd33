/*
 * Injects its dependencies and shows the alert list screen. It fills a ListView from a copy of the
 * serialized alert list in the intent, and the up button closes the screen.
 */
package com.talmezo.fluencyflex.gui.document;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the CAPD alerts a document raised, handed over in the "capdAlerts" extra; without the
 * extra the list shows that there are none.
 */
public class CapdAlertsViewActivity extends HandleBackgroundingActivity {

    CapdAlertsSearchManager mCapdAlertsSearchManager;
    CDAFileHelper cdaFileHelper;
    DocumentManager mDocumentManager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate, before the layout is set and the list built.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_capd_alerts);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Starting from an empty list means a missing extra still gives the adapter a list, and
        // the empty view is then shown.
        List<CapdAlertItem> alerts = new ArrayList<>();
        if (getIntent().hasExtra("capdAlerts")) {
            // The cast is unchecked; the extra is expected to hold a serialized List of
            // CapdAlertItem.
            alerts.addAll((List<CapdAlertItem>) getIntent().getSerializableExtra("capdAlerts"));
        }
        ListView listView = (ListView) findViewById(R.id.capd_alerts_view_list);
        listView.setEmptyView(findViewById(R.id.capd_alerts_view_empty));
        listView.setAdapter(new CapdAlertsListAdapater(this, alerts));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
