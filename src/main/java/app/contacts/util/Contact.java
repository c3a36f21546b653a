/*
 * Holds one phone entry's number, display name and sort key, filled through setters by the contact
 * readers and read back through getters.
 */
package app.contacts.util;

public class Contact {
 private String number;
 private String displayName;
 private String sortKey;

 public String getDisplayName() {
  return this.displayName;
 }

 public String getNumber() {
  return this.number;
 }

 public String getSortKey() {
  return this.sortKey;
 }

 public void setDisplayName(String displayName) {
  this.displayName = displayName;
 }

 public void setId(long id) {}

 public void setNumber(String number) {
  this.number = number;
 }

 public void setSortKey(String sortKey) {
  this.sortKey = sortKey;
 }
}
