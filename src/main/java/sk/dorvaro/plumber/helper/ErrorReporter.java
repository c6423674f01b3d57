/*
 * Records uncaught crashes as text files in the app's private files directory and later mails
 * them. init installs the shared instance as the default uncaught-exception handler and loads
 * package and Build data into fields. uncaughtException combines those fields, storage and screen
 * figures, and the exception chain into a report. It saves the report as a stack-N.stacktrace file
 * and then hands the crash to the earlier handler. On a later run, hasStackTraces and
 * sendStackTraces find these files by suffix, read them into one email body and delete them. init
 * must run first, since the report and the file listing use the context and files path it stores.
 */
package sk.dorvaro.plumber.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Random;

import sk.dorvaro.plumber.AboutActivity;
import sk.dorvaro.plumber.R;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Single shared reporter, created on the first getInstance call.
     */
    private static ErrorReporter instance;
    /**
     * The handler installed before init; the crash is passed on to it after the report is written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Absolute path of the app's files directory, where stack files are listed, read and deleted.
     */
    String filesPath;
    String versionName;
    String packageName;
    String phoneModel;
    String androidVersion;
    String board;
    String brand;
    String device;
    String display;
    String fingerprint;
    String host;
    String manufacturer;
    String buildId;
    String model;
    String product;
    String tags;
    long buildTime;
    String buildType;
    String user;
    /**
     * Set by init or buildReport; used for the display query and for opening report files.
     */
    private Context appContext;

    public final void init(Context mContext) {

        // The previous handler is kept, so uncaughtException can pass the crash on and the
        // platform's usual crash handling still runs. A later call finds the reporter itself
        // there and keeps the handler from before.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Build info is loaded before appContext is stored; both must be set before a crash can be
        // reported.
        loadBuildInfo(mContext);
        this.appContext = mContext;

    }

    /**
     * Free bytes on the data partition are available blocks times block size, e.g. 1000 blocks of
     * 4096 bytes give 4,096,000.
     */
    private static long getAvailableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * Total bytes on the data partition, counted the same way over all blocks.
     */
    private static long getTotalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

    private void loadBuildInfo(Context ctx) {

        PackageManager pkgManager = ctx.getPackageManager();

        try {
            // If this lookup throws, none of the fields below are assigned, so they keep earlier
            // values (null or 0 on first load) and the report prints those.
            PackageInfo info = pkgManager.getPackageInfo(ctx.getPackageName(),
                    0);
            versionName = info.versionName;
            packageName = info.packageName;
            filesPath = ctx.getFilesDir().getAbsolutePath();
            // phoneModel and model both hold Build.MODEL; the first goes into buildSystemInfo, the
            // second into getBuildInfo.
            phoneModel = Build.MODEL;
            androidVersion = Build.VERSION.RELEASE;
            board = Build.BOARD;
            brand = Build.BRAND;
            device = Build.DEVICE;
            display = Build.DISPLAY;
            fingerprint = Build.FINGERPRINT;
            host = Build.HOST;
            manufacturer = Build.MANUFACTURER;
            buildId = Build.ID;
            model = Build.MODEL;
            product = Build.PRODUCT;
            tags = Build.TAGS;
            buildTime = Build.TIME;
            buildType = Build.TYPE;
            user = Build.USER;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header lines for a report: version, model, Android release and build user, then internal
     * storage and VM heap in bytes and screen size in pixels, ending with a blank line.
     */
    private String buildSystemInfo() {

        String report = "";
        report += "Version : " + versionName;
        report += "\n";
        report += "Phone Model : " + phoneModel;
        report += "\n";
        report += "Android Version : " + androidVersion;
        report += "\n";
        report += "User : " + user;
        report += "\n";
        // Storage is read here directly; the figures are the same product of blocks and block size
        // that the static helpers return.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        report += "Total Internal memory : " + (totalBlocks * blockSize);
        report += "\n";

        path = Environment.getDataDirectory();
        stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        report += "Available Internal memory : " + (availableBlocks * blockSize);
        report += "\n";

        // maxMemory is the most heap the VM will attempt to use, in bytes.
        report += "VM heap size: " + Runtime.getRuntime().maxMemory() + "\n";

        // Needs appContext, so init or buildReport must have run first.
        Display display = ((WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        report += "Screen size : " + display.getWidth() + "x" + display.getHeight();
        report += "\n";

        report += "\n";
        return report;

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The whole report is built up in this one string, starting with the date of the crash.
        String timestamp = "Error Report collected on : "
                + new Date().toString();

        final Writer result = new StringWriter();
        timestamp += "\n";
        timestamp += "\n";
        timestamp += "Informations :";
        timestamp += "\n";
        timestamp += "==============";
        timestamp += "\n";
        timestamp += "\n";
        timestamp += buildSystemInfo();
        timestamp += "\n\n";

        timestamp += "Stack : \n";
        timestamp += "======= \n";
        final PrintWriter printWriter = new PrintWriter(result);
        // The full trace of e, which ends with its chain of causes, is printed into the shared
        // StringWriter.
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        timestamp += stacktrace;
        timestamp += "\n";

        // Getting the Cause of the Error ......

        timestamp += "Cause : \n";
        timestamp += "======= \n";

        // The Cause section then repeats each cause on its own by walking getCause until null;
        // e.g. a wrapper around one IOException adds one trace.
        Throwable cause = e.getCause();

        // Going down to the Root of the stack trace

        while (cause != null) {
            // Each pass appends only this cause's trace.
            ((StringWriter) result).getBuffer().setLength(0);
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            timestamp += result.toString();
        }
        printWriter.close();

        timestamp += "****  End of current Report ***";

        try {
            // The file name ends in a random number from 0 to 99998; the .stacktrace suffix is
            // what listStackTraces filters on.
            final Random generator = new Random();
            int random = generator.nextInt(99999);
            String FileName = "stack-" + random + ".stacktrace";

            // MODE_PRIVATE makes the file readable only by this app and replaces any file of the
            // same name.
            FileOutputStream trace = appContext.openFileOutput(FileName,
                    Context.MODE_PRIVATE);
            // getBytes encodes with the platform's default charset.
            trace.write(timestamp.getBytes());
            trace.close();
        } catch (IOException ioe) {
        }
        // Runs after the write attempt, including when it failed with IOException, so the crash
        // still reaches the earlier handler.
        defaultHandler.uncaughtException(t, e);

    }

    public static ErrorReporter getInstance() {
        if (instance == null)
            instance = new ErrorReporter();
        return instance;
    }

    /**
     * Mails one error text through a chooser; the subject is the error title, app name and
     * version, and the body is the error text followed by the error.
     */
    private static void sendErrorEmail(Context c, String error) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = c.getResources().getString(R.string.errorTitle) + " " + c.getString(R.string.app_name) + " " + AboutActivity.getVersionName(c);
        String body = c.getResources().getString(R.string.errorText) + "\n\n" + error + "\n\n";

        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(R.string.ownerEmail)});
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("message/rfc822");
        c.startActivity(Intent.createChooser(sendIntent, "Title:"));

    }

    /**
     * Writes the given text as a new stack file, named the same way uncaughtException names its
     * files.
     */
    private void saveStackTrace(String stackTrace) {
        try {
            final Random generator = new Random();
            int random = generator.nextInt(99999);
            String FileName = "stack-" + random + ".stacktrace";

            FileOutputStream trace = appContext.openFileOutput(FileName,
                    Context.MODE_PRIVATE);
            trace.write(stackTrace.getBytes());
            trace.close();
        } catch (IOException ioe) {
        }
    }


    /**
     * Returns file names, not paths, of the files in filesPath that end in .stacktrace; callers
     * rebuild each path by joining with a slash.
     */
    private String[] listStackTraces() {
        File dir = new File(filesPath + "/");
        // Try to create the files folder if it doesn't exist
        dir.mkdir();
        // Filter for ".stacktrace" files
        class StackTraceFilter implements FilenameFilter {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        }
        return dir.list(new StackTraceFilter());
    }

    public final boolean hasStackTraces() {
        // True when at least one stack file is present.
        return (listStackTraces().length > 0);
    }

    public final void sendStackTraces(Context c) {
        try {
            if (hasStackTraces()) {
                // The directory is listed a second time, and files are taken in whatever order
                // File.list gives.
                String[] list = listStackTraces();
                String result = "";
                int curIndex = 0;
                // Only the first few crash reports are read, the rest are just deleted
                int maxCrashes = 5;
                // Read contents of all files
                for (String curString : list) {
                    // The check is <=, so indices 0 to 5 are read: with 8 files, six are mailed
                    // and all eight are deleted.
                    if (curIndex <= maxCrashes) {
                        result += "New Trace collected :\n";
                        result += "=====================\n ";
                        String filePath = filesPath + "/" + curString;
                        // Each file's lines are appended with newline endings, under a heading per
                        // trace.
                        BufferedReader reader = new BufferedReader(new FileReader(
                                filePath));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result += line + "\n";
                        }
                        reader.close();
                    }
                    // Delete last stack file
                    new File(filesPath + "/" + curString).delete();
                    curIndex++;
                }

                // One email carries every trace that was read, addressed to the ownerEmail
                // resource.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String subject = c.getResources().getString(R.string.errorTitle) + " " + c.getString(R.string.app_name) + " " + AboutActivity.getVersionName(c);
                String body = c.getResources().getString(R.string.errorText) + "\n\n" + result + "\n\n";

                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(R.string.ownerEmail)});
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.setType("message/rfc822");
                c.startActivity(Intent.createChooser(sendIntent, "Title:"));
            }
        } catch (Exception e) {
            // Any failure, from reading a file to starting the chooser, is only printed; files
            // already deleted in the loop stay deleted.
            e.printStackTrace();
        }
    }

    /**
     * Removes every stack file without sending anything; any exception is ignored.
     */
    public final void deleteStackTraces() {
        try {
            String[] list = listStackTraces();
            for (String curString : list) {
                // Delete last stack file
                new File(filesPath + "/" + curString).delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists the stored Build fields one per line, with the files path first.
     */
    private String getBuildInfo() {
        String report = "";
        report += "Filepath: " + filesPath + "\n";
        report += "Board: " + board + "\n";
        report += "Brand: " + brand + "\n";
        report += "Device: " + device + "\n";
        report += "display: " + display + "\n";
        report += "FingerPrint: " + fingerprint + "\n";
        report += "Host: " + host + "\n";
        report += "Manufacturer: " + manufacturer + "\n";
        report += "ID: " + buildId + "\n";
        report += "Model: " + model + "\n";
        report += "Product: " + product + "\n";
        report += "Tags: " + tags + "\n";
        report += "Time: " + buildTime + "\n";
        report += "Type: " + buildType + "\n";
        return report;
    }

    /**
     * Builds a report without a crash: reloads build info, replaces the stored context with ctx,
     * then joins system info and build info.
     */
    private String buildReport(Context ctx) {
        loadBuildInfo(ctx);
        this.appContext = ctx;

        String report = buildSystemInfo();

        report += getBuildInfo();

        return report;
    }
}
