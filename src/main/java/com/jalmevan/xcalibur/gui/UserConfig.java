/*
 * Swing panel for managing speaker profiles: a tree of groups and speakers on the left, an editor
 * for the selected profile on the right, and a one-line status bar below. Each tree node holds a
 * Record that pairs a DbUserProfile with a modified flag; the editor pushes its edits into that
 * Record, and the menu, popup and keyboard actions save, revert, copy, delete, create or activate
 * profiles through the SpeakerManager. Changes the manager reports come back through a single
 * SMListener, which moves them onto the Swing event thread and drops them while its hold count is
 * raised, so the panel's own operations, which update the tree themselves, are not applied twice.
 * A transient current node stands for a current speaker reported without a speaker object; save,
 * revert, delete and move all skip it.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.jalmevan.xcalibur.jsapi.SpeakerManager;
import com.jalmevan.xcalibur.jsapi.SpeakerManagerEvent;
import com.jalmevan.xcalibur.jsapi.SpeakerManagerListener;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.word.WordInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Locale;

import javax.speech.EngineModeDesc;
import javax.speech.Central;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.SpeakerProfile;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Records, tree nodes and profiles are matched by identity (==) rather than by key in most places,
 * so code that swaps a Record's profile object changes which comparisons succeed afterwards.
 */
public class UserConfig extends JPanel {

	/**
	 * True only while syncExternalChanges has its reload prompt open; both
	 * profileModifiedExternally and syncExternalChanges check it, so a burst of external-change
	 * events yields one prompt instead of a stack of them.
	 */
	private boolean externalSyncPending_;

	/**
	 * Created lazily by getSpeakerManagerListener; the same instance is registered with the
	 * manager and also serves as the lock that every hold-taking operation synchronizes on.
	 */
	private SMListener smListener_;

	/**
	 * Written only through showStatus, which substitutes a single space for null or empty text.
	 */
	private JLabel status_;

	private SpeakerManager speakerManager_;

	private UserTree userTree_;

	private UserDisplay userDisplay_;

