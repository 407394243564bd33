package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MemoryInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ZipFileReader;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.Text;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.DsrStreamLogger;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.SampleStreamLogger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the list of AdcUtts - it reads them from all files in the given db
 * directories
 * 
 */
public class AdcLocator
{

	public class AdcLocation
	{

		/**
		 * The format fields start from the enclosing locator's defaults at construction time.
		 * Later calls to setDefaultFormat do not change existing locations. from 0 and to -1 mean
		 * the whole file.
		 */
		public AdcLocation(String uri)
		{
			this.headerN_ = defaultHeaderN_;
			this.encoding_ = defaultEncoding_;
			this.sampleRate_ = defaultSampleRate_;
			this.channelN_ = defaultChannelN_;
			this.channelX_ = defaultChannelX_;
			this.from_ = 0.0;
			this.to_ = -1.0;
			this.gain_ = defaultGain_;
			this.dimN_ = defaultDimN_;
			this.override_ = false;
			try 
			{
				this.fileUri_ = new URI(uri);
			} catch (URISyntaxException ex) 
			{
				throw new RuntimeException(ex);
			}
		}

		public AdcLocation(URI uri)
		{
			this.headerN_ = defaultHeaderN_;
			this.encoding_ = defaultEncoding_;
			this.sampleRate_ = defaultSampleRate_;
			this.channelN_ = defaultChannelN_;
			this.channelX_ = defaultChannelX_;
			this.from_ = 0.0;
			this.to_ = -1.0;
			this.gain_ = defaultGain_;
			this.dimN_ = defaultDimN_;
			this.override_ = false;
			fileUri_ = uri;
		}

		public AdcLocation(URI uri, double from, double to)
		{
			this.headerN_ = defaultHeaderN_;
			this.encoding_ = defaultEncoding_;
			this.sampleRate_ = defaultSampleRate_;
			this.channelN_ = defaultChannelN_;
			this.channelX_ = defaultChannelX_;
			this.from_ = 0.0;
			this.to_ = -1.0;
			this.gain_ = defaultGain_;
			this.dimN_ = defaultDimN_;
			this.override_ = false;
			this.fileUri_ = uri;
			this.from_ = from;
			this.to_ = to;
		}

		public AdcLocation(URI uri, double from, double to, int channel)
		{
			this.headerN_ = defaultHeaderN_;
			this.encoding_ = defaultEncoding_;
			this.sampleRate_ = defaultSampleRate_;
			this.channelN_ = defaultChannelN_;
			this.channelX_ = defaultChannelX_;
			this.from_ = 0.0;
			this.to_ = -1.0;
			this.gain_ = defaultGain_;
			this.dimN_ = defaultDimN_;
			this.override_ = false;
			this.fileUri_ = uri;
			this.from_ = from;
			this.to_ = to;
			this.channelX_ = channel;
		}

		public int getChannelN()
		{
			return channelN_;
		}

		public int getChannelX()
		{
			return channelX_;
		}

		public int getDimN()
		{
			return dimN_;
		}

		public String getEncoding()
		{
			return encoding_;
		}

		/**
		 * Returns the URI fragment. If this object refers to a sub file inside
		 * a container, e.g. a ZIP file, the fragment is the name of the sub
		 * file.
		 * 
		 * @return the file fragment without the '#' symbol. If there is no
		 *         fragment present, this function returns null.
		 */
		public String getFileFragment()
		{
			return fileUri_.getFragment();
		}

		/**
		 * Returns the name of the file associated with this AdcLocator without
		 * any URI fragment. If this object refers to a sub file inside a
		 * container, e.g. a ZIP file, then this function will return the name
		 * of the container name, not the name of the sub filename.
		 * 
		 * @return the name of the file associated with this object.
		 */
		public String getFileName()
		{
			String fileName = null;

			// Create a new URI without the fragment
			try
			{
				// Rebuilding the URI from the path alone drops the fragment, so
				// "file:/data/a.zip#u1.wav" gives "/data/a.zip". A relative path cannot form an
				// absolute file URI, so the exception is printed and null is returned.
				URI tmpFileUri = new URI("file", null, fileUri_.getPath(), null);
				File file = new File(tmpFileUri);
				fileName = file.getPath();
			}
			catch (URISyntaxException ex)
			{
				ex.printStackTrace();
			}

			return fileName;
		}

		public URI getFileUri()
		{
			return fileUri_;
		}

		public double getFrom()
		{
			return from_;
		}

		public double getGain()
		{
			return gain_;
		}

		public int getHeaderN()
		{
			return headerN_;
		}

		public int getSamplingRate()
		{
			return sampleRate_;
		}

		public double getTo()
		{
			return to_;
		}

		public boolean isOverride()
		{
			return override_;
		}

		public void setChannelN(int n)
		{
			channelN_ = n;
		}

		public void setChannelX(int x)
		{
			channelX_ = x;
		}

		public void setDimN(int n)
		{
			dimN_ = n;
		}

		public void setEncoding(String enc)
		{
			encoding_ = enc;
		}

		public void setFileUri(URI uri)
		{
			fileUri_ = uri;
		}

		public void setFrom(double from)
		{
			from_ = from;
		}

