/*
 * Edits the stored list of tags. The group is filled from TagManager, and its change listener
 * keeps the net additions and removals in two lists. On leaving, TagSaveTask replays those lists
 * into the store on a background task and then finishes. Contact names can be merged into the
 * group on a background task, and each new name counts as an addition. Back and the submit button
 * both save before closing.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltaria.callrecorder.tags.TagManager;
import com.peltaria.commonlib.taggroup.TagGroup;

import app.dialog.ProgressDialog;
import app.task.BackgroundTask;
import app.contacts.util.ContactUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TagEditorActivity extends AppCompatActivity {
    /**
     * Created in onCreate; the listener field below dereferences it, so no tag event may arrive
     * before onCreate has run.
     */
    private List<String> addedTags;

    private TagGroup tagGroup;

    /**
     * Records the net change from the tag group so saveTags can replay it against the store. A tag
     * added back after its removal, or removed after its addition, cancels the earlier change.
     */
    private TagGroup.OnTagChangeListener tagChangeListener = new TagGroup.OnTagChangeListener() {
        public void onTagRemoved(TagGroup group, String tag) {
            if (!addedTags.remove(tag))
                removedTags.add(tag);
        }

        public void onTagAdded(TagGroup group, String tag) {
            if (!removedTags.remove(tag))
                addedTags.add(tag);
        }
    };

    private TagManager tagStore;

    private ImageView submitButton;

    private List<String> removedTags;

    /**
     * Additions run before removals; no tag is in both lists. Tags already in the store are not
     * added a second time.
     */
    private void saveTags() {
        Iterator<String> addedIterator = addedTags.iterator();
        while (addedIterator.hasNext()) {
            String tag = addedIterator.next();
            if (!tagStore.hasTag(tag))
                tagStore.addTag(tag);
        }
        // Cleared after replay, so a second save in the same session does not repeat the writes.
        addedTags.clear();
        Iterator<String> removedIterator = removedTags.iterator();
        while (removedIterator.hasNext())
            tagStore.removeTag(removedIterator.next());
        removedTags.clear();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TagEditorActivity.class);
    }

    public void setupImportFromContacts() {
        TextView importView = (TextView)findViewById(R.id.import_from_contacts);
        String label = getResources().getString(R.string.common_lang_add_from_contacts);
        SpannableString underlined = new SpannableString(label);
        // The underline covers the whole label, from 0 to its length, so the text reads as a link.
        underlined.setSpan(new UnderlineSpan(), 0, label.length(), 0);
        importView.setText(underlined);
        importView.setTypeface(null, Typeface.BOLD);
        importView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task runs on each click; every run only appends names that the group does
                // not already show.
                new TagEditorActivity.TagLoadTask().execute();
            }
        });
    }

    /**
     * Does not call super, so back never closes the screen directly; TagSaveTask finishes the
     * activity once saving is done.
     */
    public void onBackPressed() {
        new TagEditorActivity.TagSaveTask().execute();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tag_editor);
        tagStore = TagManager.getInstance(getApplicationContext(), true);
        addedTags = new ArrayList();
        removedTags = new ArrayList();
        String[] tags = tagStore.getTagNames(false);
        submitButton = (ImageView)findViewById(R.id.submit_tags);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TagEditorActivity.TagSaveTask().execute();
            }
        });
        tagGroup = (TagGroup)findViewById(R.id.tag_group_all);
        tagGroup.setTags(tags);
        // The listener is attached only after the initial setTags, so filling the group from the
        // store cannot be recorded as additions.
        tagGroup.setOnTagChangeListener(tagChangeListener);
        setupImportFromContacts();
    }


    /**
     * Shows a non-cancelable progress dialog, collects missing contact names in doInBackground,
     * then hands the extended list to the group in onPostExecute.
     */
    private class TagLoadTask extends BackgroundTask {
        private ProgressDialog progressDialog;

        HashSet<String> tagSet;

        List<String> tagList;

        @Override
        protected void doInBackground() {
            tagSet = tagGroup.getTagSet();
            tagList = tagGroup.getTagList();
            Iterator iterator = ContactUtils.getContactNames(TagEditorActivity.this).iterator();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                // Only names absent from the group's set are appended. Each follows the listener's
                // rule: a name removed earlier in this session leaves removedTags, and any other
                // name joins addedTags. For example, with group {A} and contacts {A, B}, only B is
                // appended and recorded.
                if (!tagSet.contains(name)) {
                    tagList.add(name);
                    if (!removedTags.remove(name))
                        addedTags.add(name);
                }
            }
        }

        @Override
        protected void onPostExecute() {
            // Replaces the group's content with the extended list as an array, then closes the
            // dialog.
            tagGroup.setTags(tagList.toArray(new String[0]));
            progressDialog.dismiss();
            super.onPostExecute();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TagEditorActivity.this);
            progressDialog.setMessage(getString(R.string.common_lang_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }


    private class TagSaveTask extends BackgroundTask {
        /**
         * The dialog is built when the task is constructed, which happens in the submit and back
         * callbacks on the main thread.
         */
        private ProgressDialog progressDialog = new ProgressDialog(TagEditorActivity.this);

        @Override
        protected void doInBackground() {
            saveTags();
        }

        @Override
        protected void onPostExecute() {
            progressDialog.dismiss();
            // Finishes only after saveTags returns, so the screen stays up while TagManager is
            // written.
            finish();
            super.onPostExecute();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.common_lang_saving));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }


}
