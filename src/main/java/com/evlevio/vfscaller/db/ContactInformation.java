/*
 * Holds one caller entry (contact id, name, image path, phone number, mtype and dmode) as it
 * passes between ContactAccessor, which fills id, name and number, and DataHelp, which stores and
 * reads all six.
 */
package com.evlevio.vfscaller.db;

public class ContactInformation {
	
	/**
	 * Starts at 0 rather than null, so it can be unboxed when bound for insertion.
	 */
	private Long contactId = 0L;
	private String displayName = null;
	private String imagePath = null;
	private String phoneNumber = null;
	private String mtype = null;
	private String dmode = null;
	
	public ContactInformation() {}
	
	public Long getContactId() {
		return this.contactId;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getImagePath() {
		return this.imagePath;
	}
	
	public String getPhoneNumber() {
		return this.phoneNumber;
	}
	
	public String getmType() {
		return this.mtype;
	}
	
	public String getdMode() {
		return this.dmode;
	}

	/**
	 * Restores the same defaults a new instance gets, so one object can be reused.
	 */
	public void reset() {
		this.contactId = 0L;
		this.displayName = null;
		this.imagePath = null;
		this.phoneNumber = null;
		this.mtype = null;
		this.dmode = null;
	}
	
	public void setContactId(final Long id) {
		this.contactId = id;
	}

	public void setDisplayName(final String name) {
		this.displayName = name;
	}

	public void setImagePath(final String name) {
		this.imagePath=name;
	}
	
	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber=phoneNumber;
	}
	
	public void setmType(final String type) {
		this.mtype=type;
	}
	
	public void setdMode(final String mode) {
		this.dmode=mode;
	}
}
