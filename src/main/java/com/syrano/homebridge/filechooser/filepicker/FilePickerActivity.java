/*
 * Shows one folder at a time, beginning at the start path. showDir rebuilds entries and the row
 * labels in step, so a clicked position maps to its File. A click either opens a folder, including
 * the ".." parent row, or ends the activity with a file. In new-file mode the rows show folders
 * only, and the OK button builds the file from currentDir and the typed name. Both routes end in
 * finishWith.
 */
package com.syrano.homebridge.filechooser.filepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks an existing file (nononsense.intent.MODE 0) or names a new one in a chosen folder (MODE 3),
 * starting at nononsense.intent.START_PATH. The result's data is the file:// Uri of the path; a
 * new file's name is returned without FILE_EXTENSION, which is only shown beside the name.
 */
public class FilePickerActivity extends ListActivity {

    private static final int MODE_NEW_FILE = 3;

    private boolean newFile;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any MODE other than 3, or no MODE at all, means picking an existing file.
        newFile = intent.getIntExtra("nononsense.intent.MODE", 0) == MODE_NEW_FILE;
        if (newFile) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            ListView list = new ListView(this);
            // ListActivity looks up its list by android.R.id.list, so the custom layout must give
            // its ListView this id. Without the custom layout, ListActivity uses its default list.
            list.setId(android.R.id.list);
            // Height 0 with weight 1 lets the list take whatever space the name row leaves.
            layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout nameRow = new LinearLayout(this);
            nameView = new EditText(this);
            nameView.setSingleLine();
            nameView.setText(intent.getStringExtra("nononsense.intent.FILE_NAME"));
            nameRow.addView(nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView extensionView = new TextView(this);
            extensionView.setText(intent.getStringExtra("nononsense.intent.FILE_EXTENSION"));
            nameRow.addView(extensionView);
            Button okButton = new Button(this);
            okButton.setText(android.R.string.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed name is used as typed. An empty name leaves the button doing
                    // nothing, and a name holding "/" makes a path below currentDir.
                    String name = nameView.getText().toString().trim();
                    if (!name.isEmpty()) {
                        finishWith(new File(currentDir, name));
                    }
                }
            });
            nameRow.addView(okButton);
            layout.addView(nameRow);
            setContentView(layout);
        }
        String startPath = intent.getStringExtra("nononsense.intent.START_PATH");
        // Without START_PATH the listing starts at the external storage directory.
        showDir(new File(startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath()));
    }

    /**
     * Lists the parent ("..") first, then folders, then (when picking an existing file) files.
     */
    private void showDir(File dir) {
        currentDir = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        // A filesystem root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles is null for an unreadable folder. The folder is still shown with only its ".."
        // row, so the user can go back.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            // Two passes over the same sorted array put all folders ahead of all files.
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(file);
                    names.add(file.getName() + "/");
                }
            }
            for (File file : files) {
                // In new-file mode files are left out, so only folders can be clicked into.
                if (!newFile && file.isFile()) {
                    entries.add(file);
                    names.add(file.getName());
                }
            }
        }
        setTitle(dir.getPath());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The ".." entry is a directory, so clicking it lists the parent.
        File file = entries.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            finishWith(file);
        }
    }

    private void finishWith(File file) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
