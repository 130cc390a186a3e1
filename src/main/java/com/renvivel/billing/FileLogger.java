/*
 * Appends timestamped text lines to a per-session file in the app's private Logger folder, doing
 * all file work on one background HandlerThread. log(name) and logToFile(msg) only post messages,
 * and the thread's looper handles them in posting order. A session started with log must therefore
 * be posted before the first logToFile, or writeLine throws on that thread. Starting a session
 * creates the folder, prunes older files of the same name and fixes the file path. Each later line
 * opens that file in append mode, writes and closes it.
 */
package com.renvivel.billing;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Log sessions into local file.
 */

public class FileLogger
{
    /**
     * Second-resolution stamp that starts each session file name; Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * Millisecond prefix of every written line, followed by " : " and the message.
     */
    private static final SimpleDateFormat lineTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);

    /**
     * Single worker thread whose looper serialises all session and write messages, so the file is
     * never touched from two threads at once.
     */
    private final HandlerThread thread = new HandlerThread("Logger_Thread");

    private final Handler handler;

    private final String logDir;

    /**
     * Full path of the active session file; null until the first session message has been handled.
     */
    private String currentFile;

    private boolean initialized;

    /**
     * Keeps a trailing separator so file names can be appended directly; any exception while
     * resolving the files dir yields null.
     */
    public static String getLogDir()
    {
        String result = null;

        try
        {
            result = AppContext.getContext().getFilesDir().getPath() + File.separator + "Logger" + File.separator;
        }
        catch (Exception e)
        {
        }

        return result;
    }


    FileLogger()
    {
        // The thread must run before getLooper is called, because HandlerThread hands out a looper
        // only once started.
        thread.start();

        handler = new Handler(thread.getLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                boolean handled = true;

                // 0: start a session, 1: write a line
                switch (msg.what)
                {
                    case 0:
                        startSession(String.class.cast(msg.obj));
                        break;
                    case 1:
                        writeLine(String.class.cast(msg.obj));
                        break;
                    // Returning false lets Handler fall back to its own handleMessage for unknown
                    // what values.
                    default:
                        handled = false;
                }

                return handled;
            }
        });

        logDir = getLogDir();
    }

    public void log(String name)
    {
        // Only queues the request; the session starts later on the logger thread, ahead of any
        // lines posted after it.
        handler.sendMessage(handler.obtainMessage(0, name));
    }

    public void logToFile(String msg)
    {
        handler.sendMessage(handler.obtainMessage(1, msg));
    }

    private void startSession(String name)
    {
        // Only the first session counts: a repeated request just logs, and its name is ignored.
        if (initialized)
        {
            Log.log("Logger", "Logger was initialized before");
        }
        else
        {
            //initialize directory
            new File(logDir).mkdirs();

            //clean old one first
            cleanOldLogs(logDir, name);

            //initialize logger
            currentFile = logDir + fileNameFormat.format(new Date()) + fileSuffix(name);

            // Pruning runs before the new file exists, so up to nine older files plus the new one
            // remain. The file itself is created on the first write; for name sync the path is the
            // folder, a 14-digit stamp, then _sync.txt.
            initialized = true;
        }
    }

    /**
     * Add a suffix of identical sessions with a distinct name.
     */
    private String fileSuffix(String name)
    {
        // Matching in cleanOldLogs uses contains, so for name a the files of name x_a, whose
        // suffix ends in _a.txt, are counted too.
        return "_" + name + ".txt";
    }

    private void cleanOldLogs(String dir, final String name)
    {
        File logDir = new File(dir);

        // Nothing is pruned when the path isn't a folder or the listing is empty.
        if (logDir.isDirectory())
        {
            File[] logs = logDir.listFiles();

            if (!CollectionUtils.isNullOrEmpty(logs))
            {
                List<File> logLists = new ArrayList<>();

                final String suffix = fileSuffix(name);
                for (File file : logs)
                {
                    if (file.getName().contains(suffix))
                    {
                        logLists.add(file);
                    }
                }

                // Newest first by last-modified time, so the files to delete sit at the end; equal
                // times keep their listing order because the sort is stable.
                Collections.sort(logLists, new Comparator<File>()
                {
                    public int compareFiles(File object1, File object2)
                    {
                        return (object1.lastModified() > object2.lastModified()) ? -1 : (object1.lastModified() < object2.lastModified()) ? 1 : 0;
                    }

                    @Override
                    public int compare(File object1, File object2)
                    {
                        return compareFiles(object1, object2);
                    }
                });

                //keep the 9 newest logs only
                if (logLists.size() > 9)
                {
                    // Everything from index 9 on is older than the nine kept; with 12 matches,
                    // indices 9, 10 and 11 are deleted. Delete results are not checked.
                    List<File> fileWillDelete = logLists.subList(9, logLists.size());

                    for (File file : fileWillDelete)
                    {
                        file.delete();
                    }
                    MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{dir}, null, null);
                }
            }
        }
    }

    private void writeLine(@NonNull String msg)
    {
        // The throw happens on the logger thread, not in the caller of logToFile.
        if (!initialized)
        {
            throw new RuntimeException("Logger");
        }

        BufferedWriter bw = null;
        try
        {
            File file = new File(currentFile);
            // The first write of a session creates the file and tells the media scanner about it
            // once; later writes only append.
            if (!file.exists())
            {
                file.createNewFile();
                MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{currentFile}, null, null);
            }

            // Opening in append mode and flushing and closing per line puts each line on disk
            // before the next message is handled.
            bw = new BufferedWriter(new FileWriter(file, true));

            msg = lineTimeFormat.format(new Date()) + " : " + msg + "\n";
            bw.write(msg);
            bw.flush();
        }
        catch (Exception e)
        {
            // A failure drops only this line; the session stays initialized and later lines are
            // still tried.
            e.printStackTrace();
        }
        finally
        {
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }
}
