/*
 * Checks the label editor in settings from end to end: adding a label, renaming it, picking its
 * colour, deleting it, and saving on leaving the screen. Each change is checked both in the Folder
 * table and in the main screen's drawer. openLabels and saveOnLeaving run pending fragment
 * transactions and idle the main looper, so the views and the database are up to date before the
 * assertions.
 */
package com.syrano.homebridge.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.MainActivity_;
import com.syrano.homebridge.activity.SettingsActivity_;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.FolderDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelJobTest {

    private static LinearLayout openLabels(SettingsActivity_ settings) {
        JobFixture.clickPreference(SettingsJobTest.general(settings), "manage_label");
        // The labels screen is a platform fragment, so its transaction is forced and the looper
        // idled before labelsView is looked up; without this the lookup may find nothing.
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.findViewById(R.id.labelsView);
    }

    private static void saveOnLeaving(SettingsActivity_ settings) {
        settings.onBackPressed();
        // Leaving the screen raises a dialog, and its positive button is what writes the edits to
        // the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Folder> labels() {
        // Reads the rows straight from the DAO, so the assertions see what was stored, not what
        // the screen shows.
        FolderDao dao = SyranoMobileApplication.getApplication(RuntimeEnvironment.getApplication()).getDaoSession().getFolderDao();
        return dao.loadAll();
    }

    /**
     * Walks the view tree depth first and collects SeekBars in layout order, so index 0, 1 and 2
     * follow their order in the colour dialog.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void labelIsAddedRenamedColouredAndDeletedAndTheDrawerFollows() {
        JobFixture.localAccount("alice", "secret1");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SettingsActivity_ settings = SettingsJobTest.openSettings(main);
        LinearLayout rows = openLabels(settings);
        assertEquals(settings.getString(R.string.no_labels), ((TextView) rows.getChildAt(0)).getText().toString());

        // The menu item is dispatched through onMenuItemSelected with the options panel feature,
        // the path a toolbar tap takes.
        settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, settings.mToolbar.getMenu().findItem(R.id.item_new_label));
        // The new row replaces the "no labels" text, so the layout still has exactly one child.
        assertEquals(1, rows.getChildCount());
        EditText name = rows.getChildAt(0).findViewById(R.id.nameView);
        assertEquals("New Label 1", name.getText().toString());
        name.setText("Work");
        // an emptied name keeps the last one given
        name.setText("");
        rows.getChildAt(0).findViewById(R.id.colorPickerView).performClick();
        AlertDialog mixer = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> bars = seekBars(mixer.getWindow().getDecorView(), new ArrayList<>());
        // The bars are set to 0x33, 0x66 and 0x99, which the preview and the stored colour must
        // show as opaque #FF336699, read as the first, second and third bytes after alpha.
        bars.get(0).setProgress(0x33);
        bars.get(1).setProgress(0x66);
        bars.get(2).setProgress(0x99);
        mixer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#FF336699"),
                ((ColorDrawable) rows.getChildAt(0).findViewById(R.id.colorPreView).getBackground()).getColor());

        saveOnLeaving(settings);
        assertEquals(1, labels().size());
        assertEquals("Work", labels().get(0).getName());
        assertEquals(Color.parseColor("#FF336699"), (int) labels().get(0).getColor());
        // Idling again lets the main activity take in the saved label before its drawer is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        JobFixture.clickDrawer(main, "Work");

        rows = openLabels(settings);
        ((EditText) rows.getChildAt(0).findViewById(R.id.nameView)).setText("Home");
        saveOnLeaving(settings);
        assertEquals("Home", labels().get(0).getName());
        JobFixture.clickDrawer(main, "Home");

        rows = openLabels(settings);
        rows.getChildAt(0).findViewById(R.id.deleteView).performClick();
        saveOnLeaving(settings);
        assertTrue(labels().isEmpty());
        // With the label deleted, looking for "Home" in the drawer is expected to fail with an
        // AssertionError.
        assertThrows(AssertionError.class, () -> JobFixture.clickDrawer(main, "Home"));
    }
}
