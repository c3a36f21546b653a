/*
 * Shows one call recording, chosen by the record id in the launching intent, and offers actions on
 * it: playback, export, share, FTP upload, note editing, backup, a blacklist or tag list, and
 * delete. onCreate fetches the ad manager and remote settings, then loadRecord resolves the record
 * and wires every view; if that fails, the activity returns the error text and finishes. Most
 * action buttons store a code in pendingAction before launching another screen. The next onResume
 * passes that code to shouldShowRateDialog to decide on a rating prompt, then resets it. Child
 * screens report back through onActivityResult under request codes 0, 1, 4 and 14, and dialogs 0
 * and 1 come from onCreateDialog.
 */
package com.peltaria.callrecorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;

import app.ads.AdDismissListener;
import app.ads.AdsStats;
import app.dialog.AlertDialog;
import app.remoteconfig.RemoteConfigManager;
import app.contacts.util.ContactUtils;
import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.billingmodule.PremiumZoneActivity;
import com.peltaria.callrecorder.ads.NativeAdsDetailsManager;
import com.peltaria.callrecorder.ftp.ServerActivity;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecordDetailActivity extends AppCompatActivity {
	/**
	 * Extra key under which onCreate returns the exception text when the record cannot be opened;
	 * getOpenDetailFailedId reads it back.
	 */
	public static final String OPEN_DETAILED_FAILED_ID = "com.peltaria.callrecorder.open_detailed_failed_id";

	/**
	 * Codes for the last action the user started, kept in pendingAction; of these, only
	 * PLAYER_ACTION is tested, in shouldShowRateDialog.
	 */
	public static final int INVALID_ACTION = -1;
	public static final int PLAYER_ACTION = 0;
	public static final int EXPORT_ACTION = 1;
	public static final int SHARE_ACTION = 2;
	public static final int NOTE_EDIT_ACTION = 3;
	public static final int UPLOAD_FTP_ACTION = 4;
	public static final int VOICE_NOTE_ACTION = 5;

	public static final int CLOUD_BACKUP_ACTION = 6;
	public static final int BLACK_LIST_ACTION = 7;
	public static final int TAG_LIST_ACTION = 8;

	/**
	 * Filled from the "item_id_record_list" extra; -1 means no id was given, and loadRecord
	 * rejects it.
	 */
	private long recordId = -1;
	private View ftpServiceButton;  //upload over the ftp protocol.
	private View voiceNoteButton;
	private View cloudBackupButton;
	private View callBlockerOrTagsButton;
	private FrameLayout nativeAdContainer;
	/**
	 * Set by the "clear" answer in dialog 1 and consumed once by shouldShowRateDialog, which then
	 * returns true without any other check except the disabled preference.
	 */
	private boolean voiceClearConfirmed = false;
	private NativeAdsDetailsManager adController;
	private RemoteConfigManager settings;
	/**
	 * At most one rate dialog is kept: showRateDialog dismisses any previous one before building a
	 * new one, and onDestroy dismisses whatever is left.
	 */
	private androidx.appcompat.app.AlertDialog rateDialog = null;

	/**
	 * Reset to INVALID_ACTION at the end of every onResume, so a code only affects the rate check
	 * on the first resume after the action started.
	 */
	private int pendingAction = INVALID_ACTION;
	private CallRecordDao recordStore = null;
	private Button trashButton = null;
	private View backButton = null;
	private RecordListItem currentRecord= null;
	private TextView callerNameView = null;
	private TextView totalTimeView = null;
	private Button playPauseButton= null;
	private View exportButton = null;
	private View shareButton = null;
	/**
	 * Recordings directory joined to the record's file name; it is the source for the export,
	 * share and upload copies and the file removed by the delete dialog.
	 */
	private String recordFilePath = null;
	private Button upgradeNoRewardButton = null;
	private Button removeAdButton = null;
	private Button upgradePremiumButton = null;
	private EditText noteEditText = null;
	private ImageView noteModifyButton = null;
	private View noteContainer = null;
	/**
	 * Set only when back is pressed for an unknown caller; while it is set, a non-OK result from
	 * the tag list finishes this activity.
	 */
	private boolean awaitingTagListResult = false;

	/**
	 * Builds dialog id 1, which asks whether the recorded voice was clear. Every answer clears the
	 * pending-question flag so the question is not asked again. "Clear" sets voiceClearConfirmed
	 * and restarts this activity with REORDER_TO_FRONT, so the following rate check returns true
	 * once. "Not clear" marks the check done, requests the guide and opens MakeVoiceClearActivity.
	 * "Not sure" only marks the check done.
	 */
	private Dialog buildVoiceClearDialog() {
		String message = getResources().getString(R.string.ue_whether_voice_is_clear) + "\n";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);

		builder.setPositiveButton2(R.string.button_ue_voice_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				voiceClearConfirmed = true;
				BasicPreferences.setVoiceClearQuestionPending(RecordDetailActivity.this, false);
				Intent intent = new Intent(RecordDetailActivity.this, RecordDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				RecordDetailActivity.this.startActivity(intent);
			}
		});

		builder.setNegativeButton2(R.string.button_ue_voice_un_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BasicPreferences.setVoiceClearChecked(RecordDetailActivity.this, true);
				BasicPreferences.setVoiceClearQuestionPending(RecordDetailActivity.this, false);
				BasicPreferences.setShowVoiceClearGuide(RecordDetailActivity.this, true); //未设置 设置为需要引导一下
				Intent intent = new Intent(RecordDetailActivity.this, MakeVoiceClearActivity.class);
				startActivity(intent);
			}
		});

		builder.setNeutralButton2(R.string.button_ue_voice_not_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BasicPreferences.setVoiceClearChecked(RecordDetailActivity.this, true);
				BasicPreferences.setVoiceClearQuestionPending(RecordDetailActivity.this, false);
			}
		});
		return builder.create();
	}

	/**
	 * Returns the error text stored by onCreate on failure, or null when the intent lacks that
	 * extra.
	 */
	public static String getOpenDetailFailedId(Intent intent) {
		return (String) intent.getSerializableExtra(OPEN_DETAILED_FAILED_ID);
	}

	/**
	 * Decides, on each onResume, whether to show the rating prompt. The disabled preference is
	 * checked first, then the one-shot voiceClearConfirmed flag. Otherwise a prompt is possible
	 * only when all three directory lookups return null, the install is old enough, and the last
	 * action was playback with prompting still on. Because the counter is read before it is
	 * incremented, playbacks that see 0, 3 and 6 qualify. The playback that sees 7 turns prompting
	 * off for good.
	 */
	private boolean shouldShowRateDialog() {
		if (BasicPreferences.isRateDialogDisabled(this)) return false;

		if (voiceClearConfirmed) {
			voiceClearConfirmed = false;
			return true;
		}

		double hoursSinceInstall = BasicPreferences.getHoursSinceInstall(this);

		String autoDir = CallRecorderUtils.getAutoDir();
		String androidXDir = CallRecorderUtils.getAndroidXDir();
		String sdcardExternal =  CallRecorderUtils.getSdcardExternalDir();
		// The age and counter path below runs only when none of the three directories is found.
		if ((autoDir == null) && (androidXDir == null) && (sdcardExternal == null)) {
			if (CallRecorderUtils.getLegacyDir() != null) {
				// Treats the install as 1000 hours old, so the age check passes unless the remote
				// threshold is higher.
				hoursSinceInstall = 1000;
			}
			if (hoursSinceInstall < settings.getRateAfterHoursFirstClass()) {
				return false;
			}

			if (pendingAction == PLAYER_ACTION && BasicPreferences.isPromptRate(this)) {
				// The counter advances on every qualifying playback, including ones that do not
				// prompt, so the 0, 3, 6 spacing counts playbacks and not hours.
				int hourCntr = BasicPreferences.getPromptRateChanceCount(this);
				BasicPreferences.setPromptRateChanceCount(this, hourCntr + 1);

				if (hourCntr > 6) {
					BasicPreferences.setPromptRate(this, false);
					return false;
				} else if (hourCntr % 3 == 0) {
					if (BasicPreferences.isVoiceClearQuestionPending(this)) {
						// When the voice question is still pending, dialog 1 is shown in place of
						// the rating prompt; this chance is used up because the counter has
						// already advanced.
						showDialog(1);
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Throws on a missing id, a missing database row or a missing audio file before any view is
	 * touched, so onCreate can report the failure and finish. currentRecord must be assigned
	 * before updateCallerInfo and setupPlayer run, since both read it. The rest wires each action
	 * button, and the ones that launch a tracked action set pendingAction first.
	 */
	private void loadRecord() throws Exception {

		recordStore = CallRecordDao.getInstance(this, true);
		recordId = getIntent().getLongExtra("item_id_record_list", -1);

		if (recordId == -1) {
			throw new Exception("no record was found");
		}

		currentRecord = recordStore.getRecording(recordId);
		if (currentRecord == null) {
			throw new Exception("record is null");
		}

		// The directory string is concatenated directly with the stored file name.
		recordFilePath = CallRecorderUtils.getRecordingsDirectory(this) + currentRecord.getFilename();

		File audioFile = new File(recordFilePath);
		if (!audioFile.exists()) {
			throw new Exception("no record file was found");
		}

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		trashButton = (Button) findViewById(R.id.btn_trash);
		trashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dialog id 0 is the delete confirmation built by buildDeleteDialog through
				// onCreateDialog.
				showDialog(0);
			}
		});

		updateCallerInfo();
		setupPlayer();

		Drawable shareDrawable;
		ImageView shareActionIcon = (ImageView) findViewById(R.id.btn_record_detail_export_icon);
		shareDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_export_mp3);
		shareActionIcon.setImageDrawable(shareDrawable);

		// find the button export mp3;
		exportButton = findViewById(R.id.btn_record_detail_export);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = EXPORT_ACTION;
				exportRecord();
			}
		});

		ImageView shareEmailIcon = (ImageView) findViewById(R.id.btn_record_detail_share_icon);
		shareDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_email_record);
		shareEmailIcon.setImageDrawable(shareDrawable);

		shareButton = findViewById(R.id.btn_record_detail_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = SHARE_ACTION;
				shareRecord();
			}
		});

		upgradeNoRewardButton = (Button) findViewById(R.id.upgrade_to_premiume_no_reward);
		upgradeNoRewardButton.setVisibility(View.GONE);

		removeAdButton = (Button) findViewById(R.id.btn_remove_ad);
		// Both upgrade buttons open the same premium screen; onResume decides which of the two is
		// visible.
		removeAdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordDetailActivity.this, PremiumZoneActivity.class);
				startActivity(intent);
			}
		});

		upgradePremiumButton = (Button) findViewById(R.id.btn_upgrade_premium);
		upgradePremiumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordDetailActivity.this, PremiumZoneActivity.class);
				startActivity(intent);
			}
		});

		ImageView ftpServiceIcon = (ImageView) findViewById(R.id.btn_ftp_service_icon);
		Drawable ftpServiceDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_ftp_service);
		ftpServiceIcon.setImageDrawable(ftpServiceDrawable);

		ftpServiceButton = findViewById(R.id.btn_ftp_service);
		ftpServiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = UPLOAD_FTP_ACTION;
				uploadViaFtp();
			}
		});

		ImageView voiceNoteIcon = (ImageView) findViewById(R.id.btn_voice_note_icon);
		Drawable voiceNoteDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_note_modify_white);
		voiceNoteIcon.setImageDrawable(voiceNoteDrawable);

		voiceNoteButton = findViewById(R.id.btn_voice_note);
		voiceNoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = VOICE_NOTE_ACTION;
				editVoiceNote();
			}
		});

		ImageView cloudBackupIcon = (ImageView) findViewById(R.id.btn_cloud_backup_icon);
		Drawable cloudBackupDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_cloud_backup);
		cloudBackupIcon.setImageDrawable(cloudBackupDrawable);

		cloudBackupButton = findViewById(R.id.btn_cloud_backup);
		cloudBackupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = CLOUD_BACKUP_ACTION;
				openBackup();
			}
		});

		ImageView callBlockerOrTagsListIcon = (ImageView) findViewById(R.id.btn_call_blocker_or_tags_icon);
		// One button serves as either blacklist or tag list, based on this setting read once at
		// load; the icon, label and listener all follow the same flag.
		boolean show_blacklist = CallRecorderUtils.isBlacklistEnabled(this);

		Drawable callBlockerOrTagsListDrawable = AppCompatResources.getDrawable(this, show_blacklist ? R.drawable.ic_call_blocker : R.drawable.ic_tags_list);
		callBlockerOrTagsListIcon.setImageDrawable(callBlockerOrTagsListDrawable);

		String text = show_blacklist ? getString(R.string.common_blacklist) : getString(R.string.common_lang_tags);
		TextView blockOrTagListText = (TextView) findViewById(R.id.block_or_taglist);
		blockOrTagListText.setText(text);

		callBlockerOrTagsButton = findViewById(R.id.btn_call_blocker_or_tags);
		callBlockerOrTagsButton.setOnClickListener(show_blacklist? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = BLACK_LIST_ACTION;
				openBlackList();
			}
		} :
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = TAG_LIST_ACTION;
				openTagList();
			}
		});

		recordStore.getRecording(recordId).getNote();

		noteEditText = (EditText) findViewById(R.id.note_content);

		noteModifyButton = (ImageView) findViewById(R.id.btn_note_modify_icon);
		Drawable noteModifyDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_note_modify);
		noteModifyButton.setImageDrawable(noteModifyDrawable);
		// The note icon reuses editVoiceNote but records NOTE_EDIT_ACTION in place of
		// VOICE_NOTE_ACTION.
		noteModifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = NOTE_EDIT_ACTION;
				editVoiceNote();
			}
		});
		noteContainer = findViewById(R.id.noteContainer);

		nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
		// The ad container starts hidden; only the listener set in loadNativeAd makes it visible
		// once an ad is ready.
		nativeAdContainer.setVisibility(View.GONE);
		noteContainer.setVisibility(View.VISIBLE);
		// loadNativeAd checks the ad-removed purchase again and also requires an empty note.
		if (!BillingUtils.isAdRemoved(this))
			if (!AdsStats.isAdsAllowed(this))
				loadNativeAd();
	}

	/**
	 * Hides the container and asks the manager to release the ads it has shown; called from
	 * onDestroy and from onResume when ads should not appear.
	 */
	private void destroyAds() {
		if (nativeAdContainer != null)
			nativeAdContainer.setVisibility(View.GONE);
		adController.destroyShownAds();
	}

	/**
	 * Request code 1: a RESULT_OK reply with data marks the voice check as done in
	 * onActivityResult.
	 */
	private void openPlayer() {
		Intent intent = new Intent(this, RecordPlayActivity.class);
		intent.putExtra("item_id_record_list", currentRecord.getId());
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Needs mounted external storage, otherwise it shows a toast and stops. The default name is
	 * the record's name, an underscore, the date as yyyy_MM_dd_HH_mm_ss and ".mp3". SelDirActivity
	 * only picks a target, and the copy happens in onActivityResult case 0 with the returned path.
	 */
	private void exportRecord() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(
					RecordDetailActivity.this,
					R.string.common_lang_error_no_sd_card,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Locale.US keeps the date fields in ASCII digits whatever the device language is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
		String date = sdf.format(currentRecord.getDate());
		String fileName = currentRecord.getName() + "_" + date + ".mp3";

		Intent intent = new Intent(RecordDetailActivity.this, SelDirActivity.class);
		intent.putExtra("result_class_name", RecordDetailActivity.class.getName());
		intent.putExtra("default_folder", CallRecorderUtils.getExportDirectory(RecordDetailActivity.this));
		intent.putExtra("default_name", fileName);
		startActivityForResult(intent, 0); //请求码
	}

	/**
	 * Copies the recording into the export directory under the same name pattern as export, then
	 * hands that path to ServerActivity. If the copy throws, a no-space toast is shown and the
	 * server screen is not opened.
	 */
	private void uploadViaFtp() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(
					RecordDetailActivity.this,
					R.string.common_lang_error_no_sd_card,
					Toast.LENGTH_SHORT).show();
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
		String date = sdf.format(currentRecord.getDate());
		String dstPath = CallRecorderUtils.getExportDirectory(this) + currentRecord.getName() + "_" + date + ".mp3";
		try {
			ContactUtils.copyFile(this, this.recordFilePath, dstPath);
		} catch (Exception e) {
			Toast.makeText(
					RecordDetailActivity.this,
					R.string.common_lang_error_no_space,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, ServerActivity.class);
		intent.putExtra("item_ftp_file_name", dstPath);
		startActivity(intent);
	}

	private void editVoiceNote() {
		Intent intent = new Intent(this, VoiceInputActivity.class);
		// The current note is read from the recording. Request code 4 stores the edited
		// text back through updateRecordingNote.
		String note = recordStore.getRecording(recordId).getNote();
		intent.putExtra("item_note_edit_type", 0);
		intent.putExtra("item_voice_input_content", note);
		startActivityForResult(intent, 4 /*record detail note edit req code*/);
	}

	/**
	 * Shares a copy, not the original. The file is copied into the export directory, wrapped in a
	 * content URI from the app's FileProvider and sent with read permission granted, so the
	 * receiving app can open it. A copy failure shows the no-space toast and stops before the
	 * chooser.
	 */
	private void shareRecord() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(
					RecordDetailActivity.this,
					R.string.common_lang_error_no_sd_card,
					Toast.LENGTH_SHORT).show();
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
		String date = sdf.format(currentRecord.getDate());
		String dstPath = CallRecorderUtils.getExportDirectory(this) + currentRecord.getName() + "_" + date + ".mp3";
		try {
			ContactUtils.copyFile(RecordDetailActivity.this, this.recordFilePath, dstPath);
		} catch (Exception e) {
			Toast.makeText(
						RecordDetailActivity.this,
						R.string.common_lang_error_no_space,
						Toast.LENGTH_SHORT).show();
			return;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// FileProvider.getUriForFile throws IllegalArgumentException if the export directory lies
		// outside the paths configured for this authority.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(dstPath));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("audio/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(Intent.createChooser(shareIntent, getString(R.string.common_lang_share_with)));

	}

	/**
	 * Request code 14; how its result is handled depends on awaitingTagListResult.
	 */
	private void openTagList() {
		Intent intent = TagListActivity.createIntent(this);
		intent.putExtra("item_id_record_list", currentRecord.getId());
		startActivityForResult(intent, 14 /*TagListActivity code*/);
	}

	/**
	 * Clears any earlier ad views and requests ads only while ads are not removed and the note is
	 * empty, because onResume hides the container whenever a note exists. The listener ignores
	 * notifications once the activity is finishing. Otherwise it detaches itself, so only the
	 * first notification is shown, displays the ad for that channel and then calls loadAd for the
	 * same channel.
	 */
	private void loadNativeAd() {
		nativeAdContainer.removeAllViews();
		String note = recordStore.getRecording(recordId).getNote();
		if (!BillingUtils.isAdRemoved(this) && TextUtils.isEmpty(note)) {
			adController.setAdListener(new AdDismissListener() {
				@Override
				public void onAdNotified(int channelId) {
					if (RecordDetailActivity.this.isFinishing()) {
						if (adController != null)
							adController.setAdListener(null);
						return;
					}
					nativeAdContainer.setVisibility(View.VISIBLE);
					adController.setAdListener(null);
					adController.showAd(nativeAdContainer, channelId);
					adController.loadAd(channelId);
				}
				@Override
				public void onAdDismissed(int channelId) {
				}
			});
			adController.loadAds();
		}
	}

	/**
	 * Creates an empty dialog, shows it, then replaces the window content with the custom layout
	 * and finds the buttons in that window. The transparent background lets the layout's own shape
	 * show, and the dim is set to 0.45. Tapping the image or the OK button tries to open the store
	 * page, ignores launch failures and turns prompting off permanently. "No thanks" only closes
	 * the dialog, so later playbacks can still prompt.
	 */
	private void showRateDialog() {
		if (rateDialog != null) {
			rateDialog.dismiss();
			rateDialog = null;
		}

		rateDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
		rateDialog.setCanceledOnTouchOutside(true);
		rateDialog.show();
		Window window = rateDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount = 0.45F;
		window.setAttributes(layoutParams);
		window.setContentView(R.layout.common_rate_5star_dialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView start5Img = (ImageView) window.findViewById(R.id.rate_5star_img);
		Button start5Sure = (Button) window.findViewById(R.id.rate_5star_dialog_ok_sure);
		Button start5Cancel = (Button) window.findViewById(R.id.rate_5star_dialog_no_thanks);

		start5Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
				rateDialog.dismiss();
				rateDialog = null;
				BasicPreferences.setPromptRate(RecordDetailActivity.this, false);
			}
		});

		start5Sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
				rateDialog.dismiss();
				rateDialog = null;
				BasicPreferences.setPromptRate(RecordDetailActivity.this, false);   //取消此次提示
			}
		});

		start5Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateDialog.dismiss();
				rateDialog = null;
			}
		});
	}

	/**
	 * Shows the duration formatted by ContactUtils; the play button records PLAYER_ACTION so the
	 * next onResume can count the playback toward the rating prompt.
	 */
	private void setupPlayer() {
		totalTimeView = (TextView) findViewById(R.id.text_player_total_time);
		totalTimeView.setText(ContactUtils.formatDuration(currentRecord.getDuration()));
		playPauseButton = (Button) findViewById(R.id.btn_player_play_pause);
		playPauseButton.setBackgroundResource(R.drawable.btn_play_new);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = PLAYER_ACTION;
				openPlayer();
			}
		});
	}

	/**
	 * Dialog id 0. The positive button is the cancel label with no listener, and the negative
	 * button deletes. Deleting removes the database row, then the audio file, then finishes, so
	 * this screen is not left showing a deleted record.
	 */
	public Dialog buildDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.common_lang_delete_one_confirm);
		builder.setPositiveButton(R.string.common_lang_cancel, null);
		builder.setNegativeButton(R.string.common_lang_delete,  new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recordStore.deleteRecording(currentRecord.getId(), false);
				File f = new File(recordFilePath);
				f.delete();
				finish();
			}
		} );

		return builder.create();
	}

	void openBackup() {
		Intent intent = new Intent(this, BackupActivity.class);
		startActivity(intent);
	}

	void openBlackList() {
		Intent intent = new Intent(this, BlackListActivity.class);
		intent.putExtra("item_id_record_list", recordId);
		startActivity(intent);
	}

	/**
	 * Builds the header from the stored name and number, replacing either one with the unknown
	 * label when empty. If both end up as the unknown label, the call direction is shown instead
	 * (1 is incoming, any other value outgoing). If they differ and the number is known, the
	 * number is appended. For example, an empty name with number 555 gives "<unknown label> 555",
	 * and name 555 with number 555 stays "555".
	 */
	public void updateCallerInfo() {
		callerNameView = (TextView) findViewById(R.id.text_caller_name_number);
		String contactName = currentRecord.getName();
		if (TextUtils.isEmpty(contactName)) {
			contactName = getString(R.string.unknown_number);
		}

		String contactNumber = currentRecord.getNumber();
		if (TextUtils.isEmpty(contactNumber)) {
			contactNumber = getString(R.string.unknown_number);
		}

		if (contactName.equals(contactNumber)
				&& contactNumber.equals(getString(R.string.unknown_number))) {
			if (currentRecord.getDirection() == 1) { // incoming record
				contactName = getString(R.string.common_lang_incoming_call);
			} else { // outgoing record
				contactName = getString(R.string.common_lang_outgoing_call);
			}
		} else if (!contactNumber.equalsIgnoreCase(contactName)
				&& !contactNumber.equals(getString(R.string.unknown_number))) {
			contactName += " ";
			contactName += contactNumber;
		}

		SpannableString textUnderlinedString = new SpannableString(contactName); //Make caller name underlined.
		textUnderlinedString.setSpan(new UnderlineSpan(), 0, contactName.length(), 0);
		callerNameView.setText(textUnderlinedString);
		callerNameView.setTypeface(null, Typeface.BOLD);

		// Tapping the caller header opens the tag list, where the record's labels can be set.
		callerNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = TAG_LIST_ACTION;
				openTagList();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: //EXPORT
			// Copies to the chosen path and shows the finished toast, which is short only on API
			// 25 (N_MR1) and long otherwise. A copy failure shows the no-space toast and returns,
			// which skips the media scan; scan errors are ignored.
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("path");

				try {
					ContactUtils.copyFile(RecordDetailActivity.this, this.recordFilePath, path);
					String msg = String.format(Locale.US, this.getString(R.string.export_finished), path);
					Toast toast = android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1 ? Toast.makeText(this, msg, Toast.LENGTH_SHORT) : Toast.makeText(this, msg, Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception e) {
					Toast.makeText(RecordDetailActivity.this,
							R.string.common_lang_error_no_space,
							Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					CallRecorderUtils.scanMediaFile(this, path);
				} catch (Exception e) {
				}
			}
			break;
		case 1: //PLAYER
			if (resultCode == RESULT_OK && data != null) {
				BasicPreferences.setVoiceClearChecked(this, true);
			}
			break;
		case 4: //NOTE EDIT
			if (resultCode == RESULT_OK && data != null) {
				String note = data.getStringExtra("result_note_voice_content");
				// onActivityResult runs before onResume, and onResume re-reads the record, so the
				// saved note appears at once.
				recordStore.updateRecordingNote(recordId, note);
			}
			break;

		case 14: //TAG LIST
			// RESULT_OK clears the flag and keeps the screen open. Any other result finishes only
			// when the tag list was opened by the back key; when it was opened from a button,
			// nothing happens.
			if (resultCode == RESULT_OK) {
				awaitingTagListResult = false;
			} else if (awaitingTagListResult) {
				finish();
			}
			break;
		}
	}

	/**
	 * The ad manager and remote settings are fetched before loadRecord, because loadRecord may
	 * start ad loading and shouldShowRateDialog reads the settings. On failure, the exception text
	 * is shown and returned under OPEN_DETAILED_FAILED_ID with RESULT_OK. Calling finish inside
	 * onCreate skips onResume, which relies on the fields loadRecord sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		adController = NativeAdsDetailsManager.getInstance(this);
		settings = RemoteConfigManager.getInstance();
		settings.refresh();

		try {
			loadRecord();
		} catch (Exception e) {
			String errorText = e.toString();
			Toast.makeText(this, errorText, (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra(OPEN_DETAILED_FAILED_ID, errorText);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Serves showDialog: id 0 is delete and id 1 is the voice question. The framework keeps the
	 * created dialog for each id and reuses it on later calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return buildDeleteDialog();
		case 1:
			return buildVoiceClearDialog();
		default:
			return null;
		}
	}

	/**
	 * Releases ads and detaches the listener so no ad callback reaches a destroyed activity. It
	 * dismisses the rate dialog, and any exception from the superclass is printed rather than
	 * rethrown.
	 */
	@Override
	protected void onDestroy() {
		destroyAds();

		if (adController != null) {
			adController.setAdListener(null);
		}

		if (rateDialog != null) {
			rateDialog.dismiss();
			rateDialog = null;
		}

		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back normally finishes. If the stored name and number are both exactly the unknown label, it
	 * opens the tag list with awaitingTagListResult set, and case 14 finishes once that list
	 * returns without OK. The comparison uses raw stored values, so an empty name and number
	 * compare as "" and simply finish. Returning true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String name = currentRecord.getName();
			if (name == null)
				name = "";
			String number = currentRecord.getNumber();
			if (number == null)
				number = "";

			if (name.equals(number) && name.equals(getString(R.string.unknown_number))) {
				awaitingTagListResult = true;
				openTagList();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Re-reads the record, since other screens may have changed it, and refreshes the header.
	 * Remove-ad is shown while ads are not removed; otherwise upgrade is shown until premium is
	 * bought, and with premium both stay hidden. A stored note hides the ad container; an empty
	 * note shows placeholder text in the button color. Ads are torn down under either purchase or
	 * ads check. The try/finally resets pendingAction even on the early return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		currentRecord = recordStore.getRecording(recordId);
		updateCallerInfo();
		String note = recordStore.getRecording(recordId).getNote();
		removeAdButton.setVisibility(View.GONE);
		upgradePremiumButton.setVisibility(View.GONE);
		if (!BillingUtils.isAdRemoved(this))
		{
			removeAdButton.setVisibility(View.VISIBLE);
		}
		else if (!BillingUtils.isPremiumPurchased(this))
		{
			upgradePremiumButton.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(note)) {
			noteEditText.setText(note);
			noteEditText.setTextColor(getResources().getColor(R.color.common_color_dialog_text));
			nativeAdContainer.setVisibility(View.GONE);
		} else {
			noteEditText.setText(R.string.common_record_some_note);
			noteEditText.setTextColor(getResources().getColor(R.color.peltaria_color_button));
		}
		if (BillingUtils.isAdRemoved(this) || AdsStats.isAdsAllowed(this)) {
			destroyAds();
		}

		try {
			if (!shouldShowRateDialog()) {
				return;
			}
			showRateDialog();
		} finally {
			pendingAction = INVALID_ACTION; //set the type not relate dialog to avoid dialog show error.
		}
	}

}
