package com.ixnoNor.jobSniffer.utils;

public class Job {
	
	//** class used to pass around jobs as objects, for increased code readability **//

	private String title, company, note;
	/**
	 * rowId and postedDate are long. The other numbers are int and default to 0 until set.
	 */
	private long postedDate, rowId;
	private String url;
	private int distance, matchScore, rank, flags;

	// Constructors
	public Job(String title, String company, String url, long postedDate) {
		this.title = title;
		this.company = company;
		this.url = url;
		this.postedDate = postedDate;
	}

	// Interface Methods
	public String getTitle() {
		return title;
	}

	public void setMatchScore(int matchScore) {
		this.matchScore = matchScore;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCompany() {
		return company;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getUrl() {
		return url;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public long getPostedDate() {
		return postedDate;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public long getRowId() {
		return rowId;
	}

	public int getMatchScore() {
		return matchScore;
	}

	public int getRank() {
		return rank;
	}

	public int getFlags() {
		return flags;
	}

	public String getNote() {
		return note;
	}

	public int getDistance() {
		return distance;
	}

}
