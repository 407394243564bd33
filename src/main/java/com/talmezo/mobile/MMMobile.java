/*
 * Loads the native libraries and prepares certificate and recognizer files once, keeps the
 * application context, controls logging, checks credentials and password status, and uploads log
 * files, all through static state. initializeMMMobile must run first: it stores the context that
 * checkNetwork, the log file helpers and asset copying use, and it switches logging on. Three
 * flags hold logging state: isLogging gates every write, while the file flags record the active
 * capture mode and gate encrypted uploads. Credential checks fall back to a password cache when
 * the server call throws, and results reach callers on the main thread.
 */
package com.talmezo.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.talmezo.base.SpeechTk;
import com.talmezo.cds.capture.CaptureLog;
import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cloud.CloudEncryptionSelector;
import com.talmezo.cds.interactive.Library;
import com.talmezo.cds.interactive.XCaliburInitCaller;
import com.talmezo.dom.XmlFramework;
import com.talmezo.mobile.MMAuthenticationStatus.PasswordExpiration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MMMobile
{
    /**
     * Receives logAmccMessage output when set; when null those messages go to Android's log
     * instead.
     */
    public static MMLogProtocol logDelegate = null;

    // logging state: enabled at all, by plain file, or by encrypted file
    private static boolean isLogging = false;
    /**
     * At most one of these two is true: setLoggingEnabled clears both, and each file-enabling
     * method sets only its own.
     */
    private static boolean isLoggingByFile = false;
    private static boolean isLoggingByEncryptedFile = false;
    /**
     * Set once initializeMMMobile has run, and makes any later call to it return at once.
     */
    private static boolean isInitialized = false;
    /**
     * Stays false unless initializeMMMobile ran with a non-null context and the support checker
     * approved the device.
     */
    private static boolean isLocalSpeechRecognitionSupported = false;

    /**
     * Request code given to each runtime permission request; the caller activity's permission
     * result callback receives it back.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * One uploader instance is shared by every upload call.
     */
    private static LogUploader logUploader = new LogUploader();


    /**
     * Null until initializeMMMobile stores the application context; MMHelpActivity also starts its
     * activities through it.
     */
    protected static Context context;


    /**
     * Messages containing getPlaybackDevices are dropped before the logging check; the rest pass
     * only while logging is enabled.
     */
    static void logAmccMessage( String message )
    {
        // ignore playback device query messages
        if( message.contains( "getPlaybackDevices" ) )
        {
            return;
        }

        if( isLogging )
        {
            if( logDelegate == null )
            {
                Log.i("MMMobile", message, null);
            }
            else
            {
                logDelegate.log(message);
            }
        }
    }


    /**
     * logs the given message.
     * @param message - message to log
     */
    public static void logMessage( String message )
    {

        // CaptureLog's destination depends on which logging mode was last enabled: plain capture,
        // a plain file or an encrypted file; nothing is written while logging is off.
        if( isLogging )
        {
            // log using the amcc debug logger
            CaptureLog.writeLine( message );
        }
    }


    /**
     * Returns true once initializeMMMobile has completed.
     */
    public static boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * Checks if speech recognition can be done locally on this device.
     * @return True if the device supports local speech recognition, otherwise false.
     */
    public static boolean isLocalSpeechRecognitionSupported()
    {
        return isLocalSpeechRecognitionSupported;
    }

    /**
     * @param enabled if true logging is enabled
     */
    public static void setLoggingEnabled(boolean enabled) throws MMException
    {
        // The body runs when the on/off state changes or a file mode is active. Example: after
        // setLoggingEnabledByFile, isLogging and isLoggingByFile are true; setLoggingEnabled(true)
        // still enters, clears the file flag and starts plain LogCapture. Calling it with the
        // current state in plain mode does nothing.
        if( isLogging != enabled || isLoggingByEncryptedFile() || isLoggingByFile )
        {
            isLogging = enabled;
            isLoggingByEncryptedFile = false;
            isLoggingByFile = false;

            if ( isLoggingEnabled() )
            {
                LogCapture.startLogCapture();
            }
            else
            {
                LogCapture.stopLogCapture();
            }
        }
    }

    /**
     * Enable amccdebug to file logging
     */
    public static void setLoggingEnabledByFile()
    {
        try
        {
            // Turning logging off first stops any current capture and clears both file flags; if
            // logging was already off in plain mode this call changes nothing.
            setLoggingEnabled( false );

            isLoggingByEncryptedFile = false;
            isLoggingByFile = true;

            // Files older than two days are removed before a new log file name is chosen.
            logCleanup();

            CaptureLog.enableLoggingByFile( getCurrentLogFilename() );
            // isLogging is set directly rather than through setLoggingEnabled, so plain LogCapture
            // is not started while file logging is active.
            isLogging = true;
        }
        catch( MMException e )
        {
            e.printStackTrace();
        }
    }


    /**
     * Enable logging via an encrypted file.
     */
    public static void setLoggingEnabledByEncryptedFile()
    {
        try
        {
            setLoggingEnabled( false );

            isLoggingByEncryptedFile = true;
            isLoggingByFile = false;

            logCleanup();

            // Same sequence as setLoggingEnabledByFile, but CaptureLog is told to encrypt the file
            // it writes.
            CaptureLog.enableLoggingByEncryptedFile( getCurrentLogFilename(), "", "" );
            isLogging = true;
        }
        catch( MMException e )
        {
            e.printStackTrace();
        }
    }


    /**
     * Return true if logging is enabled
     */
    public static boolean isLoggingEnabled()
    {
        return isLogging;
    }


    /**
     * Return true if logging is enabled with an encrypted file.
     */
    public static boolean isLoggingByEncryptedFile()
    {
        return isLoggingByEncryptedFile;
    }


    /**
     *
     * @param credentials - server connection properties
     * @throws Exception if the credentials are missing or cannot be verified
     */
    public static void checkCredentials( MMServerConnection credentials ) throws Exception
    {
        // The four fields are checked in order and only the first missing one is reported; the
        // server is contacted only when all are set.
        String errorMessage = null;
        try
        {
            // test credentials
            if ( credentials.server == null || credentials.server.length () == 0 )
            {
                errorMessage = "Configuration error: can't check credentials, server in serverConnection object is not set";
            }
            else if ( credentials.location == null || credentials.location.length () == 0 )
            {
                errorMessage = "Configuration error: can't check credentials, domain in serverConnection object is not set";
            }
            else if ( credentials.login == null || credentials.login.length () == 0 )
            {
                errorMessage = "Configuration error: can't check credentials, login in serverConnection object is not set";
            }
            else if ( credentials.password == null || credentials.password.length () == 0 )
            {
                errorMessage = "Password in serverConnection object is not set";
            }
            else
            {
                IServerConnection cxn = credentials.getServerConnection();
                // Asking the server for its service version is what proves the credentials; it
                // throws on failure, so the password is cached only after a successful call.
                new AuthorSet( cxn ).getServiceVersion();
                PasswordCache.getInstance().storePassword( credentials.login, credentials.password, credentials.location, credentials.server );
            }
        }
        catch ( Exception ex )
        {
            // When the server call throws, a matching cached password counts as success and the
            // method returns without error, so credentials that once passed the server check are
            // still accepted while the server call fails.
            if( PasswordCache.getInstance().verifyPassword( credentials.login, credentials.password, credentials.location, credentials.server ))
            {
                logMessage( "checked credentials via cache" );
                return;
            }
            logMessage( ex.getLocalizedMessage() );
            errorMessage = "Failed to authenticate, please check username and password (3) " + ex.getLocalizedMessage();
        }

        // Set either by a missing field or by a failed server call with no cache match; both end
        // in the same thrown exception.
        if(errorMessage != null)
        {
            logMessage(errorMessage);
            throw new Exception( errorMessage );
        }
    }


    /**
     * @return - true if the device has network connection
     */
    public static boolean checkNetwork()
    {
        // Needs the context stored by initializeMMMobile. A network that is still connecting
        // counts as available; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null &&  activeNetwork.isConnectedOrConnecting();
    }


    /**
     *
     * @param serverConnection - server connection properties
     * @param authenticationCallback - callback handling authentication check results
     */
    public static void checkUserCredentials( MMServerConnection serverConnection, MMAuthenticationCallback authenticationCallback )
    {
        // check connection
        try
        {
            // Runs on the calling thread and makes network calls, while every callback below is
            // posted to the main looper. A credential failure ends the method before author data
            // is fetched.
            checkCredentials( serverConnection );
        }
        catch( final Exception exception )
        {
            if ( authenticationCallback != null)
            {
                // A bare Error 500 message is replaced by a more explanatory text; any other
                // message is passed through unchanged.
                if ( exception.getLocalizedMessage().equalsIgnoreCase("Error 500" ) )
                {
                    new Handler(Looper.getMainLooper()).post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            authenticationCallback.failure("Please verify that the account you are using exists and is not disabled (Server returned Error 500)");
                        }
                    });
                }
                else
                {
                    new Handler( Looper.getMainLooper() ).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            authenticationCallback.failure( exception.getLocalizedMessage() );
                        }
                    });
                }
            }

            // failed to check connection
            return;
        }

        // check author password status
        MMAuthor author;
        try
        {
            // The author record is looked up with the same login, password, location and server
            // that were just verified.
            author = MMAuthor.getAuthorForFDUser( serverConnection.login, serverConnection.password, serverConnection.location, serverConnection.server );
        }
        catch( final Exception exception )
        {
            if ( authenticationCallback != null )
            {
                new Handler( Looper.getMainLooper() ).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        authenticationCallback.failure( exception.getLocalizedMessage() );
                    }
                });
            }

            // failed to check author data
            return;
        }

        MMUserAccountStatusManager manager = author.getUserAccountStatusManager( serverConnection );
        // parseBoolean gives true only for the text true, ignoring case; a missing or other value
        // gives false.
        boolean isAdmin = Boolean.parseBoolean( author.getProperty( "DD.IsAdmin" ) );

        MMUserAccountSettings userSettings = manager.getUserAccountSettings( serverConnection.login, true, isAdmin );
        MMUserDefaults hierarchicalUserDefaults = manager.getHierarchicalUserDefaults( isAdmin );

        // One callback is posted for each of the three expiration states handled below; any other
        // status posts none.
        if ( userSettings.getStatus().getPasswordExpiration() == PasswordExpiration.NotExpired )
        {
            if ( authenticationCallback != null )
            {
                new Handler( Looper.getMainLooper() ).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        authenticationCallback.success();
                    }
                });
            }
        }
        else if( userSettings.getStatus().getPasswordExpiration() == PasswordExpiration.WithinGracePeriod )
        {
            // The grace login is recorded before the warning is built. The remaining count is one
            // less than getGraceLogins, so a value of 3 produces 2 logins left.
            manager.recordChangePasswordAttempt( false, isAdmin, hierarchicalUserDefaults );
            final String graceWarning = "Your password is about to expired, you will need to change it soon (" + ( userSettings.getStatus().getGraceLogins() - 1 ) + " logins left)";
            if ( authenticationCallback != null )
            {
                new Handler( Looper.getMainLooper() ).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        authenticationCallback.warning( graceWarning );
                    }
                });
            }
        }
        else if( userSettings.getStatus().getPasswordExpiration() == PasswordExpiration.RequiredImmediately )
        {
            if ( authenticationCallback != null )
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        authenticationCallback.expired("Your password is expired. You are required to change your password.");
                    }
                });
            }
        }
    }


    /**
     * @return - the version string of this library
     */
    public static String getVersion()
    {
        return MMBuildNumber.BuildNumber;
    }


    /**
     * @return - the code version of AMCC
     */
    public static String getAmccVersion()
    {
        return CodeVersion.getCodeVersion().toString();
    }


    /**
     *
     * @return - the XCalibur build number string
     */
    public static String getXCaliburVersion()
    {
        return SpeechTk.getBuildNumberString();
    }


    /**
     * The first time this method is called, the AMCC native libraries are loaded.
     */
    public static void initializeMMMobile( final Activity callerActivity, Context applicationContext, boolean logCrash )
    {
        // A second call returns at once, so its arguments, including a different context or
        // logCrash value, are ignored.
        if ( isInitialized )
        {
            // not allowed to be initialized twice
            return;
        }

        // check for permissions
        Context ctx = applicationContext;
        // Runtime permissions exist from API 23; each missing permission is requested separately,
        // and the requests are asynchronous, so initialization continues without waiting for the
        // user's answer.
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ctx != null && callerActivity != null)
        {
            if ( ctx.checkSelfPermission( Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions( callerActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS );
            }

            if( ctx.checkSelfPermission( Manifest.permission.ACCESS_NETWORK_STATE ) != PackageManager.PERMISSION_GRANTED )
            {
                ActivityCompat.requestPermissions( callerActivity, new String[]{ Manifest.permission.ACCESS_NETWORK_STATE }, REQUEST_CODE_ASK_PERMISSIONS );
            }

            if( ctx.checkSelfPermission( Manifest.permission.INTERNET ) != PackageManager.PERMISSION_GRANTED )
            {
                ActivityCompat.requestPermissions( callerActivity, new String[]{ Manifest.permission.INTERNET }, REQUEST_CODE_ASK_PERMISSIONS );
            }
        }


        // Loading order: the shared C++ runtime, Library.init, the cloud client library, then the
        // two initialization calls below.
        System.loadLibrary( "c++_shared" );

        // Written only if logging was already enabled before this call; logging is turned on near
        // the end of initialization.
        logMessage("Loading AMCC libraries");

        Library.init();
        System.loadLibrary( "AmccCloudClient" );

        // needed after we load the AMCC client library.
        XCaliburInitCaller.CallXCaliburInit();

        // initialize the XML framework
        XmlFramework.initialize();

        // The context is stored only after the libraries load; with a null context the whole block
        // below is skipped and local recognition stays unsupported.
        context = applicationContext;
        if( context != null )
        {
            // writeAssetToFile returns the filepath for the asset written
            setCaCertificatePath( writeAssetToFile( "MModalCA.crt" ) );

            // setup local speech recognition
            // copy the bundled recognizer assets into the recognizer storage dir
            String appDataDir = context.getApplicationInfo().dataDir;
            // Recognizer assets go under the app's data directory in a fixed
            // StorageManager/Recognizer subdirectory, created with any missing parents.
            appDataDir += "/StorageManager/Recognizer/2.16.840.1.113883.3.21";
            File newdir = new File( appDataDir );
            if( !newdir.exists() )
            {
                newdir.mkdirs();
            }


            try
            {
                String[] assets = context.getResources().getAssets().list( "" );

                for ( int i = 0; i < assets.length; i++ )
                {
                    String assetName = assets[ i ];
                    // Only assets whose names start with 7~Recognizer and end in .xc are copied; a
                    // failing copy is printed and the loop moves on, while a failure to list the
                    // assets skips copying altogether.
                    if( assetName.endsWith( ".xc" ) && assetName.startsWith( "7~Recognizer" ) )
                    {
                        try
                        {
                            writeAssetToFile( assetName, appDataDir );
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch( Exception e )
            {

            }

            BenchmarkData benchmarkData = new BenchmarkData( context );
            DeviceInfo deviceInfo = new DeviceInfo( context );
            MMLocalSpeechRecognitionSupportChecker supportChecker = new MMLocalSpeechRecognitionSupportChecker( benchmarkData, deviceInfo );
            // The result is kept in the static field, so isLocalSpeechRecognitionSupported answers
            // without repeating the check.
            isLocalSpeechRecognitionSupported = supportChecker.isLocalSpeechRecognitionSupported();
        }

        // Set even when the context was null, so later calls skip all of the setup above.
        isInitialized = true;

        // turn on amcc debug logger
        try
        {
            // Switches to plain log capture; a file mode chosen before initialization is cleared
            // by this call.
            setLoggingEnabled( true );
        }
        catch ( Exception ex )
        {
            // ignore
        }

        // install an uncaught exception handler that logs the exception
        if( logCrash )
        {
            try
            {
                // Replaces the process-wide default handler; the stack trace is printed and then
                // written through logMessage as one message, which is dropped if logging is off.
                Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException( Thread thread, Throwable ex )
                    {
                        // first log this exception
                        ex.printStackTrace();
                        MMMobile.logMessage( "thread " + thread.getName() + " has uncaught exception: " + ex.getLocalizedMessage() );
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter( stringWriter );
                        ex.printStackTrace( printWriter );
                        MMMobile.logMessage(stringWriter.toString());
                    }
                } );
            }
            catch ( Exception ignore )
            {

            }
        }
    }


    /**
     * Sets the CA certificate path to the given filepath.
     * @param caCertificatePath - path to the desired cert.
     */
    public static void setCaCertificatePath( final String caCertificatePath )
    {
        CloudEncryptionSelector.setCaCertificatePath( caCertificatePath );
    }


    /**
     * toDays truncates, so a file 2 days and 23 hours old is kept while one 3 days old is deleted.
     * Only names containing _mmLog are considered.
     */
    private static void logCleanup()
    {
        File[] files = getLogFiles();
        if ( files != null )
        {
            for( File file : files )
            {
                Date date = new Date();
                if ( TimeUnit.MILLISECONDS.toDays( date.getTime() -  file.lastModified() ) > 2 )
                {
                    file.delete();
                }
            }
        }
    }


    private static void setenv( final String name,  final String value )
    {
        try
        {
            if ( Class.forName( "libcore.io.Libcore" ) != null )
            {
                Object os = Class.forName( "libcore.io.Libcore" ).getField( "os" ).get(null);
                os.getClass().getMethod("setenv", new Class[]{String.class, String.class, boolean.class }).invoke( os, name, value, true );
            }
        }
        catch ( Exception ignore )
        {
        }
    }


    private static File[] getLogFiles()
    {
        // Lists the app's internal files directory; listFiles returns null if the directory cannot
        // be listed.
        final String storagePath = context.getFilesDir().getAbsolutePath();

        File dir = new File( storagePath );
        return dir.listFiles (new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                    return filename.contains( "_mmLog" );
            }
        } );
    }


    /**
     * Picks the first unused index for today: if date_0_mmLog.txt and date_1_mmLog.txt exist, the
     * result is date_2_mmLog.txt. The _mmLog part keeps these files visible to getLogFiles and
     * logCleanup.
     */
    private static String getCurrentLogFilename()
    {
        String storagePath = context.getFilesDir().getAbsolutePath();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(cal.getTime());

        int logFileCount = 0;

        String logName = storagePath +"/" +  date + "_0_mmLog.txt";
        while( new File( logName ).exists() )
        {
            logFileCount++;
            logName = storagePath +"/" +  date +  "_" + logFileCount + "_mmLog.txt";
        }
        return logName;
    }


    /**
     * Copies the asset into app storage if it is not there yet.
     * @param filename - the name of the file to write.
     * @return - file path to asset
     */
    private static String writeAssetToFile( String filename )
    {
        // An existing file is returned as it is and never refreshed from the asset.
        File target = context.getFileStreamPath( filename );
        if (!target.exists())
        {
            try
            {
                // The whole asset is buffered in memory before the private output file is opened,
                // so a read failure leaves no partial file; any error is rethrown unchecked.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try ( InputStream is = context.getAssets().open( filename ) )
                {
                    byte[] buffer = new byte[ 8192 ];
                    int len;
                    while( ( len = is.read( buffer ) ) != -1 )
                    {
                        data.write( buffer, 0, len );
                    }
                }

                FileOutputStream fos = context.openFileOutput( filename, Context.MODE_PRIVATE );
                fos.write( data.toByteArray() );
                fos.close();
            }
            catch ( Exception e )
            {
                throw new RuntimeException( e );
            }
        }

        return target.getPath();
    }

    /**
     * Runs checkCredentials on AsyncTask's background executor and posts the outcome to the main
     * thread; success is posted only when no exception was thrown.
     */
    public static void checkCredentials( MMServerConnection connection, MMAuthenticationB2BCallback callback )
    {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    checkCredentials( connection );
                    if ( callback != null)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success();
                            }
                        });
                }
                catch (final Exception exception)
                {
                    if ( callback != null)
                    {
                        if ( exception.getLocalizedMessage().equalsIgnoreCase("Error 500") )
                        {
                            new Handler( Looper.getMainLooper() ).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failure("Please verify that the account you are using exists and is not disabled (Server returned Error 500)");
                                }
                            });
                        }
                        else
                        {
                            new Handler( Looper.getMainLooper() ).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failure( exception.getLocalizedMessage() );
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public static void uploadLogFileToMModalForDebugging( String[] additionalFiles, MMServerConnection connection, MMAuthor author, MMLogUploaderCallback callback )
    {
        logUploader.uploadLogs( additionalFiles, connection, author, callback );
    }

    // ENCRYPTED LOGS RELATED CODE
    public static void uploadEncryptedLogFilesToMModalForDebugging( MMServerConnection connection, MMAuthor author, MMLogUploaderCallback callback )
    {
        uploadEncryptedLogFilesToMModalForDebugging( connection, author, null, callback );
    }

    public static void uploadEncryptedLogFilesToMModalForDebugging( MMServerConnection connection, MMAuthor author, String feedback, MMLogUploaderCallback callback )
    {
        // Encrypted-file logging must be the active mode; otherwise the failure is logged and
        // reported through callback, which therefore must not be null.
        if(!isLoggingByEncryptedFile())
        {
            MMMobile.logMessage("Can't upload logs - encrypted log files need to be enabled for this feature to available.");
            callback.failed("Can't upload logs - encrypted log files need to be enabled for this feature to available.");
            return;
        }

        File[] fileArr = getLogFiles();
        // One extra slot is reserved when feedback is non-empty: with 3 log files the array has 4
        // entries and the feedback file takes index 3.
        String[] filePaths = new String[feedback == null || feedback.length() <= 0 ? fileArr.length : fileArr.length + 1 ];


        for (int j = 0; j < fileArr.length; j++)
        {
            filePaths[j] = fileArr[j].getAbsolutePath();
        }

        if(feedback != null && feedback.length() > 0)
        {
            // save feedback message into a file so that it is uploaded with the logs
            try
            {
                // feedback.txt lacks _mmLog, so getLogFiles and logCleanup never pick it up; each
                // upload with feedback overwrites it.
                final String feedbackFilePath = String.format( "%s/feedback.txt", context.getFilesDir().getAbsoluteFile() );
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter( new FileOutputStream( feedbackFilePath ) );
                outputStreamWriter.write( feedback );
                outputStreamWriter.close();
                filePaths[ filePaths.length - 1 ] = feedbackFilePath;
            }
            catch ( IOException e )
            {

                logMessage( "Unable to save feedback message to file" );
            }
        }

        uploadLogFileToMModalForDebugging( filePaths, connection, author, callback );
    }


    /**
     * Copies the asset into the given directory if it is not there yet.
     * @param filename - the name of the file to write.
     * @param toPath - the directory to write the file into.
     * @return - file path to asset
     */
    private static String writeAssetToFile( String filename, String toPath )
    {
        // Unlike the single-argument version, the target lives in the given directory and is
        // copied through buffered streams in chunks of up to 10 * 1024 * 1024 = 10,485,760 bytes.
        File target = new File( toPath, filename );
        context.getFileStreamPath( filename );
        if ( !target.exists() )
        {
            try
            {
                InputStream is = context.getAssets().open( filename );

                try ( BufferedInputStream bis = new BufferedInputStream( is );
                      FileOutputStream fos = new FileOutputStream( target );
                      BufferedOutputStream bos = new BufferedOutputStream(fos) )
                {
                    byte[] buff = new byte[ 10 * 1024 * 1024 ];
                    int len ;
                    while( ( len = bis.read( buff ) ) != -1 )
                    {
                        bos.write( buff, 0, len );
                    }
                }
            }
            catch( Exception e )
            {
                throw new RuntimeException( e );
            }
        }

        // Permissions are applied even when the file already existed; passing false for ownerOnly
        // grants read, execute and write to all users, not only the app.
        target.setReadable( true, false );
        target.setExecutable( true, false );
        target.setWritable( true, false );

        return target.getPath();
    }
}
