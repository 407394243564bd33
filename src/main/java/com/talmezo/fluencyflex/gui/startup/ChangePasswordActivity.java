/*
 * Lets the user change their password. Each of the three password fields reports edits back to
 * this activity, so the menu action is enabled only while all three hold text.
 * initiateChangePassword validates the fields before ChangePasswordTask calls
 * LoginManager.changePassword off the main thread. On resume, a biometric prompt is started when
 * touch ID is allowed, and authenticationSuccessFul fills the old password from the last saved
 * login persona. After a successful change on API 23 and up, the new password is encrypted and
 * stored with its IV under the key from getUserNameKey, and the persona is saved again; a failed
 * change opens a support dialog once the call-phone permission result arrives.
 */
package com.talmezo.fluencyflex.gui.startup;


import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.LoginPersona;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.UnauthenticatedActivity;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.Subscription;
import rx.functions.Action1;

@UnauthenticatedActivity
public class ChangePasswordActivity extends HandleBackgroundingActivity implements TextWatcher {
    /**
     * Intent extra key; doInBackground reads it as a boolean defaulting to false and passes it to
     * changePassword as the internal-change flag.
     */
    public static final String INTERNAL_CHANGE = "change_password_internal";
    private static final Logger logger = LoggerFactory.getLogger(ChangePasswordActivity.class.getSimpleName());
    private TextView hintTextView;
    private EditText oldPasswordText;
    private EditText newPasswordText;
    private EditText newRepeatPasswordText;
    private MenuItem menuItemChangeBtn;
    /**
     * Field initializers run in the constructor, before onCreate injects loginManager, so this
     * user comes from the static delegate; it is only passed to the failure dialog.
     */
    private User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
    /**
     * Recomputed on every onResume from the stored preference and the user's AllowUseOfTouchId
     * setting.
     */
    private boolean touchIdEnabled = false;
    private FingerprintHandler fingerprintHandler = null;
    private BiometricPrompt biometricPrompt = null;
    private BiometricPrompt.PromptInfo promptInfo;
    private BiometricPrompt.CryptoObject cryptoObject = null;
    private boolean isThirdPartyLogin = false;

    LoginManager loginManager;
    PreferenceManager preferenceManager;
    HandleSupportContact handleSupportContact;
    private LoginPersona selectedLoginPersona;
    /**
     * Appended to a username to form the storage key when no company id is needed; see
     * getUserNameKey.
     */
    private String paddingString = "1129567";
    /**
     * Held so a pending permission subscription can be cancelled before a new one is made;
     * otherwise every subscription alive would show its own dialog for one permission result.
     */
    private Subscription permissionSubscription;

    @Override
    public void afterTextChanged(final Editable s) {
        // All three fields register this activity as their watcher, so any edit in any of them
        // re-evaluates the change button.
        enableChangeButton();
    }

    private BiometricPrompt createBiometricPrompt() {
        // fingerprintHandler is the callback, so it must exist before this call, as onResume
        // ensures; the main executor delivers callbacks on the UI thread. This method also sets
        // the promptInfo field, which startAuth needs.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, androidx.core.content.ContextCompat.getMainExecutor(this), fingerprintHandler);
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(getString(R.string.app_name));
        builder.setDescription(getString(R.string.string_old_pwd_touchId_help));
        builder.setNegativeButtonText(getString(R.string.cancel_button_title));
        // Confirmation is turned off, so a passive biometric match counts without an extra confirm
        // tap.
        builder.setConfirmationRequired(false);
        promptInfo = builder.build();
        return biometricPrompt;
    }


