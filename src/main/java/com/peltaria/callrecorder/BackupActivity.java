/*
 * Syncs the device's call recordings, ignore list and black list with a per-user tree in Firebase
 * Realtime Database, and the recordings' audio with Firebase Storage; it can also erase all of a
 * user's cloud data. Signing in attaches child listeners that collect the remote items, and a
 * debounced syncStartTask then compares them with the local CallRecordDao rows and fills work
 * queues. Pressing sync runs those queues as a fixed chain of Handler posts and storage callbacks.
 * The chain does record uploads, downloads, updates and deletes, then the ignore-list stages, then
 * the black-list stages, and ends on a result screen. Every step shares taskState, the queue lists
 * and the progress counters, and each one stops the chain once taskState is 0 or the activity is
 * going away.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.billingmodule.PremiumZoneActivity;
import com.peltaria.callrecorder.fbpojo.BlackListItemPOJO;
import com.peltaria.callrecorder.fbpojo.IgnoreListItemPOJO;
import com.peltaria.callrecorder.fbpojo.LogListItemPOJO;
import com.peltaria.callrecorder.fbpojo.RecordListItemPOJO;
import com.peltaria.callrecorder.fbpojo.UserInfoListItemPOJO;
import com.peltaria.callrecorder.items.BlackListItem;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.IgnoreListItem;
import com.peltaria.callrecorder.items.RecordListItem;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.dialog.DoubleCheckDialog;
import app.dialog.ProgressDialog;
import app.contacts.util.AppLog;
import app.contacts.util.ContactUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as the progress dialog's cancel callback, so cancelling from the dialog lands in
 * onBack and stops a running sync.
 */
public class BackupActivity extends AppCompatActivity implements ProgressDialog.CancelCallback
{
    private final static String TAG = "BackupActivity";

    /**
     * Milliseconds to wait after sign-in before reconciling if no remote child arrives; the first
     * arriving child replaces this wait with changeSyncDelay.
     */
    private static int initialSyncDelay = 10000;
    /**
     * Milliseconds of quiet after the latest remote child before syncStartTask runs. For example,
     * children arriving 1.0 s and 1.5 s after sign-in start reconciliation at 3.5 s instead of 10
     * s.
     */
    private static int changeSyncDelay = 2000;

    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseDatabase database;
    /**
     * Roots under which each user's items live as <root>/<userId>/<key>; the tasks below write
     * through them with paths that begin with userId.
     */
    private DatabaseReference recordListRef;
    private DatabaseReference ignoreListRef;
    private DatabaseReference blackListRef;
    private DatabaseReference userListRef;
    private DatabaseReference logListRef;
    private StorageReference audioFilesRef;
    private FirebaseStorage storage;
    private ChildEventListener recordListener;
    private ChildEventListener ignoreListener;
    private ChildEventListener blackListListener;
    private Button syncButton = null;
    private Button upgradeButton = null;
    private boolean gdprAccepted = false;
    private boolean signInCanceled = false;
    private boolean signedIn = false;
    private ProgressDialog loadingDialog = null;
    private ImageView waitingImage;
    private ImageView cloudImage = null;
    private ImageView logButton;
    private CallRecordDao localStore = null;
    /**
     * Local rows as read from the store; reconciliation treats any row whose item status is -1 as
     * deleted.
     */
    private List<RecordListItem> localRecords = new ArrayList<RecordListItem>();
    private List<IgnoreListItem> localIgnores = new ArrayList<IgnoreListItem>();
    private List<BlackListItem> localBlacks = new ArrayList<BlackListItem>();
    private String userId = null;
    /**
     * Firebase child keys kept in the same order as remoteRecords, so the update and delete tasks
     * can walk both lists together and take the key of the matching item.
     */
    private List<String> recordKeys = new ArrayList<String>();
    private List<RecordListItemPOJO> remoteRecords = new ArrayList<RecordListItemPOJO>();
    /**
     * Remote records keyed by their date in compact timestamp form. reconcileRecordList removes
     * each key it matches locally, so what is left are records present only in the cloud.
     */
    private HashMap<String, RecordListItemPOJO> recordsByDate =
        new HashMap<String, RecordListItemPOJO>();
    private List<String> ignoreKeys = new ArrayList<String>();
    private List<IgnoreListItemPOJO> remoteIgnores = new ArrayList<IgnoreListItemPOJO>();
    /**
     * Remote ignore items by uuid; matched entries are removed during reconciliation, which leaves
     * the remote-only items to download.
     */
    private HashMap<String, IgnoreListItemPOJO> ignoresByUuid =
        new HashMap<String, IgnoreListItemPOJO>();
    private List<String> blackKeys = new ArrayList<String>();
    private List<BlackListItemPOJO> remoteBlacks = new ArrayList<BlackListItemPOJO>();
    /**
     * Remote black-list items by uuid, consumed the same way as ignoresByUuid.
     */
    private HashMap<String, BlackListItemPOJO> blacksByUuid =
        new HashMap<String, BlackListItemPOJO>();
    private Handler handler = new Handler();
    /**
     * Sum of the durations of remote records whose status is not -1. It is shown as the used
     * amount and drives the free-tier quota check.
     */
    private int totalDuration = 0;
    /**
     * False while remote children are still being collected. Once syncStartTask sets it, the child
     * listeners ignore further additions until the next sign-in.
     */
    private boolean dataLoaded = false;

    /**
     * 0 means idle and 1 means a sync chain is running. Every chain step returns at once when it
     * reads 0, and that is how a sync is stopped.
     */
    private int taskState = 0;
    /**
     * Wall-clock start of the running sync, used for the elapsed time on the result screen.
     */
    private long syncStartTime = -1;
    /**
     * totalTasks is summed by the three reconcile methods. completedTasks grows by one per queue
     * item processed and is capped at totalTasks.
     */
    private int totalTasks = 0, completedTasks = 0;
    /**
     * Running byte count of the current sync's transfers. lastSpeedTime and lastSpeedBytes mark
     * the previous sample from which transferSpeed, in KiB per second, is computed.
     */
    private long bytesTransferred = 0;
    private long lastSpeedTime = -1;
    private long lastSpeedBytes = 0;
    private long transferSpeed = 0;
    /**
     * Work queues filled by reconciliation and drained from the head by the sync chain, one item
     * per step.
     */
    private List<RecordListItemPOJO> recordDeletes = new ArrayList<RecordListItemPOJO>();
    private List<RecordListItemPOJO> recordUpdates = new ArrayList<RecordListItemPOJO>();
    private List<RecordListItemPOJO> recordUploads = new ArrayList<RecordListItemPOJO>();
    private List<RecordListItemPOJO> recordDownloads = new ArrayList<RecordListItemPOJO>();
    private List<IgnoreListItemPOJO> ignoreDeletes = new ArrayList<IgnoreListItemPOJO>();
    private List<IgnoreListItemPOJO> ignoreUploads = new ArrayList<IgnoreListItemPOJO>();
    private List<IgnoreListItemPOJO> ignoreDownloads = new ArrayList<IgnoreListItemPOJO>();
    /**
     * Holds black-list items to push as deleted; blackDeleteTask drains it.
     */
    private List<BlackListItemPOJO> blackUpdates = new ArrayList<BlackListItemPOJO>();
    private List<BlackListItemPOJO> blackUploads = new ArrayList<BlackListItemPOJO>();
    private List<BlackListItemPOJO> blackDownloads = new ArrayList<BlackListItemPOJO>();
    private TextView forgetMeText = null;
    private DoubleCheckDialog confirmDialog = null;
    /**
     * Copy of remoteRecords whose audio files are removed one at a time during the erase flow;
     * forgetTotal and forgetDone drive the percentage shown.
     */
    private List<RecordListItemPOJO> recordsToForget = new ArrayList<RecordListItemPOJO>();
    private int forgetTotal = 0, forgetDone = 0;
    /**
     * True during the erase flow, so onResume leaves GDPR and sign-in handling alone until it
     * finishes.
     */
    private boolean forgetting = false;