		public void setGain(double gain)
		{
			gain_ = gain;
		}

		public void setHeaderN(int n)
		{
			headerN_ = n;
		}

		public void setSamplingRate(int sampleRate)
		{
			sampleRate_ = sampleRate;
		}

		public void setTo(double to)
		{
			to_ = to;
		}

		@Override
		public String toString()
		{
			String result =
					"<AdcLocation uri=" + fileUri_.toString() + " channel="
							+ channelX_ + " from=" + from_ + " to=" + to_ + " >";
			return result;
		}

		private URI fileUri_ = null;
		private int headerN_;
		private String encoding_;
		private int sampleRate_;
		private int channelN_;
		private int channelX_;
		private double from_;
		private double to_;
		private double gain_;
		private int dimN_;
		private boolean override_;
	}

	/**
	 * Reads the locator defaults from XML attributes, then registers each whitespace-separated
	 * path in the element text.
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
	{
		private static final long serialVersionUID = 1L;
		
		public Descriptor(String typeName, Attributes attributes,
		      Node parentNode, Document document)
		{
			super(typeName, attributes, parentNode, document);
		}

		public Object buildObject(boolean restoring) throws Throwable
		{
			AdcLocator adcLocator = (AdcLocator) getType().newInstance();

			// -1 marks a missing attribute, so an attribute written as -1 counts as undefined. The
			// flags set here let locateAdc decide whether the locator value may override database
			// values.
			int headerN = getIntAttribute("headerN", -1);
			if (headerN == -1) {
				headerN = 0;
				adcLocator.explicitlyDefinedHeaderN_ = false;
			}else {
				adcLocator.explicitlyDefinedHeaderN_ = true;
			}
			String encoding = getAttribute("encoding");
			if(encoding == null) {
				encoding = "msb";
				adcLocator.explicitlyDefinedEncoding_ = false;
			} else {
				adcLocator.explicitlyDefinedEncoding_ = true;
			}
			int sampleRate = getIntAttribute("samplingRate", -1);
			if (sampleRate == -1) {
				sampleRate = 16000;
				adcLocator.explicitlyDefinedSampleRate_ = false;
			} else {
				adcLocator.explicitlyDefinedSampleRate_ = true;
			}
			int channelN = getIntAttribute("channelN", -1);
			if (channelN == -1) {
				channelN = 1;
				adcLocator.explicitlyDefinedChannelN_ = false;
			} else {
				adcLocator.explicitlyDefinedChannelN_ = true;
			}
			int channelX = getIntAttribute("channel", -1);
			if (channelX == -1) {
				channelX = 0;
				adcLocator.explicitlyDefinedChannelX_ = false;
			} else {
				adcLocator.explicitlyDefinedChannelX_ = true;
			}
			double gain = getDoubleAttribute("gain", -1);
			if (gain == -1) {
				gain = 1.0;
				adcLocator.explicitlyDefinedGain_ = false;
			} else {
				adcLocator.explicitlyDefinedGain_ = true;
			}
			int dimN = getIntAttribute("dimN", -1);
			if (dimN == -1) {
				dimN = 12;
				adcLocator.explicitlyDefinedDimN_ = false;
			} else {
				adcLocator.explicitlyDefinedDimN_ = true;
			}
			boolean override = getBooleanAttribute("override", false);

			adcLocator.setDefaultFormat(encoding, sampleRate, headerN, channelN,
			      channelX, gain, dimN, override);
			
			// When restoring, the object is registered with setObject before its child nodes are
			// built.
			if (restoring) {
				setObject(adcLocator);
			}
			buildNodes(adcLocator, restoring);
			return adcLocator;
		}

		@Override
		public Object buildText(Text text, Object obj, boolean restoring)
		{
			AdcLocator adcLocator = (AdcLocator) obj;
			// Tokens are separated by spaces, newlines or tabs. Each token is converted with
			// href2fileName before registering.
			StringTokenizer st = text.getTokenizer(" \n\t");
			while (st.hasMoreTokens())
			{
				String path = href2fileName(st.nextToken());
				adcLocator.registerPath(path);
			}
			return null;
		}
	}

	/**
	 * Holds the contents of audio files in memory, keyed by file name.
	 *
	 */
	protected static class AudioDataCache
	{

		public void cacheFile(String filename, byte[] data)
		{
			// The first data stored under a name is kept, and later data for the same name is
			// ignored.
			if (!fileContents_.containsKey(filename))
			{
				fileContents_.put(filename, data);
			}
		}

		public void cacheZipFileContents(byte[] zipData) throws IOException
		{
			ZipInputStream zipIS =
					new ZipInputStream(new ByteArrayInputStream(zipData));
			ZipEntry entry = null;
			while ((entry = zipIS.getNextEntry()) != null)
			{
				String filename = entry.getName();
				// The buffer size comes from the entry header. The loop reads until it is full,
				// because a single read may return fewer bytes. Ending early raises an IOException
				// instead of caching a short buffer. An entry whose header leaves the size unknown
				// (-1, sizes in a data descriptor) is read to its end instead.
				long size = entry.getSize();
				byte[] fileData = size < 0 ? zipIS.readAllBytes() : new byte[(int) size];
				int offset = size < 0 ? fileData.length : 0;
				while (offset < fileData.length)
				{
					int bytesRead =
							zipIS.read(fileData, offset, fileData.length
									- offset);
					if (bytesRead < 0)
					{
						throw new IOException(
								"Premature end of stream for entry "
										+ filename + ". Expected "
										+ fileData.length + " bytes. Read "
										+ offset + " bytes.");
					}
					offset += bytesRead;
				}
				cacheFile(filename, fileData);
				zipIS.closeEntry();
			}
		}

