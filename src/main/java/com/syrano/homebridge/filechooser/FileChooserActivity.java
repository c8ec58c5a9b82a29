/*
 * Lets a subclass offer a file from external storage. showFileChooser starts at the storage root,
 * and showDir fills the list and records root, currentDir and files. The click and Back handlers
 * read that state to go down into a folder, up to its parent or out. Results leave only through
 * the four abstract hooks. The receiver is held from onCreate to onDestroy, so it can call
 * onFileDisconnect at any time, even before showFileChooser.
 */
package com.syrano.homebridge.filechooser;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the external storage, folder by folder, for the user to pick a file. Subclasses get the
 * outcome through the onFile* hooks; Back walks up to the storage root and then cancels.
 */
public abstract class FileChooserActivity extends ListActivity {

    private File root;
    private File currentDir;
    private File[] files;

    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFileDisconnect();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data Uri, and a filter that names no scheme would match
        // none of them.
        filter.addDataScheme("file");
        registerReceiver(storageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(storageReceiver);
        super.onDestroy();
    }

    protected void showFileChooser() {
        // Unmounted or read-only storage counts as disconnected, so nothing is listed.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            onFileDisconnect();
            return;
        }
        root = Environment.getExternalStorageDirectory();
        showDir(root);
    }

    private void showDir(File dir) {
        File[] dirFiles = dir.listFiles();
        // listFiles gives null for an unreadable folder or an I/O error. Returning here leaves
        // currentDir and files as they were, so the old listing still matches its rows.
        if (dirFiles == null) {
            onFileError(new IOException("Cannot list " + dir));
            return;
        }
        // Sorted by path with File.compareTo, and names are built in this order, so a row's
        // position indexes files directly.
        Arrays.sort(dirFiles);
        currentDir = dir;
        files = dirFiles;
        List<String> names = new ArrayList<>(files.length);
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setTitle(dir.getPath());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = files[position];
        if (file.isDirectory()) {
            showDir(file);
        } else {
            onFileSelect(file);
        }
    }

    @Override
    public void onBackPressed() {
        // currentDir is null until a first listing succeeds, so Back then cancels. At the root it
        // cancels too, so Back never climbs above it.
        if (currentDir != null && !currentDir.equals(root)) {
            showDir(currentDir.getParentFile());
        } else {
            onFileSelectCancel();
        }
    }

    protected abstract void onFileDisconnect();

    protected abstract void onFileError(Exception e);

    protected abstract void onFileSelect(File file);

    protected abstract void onFileSelectCancel();
}
