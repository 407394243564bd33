/*
 * Screen for entering a custom CC physician by hand and returning it to the screen that started
 * it. onCreate reads an optional physician to edit and a flag for showing telephone and fax from
 * the intent; onStart hides those fields when the flag is off and, once, fills the form from the
 * physician. Choosing save builds a new Physician from every field and returns it with RESULT_OK
 * under the selectedProvider extra, while the home button returns RESULT_CANCELED.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

public class AddCustomCCActivity extends HandleBackgroundingActivity {

    /**
     * Request code for starting this screen for a result.
     */
    public static int ADD_CUSTOM_CC_REQUEST = 200;
    private Physician customPhysician;
    private Boolean showccTelFax = false;
    private boolean fieldsPrefilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_cc);
        // Both extras are optional; without them no form is prefilled and the telephone and fax
        // fields stay hidden.
        if (getIntent().hasExtra("selectedProvider")) {
            customPhysician = (Physician) getIntent().getSerializableExtra("selectedProvider");
        }
        if (getIntent().hasExtra("showCCTelFax")) {
            showccTelFax = getIntent().getBooleanExtra("showCCTelFax", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_custom_cc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_save_custom_physician == item.getItemId()) {
            // Each field is read as typed, so blank fields give empty strings rather than null.
            String addressLine1 = ((EditText) findViewById(R.id.provider_street)).getText().toString();
            String addressLine2 = ((EditText) findViewById(R.id.provider_suite_floor)).getText().toString();
            String city = ((EditText) findViewById(R.id.provider_city)).getText().toString();
            String state = ((EditText) findViewById(R.id.provider_state)).getText().toString();
            String country = ((EditText) findViewById(R.id.provider_country)).getText().toString();
            String credentials = ((EditText) findViewById(R.id.provider_credentials)).getText().toString();
            String fax = ((EditText) findViewById(R.id.provider_fax_number)).getText().toString();
            String telephone = ((EditText) findViewById(R.id.provider_tel_number)).getText().toString();
            String firstName = ((EditText) findViewById(R.id.provider_first_name)).getText().toString();
            String lastName = ((EditText) findViewById(R.id.provider_last_name)).getText().toString();
            String middleInitial = ((EditText) findViewById(R.id.provider_middle_name)).getText().toString();
            String postalCode = ((EditText) findViewById(R.id.provider_zipcode)).getText().toString();
            String prefix = ((EditText) findViewById(R.id.provider_prefix)).getText().toString();
            String suffix = ((EditText) findViewById(R.id.provider_suffix)).getText().toString();

            // onStart reads city and state back through getAddressLine3 and getAddressLine4.
            customPhysician = new Physician("", "", addressLine1, addressLine2, city, state, "", country, credentials, null, false, fax, telephone, firstName, lastName, middleInitial, null, postalCode, prefix, false, null, suffix, "", false, "", "", true);
            // A first or last name that is empty or only spaces ends the screen without setResult,
            // so the caller receives the default RESULT_CANCELED and the entered data is dropped.
            if (customPhysician.getFirstName() == null || customPhysician.getFirstName().trim().length() == 0
                    || customPhysician.getLastName() == null || customPhysician.getLastName().trim().length() == 0) {
                finish();
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedProvider", customPhysician);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
        // The save branch does not return, so after finishing it reaches this check and, not being
        // home, is passed on to super.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hidden telephone and fax fields may still be prefilled and are still read on save, so
        // their values are kept in the returned physician.
        if (!showccTelFax) {
            ((TextView) findViewById(R.id.provider_fax_label)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.provider_fax_number)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.provider_tel_label)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.provider_tel_number)).setVisibility(View.GONE);
        }

        // The fields are filled from customPhysician only on the first start, so edits made by the
        // user are kept when the screen returns to the foreground.
        if (customPhysician != null && !fieldsPrefilled) {
            fieldsPrefilled = true;
            ((EditText) findViewById(R.id.provider_street)).setText(customPhysician.getAddressLine1());
            ((EditText) findViewById(R.id.provider_suite_floor)).setText(customPhysician.getAddressLine2());
            ((EditText) findViewById(R.id.provider_city)).setText(customPhysician.getAddressLine3());
            ((EditText) findViewById(R.id.provider_state)).setText(customPhysician.getAddressLine4());
            ((EditText) findViewById(R.id.provider_country)).setText(customPhysician.getCountry());
            ((EditText) findViewById(R.id.provider_credentials)).setText(customPhysician.getCredentials());
            ((EditText) findViewById(R.id.provider_fax_number)).setText(customPhysician.getFax());
            ((EditText) findViewById(R.id.provider_tel_number)).setText(customPhysician.getTelephone());
            ((EditText) findViewById(R.id.provider_first_name)).setText(customPhysician.getFirstName());
            ((EditText) findViewById(R.id.provider_last_name)).setText(customPhysician.getLastName());
            ((EditText) findViewById(R.id.provider_middle_name)).setText(customPhysician.getMiddleInitial());
            ((EditText) findViewById(R.id.provider_zipcode)).setText(customPhysician.getPostalCode());
            ((EditText) findViewById(R.id.provider_prefix)).setText(customPhysician.getPrefix());
            ((EditText) findViewById(R.id.provider_suffix)).setText(customPhysician.getSuffix());
        }
    }

    /**
     * Please make sure to set this to prefill the page
     */
    public void setCustomPhysician(Physician prefilledPhysician) {
        // Shows on the form only if set before the first onStart prefills it; onCreate replaces it
        // when the intent carries selectedProvider.
        this.customPhysician = prefilledPhysician;
    }
}