		public void clear()
		{
			fileContents_.clear();
		}

		/**
		 * Gets an input stream from the cache.
		 * 
		 * @param filename
		 *          the filename key used to store the input stream.
		 * @return an input stream contains file data.
		 * @throws IOException
		 *           if no data is cached for the filename.
		 */
		public IInputStream getInputStream(String filename) throws IOException
		{
			byte[] data = fileContents_.get(filename);
			if (data == null)
			{
				String errorString =
						"File not cached for AdcLocation " + filename;
				throw new IOException(errorString);
			}
			return new MemoryInputStream(data);
		}

		private HashMap<String, byte[]> fileContents_ =
				new HashMap<String, byte[]>();
	}

	protected interface AudioCache
	{
		public void clear();

		public IInputStream getInputStream(AdcLocation location)
				throws IOException;

	}

	/**
	 * Helper class used for audio stream caching. This class loads all the data
	 * contained in zip files into memory.
	 * 
	 *
	 */
	protected static class AudioStreamCache implements AudioCache
	{

		public void cacheInputStream(String filename, byte[] fileData)
				throws IOException
		{
			// Only one file or one zip is kept at a time. Each call clears the previous contents
			// first.
			if (filename.endsWith(".zip") || filename.endsWith(".jar"))
			{
				zipFileName_ = filename;
				fileCache_.clear();
				fileCache_.cacheZipFileContents(fileData);
			}
			else
			{
				zipFileName_ = null;
				fileCache_.clear();
				fileCache_.cacheFile(filename, fileData);
			}
		}

		public void clear()
		{
			zipFileName_ = null;
			fileCache_.clear();
		}
		
		public IInputStream getInputStream(AdcLocation location)
				throws IOException
		{
			IInputStream inputStream = null;
			if (location.getFileFragment() != null)
			{
				String zipFileName = location.getFileName();
				// Only the most recently cached zip can be served. The container name from
				// getFileName must equal the name given to cacheInputStream, or an IOException is
				// thrown.
				if (zipFileName.equals(zipFileName_))
				{
					inputStream =
							fileCache_.getInputStream(location.getFileFragment());
				}
				else
				{
					throw new IOException("Cached zip file " + zipFileName_
							+ " does not match " + location.getFileUri());
				}
			}
			else
			{
				inputStream = fileCache_.getInputStream(location.getFileName());
			}
			return inputStream;
		}

		String zipFileName_;
		AudioDataCache fileCache_ = new AudioDataCache();
	}

	/**
	 * Helper class for opening audio data either directly from files or from
	 * zip or jar containers.
	 * 
	 *
	 */
	protected static class AudioFileCache implements AudioCache
	{

		public void clear()
		{
			zipFileCache_.clear();
		}

		/**
		 * Gets an input stream for a given AdcLocation. This function supports
		 * both container based audio streams, e.g. audio files packed in a zip
		 * file, and plain audio files.
		 * 
		 * @param location
		 *          the URI location of an audio stream. This is typically the
		 *          result of the locateAdc() function.
		 * @return an input stream that links to the audio data pointed to by the
		 *         location parameter.
		 * @throws IOException
		 *           if the container is neither a zip nor a jar file.
		 */
		public IInputStream getInputStream(AdcLocation location)
				throws IOException
		{
			IInputStream inputStream = null;
			String fileName = location.getFileName();
			String fileFragment = location.getFileFragment();
			if (fileFragment != null)
			{
				if (fileName.endsWith(".zip") || fileName.endsWith(".jar"))
				{
					zipFileCache_.cacheZipFile(fileName);
					inputStream = zipFileCache_.getInputStream(fileFragment);
				}
				else
				{
					String errorString =
							"AdcLocator does not support audio containers other than zip or jar.";
					throw new IOException(errorString);
				}
			}
			else
			{
				inputStream =
						com.jalmevan.xcalibur.base.FileInputStream.construct(fileName);
			}
			return inputStream;
		}

		protected ZipFileCache zipFileCache_ = new ZipFileCache();
	}

	protected static class AudioStreamsCache implements AudioCache
	{

		public void cacheInputStream(String filename, byte[] fileData)
		{
			fileCache_.cacheFile(filename, fileData);
		}

		public void clear()
		{
			fileCache_.clear();
		}
		
		public IInputStream getInputStream(AdcLocation location)
				throws IOException
		{
			String filename = location.getFileName();
			// This cache holds loose files only. Locations pointing into a container are rejected,
			// not looked up.
			if (location.getFileFragment() != null)
			{
				String errorString =
						"File fragments (e.g. files in zip files) currently not supported for AdcLocation "
								+ location.getFileUri();
				throw new IOException(errorString);
			}
			return fileCache_.getInputStream(filename);
		}

