/*
 * Lets the user attach a contact-name tag to the recording whose id arrives in the
 * item_id_record_list extra. A tap on a tag looks up that name's phone numbers. With zero or one
 * number, the record is updated at once and the screen closes with RESULT_OK; with several,
 * MultiNumbersActivity picks one and onActivityResult completes the update. refreshTags draws a
 * recent-tags group and an all-tags group that collapses to 20 entries behind expand controls. A
 * Handler blinks the help icon until the call-log explanation has been opened.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.tags.TagManager;
import com.peltaria.commonlib.taggroup.TagGroup;

import app.contacts.util.ContactUtils;

import java.util.ArrayList;

public class TagListActivity extends AppCompatActivity {

    private ImageView askWhyTagButton;

    private ImageView editTagsButton;

    /**
     * Set on every tag tap and read again in onActivityResult, since the name must survive the
     * round trip to the number picker.
     */
    private String selectedContactName;

    private Button manualEditButton;

    private TagGroup allTagsGroup;

    private TagGroup recentTagsGroup;

    private TagGroup.OnTagClickListener tagClickListener = new TagGroup.OnTagClickListener() {
        public void onTagClick(String tagName) {
            selectedContactName = tagName;

            // save into record-item
            if (recordId != -1) {


                // Reached only when a record id was passed in; without one, a tap just remembers
                // the name.
                ArrayList<String> tmpPhoneNumbers = (ArrayList<String>) ContactUtils.getPhonesByDisplayName(TagListActivity.this, selectedContactName);

                if (tmpPhoneNumbers.size() <= 1) {
                    // Zero numbers fall back to the unknown_number string, and exactly one is used
                    // as is. For example, [] stores the unknown label and [A] stores A.
                    String chosenNumber = (tmpPhoneNumbers.size() == 0 ?
                            getString(R.string.unknown_number) : tmpPhoneNumbers.get(0));

                    recordStore.updateRecordingContact(recordId, selectedContactName, chosenNumber);
                    // The toast that follows is LENGTH_SHORT only on API 25 (N_MR1) and
                    // LENGTH_LONG on every other level.
                    tagStore.touchTag(selectedContactName);

                    ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                            ? Toast.makeText(TagListActivity.this, getString(R.string.common_successful) + " " + selectedContactName, Toast.LENGTH_SHORT)
                            : Toast.makeText(TagListActivity.this, getString(R.string.common_successful) + " " + selectedContactName, Toast.LENGTH_LONG)).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // start MultiNumbersActivity with result
                    Intent intent = MultiNumbersActivity.createIntent(TagListActivity.this);
                    intent.putExtra("contact_name", selectedContactName);
                    intent.putStringArrayListExtra("multinumbers", tmpPhoneNumbers);
                    // Request code 16 is handled in onActivityResult, which finishes the update
                    // with the number the picker returns as chosen_number.
                    startActivityForResult(intent, 16);
                }
            }
        }
    };


    private Handler handler;

    private int blinkCount = 0;

    /**
     * Stays -1 when the launching intent has no record id; tag taps then change nothing.
     */
    long recordId = -1;

    private CallRecordDao recordStore;

    /**
     * Whether the all-tags group is expanded; it matters only when more than 20 tags exist.
     */
    boolean showingAllTags = false;

    private TagManager tagStore;

    public static Intent createIntent(Context context) {
        return new Intent(context, TagListActivity.class);
    }

    /**
     * Picks one of three layouts from the tag count and showingAllTags. Up to 20 tags shows all of
     * them with no expand controls. More than 20 while collapsed shows at most 20, a "more" link
     * and an expand icon. Expanded shows every tag with two collapse icons. For example, with 25
     * tags, tapping "more" sets the flag and redraws all 25.
     */
    private void refreshTags() {
        String[] tagArray;
        String[] allTags;

        // hide if has al least one tag
        tagArray = tagStore.getTagNamesUpTo(true, 20);
        // A null or empty result clears the recent group and shows the empty_tag placeholder.
        if (tagArray != null && tagArray.length > 0) {
            recentTagsGroup.setTags(tagArray);
            findViewById(R.id.empty_tag).setVisibility(View.GONE);
        } else {
            recentTagsGroup.setTags();
            findViewById(R.id.empty_tag).setVisibility(View.VISIBLE);
        }
        if (tagStore.countTags() <= 20) { // If number of total tags is at most the recent tags limit
            ((TextView)findViewById(R.id.more_tags)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.bottom_expand_less_tags)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.top_expand_tags)).setVisibility(View.GONE);
            allTags = tagStore.getTagNames(false);
            // update tag list, emptied too once every tag is deleted
            if (allTags != null)
                allTagsGroup.setTags(allTags);
        } else if (false == showingAllTags) {
            final TextView more_tags = (TextView)findViewById(R.id.more_tags);
            more_tags.setVisibility(View.VISIBLE);

            final ImageView top_expand_tags = (ImageView)findViewById(R.id.top_expand_tags);
            top_expand_tags.setVisibility(View.VISIBLE);

            ((ImageView)findViewById(R.id.bottom_expand_less_tags)).setVisibility(View.GONE);


            // Collapsed branch: at most 20 names; an empty result leaves the group's previous tags
            // in place.
            allTags = tagStore.getTagNamesUpTo(false, 20);
            // update tag list
            if (allTags != null && allTags.length > 0)
                allTagsGroup.setTags(allTags);

            // expand_icon
            top_expand_tags.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_expand));
            // Listeners are rebuilt on every refresh; setOnClickListener replaces the earlier one,
            // so handlers do not pile up.
            top_expand_tags.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View v)
                {
                    showingAllTags = true;
                    refreshTags();
                }
            });

            // more_text
            String moreLabel = getResources().getString(R.string.common_lang_more);
            SpannableString content = new SpannableString(moreLabel);
            content.setSpan(new UnderlineSpan(), 0, moreLabel.length(), 0);
            more_tags.setText(content);
            more_tags.setTypeface(null, Typeface.BOLD);
            more_tags.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View v)
                {
                    showingAllTags = true;
                    refreshTags();
                }
            });
        } else {
            ((TextView)findViewById(R.id.more_tags)).setVisibility(View.GONE);

            final ImageView top_expand_tags = (ImageView)findViewById(R.id.top_expand_tags);
            top_expand_tags.setVisibility(View.VISIBLE);

            final ImageView bottom_expand_less_tags = (ImageView)findViewById(R.id.bottom_expand_less_tags);
            bottom_expand_less_tags.setVisibility(View.VISIBLE);

            allTags = tagStore.getTagNames(false);
            // update tag list
            if (allTags != null && allTags.length > 0)
                allTagsGroup.setTags(allTags);

            // In the expanded state the top icon turns into ic_expand_less and, like the bottom
            // icon, collapses the list back to 20.
            top_expand_tags.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_expand_less));
            top_expand_tags.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View v)
                {
                    showingAllTags = false;
                    refreshTags();
                }
            });

            bottom_expand_less_tags.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View v)
                {
                    showingAllTags = false;
                    refreshTags();
                }
            });
        }
    }

    /**
     * Started without a result; onResume calls refreshTags, so edits made there show when this
     * screen returns.
     */
    protected void openTagEditor() {
        startActivity(TagEditorActivity.createIntent(this));
    }

    /**
     * Request 16 (number picker): a cancelled or empty reply breaks out and the screen stays.
     * Otherwise the record takes the chosen number and control falls into case 17, whose RESULT_OK
     * test also holds, so the screen closes with RESULT_OK. Request 17 (manual editor) closes the
     * screen only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                if (resultCode != RESULT_OK || data == null)
                    break;
                String chosenNumber = data.getStringExtra("chosen_number");
                recordStore.updateRecordingContact(recordId, selectedContactName, chosenNumber);
                tagStore.touchTag(selectedContactName);

                ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                        ? Toast.makeText(this, getString(R.string.common_successful) + " " + selectedContactName, Toast.LENGTH_SHORT)
                        : Toast.makeText(this, getString(R.string.common_successful) + " " + selectedContactName, Toast.LENGTH_LONG)).show();
            /* FALL THROUGH */

            case 17:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tag_list);
        tagStore = TagManager.getInstance(getApplicationContext(), true);
        recordStore = CallRecordDao.getInstance(this, true);
        recordId = getIntent().getLongExtra("item_id_record_list", -1);

        // Created in onCreate on the main thread, so its posts run there; used only for the help
        // icon's blink loop.
        handler = new Handler();

        editTagsButton = (ImageView)findViewById(R.id.edit_tags);
        editTagsButton.setVisibility(View.VISIBLE);
        editTagsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            openTagEditor();
        }});

        // ask_why_tag_question
        askWhyTagButton = (ImageView)findViewById(R.id.ask_why_tag_question);
        askWhyTagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Marks the explanation as seen before opening it, so the blink loop shows the steady
            // icon from then on.
            if (!BasicPreferences.isCallLogLimitationTagList(TagListActivity.this))
                BasicPreferences.setCallLogLimitationTagList(TagListActivity.this, true);
            Intent intent = CallLogLimitationActivity.createIntent(TagListActivity.this);
            startActivity(intent);
        }});

        // load_all_group_tag
        allTagsGroup = (TagGroup)findViewById(R.id.tag_group_all);

        // load_reverse_group_tag
        recentTagsGroup = (TagGroup)findViewById(R.id.tag_group_recent_inverse);

        // edit_name_manually
        manualEditButton = (Button)findViewById(R.id.edit_call_name_number_manually);
        manualEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            Intent intent = CallInfoEditorActivity.createIntent(TagListActivity.this);
            intent.putExtra("item_id_record_list", recordId);
            // Request 17; onActivityResult closes this screen when the editor reports RESULT_OK.
            startActivityForResult(intent, 17);
        }});

        // Both groups share one listener, so a tap in either list has the same effect.
        allTagsGroup.setOnTagClickListener(tagClickListener);
        recentTagsGroup.setOnTagClickListener(tagClickListener);
    }

    protected void onResume() {
        super.onResume();
        // Refreshing on each resume brings in changes made in TagEditorActivity.
        refreshTags();

        // Drops any queued blink first, so resuming twice never runs two loops at once.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            public void run() {
                boolean asked = BasicPreferences.isCallLogLimitationTagList(TagListActivity.this);
                if (!asked) {
                    // The icon alternates with blinkCount's parity every 800 ms: even shows
                    // ic_action_question, odd shows the hidden variant. For example, counts 0, 1,
                    // 2 give visible, hidden, visible. The counter keeps its value across pauses.
                    if (blinkCount++ % 2 == 0)
                        askWhyTagButton.setImageResource(R.drawable.ic_action_question);
                    else
                        askWhyTagButton.setImageResource(R.drawable.ic_action_question_hidden);

                    // Re-posts itself; the loop ends only when the preference is set or the queue
                    // is cleared.
                    handler.postDelayed(this, 800);
                } else {
                    askWhyTagButton.setImageResource(R.drawable.ic_action_question);
                }
            }
        });
    }

    /**
     * Stops the blink loop while the screen is hidden; onResume starts it again.
     */
    public void onStop() {
        // clean_handler
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

}
