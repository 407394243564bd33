package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.jsapi.SpeakerManager;
import com.jalmevan.xcalibur.recognition.DbUserProfile;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The profile editor beside UserConfig's tree: the speaker and variant names and the word lists
 * (DictConfig) of one UserConfig.Record. An edit marks the record modified and notifies the
 * change listeners; updateRecord later writes the edits into the record's profile.
 */
public class UserDisplay extends JPanel {

	private transient ChangeEvent changeEvent_;

	private DictConfig dictConfig_;

	private boolean loading_;

	private boolean modified_;

	private JTextField name_;

	private UserConfig.Record record_;

	private JTextField variant_;

	public UserDisplay(SpeakerManager speakerManager) {
		super(new BorderLayout());
		name_ = new JTextField(20);
		variant_ = new JTextField(20);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel(GUIRes
				.getLocalizedString("Title.UserConfig.Field.Name")));
		fields.add(name_);
		fields.add(new JLabel(GUIRes
				.getLocalizedString("Title.UserConfig.Field.Variant")));
		fields.add(variant_);
		dictConfig_ = new DictConfig(speakerManager.getRecognizer());
		add(fields, BorderLayout.NORTH);
		add(dictConfig_, BorderLayout.CENTER);
		DocumentListener dl = new DocumentListener() {
			public void changedUpdate(DocumentEvent de) {
				edited();
			}

			public void insertUpdate(DocumentEvent de) {
				edited();
			}

			public void removeUpdate(DocumentEvent de) {
				edited();
			}
		};
		name_.getDocument().addDocumentListener(dl);
		variant_.getDocument().addDocumentListener(dl);
		dictConfig_.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				edited();
			}
		});
		setRecord(null);
	}

	/**
	 * Changes made while a record is being loaded are not edits.
	 */
	private void edited() {
		if (loading_ || (record_ == null)) {
			return;
		}
		modified_ = true;
		record_.setModified(true);
		fireStateChanged();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent_ == null) {
					changeEvent_ = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent_);
			}
		}
	}

	public UserConfig.Record getRecord() {
		return record_;
	}

	/**
	 * True while the display holds edits that updateRecord has not written yet.
	 */
	public boolean isModified() {
		return modified_;
	}

	/**
	 * Shows the record's profile, dropping any edits not yet written; null empties and disables
	 * the display.
	 */
	public void setRecord(UserConfig.Record record) {
		loading_ = true;
		try {
			record_ = record;
			modified_ = false;
			if (record == null) {
				name_.setText("");
				variant_.setText("");
				dictConfig_.clear();
			} else {
				DbUserProfile profile = record.getProfile();
				name_.setText(profile.getSpeakerName());
				variant_.setText(profile.getVariantName());
				dictConfig_.init(profile);
			}
			name_.setEnabled(record != null);
			variant_.setEnabled(record != null);
		} finally {
			loading_ = false;
		}
	}

	public void updateRecord() {
		if ((record_ == null) || !modified_) {
			return;
		}
		DbUserProfile profile = record_.getProfile();
		profile.setSpeakerName(name_.getText().trim());
		profile.setVariantName(variant_.getText().trim());
		dictConfig_.updateRecord(profile);
		modified_ = false;
	}
}