		AudioDataCache fileCache_ = new AudioDataCache();
	}

	protected static class ZipFileCache
	{

		void cacheZipFile(String filename)
		{
			// The zip stays open while consecutive requests name the same container. Another name
			// closes and disposes the current reader before opening the new one.
			if (!filename.equals(zipFileName_))
			{
				clear();
				zipFileName_ = filename;
				zipFile_ = new ZipFileReader(zipFileName_);
			}
		}

		public void clear()
		{
			if (zipFile_ != null)
			{
				zipFile_.close();
				zipFile_.dispose();
				zipFile_ = null;
			}
			zipFileName_ = null;
		}

		IInputStream getInputStream(String filename)
		{
			return zipFile_.getInputStream(filename);
		}

		private String zipFileName_;
		private ZipFileReader zipFile_;
	}

	protected static class SampleStreamCache
	{

		protected void cache(AdcLocation location, ISampleStream audioStream)
		{
			// Only one logger is held. The previous one is disposed before the new stream replaces
			// it.
			if (logger_ != null)
			{
				logger_.dispose();
			}
			streamUri_ = location.getFileUri();
			frameRate_ = audioStream.getFrameRate();
			logger_ = SampleStreamLogger2.construct(audioStream);
		}

		protected void clear()
		{
			if (logger_ != null)
			{
				logger_.dispose();
			}
			streamUri_ = null;
		}

		protected ISampleStream getAudioSegment(AdcLocation location)
		{
			ISampleStream audioSegment = null;

			// from 0 with to at or below 0 means the whole stream. locateAdc sets "to" to 0 when
			// the utterance has none.
			if ((location.getFrom() == 0.0) && (location.getTo() <= 0.0))
			{
				audioSegment = logger_.extractAll();
			}
			else
			{
				// Seconds are converted to frame indices. At 16000 frames per second, from 1.5 and
				// to 2.0 give indices 24000 to 32000. The length is computed from the difference
				// and then added, so both ends truncate the same way. A "to" at or below 0 reads from
				// "from" to the end.
				int fromSampleIndex = (int) (location.getFrom() * frameRate_);
				int lengthSamples =
						(int) ((location.getTo() - location.getFrom()) * frameRate_);
				int toSampleIndex = fromSampleIndex + lengthSamples;
				audioSegment = (location.getTo() <= 0.0) ? logger_.extractSamplesAfter(fromSampleIndex) :
						logger_.extractSamples(fromSampleIndex, toSampleIndex);
			}
			return audioSegment;
		}

		protected boolean isCached(AdcLocation location)
		{
			URI uri = location.getFileUri();
			return uri.equals(streamUri_);
		}

		private URI streamUri_ = null;
		private SampleStreamLogger2 logger_ = null;
		private int frameRate_;
	}

	private AudioFileCache audioFileCacheSingleton_ = new AudioFileCache();
	private AudioStreamCache audioStreamCacheSingleton_ = new AudioStreamCache();
	private AudioStreamsCache audioStreamsCacheSingleton_ = new AudioStreamsCache();

	public void addCachedAudio(String filename, byte[] fileData)
	{
		// Switching cache kinds clears the current one. Files added here accumulate, unlike
		// setCachedAudio, which keeps only the latest file or zip.
		if (audioCache_ instanceof AudioStreamsCache == false)
		{
			audioCache_.clear();
			audioCache_ = audioStreamsCacheSingleton_;
		}
		AudioStreamsCache multiStreamCache =
				(AudioStreamsCache) audioCache_;
		multiStreamCache.cacheInputStream(filename, fileData);
	}

	/**
	 * Clears the cached sample stream and the audio cache, and switches back to
	 * reading audio from files. Further calls to any getAudioStream() methods
	 * must read the audio streams again.
	 */
	public synchronized void clearCache()
	{
		// Reading falls back to files on disk. Data passed to setCachedAudio or addCachedAudio has
		// to be supplied again.
		sampleStreamCache_.clear();
		audioCache_.clear();
		audioCache_ = audioFileCacheSingleton_;
	}


	/**
	 * Closes the ADC file and clears the audio caches.
	 */
	@Override
	protected void finalize()
	{
		if (adcFile_ != null)
		{
			adcFile_.close();
		}
		clearCache();
	}