    /**
     * Runs once remote children stop arriving. It marks the data loaded so the listeners stop
     * collecting, then rebuilds the queues from the collected remote items and the local lists.
     */
    private Runnable syncStartTask = new Runnable()
    {
        public void run()
        {
            dataLoaded = true;
            // Reset before the three reconcile methods add their queue sizes, so a later run does
            // not count tasks twice.
            totalTasks = 0;

            // Refreshes the used-amount text now that dataLoaded is true and totalDuration holds
            // the full remote sum.
            updateSpaceInfo();

            reconcileRecordList();
            reconcileIgnoreList();
            reconcileBlackList();

            // Removes the loading dialog shown by onSignedInInitialize.
            hideProgress();
        }
    };

    /**
     * Third record stage. For each queued local record whose metadata differs from its remote
     * copy, it overwrites the remote entry, then reposts itself until the queue is empty and hands
     * over to recordDeleteTask.
     */
    private Runnable recordUpdateTask = new Runnable()
    {
        public void run()
        {
            // Stops the chain when the sync was cancelled or the activity is finishing; no later
            // stage is posted.
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !recordUpdates.isEmpty() )
            {
                // Counts the item before it is sent, so the percentage reflects items started.
                updateProgress( true );

                RecordListItemPOJO item = recordUpdates.get( 0 );
                recordUpdates.remove( 0 );

                // recordKeys and remoteRecords were filled in the same order, so the two iterators
                // stay aligned and the key found belongs to the matched pojo.
                Iterator<String> keyIter = recordKeys.iterator();
                Iterator<RecordListItemPOJO> itemIter = remoteRecords.iterator();

                // Stays empty when no remote record has the same filename; in that case nothing is
                // written.
                String keyFlag = "";
                while( itemIter.hasNext() )
                {
                    String key = keyIter.next();
                    RecordListItemPOJO pojo = itemIter.next();

                    if( pojo.getFilename().equals( item.getFilename() ) )
                    {
                        keyFlag = key;
                        break;
                    }
                }

                if( !TextUtils.isEmpty( keyFlag ) )
                {
                    Map<String, Object> childUpdates = new HashMap<>();
                    // Writes the local pojo to record_list/<userId>/<key>. updateChildren replaces
                    // only this child and leaves the user's other records untouched; the write is
                    // not awaited.
                    childUpdates.put( "/" + userId + "/" + keyFlag, item );
                    recordListRef.updateChildren( childUpdates );
                }

                // Reposting with zero delay yields to the message loop between items, so the
                // cancel action and the taskState check get a chance to run before each item.
                handler.postDelayed( recordUpdateTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Update Task of RecordList Finished" );

                // Removing first keeps only one pending copy of the next stage.
                handler.removeCallbacks( recordDeleteTask );
                handler.postDelayed( recordDeleteTask, 0 );
            }
        }
    };

