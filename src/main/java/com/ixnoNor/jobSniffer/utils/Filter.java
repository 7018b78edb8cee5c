package com.ixnoNor.jobSniffer.utils;

//**class to use the filters as objects for easier code**//

public class Filter {
	// Private Members
	private String keyword;
	private String location;
	private String country;
	private long id = 0;
	private int frequency = 0;
	private int maxJobs = 0;
	private int color = 0;

	// Constructors
	public Filter(String keyword, String location, String country, int frequency,
			int maxJobs, int color) {
		this.keyword = keyword;
		this.location = location;
		this.country = country;
		this.frequency = frequency;
		this.maxJobs = maxJobs;
		this.color = color;
	}

	// Interface Methods
	// Getters and Setters
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLocation() {

		return location;
	}

	public String getCountry() {

		return country;
	}

	public int getFrequency() {

		return frequency;
	}

	/**
	 * Equality uses only keyword, location and country. id, frequency, maximum jobs and color are
	 * ignored, so filters differing only in those count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = true;
		if (this == o)
			return same;

		if (o instanceof Filter) {
			Filter filter = (Filter) o;
			// Throws NullPointerException if this filter's keyword, location or country is null.
			if (!(this.keyword.equals(filter.getKeyword())))
				same = false;
			if (!(this.location.equals(filter.getLocation())))
				same = false;
			if (!(this.country.equals(filter.getCountry())))
				same = false;
		} else {
			same = false;
		}

		return same;

	}

	public int getMaxJobs() {

		return maxJobs;
	}

	public int getColor() {

		return color;
	}

	@Override
	public int hashCode() {

		// Uses the same three fields as equals, so equal filters hash alike. A null field throws.
		return keyword.hashCode() + location.hashCode() + country.hashCode();
	}

	@Override
	public String toString() {
		// Fields are joined with "|#|" in the order keyword, location, country, color, frequency,
		// maxJobs.
		return keyword + "|#|" + location + "|#|" + country + "|#|" + color
				+ "|#|" + frequency + "|#|" + maxJobs;
	}

}