	/**
	 * Returns an audio stream for the given location. Headerless formats are
	 * read through the ADC file, feature frames as a DSR stream and all other
	 * encodings are decoded into a sample stream.
	 * 
	 * @param location
	 *          the URI location of an audio file.
	 * @return an audio stream for the given location.
	 * @throws IOException
	 *           if any low level operating system operation fails, e.g. while
	 *           reading from a file.
	 */
	public synchronized IAudioStream getAudioStream(AdcLocation location)
			throws IOException
	{
		URI uri = location.getFileUri();
		String scheme = uri.getScheme();
		// A URI without a scheme is treated as a local file. Every other scheme is rejected.
		if (scheme == null)
		{
			scheme = "file";
		}
		if (scheme.equals("file") == false)
		{
			String errorString =
					"AdcLocator does not support URI scheme for "
							+ uri.toString();
			throw new IOException(errorString);
		}

		IAudioStream audioStream = null;

		String filename = location.getFileName();
		String fragment = location.getFileFragment();
		String encoding = location.getEncoding();

		if (encoding.equals("featureframe"))
		{
			audioStream = getDsrStream(location, false);
		}
		else if (encoding.equals("msb") || encoding.equals("lsb")
				|| encoding.equals("ulaw") || encoding.equals("alaw")
				|| encoding.equals("lin"))
		{
			// Headerless encodings are read through the ADC file, so the format must come from the
			// location rather than a file header. Containers are rejected for these.
			if (fragment == null)
			{
				try
				{
					adcFile_.open(filename, location.getHeaderN(),
							location.getChannelN(), location.getSamplingRate(),
							encoding);
				}
				catch (Exception e)
				{
					String errorString =
							"Couldn't open file " + filename + ": "
									+ e.getMessage();
					throw new IOException(errorString);
				}
				adcFileName_ = filename;

				AdcUtt utt =
						adcFile_.read(filename, location.getChannelX(),
								location.getFrom(), location.getTo(),
								location.getGain());
				audioStream = new AdcUtt2SampleStream(utt);
			}
			else
			{
				String errorString =
						"AdcLocator does not support containers (e.g. zip files) for headerless formats. "
								+ "Requested URI was " + uri;
				throw new IOException(errorString);
			}
		}
		else
		{
			// Decoded streams are cached by full URI, fragment included. Later segments of the
			// same file reuse the decoded samples instead of reading and decoding again. Only one
			// stream is kept, so switching files decodes again.
			if (sampleStreamCache_.isCached(location) == false)
			{
				try (IInputStream inputStream = audioCache_.getInputStream(location))
				{
					try (RefObject.Raii<ISampleStream> cachedSampleStream = new RefObject.Raii<>()) {
						cachedSampleStream.set(encoding.equals("speex") ?
								new SpeexInputStream2SampleStream(inputStream) :
								(encoding.equals("opus") ? OpusInputStream2SampleStream.construct(inputStream)
										: AudioConversionTools.readSampleStreamFromStream(inputStream,
													(fragment != null) ? getFileExtension(fragment) : getFileExtension(filename))));
						sampleStreamCache_.cache(location, cachedSampleStream.get());
					}
				}
			}
			audioStream = sampleStreamCache_.getAudioSegment(location);
		}

		return audioStream;
	}

	/**
	 * Returns an audio stream to an utterance.
	 * 
	 * @param spk
	 *          the speaker.
	 * @param index
	 *          the index of the utterance.
	 * @return an audio stream for the utterance.
	 */
	public synchronized IAudioStream getAudioStream(DbSpeaker spk, int index)
			throws IOException
	{
		DbSegment utt = spk.getSegment(index);
		return getAudioStream(spk, utt);
	}

	/**
	 * Returns an audio stream to an utterance.
	 * 
	 * @param spk
	 *          the speaker.
	 * @param utt
	 *          the utterance.
	 * @return an audio stream for the utterance.
	 */
	public synchronized IAudioStream getAudioStream(DbSpeaker spk,
			DbSegment utt) throws IOException
	{
		String uttName = utt.getKey();
		AdcLocation location = locateAdc(spk, utt);
		if (location != null)
		{

			return getAudioStream(location);
		}
		else
		{
			throw new IOException("Couldn't locate file for speaker "
					+ spk.getKey() + " segment " + uttName);
		}
	}

	/**
	 * Returns an audio stream to an utterance.
	 * 
	 * @param spk
	 *          the speaker.
	 * @param uttName
	 *          the name of the utterance.
	 * @return an audio stream for the utterance.
	 */
	public synchronized IAudioStream getAudioStream(DbSpeaker spk,
			String uttName) throws IOException
	{
		DbSegment utt = spk.getSegment(uttName);
		return getAudioStream(spk, utt);
	}

