package com.talmezo.fluencyflex.data_access;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.LoginResponse;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;

import java.util.List;

/**
 * Login, logout and settings for the signed-in user. Both authenticate methods return null on
 * failure instead of throwing. changePassword reports failure in the first element of its pair;
 * the second element holds either the error message or the new FFT password. The last dictated-for
 * physician is stored per device.
 */
public interface LoginManager
{
	/**
	 * Returns the currently logged in user. If there is no logged in user, null will be returned.
	 * @return The current logged in User, null if no user logged in.
	 */
	public User getCurrentUser();
	
	/**
	 * Attempts to log in the user using MHA server.
	 * @param username the username of the user to log in
	 * @param password the password for the user to log in
	 * @param clientFacilityID the ClientFacility for the provided user
	 * @param hostname the hostname for the FluencyFlex server
	 * @return LoginResponse containing a user object if successful. Returns null if failed.
	 */
	public LoginResponse authenticateMhaUser( String username, String password, Long clientFacilityID, String hostname, Boolean rememberMe );
	
	/**
	 * Attempts to log in the user using raw FFT credentials.
	 * @param password the FFT password of the user to log in
	 * @return LoginResponse containing a user object if successful. Returns null if failed.
	 */
	public LoginResponse authenticateUserWithFFT( String password, Boolean rememberMe ); // FFT password passed instead of user's password.
	
	/**
	 * Logs out the logged in user.
	 */
	public void logoutUser();
	
	/**
	 * Changes the password of the logged in user to the password provided. Returns a pair indicating whether
	 * or not the operation was successful, and an error message (if failed) or the user's new FFT password (if
     * success).
	 * @param oldPassword the user's old password
	 * @param newPassword the user's desired new password
     * @param doEncrypt set false if the exchange between local DB and remote server need not be encrypted.
	 * @return a pair containing the success status of the operation and either an error message (if failed) or a
     * new password (if success).
	 */
	public Pair<Boolean, String> changePassword( String oldPassword, String newPassword, Boolean doEncrypt );


    /**
     * Stores the last physician dictated for on this device.
     */
    public void saveLastDictatedFor( Physician physician );
    /**
     * If available, returns the last physician being dictated for on this device.
     */
    public Physician getLastDictatedFor();

    /**
     * Updates the user REST Settings
     * @param settings - List of {@link UserSetting} pairs.
     */
    public void updateUserSettings( List<UserSetting> settings );
}
