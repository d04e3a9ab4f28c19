/*
 * Configures the downloader library's service for this app: it returns a fixed string, the shared
 * DataTables.defaultBuffer array and MHSAlarmReceiver's class name.
 */
package jp.co.melvinor.mhssfen;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class MHSDownloaderService extends DownloaderService
{

    @Override
    public String g() {


        return "BASE64_PUBLIC_KEY_PLACEHOLDER";
    }
    @Override
    public byte[] h()
    {
        return DataTables.defaultBuffer;
    }
    @Override
    public String getAlarmReceiverClassName() {
        return MHSAlarmReceiver.class.getName();
    }
}