	/**
	 * Extracts the file extension from a piece of text. For example, if the input
	 * is "abc.txt", the function returns "txt".
	 * 
	 * @param filename
	 *          contains the filename with an extension to extract.
	 * @return the extension for the input filename.
	 */
	String getFileExtension(String filename)
	{
		String extension = "";
		// Uses the last dot, so "a.b.wav" gives "wav". A name with no dot gives "".
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex >= 0)
		{
			extension = filename.substring(dotIndex + 1);
		}
		return extension;
	}

	public AdcLocation locateAdc(DbSpeaker spk, DbSegment utt)
	{
		int channelX =
				utt.getInt("channel", spk.getInt("channel", defaultChannelX_));
		// Each value is taken from the utterance first, then the speaker, then the locator
		// default. If the locator value came from an XML attribute and override is on, the locator
		// value wins whenever the database defines its own. That replacement is logged.
		if ((explicitlyDefinedChannelX_ == true && override_ == true)
				&& (spk.isDefined("channel") || utt.isDefined("channel")))
		{
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultChannelX_ + " instead of db's: "
							+ channelX + "\n");
			channelX = defaultChannelX_;
		}
		int channelN =
				utt.getInt("channelN", spk.getInt("channelN", defaultChannelN_));
		if ((explicitlyDefinedChannelN_ == true && override_ == true)
				&& (spk.isDefined("channelN") || utt.isDefined("channelN")))
		{
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultChannelN_ + " instead of db's: "
							+ channelN + "\n");
			channelN = defaultChannelN_;
		}
		String encoding =
				utt.getString("encoding",
						spk.getString("encoding", defaultEncoding_));
		if ((explicitlyDefinedEncoding_ == true && override_ == true)
				&& (spk.isDefined("encoding") || utt.isDefined("encoding")))
		{		
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultEncoding_ + " instead of db's: "
							+ encoding + "\n");
			encoding = defaultEncoding_;
		}
		int sampleRate =
				utt.getInt("samplingRate",
						spk.getInt("samplingRate", defaultSampleRate_));
		if ((explicitlyDefinedSampleRate_ == true && override_ == true)
				&& (spk.isDefined("samplingRate") || utt
						.isDefined("samplingRate")))
		{
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultSampleRate_ + " instead of db's: "
							+ sampleRate + "\n");
			sampleRate = defaultSampleRate_;
		}
		int headerN =
				utt.getInt("headerN", spk.getInt("headerN", defaultHeaderN_));
		if ((explicitlyDefinedHeaderN_ == true && override_ == true)
				&& (spk.isDefined("headerN") || utt.isDefined("headerN")))
		{
			
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultHeaderN_ + " instead of db's: "
							+ headerN + "\n");
			headerN = defaultHeaderN_;
		}
		// Gain is read as float here, so the double default is narrowed before comparison and
		// logging.
		float gain = utt.getFloat("gain", spk.getFloat("gain", (float) defaultGain_));
		if ((explicitlyDefinedGain_ == true && override_ == true)
				&& (spk.isDefined("gain") || utt.isDefined("gain")))
		{
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultGain_ + " instead of db's: "
							+ gain + "\n");
			gain = (float)defaultGain_;
		}
		int dimN = utt.getInt("dimN", spk.getInt("dimN", defaultDimN_));
		if ((explicitlyDefinedDimN_ == true && override_ == true)
				&& (spk.isDefined("dimN") || utt.isDefined("dimN")))
		{
			Log.getInfo().write(
					"ERROR: adcLocator's explicitly defined value is used: "
							+ defaultDimN_ + " instead of db's: "
							+ dimN + "\n");
			dimN = defaultDimN_;
		}

		// An explicit "adc" value takes precedence over building the name from dir, file and ext,
		// and ext defaults to "wav".
		String adcUri = utt.getString("adc", spk.getString("adc", ""));
		String outputDir =
				utt.getString("dir", spk.getString("dir", ""));
		String baseFileName =
				utt.getString("file", spk.getString("file", ""));
		String uttFileExtension = 
				utt.getString("ext", spk.getString("ext", "wav") );
		String uttFileName = null;
		if (adcUri.equals("")) {
			if (outputDir.equals("")) {
				uttFileName = baseFileName + "." + uttFileExtension;
			}else {
				uttFileName = outputDir + "/" + baseFileName + "." + uttFileExtension;
			}
			adcUri = uttFileName;
		}

		// The first '/' splits the name into a registered entry and the path below it. With dir
		// "corpus" and file "u1", "corpus/u1.wav" looks up "corpus" in adcPaths_ and resolves
		// "u1.wav" against it. A leading '/' (dirPos 0) makes the whole name an absolute file path
		// instead. A name with no '/' is a registered entry itself: "u1.wav" resolves to itself.
		int dirPos = adcUri.indexOf('/');
		String adc = dirPos < 0 ? adcUri : adcUri.substring(0, dirPos);
		String fullName = adcUri.substring(dirPos + 1);

		URI uri = null;

		if (dirPos == 0)
		{
			File f = new File(adcUri);
			uri = f.toURI();
		}
		else
		{
			// A first segment that registerPath never registered leaves uri null. locateAdc then
			// returns null, and readAdc and getAudioStream turn that into an IOException.
			URI adcPath = adcPaths_.get(adc);
			if (adcPath != null)
			{
				uri = adcPath.resolve(fullName);
			}
		}

		if (uri != null)
		{
			AdcLocation adcLoc = new AdcLocation(uri);
			adcLoc.setHeaderN(headerN);
			adcLoc.setEncoding(encoding);
			// from and to are taken from the utterance only. They are not inherited from the
			// speaker, and a missing value is 0.
			adcLoc.setFrom(utt.getFloat("from", 0));
			adcLoc.setTo(utt.getFloat("to", 0));
			adcLoc.setChannelX(channelX);
			adcLoc.setChannelN(channelN);
			adcLoc.setGain(gain);
			adcLoc.setSamplingRate(sampleRate);
			adcLoc.setDimN(dimN);

			return adcLoc;
		}
		else
		{
			return null;
		}
	}

	public synchronized AdcUtt readAdc(DbSpeaker spk, int idx)
			throws IOException
	{
		DbSegment utt = spk.getSegment(idx);

		return readAdc(spk, utt);
	}

	public synchronized AdcUtt readAdc(DbSpeaker spk, DbSegment utt)
			throws IOException
	{
		AdcLocation adcLoc = null;
		String uttName = utt.getKey();

		// Cached utterances belong to one speaker. A different speaker key disposes all of them
		// before reading. For the same speaker, a cached utterance is returned by name without
		// locating or reading again.
		if (spk_ == null || !spk_.equals(spk.getKey()))
		{
			spk_ = spk.getKey();
			Enumeration<AdcUtt> elems = adcs_.elements();
			while (elems.hasMoreElements())
			{
				AdcUtt dbAdc = elems.nextElement();
				dbAdc.dispose();
			}
			adcs_.clear();
			cachedLength_ = 0.0f;
		}
		else
		{
			if (adcs_ != null)
			{
				if (adcs_.containsKey(uttName))
				{
					return adcs_.get(uttName);
				}
			}
		}
		adcLoc = locateAdc(spk, utt);

		if (adcLoc != null)
		{
			// The ADC file is reopened only when the container file name changes. Consecutive
			// utterances from one file reuse the open handle and the format it was opened with.
			if (adcFileName_ == null || !adcLoc.getFileName().equals(adcFileName_))
			{
				if (adcFileName_ != null)
				{
					try
					{
						adcFile_.close();
					}
					catch (Exception e)
					{
						String errorString =
								"Couldn't close file " + adcFileName_ + ": "
										+ e.getMessage();
						throw new IOException(errorString);
					}
				}
				try
				{
					adcFile_.open(adcLoc.getFileName(), adcLoc.getHeaderN(),
							adcLoc.getChannelN(), adcLoc.getSamplingRate(),
							adcLoc.getEncoding());
				}
				catch (Exception e)
				{
					String errorString =
							"Couldn't open file " + adcLoc.getFileName() + ": "
									+ e.getMessage();
					throw new IOException(errorString);
				}
				adcFileName_ = adcLoc.getFileName();
			}
			AdcUtt adc;

			adc =
					adcFile_.read(uttName, adcLoc.getChannelX(),
							adcLoc.getFrom(), adcLoc.getTo(), adcLoc.getGain());

			// The cache is flushed as a whole, not trimmed. With 850 cached and a new utterance of
			// 100, 950 exceeds 900, so everything is disposed and only the new utterance stays
			// cached. An utterance longer than the limit is still cached on its own.
			if ((cachedLength_ + adc.getLength()) > maxCacheSize_)
			{
				Enumeration<AdcUtt> elems = adcs_.elements();
				while (elems.hasMoreElements())
				{
					AdcUtt dbAdc = elems.nextElement();
					dbAdc.dispose();
				}
				adcs_.clear();
				cachedLength_ = 0.0f;
			}
			adcs_.put(uttName, adc);
			cachedLength_ += adc.getLength();
			return adc;
		}
		else
		{
			throw new IOException("Couldn't locate file for speaker "
					+ spk.getKey() + " segment " + uttName);
		}
	}

	public synchronized AdcUtt readAdc(DbSpeaker spk, String uttName)
			throws IOException
	{
		DbSegment utt = spk.getSegment(uttName);

		return readAdc(spk, utt);
	}

	public synchronized void registerPath(String path)
	{
		File file = new File(path);
		int count = 0;
		if (file.isDirectory() == true)
		{
			String[] files = file.list(new FilenameFilter()
			{
				@Override
				public boolean accept(File file, String name)
				{
					return true;
				}
			});
			// Every entry of the directory is registered under its own name, files and
			// subdirectories alike. A name already registered from an earlier path keeps its first
			// URI.
			for (int i = 0; i < files.length; i++)
			{
				if (adcPaths_.containsKey(files[i]) == false)
				{
					// toURI ends a directory's URI with '/', so resolve() in locateAdc places the
					// relative name below that directory.
					adcPaths_.put(files[i], new File(file, files[i] + "/")
							.toURI());
					++count;
				}
			}
			Log.getInfo().write(
					"ADCS: " + count + " new files/paths found in " + path
							+ "\n");
		}
		else
		{
			Log.getInfo().write("WARNING: " + path + " is not a directory\n");
		}
	}

	public synchronized void registerPaths(String[] paths)
	{
		// A null array registers nothing. Null elements inside the array are not skipped.
		if (paths == null)
		{
			return;
		}
		for (int i = 0; i < paths.length; i++)
		{
			registerPath(paths[i]);
		}
	}

	public void setCachedAudio(String filename, byte[] fileData)
			throws IOException
	{
		// Any other cache kind is cleared before switching, so files given to addCachedAudio are
		// dropped.
		if (audioCache_ instanceof AudioStreamCache == false)
		{
			audioCache_.clear();
			audioCache_ = audioStreamCacheSingleton_;
		}
		AudioStreamCache streamCache =
				(AudioStreamCache) audioCache_;
		streamCache.cacheInputStream(filename, fileData);
	}

	public void setDefaultFormat(String encoding, int sampleRate,
			int headerN, int channelN, int channelX, double gain, int dimN,
			boolean override)
	{
		defaultEncoding_ = encoding;
		defaultSampleRate_ = sampleRate;
		defaultHeaderN_ = headerN;
		defaultChannelN_ = channelN;
		defaultChannelX_ = channelX;
		defaultGain_ = gain;
		defaultDimN_ = dimN;
		override_ = override;
	}

	/**
	 * Reads a feature frame (DSR) stream from the file at the given location
	 * and extracts the frames between the location's from and to times.
	 * 
	 * @param location
	 *          the location of the feature file.
	 * @param isFeatureFile
	 *          if true, the stream is read from a serialized object stream.
	 * @return the extracted DSR stream.
	 * @throws IOException
	 *           if the file cannot be opened or lies inside a container.
	 */
	protected IAudioStream getDsrStream(AdcLocation location, boolean isFeatureFile)
			throws IOException
	{
		IAudioStream audioStream = null;

		URI uri = location.getFileUri();
		// DSR streams are read only from plain files. A fragment means a container, which is
		// rejected.
		if (uri.getFragment() == null)
		{
			InputStream2DsrStream stream = null;
			FileInputStream fis = null;
			try
			{
				String filename = location.getFileName();
				fis =
						com.jalmevan.xcalibur.base.FileInputStream.construct(filename);
			}
			catch (Exception e)
			{
				String errorString =
						"Couldn't open file " + location.getFileName() + ": "
								+ e.getMessage();
				throw new IOException(errorString);
			}

			int from = (int) (location.getFrom() * location.getSamplingRate());
			int to = (int) (location.getTo() * location.getSamplingRate());
			// A "to" at or below 0 is normalised to -1, meaning read to the end. The range check
			// below and the end-of-stream trimming only apply to a positive "to".
			if (to <= 0)
			{
				to = -1;
			}

			// The shown caller passes false, so the raw path builds the stream with dimN
			// dimensions at the location's sampling rate.
			if (isFeatureFile)
			{
				ObjectInputStream ois = new ObjectInputStream(fis);
				stream = InputStream2DsrStream.construct(ois);
				ois.dispose();
			}
			else
			{
				stream =
						InputStream2DsrStream.construct(fis,
								location.getDimN(),
								location.getSamplingRate(), 0L);
			}

			// A positive "to" must lie after "from". Otherwise this is a RuntimeException, not an
			// IOException.
			if (to > 0)
			{
				if ((to - from) <= 0)
				{
					throw new RuntimeException("Invalid param (from,to)=("
							+ location.getFrom() + "," + location.getTo() + ")"
							+ adcFileName_);
				}
			}

			DsrStreamLogger dsrStreamLogger = DsrStreamLogger.construct(stream);

			// Skip through the stream in chunks until the requested end frame
			// or the end of the stream is reached.
			int length = 100;
			int chunkLength = dsrStreamLogger.skipFrames(length);
			int maxFrame = chunkLength;
			while (((to <= 0) || (maxFrame < to)) && chunkLength > 0)
			{
				chunkLength = dsrStreamLogger.skipFrames(length);
				maxFrame += chunkLength;
			}

			if (maxFrame < to)
			{
				Log.getInfo().write(
						"WARNING: The max frame of the Feature is " + maxFrame
								+ "\n");
				Log.getInfo().write(
						"         but you tried to read to " + to + " frames\n");
				to = maxFrame;
			}
			// With no end requested, everything up to the last frame counted above is extracted.
			audioStream = dsrStreamLogger.extract(from, (to > 0) ? to : maxFrame);
			dsrStreamLogger.dispose();

			fis.close();
			fis.dispose();
		}
		else
		{
			String errorString =
					"AdcLocator does not support containers (e.g. zip files) for DSR streams. "
							+ "Requested URI was " + uri;
			throw new IOException(errorString);
		}

		return audioStream;
	}

	
	protected String defaultEncoding_ = "msb";
	
	protected int defaultHeaderN_ = 0;
	
	protected int defaultSampleRate_ = 16000;
	
	protected int defaultChannelN_ = 1;
	
	protected int defaultChannelX_ = 0;
	
	protected double defaultGain_ = 1.0;
	
	protected int defaultDimN_ = 12;
	
	protected boolean override_ = false;
	
	protected boolean explicitlyDefinedEncoding_ = false;
	
	protected boolean explicitlyDefinedHeaderN_= false;
	
	protected boolean explicitlyDefinedSampleRate_ = false;
	
	protected boolean explicitlyDefinedChannelN_ = false;
	
	protected boolean explicitlyDefinedChannelX_ = false;
	
	protected boolean explicitlyDefinedGain_ = false;
	
	protected boolean explicitlyDefinedDimN_ = false;

	protected HashMap<String, URI> adcPaths_ = new HashMap<String, URI>();

	private String adcFileName_ = null;

	private AdcFile adcFile_ = new AdcFile();

	private String spk_ = null;

	private Hashtable<String, AdcUtt> adcs_ = new Hashtable<String, AdcUtt>();

	private float cachedLength_ = 0.0f;

	/**
	 * The maximum total length of cached utterances. When adding an utterance
	 * would exceed it, the cache is flushed.
	 */
	private float maxCacheSize_ = 900.0f;

	/**
	 * File-based reading is the default. setCachedAudio and addCachedAudio swap in the in-memory
	 * caches, and clearCache returns here.
	 */
	private AudioCache audioCache_ = audioFileCacheSingleton_;
	private SampleStreamCache sampleStreamCache_ =
			new SampleStreamCache();

}
