/*
 * Lets the user pick phone contacts and add their numbers to the ignore list or the black list,
 * chosen by an intent extra. setupViews wires the views and starts LoadContactsTask, which reads
 * contacts off the UI thread. That task then attaches a ContactAdapter that shares the
 * selectedPositions list with this activity. The add button shows the size of that list, and
 * SaveContactsTask writes each selected contact through CallRecordDao, then finishes with result
 * code 7. The destroyed flag stops task callbacks from touching views after onDestroy has released
 * them.
 */
package com.peltaria.callrecorder;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.contacts.util.Contact;
import app.contacts.util.ContactUtils;
import app.dialog.ProgressDialog;
import app.task.BackgroundTask;
import com.peltaria.callrecorder.items.BlackListItem;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.IgnoreListItem;

public class AddFromContactsActivity extends AppCompatActivity
        implements ContactAdapter.SelectionListener {
    /**
     * Stays -1 unless the extra is 1 or 2, and SaveContactsTask writes only for those two values.
     */
    private int addContactsType = -1;
    private boolean destroyed = false;

    private ImageView checkAllView = null;
    private boolean allChecked = false;

    private RelativeLayout listLayout;
    private View quickSearchView;
    private Button addButton;
    private ListView contactList;
    private TextView charIndicator;

    /**
     * Created at construction on the UI thread, so hideCharRunnable runs there.
     */
    private Handler handler = new Handler();

    private List<Contact> contacts;
    /**
     * The same list instance is handed to ContactAdapter, and onSelectionChanged reads its size
     * back from here.
     */
    private List<Integer> selectedPositions = null;

    private ContactAdapter contactsAdapter = null;

    /** The progress dialog of a running task, dismissed in onDestroy so its window does not leak. */
    private ProgressDialog taskDialog = null;

    private QuickSearchBar quickSearchBar = null;

    private Button backButton = null;

    private CallRecordDao contactDb = null;

    private void loadContacts() {
        // Reads the phone contacts once; later calls keep the loaded list. It runs on
        // LoadContactsTask's background thread.
        if(contacts ==null){
            contacts = ContactUtils.getPhoneContacts(AddFromContactsActivity.this);
        }
    }

    private void setupViews() throws Exception {
        // A missing extra gives -1, which throws so that onCreate finishes the activity before any
        // view is wired.
        int type = AddFromContactsActivity.this.getIntent().getIntExtra("add_contacts_type", -1);
        if (-1 == type)
            throw new Exception("Not correct type");
        else {
            // 2: ignore list, 1: black list
            if (type == 2 ||
                    type == 1) {
                addContactsType = type;
            }
        }

        destroyed = false;
        selectedPositions = new ArrayList<>();
        selectedPositions.clear();

        contactDb = CallRecordDao.getInstance(AddFromContactsActivity.this, true);

        backButton = findViewById(R.id.btn_addcontact_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFromContactsActivity.this.finish();
            }
        });

        checkAllView = findViewById(R.id.check_addcontacts_checkall);
        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be selected before contacts load or when none were found.
                if(contacts ==null||contacts.size()==0)
                    return;

                // The image follows the new state: when allChecked was false it switches to
                // checked, and then the flag flips to true.
                checkAllView.setBackgroundResource(allChecked ?
                        R.drawable.ic_checkbox_unchecked : R.drawable.ic_checkbox_checked);
                allChecked = !allChecked;
                if (contactsAdapter != null) {
                    contactsAdapter.selectAll(allChecked);
                }

                // The count comes from the contact list size rather than the shared selection
                // list; for example, 42 contacts show 42 after select-all and 0 after clearing.
                int selected = allChecked ?
                        contacts.size() : 0;

                updateAddButton(selected);
            }
        });

        listLayout = findViewById(R.id.layout_addcontact_list);
        addButton = findViewById(R.id.btn_addcontact_add);
        contactList = findViewById(R.id.list_addcontact);
        charIndicator = findViewById(R.id.text_addcontact_char);
        quickSearchBar = findViewById(R.id.bar_addcontact_quicksearch);
        quickSearchView = findViewById(R.id.bar_addcontact_quicksearch);
        // quickSearchListener is a field initializer, so it is already set when this runs even
        // though it is declared further down.
        quickSearchBar.setOnClickListener(quickSearchListener);

        updateAddButton(0);
        addButton.setOnClickListener(addClickListener);

        new LoadContactsTask().execute();
    }

    private void updateAddButton(int length) {
        String addString = getString(R.string.common_lang_add);
        // The label is the localized add word followed by the count in parentheses; with a word of
        // "Add" and 3 selected it reads "Add(3)".
        addButton.setText(addString + "(" + length + ")");
    }

    private void showCharIndicator(Character c) {
        Character upperC = Character.toUpperCase(c);

        // Removing the pending hide first restarts the 200 ms timer, so the letter stays shown
        // while letters keep being selected.
        handler.removeCallbacks(hideCharRunnable);
        charIndicator.setText(upperC.toString());
        charIndicator.setVisibility(View.VISIBLE);
        handler.postDelayed(hideCharRunnable, 200);

        int listIndex = 0;
        // '#' jumps to the top of the list. Other letters ask the adapter for their first
        // position, and a negative result leaves the list where it is.
        if ('#' == upperC) {
            listIndex = 0;
        } else {
            listIndex = contactsAdapter.getPositionForLetter(upperC);
        }
        if (listIndex >= 0) {
            contactList.setSelection(listIndex);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Reads the list shared with the adapter, so the count follows each single selection
        // change.
        updateAddButton(selectedPositions.size());
    }

    private QuickSearchBar.OnLetterSelectedListener quickSearchListener =
            new QuickSearchBar.OnLetterSelectedListener() {
                @Override
                public void onLetterSelected(char letter, int index) {
                    if (contactsAdapter.isEmpty()) {
                        return;
                    }
                    showCharIndicator(letter);
                }
            };

    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedPositions.size() > 0) {
                new SaveContactsTask().execute();
            }

        }
    };

    private class SaveContactsTask extends BackgroundTask {
        private ProgressDialog progressDialog = null;
        // Copies taken on the UI thread, because onDestroy clears the activity's lists.
        private final List<Integer> positions = new ArrayList<>(selectedPositions);
        private final List<Contact> rows = new ArrayList<>(contacts);

        public SaveContactsTask() {
            progressDialog = new ProgressDialog(AddFromContactsActivity.this);
        }

        @Override
        protected void doInBackground() {
            for (int i = 0; i < positions.size(); i++) {
                int position = positions.get(i);
                // Positions index the copied contact list, which holds the same order the adapter
                // was built from.
                Contact contact = rows.get(position);
                String number = contact.getNumber();
                // The suffix from ContactUtils.lastEightDigits is both stored with the new item
                // and used as the key for the existence check. A contact whose suffix is already
                // listed is therefore skipped.
                String suffix = ContactUtils.lastEightDigits(number);
                if (addContactsType == 2) {
                    IgnoreListItem ignoreListItem = new IgnoreListItem(ContactUtils.currentTimestamp(),
                            contact.getNumber(), contact.getDisplayName(), "", suffix,
                            0);

                    boolean existIgnoreNumber = contactDb.isIgnored(suffix);
                    if (!existIgnoreNumber)
                        contactDb.insertIgnoreListItem(ignoreListItem);
                } else if (addContactsType == 1) {
                    BlackListItem blackListItem = new BlackListItem(ContactUtils.currentTimestamp(),
                            contact.getNumber(), contact.getDisplayName(), "", suffix, 0);
                    boolean existBlackNumber = contactDb.isBlackListed(suffix);
                    if (!existBlackNumber)
                        contactDb.insertBlackListItem(blackListItem);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.common_lang_saving));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Recorded so onDestroy can dismiss the dialog if the activity goes away mid-save.
            taskDialog = progressDialog;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute() {
            // After onDestroy the dialog has already been dismissed there and the views are gone,
            // so nothing more is done.
            if (destroyed)
                return;

            progressDialog.dismiss();
            // The caller receives result code 7 before this activity closes.
            setResult(7);
            finish();

            super.onPostExecute();
        }

    }

    private class LoadContactsTask extends BackgroundTask {

        private ProgressDialog progressDialog = null;

        @Override
        protected void doInBackground() {
            loadContacts();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddFromContactsActivity.this);
            progressDialog.setMessage(getString(R.string.common_lang_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            taskDialog = progressDialog;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute() {

            if (destroyed)
                return;

            progressDialog.dismiss();

            // A null or empty result hides the list layout and the quick search bar and leaves
            // contactsAdapter null.
            if (contacts != null && contacts.size() > 0) {
                // The adapter gets this activity as context and as selection listener, plus the
                // same selectedPositions list that the add button counts.
                contactsAdapter = new ContactAdapter(AddFromContactsActivity.this,
                        AddFromContactsActivity.this,
                        contacts, selectedPositions);
                listLayout.setVisibility(View.VISIBLE);
                quickSearchView.setVisibility(View.VISIBLE);

                contactList.setAdapter(contactsAdapter);

            } else {
                listLayout.setVisibility(View.GONE);
                quickSearchView.setVisibility(View.GONE);
            }

            super.onPostExecute();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfromcontacts);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        // Any exception during setup, a missing type extra among them, closes the activity at
        // once.
        try {
            setupViews();
        } catch (Exception e) {
            finish();
        }

    }

    private Runnable hideCharRunnable = new Runnable() {
        @Override
        public void run() {
            charIndicator.setVisibility(View.GONE);
        }

    };

    @Override
    protected void onDestroy() {
        // Set first so that task callbacks arriving later return before touching released views.
        destroyed = true;

        if (taskDialog != null) {
            taskDialog.dismiss();
        }

        if (null != handler) {
            // Drops a pending hide so hideCharRunnable never runs against the nulled
            // charIndicator.
            handler.removeCallbacks(hideCharRunnable);
            handler = null;
        }

        if(null!=contactsAdapter){
            // The adapter is released before the contact and selection lists it was given are
            // cleared.
            contactsAdapter.release();
            contactsAdapter=null;
        }

        if(null!=contacts){
            // A running SaveContactsTask works on its own copies, so clearing this list does not
            // change what it saves.
            contacts.clear();
            contacts =null;
        }

        if(null!=selectedPositions){
            selectedPositions.clear();
            selectedPositions =null;
        }

        listLayout = null;
        quickSearchView = null;
        addButton = null;
        contactList = null;
        charIndicator = null;
        handler = null;
        backButton = null;

        super.onDestroy();
    }
}
