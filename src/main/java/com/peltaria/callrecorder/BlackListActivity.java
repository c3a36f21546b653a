/*
 * Shows the blacklist from CallRecordDao with per-row checkboxes, a check-all toggle and a delete
 * button whose label carries a count. checkedPositions is one list shared with BlacklistAdapter,
 * which reports changes through onSelectionChanged. Deletion runs in a BackgroundTask over copies
 * of the rows and positions, then reloadList refetches the data and clears the selection. Launched
 * with a recording id or a blocking-log id extra, the screen first asks to add that number to the
 * blacklist or to remove it. Blacklist entries are keyed by the value ContactUtils.lastEightDigits
 * returns for a number.
 */
package com.peltaria.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.contacts.util.ContactUtils;
import app.dialog.ProgressDialog;
import app.task.BackgroundTask;
import com.peltaria.callrecorder.items.BlackListItem;
import com.peltaria.callrecorder.items.BlockingLogItem;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends AppCompatActivity implements BlacklistAdapter.SelectionListener{
	private ListView blackListView;
	private List<BlackListItem> blackList;
	/**
	 * -1 means no recording id extra was given. Otherwise the add dialog uses that recording's
	 * number.
	 */
	private long recordItemId = -1;
	private long blockingLogId = -1;
	/**
	 * Set in onDestroy so a delete task that finishes later does not touch the torn-down views.
	 */
	private boolean destroyed = false;

	private Button backButton = null;
	private Button addButton = null;
	private Button deleteButton = null;
	private ImageView checkAllView = null;
	private boolean allChecked = false;
	/**
	 * Positions into blackList of the checked rows. The same list object goes to the adapter, so
	 * the activity and the adapter share one selection.
	 */
	private List<Integer>checkedPositions = null;
	/** The progress dialog of a running task, dismissed in onDestroy so its window does not leak. */
	private ProgressDialog taskDialog = null;

	private BlacklistAdapter adapter = null;
	private CallRecordDao database = null;

	private void initViews() {
		// Both extras default to -1. If both are present, only the add dialog is shown, because
		// the check below uses else-if.
		recordItemId = getIntent().getLongExtra("item_id_record_list", -1);
		blockingLogId = getIntent().getLongExtra("item_id_blocking_log", -1);
		destroyed = false;
		
		checkedPositions = new ArrayList<Integer>();
		checkedPositions.clear();
		database = CallRecordDao.getInstance(this, true);

		backButton = (Button)findViewById(R.id.btn_black_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlackListActivity.this.finish();
			}
		});

		addButton = (Button)findViewById(R.id.button_black_list_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlackListActivity.this, AddFromContactsActivity.class);
				intent.putExtra("add_contacts_type", 1);
				// Request code 2 is matched in onActivityResult, which reloads the list only for
				// result code 7.
				startActivityForResult(intent, 2);
			}

		});
		
		deleteButton = (Button)findViewById(R.id.button_black_list_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkedPositions.size() > 0) {
					new DeleteBlackListTask().execute();
				}
			}
		});
		
		checkAllView = (ImageView)findViewById(R.id.check_black_list_checkall);
		checkAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checksize = 0;
				if ((blackList == null) || (blackList.size() == 0)) return;
				
				// A toggle: with 5 rows and allChecked false, the count becomes 5 and the icon
				// shows checked. The next tap gives 0 and unchecked. The count is taken from
				// blackList's size, not from checkedPositions.
				checksize = allChecked? 0:blackList.size();
				checkAllView.setBackgroundResource(allChecked?
					R.drawable.ic_checkbox_unchecked : R.drawable.ic_checkbox_checked);
				allChecked = !allChecked;
				if (adapter != null) adapter.selectAll(allChecked);				
				updateDeleteCount(checksize);
			}
		});
		
		blackListView = (ListView)findViewById(R.id.list_black_contacts);
		blackList = database.getBlackList(true);
		adapter = new BlacklistAdapter(this, this, blackList, checkedPositions);
		blackListView.setAdapter(adapter);
		updateDeleteCount(0);
		
		if (recordItemId != -1) {
			String content = getString(R.string.confirm_to_add_to_black_list);
			// Each dialog shows itself in its constructor, so no reference to it is kept.
			new AddToBlackListDialog(this, content);
		} else if (blockingLogId != -1) {
			String content = getString(R.string.confirm_to_remove_from_blacklist);
			new RemoveFromBlackListDialog(this, content);			
		}
	}
	
	private void updateDeleteCount(int count) {
		String info = getString(R.string.common_lang_delete);
		deleteButton.setText(info + "(" + count + ")");
	}

	/**
	 * Refetches the blacklist and hands the adapter the same checkedPositions, then clears it. The
	 * check-all icon and the count are reset to match the empty selection.
	 */
	private void reloadList() {
		allChecked = false;

		if (blackList != null) {
			// The old list is emptied before it is replaced. A running delete task is unaffected,
			// because it works on its own copy.
			blackList.clear();
			blackList = null;
		}
		blackList = database.getBlackList(true);
		adapter.setData(blackList, checkedPositions);

		checkedPositions.clear();
		checkAllView.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
		updateDeleteCount(0);
	}

	/**
	 * A modal confirmation to add the launching recording's number to the blacklist. Both of its
	 * buttons close it and reload the list.
	 */
	class AddToBlackListDialog {
		private Dialog dialog;

		public AddToBlackListDialog(final Activity activity, String content) {
			dialog = new Dialog(activity) {
				  @Override
				  public void onStop() {
				  }
			};
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable: back and outside taps do nothing, so only the two buttons can close
			// it.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_confirm_add_black_list);

			TextView textView = (TextView)dialog.findViewById(R.id.text_confirm_to_add_to_blacklist);
			textView.setText(content);

			Button positive_button = (Button)dialog.findViewById(R.id.exitPossitiveBtn);
			positive_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (recordItemId != -1) {
						RecordListItem recordItem = database.getRecording(recordItemId);
						// If the recording no longer exists, a failure toast is shown and the
						// dialog closes without reloading the list.
						if (recordItem == null) {
							// Android 7.1 (API 25) gets the short toast
							if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
								Toast.makeText(activity, getString(R.string.common_failed),
								Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, getString(R.string.common_failed),
									Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
							return;
						}
						// The isBlackListed check on the eight-digit key avoids inserting the same
						// number twice. Success is reported even when the number was already
						// listed.
						String pureNum = ContactUtils.lastEightDigits(recordItem.getNumber());
						BlackListItem blackItem = new BlackListItem(ContactUtils.currentTimestamp(), 
								recordItem.getNumber(), recordItem.getName(), "", pureNum, 0);
						if (!database.isBlackListed(pureNum)) {
							database.insertBlackListItem(blackItem);
						}

						if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
							Toast.makeText(activity, getString(R.string.common_successful),
							Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, getString(R.string.common_successful),
								Toast.LENGTH_LONG).show();
						}
					}
					
					dialog.dismiss();
					((BlackListActivity)activity).reloadList();
				}
			});

			Button negative_button = (Button)dialog.findViewById(R.id.exitNegativeBtn);
			negative_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					((BlackListActivity)activity).reloadList();
				}
			});
			
			dialog.show();
		}
	}
	
	/**
	 * A modal confirmation to remove the launching blocking-log entry's number from the blacklist.
	 * It is built like the add dialog.
	 */
	class RemoveFromBlackListDialog {
		private Dialog dialog;

		public RemoveFromBlackListDialog(final Activity activity, String content) {
			dialog = new Dialog(activity) {
				  @Override
				  public void onStop() {
				  }
			};
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_confirm_remove_from_blacklist);

			TextView textView = (TextView)dialog.findViewById(R.id.text_confirm_to_remove_from_blacklist);
			textView.setText(content);

			Button positive_button = (Button)dialog.findViewById(R.id.exitPossitiveBtn);
			positive_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (blockingLogId != -1) {
						BlockingLogItem blockingLog = database.getBlockingLogItem(blockingLogId);
						if (blockingLog == null) {
							if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
								Toast.makeText(activity, getString(R.string.common_failed),
								Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, getString(R.string.common_failed),
									Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
							return;
						}

						// Removal goes by the eight-digit key, not by a row id. Success is
						// reported even when the number was not listed.
						String pureNum = ContactUtils.lastEightDigits(blockingLog.getNumber());
						
						if (database.isBlackListed(pureNum)) {
							database.deleteBlackListItem(pureNum, false);
						}

						if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
							Toast.makeText(activity, getString(R.string.common_successful),
							Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, getString(R.string.common_successful),
								Toast.LENGTH_LONG).show();
						}
					}
					
					dialog.dismiss();
					((BlackListActivity)activity).reloadList();
				}
			});

			Button negative_button = (Button)dialog.findViewById(R.id.exitNegativeBtn);
			negative_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					((BlackListActivity)activity).reloadList();
				}
			});
			
			dialog.show();
		}
	}
	
	/**
	 * Deletes the checked rows off the UI thread. The copies are taken when the task is
	 * constructed in the click handler, before execute.
	 */
	private class DeleteBlackListTask extends BackgroundTask {
		private ProgressDialog progressDialog = null;
		// Copies taken on the UI thread, because onDestroy clears the activity's lists.
		private final List<Integer> positions = new ArrayList<Integer>(checkedPositions);
		private final List<BlackListItem> rows = new ArrayList<BlackListItem>(blackList);
		
		public DeleteBlackListTask() {
			progressDialog = new ProgressDialog(BlackListActivity.this);
		}

		@Override
		protected void doInBackground() {
			int pos = 0;
			String pureNum = "";
			BlackListItem blackListItem = null;
			
			// Positions index blackList as it was when checked, which the copies keep.
			for (int i = 0; i < positions.size(); i++) {
				// With rows [A, B, C] and positions [0, 2], the keys of A and C are deleted.
				pos = positions.get(i);
				blackListItem = rows.get(pos);
				pureNum = ContactUtils.lastEightDigits(blackListItem.getNumber());
				database.deleteBlackListItem(pureNum, false);
			}
		}

		@Override
		protected void onPostExecute() {
			// After onDestroy, this returns before dismissing or reloading. onDestroy has already
			// dismissed the dialog through taskDialog.
			if (destroyed) return;

			progressDialog.dismiss();
			reloadList();
			super.onPostExecute();
		}
		
		@Override
		protected void onPreExecute () {
			progressDialog.setMessage(getString(R.string.common_lang_saving));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Kept so onDestroy can dismiss this dialog if the activity dies mid-task.
			taskDialog = progressDialog;
			super.onPreExecute();
		}
	}

	@Override
	public void onSelectionChanged() {
		// Called by the adapter after it changes the shared list, so the label shows its current
		// size.
		updateDeleteCount(checkedPositions.size());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ((requestCode == 2) && (resultCode == 7)) {
			this.reloadList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.hide();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Set first so a task completing after this point skips its UI work.
		destroyed = true;
		if (taskDialog != null) taskDialog.dismiss();
		
		addButton = null;
		backButton = null;
		deleteButton = null;
		blackListView = null;
		
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		if (blackList != null) {
			blackList.clear();
			blackList = null;
		}
		if (checkedPositions != null) {
			checkedPositions.clear();
			checkedPositions = null;
		}
		super.onDestroy();
	}
}
