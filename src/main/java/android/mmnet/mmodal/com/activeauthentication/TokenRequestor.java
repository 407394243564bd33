/*
 * Declares an empty class with no members or behavior.
 */
package android.mmnet.mmodal.com.activeauthentication;

public class TokenRequestor {
}
