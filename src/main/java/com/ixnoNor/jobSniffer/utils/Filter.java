package com.ixnoNor.jobSniffer.utils;

//**class to use the filters as objects for easier code**//

public class Filter {
	// Private Members
	private String keyword;
	private String location;
	private String company;
	private long id = 0;
	private int minRate = 0;
	private int maxRate = 0;
	private int priority = 0;

	// Constructors
	public Filter(String keyword, String location, String company, int minRate,
			int maxRate, int priority) {
		this.keyword = keyword;
		this.location = location;
		this.company = company;
		this.minRate = minRate;
		this.maxRate = maxRate;
		this.priority = priority;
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

	public String getCompany() {

		return company;
	}

	public int getMinRate() {

		return minRate;
	}

	/**
	 * Equality uses only keyword, location and company. id, rates and priority are ignored, so
	 * filters differing only in those count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = true;
		if (this == o)
			return same;

		if (o instanceof Filter) {
			Filter filter = (Filter) o;
			// Throws NullPointerException if this filter's keyword, location or company is null.
			if (!(this.keyword.equals(filter.getKeyword())))
				same = false;
			if (!(this.location.equals(filter.getLocation())))
				same = false;
			if (!(this.company.equals(filter.getCompany())))
				same = false;
		} else {
			same = false;
		}

		return same;

	}

	public int getMaxRate() {

		return maxRate;
	}

	public int getPriority() {

		return priority;
	}

	@Override
	public int hashCode() {

		// Uses the same three fields as equals, so equal filters hash alike. A null field throws.
		return (int) (keyword.hashCode() + location.hashCode() + company
				.hashCode());
	}

	@Override
	public String toString() {
		// Fields are joined with "|#|" in the order keyword, location, company, priority, minRate,
		// maxRate.
		return keyword + "|#|" + location + "|#|" + company + "|#|" + priority
				+ "|#|" + minRate + "|#|" + maxRate;
	}

}
