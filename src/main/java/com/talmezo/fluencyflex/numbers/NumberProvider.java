/*
 * Wraps one DESede CBC encrypting cipher with PKCS5 padding. open builds the cipher from a string
 * pair, update feeds data and returns the whole blocks ready so far, and finish emits the padded
 * last block and discards the cipher. update and finish return null when no cipher is open.
 */
package com.talmezo.fluencyflex.numbers;

import android.util.Pair;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NumberProvider
{
	private Cipher cipher;

	public byte[] finish() throws BadPaddingException, IllegalBlockSizeException
	{
		byte[] rv = null;
		// DO FINAL SHOULD ONLY BE CALLED ONCE PER END OF SESSION
		if (cipher != null)
		{
			rv = cipher.doFinal();
		}
		// Clearing the cipher makes a second finish return null instead of calling doFinal again.
		cipher = null;
		return rv;
	}

	public void open(Pair<String, String> numberPair)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException
	{
		// Key
		byte[] keyBytes = numberPair.first.getBytes();
		byte[] indexedKey = new byte[24];
		for (int i = 0; i < 24; i++)
		{
			// Only the first 24 key bytes and the first 8 IV bytes are used, each raised by its
			// index, so a byte of 40 at index 3 becomes 43; shorter strings throw
			// ArrayIndexOutOfBoundsException.
			indexedKey[i] = (byte) (keyBytes[i] + i);
		}

		// IV
		byte[] IVBytes = numberPair.second.getBytes();
		byte[] indexedIV = new byte[8];
		for (int i = 0; i < 8; i++)
		{
			indexedIV[i] = (byte) (IVBytes[i] + i);
		}

		DESedeKeySpec keySpec = new DESedeKeySpec(indexedKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(keySpec);
		IvParameterSpec IVpSpec = new IvParameterSpec(indexedIV);

		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, IVpSpec);
	}

	public byte[] update(byte[] input)
	{
		byte[] rv = null;
		// DO NOT CALL DO FINAL IN THIS METHOD
		if (cipher != null)
		{
			rv = cipher.update(input);
		}
		return rv;
	}
}
