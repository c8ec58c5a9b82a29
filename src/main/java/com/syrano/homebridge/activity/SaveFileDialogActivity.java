/*
 * Lets the user browse external storage and choose where a .kst file is saved, then returns the
 * chosen path to the caller as an activity result. onCreate wires the save button first and lists
 * the storage root only once read permission is held, either at once or later from
 * onRequestPermissionsResult. getDir rebuilds two index-aligned lists, labels in items and full
 * paths in path, and onListItemClick uses the clicked position to open a folder or return a file.
 * A typed name returns a new path flagged as not synced, while tapping an existing file returns it
 * flagged as synced.
 */
package com.syrano.homebridge.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.execution.SettingsKeysTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
public class SaveFileDialogActivity extends ListActivity {

	private static final Logger LOGGER = LoggerFactory.getLogger(SaveFileDialogActivity.class);
	
	/**
	 * External storage path, set in onCreate; getDir compares each folder against it to decide
	 * whether to add the navigation rows.
	 */
	private String root;	
	/**
	 * Folder currently listed; the save button joins it with the typed name.
	 */
	private String currentPath;
	
	private List<String> items = null;
	/**
	 * Path behind each label in items, so both lists must be filled in the same order for
	 * path.get(position) to match the row that was clicked.
	 */
	private List<String> path = null;

	@ViewById(R.id.path)
	public TextView pathView;
	
	@ViewById(R.id.file_name)
	public EditText givenFileName;
	
	@ViewById(R.id.saveBtn)
	public Button saveButton;

	@Bean @NonConfigurationInstance
	public SettingsKeysTask settingsKeysTask;

	/**
	 * Replaces both lists and the adapter on every call, and records dirPath as the folder the
	 * save button will use.
	 */
	private void getDir(String dirPath) {
		pathView.setText("Location: " + dirPath);
		currentPath = dirPath;

		items = new ArrayList<String>();
		path = new ArrayList<String>();

		File f = new File(dirPath);
		File[] files = f.listFiles();
		// Outside the root, the first two rows lead back to the root and up one level; with root R
		// and folder R/Docs, row 0 opens R and row 1, shown as ../, also opens R.
		if (!dirPath.equals(root)) {

			items.add(root);
			path.add(root);

			items.add("../");
			path.add(f.getParent());
		}

		for (File file : files) {
			// Hidden and unreadable entries are skipped in both lists together, which keeps them
			// aligned.
			if (file.isHidden() || !file.canRead()){
				continue;
			}
			final String fileName = file.getName();
			// Folders get a trailing slash, and among plain files only those with the kst
			// extension are listed.
			if (file.isDirectory()) {
				path.add(file.getPath());
				items.add(fileName + "/");
			} else if (FilenameUtils.getExtension(file.getName()).equals("kst")){
				path.add(file.getPath());
				items.add(fileName);
			}
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.file_explorer_row_item, items);
		setListAdapter(adapter);
	}

	//Has permission to read external storage ?
	private boolean hasPermission2Storage(final int requestCode){
		// Returns false after starting a permission request, so the caller must wait for
		// onRequestPermissionsResult with the same request code before listing anything.
		final int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED){
			requestStoragePermission(requestCode);
			return false;
		}
		return true;
	}

	//Request storage permissions
	private void requestStoragePermission(final int requestCode){
		// Permission has not been granted; no explanation is shown, permission is asked directly.
		ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The user's answer arrives asynchronously in onRequestPermissionsResult, keyed by
		// requestCode.
		ActivityCompat.requestPermissions(this, ContextConstants.PERMISSIONS_STORAGE, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_file_dialog_view);
		root = Environment.getExternalStorageDirectory().getPath();
		currentPath = root;
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fileName = givenFileName.getText().toString();
				fileName = fileName.trim();
				// Whitespace-only input gives a toast; otherwise .kst is appended, so folder
				// R/Keys and the name " backup " give R/Keys/backup.kst.
				if (!fileName.isEmpty()) {

					Intent result = new Intent();
					result.putExtra(ExtrasNames.SELECTED_FILE_PATH, currentPath + File.separator + fileName + ".kst");
					result.putExtra(ExtrasNames.IS_KEY_SYNCED, false);
					SaveFileDialogActivity.this.setResult(RESULT_OK,result);
					SaveFileDialogActivity.this.finish();

				} else {

					Toast.makeText(SaveFileDialogActivity.this, getString(R.string.must_give_file_name) , Toast.LENGTH_LONG).show();
				}
			}
		});

		// The button already works at this point, because currentPath was set to root above even
		// while the list is still empty.
		if (!hasPermission2Storage(252)) return;

		this.getDir(root);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes path directly, because getDir added each path alongside its label.
		final File file = new File(path.get(position));
		if (file.isDirectory()) {
			if (file.canRead()){
				getDir(path.get(position));
			}
			else {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(
								"[" + file.getName() + "] folder can't be read!")
						.setPositiveButton("OK", null).show();
			}
		} else {

			// An existing file comes back with the synced flag set to true, unlike a name typed
			// for the save button.
			Intent result = new Intent();
			result.putExtra(ExtrasNames.SELECTED_FILE_PATH, file.getAbsolutePath());
			result.putExtra(ExtrasNames.IS_KEY_SYNCED, true);
			SaveFileDialogActivity.this.setResult(RESULT_OK,result);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// 252 is the code passed from onCreate; results for any other code go to the superclass.
		if (requestCode == 252) {
			// Only a single granted result lists the root; a denial closes the dialog without
			// setting a result.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getDir(root);
			}
			else{
				LOGGER.info("Read Storage permission is not granted by user. :( ");
				finish();
			}
		}
		else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
