/*
 * Copies bundled assets, either one file or a whole folder tree, into the app's external files
 * directory on a background thread, then reports the outcome on the main thread. A caller gets the
 * shared object through getInstance, sets a listener and calls unzip, which stores both paths and
 * hands unzipRunnable to a one-thread executor. The runnable walks the assets through
 * extractAssets and reads the unzipped flag, which any failure clears. It then posts message 1 or
 * 0 to the main-thread handler, which calls the listener and drops the context and the shared
 * instance. release clears pending messages and all references early.
 */
package app.assets.unzip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AssetUnzipper {
    public Context context;
    public UnzipCallback listener;
    public String sourceDir;
    public String targetDir;
    public ThreadPoolExecutor executor;
    public volatile boolean unzipped;
    public String errorMessage;
    public Runnable unzipRunnable=new Runnable() {
        @Override
        public void run() {
            // Only a failing call clears the flag, so one missing file fails the whole extraction.
            unzipped = true;
            extractAssets(context,sourceDir,targetDir);
            // release() may have dropped the handler while this ran; the result then goes nowhere.
            Handler resultHandler = handler;
            if (resultHandler == null) {
                return;
            }
            if(unzipped) {
                resultHandler.obtainMessage(1).sendToTarget();
            }else {
                resultHandler.obtainMessage(0, errorMessage).sendToTarget();
            }
        }
    };

    // what == 1 reports success, what == 0 carries the error message
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(listener!=null){
                if(msg.what==1) listener.onSuccess();
                // String.valueOf turns a null error message into the text "null" instead of
                // passing null to the listener.
                if(msg.what==0) listener.onError(String.valueOf(msg.obj));
            }
            executor.remove(unzipRunnable);
            // Clearing instance after delivery means the next getInstance call builds a fresh
            // object with a new context.
            context = null;
            instance = null;
        }
    };

    public static AssetUnzipper instance = null;
    public AssetUnzipper(Context context) {
        this.context = context;
    }
    /**
     * Creates the shared object on first use, or again after handleMessage or release has set
     * instance to null. Until then, a call with a different context gets the existing object,
     * which keeps its original context.
     */
    public static AssetUnzipper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (AssetUnzipper.class) {
                if (instance == null) instance = new AssetUnzipper(context);
            }
        }
        return instance;
    }

    // Copies an asset file, or an asset folder recursively, into the external files directory
    public final void extractAssets(Context context, String sourceDirectory, String targetDirectory) {
        try {
            File file;
            String[] files = context.getAssets().list(sourceDirectory);
            // A non-empty listing means sourceDirectory is an asset folder, and each child is
            // handled in turn; an empty listing is taken as a file and copied. For example,
            // list("") returning ["a","b"] recurses into "a" and "b", written to targetDirectory/a
            // and targetDirectory/b.
            if (files.length > 0) {
                file = new File(context.getExternalFilesDir(""), targetDirectory);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String str : files) {
                    // At the asset root the child name alone is the path, so no leading separator
                    // is added.
                    if (!"".equals(sourceDirectory)) {
                        extractAssets(context, sourceDirectory + File.separator + str, targetDirectory + File.separator + str);
                    } else {
                        extractAssets(context, str, targetDirectory + File.separator + str);
                    }
                }
            } else {
                file = new File(context.getExternalFilesDir(""), targetDirectory);
                InputStream inputStream = context.getAssets().open(sourceDirectory);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buff = new byte[1024];
                int count;
                while ((count = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, count);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Each recursion level catches its own exception, so a failed entry records the latest
            // message and clears the flag while its siblings are still copied.
            errorMessage = e.getMessage();
            unzipped = false;
        }
    }

    public AssetUnzipper unzip(final String source, final String target) {
        sourceDir = source;
        targetDir = target;
        // A new one-thread executor is built on every call.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r,"unZipThread");
            }
        });
        executor.execute(Executors.defaultThreadFactory().newThread(unzipRunnable));
        return this;
    }

    public void release(){
        if(executor!=null && unzipRunnable != null) executor.remove(unzipRunnable);
        if(handler!=null){
            // Dropping pending messages and the handler keeps a late result from reaching the
            // listener, because the runnable checks for a null handler before posting.
            handler.removeMessages(1);
            handler.removeMessages(0);
            handler = null;
        }
        instance = null;
        listener = null;
        context = null;
    }

    public void setListener(UnzipCallback listener) {
        this.listener = listener;
    }

    public interface UnzipCallback{
        void onSuccess();
        void onError(String message);
    }
}
