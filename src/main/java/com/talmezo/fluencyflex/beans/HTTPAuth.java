package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

/**
 * This class provides information to access the web services with user based authorization.
 */
public class HTTPAuth {
      /**
       * The public constructor sets only httpUsername and httpPassword, and neither has a setter.
       * The idp fields, mhaUserName and the relying party token start null until their setters
       * run, and isOffLine starts false. This class is not Serializable and does not override
       * equals, so instances compare by identity.
       */
      private String httpUsername;
      private String httpPassword;
      private String idpToken;
      private String idpBinarySecret;
      private String idpKeyIdentifier;
      private boolean isOffLine = false;
      private String mhaUserName;
      private String secureMessageRelyingPartyToken;

      /**
       * Private Constructor
       */
      private HTTPAuth() {
            // Intentionally empty
      }

      /**
       * Public constructor to set userName and password
       *
       * @param httpUsername username of user
       * @param httpPassword password of user
       */
      public HTTPAuth(final String httpUsername, final String httpPassword) {
            this.httpUsername = httpUsername;
            this.httpPassword = httpPassword;
      }

      /**
       * Getter method to get the http password
       *
       * @return the String type password passed
       */
      public String getHttpPassword() {
            return this.httpPassword;
      }

      public String getHttpUsername() {
            return this.httpUsername;
      }

      /**
       * Getter method to get the idp binary secret
       *
       * @return the idp binary secret
       */
      public String getIdpBinarySecret() {
            return this.idpBinarySecret;
      }

      /**
       * Getter method to get the idp Key identifier
       *
       * @return the idpKeyIdentifier in String
       */
      public String getIdpKeyIdentifier() {
            return this.idpKeyIdentifier;
      }

      /**
       * Getter method to get the idp token
       *
       * @return the idp token in String type
       */
      public String getIdpToken() {
            return this.idpToken;
      }

      /**
       * Get the MHA username
       *
       * @return the mha user name
       */
      public String getMhaUserName() {
            return this.mhaUserName;
      }

      /**
       * Gets the secure Message Relying Party Token
       *
       * @return return the secureMessageRelyingPartyToken configured for this HTTPAuth
       */
      public String getSecureMessageRelyingPartyToken() {
            return this.secureMessageRelyingPartyToken;
      }

      /**
       * Get if user is in OffLine mode.
       *
       * @return boolean if the user is offline
       */
      public boolean isOffLine() {
            return this.isOffLine;
      }

      /**
       * Sets the idp binary secret
       *
       * @param idpSecret the idp binary secret
       */
      public void setIdpBinarySecret(final String idpSecret) {
            this.idpBinarySecret = idpSecret;
      }

      /**
       * Set the idp Key Identifier
       *
       * @param idpKeyIdentifier The value for idp Key Identifier
       */
      public void setIdpKeyIdentifier(final String idpKeyIdentifier) {
            this.idpKeyIdentifier = idpKeyIdentifier;
      }

      /**
       * Set the idp Token
       *
       * @param idpToken The value for idp Token
       */
      public void setIdpToken(final String idpToken) {
            this.idpToken = idpToken;
      }

      /**
       * Set whether the user is offline
       *
       * @param isOffLine The value for isOffLine
       */
      public void setIsOffLine(final boolean isOffLine) {
            this.isOffLine = isOffLine;
      }

      /**
       * Mha username
       *
       * @param mhausername The mha user Name
       */
      public void setMhaUserName(final String mhausername) {
            this.mhaUserName = mhausername;
      }

      /**
       * Sets the secure message relying party token for this HTTPAuth bean
       *
       * @param secureMessageRelyingPartyToken the secureMessageRelyingPartyToken to set
       */
      public void setSecureMessageRelyingPartyToken(final String secureMessageRelyingPartyToken) {
            this.secureMessageRelyingPartyToken = secureMessageRelyingPartyToken;
      }

      /**
       * Returns Http auth token in String format
       *
       * @return all fields of HttpAuth
       */
      @Override
      public String toString() {
            // Username, password and the three idp values all pass through
            // PHITruncater.truncateStringInReleaseMode before printing. mhaUserName,
            // secureMessageRelyingPartyToken and isOffLine are left out of the output.
            String idpBinarySecretTemp = this.idpBinarySecret;
            // This single length of 0 is shared by all five truncation calls.
            final int length = 0;
            idpBinarySecretTemp = PHITruncater.truncateStringInReleaseMode(idpBinarySecretTemp, 0, length);
            String idpKeyIdentiferTemp = this.idpKeyIdentifier;
            idpKeyIdentiferTemp = PHITruncater.truncateStringInReleaseMode(idpKeyIdentiferTemp, 0, length);
            String idpTokenTemp = this.idpToken;
            idpTokenTemp = PHITruncater.truncateStringInReleaseMode(idpTokenTemp, 0, length);
            String userName = this.httpUsername;
            userName = PHITruncater.truncateStringInReleaseMode(userName, 0, length);
            String userPassword = this.httpPassword;
            userPassword = PHITruncater.truncateStringInReleaseMode(userPassword, 0, length);

            return "HTTPAuth{" +
                  "httpUsername='" + userName + '\'' +
                  ", httpPassword='" + userPassword + '\'' +
                  ", httpidpBinarySecret='" + idpBinarySecretTemp + '\'' +
                  ", httpidpKeyIdentifier='" + idpKeyIdentiferTemp + '\'' +
                  ", httpidpToken='" + idpTokenTemp + '\'' +
                  '}';
      }
}
