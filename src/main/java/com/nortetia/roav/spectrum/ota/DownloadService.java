/*
 * Runs file downloads as a started Android service: callers send intents whose extras choose an
 * action, a URL, a target directory and a file name. Action 0 builds a five-thread request and
 * submits it to the shared DownloadManager, and action 1 pauses the download for that URL. Each
 * listener callback logs and then posts a DownloadEvent on the default EventBus. The event is
 * keyed by the URL and carries a numeric state, so subscribers can follow a download through
 * connecting, progress, completion, pause, cancel or error.
 */
package com.nortetia.roav.spectrum.ota;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nortetia.roav.base.util.FileUtils;
import com.nortetia.roav.download.DownloadManager;
import com.nortetia.roav.download.DownloadListener;
import com.nortetia.roav.download.DownloadRequest;
import com.nortetia.roav.download.error.DownloadException;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {
    public static String TAG="DownloadService";
    private DownloadManager downloadManager;
    private Map<String,String> taskUrls=new HashMap<>();
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Carries a download's URL and a state code, plus a percentage for progress events; state is
     * -1 and progress 0 unless set. The listener uses these codes: 0 started, 1 connecting, 2
     * resumable, 3 progress, 4 success, 5 paused, 6 canceled, 7 error.
     */
    public class DownloadEvent {
        private int state=-1;
        private int progress=0;
        private String url;
        public DownloadEvent(String url, int state) {
            this.url=url;
            this.state=state;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getState() {
            return state;
        }

        public String getUrl() {
            return url;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is initialized with the application before any submit or pause call; this
        // holds because onCreate runs before onStartCommand.
        downloadManager= DownloadManager.getInstance();
        downloadManager.initialize(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, and then nothing is done.
        // Action values other than 0 and 1 are ignored, including the -1 default used when the
        // extra is missing.
        if (intent!=null){
            int action=intent.getIntExtra("extra_action",-1);
            String url=intent.getStringExtra("extra_url");
            String path=intent.getStringExtra("extra_file_path");
            String file=intent.getStringExtra("extra_file_name");
            switch (action){
                case 0:
                    startDownload(url,path,file);
                    break;
                case 1:
                    pause(url);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void pause(String url) {
        downloadManager.pause(url);
    }

    private void startDownload(String url, String path, String file){
        DownloadRequest downloadRequest=new DownloadRequest.Builder()
                .setUrl(url)
                .setDirectory(path)
                .setFileName(file)
                .setThreadCount(5)//多线程下载
                .build();
        // Creates the target directory before submitting, so the downloader has a place to write
        // the file.
        FileUtils.makeDirs(path);
        downloadManager.submit(downloadRequest, new DownloadListener() {
            @Override
            public void onStart(String taskId) {
                AppLogger.warn(TAG,"onStarted: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 0));
            }

            @Override
            public void onProgress(String taskId, long downloadProgress, long length, int progress) {
                AppLogger.warn(TAG,"onDownloading: "+progress+":"+url);
                DownloadEvent downloadEvent= new DownloadEvent(url, 3);
                downloadEvent.setProgress(progress);
                EventBus.getDefault().post(downloadEvent);
            }

            @Override
            public void onResumable(String taskId, long length, long filePointer, boolean acceptRanges) {
                AppLogger.warn(TAG,"onConnected: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 2));
            }

            @Override
            public void onSuccess(String taskId, String filePath) {
                AppLogger.warn(TAG,"onCompleted: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 4));
            }

            @Override
            public void onError(String taskId, DownloadException e) {
                e.printStackTrace();
                AppLogger.warn(TAG,"onFailed: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 7));
            }

            @Override
            public void onConnecting(String taskId) {
                AppLogger.warn(TAG,"onConnecting: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 1));
            }

            @Override
            public void onPause(String taskId) {
                AppLogger.warn(TAG,"onPaused: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 5));
            }

            @Override
            public void onCancel(String taskId) {
                AppLogger.warn(TAG,"onCanceled: "+url);
                EventBus.getDefault().post(new DownloadEvent(url, 6));
            }
        });
    }
}
