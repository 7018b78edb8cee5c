package com.ixnoNor.jobSniffer.utils;

public class Job {
	
	//** class used to pass around jobs as objects, for increased code readability **//

	private String id, title, note;
	/**
	 * postedDate and filterId are long. The other numbers are int and default to 0 until set;
	 * latitude and longitude are in millionths of a degree.
	 */
	private long postedDate, filterId;
	private String url;
	private int favorite, unread, latitude, longitude;

	// Constructors
	public Job(String id, String title, String url, long postedDate) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.postedDate = postedDate;
	}

	// Interface Methods
	public String getId() {
		return id;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setFilterId(long filterId) {
		this.filterId = filterId;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTitle() {
		return title;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public String getUrl() {
		return url;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public long getPostedDate() {
		return postedDate;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public long getFilterId() {
		return filterId;
	}

	public int getUnread() {
		return unread;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public String getNote() {
		return note;
	}

	public int getFavorite() {
		return favorite;
	}

}
