/*
 * Sends every log message to Android logcat and, when external storage was mounted at
 * construction, also appends a formatted line to log.txt in a directory under external storage.
 * When log.txt grows past the size limit, it is renamed into one of five slots, log.1.txt to
 * log.5.txt, and the slot index cycles. init() picks the starting slot: the first free one, or the
 * oldest by last-modified time if all exist. The public level methods all pass through two private
 * log() methods, and file rolling and appends run under one static lock.
 */
package com.zaldemex.iautolinkpro.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {
    /**
     * Count of rolled slots; rolling indexes run from 1 to this value.
     */
    private static final int LOGFILE_ROLLING_MAX = 5;
    /**
     * Size in bytes that log.txt must exceed before it is rolled; it is checked before each write,
     * so the file can pass it by one line.
     */
    private static final int LOGFILE_SIZE_MAX = 1000000;
    /**
     * Resolved against the external storage root in init().
     */
    private static final String LOG_PATH = "/iauto/iautolink/log/";
    private static Logger instance = new Logger();
    /**
     * Static monitor that serialises rolling and appending across threads.
     */
    private static Object lock = new Object();
    private boolean log2File = true;
    /**
     * Stays null when storage is not mounted at init, which turns file output off.
     */
    private File logDir = null;
    /**
     * True while a failure should be reported; cleared after reporting so a streak of failed
     * writes prints one warning, and set again by the next successful write.
     */
    private boolean firstError = true;
    /**
     * Slot that the next roll overwrites, kept within 1..LOGFILE_ROLLING_MAX.
     */
    private int rollingFileIndex = 1;

    /**
     * The single instance is built when the class loads, so init() runs then.
     */
    private Logger() {
        this.init();
    }

    public static Logger getLogger() {
        return instance;
    }

    /**
     * Every level method returns whatever Log.println returns for the final message.
     */
    public int v(String tag, String msg) {
        return this.log(Log.VERBOSE, tag, msg);
    }

    public int v(String tag, String msg, Throwable tr) {
        return this.log(Log.VERBOSE, tag, msg, tr);
    }

    public int d(String tag, String msg) {
        return this.log(Log.DEBUG, tag, msg);
    }

    public int d(String tag, String msg, Throwable tr) {
        return this.log(Log.DEBUG, tag, msg, tr);
    }

    public int i(String tag, String msg) {
        return this.log(Log.INFO, tag, msg);
    }

    public int i(String tag, String msg, Throwable tr) {
        return this.log(Log.INFO, tag, msg, tr);
    }

    public int w(String tag, String msg) {
        return this.log(Log.WARN, tag, msg);
    }

    public int w(String tag, String msg, Throwable tr) {
        return this.log(Log.WARN, tag, msg, tr);
    }

    public int e(String tag, String msg) {
        return this.log(Log.ERROR, tag, msg);
    }

    public int e(String tag, String msg, Throwable tr) {
        return this.log(Log.ERROR, tag, msg, tr);
    }

    public boolean isLoggableD(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public boolean isLoggableV(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Folds the throwable into the text: "x" with a throwable whose message is "boom" becomes
     * "x\n\tboom\n" followed by the stack trace. An empty or null localized message adds no tab
     * line.
     */
    private int log(int priority, String tag, String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder();
        sb.append(msg);
        sb.append("\n");// message
        if (tr != null) {
            String trMessage = tr.getLocalizedMessage();
            if ((trMessage != null) && (trMessage.length() > 0)) {
                sb.append("\t");
                sb.append(trMessage);//throwable info
                sb.append("\n");
            }

            sb.append(this.getStackTraceString(tr));// throwable stack info
        }
        return this.log(priority, tag, sb.toString());
    }

    private int log(int priority, String tag, String msg) {
        // Directory existence is checked on every call, so file output stops if the directory
        // disappears; logcat output below happens either way.
        if (log2File && logDir != null && logDir.exists())//if write log file
        {
            synchronized (lock) {
                try {
                    File logFile = new File(logDir,  this.getLogFilename());
                    long fileSize = logFile.length();
                    // Roll example: index 3 and log.txt at 1,000,001 bytes deletes log.3.txt,
                    // renames log.txt to it and moves the index to 4. After 5 it wraps to 1, and a
                    // failed rename leaves the index unchanged.
                    if (fileSize > LOGFILE_SIZE_MAX) {
                        File copyToFile = new File(logDir, this.getRollingLogFilename(this.rollingFileIndex));
                        if (copyToFile.exists())
                            copyToFile.delete();
                        if (logFile.renameTo(copyToFile)) {//rolling log file
                            rollingFileIndex++;
                            if (rollingFileIndex > LOGFILE_ROLLING_MAX)
                                rollingFileIndex = 1;
                        }
                    }
                    logFile = new File(logDir, this.getLogFilename());
                    // Opens in append mode, creating log.txt if it was just rolled away.
                    FileWriter fw = new FileWriter(logFile, true);
                    try {
                        String datetime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
                        // Line layout is the timestamp, the one-letter level, "/", the tag
                        // left-justified in 15 characters, the thread id in parentheses, a tab and
                        // the message. For example, INFO, tag "Net", thread 12 gives "<time> I/Net
                        // (12)\t<msg>".
                        String log = String.format(Locale.getDefault(), "%s %s/%-15s(%d)\t%s\n",
                                datetime, this.getLevel(priority), tag, Thread.currentThread().getId(), msg);
                        fw.append(log);
                        fw.flush();
                    } finally {
                        fw.close();
                    }
                    // A successful write re-arms the one-time failure warning.
                    if (!this.firstError)
                        this.firstError = true;
                } catch (Exception e) {
                    if (this.firstError) {
                        Log.println(Log.WARN, "Logger", "Write log file faield\n" + Log.getStackTraceString(e));
                        this.firstError = false;
                    }
                }
            }
        }
        // Logcat always receives the message, whether or not the file write succeeded.
        return Log.println(priority, tag, msg);
    }

    /**
     * Does nothing unless external storage is mounted; then creates the directory and chooses the
     * starting rolling slot.
     */
    private void init() {
        if (log2File && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.logDir = new File(Environment.getExternalStorageDirectory(), LOG_PATH);
            if (!this.logDir.exists()) {
                this.logDir.mkdirs();
            }
            if (this.logDir.exists()) {
                int index = 0;
                // Takes the first missing slot: if log.1.txt and log.2.txt exist and log.3.txt
                // does not, the index becomes 3.
                for (int i = 1; i <= LOGFILE_ROLLING_MAX; i++) {
                    File copyToFile = new File(this.logDir, this.getRollingLogFilename(i));
                    if (!copyToFile.exists()) {
                        index = i;
                        break;
                    }
                }
                // With all five slots present, the least recently modified one is reused; the
                // strict comparison keeps the lower index on ties.
                if (index == 0) {
                    File earliestFile = new File(this.logDir, this.getRollingLogFilename(1));
                    index = 1;
                    for (int i = 2; i <= LOGFILE_ROLLING_MAX; i++) {
                        File copyToFile = new File(this.logDir, this.getRollingLogFilename(i));
                        if (earliestFile.lastModified() > copyToFile.lastModified()) {
                            earliestFile = copyToFile;
                            index = i;
                        }
                    }
                }
                this.rollingFileIndex = index;
            }
        }
    }

    /**
     * Index 2 gives "log.2.txt".
     */
    private String getRollingLogFilename(int index) {
        return "log." + index + ".txt";
    }

    private String getLogFilename() {
        return "log.txt";
    }

    /**
     * Priorities outside the six listed return null, which appears as "null" in the file line.
     */
    private String getLevel(int priority) {
        String level = null;
        switch (priority) {
            case Log.VERBOSE:
                level = "V";
                break;
            case Log.DEBUG:
                level = "D";
                break;
            case Log.INFO:
                level = "I";
                break;
            case Log.WARN:
                level = "W";
                break;
            case Log.ERROR:
                level = "E";
                break;
            case Log.ASSERT:
                level = "A";
                break;
        }
        return level;
    }
}
