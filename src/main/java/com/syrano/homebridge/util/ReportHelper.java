package com.syrano.homebridge.util;

import android.content.Context;

import com.syrano.homebridge.constants.ContextConstants;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Builds the problem-report zip from the native logs (*.log in DATA_PATH) and the crash dumps
 * (DATA_PATH/crashdumps), in a report folder of the app's files dir.
 */
public class ReportHelper {

    private final File dataDir = new File(ContextConstants.DATA_PATH);
    private final File crashDumpsDir = new File(ContextConstants.DATA_PATH, "crashdumps");
    private final File reportDir;

    public ReportHelper(Context context) {
        reportDir = new File(context.getExternalFilesDir(null), "report");
    }

    public File createReport() throws IOException {
        deleteReportDir();
        File contentDir = new File(reportDir, "content");
        FileUtils.forceMkdir(contentDir);
        for (File log : FileUtils.listFiles(dataDir, new String[]{"log"}, false)) {
            FileUtils.copyFileToDirectory(log, contentDir);
        }
        if (crashDumpsDir.isDirectory()) {
            FileUtils.copyDirectory(crashDumpsDir, new File(contentDir, crashDumpsDir.getName()));
        }
        File report = new File(reportDir, "report_" + System.currentTimeMillis() + ".zip");
        Zipper.zip(contentDir, report);
        return report;
    }

    /**
     * Empties the crash dumps folder; the folder stays, since the native side was given its path.
     */
    public boolean deleteCrashDumpFiles() {
        boolean result = true;
        File[] dumps = crashDumpsDir.listFiles();
        if (dumps != null) {
            for (File dump : dumps) {
                result &= FileUtils.deleteQuietly(dump);
            }
        }
        return result;
    }

    public boolean deleteReportDir() {
        return FileUtil.deleteRecursive(reportDir);
    }
}
