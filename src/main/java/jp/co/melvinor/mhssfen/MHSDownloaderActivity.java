/*
 * Gates the app's start on storage permission and expansion files. onCreate asks for write access,
 * then read access, each grant moving to the next step through onRequestPermissionsResult, and
 * only then checks the files on the UI thread. When every configured expansion file exists with
 * its configured size, or a skip flag is set, it opens BootActivity and finishes; otherwise it
 * starts the downloader service and shows a progress screen. The client stub connects in onStart
 * and disconnects in onStop, onServiceConnected builds the service proxy, and state and progress
 * callbacks drive the views until a finished state opens BootActivity.
 */
package jp.co.melvinor.mhssfen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class MHSDownloaderActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, IDownloaderClient
{
	/**
	 * Null until initViews creates it, so connect and disconnect calls made before the download
	 * screen is built do nothing.
	 */
	private IStub downloaderClient;
    /**
     * Proxy to the download service; null until onServiceConnected runs, so every button handler
     * checks it before use.
     */
    private IDownloaderService     downloaderService;

	private TextView progressAsPercentage;
	private ProgressBar progressBar;	
	private TextView statusText;
	private TextView progressAsFraction;
	private TextView progressAverageSpeed;
	private TextView progressTimeRemaining;
	private View downloaderDashboard;
	private View approveCellular;
	private Button pauseButton;
	private Button wifiSettingsButton;	
	/**
	 * Mirrors the pause button label: true means the button offers resume and a click asks the
	 * service to continue.
	 */
	private boolean paused;
	/**
	 * Target for every path that leaves this screen: skip flag set, files already present, or
	 * download finished.
	 */
	private Intent bootIntent;

    /**
     * Pairs a main or patch flag with integer resource ids, so the expected version and byte size
     * of each expansion file come from resources rather than code.
     */
    private static class ObbFileSpec
    {
        /**
         * True selects the main expansion file name and false the patch one when passed to
         * Helpers.getExpansionAPKFileName.
         */
        public final boolean isMainFile;
        /** ResId for expansion file version. */
        public final int versionResId;
        /** ResId for expansion file size in bytes. */
        public final int sizeResId;

        ObbFileSpec(boolean isMain, int versionRes, int sizeRes)
        {
            isMainFile = isMain;
            versionResId = versionRes;
            sizeResId = sizeRes;
        }
    }    
    
    // Determines which expansion files to use and from what version they are
    private static final ObbFileSpec[] obbFiles = new ObbFileSpec[]
    {
        new ObbFileSpec(true, R.integer.obb_main_version, R.integer.obb_main_size), 
        new ObbFileSpec(false, R.integer.obb_patch_version, R.integer.obb_patch_size), 
    };

    /**
     * Stores the new pause state and picks the label: paused shows the resume text, running shows
     * the pause text.
     */
    private void updatePauseButton(boolean isPaused)
    {
        paused = isPaused;
        final int stringResourceID =
                paused ? R.string.text_button_resume :
                R.string.text_button_pause;
           
       pauseButton.setText(stringResourceID);
    }
    
    /**
     * Builds the stub that later connects to MHSDownloaderService, loads the download layout and
     * wires the three buttons; downloaderClient stays null until this runs.
     */
    private void initViews()
    {
        downloaderClient = DownloaderClientMarshaller.CreateStub(this, MHSDownloaderService.class);
        setContentView(R.layout.main);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        progressAsFraction = (TextView) findViewById(R.id.progressAsFraction);
        progressAsPercentage = (TextView) findViewById(R.id.progressAsPercentage);
        progressAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        progressTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        downloaderDashboard = findViewById(R.id.downloaderDashboard);
        approveCellular = findViewById(R.id.approveCellular);
        pauseButton = (Button) findViewById(R.id.pauseButton);
        wifiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        
        pauseButton.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (paused)
                    {
                        if (downloaderService != null) downloaderService.requestContinueDownload();
                    }
                    else
                    {
                        if (downloaderService != null) downloaderService.requestPauseDownload();
                    }
                    // Flips the local state and label right away; the service's own state callback
                    // later sets them again through onDownloadStateChanged.
                    updatePauseButton(!paused);
                }
            }
        );
        
       wifiSettingsButton.setOnClickListener(
               new View.OnClickListener()
               {
                   public void onClick(View view)
                   {
                      startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                   }
               }
       );
       
       Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
       resumeOnCell.setOnClickListener(
               new View.OnClickListener()
               {
                   public void onClick(View view)
                   {
                       if (downloaderService != null)
                       {
                           // flag 1: allow downloading over cellular
                           downloaderService.setDownloadFlags(1);
                           downloaderService.requestContinueDownload();
                       }
                       // Hidden right away; a later state callback that sets showCellMessage can
                       // show it again.
                       approveCellular.setVisibility(View.GONE);
                   }
               }
       );
    }
   
    /**
     * Last state shown; starts at 0, so the first reported state other than 0 always updates the
     * status text.
     */
    private int downloadState;  
    /**
     * Skips repeated states, so the status text is only set when the state actually changes.
     */
    private void setState(int newState)
    {
        if (downloadState != newState)
        {
            downloadState = newState;
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(downloadState));
           Log.i("MHSDownloader","setState :"+newState);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built before the permission checks so every later exit path can use it.
        bootIntent = new Intent(this,BootActivity.class);

        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
               != PackageManager.PERMISSION_GRANTED)
        {
            // Returns here; the expansion check resumes from onRequestPermissionsResult once write
            // access (code 1) and then read access (code 2) are granted.
            requestWriteStoragePermission();
            return;
        }
        // Reached only with write access already granted; read access is asked second.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            requestReadStoragePermission();
            return;
        }
        checkExpansionFilesOnUiThread();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Always explains first, in a dialog that cannot be cancelled, so the only way onward is the
     * OK button that issues request code 1.
     */
    private void requestWriteStoragePermission()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.write_storage_permission_info_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivityCompat.requestPermissions(MHSDownloaderActivity.this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
                    }
                })
                .create()
                .show();
    }

    private void requestReadStoragePermission()
    {
        // The rationale dialog appears only when the system reports the user declined before;
        // otherwise the request goes straight to the system with code 2.
        if(ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(R.string.read_storage_permission_info_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions(MHSDownloaderActivity.this,new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },2);
                        }
                    })
                    .create()
                    .show();
        }
        else
        {
            ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },2);
        }
    }

    /**
     * Chains the steps: a granted write (code 1) moves to the read request, a granted read (code
     * 2) moves to the expansion check. An empty result array, as after an interrupted request,
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        switch(requestCode)
        {
            case 1:
            {
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    // Denied: this dialog cannot be dismissed without choosing retry or app
                    // settings, so the user cannot get past the permission step.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.storage_permission_error_title)
                            .setCancelable(false)
                            .setMessage(R.string.write_storage_permission_error_message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    requestWriteStoragePermission();
                                }
                            })
                            .setNegativeButton(R.string.app_setting_open,new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,int which)
                                {
                                    // Both run in order: the settings page opens and a new write
                                    // request starts the same chain again.
                                    openAppSettings();
                                    requestWriteStoragePermission();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                // Write granted: move on to the read step.
                requestReadStoragePermission();
            }
            break;
            case 2:
            {
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.storage_permission_error_title)
                            .setCancelable(false)
                            .setMessage(R.string.read_storage_permission_error_message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    requestReadStoragePermission();
                                }
                            })
                            .setNegativeButton(R.string.app_setting_open,new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,int which)
                                {
                                    openAppSettings();
                                    requestReadStoragePermission();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                // Both permissions granted: run the same check onCreate would have run.
                checkExpansionFilesOnUiThread();
            }
            break;
            default:break;
        }
    }

    /**
     * Posts the check through runOnUiThread because it builds views; called from onCreate and from
     * the permission callback.
     */
    private void checkExpansionFilesOnUiThread()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                checkExpansionFiles();
            }
        });
    }

    private void checkExpansionFiles()
    {
        // Any non-zero obb_skip resource bypasses both the file check and the download.
        if (getResources().getInteger(R.integer.obb_skip) != 0) {
            startActivity(bootIntent);
            finish();
            return;
        }

        // Any missing or wrong-sized file sends the user down the download path.
        if (!expansionFilesPresent()) {

            // removes expansion files whose size does not match
            for (ObbFileSpec obbFile : obbFiles) {
                final int version = getResources().getInteger(obbFile.versionResId);
                // The last argument is true here and false in expansionFilesPresent; the returned
                // value is ignored, only the removal matters.
                Helpers.doesFileExist(
                        this,
                        Helpers.getExpansionAPKFileName(this, obbFile.isMainFile, version),
                        getResources().getInteger(obbFile.sizeResId), true);
            }

            initViews();

            try {
                final Intent originalIntent = getIntent();

                // Relaunches this same activity with the original action and categories; NEW_TASK
                // with CLEAR_TOP lets the pending intent handed to the service reopen a single
                // instance instead of stacking a new one.
                final Intent bootstrapIntent
                        = new Intent(this, getClass());

                bootstrapIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                bootstrapIntent.setAction(originalIntent.getAction());

                if (originalIntent.getCategories() != null) {
                    for (String category : originalIntent.getCategories()) {
                        bootstrapIntent.addCategory(category);
                    }
                }

                // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and refreshes
                // its extras if it already exists.
                final PendingIntent pendingIntent
                        = PendingIntent.getActivity(this, 0, bootstrapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Any non-zero result means the service is running, so the stub is connected now
                // rather than waiting for the next onStart.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, MHSDownloaderService.class);
                // 0: no download required
                if (startResult != 0) {
                    initViews();
                    connectDownloaderStub();
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // Thrown by the start call when the package info lookup fails; the screen then
                // stays up with no service connected.
                Log.e("MHSDownloader", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }

        }
        else
        {
            // All files present: leave straight for BootActivity without showing the download
            // screen.
            startActivity(bootIntent);
            finish();
        }
    }

    /**
     * Opens this app's system details page, where the user can grant storage access by hand.
     */
    private void openAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package",getPackageName(),null));
        startActivity(intent);
    }

    /**
     * Connects only once: skipped while downloaderClient is null or already connected, so onStart
     * and checkExpansionFiles can both call it.
     */
    private void connectDownloaderStub()
    {
        Log.i("MHSDownloader","connectStub :"+downloaderClient);
        if (downloaderClient != null && !downloaderClient.isConnected()) {
            downloaderClient.connect(this);
            Log.i("MHSDownloader","connect");
        }
    }

    /**
     * Maps each service state to the screen. States 1 to 3 show a running download with an
     * indeterminate bar and 4 a determinate one; 15, 16, 18 and 19 hide the dashboard as paused; 8
     * to 11 hide it and show the cellular approval panel; 7, 12 and 14 keep it shown but paused; 5
     * leaves for BootActivity before any view is touched.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        // This local shadows the field; updatePauseButton copies it there at the end.
        boolean paused;
        boolean indeterminate;
        switch (newState)
        {
        case 1:
        case 2:
        case 3:
            paused = false;
            indeterminate = true;
            break;
        case 4:
            paused = false;
            indeterminate = false;
            break;
        case 15:
        case 16:
        case 18:
        case 19:
            paused = true;
            showDashboard = false;
            indeterminate = false;
            break;
        case 8:
        case 9:
        case 10:
        case 11:
            showDashboard = false;
            paused = true;
            indeterminate = false;
            showCellMessage = true;
            break;

        case 7:
            paused = true;
            indeterminate = false;
            break;
        case 12:
        case 14:
            paused = true;
            indeterminate = false;
            break;
        case 5:
            // download finished
            startActivity(bootIntent);
            finish();
            return;
        // Any state not listed shows the dashboard as paused with an indeterminate bar.
        default:
            paused = true;
            indeterminate = true;
            showDashboard = true;
        }
        // Visibility is only set when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (downloaderDashboard.getVisibility() != newDashboardVisibility)
        {
            downloaderDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (approveCellular.getVisibility() != cellMessageVisibility)
        {
            approveCellular.setVisibility(cellMessageVisibility);
        }
        progressBar.setIndeterminate(indeterminate);
        updatePauseButton(paused);
    }
    /**
     * Wraps the service's messenger in a proxy and sends back the stub's messenger so the service
     * can deliver state and progress to this activity; the button handlers only reach the service
     * after this runs.
     */
    @Override
    public void onServiceConnected(Messenger m)
    {
         downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
         downloaderService.onClientUpdated(downloaderClient.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
            progressAverageSpeed.setText(getString(R.string.kilobytes_per_second,
            Helpers.getSpeedString(progress.mCurrentSpeed)));
        progressTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
        // Byte counts are long but ProgressBar takes int, so both are shifted right by 8 (divided
        // by 256): a 3,000,000,000-byte total becomes a maximum of 11,718,750, which fits, and the
        // bar's ratio is unchanged.
        progressBar.setMax( (int)(progress.mOverallTotal >> 8 ));
        progressBar.setProgress((int)(progress.mOverallProgress >> 8 ));
        // The percentage uses the unshifted values and multiplies before dividing: 750,000 of
        // 3,000,000 bytes gives 75,000,000 / 3,000,000 = 25.
        progressAsPercentage.setText(Long.toString(progress.mOverallProgress * 100 /progress. mOverallTotal)
                + "%");
        progressAsFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress. mOverallTotal));
    }
    
    /**
     * Every spec must pass; the first file that is absent or differs in size from its resource
     * returns false. The false argument only checks, leaving files in place.
     */
    boolean expansionFilesPresent() {

        for (ObbFileSpec obbFile : obbFiles) {
            final int version = getResources().getInteger(obbFile.versionResId);
            if (!Helpers.doesFileExist(
                    this,
                    Helpers.getExpansionAPKFileName(this, obbFile.isMainFile, version),
                    getResources().getInteger(obbFile.sizeResId), false)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reconnects on each start; before initViews has run the stub is null and this does nothing.
     */
    @Override
    protected void onStart() {
       Log.i("MHSDownloader","onStart");
        connectDownloaderStub();
        super.onStart();
    }

    /**
     * Disconnects while the activity is not visible; onStart connects again.
     */
    @Override
    protected void onStop() {
        Log.i("MHSDownloader","onStop");
        if (null != downloaderClient)
        {
            downloaderClient.disconnect(this);
        }
        super.onStop();
    }
}
