/*
 * Encrypts each formatted log line before it reaches the appender's output stream. init stores the
 * stream, opens a NumberProvider cipher whose key and IV come from NumberPair.getNumberPair(345),
 * then writes a plain-text header through that cipher. doEncode formats each event with the
 * inherited layout and writes whatever the cipher releases. close calls teardown, which writes the
 * cipher's final padded block and flushes, so the bytes written between one init and its close
 * form one continuous encrypted stream.
 */
package com.talmezo.fluencyflex.logging;

import android.util.Pair;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.CoreConstants;

import com.talmezo.fluencyflex.numbers.NumberPair;
import com.talmezo.fluencyflex.numbers.NumberProvider;
import com.talmezo.mobile.MMMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlexPatternLayoutEncoder extends PatternLayoutEncoder
{
	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(FlexPatternLayoutEncoder.class.getSimpleName());
	private NumberProvider numberProvider;

	public FlexPatternLayoutEncoder()
	{
	}

	private byte[] getBytesToWrite(String string)
	{
		// The cipher releases output only in whole 8-byte blocks and holds the rest back, so a
		// 13-byte line may yield 8 bytes now and 5 later; update returns null when no cipher is
		// open.
		return numberProvider.update(string.getBytes());
	}

	private void setup()
	{
		// The seed is fixed, so every setup derives the same key and IV pair.
		Pair<String, String> numberSeed = NumberPair.getNumberPair(345);
		numberProvider = new NumberProvider();
		try
		{
			numberProvider.open(numberSeed);
		}
		catch(InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException e)
		{
			FlexPatternLayoutEncoder.logger.error("Logging setup error", e);
		}
	}

	private void teardown() throws IOException
	{
		//write out the remaining encrypted bytes and flush the output stream
		try
		{
			// finish pads and emits the bytes still buffered in the cipher; without this step the
			// stream would end mid-block and the last lines would be lost.
			byte[] finalBytes = numberProvider.finish();
			outputStream.write(finalBytes);
			outputStream.flush();
		}
		catch(IllegalBlockSizeException | BadPaddingException e)
		{
			FlexPatternLayoutEncoder.logger.error("Error while closing the crypt", e);
		}
		numberProvider = null;
	}

	@Override
	public void close() throws IOException
	{
		teardown();
	}

	@Override
	public void init(OutputStream os) throws IOException
	{
		this.outputStream = os;
		// setup must run before writeHeaderLine because the header also goes through the cipher.
		setup();
		writeHeaderLine();
	}

	void writeHeaderLine() throws IOException
	{
		if(outputStream != null)
		{
			StringBuilder bldr = new StringBuilder(CoreConstants.LINE_SEPARATOR);
			bldr.append(CoreConstants.LINE_SEPARATOR);
			bldr.append("                        Starting the log at " + new Date());
			bldr.append(CoreConstants.LINE_SEPARATOR);
			bldr.append("                        App version: 5.65.0(1), release");
			if(MMMobile.isInitialized())
			{
				bldr.append(CoreConstants.LINE_SEPARATOR);
				bldr.append("                        XCalibur version: " + MMMobile.getXCaliburVersion());
				bldr.append(CoreConstants.LINE_SEPARATOR);
				bldr.append("                        AMCC version: " + MMMobile.getAmccVersion());
			}
			bldr.append(CoreConstants.LINE_SEPARATOR);
			bldr.append(CoreConstants.LINE_SEPARATOR);
			outputStream.write(getBytesToWrite(bldr.toString()));
		}
	}

	@Override
	public void doEncode(ILoggingEvent event) throws IOException
	{
		String txt = layout.doLayout(event);
		outputStream.write(getBytesToWrite(txt));
		// Flushing pushes out only what the cipher has released; up to 7 bytes of the latest line
		// stay buffered until more input arrives or finish runs.
		if(isImmediateFlush())
		{
			outputStream.flush();
		}
	}
}
