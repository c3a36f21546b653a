/*
 * Static helpers for an Android app that read and insert device contacts through the
 * ContentResolver, check and request runtime permissions, copy streams to files, and format or
 * parse timestamps. No method keeps state between calls. The contact readers query the Phone data
 * table in localized display-name order and drop duplicates in memory. addContact inserts a raw
 * contact first, then attaches name and phone data rows to it by the returned raw contact id.
 * Dates use two 23-character patterns, one with dashes and colons and one with underscores;
 * getYear, getMonth and getDay cut fields from either one by position.
 */
package app.contacts.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ContactUtils {
 public static boolean isWifiConnected(Context context) {
  ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  if (connManager == null)
   return false; 
  NetworkInfo network = connManager.getActiveNetworkInfo();
  // Only the active network is checked, so Wi-Fi that is connected but not the default network
  // returns false.
  return (network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI);
 }

 /**
  * Only permissions not yet granted are asked for, so the system dialog never lists one already
  * held. When every permission is granted, no request is sent at all.
  */
 @TargetApi(Build.VERSION_CODES.M)
 public static void requestPermissions(Activity activity, List<String> permissionNames, int requestCode) {
  List<String> neededPermissions = new ArrayList<>();
  for (String permissionName : permissionNames) {
   // Any result other than granted counts as missing.
   if (ContextCompat.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED)
    neededPermissions.add(permissionName); 
  } 
  if (neededPermissions.size() != 0)
   ActivityCompat.requestPermissions(activity, neededPermissions.toArray(new String[neededPermissions.size()]), requestCode); 
 }

 /**
  * Only spaces and hyphens are removed; plus signs, parentheses and dots stay, so "+1 (555)
  * 123-4567" becomes "+1(555)1234567". Null or empty input gives "" rather than null.
  */
 public static String stripSeparators(String phoneNumber) {
  String result = "";
  if (!TextUtils.isEmpty(phoneNumber))
   for (int i = 0; i < phoneNumber.length(); i++) {
    char c = phoneNumber.charAt(i);
    if (c != ' ' && c != '-')
     result = result + c; 
   }  
  return result;
 }

 /**
  * An empty list gives true, because nothing is missing.
  */
 @TargetApi(Build.VERSION_CODES.M)
 public static boolean hasPermissions(Context context, List<String> permissionNames) {
  List<String> neededPermissions = new ArrayList<>();
  for (String permissionName : permissionNames) {
   if (ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED)
    neededPermissions.add(permissionName); 
  } 
  return (neededPermissions.size() == 0);
 }

 // Returns 3 if all permissions are granted, 2 if a missing one has no rationale to show, otherwise 1.
 @TargetApi(Build.VERSION_CODES.M)
 public static int checkPermissionStatus(Activity activity, List<String> permissionNames) {
  List<String> neededPermissions = new ArrayList<>();
  boolean permanentlyDenied = false;
  for (String permissionName : permissionNames) {
   if (ContextCompat.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED) {
    neededPermissions.add(permissionName);
    // shouldShowRequestPermissionRationale is also false for a permission that has never been
    // requested, so a status of 2 can mean a first request as well as a refusal. A single such
    // permission makes the whole result 2.
    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName))
     permanentlyDenied = true; 
   } 
  } 
  if (neededPermissions.size() != 0) {
   if (!permanentlyDenied)
    return 1; 
   return 2;
  } 
  return 3;
 }

 public static void copyStreamToFile(Context context, InputStream inputStream, File outputFile) throws IOException {
  String dir = outputFile.getAbsolutePath();
  // The parent directory is taken up to the last "/", so "/a/b/out.bin" gives "/a/b". The mkdirs
  // result is ignored; if it fails, the error appears when FileOutputStream opens.
  dir = dir.substring(0, dir.lastIndexOf("/"));
  File fdir = new File(dir);
  if (!fdir.exists())
   fdir.mkdirs(); 
  BufferedInputStream bis = null;
  BufferedOutputStream bos = null;
  FileOutputStream fos = null;
  try {
   bis = new BufferedInputStream(inputStream);
   fos = new FileOutputStream(outputFile);
   bos = new BufferedOutputStream(fos);
   // Each read moves up to 51200 bytes (50 KiB).
   byte[] inputBuffer = new byte[51200];
   int dataRead = 0;
   while ((dataRead = bis.read(inputBuffer)) != -1)
    bos.write(inputBuffer, 0, dataRead); 
   bos.flush();
  } catch (Exception e) {
   // Printed, then passed on, so the caller does not take a partial copy for a whole one.
   e.printStackTrace();
   throw e;
  } finally {
   if (bis != null)
    bis.close(); 
   if (bos != null)
    bos.close(); 
   if (fos != null)
    fos.close(); 
   // The stream passed in is closed even on success, so the caller must not use it afterwards.
   if (inputStream != null)
    inputStream.close(); 
  } 
 }

 public static void copyFile(Context context, String sourcePathName, String destPathName) throws IOException {
  // A missing source throws FileNotFoundException before any directory is created or any copy
  // starts.
  InputStream is = new FileInputStream(sourcePathName);
  copyStreamToFile(context, is, new File(destPathName));
 }

 public static boolean hasSpeechRecognition(Context context) {
  // The device needs both a microphone feature and at least one activity that handles
  // RECOGNIZE_SPEECH.
  if (!context.getPackageManager().hasSystemFeature("android.hardware.microphone"))
   return false; 
  PackageManager pm = context.getPackageManager();
  List<ResolveInfo> activities = pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
  if (activities.size() == 0)
   return false; 
  return true;
 }

 /**
  * For 3725 seconds this gives hours 1, minutes 2, seconds 5, so "01:02:05". For 125 it gives
  * "02:05". Hours are not capped, so 360000 gives "100:00:00".
  */
 public static String formatDuration(int totalSecs) {
  int seconds = totalSecs % 60;
  int minutes = totalSecs / 60 % 60;
  int hours = totalSecs / 3600;
  if (hours > 0)
   return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds); 
  return String.format(Locale.US, "%02d:%02d", minutes, seconds);
 }

 /**
  * Returns one Contact per distinct number string in display-name order; the first row for a
  * number wins. Any exception is swallowed, and the contacts collected up to that point are
  * returned.
  */
 public static List<Contact> getPhoneContacts(Context context) {
  List<Contact> result = new ArrayList<>();
  Cursor cursor = null;
  try {
   String[] projections = { "_id", "data1", "display_name", "sort_key" };
   String selections = null;
   String[] selectionArgs = null;
   ContentResolver cr = context.getContentResolver();
   String order = "display_name COLLATE LOCALIZED ASC";
   cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, selections, selectionArgs, order);
   Map<String, String> numbers = new HashMap<>();
   if (cursor != null && cursor.getCount() > 0)
    while (cursor.moveToNext()) {
     String number = cursor.getString(cursor.getColumnIndex("data1"));
     String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
     String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
     String id = cursor.getString(cursor.getColumnIndex("_id"));
     // Numbers are compared exactly as stored, so "555-1234" and "5551234" both produce a Contact.
     if (!numbers.containsKey(number)) {
      Contact c = new Contact();
      c.setNumber(number);
      c.setDisplayName(displayName);
      c.setSortKey(sortKey);
      c.setId(Long.parseLong(id));
      result.add(c);
      numbers.put(number, number);
     } 
    }  
   numbers.clear();
  } catch (Exception exception) {
  
  } finally {
   if (cursor != null)
    cursor.close(); 
  } 
  return result;
 }

 /**
  * Because the query reads the Phone table, only contacts with a phone number appear. A contact
  * with several numbers is listed once, in query order. A null name can be added once, since
  * HashSet accepts null.
  */
 public static List<String> getContactNames(Context context) {
  Set<String> names = new HashSet<>();
  List<String> result = new ArrayList<>();
  Cursor cursor = null;
  try {
   String[] projections = { "_id", "data1", "display_name", "sort_key" };
   String selections = null;
   String[] selectionArgs = null;
   ContentResolver cr = context.getContentResolver();
   String order = "display_name COLLATE LOCALIZED ASC";
   cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, selections, selectionArgs, order);
   if (cursor != null && cursor.getCount() > 0)
    while (cursor.moveToNext()) {
     String name = cursor.getString(cursor.getColumnIndex("display_name"));
     if (names.add(name))
      result.add(name); 
    }  
  } catch (Exception exception) {
  
  } finally {
   if (cursor != null)
    cursor.close(); 
  } 
  return result;
 }

 public static String getContactNameByPhone(Context context, String phoneNumber) {
  Cursor cursor = null;
  String result = null;
  try {
   // Uri.encode keeps the whole number inside a single path segment of the lookup URI.
   Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
   String[] projection = { "_id", "display_name" };
   String selection = null;
   String[] selectionArgs = null;
   String sortOrder = null;
   ContentResolver contentResolver = context.getContentResolver();
   cursor = contentResolver.query(contactUri, projection, selection, selectionArgs, sortOrder);
   // When several contacts match, the name comes from the first row; no sort order is requested.
   // The result is null when nothing matches or the query fails.
   if (cursor != null && cursor.getCount() > 0) {
    cursor.moveToNext();
    result = cursor.getString(cursor.getColumnIndex("display_name"));
   } 
  } catch (Exception exception) {
  
  } finally {
   if (cursor != null)
    cursor.close(); 
  } 
  return result;
 }

 // Falls back to a fixed date when the text cannot be parsed.
 public static Date parseDateTime(String dateTime) {
  SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
  try {
   return sdFormat.parse(dateTime);
  } catch (Exception e) {
   return parseCompactDate("1982_10_30_09_50_00_000");
  } 
 }

 /**
  * Any failure, including null input, returns the same fixed date, so callers cannot tell a
  * failure apart from that date.
  */
 public static Date parseCompactDate(String dateTime) {
  SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
  try {
   return sdFormat.parse(dateTime);
  } catch (Exception e) {
   return parseCompactDate("1982_10_30_09_50_00_000");
  } 
 }

 /**
  * Only 23-character strings are accepted, which is the length both format methods produce for
  * four-digit years. Positions 8–9 hold the day in both patterns. Null input throws
  * NullPointerException.
  */
 public static String getDay(String sourceDate) {
  if (sourceDate.length() != 23)
   return ""; 
  return sourceDate.substring(8, 10);
 }

 /**
  * Positions 5–6 hold the month in both 23-character patterns.
  */
 public static String getMonth(String sourceDate) {
  if (sourceDate.length() != 23)
   return ""; 
  return sourceDate.substring(5, 7);
 }

 /**
  * Matches the display name exactly. Each matching contact adds all of its numbers, so several
  * contacts with one name can give repeated numbers. Each inner cursor is closed before the next
  * contact is read.
  */
 public static List<String> getPhonesByDisplayName(Context context, String displayName) {
  List<String> result = new ArrayList<>();
  ContentResolver cr = context.getContentResolver();
  String displayNameClause = "DISPLAY_NAME = ?";
  Cursor contacts = cr.query(ContactsContract.Contacts.CONTENT_URI, null, displayNameClause, new String[] { displayName }, null);
  try {
   if (contacts != null && contacts.getCount() > 0)
    while (contacts.moveToNext()) {
     String contactId = contacts.getString(contacts.getColumnIndex("_id"));
     String userPhone = null;
     String contactIdClause = "contact_id = " + contactId;
     Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, contactIdClause, null, null);
     try {
      if (phones != null && phones.getCount() > 0)
       while (phones.moveToNext()) {
        userPhone = phones.getString(phones.getColumnIndex("data1"));
        result.add(userPhone);
       }  
     } finally {
      if (phones != null)
       phones.close(); 
     } 
    }  
   return result;
  } finally {
   if (contacts != null)
    contacts.close(); 
  } 
 }

 public static int indexOf(List<Integer> values, int value) {
  for (int i = 0; i < values.size(); i++) {
   // The Integer is unboxed, so values are compared rather than object identity. A null element
   // throws NullPointerException.
   if (values.get(i) == value)
    return i; 
  } 
  return -1;
 }

 /**
  * Inserts an empty raw contact row and returns its id, parsed from the last segment of the
  * returned URI. Data rows then attach to it through raw_contact_id.
  */
 private static long insertRawContact(Context context) {
  ContentValues contentValues = new ContentValues();
  Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
  return ContentUris.parseId(rawContactUri);
 }

 /**
  * "+1 555-123-4567" is stripped to "+15551234567" (12 characters), so start is 4 and the result
  * is "51234567". Shorter input is returned whole, and characters other than spaces and hyphens
  * are kept.
  */
 public static String lastEightDigits(String phone) {
  if (phone == null)
   return ""; 
  String clean = stripSeparators(phone);
  int start = Math.max(0, clean.length() - 8);
  return clean.substring(start);
 }

 public static String formatDateTime(Date date) {
  // The output is 23 characters for four-digit years, in the default time zone, and is readable by
  // parseDateTime and getYear, getMonth and getDay.
  SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
  return sdFormat.format(date);
 }

 public static String currentTimestamp() {
  // A new formatter is built on each call, so no SimpleDateFormat is shared between threads. The
  // underscore output can be read by parseCompactDate.
  SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
  return sdFormat.format(new Date());
 }

 public static String formatCompactTimestamp(Date date) {
  SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
  return sdFormat.format(date);
 }

 /**
  * Positions 0–3 hold the year in both 23-character patterns.
  */
 public static String getYear(String sourceDate) {
  if (sourceDate.length() != 23)
   return ""; 
  return sourceDate.substring(0, 4);
 }

 public static boolean rollPercentage(int percentage) {
  if (percentage <= 0)
   return false; 
  if (percentage > 100)
   percentage = 100; 
  // nextInt(100) + 1 gives a value from 1 to 100, so a percentage of 30 is true for 30 of the 100
  // values. Zero or less is never true, and anything above 100 is clamped, so it is always true.
  int roll = (new Random()).nextInt(100) + 1;
  if (roll <= percentage)
   return true; 
  return false;
 }

 private static void insertContactName(Context context, Uri uri, long rawContactId, String displayName) {
  ContentValues nameValues = new ContentValues();
  nameValues.put("raw_contact_id", rawContactId);
  nameValues.put("mimetype", "vnd.android.cursor.item/name");
  // In a name row, data2 is the given-name column, so the whole display name is stored as the
  // given name.
  nameValues.put("data2", displayName);
  context.getContentResolver().insert(uri, nameValues);
 }

 private static void insertPhoneNumber(Context context, Uri uri, long rawContactId, String phoneNumber, String phoneType) {
  ContentValues phoneValues = new ContentValues();
  phoneValues.put("raw_contact_id", rawContactId);
  phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
  phoneValues.put("data1", phoneNumber);
  // data2 is the phone type. Unknown or null types fall back to home.
  int phoneTypeCode = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
  if ("home".equalsIgnoreCase(phoneType)) {
   phoneTypeCode = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
  } else if ("mobile".equalsIgnoreCase(phoneType)) {
   phoneTypeCode = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
  } else if ("work".equalsIgnoreCase(phoneType)) {
   phoneTypeCode = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
  } 
  phoneValues.put("data2", phoneTypeCode);
  context.getContentResolver().insert(uri, phoneValues);
 }

 /**
  * The raw contact is inserted first because both data rows need its id. The three inserts are
  * separate calls, so a failure after the first leaves a raw contact without a name or phone row.
  */
 public static void addContact(Context context, String displayName, String phoneNumber, String phoneType) {
  Uri uri = ContactsContract.Data.CONTENT_URI;
  long rawContactId = insertRawContact(context);
  insertContactName(context, uri, rawContactId, displayName);
  insertPhoneNumber(context, uri, rawContactId, phoneNumber, phoneType);
 }

 /**
  * The probe name is appended directly to filePath, so the path needs a trailing separator:
  * "/x/y/" probes "/x/y/crTesting.tmp". A probe file that already exists counts as writable
  * without being written, and it is then deleted. Errors are logged and give false.
  */
 public static boolean isDirectoryWritable(String filePath) {
  boolean writable = false;
  try {
   File file = new File(filePath);
   if (!file.exists())
    file.mkdirs(); 
   String fileName = filePath + "crTesting.tmp";
   File testFile = new File(fileName);
   if (!testFile.exists())
    writable = testFile.createNewFile(); 
   else
    writable = true; 
   testFile.delete();
  } catch (Throwable t) {
   Log.i("AppUtils", t.toString());
  } 
  return writable;
 }
}
