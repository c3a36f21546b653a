/*
 * Shows one blocking-log entry, chosen by the item_id_blocking_log extra, with its block time and
 * caller name. It has buttons to open the whole blocking log and to open BlackListActivity with
 * the same id, which asks to remove the number. Two more buttons hand the number to a dialer or an
 * SMS app. loadDetails does the lookup and the wiring and throws when the id is missing or no
 * entry matches. onCreate catches that, shows a toast and finishes.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import com.peltaria.callrecorder.items.BlockingLogItem;
import com.peltaria.callrecorder.items.CallRecordDao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BlockDetailActivity extends AppCompatActivity {
	private long blockingLogId = -1;
	private BlockingLogItem blockingLog = null;
	private CallRecordDao database = null;
	
	private Button backButton = null;
	private TextView dateView = null;
	private TextView nameView = null;
	private TextView numberView = null;
	private Button checkLogButton = null;
	private Button removeFromBlackListButton = null;
	private View callButton = null;
    private View messageButton = null;

	
	/**
	 * Both lookups are checked before any listener is set, so the click handlers can use
	 * blockingLog without a null check.
	 */
	private void loadDetails() throws Exception {
		database = CallRecordDao.getInstance(this, true);
		blockingLogId = getIntent().getLongExtra("item_id_blocking_log", -1);
		if (blockingLogId == -1) {
			throw new Exception("no item was found");
		}
		blockingLog = database.getBlockingLogItem(blockingLogId);
		if (blockingLog == null) {
			throw new Exception("no item was found");
		}
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlockDetailActivity.this.finish();
			}
		});

		ImageView blockImage = (ImageView) findViewById(R.id.btn_call_blocker_or_tags_icon);
		blockImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_call_blocker));
		dateView = (TextView)findViewById(R.id.text_block_detail_date);
		// A fixed pattern with Locale.US gives the same 24-hour year-month-day layout and digits
		// on every device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateView.setText(format.format(blockingLog.getBlockTime()));
		nameView = (TextView)findViewById(R.id.text_caller_name);
		numberView = (TextView)findViewById(R.id.text_caller_number);
		String name = blockingLog.getName();
		String number = blockingLog.getNumber();
		nameView.setText(name);
		// Only the name is shown; the number row stays hidden
		numberView.setVisibility(View.GONE);
		
		checkLogButton = (Button)findViewById(R.id.btn_check_blocking_log);
		checkLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockDetailActivity.this, BlockingLogListActivity.class);
				startActivity(intent);
			}
		});
		
		removeFromBlackListButton = (Button)findViewById(R.id.btn_remove_from_black_list);
		removeFromBlackListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockDetailActivity.this, BlackListActivity.class);
				// Passes this entry's own id, so BlackListActivity opens its remove-from-blacklist
				// confirmation.
				intent.putExtra("item_id_blocking_log", blockingLog.getId());
				startActivity(intent);
			}
		});
		
		ImageView callImage = (ImageView) findViewById(R.id.btn_call_icon);
		callImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_call));
		callButton = (View)findViewById(R.id.btn_block_detail_call);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer; the user still places the call. The SMS
				// button below likewise opens a composer addressed through an smsto: URI.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + blockingLog.getNumber()));
				startActivity(intent);
			}
		});
		
		ImageView sendMsgImage = (ImageView) findViewById(R.id.btn_sms_icon);
		sendMsgImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_sms));
		messageButton = (View)findViewById(R.id.btn_block_detail_message);
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + blockingLog.getNumber()));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_detail);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.hide();

		try {
			loadDetails();
		} catch (Exception e) {
			// The toast shows e.toString(), for example "java.lang.Exception: no item was found".
			// finish() then leaves the unfilled screen.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
