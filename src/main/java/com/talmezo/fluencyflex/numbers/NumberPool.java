package com.talmezo.fluencyflex.numbers;

import com.google.common.primitives.UnsignedInteger;

public class NumberPool
{
	// Constants of the pseudo-random number generator.
	private final UnsignedInteger a = UnsignedInteger.valueOf(784588716);
	private final UnsignedInteger m = UnsignedInteger.valueOf(2147483647);
	private final UnsignedInteger q = UnsignedInteger.valueOf(2);
	private final UnsignedInteger r = UnsignedInteger.valueOf(578306215);
	private UnsignedInteger last;

	public NumberPool(int seed)
	{
		// The generator would not work if the seed is 0,
		// so a fixed starting value is used instead.
		if (seed == 0)
		{
			last = UnsignedInteger.valueOf(93186752L);
		}
		else
		{
			last = UnsignedInteger.valueOf(seed);
		}
	}

	public UnsignedInteger getNextNumber()
	{
		UnsignedInteger modVal = UnsignedInteger.valueOf(last.longValue());
		UnsignedInteger divVal = UnsignedInteger.valueOf(last.longValue());
		last = a.times(modVal.mod(q)).minus(r.times(divVal.dividedBy(q)))
				.mod(m);
		return last;
	}
}
