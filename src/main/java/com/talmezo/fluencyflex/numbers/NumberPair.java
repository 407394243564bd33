/*
 * Derives two 128-character strings from a seeded NumberPool, which NumberProvider.open uses as
 * key and IV material; the same seed always yields the same pair.
 */
package com.talmezo.fluencyflex.numbers;

import android.util.Pair;

public class NumberPair
{
	private static void appendToUtf8Buffer(StringBuffer sb, int ascii)
	{
		if (0 != (ascii & 0xf800))
		{
			sb.append((char) ((0xf000 & ascii) >> 12) | 0xe0);
			sb.append((char) ((ascii & 0xfc0) >> 6) | 0x80);
			sb.append((char) (ascii & 0x3f) | 0x80);
		}
		else if ((0 == (ascii & 0xff80)) && ascii != 0)
		{
			sb.append((char) (ascii));
		}
		else
		{
			sb.append((char) ((ascii & 0x7c0) >> 6) | 0xc0);
			sb.append((char) (ascii & 0x3f) | 0x80);
		}
	}

	public static Pair<String, String> getNumberPair(int seed)
	{
		StringBuffer key = new StringBuffer();
		StringBuffer IV = new StringBuffer();

		NumberPool numbers = new NumberPool(seed);

		for (int i = 0; i < 128; ++i)
		{
			// Taking the value mod 64 and adding 33 keeps each result in 33..96, so
			// appendToUtf8Buffer always takes its single-character branch; a remainder of 0, for
			// example, gives 33.
			int keyBits = (int) (numbers.getNextNumber().longValue() % 64) +33;
			int IVbits = (int) (numbers.getNextNumber().longValue() % 64) + 33;
			appendToUtf8Buffer(key, keyBits);
			appendToUtf8Buffer(IV, IVbits);
		}
		return Pair.create(key.toString(), IV.toString());
	}
}
