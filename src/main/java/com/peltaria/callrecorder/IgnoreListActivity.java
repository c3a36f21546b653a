/*
 * Shows the stored ignore list as a checkable list and lets the user add entries through a contact
 * picker or delete the checked ones. initViews wires the buttons, loads the list from the record
 * store and hands it to IgnoreListAdapter, together with the shared checkedPositions list; adapter
 * selection callbacks refresh the delete button's count. Deletion runs in DeleteContactsTask off
 * the UI thread. A finished deletion and a successful return from the picker both go through
 * reloadContacts, which refetches the list and resets every selection state. onDestroy releases
 * views, adapter and lists, and sets a flag that the task checks before touching the UI.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.IgnoreListItem;

import app.contacts.util.ContactUtils;
import app.dialog.ProgressDialog;
import app.task.BackgroundTask;

public class IgnoreListActivity extends AppCompatActivity implements IgnoreListAdapter.SelectionListener {
    /**
     * Set in onDestroy and read by DeleteContactsTask.onPostExecute, so a task that finishes after
     * the activity is gone does not reload views that were released.
     */
    private boolean destroyed = false;
    private ListView listView;
    private Button backButton = null;
    private Button addButton = null;
    private Button deleteButton = null;
    private ImageView checkAllButton = null;
    /**
     * Tracks the check-all icon state; reset to false whenever the list is reloaded.
     */
    private boolean allChecked = false;
    private List<IgnoreListItem> contacts;
    /**
     * Positions of the checked rows within contacts. Created in onCreate before initViews so the
     * adapter and the listeners get a non-null list; the same instance is handed to the adapter
     * and to reloadContacts.
     */
    private List<Integer> checkedPositions = null;
    /** The progress dialog of a running task, dismissed in onDestroy so its window does not leak. */
    private ProgressDialog taskDialog = null;
    private IgnoreListAdapter adapter = null;
    private CallRecordDao contactStore = null;

    private void initViews() {
        // The store must be obtained first because the list below is read from it.
        contactStore = CallRecordDao.getInstance(this, true);
        backButton = (Button) findViewById(R.id.btn_ignore_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton = (Button) findViewById(R.id.button_ignore_list_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IgnoreListActivity.this, AddFromContactsActivity.class);
                // The picker is told which kind of list it is adding to; request code 2 is what
                // onActivityResult checks before reloading.
                intent.putExtra("add_contacts_type", 2);
                startActivityForResult(intent, 2);
            }
        });

        deleteButton = (Button) findViewById(R.id.button_ignore_list_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing checked no task is started, so no progress dialog appears.
                if (checkedPositions.size() > 0) {
                    new DeleteContactsTask().execute();
                }
            }
        });

        checkAllButton = (ImageView) findViewById(R.id.check_ignore_list_checkall);
        checkAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores taps on an empty list, so the icon cannot show all checked when there is
                // nothing to check.
                if (contacts == null || contacts.size() == 0) {
                    return;
                }
                // The icon is chosen from the old state before the flag flips. When allChecked is
                // false the checked icon is shown, the flag becomes true and the delete button
                // shows contacts.size(), for example Delete(5) for five entries.
                checkAllButton.setBackgroundResource(allChecked ? R.drawable.ic_checkbox_unchecked : R.drawable.ic_checkbox_checked);
                allChecked = !allChecked;
                if (adapter != null) {
                    adapter.selectAll(allChecked);
                }
                updateDeleteButton(allChecked ? contacts.size() : 0);
            }
        });

        listView = (ListView) findViewById(R.id.list_ignore_contacts);

        contacts = contactStore.getIgnoreList(true);

        adapter = new IgnoreListAdapter(this, this, contacts, checkedPositions);
        listView.setAdapter(adapter);
        updateDeleteButton(0);
    }

    private void updateDeleteButton(int count) {
        String deleteTitle = this.getString(R.string.common_lang_delete);
        // The label is the localized delete word followed by the count in parentheses, for example
        // "Delete(3)".
        deleteButton.setText(deleteTitle + "(" + count + ")");
    }

    /**
     * Refetches the ignore list and returns the screen to a no-selection state. The adapter gets
     * the new data, the checked positions are emptied, the check-all icon and flag are reset, and
     * the delete count goes back to zero.
     */
    private void reloadContacts() {
        allChecked = false;
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        contacts = contactStore.getIgnoreList(true);
        adapter.updateData(contacts, checkedPositions);
        checkedPositions.clear();
        checkAllButton.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        updateDeleteButton(0);
    }

    @Override
    public void onSelectionChanged() {
        // Reads the size of the checkedPositions list that is shared with the adapter.
        updateDeleteButton(checkedPositions.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the picker started with request code 2 and carrying result code 7
        // triggers a reload; any other result leaves the list as it is.
        if (requestCode == 2 && resultCode == 7) {
            reloadContacts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        destroyed = false;
        checkedPositions = new ArrayList<Integer>();
        checkedPositions.clear();

        initViews();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (taskDialog != null) {
            taskDialog.dismiss();
        }
        addButton = null;
        backButton = null;
        deleteButton = null;
        listView = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }

        if (checkedPositions != null) {
            checkedPositions.clear();
            checkedPositions = null;
        }

        super.onDestroy();
    }

    /**
     * Deletes the checked entries in the background. A non-cancelable progress dialog is shown
     * from onPreExecute until onPostExecute reloads the list.
     */
    private class DeleteContactsTask extends BackgroundTask {
        private ProgressDialog progressDialog = new ProgressDialog(IgnoreListActivity.this);
        // Copies taken on the UI thread, because onDestroy clears the activity's lists.
        private final List<Integer> positions = new ArrayList<Integer>(checkedPositions);
        private final List<IgnoreListItem> rows = new ArrayList<IgnoreListItem>(contacts);

        @Override
        protected void doInBackground() {
            // Positions index into the rows snapshot, so they stay valid even if the activity's
            // own list is replaced while the task runs.
            for (int i = 0; i < positions.size(); i++) {
                int position = positions.get(i);
                // Each entry is removed by the lastEightDigits form of its number, not by the raw
                // stored string.
                String number = ContactUtils.lastEightDigits(rows.get(position).getNumber());
                contactStore.deleteIgnoreListItem(number, false);
            }
        }

        @Override
        protected void onPostExecute() {
            // After onDestroy the dialog has already been dismissed there and the views released,
            // so nothing is touched.
            if (destroyed) {
                return;
            }

            progressDialog.dismiss();
            reloadContacts();
            super.onPostExecute();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(IgnoreListActivity.this.getString(R.string.common_lang_saving));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Publishing the dialog lets onDestroy dismiss it if the activity ends while the task
            // runs.
            taskDialog = progressDialog;
            super.onPreExecute();
        }
    }
}
