/*
 * Shows an uncancellable dialog with one labelled input field per mandatory ADT item that is
 * missing. Each field records its edits in updatedADTItems through a text watcher. updateAdt later
 * merges those edits into the stored document and persists them. Date and date-time items are not
 * typed in: they are picked through DatePicker and TimePicker dialogs and shown in a readable
 * form. When an edit is recorded, the value is converted back to the same shape as the item's
 * original value. All fields in one dialog share a single Calendar, so a value picked in one field
 * seeds the pickers of the next.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.SourceType;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleMandatoryAdt
{
	private static final Logger logger = LoggerFactory.getLogger( FESRDictationActivity.class.getSimpleName() );
	/**
	 * Resolved once, when the object is built, from the global data access component.
	 */
	DocumentManager documentManager = DependencyInjectionDelegate.getDataAccessComponent().documentManager();

	/**
	 * Pending edits, at most one entry per original item as judged by ADTData.equals. The text
	 * watchers fill it and updateAdt empties it.
	 */
	final ArrayList<ADTData> updatedADTItems = new ArrayList<>();

	private SimpleDateFormat toUIDateFormatDate = new SimpleDateFormat("MMM dd, yyyy");
	private SimpleDateFormat toUIDateFormatDateTime = new SimpleDateFormat("MMM dd, yyyy HH:mm");

	/**
	 * Picks a parser from the shape of the raw value. A value containing 'T' is read as ISO
	 * date-time with seconds in UTC. Lengths 10, 12 and 14 map to dashed date, minute and second
	 * patterns. Length 8, and every other length including 0, falls back to yyyyMMdd. Only the 'T'
	 * case sets UTC; the others use the default zone.
	 */
	private SimpleDateFormat formatToParseIncomingDate(String dateObtained){
		String newDateFormat;
		if(dateObtained.contains("T")){
			newDateFormat= "yyyy-MM-dd'T'HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(newDateFormat);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf;
		}else if(dateObtained.length() == 10){
			newDateFormat= "yyyy-MM-dd";
		}else if( dateObtained.length() == 12){
			newDateFormat = "yyyyMMddHHmm";
		}else if( dateObtained.length() == 14){
			newDateFormat = "yyyyMMddHHmmss";
		}else if( dateObtained.length() == 8){
			newDateFormat = "yyyyMMdd";
		}else{
			newDateFormat = "yyyyMMdd";
		}
		return new SimpleDateFormat(newDateFormat);
	}

	/**
	 * Does nothing for an empty list. Otherwise it builds the rows, then shows the dialog.
	 */
	public void showMissingMandatoryAdtAlert(AlertDialog dialog, ArrayList<ADTData> missingAdtData, Context context) {
		if(missingAdtData.size() >0){
			dialog.setTitle(R.string.missing_info);

			// Builds a view to hold a short explanation, and a list of ADT data items that are mandatory.
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.missing_adt_alert,null);

			// The list of ADT items goes in here.
			LinearLayout layout_missingFields = (LinearLayout) view.findViewById(R.id.layout_missing_adt_fields);
			layout_missingFields.setOrientation(LinearLayout.VERTICAL);
			// Shared by every row's pickers, so it keeps whatever date and time was picked last.
			final Calendar calendar = Calendar.getInstance();

			for (final ADTData data : missingAdtData) {
				final TextView textView = new TextView(context);
				textView.setText(data.getDisplayName());
				final EditText textField = new EditText(context);
				// The original item is kept on the view so the watcher can rebuild it and find any
				// earlier edit of it.
				textField.setTag(data);

				// If we have an ADT field that has a display data type of date and time,
				// the date picker is followed by a time picker.
				//
				// Here we handle the time part.
				final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Applies the time on top of the date already set by the date listener.
						// Setting the text then fires the watcher, which records the final
						// date-time.
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						textField.setText(toUIDateFormatDateTime.format(calendar.getTime()));
					}
				};

				// Here, we show the future date (if it is available).
				SimpleDateFormat dateFormat = null;
				if(data!=null && data.getDisplayDataType() == ADTDisplayDataType.DateTime && data.getValue().length()>0){
					dateFormat = toUIDateFormatDateTime;
				}else if(data!=null && data.getDisplayDataType() == ADTDisplayDataType.Date && data.getValue().length()>0){
					dateFormat = toUIDateFormatDate;
				}
				if(dateFormat!= null){
					// Any row with a date value replaces the title and message. With several such
					// rows, each one sets the same text again.
					dialog.setTitle(dialog.getContext().getString(R.string.date_of_service));
					dialog.setMessage(dialog.getContext().getString(R.string.string_future_dos));
					SimpleDateFormat  simpleDateFormat = formatToParseIncomingDate(data.getValue());
					try {
						// This runs before the text watcher is attached below, so the prefilled
						// value is not recorded as an edit.
						textField.setText(dateFormat.format(simpleDateFormat.parse(data.getValue())));
					} catch (ParseException e) {

						// If parsing fails, the field is left empty.
						logger.info("unable to parse future dos and set in text field");
					}
				}

				// ----------------------------------------------------------------------------
				// Date and date-time fields are not typed into; clicking them opens a date picker.

				final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						// Sets the date on the shared calendar. For a date-time field, the text
						// first shows the calendar's previous time, then the 24-hour time picker
						// opens to set the real time.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						if(data.getDisplayDataType() == ADTDisplayDataType.DateTime){
							textField.setText(toUIDateFormatDateTime.format(calendar.getTime()));
						}else if(data.getDisplayDataType() == ADTDisplayDataType.Date){
							textField.setText(toUIDateFormatDate.format(calendar.getTime()));
						}
						if (data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
							new TimePickerDialog(context, time, calendar
									.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
									.show();
						}
					}
				};

				if(data.getDisplayDataType() == ADTDisplayDataType.Date || data.getDisplayDataType()== ADTDisplayDataType.DateTime){
					// Not focusable, so no keyboard appears; tapping opens the date picker seeded
					// from the shared calendar.
					textField.setFocusable(false);
					textField.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
						}
					});
				}else{
					// All other display types are edited as plain text.
					textField.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				// ----------------------------------------------------------------------------
				// Records each edited value, with dates converted back to the incoming format.

				textField.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Runs on every change, so each keystroke in a text field replaces the
						// pending edit.
						ADTData oldAdtItem = (ADTData) textField.getTag();
						String updatedValue = s.toString();
						// The parser comes from the original value. An item whose original is 8
						// characters long therefore stores yyyyMMdd, and a picked time is dropped.
						// If the UI text cannot be parsed, the raw text is stored.
						SimpleDateFormat parser = formatToParseIncomingDate(oldAdtItem.getValue());
						if (data.getDisplayDataType() == ADTDisplayDataType.DateTime) {
							try {
								updatedValue = parser.format(toUIDateFormatDateTime.parse(s.toString()));
							} catch (ParseException e) {
								logger.error("Exception parsing date..." + e.getMessage());
							}
						} else if (data.getDisplayDataType() == ADTDisplayDataType.Date) {
							try {
								updatedValue = parser.format(toUIDateFormatDate.parse(s.toString()));
							} catch (ParseException e) {
								logger.error("Exception parsing date..." + e.getMessage());
							}

						}

						// The replacement copies every field of the original except the source,
						// which is set to WEB_CORRECT, and the value. updatedValue fills two
						// slots.
						ADTData updatedItem = new ADTData(
								oldAdtItem.getDisplayName(),
								oldAdtItem.getReadOnly(),
								oldAdtItem.getMandatory(),
								oldAdtItem.getSegmentType(),
								SourceType.WEB_CORRECT,
								oldAdtItem.getMergeResult(),
								oldAdtItem.getCreatedDate(),
								updatedValue,
								oldAdtItem.getValues(),
								updatedValue,
								oldAdtItem.getDisplayDataType(),
								oldAdtItem.getHl7Identifier(),
								oldAdtItem.getOrdinal());

						// Matched against the original tagged item, so a later edit overwrites the
						// earlier entry when equals treats them as the same.
						if (updatedADTItems.contains(oldAdtItem)) {
							updatedADTItems.set(updatedADTItems.indexOf(oldAdtItem), updatedItem);
						} else {
							updatedADTItems.add(updatedItem);
						}

					}
				});
				layout_missingFields.addView(textView);
				layout_missingFields.addView(textField);
			}
			dialog.setView(view);
			// Back presses and outside touches do not dismiss the dialog.
			dialog.setCancelable(false);
			dialog.show();

		}


	}

	/**
	 * Loads the document and copies its ADT list. It replaces each entry that equals a pending
	 * edit, and pending edits with no match are dropped. It then persists the list and returns it.
	 */
	public ArrayList<ADTData> updateAdt(String mLocalDocumentId) {

		Document document = documentManager.getDocument(mLocalDocumentId);

		ArrayList<ADTData> items = new ArrayList<>(document.getAdtDataItems());
		for(ADTData item : updatedADTItems) {
			if (items.contains(item)) {
				items.set(items.indexOf(item), item);
			}
		}

		// Clears the pending edits; the merged list is returned below.
		updatedADTItems.clear();
		DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
		// The updater is prepared for the document's local id before the new list is set on it and
		// handed to updateDocument.
		documentUpdater.prepare(document.getLocalDocumentId());
		documentUpdater.setAdtDataItem(items);
		if( ! document.isFesrDocument()) {
			// Only non-FESR documents are flagged as having changed ADT; for FESR documents that
			// flag is left as the updater holds it.
			documentUpdater.setAdtUnchanged(false);
		}
		documentManager.updateDocument(documentUpdater);

		return items;
	}
}
