package com.talmezo.mobile;

/**
 * Checks whether local speech recognition can be used on this device.
 * Uses benchmark data scores and device properties such as processor type and total device RAM
 * to determine whether the device meets the minimum requirement to use local speech recognition.
 *
 */
public class MMLocalSpeechRecognitionSupportChecker
{
    private final BenchmarkData repository;
    private final DeviceInfo deviceInfo;


    MMLocalSpeechRecognitionSupportChecker( BenchmarkData bmdata, DeviceInfo deviceInfo )
    {
        repository = bmdata;
        this.deviceInfo = deviceInfo;
    }


    private boolean isLocalSpeechRecognitionSupported( String deviceModelName )
    {
        String deviceArch = deviceInfo.getArch();

        if ( deviceArch.contains( "arm" ) )
        {
            MMMobile.logMessage( deviceModelName + " contains a 32-bit ARM processor, so it is most likely old. Therefore, the device does not have" );
            return false;
        }

        int score = repository.getScore( deviceModelName );
        if ( score == -1 )
        {
            if ( "x86_64".equals( deviceArch ) || ( deviceArch.contains( "arch64" ) && deviceInfo.getTotalMemoryMb() >= 3000 ) )
            {
                MMMobile.logMessage( deviceModelName + " not found in benchmark repository but may support local recognition since it is a 64-bit device and contains a total of 3 GB of RAM or more." );
                return true;
            }

            MMMobile.logMessage( deviceModelName + " not found in benchmark repository, so device may not support local recognition." );
            return false;
        }

        if( score >= repository.getDeviceScore() )
        {
            MMMobile.logMessage( deviceModelName + " supports local recognition. Score: " + score);
            return true;
        }

        MMMobile.logMessage( deviceModelName + " does not support local recognition. Score: " + score + "; Base score: "  + repository.getDeviceScore() );
        return false;
    }


    /**
     * Checks if this device can use local speech recognition. Uses device properties such as the processor and memory
     * to make the determination.
     *
     * @return True if the device supports local speech recognition.
     */
    public boolean isLocalSpeechRecognitionSupported()
    {
        return isLocalSpeechRecognitionSupported( deviceInfo.getDeviceModel() );
    }
}
