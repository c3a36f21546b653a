/*
 * Lists blocking-log entries from CallRecordDao with per-row checkboxes, a check-all toggle and a
 * delete button whose label shows a count. checkedPositions is one list shared with
 * BlockingLogAdapter, which reports changes through onSelectionChanged. Deleting runs in a
 * BackgroundTask over copies of the entries and positions, removing each entry by row id.
 * reloadList then refetches the log and resets the selection.
 */
package com.peltaria.callrecorder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import app.dialog.ProgressDialog;
import app.task.BackgroundTask;
import com.peltaria.callrecorder.items.BlockingLogItem;
import com.peltaria.callrecorder.items.CallRecordDao;

import java.util.ArrayList;
import java.util.List;

public class BlockingLogListActivity extends AppCompatActivity implements BlockingLogAdapter.SelectionListener{
	private ListView logListView;
	private List<BlockingLogItem> logs;
	/** The progress dialog of a running task, dismissed in onDestroy so its window does not leak. */
	private ProgressDialog taskDialog = null;
	/**
	 * Set in onDestroy so a delete task that finishes afterwards skips its UI work.
	 */
	private boolean destroyed = false;

	private Button backButton = null;
	private Button deleteButton = null;
	private ImageView checkAllView = null;
	private boolean allChecked = false;
	/**
	 * Positions into logs of the checked rows. The adapter holds the same list object and updates
	 * it as rows are checked.
	 */
	private List<Integer>checkedPositions = null;

	private BlockingLogAdapter adapter = null;
	private CallRecordDao database = null;

	private void initViews() {
		destroyed = false;
		
		checkedPositions = new ArrayList<Integer>();
		checkedPositions.clear();
		database = CallRecordDao.getInstance(this, true);

		backButton = (Button)findViewById(R.id.btn_blockinglog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlockingLogListActivity.this.finish();
			}
		});
		
		deleteButton = (Button)findViewById(R.id.button_blockinglog_list_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing checked, the tap does nothing and no task or dialog is started.
				if (checkedPositions.size() > 0) {
					new DeleteBlockingLogTask().execute();
				}
			}
		});
		
		checkAllView = (ImageView)findViewById(R.id.check_blockinglog_list_checkall);
		checkAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checksize = 0;
				if ((logs == null) || (logs.size() == 0)) return;
				
				// With 4 entries and allChecked false, the label becomes 4 and the icon checked.
				// The next tap gives 0. The count comes from logs' size, not from
				// checkedPositions.
				checksize = allChecked? 0:logs.size();
				checkAllView.setBackgroundResource(allChecked?
					R.drawable.ic_checkbox_unchecked : R.drawable.ic_checkbox_checked);
				allChecked = !allChecked;
				if (adapter != null) adapter.selectAll(allChecked);				
				updateDeleteCount(checksize);
			}
		});
		
		logListView = (ListView)findViewById(R.id.list_blockinglog_list);
		logs = database.getBlockingLog();
		adapter = new BlockingLogAdapter(this, this, logs, checkedPositions);
		logListView.setAdapter(adapter);
		updateDeleteCount(0);
	}
	
	private void updateDeleteCount(int count) {
		String info = getString(R.string.common_lang_delete);
		deleteButton.setText(info + "(" + count + ")");
	}

	private void reloadList() {
		allChecked = false;

		if (logs != null) {
			logs.clear();
			logs = null;
		}
		logs = database.getBlockingLog();
		// The adapter receives the shared list before it is cleared, so it ends up seeing an empty
		// selection. The icon and the count are reset to match.
		adapter.setData(logs, checkedPositions);

		checkedPositions.clear();
		checkAllView.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
		updateDeleteCount(0);
	}

	private class DeleteBlockingLogTask extends BackgroundTask {
		private ProgressDialog progressDialog = null;
		// Copies taken on the UI thread, because onDestroy clears the activity's lists.
		private final List<Integer> positions = new ArrayList<Integer>(checkedPositions);
		private final List<BlockingLogItem> rows = new ArrayList<BlockingLogItem>(logs);
		
		public DeleteBlockingLogTask() {
			progressDialog = new ProgressDialog(BlockingLogListActivity.this);
		}

		@Override
		protected void doInBackground() {
			int pos = 0;
			long id = 0;
			BlockingLogItem blockingLog = null;
			
			// Entries are deleted by row id, so each checked row goes even if several share a
			// number. The copies keep logs as it was when checked.
			for (int i = 0; i < positions.size(); i++) {
				// With rows [X, Y, Z] and positions [1], only Y's row id is deleted.
				pos = positions.get(i);
				blockingLog = rows.get(pos);
				id = blockingLog.getId();
				database.deleteBlockingLogItem(id);
			}
		}

		@Override
		protected void onPostExecute() {
			// After onDestroy, this returns early. onDestroy already dismissed the dialog through
			// taskDialog.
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
			// Kept so onDestroy can dismiss the dialog if the activity dies while the task runs.
			taskDialog = progressDialog;
			super.onPreExecute();
		}
	}

	@Override
	public void onSelectionChanged() {
		// Called by the adapter after it edits the shared list, so the label follows the selection
		// size.
		updateDeleteCount(checkedPositions.size());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocking_log_list);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.hide();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Set before anything is torn down, so a pending onPostExecute sees it and returns.
		destroyed = true;
		if (taskDialog != null) taskDialog.dismiss();
		
		backButton = null;
		deleteButton = null;
		logListView = null;
		
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		if (logs != null) {
			logs.clear();
			logs = null;
		}
		if (checkedPositions != null) {
			checkedPositions.clear();
			checkedPositions = null;
		}
		super.onDestroy();
	}
}