    public void authenticationSuccessFul() {
        // With no saved persona nothing is filled; otherwise focus moves on to the new password.
        if (selectedLoginPersona != null) {
            oldPasswordText.setText(selectedLoginPersona.getPassword());
            newPasswordText.requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(
            final CharSequence s,
            final int start,
            final int count,
            final int after) {
    }

    public void showDialogWithCallEmailSupport(
            final Activity currentActivity,
            final String configurationErrorTitle,
            final String description,
            final User user) {
        // Evaluated once, when the dialog is requested, and captured by the callback below.
        boolean isAthreonOrImedx = FlexApplication.isAthreon() || FlexApplication.isimedx();
        if (permissionSubscription != null) {
            permissionSubscription.unsubscribe();
        }
        // The subscription is made before the permission check below so it is already listening
        // when the result is emitted; bindUntilEvent ends it when the activity stops.
        permissionSubscription = permissionChecker.getPermissionObservable()
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new Action1<androidx.core.util.Pair<String, PermissionChecker.Result>>() {
                    @Override
                    public void call(final androidx.core.util.Pair<String, PermissionChecker.Result> result) {
                        // Only CALL_PHONE results are handled; results for other permissions are
                        // ignored.
                        if (result.first.equals(Manifest.permission.CALL_PHONE)) {
                            // The dialog is shown either way; the boolean tells it whether calling
                            // is allowed.
                            if (result.second == PermissionChecker.Result.Allowed) {
                                handleSupportContact.showDialogWithCallEmailSupport(currentActivity, configurationErrorTitle, description, user, true, isAthreonOrImedx);
                            } else {
                                handleSupportContact.showDialogWithCallEmailSupport(currentActivity, configurationErrorTitle, description, user, false, isAthreonOrImedx);
                            }
                        }
                    }
                });
        permissionChecker.checkPermission(
                Manifest.permission.CALL_PHONE,
                this,
                getString(R.string.permission_rationale_call_denied));

    }

    private void loadPersonas() {
        // Loaded once in onCreate; the biometric fill, getUserNameKey, isCompanyIdNotRequired and
        // the persona saved after success all read this value.
        selectedLoginPersona = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().loginPersonaLocalStorage().getLastLoginPersona();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject.
        DependencyInjectionDelegate.getGuiComponent().inject(this);

        // Setup the UI.
        setContentView(R.layout.activity_change_password);
        // Each field gets this activity as its TextWatcher, so afterTextChanged runs for edits in
        // any of them.
        this.oldPasswordText = findViewById(R.id.change_password_old_password);
        this.oldPasswordText.addTextChangedListener(this);

        this.newPasswordText = findViewById(R.id.change_password_new_password);
        this.newPasswordText.addTextChangedListener(this);

        this.newRepeatPasswordText = findViewById(R.id.change_password_new_repeat_password);
        this.newRepeatPasswordText.addTextChangedListener(this);

        // Enter on the repeat field submits. Only ACTION_DOWN is handled, so one key press submits
        // once rather than on both down and up; returning true consumes the event.
        this.newRepeatPasswordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    initiateChangePassword();
                    return true;
                }
                return false;
            }
        });

        hintTextView = (TextView) findViewById(R.id.passwordHint);
        // The stored hint replaces the layout's text only when it is non-null and non-empty.
        if (preferenceManager.getPasswordHintString() != null) {
            if (preferenceManager.getPasswordHintString().length() > 0)
                hintTextView.setText(preferenceManager.getPasswordHintString());
        }
        loadPersonas();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_password, menu);
        // The change action is taken to be the first menu item. It is stored for
        // enableChangeButton, and enabled state is set here because the fields may already hold
        // text before the menu exists.
        this.menuItemChangeBtn = menu.getItem(0);
        this.enableChangeButton();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The menu action runs the same validation as Enter on the repeat field.
        if (id == R.id.action_change_password) {
            this.initiateChangePassword();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(
            final CharSequence s,
            final int start,
            final int before,
            final int count) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.enableChangeButton();
        User user = loginManager.getCurrentUser();
        // Example: preference true and setting "false" gives false; preference true and no setting
        // keeps true; parseBoolean yields true only for "true", ignoring case.
        UserSetting setting = user.getSettings().get("AllowUseOfTouchId");
        this.touchIdEnabled = preferenceManager.getTouchIdEnabled(user.getUsername());
        if (null != setting) {
            this.touchIdEnabled = this.touchIdEnabled && Boolean.parseBoolean(setting.getValue());
        }
        // Biometric login is attempted only on API 23 and up.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && this.touchIdEnabled) {
            fingerprintHandler = new FingerprintHandler(this, user.getUsername());
            biometricPrompt = createBiometricPrompt();
            // Wraps the handler's cipher so the prompt unlocks that cipher on success.
            cryptoObject = new BiometricPrompt.CryptoObject(fingerprintHandler.getCipher());
            fingerprintHandler.startAuth(biometricPrompt, promptInfo, cryptoObject);
            createBiometricPrompt();
        }

    }

    /////////////////////////
    // HELPERS
    /////////////////////////

    private void enableChangeButton() {
        // afterTextChanged can fire before onCreateOptionsMenu creates the item;
        // onCreateOptionsMenu then calls this again.
        if (this.menuItemChangeBtn == null) {
            // There is no button.
            return;
        }

        // The length check for this function is any characters to fill in all three boxes.
        if ((this.oldPasswordText.getText().length() > 0) &&
                (this.newPasswordText.getText().length() > 0) &&
                (this.newRepeatPasswordText.getText().length() > 0)) {
            this.menuItemChangeBtn.setEnabled(true);
        } else {
            this.menuItemChangeBtn.setEnabled(false);
        }
    }

    /**
     * Default key is the saved username, a space and the saved company id. When no company id is
     * needed, it becomes a username plus paddingString: e.g. a saved name "user 42" gives "user" +
     * paddingString, while a name with no space uses the persona's username instead.
     */
    private String getUserNameKey() {
        String userNameKey = preferenceManager.getSavedUsername() + " " +
                preferenceManager.getSavedCompanyId();
        if (this.isCompanyIdNotRequired()) {
            String savedUsername = preferenceManager.getSavedUsername();
            savedUsername = savedUsername.trim();
            logger.debug("company not required:" + savedUsername);

            if (savedUsername.contains(" ")) {
                // Splitting the trimmed name on single spaces makes tokens[0] the text before the
                // first space.
                String[] tokens = preferenceManager.getSavedUsername().trim().split(" ");
                userNameKey = tokens[0] + paddingString;
            } else {
                userNameKey = selectedLoginPersona.getUserName() + paddingString;
            }

        }
        return userNameKey;
    }

    /**
     * Errors are cleared first so stale messages from a previous attempt vanish. Checks run in
     * order and the first failure sets its error and focus and stops; the mismatch error goes on
     * the new password field.
     */
    private void initiateChangePassword() {
        // Clear any previous errors.
        this.oldPasswordText.setError(null);
        this.newPasswordText.setError(null);
        this.newRepeatPasswordText.setError(null);

        if (TextUtils.isEmpty(this.oldPasswordText.getText())) {
            this.oldPasswordText.setError(getString(R.string.string_provide_details));
            this.oldPasswordText.requestFocus();
        } else if (TextUtils.isEmpty(this.newPasswordText.getText())) {
            this.newPasswordText.setError(getString(R.string.string_provide_details));
            this.newPasswordText.requestFocus();
        } else if (TextUtils.isEmpty(this.newRepeatPasswordText.getText())) {
            this.newRepeatPasswordText.setError(getString(R.string.string_provide_details));
            this.newRepeatPasswordText.requestFocus();
        } else if (!this.newPasswordText.getText().toString().equals(this.newRepeatPasswordText.getText().toString())) {
            this.newPasswordText.setError(getString(R.string.strings_changePassword));
            this.newPasswordText.requestFocus();
        } else {
            // An AsyncTask instance can execute only once, so every attempt creates a new task.
            new ChangePasswordTask().execute();
        }
    }

    /**
     * Returns true when the identity provider key differs from the default and its lowercase form
     * lacks the substring checked below, setting isThirdPartyLogin, or when the persona username
     * contains "@"; otherwise it clears the flag and returns false. In the "@" case the flag keeps
     * its earlier value.
     */
    private boolean isCompanyIdNotRequired() {

        String identityProviderURLKey = URLUtil.getIdentityProviderURLKey();
        if (!identityProviderURLKey.equals(URLUtil.getDefaultIdentityProviderURLKey())) {
            if (identityProviderURLKey.toLowerCase().contains("athreon")) {

            } else {
                isThirdPartyLogin = true;
                return true;
            }
        }
        if (selectedLoginPersona.getUserName().contains("@")) {
            return true;
        }
        isThirdPartyLogin = false;
        return false;

    }

    /**
     * Asynchronous method to change the password.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;
        /**
         * Both passwords are read on the UI thread in onPreExecute, so doInBackground does not
         * touch the views.
         */
        String oldPassword;
        String newPassword;

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            // Get whether this is an internal user operation.
            Boolean internalChange = getIntent().getBooleanExtra(INTERNAL_CHANGE, false);
            // pair.first is the success flag and pair.second the message shown on failure.
            return loginManager.changePassword(this.oldPassword, this.newPassword, internalChange);
        }

        /**
         * Show a progress dialog and read the entered passwords.
         */
        @Override
        protected void onPreExecute() {
            // Setup the progress dialog.
            this.progressDialog = new ProgressDialog(ChangePasswordActivity.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage(getString(R.string.string_changing_password));
            // Not cancelable, so the user cannot interact while the change runs.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

            // Get the data.
            this.oldPassword = ChangePasswordActivity.this.oldPasswordText.getText().toString();
            this.newPassword = ChangePasswordActivity.this.newPasswordText.getText().toString();
        }

        /**
         * Store the new credentials on success, otherwise show the error message.
         */
        @Override
        protected void onPostExecute(Pair<Boolean, String> pair) {

            // Lifecycle event. The app closed so this was ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // If the activity is finishing or destroyed, it returns before touching dialogs or
                // views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
            } else if (isFinishing()) {
                return;
            }

            // Remove the dialog lock.
            this.progressDialog.dismiss();
            String statusCodeMessage;
            if (pair.first) {
                // SUCCESS: store the new credentials and pop this activity off the back stack.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    try{
                        // The same key is used for the handler, the encrypted bytes and the IV, so
                        // they can be looked up together.
                        String userNameKey = getUserNameKey();
                        FingerprintHandler handler = new FingerprintHandler(ChangePasswordActivity.this, userNameKey);

                        logger.info("cipher:"+handler.getCipher());
                        logger.debug("storing the password");
                        // Encrypts the text currently in the new-password field; the cipher's IV
                        // is stored next to the bytes because decryption needs it.
                        byte[] encryptedBytes = handler.encrypt(newPasswordText.getText().toString(), handler.getCipher().getIV());
                        preferenceManager.setEncryptedCredentialsForFingerPrint(userNameKey, encryptedBytes);
                        preferenceManager.setEncryptedCredentialIV(userNameKey, handler.getCipher().getIV());
                        // Copies every persona field except the connection value, taken from
                        // current preferences, and the password, replaced by the new one.
                        LoginPersona newLoginPersonaDetails = new LoginPersona(preferenceManager.getCurrentConnectionValue().toString(), selectedLoginPersona.getUserName(), newPassword, selectedLoginPersona.getCompanyId(), selectedLoginPersona.getFirstName(), selectedLoginPersona.getLastName(), selectedLoginPersona.getCompanyName(), selectedLoginPersona.getEnrolledInPSA());
                        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().loginPersonaLocalStorage().saveLoginPersona(newLoginPersonaDetails);
                    } catch (Exception e) {
                        logger.error("Error in storing the password", e);
                    }

                }

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Get the string.
                statusCodeMessage = getString(R.string.heading_password_change_failed);
                // The title is the fixed failure heading, and the description is the message
                // returned by changePassword.
                showDialogWithCallEmailSupport(ChangePasswordActivity.this, statusCodeMessage, pair.second, currentUser);
            }
        }
    }

}