	/**
	 * Builds the split view, then wires tree selection, popup, double-click and editor-change
	 * handling; listener registration with the manager is left to addNotify.
	 */
	public UserConfig(SpeakerManager speakerManager) {
		super(new BorderLayout());
		this.speakerManager_ = speakerManager;
		userTree_ = new UserTree(speakerManager_, 150, 20);
		userDisplay_ = new UserDisplay(speakerManager_);
		status_ = new JLabel(" ", SwingConstants.LEFT);
		status_.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane sp0 = new JScrollPane(userTree_);
		final JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sp0,
				userDisplay_);
		// A proportional divider location only takes effect once the split pane has a size, so it
		// is deferred until after the first layout pass has been queued.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				sp.setDividerLocation(0.3);
			}
		});
		add(sp, BorderLayout.CENTER);
		add(status_, BorderLayout.SOUTH);
		// Must run after userTree_ and userDisplay_ are assigned, because every NodeAction
		// constructor registers on the tree and every ProfileAction constructor registers on the
		// editor.
		initActions();
		userTree_.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent tse) {
				treeSelectionUpdated(getUserTree().getSelectedNode());
			}
		});
		userTree_.addMouseListener(new MouseAdapter() {
			// Called from both press and release because platforms differ in which of the two
			// reports isPopupTrigger; the node nearest the click is selected first so the menu's
			// actions act on it, and a click far from any node clears the selection and shows no
			// menu.
			private void checkPopup(MouseEvent tme) {
				if (tme.isPopupTrigger()) {
					UserTree.Node node = getUserTree()
							.selectClosestNodeForLocation(tme.getX(),
									tme.getY());
					if (node == null) {
						getUserTree().clearSelection();
					} else {
						getContextMenu().show(tme.getComponent(), tme.getX(),
								tme.getY());
					}
				}
			}

			// A left double-click activates the selected speaker; treeNodeActionPerformed ignores
			// groups and an empty selection.
			public void mouseClicked(MouseEvent tme) {
				if (SwingUtilities.isLeftMouseButton(tme)
						&& tme.getClickCount() == 2) {
					treeNodeActionPerformed(getUserTree().getSelectedNode());
				}
			}

			public void mousePressed(MouseEvent tme) {
				checkPopup(tme);
			}

			public void mouseReleased(MouseEvent tme) {
				checkPopup(tme);
			}
		});
		// Fires on every editor change; a change while nothing is shown (null record) is ignored.
		userDisplay_.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				Record record = getUserDisplay().getRecord();
				if (record != null) {
					displayUpdated(record);
				}
			}
		});
	}

	/**
	 * Recursive worker for deleteProfile, which already holds the listener and a hold, so manager
	 * events caused here are dropped and the tree is edited directly. If the node is the current
	 * one, the current speaker is cleared, the recognizer committed and a fresh transient current
	 * node placed under the root before anything is deleted.
	 */
	private void deleteProfileInternal(UserTree.Node node) {
		if (node == getUserTree().getCurrentNode()) {
			boolean dummyCurrent = getUserTree().isCurrentNodeTransient();
			speakerManager_.setCurrentSpeaker(null);
			try {
				speakerManager_.getRecognizer().commitChanges();
			} catch (GrammarException ge) {
				GUIRes.showError(UserConfig.this, ge.toString());
			}
			getUserTree().addTransientCurrentNode(null, getUserTree().getRootNode());
			// The transient current node has no stored speaker behind it, so after resetting there
			// is nothing left to delete; this case can arise only through recursion from a group
			// that contains it.
			if (dummyCurrent) {
				return;
			}
		}
		if (node.isGroup()) {
			// Children are removed last-first so that removing one does not shift the index of
			// those still to be visited; all descendants are gone before the group itself is
			// deleted.
			for (int i = node.getChildCount() - 1; i >= 0; --i) {
				deleteProfileInternal(node.getChildNode(i));
			}
		}
		String id = node.getRecord().getProfile().getKey();
		SpeakerProfile speaker = speakerManager_.getProfile(id);
		if (speaker == null) {
			throw new IllegalArgumentException("Unknown speaker: " + id);
		}
		speakerManager_.deleteSpeaker(speaker);
		getUserTree().removeNode(node);
	}

	private SMListener getSpeakerManagerListener() {
		if (smListener_ == null) {
			smListener_ = new SMListener();
		}
		return smListener_;
	}

	/**
	 * Runs after speakerChanged has replaced the node's profile with the manager's copy, while
	 * oldProfile is the locally edited one captured by modifiedProfileActivated. On OK, the old
	 * profile's non-empty speaker and variant names, its new words and its word-activation
	 * removals and additions are replayed onto the new profile, and the node is marked modified.
	 */
	private void mergePreviousChanges(final UserTree.Node node,
			final DbUserProfile oldProfile) {
		String id = oldProfile.getKey();
		String prompt = GUIRes.formatLocalizedString(
				UserConfig.PROFILE_ACTIVATED_RESOURCE, new Object[] { id });
		String retain = GUIRes.formatLocalizedString(
				UserConfig.PROFILE_RESET_RESOURCE, new Object[] { id });
		String merge = GUIRes
				.getLocalizedString(UserConfig.MERGE_CHANGES_PROMPT_RESOURCE);
		int r = GUIRes.askOKCancel(UserConfig.this, new String[] { prompt,
				retain, merge });
		if (r == JOptionPane.OK_OPTION) {
			DbUserProfile profile = node.getRecord().getProfile();
			String name = oldProfile.getSpeakerName();
			if ((name != null) && (name.length() > 0)) {
				profile.setSpeakerName(name);
			}
			name = oldProfile.getVariantName();
			if ((name != null) && (name.length() > 0)) {
				profile.setVariantName(name);
			}
			WordInfo[] words = oldProfile.getNewWords();
			// Each word is rebuilt from its written and spoken forms rather than sharing the old
			// WordInfo object.
			for (int i = 0; i < words.length; ++i) {
				profile.newWord(new WordInfo(words[i].getWrittenForm(), words[i]
						.getSpokenForm()));
			}
			// Removals are replayed before additions, so a word present in both lists ends up
			// added.
			String[] activationWords = oldProfile.getWordActivation(null).getRemovedWords();
			for (int i = 0; i < activationWords.length; ++i) {
				profile.getWordActivation(null).removeWord(activationWords[i]);
			}
			activationWords = oldProfile.getWordActivation(null).getAddedWords();
			for (int i = 0; i < activationWords.length; ++i) {
				profile.getWordActivation(null).addWord(activationWords[i]);
			}
			node.getRecord().setModified(true);
			nodeChanged(node);
			// The merged profile is the current speaker's, so the manager is told; the hold makes
			// the manager's resulting update event be dropped instead of flagging the node a
			// second time.
			if (node == getUserTree().getCurrentNode()) {
				SMListener l = getSpeakerManagerListener();
				synchronized (l) {
					l.beginHold();
					try {
						speakerManager_.currentRecordChanged();
					} finally {
						l.endHold();
					}
				}
			}
		}
	}

	/**
	 * The profile is captured now, before the caller replaces it, and the merge prompt is deferred
	 * so it runs after that replacement has happened.
	 */
	private void modifiedProfileActivated(final UserTree.Node node) {
		final DbUserProfile oldProfile = node.getRecord().getProfile();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mergePreviousChanges(node, oldProfile);
			}
		});
	}

	/**
	 * Refreshes every view of one node: the editor if it shows this record, the commit action if
	 * this is the current node, and the tree's rendering.
	 */
	private void nodeChanged(UserTree.Node node) {
		Record record = node.getRecord();
		if (record == getUserDisplay().getRecord()) {
			getUserDisplay().setRecord(record);
		}
		if (record == getUserTree().getCurrentNode().getRecord()) {
			((ProfileAction) commitCurrentProfileAction_).update();
		}
		getUserTree().nodeChanged(node);
	}

	/**
	 * Defers the reload prompt to a later event-thread task; while a prompt is already open the
	 * request is dropped.
	 */
	private void profileModifiedExternally(final UserTree.Node node) {
		if (!externalSyncPending_) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					syncExternalChanges(node);
				}
			});
		}
	}

	/**
	 * Tells the user that edits to the temporary profile are being thrown away and offers to copy
	 * them into a new stored profile first.
	 */
	private void saveTransientChanges(final UserTree.Node node) {
		String id = node.getRecord().getProfile().getKey();
		String notice = GUIRes.formatLocalizedString(
				UserConfig.TEMPORARY_PROFILE_DISCARDED_RESOURCE,
				new Object[] { id });
		String prompt = GUIRes
				.formatLocalizedString(UserConfig.COPY_PROFILE_PROMPT_RESOURCE,
						new Object[] { id });
		int r = GUIRes.askOKCancel(UserConfig.this, new String[] { notice,
				prompt });
		if (r == JOptionPane.OK_OPTION) {
			copyTransientProfile(node);
		}
	}

	/**
	 * Asks whether to reload a profile changed outside this panel. On OK the record gets the
	 * manager's current profile object and loses its modified flag. On cancel an unmodified record
	 * is marked modified, which enables save and revert so the local version can still be stored
	 * or dropped. The finally block clears the guard even if the lookup throws.
	 */
	private void syncExternalChanges(UserTree.Node node) {
		if (externalSyncPending_) {
			return;
		}
		try {
			externalSyncPending_ = true;
			Record record = node.getRecord();
			String id = record.getProfile().getKey();
			String notice = GUIRes.formatLocalizedString(
					UserConfig.PROFILE_MODIFIED_EXTERNALLY_RESOURCE,
					new Object[] { id });
			String prompt = GUIRes.formatLocalizedString(
					UserConfig.RELOAD_PROFILE_PROMPT_RESOURCE,
					new Object[] { id });
			int r = GUIRes.askOKCancel(UserConfig.this, new String[] { notice,
					prompt });
			if (r == JOptionPane.OK_OPTION) {
				DbUserProfile profile;
				// The current node is read through the current speaker rather than by key, which
				// also covers a transient current node whose key may not name a stored speaker.
				if (node == getUserTree().getCurrentNode()) {
					profile = speakerManager_.getRecordFor(speakerManager_
							.getCurrentSpeaker());
				} else {
					SpeakerProfile speaker = speakerManager_.getProfile(id);
					if (speaker == null) {
						throw new IllegalArgumentException("Unknown speaker: "
								+ id);
					}
					profile = speakerManager_.getRecordFor(speaker);
				}
				record.setProfile(profile);
				record.setModified(false);
				nodeChanged(node);
				String mesg = GUIRes.formatLocalizedString(
						UserConfig.PROFILE_RELOADED_RESOURCE,
						new Object[] { id });
				showStatus(mesg);
			} else if (!record.isModified()) {
				record.setModified(true);
				nodeChanged(node);
			}
		} finally {
			externalSyncPending_ = false;
		}
	}

	/**
	 * Deferred so the save-as-copy prompt appears after the speaker change that discarded the
	 * transient profile has finished updating the tree.
	 */
	private void transientProfileDiscarded(final UserTree.Node node) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				saveTransientChanges(node);
			}
		});
	}

	/**
	 * Pushes the editor's unsaved edits into record, but only when record is the one on display
	 * and the editor reports changes; otherwise it does nothing. When the record's profile is the
	 * very object the manager holds for the current speaker, the manager is notified under a hold
	 * so its echoing update event is dropped.
	 */
	private void updateRecord(Record record) {
		if ((record == getUserDisplay().getRecord())
				&& getUserDisplay().isModified()) {
			getUserDisplay().updateRecord();
			if (record.getProfile() == speakerManager_
					.getRecordFor(speakerManager_.getCurrentSpeaker())) {
				SMListener l = getSpeakerManagerListener();
				synchronized (l) {
					l.beginHold();
					try {
						speakerManager_.currentRecordChanged();
					} finally {
						l.endHold();
					}
				}
			}
		}
	}

	/**
	 * The manager listener is registered only while the panel is displayable, so a panel that is
	 * removed from its window stops receiving manager events.
	 */
	public void addNotify() {
		super.addNotify();
		speakerManager_.addListener(getSpeakerManagerListener());
	}

	/**
	 * Checks run in order: empty, then the reserved ids ROOT_PROFILE_ID and TEMPORARY_PROFILE_ID,
	 * then an id the manager already knows; the first failure is shown as an error and false
	 * returned. For example "__tmp" fails as reserved before the duplicate lookup is made. Callers
	 * trim the text first.
	 */
	protected boolean checkProfileId(String id) {
		String err;
		if (id.length() == 0) {
			err = GUIRes.getLocalizedString(UserConfig.EMPTY_ID_RESOURCE);
		} else if (id.equals(TEMPORARY_PROFILE_ID) || id.equals(ROOT_PROFILE_ID)) {
			err = GUIRes.formatLocalizedString(RESERVED_ID_RESOURCE,
					new Object[] { id });
		} else if (speakerManager_.getProfile(id) != null) {
			err = GUIRes.formatLocalizedString(DUPLICATE_ID_RESOURCE,
					new Object[] { id });
		} else {
			return true;
		}
		GUIRes.showError(UserConfig.this, err);
		return false;
	}

	/**
	 * Walks the tree in preorder, so a group is asked about before its members. Each modified node
	 * other than the transient current one is selected, so the editor shows it, and the user
	 * chooses: Yes saves, No leaves it unsaved, anything else (including closing the dialog)
	 * returns false and aborts the close. A failed save still moves on to the next node.
	 */
	protected boolean cleanUpBeforeClosing() {
		Enumeration enum0 = getUserTree().getRootNode().preorderEnumeration();
		while (enum0.hasMoreElements()) {
			UserTree.Node node = (UserTree.Node) enum0.nextElement();
			if (((node == getUserTree().getCurrentNode()) && getUserTree()
					.isCurrentNodeTransient())
					|| !node.getRecord().isModified()) {
				continue;
			}
			getUserTree().setSelectedNode(node);
			String id = node.getRecord().getProfile().getKey();
			String warning = GUIRes.formatLocalizedString(
					UserConfig.PROFILE_MODIFIED_RESOURCE, new Object[] { id });
			String prompt = GUIRes.formatLocalizedString(
					UserConfig.SAVE_PROFILE_PROMPT_RESOURCE,
					new Object[] { id });
			int r = GUIRes.askYesNoCancel(UserConfig.this, new String[] {
					warning, prompt });
			switch (r) {
				case JOptionPane.YES_OPTION:
					saveProfile(node);
					continue;

				case JOptionPane.NO_OPTION:
					continue;

				case JOptionPane.CANCEL_OPTION:
				case 3:
				default:
					return false;
			}
		}
		return true;
	}

	/**
	 * Applies the current speaker's edited profile to the recognizer without storing it. It does
	 * nothing unless the record is modified and its profile is the current speaker's object. The
	 * record stays marked modified afterwards; only save, revert and reload clear it.
	 */
	protected void commitCurrentProfile(Record record) {
		if (!record.isModified()) {
			return;
		}
		if (record.getProfile() !=
			speakerManager_.getRecordFor(speakerManager_.getCurrentSpeaker())) {
			return;
		}
		SMListener l = getSpeakerManagerListener();
		// The hold nests: updateRecord takes the same lock again (reentrant) and raises the count
		// once more, so the count goes 0, 1, 2, 1, 0 and events fired in between are dropped.
		synchronized (l) {
			Util.beginBusy(UserConfig.this);
			l.beginHold();
			try {
				updateRecord(record);
				speakerManager_.getRecognizer().commitChanges();
				showStatus(GUIRes
						.getLocalizedString(CURRENT_PROFILE_COMMITTED_RESOURCE));
			} catch (Exception e) {
				e.printStackTrace();
				GUIRes.showError(UserConfig.this, e.toString());
			} finally {
				l.endHold();
				Util.endBusy(UserConfig.this);
			}
		}
	}

	/**
	 * Creates profile id under parent and fills it from source; returns null when parent is
	 * missing or not a group. With dictOnly only the added words and word-activation changes are
	 * copied, and the new profile is marked modified only if one of those lists was non-empty;
	 * otherwise a full copy of the profile is rekeyed and reparented. A modified result is saved
	 * at once, and the new node is returned.
	 */
	protected UserTree.Node copyProfile(UserTree.Node source, String id,
			UserTree.Node parent, boolean dictOnly) {
		if ((parent == null) || !parent.isGroup()) {
			return null;
		}
		UserTree.Node nnode = createNewProfile(id, parent, source.isGroup());
		// Pending editor edits to the source are pushed first so the copy includes them.
		updateRecord(source.getRecord());
		DbUserProfile profile = source.getRecord().getProfile();
		Record dest = nnode.getRecord();
		if (dictOnly) {
			DbUserProfile nprofile = dest.getProfile();
			WordInfo[] words = profile.getNewWords();
			if (words.length != 0) {
				for (int i = 0; i < words.length; ++i) {
					nprofile.newWord(new WordInfo(words[i].getWrittenForm(),
							words[i].getSpokenForm()));
				}
				dest.setModified(true);
			}
			String[] a = profile.getWordActivation(null).getRemovedWords();
			if (a.length != 0) {
				for (int i = 0; i < a.length; ++i) {
					nprofile.getWordActivation(null).removeWord(a[i]);
				}
				dest.setModified(true);
			}
			a = profile.getWordActivation(null).getAddedWords();
			if (a.length != 0) {
				for (int i = 0; i < a.length; ++i) {
					nprofile.getWordActivation(null).addWord(a[i]);
				}
				dest.setModified(true);
			}
		} else {
			// The copy takes the new key and parent group and is always marked as a non-group.
			DbUserProfile nprofile = (DbUserProfile) profile.copy();
			nprofile.setKey(id);
			nprofile.setGroup(false);
			nprofile.setParentGroup(parent.getRecord().getProfile().getKey());
			dest.setProfile(nprofile);
			dest.setModified(true);
		}
		if (dest.isModified()) {
			saveProfile(nnode);
		}
		showStatus(GUIRes.formatLocalizedString(UserConfig.PROFILE_COPIED_RESOURCE,
						new Object[] { profile.getKey(), id }));
		return nnode;
	}

	/**
	 * Offers to copy the transient profile into its own parent group, or the root when that group
	 * is unset or not in the tree; a preset parent means the copy dialog does not show the group
	 * chooser.
	 */
	protected void copyTransientProfile(UserTree.Node node) {
		String pid = node.getRecord().getProfile().getParentGroup();
		UserTree.Node parentNode = null;
		if (pid != null) {
			parentNode = getUserTree().getNode(pid);
		}
		showCopyProfileDialog(node, parentNode == null ? getUserTree()
				.getRootNode() : parentNode);
	}

	/**
	 * Closing is left to the window listener (DO_NOTHING_ON_CLOSE), so the window is only disposed
	 * once cleanUpBeforeClosing has resolved every unsaved profile.
	 */
	public JFrame createFrame() {
		JFrame frame = new JFrame(GUIRes.getLocalizedString(TITLE_RESOURCE));
		frame.setContentPane(this);
		frame.setJMenuBar(createMenuBar());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wve) {
				if (cleanUpBeforeClosing()) {
					Window f = wve.getWindow();
					f.setVisible(false);
					f.dispose();
				}
			}
		});
		frame.pack();
		return frame;
	}

	/**
	 * The Edit menu lists the profile actions in getProfileActions order; the File menu holds only
	 * the close action.
	 */
	protected JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();
		JMenu menu = new JMenu(GUIRes.getLocalizedString("Menu.File"));
		mb.add(menu);
		Util.addMenuItem(menu, getCloseAction());
		menu = new JMenu(GUIRes.getLocalizedString("Menu.Edit"));
		mb.add(menu);
		Action[] a = getProfileActions();
		for (int i = 0; i < a.length; ++i) {
			Util.addMenuItem(menu, a[i]);
		}
		return mb;
	}

	/**
	 * Creates a speaker or group under parent and returns its new tree node; parent must be a
	 * group and known to the manager. The manager's events are held off, so the node is added here
	 * through speakerCreated rather than by the listener. The new profile is saved straight away;
	 * a failed save is reported but the node is still returned and the created message still
	 * shown.
	 */
	protected UserTree.Node createNewProfile(String id, UserTree.Node parent,
			boolean isGroup) {
		if (!parent.isGroup()) {
			throw new IllegalArgumentException("Parent node must be a group");
		}
		SMListener l = getSpeakerManagerListener();
		synchronized (l) {
			Util.beginBusy(UserConfig.this);
			l.beginHold();
			try {
				String pid = parent.getRecord().getProfile().getKey();
				SpeakerProfile pp = speakerManager_.getProfile(pid);
				if (pp == null) {
					throw new RuntimeException("Unknown parent group: " + pid);
				}
				// The id is used both as the profile id and as its name.
				SpeakerProfile nsp = new SpeakerProfile(id, id, null);
				nsp = speakerManager_.newSpeakerProfile(nsp, pp, isGroup);
				UserTree.Node node = speakerCreated(nsp);
				DbUserProfile nprofile = speakerManager_.getRecordFor(nsp);
				Record nr = new Record(nprofile);
				try {
					speakerManager_.saveRecord(nsp, nr.getProfile());
				} catch (Exception e) {
					e.printStackTrace();
					String mesg = GUIRes.formatLocalizedString(
							UserConfig.SAVE_FAILED_RESOURCE,
							new Object[] { id });
					GUIRes.showError(UserConfig.this, new String[] { mesg,
							e.toString() });
				}
				String mesg = GUIRes.formatLocalizedString(
						isGroup ? GROUP_CREATED_RESOURCE
								: SPEAKER_CREATED_RESOURCE, new Object[] { id,
								pid });
				showStatus(mesg);
				return node;
			} finally {
				l.endHold();
				Util.endBusy(UserConfig.this);
			}
		}
	}

	/**
	 * Deletes a node and, for a group, everything under it; the root and the transient current
	 * node are left alone. The hold keeps the manager's delete events from removing nodes a second
	 * time.
	 */
	protected void deleteProfile(UserTree.Node node) {
		if (node.isRoot()) {
			return;
		}
		if ((node == getUserTree().getCurrentNode())
				&& getUserTree().isCurrentNodeTransient()) {
			return;
		}
		SMListener l = getSpeakerManagerListener();
		synchronized (l) {
			Util.beginBusy(UserConfig.this);
			l.beginHold();
			try {
				boolean isGroup = node.isGroup();
				deleteProfileInternal(node);
				// The key is read from the removed node's record, which is still held after the
				// node leaves the tree.
				String mesg = GUIRes.formatLocalizedString(
						isGroup ? GROUP_DELETED_RESOURCE
								: SPEAKER_DELETED_RESOURCE, new Object[] { node
								.getRecord().getProfile().getKey() });
				showStatus(mesg);
			} finally {
				l.endHold();
				Util.endBusy(UserConfig.this);
			}
		}
	}

	/**
	 * Called on each editor change: repaints the node at once, then pushes the edits into the
	 * record in a later task, after the editor has finished processing the change. A record with
	 * no tree node is an error.
	 */
	protected void displayUpdated(Record record) {
		hideStatus();
		UserTree.Node node = getUserTree().getNodeFor(record);
		if (node == null) {
			throw new RuntimeException("Can't find node for record "
					+ record.getProfile().getKey());
		}
		getUserTree().nodeChanged(node);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (getUserDisplay().isModified()) {
					updateRecord(getUserDisplay().getRecord());
				}
			}
		});
	}

	private Action closeAction_;

	public Action getCloseAction() {
		return closeAction_;
	}

	/**
	 * A new popup is built for each request, so it reflects the actions' current enabled and
	 * selected state.
	 */
	public JPopupMenu getContextMenu() {
		Action a[] = getProfileActions();
		JPopupMenu pm = new JPopupMenu();
		for (int i = 0; i < a.length; ++i) {
			Util.addMenuItem(pm, a[i]);
		}
		return pm;
	}

	/**
	 * Reports two pixels more width than the layout computes.
	 */
	public Dimension getPreferredSize() {
		Dimension psize = super.getPreferredSize();
		return new Dimension(psize.width + 2, psize.height);
	}

	private Action toggleCurrentSpeakerAction_;

	private Action commitCurrentProfileAction_;

	private Action newProfileAction_;

	private Action copyProfileAction_;

	private Action deleteProfileAction_;

	private Action saveProfileAction_;

	private Action revertProfileAction_;

	/**
	 * The order here is the Edit menu and popup order; speakerChanged also walks this array to
	 * refresh actions.
	 */
	public Action[] getProfileActions() {
		return new Action[] { toggleCurrentSpeakerAction_,
				commitCurrentProfileAction_, newProfileAction_,
				copyProfileAction_, deleteProfileAction_,
				saveProfileAction_, revertProfileAction_ };
	}

	public SpeakerManager getSpeakerManager() {
		return speakerManager_;
	}

	/**
	 * Unlike UserTree.getNodeFor, this throws instead of returning null.
	 */
	protected UserTree.Node getTreeNodeFor(Record record) {
		UserTree.Node node = getUserTree().getNodeFor(record);
		if (node == null) {
			throw new IllegalArgumentException("Can't find tree node for record "
					+ record);
		}
		return node;
	}

	public UserDisplay getUserDisplay() {
		return userDisplay_;
	}

	public UserTree getUserTree() {
		return userTree_;
	}

	protected void hideStatus() {
		showStatus(null);
	}

	/**
	 * Builds every action; NodeAction and ProfileAction subclasses derive their enabled state from
	 * the selected node, while close and new profile are plain actions that are enabled regardless
	 * of selection.
	 */
	protected void initActions() {
		closeAction_ = new AbstractAction(GUIRes
				.getLocalizedString("Menu.File.Close")) {
			public void actionPerformed(ActionEvent ae) {
				Window f = SwingUtilities.windowForComponent(UserConfig.this);
				if ((f != null) && cleanUpBeforeClosing()) {
					f.setVisible(false);
					f.dispose();
				}
			}
		};
		// Selectable, so it shows as checked when the selected node is the current one.
		toggleCurrentSpeakerAction_ = new NodeAction(
				GUIRes.getLocalizedString(TOGGLE_CURRENT_SPEAKER_MENU_RESOURCE),
				true) {
			public void actionPerformedFor(UserTree.Node node) {
				toggleCurrentSpeaker(node);
			}

			public boolean isEnabledFor(UserTree.Node node) {
				// With a stored current speaker the action is enabled for any node; with a
				// transient current node it is disabled for that node and for its parent group.
				if (!getUserTree().isCurrentNodeTransient()) {
					return true;
				}
				if (node == getUserTree().getCurrentNode()) {
					return false;
				}
				UserTree.Node nc = getUserTree().getCurrentNode();
				if (node == nc.getParent()) {
					return false;
				}
				if ((node == nc)
						&& (node.getParent() == getUserTree().getRootNode())) {
					return false;
				}
				return true;
			}

			public boolean isSelectedFor(UserTree.Node node) {
				return node == getUserTree().getCurrentNode();
			}
		};
		// Enabled only for a modified record belonging to the current node.
		commitCurrentProfileAction_ = new ProfileAction(GUIRes
				.getLocalizedString(COMMIT_CURRENT_PROFILE_MENU_RESOURCE)) {
			public void actionPerformedFor(Record record) {
				commitCurrentProfile(record);
			}

			public boolean isEnabledFor(Record record) {
				return record.isModified()
						&& (getTreeNodeFor(record) == getUserTree()
								.getCurrentNode());
			}
		};
		newProfileAction_ = new AbstractAction(GUIRes
				.getLocalizedString(NEW_PROFILE_MENU_RESOURCE)) {
			public void actionPerformed(ActionEvent ae) {
				showNewProfileDialog();
			}
		};
		copyProfileAction_ = new ProfileAction(GUIRes
				.getLocalizedString(COPY_PROFILE_MENU_RESOURCE)) {
			public void actionPerformedFor(Record record) {
				showCopyProfileDialog(record);
			}
		};
		// Disabled for the root, for the current node and for any node without a parent.
		deleteProfileAction_ = new NodeAction(GUIRes
				.getLocalizedString(DELETE_PROFILE_MENU_RESOURCE)) {
			public void actionPerformedFor(UserTree.Node node) {
				showDeleteProfileDialog(node.getRecord());
			}

			public boolean isEnabledFor(UserTree.Node node) {
				if (node.isRoot() || (node == getUserTree().getCurrentNode())) {
					return false;
				}
				return node.getParent() != null;
			}
		};
		// Save and revert share one rule: never on the transient current node, otherwise only
		// while the record is modified.
		saveProfileAction_ = new ProfileAction(GUIRes
				.getLocalizedString(SAVE_PROFILE_MENU_RESOURCE)) {
			public void actionPerformedFor(Record record) {
				showSaveProfileDialog(record);
			}

			public boolean isEnabledFor(Record record) {
				if ((getTreeNodeFor(record) == getUserTree().getCurrentNode())
						&& getUserTree().isCurrentNodeTransient()) {
					return false;
				}
				return record.isModified();
			}
		};
		revertProfileAction_ = new ProfileAction(GUIRes
				.getLocalizedString(REVERT_PROFILE_MENU_RESOURCE)) {
			public void actionPerformedFor(Record record) {
				showRevertProfileDialog(record);
			}

			public boolean isEnabledFor(Record record) {
				if ((getTreeNodeFor(record) == getUserTree().getCurrentNode())
						&& getUserTree().isCurrentNodeTransient()) {
					return false;
				}
				return record.isModified();
			}
		};
		// Menu mnemonics, followed by Ctrl shortcuts bound on this panel; the close action has a
		// mnemonic but no shortcut.
		Util.registerMnemonic(closeAction_, KeyEvent.VK_C);
		Util.registerMnemonic(toggleCurrentSpeakerAction_, KeyEvent.VK_K);
		Util.registerMnemonic(newProfileAction_, KeyEvent.VK_N);
		Util.registerMnemonic(copyProfileAction_, KeyEvent.VK_O);
		Util.registerMnemonic(saveProfileAction_, KeyEvent.VK_S);
		Util.registerMnemonic(revertProfileAction_, KeyEvent.VK_R);
		Util.registerMnemonic(deleteProfileAction_, KeyEvent.VK_D);
		Util.registerKeyboardAction(this, toggleCurrentSpeakerAction_,
				KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK));
		Util.registerKeyboardAction(this, newProfileAction_, KeyStroke
				.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		Util.registerKeyboardAction(this, copyProfileAction_, KeyStroke
				.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		Util.registerKeyboardAction(this, saveProfileAction_, KeyStroke
				.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		Util.registerKeyboardAction(this, revertProfileAction_, KeyStroke
				.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
		Util.registerKeyboardAction(this, deleteProfileAction_, KeyStroke
				.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
	}

	public boolean isOpaque() {
		return true;
	}

	/**
	 * Asks the manager to reparent node under parent. It returns silently when parent is not a
	 * group, is already the node's parent, or lies inside the node's own subtree (which would form
	 * a cycle), and for the transient current node. No hold is taken and the tree is not edited
	 * here, so it changes only through whatever event the manager then reports; speakerSaved moves
	 * a node whose stored parent group differs.
	 */
	protected void moveProfile(UserTree.Node node, UserTree.Node parent) {
		if ((parent == null) || !parent.isGroup() || (parent == node.getParent())) {
			return;
		}
		if ((node == getUserTree().getCurrentNode())
				&& getUserTree().isCurrentNodeTransient()) {
			return;
		}
		if (node.isNodeDescendant(parent)) {
			return;
		}
		String speakerId = node.getRecord().getProfile().getKey();
		SpeakerProfile speaker = speakerManager_.getProfile(speakerId);
		if (speaker == null) {
			throw new IllegalArgumentException("Unknown speaker: " + speakerId);
		}
		String groupId = parent.getRecord().getProfile().getKey();
		SpeakerProfile pspeaker = speakerManager_.getProfile(groupId);
		if (pspeaker == null) {
			throw new IllegalArgumentException("Unknown group: " + groupId);
		}
		speakerManager_.setParentGroup(speaker, pspeaker);
	}

	/**
	 * Unregisters before the superclass tears down the component, mirroring addNotify.
	 */
	public void removeNotify() {
		speakerManager_.removeListener(getSpeakerManagerListener());
		super.removeNotify();
	}

	/**
	 * Discards local edits. For the current speaker's profile the manager reverts the live speaker
	 * and the record takes its new profile object; for any other node the profile is re-read by
	 * id. The record is left unmodified, and save and revert are re-evaluated after the hold is
	 * released.
	 */
	protected void revertProfile(UserTree.Node node) {
		if ((node == getUserTree().getCurrentNode())
				&& getUserTree().isCurrentNodeTransient()) {
			return;
		}
		Record record = node.getRecord();
		SMListener l = getSpeakerManagerListener();
		SpeakerManager manager = speakerManager_;
		synchronized (l) {
			Util.beginBusy(UserConfig.this);
			l.beginHold();
			try {
				String id = record.getProfile().getKey();
				DbUserProfile profile;
				if (record.getProfile() == manager.getRecordFor(manager
						.getCurrentSpeaker())) {
					manager.revertCurrentSpeaker();
					profile = manager.getRecordFor(manager.getCurrentSpeaker());
				} else {
					SpeakerProfile speaker = manager.getProfile(id);
					if (speaker == null) {
						throw new RuntimeException("Can't find speaker with id="
								+ id);
					}
					profile = manager.getRecordFor(speaker);
				}
				record.setProfile(profile);
				record.setModified(false);
				nodeChanged(node);
				String mesg = GUIRes.formatLocalizedString(
						PROFILE_REVERTED_RESOURCE, new Object[] { id });
				showStatus(mesg);
			} finally {
				l.endHold();
				Util.endBusy(UserConfig.this);
			}
		}
		((ProfileAction) revertProfileAction_).update();
		((ProfileAction) saveProfileAction_).update();
	}

	/**
	 * Stores a modified record; the transient current node and unmodified records are skipped.
	 * Editor edits are pushed in first, the profile's speaker and variant names are copied onto
	 * the manager's speaker object, and then the record is saved. The modified flag is cleared
	 * only on success; a failure is shown with the exception text and leaves the record modified.
	 */
	protected void saveProfile(UserTree.Node node) {
		if ((node == getUserTree().getCurrentNode())
				&& getUserTree().isCurrentNodeTransient()) {
			return;
		}
		Record record = node.getRecord();
		if (!record.isModified()) {
			return;
		}
		SMListener l = getSpeakerManagerListener();
		synchronized (l) {
			Util.beginBusy(UserConfig.this);
			l.beginHold();
			// Read before the try so the failure message in the catch can name the profile.
			String id = record.getProfile().getKey();
			try {
				updateRecord(record);
				SpeakerProfile sp = speakerManager_.getProfile(id);
				if (sp == null) {
					throw new RuntimeException("Unknown speaker: " + id);
				}
				sp.setName(record.getProfile().getSpeakerName());
				sp.setVariant(record.getProfile().getVariantName());
				speakerManager_.saveRecord(sp, record.getProfile());
				record.setModified(false);
				nodeChanged(node);
				String mesg = GUIRes.formatLocalizedString(
						PROFILE_SAVED_RESOURCE, new Object[] { id });
				showStatus(mesg);
			} catch (Exception e) {
				e.printStackTrace();
				String mesg = GUIRes.formatLocalizedString(
						SAVE_FAILED_RESOURCE, new Object[] { id });
				GUIRes.showError(UserConfig.this, new String[] { mesg,
						e.toString() });
			} finally {
				l.endHold();
				Util.endBusy(UserConfig.this);
			}
		}
		((ProfileAction) revertProfileAction_).update();
		((ProfileAction) saveProfileAction_).update();
	}

	/**
	 * Copy from a record with no preset parent, so the group chooser may be shown.
	 */
	public void showCopyProfileDialog(Record record) {
		hideStatus();
		UserTree.Node snode = getTreeNodeFor(record);
		showCopyProfileDialog(snode, null);
	}

	/**
	 * Shows the copy dialog until it is cancelled or a copy is attempted; continue jumps back to
	 * the while test, which is always true, so an invalid id re-shows the dialog with the typed
	 * text intact. The dictionary-only box starts checked.
	 */
	protected void showCopyProfileDialog(UserTree.Node snode,
			UserTree.Node pnode) {
		JPanel idp = new JPanel(new BorderLayout(4, 0));
		idp.add(new JLabel(GUIRes
				.getLocalizedString("Title.UserConfig.Field.Id")),
				BorderLayout.WEST);
		JTextField id = new JTextField(10);
		id.addActionListener(Util.getDefaultButtonActivator());
		idp.add(id, BorderLayout.CENTER);
		JCheckBox dictOnly = new JCheckBox(GUIRes
				.getLocalizedString(COPY_DICT_ONLY_PROMPT_RESOURCE), true);
		Object[] msg = new Object[] { idp, dictOnly };
		String title = GUIRes.getLocalizedString(COPY_PROFILE_TITLE_RESOURCE);
		boolean ok;
		do {
			ok = GUIRes.showDialog(UserConfig.this, msg, title);
			if (!ok) {
				break;
			}
			String id2 = id.getText().trim();
			if (!checkProfileId(id2)) {
				continue;
			}
			// With no preset parent the root is used, unless the root has at least one group
			// child, in which case the user picks a group, starting from the source's parent;
			// cancelling the chooser abandons the copy.
			if (pnode == null) {
				pnode = getUserTree().getRootNode();
				boolean haveGroup = false;
				for (int i = 0; i < pnode.getChildCount(); ++i) {
					if (pnode.getChildNode(i).isGroup()) {
						haveGroup = true;
						break;
					}
				}
				if (haveGroup) {
					UserTree.GroupChooser gc = new UserTree.GroupChooser(
							getUserTree().getUserTreeModel());
					if (!snode.isRoot()) {
						gc.setSelectedGroup(snode.getParentNode());
					}
					pnode = gc.showDialog(UserConfig.this, GUIRes
							.getLocalizedString(GROUP_CHOOSER_TITLE_RESOURCE));
					if (pnode == null) {
						return;
					}
				}
			}
			Util.beginBusy(UserConfig.this);
			try {
				UserTree.Node dnode = copyProfile(snode, id2, pnode, dictOnly
						.isSelected());
				getUserTree().setSelectedNode(dnode);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				GUIRes.showError(UserConfig.this, e.toString());
				return;
			} finally {
				Util.endBusy(UserConfig.this);
			}
		} while (true);
	}

	/**
	 * Confirms and deletes the record's node; the root and the transient current node are silently
	 * ignored. The prompt differs for groups and speakers.
	 */
	public void showDeleteProfileDialog(Record record) {
		UserTree.Node node = getTreeNodeFor(record);
		if (node.isRoot()) {
			return;
		}
		if ((node == getUserTree().getCurrentNode())
				&& getUserTree().isCurrentNodeTransient()) {
			return;
		}
		hideStatus();
		String prompt = GUIRes.formatLocalizedString(
				node.isGroup() ? DELETE_GROUP_PROMPT_RESOURCE
						: DELETE_SPEAKER_PROMPT_RESOURCE, new Object[] { record
						.getProfile().getKey() });
		int r = GUIRes.askOKCancel(UserConfig.this, prompt);
		if (r != JOptionPane.OK_OPTION) {
			return;
		}
		deleteProfile(node);
	}

	/**
	 * Like the copy dialog, it loops until cancel or an attempt. The selected node is used as
	 * parent when it is a group; otherwise the root is used, or a chosen group when the root has
	 * any group children. Speaker is the default type.
	 */
	public void showNewProfileDialog() {
		JPanel idp = new JPanel(new BorderLayout(4, 0));
		idp.add(new JLabel(GUIRes
				.getLocalizedString("Title.UserConfig.Field.Id")),
				BorderLayout.WEST);
		JTextField id = new JTextField(10);
		id.addActionListener(Util.getDefaultButtonActivator());
		idp.add(id, BorderLayout.CENTER);
		JRadioButton isGroup = new JRadioButton(GUIRes
				.getLocalizedString(GROUP_LABEL_RESOURCE), false);
		JRadioButton isSpeaker = new JRadioButton(GUIRes
				.getLocalizedString(SPEAKER_LABEL_RESOURCE), true);
		ButtonGroup bg = new ButtonGroup();
		bg.add(isGroup);
		bg.add(isSpeaker);
		hideStatus();
		Object[] msg = new Object[] { idp, isGroup, isSpeaker };
		String title = GUIRes.getLocalizedString(NEW_PROFILE_TITLE_RESOURCE);
		boolean ok;
		do {
			ok = GUIRes.showDialog(UserConfig.this, msg, title);
			if (!ok) {
				break;
			}
			String id2 = id.getText().trim();
			if (!checkProfileId(id2)) {
				continue;
			}
			UserTree.Node pnode = getUserTree().getSelectedNode();
			if ((pnode == null) || !pnode.isGroup()) {
				pnode = getUserTree().getRootNode();
				boolean haveGroup = false;
				for (int i = 0; i < pnode.getChildCount(); ++i) {
					if (pnode.getChildNode(i).isGroup()) {
						haveGroup = true;
						break;
					}
				}
				if (haveGroup) {
					UserTree.GroupChooser gc = new UserTree.GroupChooser(
							getUserTree().getUserTreeModel());
					pnode = gc.showDialog(UserConfig.this, GUIRes
							.getLocalizedString(GROUP_CHOOSER_TITLE_RESOURCE));
					if (pnode == null) {
						return;
					}
				}
			}
			Util.beginBusy(UserConfig.this);
			try {
				UserTree.Node dnode = createNewProfile(id2, pnode, isGroup
						.isSelected());
				getUserTree().setSelectedNode(dnode);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				GUIRes.showError(UserConfig.this, e.toString());
				return;
			} finally {
				Util.endBusy(UserConfig.this);
			}
		} while (true);
	}

	/**
	 * Confirms, then reverts; ignored for the transient current node.
	 */
	public void showRevertProfileDialog(Record record) {
		UserTree.Node node = getTreeNodeFor(record);
		if (((node == getUserTree().getCurrentNode()) && getUserTree()
				.isCurrentNodeTransient())) {
			return;
		}
		hideStatus();
		String prompt = GUIRes.formatLocalizedString(
				REVERT_PROFILE_PROMPT_RESOURCE, new Object[] { record
						.getProfile().getKey() });
		int r = GUIRes.askOKCancel(UserConfig.this, prompt);
		if (r != JOptionPane.OK_OPTION) {
			return;
		}
		revertProfile(node);
	}

	/**
	 * Confirms, then saves; ignored for the transient current node.
	 */
	public void showSaveProfileDialog(Record record) {
		UserTree.Node node = getTreeNodeFor(record);
		if (((node == getUserTree().getCurrentNode()) && getUserTree()
				.isCurrentNodeTransient())) {
			return;
		}
		hideStatus();
		String prompt = GUIRes.formatLocalizedString(
				SAVE_PROFILE_PROMPT_RESOURCE, new Object[] { record
						.getProfile().getKey() });
		int r = GUIRes.askOKCancel(UserConfig.this, prompt);
		if (r != JOptionPane.OK_OPTION) {
			return;
		}
		saveProfile(node);
	}

	/**
	 * An empty JLabel collapses to zero height, so a single space keeps the status bar's height
	 * when it is cleared.
	 */
	protected void showStatus(String mesg) {
		status_.setText((mesg != null) && (mesg.length() != 0) ? mesg : " ");
	}

	/**
	 * Handles a change of current speaker. Unsaved edits to an outgoing transient profile trigger
	 * the deferred copy offer. A null speaker means the manager's current speaker has no speaker
	 * object; a transient node built from its profile is placed under that profile's parent group.
	 * Otherwise the node's record takes the manager's profile and becomes current; if it had local
	 * edits, those are first flushed and queued for the merge prompt, which must happen before the
	 * replacement on the following lines.
	 */
	protected void speakerChanged(SpeakerProfile speaker) {
		hideStatus();
		if (getUserTree().isCurrentNodeTransient()) {
			UserTree.Node currentNode = getUserTree().getCurrentNode();
			if (currentNode.getRecord().isModified()) {
				transientProfileDiscarded(currentNode);
			}
		}
		if (speaker == null) {
			DbUserProfile profile = speakerManager_.getRecordFor(speakerManager_
					.getCurrentSpeaker());
			String pid = profile.getParentGroup();
			if (pid == null) {
				throw new IllegalArgumentException("No parent for ghost profile");
			}
			UserTree.Node parentNode = getUserTree().getNode(pid);
			if (parentNode == null) {
				throw new IllegalArgumentException("Unknown parent ID: " + pid);
			}
			getUserTree().addTransientCurrentNode(
					new UserTree.Node(new Record(profile)), parentNode);
		} else {
			UserTree.Node node = getUserTree().getNode(speaker.getId());
			if (node == null) {
				throw new IllegalArgumentException("Unknown changed speaker: "
						+ speaker.getId());
			}
			Record record = node.getRecord();
			if (record.isModified()) {
				updateRecord(record);
				modifiedProfileActivated(node);
			}
			record.setProfile(speakerManager_.getRecordFor(speaker));
			record.setModified(false);
			nodeChanged(node);
			getUserTree().setCurrentNode(node);
		}
		// Every listed action except the plain new-profile action is a NodeAction, and each is
		// refreshed because the current node affects their enabled and checked state.
		Action[] actions = getProfileActions();
		for (int i = 0; i < actions.length; ++i) {
			if (actions[i] instanceof NodeAction) {
				((NodeAction) actions[i]).update();
			}
		}
	}

	/**
	 * Adds a tree node for a speaker the manager has created, under the node of its parent group;
	 * a missing or unknown parent group is an error. Also called directly by createNewProfile
	 * while events are held.
	 */
	protected UserTree.Node speakerCreated(SpeakerProfile speaker) {
		hideStatus();
		DbUserProfile nprofile = speakerManager_.getRecordFor(speaker);
		Record nrecord = new Record(nprofile);
		String pid = nrecord.getProfile().getParentGroup();
		if (pid == null) {
			throw new IllegalArgumentException("New speaker has no parent");
		}
		UserTree.Node parentNode = getUserTree().getNode(pid);
		if (parentNode == null) {
			throw new IllegalArgumentException("Unknown parent ID for new speaker: "
					+ pid);
		}
		UserTree.Node nnode = new UserTree.Node(nrecord);
		getUserTree().addNode(nnode, parentNode);
		return nnode;
	}

	/**
	 * Removes the node of a speaker deleted elsewhere; an unknown id is an error.
	 */
	protected void speakerDeleted(SpeakerProfile speaker) {
		hideStatus();
		UserTree.Node node = getUserTree().getNode(speaker.getId());
		if (node == null) {
			throw new IllegalArgumentException("Unknown deleted speaker: "
					+ speaker.getId());
		}
		getUserTree().removeNode(node);
	}

	/**
	 * A null speaker refers to the current node; either way the user is offered a reload.
	 */
	protected void speakerReverted(SpeakerProfile profile) {
		hideStatus();
		UserTree.Node node;
		if (profile != null) {
			node = getUserTree().getNode(profile.getId());
			if (node == null) {
				throw new IllegalArgumentException("Unknown reverted speaker: "
						+ profile.getId());
			}
		} else {
			node = getUserTree().getCurrentNode();
			if (node == null) {
				throw new IllegalArgumentException(
						"No current node for ghost profile");
			}
		}
		profileModifiedExternally(node);
	}

	/**
	 * A saved speaker with no node is treated as newly created. For an existing non-root node, a
	 * stored parent group that differs from the tree parent moves the node under that group. If
	 * the node's record holds a different profile object from the manager's, its parent group is
	 * updated too so both agree.
	 */
	protected void speakerSaved(SpeakerProfile profile) {
		hideStatus();
		UserTree.Node node = getUserTree().getNode(profile.getId());
		if (node == null) {
			speakerCreated(profile);
		} else if (!node.isRoot()) {
			DbUserProfile nprofile = speakerManager_.getRecordFor(profile);
			String pid = nprofile.getParentGroup();
			UserTree.Node parentNode = getUserTree().getNode(pid);
			if (parentNode == null) {
				throw new IllegalArgumentException("Unknown parent ID: " + pid);
			}
			if (parentNode != node.getParent()) {
				getUserTree().removeNode(node);
				getUserTree().addNode(node, parentNode);
				DbUserProfile oprofile = node.getRecord().getProfile();
				if (nprofile != oprofile) {
					oprofile.setParentGroup(pid);
				}
			}
		}
	}

	/**
	 * For the current node the record is marked modified, save and revert are enabled unless the
	 * node is transient, and the status bar reports the outside change. For any other node the
	 * user is offered a reload instead. A null speaker refers to the current node.
	 */
	protected void speakerUpdated(SpeakerProfile profile) {
		hideStatus();
		UserTree.Node node;
		if (profile != null) {
			node = getUserTree().getNode(profile.getId());
			if (node == null) {
				throw new IllegalArgumentException("Unknown updated speaker: "
						+ profile.getId());
			}
		} else {
			node = getUserTree().getCurrentNode();
			if (node == null) {
				throw new IllegalArgumentException(
						"No current node for ghost profile");
			}
		}
		if (node == getUserTree().getCurrentNode()) {
			node.getRecord().setModified(true);
			nodeChanged(node);
			if ((node != getUserTree().getCurrentNode())
					|| !getUserTree().isCurrentNodeTransient()) {
				revertProfileAction_.setEnabled(true);
				saveProfileAction_.setEnabled(true);
			}
			showStatus(GUIRes.formatLocalizedString(
					PROFILE_MODIFIED_EXTERNALLY_RESOURCE, new Object[] { node
							.getRecord().getProfile().getKey() }));
		} else {
			profileModifiedExternally(node);
		}
	}

	/**
	 * Makes node the current speaker, or clears the current speaker when node is the current tree
	 * node but not the active speaker. It returns immediately if node already is the active
	 * speaker. Unsaved edits to the outgoing node, and to an incoming non-group node, each need
	 * Yes (save) or No (revert) before switching; anything else cancels. No hold is taken, so the
	 * tree's current marker follows from the listener's speakerChanged handling.
	 */
	protected void toggleCurrentSpeaker(UserTree.Node node) {
		if ((speakerManager_.getCurrentSpeaker() != null)
				&& (node.getRecord().getProfile().getKey()
						.equals(speakerManager_.getCurrentSpeaker().getId()))) {
			return;
		}
		Record record = node.getRecord();
		UserTree.Node oldNode = getUserTree().getCurrentNode();
		if (!getUserTree().isCurrentNodeTransient()
				&& oldNode.getRecord().isModified()) {
			String oid = oldNode.getRecord().getProfile().getKey();
			if (oid != null) {
				String notice = GUIRes
						.formatLocalizedString(
								UserConfig.DEACTIVATING_SPEAKER_RESOURCE,
								new Object[] { oid });
				String prompt = GUIRes
						.formatLocalizedString(
								UserConfig.SAVE_PROFILE_PROMPT_RESOURCE,
								new Object[] { oid });
				int r = GUIRes.askYesNoCancel(UserConfig.this, new String[] {
						notice, prompt });
				switch (r) {
					case JOptionPane.YES_OPTION:
						saveProfile(oldNode);
						break;

					case JOptionPane.NO_OPTION:
						revertProfile(oldNode);
						break;

					default:
						return;
				}
			}
		}
		if (node != oldNode) {
			String key = record.getProfile().getKey();
			if (!node.isGroup() && record.isModified()) {
				String notice = GUIRes
						.formatLocalizedString(
								UserConfig.ACTIVATING_SPEAKER_RESOURCE,
								new Object[] { key });
				String prompt = GUIRes
						.formatLocalizedString(
								UserConfig.SAVE_PROFILE_PROMPT_RESOURCE,
								new Object[] { key });
				int r = GUIRes.askYesNoCancel(UserConfig.this, new String[] {
						notice, prompt });
				switch (r) {
					case JOptionPane.YES_OPTION:
						saveProfile(node);
						break;

					case JOptionPane.NO_OPTION:
						revertProfile(node);
						break;

					default:
						return;
				}
			}
			SpeakerProfile nspeaker = speakerManager_.getProfile(key);
			if (nspeaker == null) {
				throw new RuntimeException("Unknown speaker: " + key);
			}
			speakerManager_.setCurrentSpeaker(nspeaker);
		} else {
			// A transient node directly under the root is left as it is rather than cleared.
			if (getUserTree().isCurrentNodeTransient()
					&& (node.getParent() == getUserTree().getRootNode())) {
				return;
			}
			speakerManager_.setCurrentSpeaker(null);
		}
		// Runs after either branch so the recognizer picks up the new speaker.
		try {
			speakerManager_.getRecognizer().commitChanges();
		} catch (GrammarException e) {
			GUIRes.showError(UserConfig.this, e.toString());
		}
	}

	protected void treeNodeActionPerformed(UserTree.Node node) {
		hideStatus();
		if ((node == null) || node.isGroup()) {
			return;
		}
		toggleCurrentSpeaker(node);
	}

	/**
	 * Before the editor switches records, edits made to the previously shown record are pushed
	 * into it so they are not lost.
	 */
	protected void treeSelectionUpdated(UserTree.Node node) {
		hideStatus();
		Record record = (node != null) ? node.getRecord() : null;
		if (record != getUserDisplay().getRecord()) {
			updateRecord(getUserDisplay().getRecord());
			getUserDisplay().setRecord(record);
		}
	}

	/**
	 * Receives manager events, runs them on the event thread and forwards each to the panel unless
	 * a hold is active. Callers bracket their own manager calls with beginHold and endHold inside
	 * synchronized(this). Events raised synchronously on the event thread during a hold are
	 * dropped, not deferred. Events from other threads are queued and run after the current
	 * event-thread task, by which point a hold taken within that task has been released.
	 */
	private final class SMListener implements SpeakerManagerListener {

		/**
		 * Always queues, even when already on the event thread; the event methods call it only
		 * from other threads.
		 */
		private void invokeSwingSafe(Runnable r) {
			SwingUtilities.invokeLater(r);
		}

		void beginHold() {
			++holdCnt_;
		}

		/**
		 * Number of active holds; events are forwarded only when it is zero, and nested holds must
		 * be paired with as many endHold calls.
		 */
		private int holdCnt_;

		public void speakerChanged(SpeakerManagerEvent evt) {
			final SpeakerProfile profile = evt.getProfile();
			if (SwingUtilities.isEventDispatchThread()) {
				speakerChanged(profile);
			} else {
				invokeSwingSafe(new Runnable() {
					public void run() {
						speakerChanged(profile);
					}
				});
			}
		}

		/**
		 * Synchronized so the count check cannot interleave with a hold taken on the same lock.
		 */
		synchronized void speakerChanged(SpeakerProfile profile) {
			if (holdCnt_ == 0) {
				UserConfig.this.speakerChanged(profile);
			}
		}

		public void speakerCreated(SpeakerManagerEvent evt) {
			final SpeakerProfile profile = evt.getProfile();
			if (SwingUtilities.isEventDispatchThread()) {
				speakerCreated(profile);
			} else {
				invokeSwingSafe(new Runnable() {
					public void run() {
						speakerCreated(profile);
					}
				});
			}
		}

		synchronized void speakerCreated(SpeakerProfile profile) {
			if (holdCnt_ == 0) {
				UserConfig.this.speakerCreated(profile);
			}
		}

		public void speakerDeleted(SpeakerManagerEvent evt) {
			final SpeakerProfile profile = evt.getProfile();
			if (SwingUtilities.isEventDispatchThread()) {
				speakerDeleted(profile);
			} else {
				invokeSwingSafe(new Runnable() {
					public void run() {
						speakerDeleted(profile);
					}
				});
			}
		}

		synchronized void speakerDeleted(SpeakerProfile profile) {
			if (holdCnt_ == 0) {
				UserConfig.this.speakerDeleted(profile);
			}
		}

		public void speakerReverted(SpeakerManagerEvent evt) {
			final SpeakerProfile profile = evt.getProfile();
			if (SwingUtilities.isEventDispatchThread()) {
				speakerReverted(profile);
			} else {
				invokeSwingSafe(new Runnable() {
					public void run() {
						speakerReverted(profile);
					}
				});
			}
		}

		synchronized void speakerReverted(SpeakerProfile profile) {
			if (holdCnt_ == 0) {
				UserConfig.this.speakerReverted(profile);
			}
		}

		public void speakerSaved(SpeakerManagerEvent evt) {
			final SpeakerProfile profile = evt.getProfile();
			if (SwingUtilities.isEventDispatchThread()) {
				speakerSaved(profile);
			} else {
				invokeSwingSafe(new Runnable() {
					public void run() {
						speakerSaved(profile);
					}
				});
			}
		}

		synchronized void speakerSaved(SpeakerProfile profile) {
			if (holdCnt_ == 0) {
				UserConfig.this.speakerSaved(profile);
			}
		}

		public void speakerUpdated(SpeakerManagerEvent evt) {
			final SpeakerProfile profile = evt.getProfile();
			if (SwingUtilities.isEventDispatchThread()) {
				speakerUpdated(profile);
			} else {
				invokeSwingSafe(new Runnable() {
					public void run() {
						speakerUpdated(profile);
					}
				});
			}
		}

		synchronized void speakerUpdated(SpeakerProfile profile) {
			if (holdCnt_ == 0) {
				UserConfig.this.speakerUpdated(profile);
			}
		}

		/**
		 * Must follow every beginHold, which is why callers place it in a finally block.
		 */
		void endHold() {
			--holdCnt_;
		}
	}

	/**
	 * Resource keys are built from a category prefix plus this name; for example TITLE_RESOURCE is
	 * "Title." + "UserConfig." + "App", which gives "Title.UserConfig.App".
	 */
	public static final String RESOURCE_PREFIX = "UserConfig.";

	public static final String TITLE_RESOURCE_PREFIX = "Title."
			+ RESOURCE_PREFIX;

	public static final String TITLE_RESOURCE = TITLE_RESOURCE_PREFIX + "App";

	public static final String GROUP_LABEL_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "Type.Group";

	public static final String SPEAKER_LABEL_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "Type.Speaker";

	public static final String GROUP_CHOOSER_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "GroupChooser";

	public static final String NEW_PROFILE_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "NewProfile";

	public static final String COPY_PROFILE_TITLE_RESOURCE = TITLE_RESOURCE_PREFIX
			+ "CopyProfile";

	/**
	 * Menu keys take the form "Menu.UserConfig.Edit.NewProfile".
	 */
	public static final String MENU_RESOURCE_PREFIX = "Menu."
			+ RESOURCE_PREFIX;

	public static final String TOGGLE_CURRENT_SPEAKER_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.ToggleCurrentSpeaker";

	public static final String COMMIT_CURRENT_PROFILE_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.CommitCurrentProfile";

	public static final String NEW_PROFILE_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.NewProfile";

	public static final String COPY_PROFILE_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.CopyProfile";

	public static final String DELETE_PROFILE_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.DeleteProfile";

	public static final String SAVE_PROFILE_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.SaveProfile";

	public static final String REVERT_PROFILE_MENU_RESOURCE = MENU_RESOURCE_PREFIX
			+ "Edit.RevertProfile";

	/**
	 * Both ids are rejected by checkProfileId, so new or copied profiles cannot take them.
	 */
	public static final String ROOT_PROFILE_ID = "__root";

	public static final String TEMPORARY_PROFILE_ID = "__tmp";

	/**
	 * Prompt keys take the form "Prompt.UserConfig.SaveProfile".
	 */
	public static final String PROMPT_RESOURCE_PREFIX = "Prompt."
			+ RESOURCE_PREFIX;

	public static final String DELETE_GROUP_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "DeleteGroup";

	public static final String DELETE_SPEAKER_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "DeleteSpeaker";

	public static final String SAVE_PROFILE_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "SaveProfile";

	public static final String REVERT_PROFILE_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "RevertProfile";

	public static final String COPY_PROFILE_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "CopyProfile";

	public static final String RELOAD_PROFILE_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "ReloadProfile";

	public static final String COPY_DICT_ONLY_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "CopyDictOnly";

	public static final String MERGE_CHANGES_PROMPT_RESOURCE = PROMPT_RESOURCE_PREFIX
			+ "MergeChanges";

	/**
	 * Status and error keys take the form "Msg.UserConfig.ProfileSaved".
	 */
	public static final String MESSAGE_RESOURCE_PREFIX = "Msg." + RESOURCE_PREFIX;

	public static final String GROUP_CREATED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "GroupCreated";

	public static final String SPEAKER_CREATED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "SpeakerCreated";

	public static final String GROUP_DELETED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "GroupDeleted";

	public static final String SPEAKER_DELETED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "SpeakerDeleted";

	public static final String ACTIVATING_SPEAKER_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ActivatingSpeaker";

	public static final String DEACTIVATING_SPEAKER_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "DeactivatingSpeaker";

	public static final String PROFILE_ACTIVATED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileActivated";

	public static final String PROFILE_MODIFIED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileModified";

	public static final String PROFILE_MODIFIED_EXTERNALLY_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileModifiedExternally";

	public static final String PROFILE_RELOADED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileReloaded";

	public static final String PROFILE_SAVED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileSaved";

	public static final String PROFILE_REVERTED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileReverted";

	public static final String PROFILE_RESET_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileReset";

	public static final String PROFILE_COPIED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ProfileCopied";

	public static final String TEMPORARY_PROFILE_DISCARDED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "TemporaryProfileDiscarded";

	public static final String CURRENT_PROFILE_COMMITTED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "CurrentProfileCommitted";

	public static final String SAVE_FAILED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "SaveFailed";

	public static final String DROP_FAILED_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "DropFailed";

	public static final String EMPTY_ID_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "EmptyId";

	public static final String RESERVED_ID_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "ReservedId";

	public static final String DUPLICATE_ID_RESOURCE = MESSAGE_RESOURCE_PREFIX
			+ "DuplicateId";

	/**
	 * An action whose target is the tree's selected node: it re-evaluates its enabled (and, if
	 * selectable, selected) state on every selection change, starting with one update when
	 * constructed.
	 */
	public abstract class NodeAction extends Util.BaseAction implements
			TreeSelectionListener {

		public NodeAction(String name) {
			this(name, null, false);
		}

		public NodeAction(String name, Icon icon) {
			this(name, icon, false);
		}

		public NodeAction(String name, Icon icon, boolean selectable) {
			super(name, icon, selectable);
			update();
			getUserTree().addTreeSelectionListener(this);
		}

		public NodeAction(String name, boolean selectable) {
			this(name, null, selectable);
		}

		/**
		 * Checks enablement again at invocation, so a shortcut fired while the selection no longer
		 * qualifies does nothing.
		 */
		public final void actionPerformed(ActionEvent ae) {
			UserTree.Node node = getUserTree().getSelectedNode();
			if ((node != null) && isEnabledFor(node)) {
				actionPerformedFor(node);
			}
		}

		public abstract void actionPerformedFor(UserTree.Node node);

		public boolean isEnabledFor(UserTree.Node node) {
			return true;
		}

		public boolean isSelectedFor(UserTree.Node node) {
			return false;
		}

		public void update() {
			updateEnabled();
			if (isSelectable()) {
				updateSelected();
			}
		}

		protected void updateEnabled() {
			UserTree.Node node = getUserTree().getSelectedNode();
			setEnabled((node != null) && isEnabledFor(node));
		}

		protected void updateSelected() {
			UserTree.Node node = getUserTree().getSelectedNode();
			setSelected((node != null) && isSelectedFor(node));
		}

		public void valueChanged(TreeSelectionEvent tse) {
			update();
		}
	}

	/**
	 * Refines NodeAction to work on the selected node's Record. It also listens to the editor, so
	 * enablement that depends on the modified flag follows edits as they happen.
	 */
	public abstract class ProfileAction extends NodeAction implements ChangeListener {

		public ProfileAction(String name) {
			this(name, null, false);
		}

		public ProfileAction(String name, Icon icon) {
			this(name, icon, false);
		}

		public ProfileAction(String name, Icon icon, boolean selectable) {
			super(name, icon, selectable);
			getUserDisplay().addChangeListener(this);
		}

		public ProfileAction(String name, boolean selectable) {
			this(name, null, selectable);
		}

		public abstract void actionPerformedFor(Record record);

		/**
		 * Final bridges route node-based calls to the record-based overrides, so subclasses
		 * implement only the Record variants.
		 */
		public final void actionPerformedFor(UserTree.Node node) {
			Record record = node.getRecord();
			if (!isEnabledFor(record)) {
				return;
			}
			actionPerformedFor(record);
		}

		public boolean isEnabledFor(Record record) {
			return true;
		}

		public final boolean isEnabledFor(UserTree.Node node) {
			return isEnabledFor(node.getRecord());
		}

		public boolean isSelectedFor(Record record) {
			return false;
		}

		public final boolean isSelectedFor(UserTree.Node node) {
			return isSelectedFor(node.getRecord());
		}

		public void stateChanged(ChangeEvent ce) {
			update();
		}
	}

	/**
	 * Pairs a profile with a flag for unsaved local changes. The profile is never null, since both
	 * the constructor and setProfile reject null. The flag is set only by callers; nothing here
	 * sets it automatically.
	 */
	public static final class Record {

		private boolean modified_;

		private DbUserProfile profile_;

		public Record(DbUserProfile profile) {
			if (profile == null) {
				throw new IllegalArgumentException("Null profile");
			}
			profile_ = profile;
		}

		public DbUserProfile getProfile() {
			return profile_;
		}

		public boolean isModified() {
			return modified_;
		}

		public void setModified(boolean modified) {
			modified_ = modified;
		}

		public void setProfile(DbUserProfile profile) {
			if (profile == null) {
				throw new IllegalArgumentException("Null profile");
			}
			profile_ = profile;
		}

		/**
		 * Produces, for instance,
		 * "com.jalmevan.xcalibur.gui.UserConfig$Record[id=k,name=n,variant=v,modified]", with
		 * ",modified" only while the flag is set.
		 */
		public String toString() {
			StringBuilder buf = new StringBuilder(128);
			buf.append(Record.class.getName()).append('[').append("id=").append(
					getProfile().getKey()).append(',').append("name=").append(
					getProfile().getSpeakerName()).append(',').append(
					"variant=").append(getProfile().getVariantName());
			if (modified_) {
				buf.append(",modified]");
			} else {
				buf.append(']');
			}
			return buf.toString();
		}
	}

	/**
	 * Standalone launcher: uses the system look and feel, creates and allocates a JSAPI recognizer
	 * for the Japanese locale, and opens the panel on its speaker manager; any failure is printed
	 * and the process exits with status -1.
	 */
	public static void main(String arg[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			EngineModeDesc emd = new EngineModeDesc(Locale.JAPAN);
			Recognizer engine = (Recognizer) Central
					.createRecognizer(emd);
			engine.allocate();
			SpeakerManager speakerManager = (SpeakerManager) engine.getSpeakerManager();
			new UserConfig(speakerManager).createFrame().show();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(-1);
		}
	}

	private static final int RECORD_UPDATE_DELAY = 10000;

}
