/*
 * Butter Knife binding that finds eleven form views under a caller-supplied root view and stores
 * them in the fragment's fields, then nulls them all on unbind. There is only the constructor that
 * takes an explicit source view, so the caller must pass the fragment's inflated layout root.
 * Every lookup is required, so construction throws if any id is missing or has the wrong view
 * type.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.common.ItemLongClickableSpinner;

public class SearchHistoricalDocumentFragment_ViewBinding implements Unbinder {
  private SearchHistoricalDocumentFragment target;

  public SearchHistoricalDocumentFragment_ViewBinding(SearchHistoricalDocumentFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view cannot be cast. The quoted
    // field name appears in the exception message.
    target.mrnTextView = Utils.findRequiredViewAsType(source, R.id.document_mrn, "field 'mrnTextView'", EditText.class);
    target.accountNumberTextView = Utils.findRequiredViewAsType(source, R.id.document_account_number, "field 'accountNumberTextView'", EditText.class);
    target.documentIdTextView = Utils.findRequiredViewAsType(source, R.id.document_id, "field 'documentIdTextView'", EditText.class);
    target.documentFirstName = Utils.findRequiredViewAsType(source, R.id.document_firstname, "field 'documentFirstName'", EditText.class);
    target.documentLastName = Utils.findRequiredViewAsType(source, R.id.document_lastname, "field 'documentLastName'", EditText.class);
    target.documentDateRange = Utils.findRequiredViewAsType(source, R.id.document_date_range_pickerview, "field 'documentDateRange'", Spinner.class);
    // The layout view for document_worktype must be an ItemLongClickableSpinner or a subclass of
    // it. A plain Spinner would fail the type check.
    target.worktypeSpinner = Utils.findRequiredViewAsType(source, R.id.document_worktype, "field 'worktypeSpinner'", ItemLongClickableSpinner.class);
    target.documentClientFacility = Utils.findRequiredViewAsType(source, R.id.document_client_facility, "field 'documentClientFacility'", Spinner.class);
    target.formScrollView = Utils.findRequiredViewAsType(source, R.id.search_historical_document_form, "field 'formScrollView'", ScrollView.class);
    target.adtRadioGroup = Utils.findRequiredViewAsType(source, R.id.adt_search_radio, "field 'adtRadioGroup'", RadioGroup.class);
    target.dateRangeDescription = Utils.findRequiredViewAsType(source, R.id.document_date_range_desc_label, "field 'dateRangeDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared first, so a repeated unbind throws
    // instead of clearing twice.
    SearchHistoricalDocumentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The same eleven fields bound in the constructor are reset here. A new binding needs a line
    // in both places.
    target.mrnTextView = null;
    target.accountNumberTextView = null;
    target.documentIdTextView = null;
    target.documentFirstName = null;
    target.documentLastName = null;
    target.documentDateRange = null;
    target.worktypeSpinner = null;
    target.documentClientFacility = null;
    target.formScrollView = null;
    target.adtRadioGroup = null;
    target.dateRangeDescription = null;
  }
}