    /**
     * Fourth record stage. It writes each locally deleted record over its remote entry, then
     * removes the local row by filename.
     */
    private Runnable recordDeleteTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !recordDeletes.isEmpty() )
            {
                updateProgress( true );

                RecordListItemPOJO item = recordDeletes.get( 0 );
                recordDeletes.remove( 0 );

                Iterator<String> keyIter = recordKeys.iterator();
                Iterator<RecordListItemPOJO> itemIter = remoteRecords.iterator();

                String keyFlag = "";
                while( itemIter.hasNext() )
                {
                    String key = keyIter.next();
                    RecordListItemPOJO pojo = itemIter.next();

                    if( pojo.getFilename().equals( item.getFilename() ) )
                    {
                        keyFlag = key;
                        break;
                    }
                }

                if( !TextUtils.isEmpty( keyFlag ) )
                {
                    Map<String, Object> childUpdates = new HashMap<>();
                    // The local copy carries item status -1, because reconcileRecordList queues
                    // only such records here.
                    childUpdates.put( "/" + userId + "/" + keyFlag, item );
                    recordListRef.updateChildren( childUpdates );

                    // The local row is dropped only when a remote key was found; otherwise it
                    // stays for a later sync.
                    localStore.deleteRecordingByFileName( item.getFilename(), true );
                }

                handler.postDelayed( recordDeleteTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Delete Task of RecordList Finished" );

                // The record stages are done, and the ignore list follows.
                handler.removeCallbacks( ignoreUploadTask );
                handler.postDelayed( ignoreUploadTask, 0 );
            }
        }
    };

    /**
     * Fifth stage: uploads each ignore item present only locally, keyed by its uuid under
     * ignore_list/<userId>.
     */
    private Runnable ignoreUploadTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !ignoreUploads.isEmpty() )
            {
                updateProgress( true );

                IgnoreListItemPOJO item = ignoreUploads.get( 0 );
                ignoreUploads.remove( 0 );

                DatabaseReference ignoreRef = ignoreListRef.child( userId );
                String itemKey = item.getUuid();

                Map<String, Object> childUpdates = new HashMap<>();
                // The uuid is the child key, so uploading the same item again overwrites it rather
                // than adding a second entry.
                childUpdates.put( "/" + itemKey, item );
                ignoreRef.updateChildren( childUpdates );

                handler.postDelayed( ignoreUploadTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Upload Task of IgnoreList Finished" );

                handler.removeCallbacks( ignoreDownloadTask );
                handler.postDelayed( ignoreDownloadTask, 0 );
            }
        }
    };

    /**
     * Sixth stage: inserts each remote-only ignore item as a local row built from its pojo, one
     * item per post.
     */
    private Runnable ignoreDownloadTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !ignoreDownloads.isEmpty() )
            {
                updateProgress( true );

                IgnoreListItemPOJO item = ignoreDownloads.get( 0 );
                ignoreDownloads.remove( 0 );

                localStore.insertIgnoreListItem( new IgnoreListItem( item ) );

                handler.postDelayed( ignoreDownloadTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Download Task of IgnoreList Finished" );

                handler.removeCallbacks( ignoreDeleteTask );
                handler.postDelayed( ignoreDeleteTask, 0 );
            }
        }
    };

    /**
     * Seventh stage: finds the Firebase key of each locally deleted ignore item by uuid,
     * overwrites the remote entry with the local copy, then deletes the local row by its fixed
     * number.
     */
    private Runnable ignoreDeleteTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !ignoreDeletes.isEmpty() )
            {
                updateProgress( true );

                IgnoreListItemPOJO item = ignoreDeletes.get( 0 );
                ignoreDeletes.remove( 0 );

                Iterator<String> keyIter = ignoreKeys.iterator();
                Iterator<IgnoreListItemPOJO> itemIter = remoteIgnores.iterator();

                String keyFlag = "";
                while( itemIter.hasNext() )
                {
                    String key = keyIter.next();
                    IgnoreListItemPOJO pojo = itemIter.next();

                    if( pojo.getUuid().equals( item.getUuid() ) )
                    {
                        keyFlag = key;
                        break;
                    }
                }

                if( !TextUtils.isEmpty( keyFlag ) )
                {
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put( "/" + userId + "/" + keyFlag, item );
                    ignoreListRef.updateChildren( childUpdates );

                    localStore.deleteIgnoreListItem( item.getFixedNumber(), true );
                }

                handler.postDelayed( ignoreDeleteTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Delete Task of IgnoreList Finished" );

                // Hands over to the black-list stages.
                handler.removeCallbacks( blackUploadTask );
                handler.postDelayed( blackUploadTask, 0 );
            }
        }
    };

    /**
     * Eighth stage: uploads local-only black-list items keyed by uuid, the same way
     * ignoreUploadTask does.
     */
    private Runnable blackUploadTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !blackUploads.isEmpty() )
            {
                updateProgress( true );

                BlackListItemPOJO item = blackUploads.get( 0 );
                blackUploads.remove( 0 );

                // Points at black_list/<userId>.
                DatabaseReference ignoreRef = blackListRef.child( userId );
                String itemKey = item.getUuid();

                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put( "/" + itemKey, item );
                ignoreRef.updateChildren( childUpdates );

                handler.postDelayed( blackUploadTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Upload Task of BlackList Finished" );

                handler.removeCallbacks( blackDownloadTask );
                handler.postDelayed( blackDownloadTask, 0 );
            }
        }
    };

    /**
     * Ninth stage: inserts each remote-only black-list item into the local store.
     */
    private Runnable blackDownloadTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !blackDownloads.isEmpty() )
            {
                updateProgress( true );

                BlackListItemPOJO item = blackDownloads.get( 0 );
                blackDownloads.remove( 0 );

                localStore.insertBlackListItem( new BlackListItem( item ) );

                handler.postDelayed( blackDownloadTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Download Task of BlackList Finished" );

                handler.removeCallbacks( blackDeleteTask );
                handler.postDelayed( blackDeleteTask, 0 );
            }
        }
    };

    /**
     * Last stage. It drains blackUpdates, which holds locally deleted black-list items, writes
     * each over its remote entry and deletes the local row; when the queue is empty it closes the
     * dialog and opens the result screen.
     */
    private Runnable blackDeleteTask = new Runnable()
    {
        public void run()
        {
            if( taskState == 0 || isFinishing() || isDestroyed() )
                return;

            if( !blackUpdates.isEmpty() )
            {
                updateProgress( true );

                BlackListItemPOJO item = blackUpdates.get( 0 );
                blackUpdates.remove( 0 );

                Iterator<String> keyIter = blackKeys.iterator();
                Iterator<BlackListItemPOJO> itemIter = remoteBlacks.iterator();

                String keyFlag = "";
                while( itemIter.hasNext() )
                {
                    String key = keyIter.next();
                    BlackListItemPOJO pojo = itemIter.next();

                    if( pojo.getUuid().equals( item.getUuid() ) )
                    {
                        keyFlag = key;
                        break;
                    }
                }

                if( !TextUtils.isEmpty( keyFlag ) )
                {
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put( "/" + userId + "/" + keyFlag, item );
                    blackListRef.updateChildren( childUpdates );

                    localStore.deleteBlackListItem( item.getFixedNumber(), true );
                }

                handler.postDelayed( blackDeleteTask, 0 );
            }
            else
            {
                DebugLog.logMessage( "Delete Task of BlackList Finished" );

                hideProgress();

                // Returns taskState to idle before the result screen opens, so any late storage
                // callback sees the run as over.
                if( taskState == 1 )
                {
                    taskState = 0;
                    showSyncResult();
                }
            }
        }
    };

    /**
     * Sorts each local black-list item against the remote map by uuid. Each item goes into the
     * delete, upload or download queue, or its local row is deleted at once; the queue sizes are
     * then added to totalTasks. An item status of -1 marks a deleted item on either side.
     */
    private void reconcileBlackList()
    {
        for( BlackListItem localItem : localBlacks )
        {
            String uuid = localItem.getUuid();

            if( blacksByUuid.containsKey( uuid ) )
            {
                BlackListItemPOJO remoteItem = blacksByUuid.get( uuid );

                // Deleted here but still active remotely, so the deletion is queued for upload.
                if( localItem.getItemStatus() == -1
                        && remoteItem.getItemStatus() != -1 )
                {
                    blackUpdates.add( localItem.toPojo() );
                }
                else if( ( localItem.getItemStatus() == -1
                        && remoteItem.getItemStatus() == -1 )
                        || remoteItem.getItemStatus() == -1 )
                {
                    // Reached whenever the remote copy is deleted, whatever the local status, and
                    // the local row goes without any remote write. When both sides are active,
                    // nothing is queued.
                    localStore.deleteBlackListItem(
                            localItem.getFixedNumber(), true );
                }

                // Removing the matched uuid leaves only remote-only items in the map for the
                // download pass.
                blacksByUuid.remove( uuid );
            }
            else
            {
                // Local-only items: active ones are uploaded, while deleted ones are dropped
                // locally because the cloud has no copy to update.
                if( localItem.getItemStatus() != -1 )
                {
                    blackUploads.add( localItem.toPojo() );
                }
                else
                {
                    localStore.deleteBlackListItem(
                            localItem.getFixedNumber(), true );
                }
            }
        }

        // Walks remoteBlacks instead of the map, so downloads follow the remote order; deleted
        // remote-only items are skipped.
        for( BlackListItemPOJO remoteItem : remoteBlacks )
        {
            if( blacksByUuid.containsKey( remoteItem.getUuid() ) )
            {
                if( blacksByUuid.get( remoteItem.getUuid() )
                        .getItemStatus() != -1 )
                {
                    blackDownloads.add( blacksByUuid.get( remoteItem
                            .getUuid() ) );
                }
            }
        }

        // Example: 2 deletes, 1 upload and 3 downloads add 6 to totalTasks.
        totalTasks += blackUpdates.size();
        totalTasks += blackUploads.size();
        totalTasks += blackDownloads.size();
    }

    /**
     * Applies the same rules as reconcileBlackList to ignore-list items, with one exception below.
     */
    private void reconcileIgnoreList()
    {
        for( IgnoreListItem localItem : localIgnores )
        {
            String uuid = localItem.getUuid();
            // A local item with this uuid is never uploaded or deleted. If the cloud has it, it
            // stays in ignoresByUuid, so the download pass can still queue it.
            if( uuid.equals( "1982_10_30_09_50_00_000" ) )
            {
                continue;
            }

            if( ignoresByUuid.containsKey( uuid ) )
            {
                IgnoreListItemPOJO remoteItem = ignoresByUuid.get( uuid );

                if( localItem.getItemStatus() == -1
                        && remoteItem.getItemStatus() != -1 )
                {
                    ignoreDeletes.add( localItem.toPojo() );
                }
                else if( ( localItem.getItemStatus() == -1
                        && remoteItem.getItemStatus() == -1 )
                        || remoteItem.getItemStatus() == -1 )
                {
                    // Reached whenever the remote copy is deleted, whatever the local status; only
                    // the local row is removed.
                    localStore.deleteIgnoreListItem(
                            localItem.getFixedNumber(), true );
                }

                ignoresByUuid.remove( uuid );
            }
            else
            {
                if( localItem.getItemStatus() != -1 )
                {
                    ignoreUploads.add( localItem.toPojo() );
                }
                else
                {
                    localStore.deleteIgnoreListItem(
                            localItem.getFixedNumber(), true );
                }
            }
        }

        for( IgnoreListItemPOJO remoteItem : remoteIgnores )
        {
            if( ignoresByUuid.containsKey( remoteItem.getUuid() ) )
            {
                if( ignoresByUuid.get( remoteItem.getUuid() )
                        .getItemStatus() != -1 )
                {
                    ignoreDownloads.add( ignoresByUuid.get( remoteItem
                            .getUuid() ) );
                }
            }
        }

        totalTasks += ignoreDeletes.size();
        totalTasks += ignoreUploads.size();
        totalTasks += ignoreDownloads.size();
    }

    /**
     * Matches local and remote recordings by their date formatted as a compact timestamp. It then
     * queues uploads, downloads, metadata updates and deletions, or removes local rows and files
     * directly. Unlike the list reconcilers, an active local record deleted remotely also loses
     * its audio file, and an active pair is compared on note and name.
     */
    private void reconcileRecordList()
    {
        for( RecordListItem localItem : localRecords )
        {
            // This key must be built the same way as in the record listener, which formats the
            // parsed remote date; otherwise no pair would match.
            String dt = ContactUtils.formatCompactTimestamp( localItem.getDate() );

            if( recordsByDate.containsKey( dt ) )
            {
                RecordListItemPOJO remoteItem = recordsByDate.get( dt );

                // Deleted locally but still active remotely, so the local pojo is queued for
                // recordDeleteTask.
                if( localItem.getItemStatus() == -1
                        && remoteItem.getItemStatus() != -1 )
                {
                    recordDeletes.add( localItem.toPojo() );
                }
                else if( ( localItem.getItemStatus() == -1
                        && remoteItem.getItemStatus() == -1 ) )
                {
                    // Both sides are deleted. Only the store call runs here, unlike
                    // deleteLocalFile, which also deletes the audio file.
                    localStore.deleteRecording( localItem.getId(), true );
                }
                else
                {
                    // The local record is active here. Its metadata counts as unchanged when the
                    // notes match and the local name either matches the remote one or is still the
                    // unknown-number text, so that placeholder name alone does not cause an
                    // update.
                    if( ( localItem.getNote().equals( remoteItem.getNote() ) )
                            && ( localItem.getName().equals( getResources()
                            .getString( R.string.unknown_number ) ) || localItem
                            .getName().equals( remoteItem.getName() ) ) )
                    {
                        // Unchanged but deleted remotely: the local row and audio file are
                        // removed. Unchanged and active needs no work.
                        if( remoteItem.getItemStatus() == -1 )
                        {
                            deleteLocalFile( localItem.getId(),
                                localItem.getFilename() );
                        }
                    }
                    else
                    {
                        // Changed locally: the local metadata is pushed, unless the remote copy is
                        // already deleted, in which case the local copy is removed as well.
                        if( remoteItem.getItemStatus() != -1 )
                        {
                            recordUpdates.add( localItem.toPojo() );
                        }
                        else
                        {
                            deleteLocalFile( localItem.getId(),
                                localItem.getFilename() );
                        }
                    }
                }

                // Leaves only cloud-only records in recordsByDate for the download pass below.
                recordsByDate.remove( dt );
            }
            else
            {
                if( localItem.getItemStatus() != -1 )
                {
                    recordUploads.add( localItem.toPojo() );
                }
                else
                {
                    // Local-only and already deleted: there is nothing to tell the cloud, so the
                    // row is just removed.
                    localStore.deleteRecording( localItem.getId(), true );
                }
            }
        }

        // Rebuilds each remote record's key. Any key still in the map was not matched locally, and
        // the map's entry for it is queued for download when active.
        for( RecordListItemPOJO remoteItem : remoteRecords )
        {
            String dt = ContactUtils.formatCompactTimestamp(
                    ContactUtils.parseDateTime( remoteItem.getDate() ) );
            if( recordsByDate.containsKey( dt ) )
            {
                if( recordsByDate.get( dt ).getItemStatus() != -1 )
                {
                    recordDownloads.add( recordsByDate.get( dt ) );
                }
            }
        }

        // Example: 1 delete, 2 updates, 4 uploads and 0 downloads add 7 to totalTasks.
        totalTasks += recordDeletes.size();
        totalTasks += recordUpdates.size();
        totalTasks += recordUploads.size();
        totalTasks += recordDownloads.size();
    }

    private void deleteRemoteFile( String user, RecordListItemPOJO item )
    {
        String afile = item.getFilename();
        // The full path is built only to take its last segment as the object name, the same name
        // uploadRecord and downloadRecord use.
        String mp3File = CallRecorderUtils.getRecordingsDirectory( this ) + afile;
        Uri file = Uri.fromFile( new File( mp3File ) );

        audioFilesRef.child( user ).child( file.getLastPathSegment() )
            .delete().addOnSuccessListener(
                new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        // File deleted successfully

                        forgetNextRecord();
                    }
                } ).addOnFailureListener( new OnFailureListener()
        {
            @Override
            public void onFailure( Exception ex )
            {
                forgetNextRecord();
            }
        } );
    }

    /**
     * Removes the recording's row and, only if the store reports a nonzero result, the audio file
     * in the recordings directory. The outcome of the file delete is ignored.
     */
    private void deleteLocalFile( long id, String afile )
    {
        int res = localStore.deleteRecording( id, true );

        if( res != 0 )
        {
            String mp3File = CallRecorderUtils.getRecordingsDirectory( this ) + afile;

            File f = new File( mp3File );
            f.delete();
        }
    }

    /**
     * Downloads one recording's audio into the recordings directory. On success it inserts the
     * local row and moves to the next download; on failure it moves on without a row, and progress
     * callbacks feed the speed figure.
     */
    private void downloadRecord( String user,
        final RecordListItemPOJO item )
    {
        String afile = item.getFilename();
        String mp3File = CallRecorderUtils.getRecordingsDirectory( this ) + afile;
        Uri file = Uri.fromFile( new File( mp3File ) );

        // Any existing local file with that name is deleted before the download starts.
        File audioFile = new File( mp3File );
        audioFile.delete();

        audioFilesRef.child( user ).child( file.getLastPathSegment() ).getFile( file )
            .addOnProgressListener(
                new OnProgressListener<FileDownloadTask.TaskSnapshot>()
                {
                    // The snapshot counts this task's bytes so far; only the growth is added.
                    private long reported = 0;

                    @Override
                    public void onProgress(
                        FileDownloadTask.TaskSnapshot taskSnapshot )
                    {
                        if( taskState == 0 || isFinishing()
                                || isDestroyed() )
                            return;

                        // Snapshots reporting 200000 and then 500000 bytes add 200000 and then
                        // 300000 to the sync total.
                        bytesTransferred +=
                            taskSnapshot.getBytesTransferred() - reported;
                        reported = taskSnapshot.getBytesTransferred();
                        updateProgress( false );
                    }
                } )
            .addOnSuccessListener(
                new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
                {
                    @Override
                    public void onSuccess(
                        FileDownloadTask.TaskSnapshot taskSnapshot )
                    {

                        // A download that finishes after cancellation or teardown is only logged
                        // and adds no local row.
                        if( taskState == 0 || isFinishing()
                                || isDestroyed() )
                        {
                            AppLog
                                .debug(
                                    TAG,
                                    "onSuccess with mTaskState TASK_IDLE" );

                            return;
                        }

                        // The row is inserted only after the download has succeeded.
                        localStore.insertRecording( new RecordListItem( item ) );

                        // Continues the download stage from the storage callback instead of
                        // through the handler.
                        downloadNextRecord();
                    }
                } )
            .addOnFailureListener(
                new OnFailureListener()
                {
                    @Override
                    public void onFailure( Exception exception )
                    {
                        if( taskState == 0 || isFinishing()
                                || isDestroyed() )
                            return;

                        downloadNextRecord();
                    }
                } );
    }

    /**
     * Queues every collected remote record for audio deletion and resets the erase counters.
     */
    private void prepareForgetAll()
    {
        forgetting = true;

        recordsToForget.clear();
        recordsToForget.addAll( remoteRecords );

        forgetTotal = recordsToForget.size();
        forgetDone = 0;
    }

    /**
     * Deletes the next queued audio file and shows the percentage done; deleteRemoteFile's
     * callbacks call back here. When the queue is empty, it clears the user's three database
     * subtrees, deletes the auth account, signs out and relaunches this screen.
     */
    private void forgetNextRecord()
    {
        if( !recordsToForget.isEmpty() )
        {
            // Counts the item being started: with 4 records, the first call shows 25% and the last
            // shows 100%.
            if( ++forgetDone >= forgetTotal )
            {
                forgetDone = forgetTotal;
            }

            String contentPrefix =
                getString( R.string.common_lang_text_delete );
            String strPct;

            if( forgetTotal == 0 )
                strPct = "100";
            else
                strPct = String.format( Locale.US, "%d",
                    (int) ( (float) forgetDone / (float) forgetTotal
                        * 100.00f ) );

            contentPrefix += "\n";
            contentPrefix += strPct;
            contentPrefix += "%";

            showProgressMessage( contentPrefix );

            RecordListItemPOJO item = recordsToForget.get( 0 );
            recordsToForget.remove( 0 );

            deleteRemoteFile( userId, item );
        }
        else
        {
            DebugLog.logMessage( "Forget RecordList MP3 storage Finished" );

            // setValue(null) removes the user's whole subtree. The result is only logged, and the
            // flow does not wait for it.
            recordListRef.child( userId ).setValue( null,
                new DatabaseReference.CompletionListener()
                {
                    @Override
                    public void onComplete(
                        DatabaseError databaseError,
                        DatabaseReference databaseReference )
                    {
                        if( databaseError != null )
                        {
                            AppLog
                                .print( "RecordList Database could not be clean "
                                    + databaseError.getMessage() );
                        }
                        else
                        {
                            AppLog
                                .print( "RecordList Database cleaned successfully." );
                        }
                    }
                } );

            ignoreListRef.child( userId ).setValue( null,
                new DatabaseReference.CompletionListener()
                {
                    @Override
                    public void onComplete(
                        DatabaseError databaseError,
                        DatabaseReference databaseReference )
                    {
                        if( databaseError != null )
                        {
                            AppLog
                                .print( "IgnoreList Database could not be clean "
                                    + databaseError.getMessage() );
                        }
                        else
                        {
                            AppLog
                                .print( "IgnoreList Database cleaned successfully." );
                        }
                    }
                } );

            blackListRef.child( userId ).setValue( null,
                new DatabaseReference.CompletionListener()
                {
                    @Override
                    public void onComplete(
                        DatabaseError databaseError,
                        DatabaseReference databaseReference )
                    {
                        if( databaseError != null )
                        {
                            AppLog
                                .print( "BlackList Database could not be clean "
                                    + databaseError.getMessage() );
                        }
                        else
                        {
                            AppLog
                                .print( "BlackList Database cleaned successfully." );
                        }
                    }
                } );

            // The account deletion also runs without being awaited, and only success is logged.
            FirebaseUser user = auth.getCurrentUser();

            if( user != null )
            {
                user.delete().addOnCompleteListener(
                    new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(
                            Task<Void> task )
                        {
                            if( task.isSuccessful() )
                            {
                                AppLog
                                    .info(
                                        TAG,
                                        "User account deleted." );
                            }
                        }
                    } );
            }

            hideProgress();

            forgetting = false;

            // Clears the stored last sync time before signing out.
            BasicPreferences.clearCloudSyncLastTime( this );
            AuthUI.getInstance().signOut( BackupActivity.this );

            Toast toast;

            // API 25 gets the short toast length; every other version gets the long one.
            if( Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 )
            {
                toast = Toast.makeText(
                    BackupActivity.this,
                    getString( R.string.common_successful ),
                    Toast.LENGTH_SHORT );
            }
            else
            {
                toast = Toast.makeText(
                    BackupActivity.this,
                    getString( R.string.common_successful ),
                    Toast.LENGTH_LONG );
            }

            toast.show();

            // Finishes and relaunches this activity. The new instance finds no user in onResume,
            // and its auth listener opens sign-in.
            finish();

            startActivity( new Intent(
                BackupActivity.this, BackupActivity.class ) );
        }
    }

    /**
     * Second record stage. It starts the next queued download, whose callbacks call back here, and
     * posts recordUpdateTask once the queue is empty.
     */
    private void downloadNextRecord()
    {
        if( taskState == 0 || isFinishing() || isDestroyed() )
            return;

        if( !recordDownloads.isEmpty() )
        {
            updateProgress( true );

            RecordListItemPOJO item = recordDownloads.get( 0 );
            recordDownloads.remove( 0 );
            downloadRecord( userId, item );
        }
        else
        {
            DebugLog.logMessage( "Download Task of RecordList Finished" );

            handler.removeCallbacks( recordUpdateTask );
            handler.postDelayed( recordUpdateTask, 0 );
        }
    }

    /**
     * First stage of the sync chain, started by the sync button. It uploads queued recordings one
     * at a time, each upload's callbacks calling back here, then moves on to downloads.
     */
    private void uploadNextRecord()
    {
        if( taskState == 0 || isFinishing() || isDestroyed() )
            return;

        if( !recordUploads.isEmpty() )
        {
            updateProgress( true );

            RecordListItemPOJO item = recordUploads.get( 0 );
            recordUploads.remove( 0 );
            uploadRecord( userId, item );
        }
        else
        {
            DebugLog.logMessage( "Upload Task of RecordList Finished" );

            // Called directly rather than posted, so the download stage starts within this call.
            downloadNextRecord();
        }
    }

    /**
     * Fills the backup panel with the last sync time, the capacity text, and the used amount
     * formatted from totalDuration.
     */
    private void updateSpaceInfo()
    {
        boolean isPremium = BillingUtils.isPremium( this );

        TextView availableSpaceRate =
            (TextView) findViewById( R.id.space_capacity );
        TextView availableMB =
            (TextView) findViewById( R.id.available_space_rate );
        TextView availableMBTitle =
            (TextView) findViewById( R.id.availableRowTitle );
        TextView lastBackupText =
            (TextView) findViewById( R.id.last_backup );

        lastBackupText.setText( BasicPreferences
            .getCloudSyncLastTimeText( this ) );

        String maxMB;
        // Both branches pick the same unlimited text, so premium status does not change this
        // label.
        if( isPremium )
            maxMB = getString( R.string.common_unlimited );
        else
            maxMB = getString( R.string.common_unlimited );
        availableSpaceRate.setText( maxMB );

        availableMBTitle.setText( R.string.permissions_storage_title );

        String strAvailableMB;
        // Until loading finishes, the value shows as "...". A total that formats as 00:00,
        // including zero, is shown as 00:01.
        if( dataLoaded )
        {
            strAvailableMB = ContactUtils.formatDuration( totalDuration );

            if( strAvailableMB.equals( "00:00" ) )
            {
                strAvailableMB = "00:01";
            }
        }
        else
        {
            strAvailableMB = "...";
        }

        availableMB.setText( strAvailableMB );
        availableMB.setTextColor( getResources().getColor(
            R.color.common_color_list_text ) );
    }

    /**
     * Reloads the three local lists from the store and empties every remote collection and work
     * queue, so the next reconciliation starts from fresh data. It does not touch totalTasks,
     * completedTasks or dataLoaded.
     */
    private void clearSyncState()
    {
        localRecords.clear();
        localRecords = localStore.getRecordings( false );

        localIgnores.clear();
        localIgnores = localStore.getIgnoreList( false );

        localBlacks.clear();
        localBlacks = localStore.getBlackList( false );

        recordsByDate.clear();
        recordKeys.clear();
        remoteRecords.clear();

        ignoresByUuid.clear();
        ignoreKeys.clear();
        remoteIgnores.clear();

        blacksByUuid.clear();
        blackKeys.clear();
        remoteBlacks.clear();

        recordDeletes.clear();
        recordUpdates.clear();
        recordUploads.clear();
        recordDownloads.clear();

        ignoreDeletes.clear();
        ignoreUploads.clear();
        ignoreDownloads.clear();

        blackUpdates.clear();
        blackUploads.clear();
        blackDownloads.clear();
    }

    private void uploadRecord( String user,
        final RecordListItemPOJO item )
    {
        String afile = item.getFilename();
        String mp3File = CallRecorderUtils.getRecordingsDirectory( this ) + afile;
        Uri file = Uri.fromFile( new File( mp3File ) );

        audioFilesRef.child( user ).child( file.getLastPathSegment() ).putFile( file )
            .addOnProgressListener(
                new OnProgressListener<UploadTask.TaskSnapshot>()
                {
                    // The snapshot counts this task's bytes so far; only the growth is added.
                    private long reported = 0;

                    @Override
                    public void onProgress(
                        UploadTask.TaskSnapshot taskSnapshot )
                    {
                        if( taskState == 0 || isFinishing()
                                || isDestroyed() )
                            return;

                        bytesTransferred +=
                            taskSnapshot.getBytesTransferred() - reported;
                        reported = taskSnapshot.getBytesTransferred();
                        updateProgress( false );
                    }
                } )
            .addOnSuccessListener(
                new OnSuccessListener<UploadTask.TaskSnapshot>()
                {
                    @Override
                    public void onSuccess(
                        UploadTask.TaskSnapshot taskSnapshot )
                    {
                        if( taskState == 0 || isFinishing()
                                || isDestroyed() )
                        {
                            AppLog
                                .debug(
                                    TAG,
                                    "onSuccess with mTaskState TASK_IDLE" );

                            return;
                        }

                        DatabaseReference reference =
                            recordListRef.child( user );
                        // Uploaded records are keyed by filename, while entries loaded from the
                        // cloud keep their existing key. The update and delete tasks find keys by
                        // filename match, so they handle both kinds.
                        String key = item.getFilename();

                        Map<String, Object> childUpdates =
                            new HashMap<>();
                        childUpdates.put( "/" + key, item );
                        reference.updateChildren( childUpdates );

                        uploadNextRecord();
                    }
                } )
            .addOnFailureListener(
                new OnFailureListener()
                {
                    @Override
                    public void onFailure( Exception exception )
                    {
                        // A failure is not retried in this run. The record stays local-only, so
                        // the next reconciliation queues it for upload again.
                        if( taskState == 0 || isFinishing()
                                || isDestroyed() )
                            return;

                        // Handle unsuccessful uploads

                        uploadNextRecord();
                    }
                } );
    }

    /**
     * Creates the three child listeners once and attaches them to the user's record, ignore and
     * black-list subtrees. On attach, Firebase replays the existing children through onChildAdded,
     * and that replay is how the remote lists get loaded.
     */
    private void attachDatabaseReadListener()
    {
        if( recordListener == null )
        {
            recordListener = new ChildEventListener()
            {

                @Override
                public void onCancelled( DatabaseError error )
                {

                }

                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s )
                {
                    // Collects only during the initial load; additions that arrive after
                    // syncStartTask has run are ignored until the next sign-in resets dataLoaded.
                    if( !dataLoaded )
                    {
                        String key = dataSnapshot.getKey();
                        RecordListItemPOJO item =
                            dataSnapshot.getValue( RecordListItemPOJO.class );
                        if( null != item )
                        {
                            // Deleted remote records stay in the lists for reconciliation but do
                            // not count toward the used duration.
                            if( item.getItemStatus() != -1 )
                            {
                                totalDuration += item.getDuration();
                            }

                            recordKeys.add( key );
                            remoteRecords.add( item );
                            Date dt =
                                ContactUtils.parseDateTime( item
                                    .getDate() );
                            // Keyed the same way reconcileRecordList keys local records, so both
                            // sides meet on the same string.
                            recordsByDate.put( ContactUtils.formatCompactTimestamp( dt ), item );
                        }

                        // Each arrival pushes syncStartTask back by changeSyncDelay, so
                        // reconciliation waits until the remote children stop coming.
                        handler.removeCallbacks( syncStartTask );
                        handler.postDelayed( syncStartTask,
                            changeSyncDelay );
                    }
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot,
                    String s )
                {
                }

                @Override
                public void onChildRemoved(
                    DataSnapshot dataSnapshot )
                {
                }

                @Override
                public void onChildMoved(
                    DataSnapshot dataSnapshot, String s )
                {

                }
            };
        }

        if( ignoreListener == null )
        {
            ignoreListener = new ChildEventListener()
            {
                @Override
                public void onCancelled( DatabaseError error )
                {

                }

                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s )
                {
                    // Same collection rule as the record listener, keyed by uuid; durations are
                    // not summed here.
                    if( !dataLoaded )
                    {
                        String key = dataSnapshot.getKey();
                        IgnoreListItemPOJO item =
                            dataSnapshot
                                .getValue( IgnoreListItemPOJO.class );

                        if( null != item )
                        {
                            ignoreKeys.add( key );
                            remoteIgnores.add( item );
                            ignoresByUuid.put( item.getUuid(), item );
                        }

                        handler.removeCallbacks( syncStartTask );
                        handler.postDelayed( syncStartTask,
                            changeSyncDelay );
                    }
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot,
                    String s )
                {

                }

                @Override
                public void onChildRemoved(
                    DataSnapshot dataSnapshot )
                {

                }

                @Override
                public void onChildMoved(
                    DataSnapshot dataSnapshot, String s )
                {

                }
            };
        }

        if( blackListListener == null )
        {
            blackListListener = new ChildEventListener()
            {

                @Override
                public void onCancelled( DatabaseError error )
                {

                }

                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s )
                {
                    // Same as the ignore listener, for black-list items.
                    if( !dataLoaded )
                    {
                        String key = dataSnapshot.getKey();
                        BlackListItemPOJO item =
                            dataSnapshot
                                .getValue( BlackListItemPOJO.class );

                        if( null != item )
                        {
                            blackKeys.add( key );
                            remoteBlacks.add( item );
                            blacksByUuid.put( item.getUuid(), item );
                        }

                        handler.removeCallbacks( syncStartTask );
                        handler.postDelayed( syncStartTask,
                            changeSyncDelay );
                    }
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot,
                    String s )
                {

                }

                @Override
                public void onChildRemoved(
                    DataSnapshot dataSnapshot )
                {

                }

                @Override
                public void onChildMoved(
                    DataSnapshot dataSnapshot, String s )
                {

                }
            };
        }

        // Needs userId to be set; onSignedInInitialize assigns it before calling here.
        recordListRef.child( userId ).addChildEventListener(
            recordListener );
        ignoreListRef.child( userId ).addChildEventListener(
            ignoreListener );
        blackListRef.child( userId ).addChildEventListener(
            blackListListener );
    }

    /**
     * Detaches and nulls each listener, so the next attach creates a fresh one. It relies on
     * userId still being the one used when attaching.
     */
    private void detachDatabaseReadListener()
    {
        if( recordListener != null )
        {
            recordListRef.child( userId ).removeEventListener(
                recordListener );
            recordListener = null;
        }

        if( ignoreListener != null )
        {
            ignoreListRef.child( userId ).removeEventListener(
                ignoreListener );
            ignoreListener = null;
        }

        if( blackListListener != null )
        {
            blackListRef.child( userId ).removeEventListener(
                blackListListener );
            blackListListener = null;
        }
    }

    /**
     * Builds a log entry for the signed-in user from the operation name, uid, display name and
     * email, with null or empty values stored as empty strings. It expects a signed-in user,
     * because getCurrentUser returns null otherwise.
     */
    public LogListItemPOJO buildLogItem( String op )
    {
        String usrName =
            FirebaseAuth.getInstance().getCurrentUser()
                .getDisplayName();

        if( TextUtils.isEmpty( usrName ) )
            usrName = "";

        String usrEmail =
            FirebaseAuth.getInstance().getCurrentUser().getEmail();

        if( TextUtils.isEmpty( usrEmail ) )
            usrEmail = "";

        if( TextUtils.isEmpty( op ) )
            op = "";

        return new LogListItemPOJO( op, currentUserId(), usrName,
            usrEmail );
    }

    /**
     * Uid of the signed-in Firebase user; a signed-out state makes getCurrentUser return null.
     */
    public String currentUserId()
    {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * User profile written to user_list/<uid> on every sign-in, with a null or empty name or email
     * stored as an empty string.
     */
    public UserInfoListItemPOJO buildUserInfo()
    {
        String usrName =
            FirebaseAuth.getInstance().getCurrentUser()
                .getDisplayName();

        if( TextUtils.isEmpty( usrName ) )
            usrName = "";

        String usrEmail =
            FirebaseAuth.getInstance().getCurrentUser().getEmail();

        if( TextUtils.isEmpty( usrEmail ) )
            usrEmail = "";

        return new UserInfoListItemPOJO( usrName, usrEmail );
    }

    /**
     * Swaps the animated waiting image back to the cloud image and dismisses the dialog if it is
     * showing. It also works when no dialog was ever created.
     */
    public void hideProgress()
    {
        waitingImage.setVisibility( View.GONE );
        cloudImage.setVisibility( View.VISIBLE );

        if( loadingDialog != null && loadingDialog.isShowing() )
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Picks one of three outcomes from the task counters and records the sync time in every case.
     * It then logs the outcome to log_list and opens OpResultActivity with the counts and the
     * elapsed time.
     */
    public void showSyncResult()
    {
        Intent executionResult = new Intent( this,
            OpResultActivity.class );

        int state = 0;
        String pageTitle, line1, line2, line3, log;

        line1 = String.format( Locale.US, "%d", totalTasks );

        // With nothing queued, line1 becomes a message instead of the count. Equal counts mean
        // full success; otherwise, for example 5 done of 8, the result is partial with state 1.
        if( totalTasks == 0 && completedTasks == 0 )
        {
            pageTitle = getString( R.string.common_congratulations_sync_done );
            line1 = getString( R.string.common_nothing_need_to_do );
            BasicPreferences.setCloudSyncLastTimeNow( this );
            log = "sync_successful_nothing";
        }
        else if( totalTasks == completedTasks )
        {
            pageTitle = getString( R.string.common_successful );
            BasicPreferences.setCloudSyncLastTimeNow( this );
            log = "sync_successful";
        }
        else
        {
            pageTitle = getString( R.string.common_partially_successfully );
            BasicPreferences.setCloudSyncLastTimeNow( this );
            log = "sync_cancel";
            state = 1;
        }

        line2 = String.format( Locale.US, "%d", completedTasks );

        // The cast applies before the division, so the elapsed milliseconds become an int and then
        // whole seconds: 65400 ms gives 65.
        line3 = ContactUtils.formatDuration(
            (int) ( System.currentTimeMillis() - syncStartTime ) / 1000 );
        if( line3.equals( "00:00" ) )
        {
            line3 = "00:01";
        }

        Map<String, Object> childUpdates = new HashMap<>();
        // Log entries sit directly under log_list, keyed by the current timestamp rather than by
        // user.
        childUpdates.put( "/" + ContactUtils.currentTimestamp(),
            buildLogItem( log ) );
        logListRef.updateChildren( childUpdates );

        executionResult.putExtra( "item_result_type", state );
        executionResult.putExtra( "item_page_title", pageTitle );
        executionResult.putExtra( "item_table_line1", line1 );
        executionResult.putExtra( "item_table_line2", line2 );
        executionResult.putExtra( "item_table_line3", line3 );
        startActivity( executionResult );
    }

    /**
     * Refreshes the progress text after either a finished queue item (recordEvent true) or
     * transferred bytes (false). A byte event updates the speed only when at least 300 KiB and one
     * second have passed since the last sample; otherwise it returns without redrawing.
     */
    public void updateProgress( boolean recordEvent )
    {
        String strPct, strSpd, contentPrefix;

        if( recordEvent )
        {
            // Capped at totalTasks, so the percentage never exceeds 100.
            if( ++completedTasks >= totalTasks )
            {
                completedTasks = totalTasks;
            }
        }
        else
        {
            long now = System.currentTimeMillis();
            long usedTime = now - lastSpeedTime;
            long bps = ( bytesTransferred - lastSpeedBytes );

            if( bps < 300 * 1024 || usedTime < 1000 )
                return;

            lastSpeedTime = now;
            lastSpeedBytes = bytesTransferred;
            // Speed in KiB per second: 614400 bytes over 1500 ms gives 614400 * 1000 / 1024 / 1500
            // = 400.
            transferSpeed = bps * 1000 / 1024 / usedTime;
        }

        contentPrefix = getString( R.string.common_syncing );

        // Example: 3 of 8 tasks shows 37, because the float result 37.5 is truncated.
        if( totalTasks == 0 )
            strPct = "100";
        else
            strPct = String.format( Locale.US, "%d",
                (int) ( (float) completedTasks / (float) totalTasks * 100.00f ) );

        // A speed of 1500 shows as 1.5 Mb/s, and 400 shows as 400 kb/s.
        if( transferSpeed >= 1000 )
            strSpd = String.format( Locale.US, "%.1f Mb/s",
                (float) transferSpeed / 1000.0f );
        else
            strSpd = String.format( Locale.US, "%d kb/s",
                (int) transferSpeed );

        contentPrefix += "\n";
        contentPrefix += strPct;
        contentPrefix += "%";
        contentPrefix += "\n";
        contentPrefix += strSpd;

        showProgressMessage( contentPrefix );
    }

    /**
     * Shows the waiting animation and the single, lazily created dialog with the given text. The
     * dialog is set not cancelable, so stopping goes through its cancel callback.
     */
    public void showProgressMessage( String content )
    {
        waitingImage.setVisibility( View.VISIBLE );
        cloudImage.setVisibility( View.GONE );

        if( loadingDialog == null )
        {
            loadingDialog = new ProgressDialog( this );
            loadingDialog.setCancelCallback( this );
        }

        loadingDialog.setMessage( content );
        loadingDialog.setCancelable( false );

        if( !loadingDialog.isShowing() )
            loadingDialog.show();
    }

    /**
     * Called by the progress dialog's cancel action. During a sync it stops the chain by setting
     * taskState to 0, empties the queues and shows the partial result; at other times, such as
     * loading or erasing, it does nothing.
     */
    @Override
    public void onBack()
    {
        if( taskState == 1 )
        {
            hideProgress();
            taskState = 0;
            // The queues are emptied before showSyncResult, which reads only the counters, so the
            // result still reports how many tasks were done.
            clearSyncState();
            showSyncResult();
        }
    }

    /**
     * Handles the sign-in result (request 10) and the GDPR screen result (request 13).
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode,
        Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        switch( requestCode )
        {
            case 10:
                if( resultCode == RESULT_OK )
                {
                    Toast.makeText( this, R.string.common_signed_in,
                        Toast.LENGTH_SHORT ).show();
                }
                else if( resultCode == RESULT_CANCELED )
                {
                    Toast.makeText( this,
                        R.string.common_sign_in_canceled,
                        Toast.LENGTH_SHORT ).show();

                    // Makes the next onResume skip registering the auth listener, which would
                    // otherwise reopen sign-in straight away.
                    signInCanceled = true;
                }
                break;
            case 13:
                Boolean val =
                    BasicPreferences.isGdprCloudServiceGranted(
                        this );

                // Leaves the screen when consent was not given.
                if( !val )
                    finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the Firebase references and the auth listener, which either starts loading or
     * launches sign-in. It also wires the sync, sign-in, upgrade and erase controls. The local
     * lists are read here and again on every sign-in through clearSyncState.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_backup );

        // Keeps the display on while this screen is open.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null )
        {
            actionBar.hide();
        }

        localStore = CallRecordDao.getInstance( this, true );

        localRecords = localStore.getRecordings( false );
        localIgnores = localStore.getIgnoreList( false );
        localBlacks = localStore.getBlackList( false );

        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        storage = FirebaseStorage.getInstance();
        recordListRef = database.getReference().child( "record_list" );
        ignoreListRef = database.getReference().child( "ignore_list" );
        blackListRef = database.getReference().child( "black_list" );
        userListRef = database.getReference().child( "user_list" );
        logListRef = database.getReference().child( "log_list" );
        audioFilesRef = storage.getReference().child( "audio_files" );

        // Firebase calls this on registration and on every sign-in state change. A signed-out
        // state launches the sign-in UI with request code 10, whose result arrives in
        // onActivityResult.
        authListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(
                FirebaseAuth firebaseAuth )
            {
                FirebaseUser user =
                    firebaseAuth.getCurrentUser();
                if( user != null )
                {
                    // User is signed in
                    onSignedInInitialize( user
                        .getDisplayName() );
                }
                else
                {
                    // User is signed out
                    onSignedOutCleanup();

                    // Choose authentication
                    // providers
                    List<AuthUI.IdpConfig> providers =
                        Arrays
                            .asList(
                                new AuthUI.IdpConfig.EmailBuilder()
                                    .build(),
                                new AuthUI.IdpConfig.GoogleBuilder()
                                    .build(),
                                new AuthUI.IdpConfig.PhoneBuilder()
                                    .build() );

                    // Create and launch sign-in
                    // intent
                    startActivityForResult(
                        AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setIsSmartLockEnabled( true )
                            .setAvailableProviders(
                                providers )
                            .setTosAndPrivacyPolicyUrls(
                                getString( R.string.common_url_terms_of_service ),
                                getString( R.string.common_url_privacy_policy ) )
                            .build(),
                        10 );
                }
            }
        };

        syncButton =
            (Button) findViewById( R.id.synchronize_action );
        syncButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View view )
            {
                // Registering the listener while signed out invokes it with no user, which opens
                // sign-in instead of syncing.
                if( !signedIn )
                {
                    auth.addAuthStateListener( authListener );
                    return;
                }

                if( !BillingUtils.isPremium( BackupActivity.this ) )
                {
                    // free version
                    int nAvailableMB;
                    // The free quota is 100 minus totalDuration / 60 in integer division: a total
                    // of 5999 leaves 1, while 6000 leaves 0 and blocks uploads.
                    nAvailableMB = 100 - totalDuration / 60;

                    if( nAvailableMB <= 0 )
                    {
                        Toast toast;

                        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 )
                        {
                            toast = Toast.makeText(
                                BackupActivity.this,
                                getString( R.string.there_is_no_available_space ),
                                Toast.LENGTH_SHORT );
                        }
                        else
                        {
                            toast = Toast.makeText(
                                BackupActivity.this,
                                getString( R.string.there_is_no_available_space ),
                                Toast.LENGTH_LONG );
                        }

                        toast.show();

                        // Over quota, uploads are dropped, but the sync below still runs
                        // downloads, updates and deletes.
                        recordUploads.clear();

                        Intent intent = new Intent(
                            BackupActivity.this,
                            PremiumZoneActivity.class );
                        BackupActivity.this
                            .startActivity( intent );
                    }
                }

                // Starts a run: completedTasks and the speed baseline are reset, and the chain
                // begins with record uploads.
                taskState = 1;
                completedTasks = 0;
                syncStartTime = System.currentTimeMillis();
                transferSpeed = lastSpeedBytes = bytesTransferred = 0;
                lastSpeedTime = System.currentTimeMillis();
                uploadNextRecord();
            }
        } );

        logButton = findViewById( R.id.log_btn );
        logButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Signs out when signed in; otherwise it registers the auth listener, which
                    // opens sign-in when no user is present.
                    if( signedIn )
                    {
                        AuthUI
                            .getInstance()
                            .signOut(
                                BackupActivity.this );
                    }
                    else
                    {
                        auth.addAuthStateListener( authListener );
                    }
                }
            } );

        waitingImage = findViewById( R.id.btn_animation_waiting2 );
        // Loads the animated waiting GIF; the image stays hidden until a progress message is
        // shown.
        Glide.with( this ).asGif().load( R.raw.ic_loading_animation )
            .into( waitingImage );

        waitingImage.setVisibility( View.GONE );

        cloudImage = findViewById( R.id.cloud_image );
        Drawable drawableCloudImage =
            AppCompatResources.getDrawable( this,
                R.drawable.ic_cloud_backup );
        cloudImage.setImageDrawable( drawableCloudImage );
        cloudImage.setVisibility( View.VISIBLE );

        updateSpaceInfo();

        upgradeButton =
            (Button) findViewById( R.id.upgrade_to_premiume );
        upgradeButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    Intent intent = new Intent(
                        BackupActivity.this,
                        PremiumZoneActivity.class );
                    BackupActivity.this.startActivity( intent );
                }
            } );

        if( BillingUtils.isPremium( this ) )
        {
            upgradeButton.setVisibility( View.GONE );
        }

        // The first prompt joins the right-to-be-forgotten text and the delete confirmation with a
        // blank line between them.
        String firstPrompt =
            getString( R.string.common_permission_right_to_be_forgotten )
                + "\n\n";

        firstPrompt +=
            getString( R.string.common_lang_delete_all_cloud_items_confirm );

        String secondPrompt =
            getString( R.string.common_lang_delete_all_items_second_confirm );

        String actionName =
            getString( R.string.common_lang_delete );

        confirmDialog = new DoubleCheckDialog( this, firstPrompt,
            secondPrompt, actionName );

        confirmDialog.setListener( new DoubleCheckDialog.ConfirmListener()
        {
            // The delete-everything flow starts once both prompts are confirmed; backing out
            // does nothing.
            @Override
            public void onConfirm()
            {
                AppLog.info(
                    TAG,
                    "Try to delete the cloud" );

                // Queues the remote recordings and starts deleting them; the storage callbacks
                // carry the flow to its end.
                prepareForgetAll();
                forgetNextRecord();
            }

            @Override
            public void onCancel()
            {
            }
        } );

        forgetMeText =
            (TextView) findViewById( R.id.forget_me );
        String strForgetMe =
            getString( R.string.common_permission_remove_data );
        // Create a default SpannableString
        SpannableString spannableForgetMe = new SpannableString(
            strForgetMe );
        // Underline the whole text
        spannableForgetMe.setSpan( new UnderlineSpan(), 0,
            strForgetMe.length(), 0 );
        forgetMeText.setText( spannableForgetMe );
        forgetMeText.setTypeface( Typeface.create( forgetMeText.getTypeface(),
            Typeface.NORMAL ) );

        forgetMeText.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                confirmDialog.show();
            }
        } );
    }

    /**
     * Drops every pending chain step and any delayed syncStartTask, so no Runnable touches the
     * views after destruction. Exceptions from the super call are printed instead of rethrown.
     */
    @Override
    public void onDestroy()
    {
        if( handler != null )
        {
            handler.removeCallbacksAndMessages( null );
        }

        try
        {
            super.onDestroy();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stops auth callbacks and detaches the database listeners while the screen is hidden.
     * onResume registers the auth listener again, and for a signed-in user that reruns
     * onSignedInInitialize and reloads everything.
     */
    @Override
    public void onPause()
    {
        if( authListener != null )
        {
            auth.removeAuthStateListener( authListener );
        }

        detachDatabaseReadListener();

        super.onPause();
    }

    /**
     * The checks run in a fixed order. The erase flow suppresses everything, and GDPR consent is
     * checked before sign-in. A running sync or a just-cancelled sign-in skips registering the
     * auth listener.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if( forgetting )
            return;

        gdprAccepted = BasicPreferences.isGdprCloudServiceGranted( this );

        if( !gdprAccepted )
        {
            startActivityForResult(
                new Intent( this, GdprActivity.class ), 13 );
            return;
        }

        if( signedIn )
        {
            forgetMeText.setVisibility( TextView.VISIBLE );
        }
        else
        {
            forgetMeText.setVisibility( TextView.INVISIBLE );
        }
        // A running sync keeps its state, because registering the listener would reach
        // clearSyncState and empty the queues mid-run.
        if( taskState == 1 )
            return;

        if( signInCanceled )
        {
            signInCanceled = false;
            return;
        }

        auth.addAuthStateListener( authListener );
    }

    /**
     * Records the user in user_list and logs the sign-in. It then resets the loaded data and
     * attaches the child listeners, and schedules syncStartTask after initialSyncDelay; arriving
     * remote children reschedule it.
     */
    public void onSignedInInitialize( String username )
    {
        signedIn = true;

        logButton.setImageResource( R.drawable.ic_signed_in );
        forgetMeText.setVisibility( TextView.VISIBLE );

        userId = currentUserId();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put( "/" + userId, buildUserInfo() );
        userListRef.updateChildren( childUpdates );

        childUpdates.clear();
        childUpdates.put( "/" + ContactUtils.currentTimestamp(),
            buildLogItem( "signed_in" ) );
        logListRef.updateChildren( childUpdates );

        totalDuration = 0;
        dataLoaded = false;

        clearSyncState();
        attachDatabaseReadListener();

        showProgressMessage( getString( R.string.common_lang_loading ) );

        handler.removeCallbacks( syncStartTask );
        handler.postDelayed( syncStartTask, initialSyncDelay );
    }

    /**
     * Marks the screen signed out and cancels every pending Handler task, including a scheduled
     * syncStartTask and any queued chain step.
     */
    public void onSignedOutCleanup()
    {
        signedIn = false;

        logButton.setImageResource( R.drawable.ic_signed_out );

        if( handler != null )
        {
            handler.removeCallbacksAndMessages( null );
        }
    }
}
