/*
 * Static helpers turn stored settings and timestamps into values the rest of the app uses:
 * frequency positions into alarm intervals, storage positions into job limits, radio ids into
 * positions and country codes into localized search-URL templates. They also parse and describe
 * dates, build a display name for a filter and send an email-style share of saved jobs. No method
 * depends on another being called first. The one shared state is the static date formatter that
 * parseDate uses. Several helpers read string or color resources through the Context the caller
 * passes in.
 */
package com.ixnoNor.jobSniffer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.ixnoNor.jobSniffer.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JobUtils {

	/**
	 * Parses RFC 822-style dates such as "Tue, 03 Jun 2014 10:15:00 +0000". Locale.US keeps the
	 * English day and month names parseable whatever the device language is. The single instance
	 * is shared by every call to parseDate.
	 */
	static DateFormat dateFormat = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	/**
	 * Maps a stored frequency position to milliseconds between background checks. 0 returns 0,
	 * which StartUpRunnable treats as "no alarm". 1, 2, 3 and 4 give 24 h, 12 h, 6 h and 1 h.
	 * Anything else, including negative values and positions 5 to 9 from resIdToIndex, falls
	 * through to 30 minutes. For example, 2 gives 12*60*60*1000 = 43,200,000. Every product fits
	 * in an int.
	 */
	public static int toIntervalMillis(int frequency) {
		if (frequency == 0)
			return 0;
		else if (frequency == 1)
			return 24 * 60 * 60 * 1000;
		else if (frequency == 2)
			return 12 * 60 * 60 * 1000;
		else if (frequency == 3)
			return 6 * 60 * 60 * 1000;
		else if (frequency == 4)
			return 60 * 60 * 1000;
		else
			return 30 * 60 * 1000;
	}

	/**
	 * Finds the position of a radio-button id in the ten-entry frecuecyRadio table, or returns
	 * defaultValue unchanged when no id matches. Because resValues equals each index,
	 * frecuecyRadio_3 yields 3.
	 */
	public static int resIdToIndex(int resId, int defaultValue) {
		int[] resIds = new int[] { R.id.frecuecyRadio_0,
				R.id.frecuecyRadio_1, R.id.frecuecyRadio_2,
				R.id.frecuecyRadio_3, R.id.frecuecyRadio_4,
				R.id.frecuecyRadio_5, R.id.frecuecyRadio_6,
				R.id.frecuecyRadio_7, R.id.frecuecyRadio_8,
				R.id.frecuecyRadio_9 };
		int[] resValues = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		// index advances in step with the for-each loop, so it always points at the resValues slot
		// paired with the current radioId.
		int index = 0;
		for (int radioId : resIds) {
			if (resId == radioId) {
				defaultValue = resValues[index];
				break;
			}
			index++;
		}
		return defaultValue;
	}

	/**
	 * Returns the moment 20 calendar days before now in the device's time zone. Calendar.add rolls
	 * month and year boundaries correctly.
	 */
	public static long getRecentCutoffTime() {
		Calendar cutoff = Calendar.getInstance();
		cutoff.add(Calendar.DATE, -20);
		return cutoff.getTimeInMillis();
	}

	/** Parses a date-time in RFC822 format, returning 0 on error. */
	public static long parseDate(String input) {
		try {
			return dateFormat.parse(input).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Describes how long ago date was, choosing the largest whole unit that is at least 1. Integer
	 * division truncates: a diff of 90 minutes gives 0 days, then 1 hour, so the singular
	 * jobCreationHour string is used, and 47 hours still reads as 1 day. When the diff is under
	 * one minute, or negative because date is in the future, every branch is skipped and the empty
	 * string is returned.
	 */
	public static String formatTimeAgo(Context context, long date) {
		String timeAgo = "";
		long diff = Calendar.getInstance().getTimeInMillis() - date;

		long diffDays = diff / (24 * 60 * 60 * 1000);

		if (diffDays == 1) {
			timeAgo = String.format(
					context.getString(R.string.jobCreationDay), diffDays);
		} else if (diffDays > 1) {
			timeAgo = String.format(
					context.getString(R.string.jobCreationDays), diffDays);
		} else {

			long diffHours = diff / (60 * 60 * 1000);

			if (diffHours == 1) {
				timeAgo = String.format(
						context.getString(R.string.jobCreationHour), diffHours);
			} else if (diffHours > 1) {
				timeAgo = String.format(
						context.getString(R.string.jobCreationHours), diffHours);
			} else {

				long diffMin = diff / (60 * 1000);

				if (diffMin == 1) {
					timeAgo = String.format(
							context.getString(R.string.jobCreationMin), diffMin);
				} else if (diffMin > 1) {
					timeAgo = String.format(
							context.getString(R.string.jobCreationMins), diffMin);
				}
			}
		}
		return timeAgo;

	}

	/**
	 * Looks up the keyword-only search URL template for a two-letter uppercase country code. The
	 * comparison is case-sensitive, and any unlisted code or a null country leaves res null. The
	 * list of codes matches getSearchUrlWithPlace, so a new country needs an entry in both
	 * methods.
	 */
	public static String getSearchUrl(Context context, String country) {
		String res = null;
		if ("AR".equals(country))
			res = context.getString(R.string.searchUrlWithWord_AR);
		else if ("AU".equals(country))
			res = context.getString(R.string.searchUrlWithWord_AU);
		else if ("AT".equals(country))
			res = context.getString(R.string.searchUrlWithWord_AT);
		else if ("BH".equals(country))
			res = context.getString(R.string.searchUrlWithWord_BH);
		else if ("BE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_BE);
		else if ("BR".equals(country))
			res = context.getString(R.string.searchUrlWithWord_BR);
		else if ("CA".equals(country))
			res = context.getString(R.string.searchUrlWithWord_CA);
		else if ("CL".equals(country))
			res = context.getString(R.string.searchUrlWithWord_CL);
		else if ("CN".equals(country))
			res = context.getString(R.string.searchUrlWithWord_CN);
		else if ("CO".equals(country))
			res = context.getString(R.string.searchUrlWithWord_CO);
		else if ("CZ".equals(country))
			res = context.getString(R.string.searchUrlWithWord_CZ);
		else if ("DK".equals(country))
			res = context.getString(R.string.searchUrlWithWord_DK);
		else if ("FI".equals(country))
			res = context.getString(R.string.searchUrlWithWord_FI);
		else if ("FR".equals(country))
			res = context.getString(R.string.searchUrlWithWord_FR);
		else if ("ES".equals(country))
			res = context.getString(R.string.searchUrlWithWord_ES);
		else if ("DE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_DE);
		else if ("GR".equals(country))
			res = context.getString(R.string.searchUrlWithWord_GR);
		else if ("HK".equals(country))
			res = context.getString(R.string.searchUrlWithWord_HK);
		else if ("HU".equals(country))
			res = context.getString(R.string.searchUrlWithWord_HU);
		else if ("IN".equals(country))
			res = context.getString(R.string.searchUrlWithWord_IN);
		else if ("ID".equals(country))
			res = context.getString(R.string.searchUrlWithWord_ID);
		else if ("IE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_IE);
		else if ("IL".equals(country))
			res = context.getString(R.string.searchUrlWithWord_IL);
		else if ("IT".equals(country))
			res = context.getString(R.string.searchUrlWithWord_IT);
		else if ("JP".equals(country))
			res = context.getString(R.string.searchUrlWithWord_JP);
		else if ("KR".equals(country))
			res = context.getString(R.string.searchUrlWithWord_KR);
		else if ("KW".equals(country))
			res = context.getString(R.string.searchUrlWithWord_KW);
		else if ("LU".equals(country))
			res = context.getString(R.string.searchUrlWithWord_LU);
		else if ("MY".equals(country))
			res = context.getString(R.string.searchUrlWithWord_MY);
		else if ("MX".equals(country))
			res = context.getString(R.string.searchUrlWithWord_MX);
		else if ("NL".equals(country))
			res = context.getString(R.string.searchUrlWithWord_NL);
		else if ("NZ".equals(country))
			res = context.getString(R.string.searchUrlWithWord_NZ);
		else if ("NO".equals(country))
			res = context.getString(R.string.searchUrlWithWord_NO);
		else if ("PK".equals(country))
			res = context.getString(R.string.searchUrlWithWord_PK);
		else if ("PE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_PE);
		else if ("PH".equals(country))
			res = context.getString(R.string.searchUrlWithWord_PH);
		else if ("PL".equals(country))
			res = context.getString(R.string.searchUrlWithWord_PL);
		else if ("PT".equals(country))
			res = context.getString(R.string.searchUrlWithWord_PT);
		else if ("QA".equals(country))
			res = context.getString(R.string.searchUrlWithWord_QA);
		else if ("RO".equals(country))
			res = context.getString(R.string.searchUrlWithWord_RO);
		else if ("RU".equals(country))
			res = context.getString(R.string.searchUrlWithWord_RU);
		else if ("SA".equals(country))
			res = context.getString(R.string.searchUrlWithWord_SA);
		else if ("SG".equals(country))
			res = context.getString(R.string.searchUrlWithWord_SG);
		else if ("ZA".equals(country))
			res = context.getString(R.string.searchUrlWithWord_ZA);
		else if ("SE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_SE);
		else if ("CH".equals(country))
			res = context.getString(R.string.searchUrlWithWord_CH);
		else if ("TW".equals(country))
			res = context.getString(R.string.searchUrlWithWord_TW);
		else if ("TR".equals(country))
			res = context.getString(R.string.searchUrlWithWord_TR);
		else if ("AE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_AE);
		else if ("GB".equals(country))
			res = context.getString(R.string.searchUrlWithWord_GB);
		else if ("US".equals(country))
			res = context.getString(R.string.searchUrlWithWord_US);
		else if ("VE".equals(country))
			res = context.getString(R.string.searchUrlWithWord_VE);

		return res;
	}

	/**
	 * Builds a filter's display name from the filterName format with two arguments. An empty
	 * keywords or location string is replaced by its "no filter" resource text, and other values
	 * are title-cased. keywords, location and country must be non-null: null keywords or location
	 * reaches capitalizeWords, and a null country fails at country.equals.
	 */
	@SuppressLint("DefaultLocale")
	public static String buildFilterName(String keywords, String location,
			String country, Context context) {
		String keywordsTag = "".equals(keywords) ? context
				.getString(R.string.noFilterKey) : capitalizeWords(keywords);
		String locationTag = "".equals(location) ? context
				.getString(R.string.noLocation)
				: capitalizeWords(location);

		// The country's name is appended only when the filter's country differs from the country
		// of the device's configured locale. For example, location "paris" with country "FR" on a
		// US-configured English device becomes "Paris (France)". The name is shown in the default
		// language.
		if (!country.equals(context.getResources().getConfiguration().locale
				.getCountry())) {
			locationTag += " ("
					+ new Locale(Locale.getDefault().getLanguage(), country)
							.getDisplayCountry() + ")";
		}

		return String.format(context.getString(R.string.filterName),
				keywordsTag, locationTag);
	}

	/**
	 * Sends an intent to request sharing of the given jobs.
	 */
	public static void shareJobs(ArrayList<String> jobIds,
			JobDatabase jobDatabase, Context context) {
		// Each job adds a link titled with its title, then its note with newlines turned into HTML
		// breaks, then three breaks as a separator. A footer line follows the last job.
		StringBuffer body = new StringBuffer();
		final String br = "<br/>";
		for (String jobId : jobIds) {
			Job job = jobDatabase.getJob(jobId);
			body.append("<a href='" + job.getUrl() + "'>" + job.getTitle()
					+ "</a>" + br);
			body.append(job.getNote().replace("\n", br));
			body.append(br).append(br).append(br);
		}
		body.append(context.getString(R.string.shareWithJobSniffer) + " <a href='https://play.google.com/store/apps/details?id=com.example.jobapp'>" + context.getString(R.string.app_name) + "</a><br/>");
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.jobSnifferShare));
		// Html.fromHtml turns the markup into styled text, so mail apps receive working links
		// instead of raw tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body.toString()));
		// The message/rfc822 type limits the chooser mainly to email clients.
		intent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.share)));
	}

	/**
	 * Maps a stored storage position to the number of jobs kept. 0 gives 0, which means no limit;
	 * 1 keeps 100, and each following position 20 fewer. Any other value, including positions above
	 * 4, keeps 20.
	 */
	public static int toMaxJobs(int storage) {
		if (storage == 0)
			return 0;
		else if (storage == 1)
			return 100;
		else if (storage == 2)
			return 80;
		else if (storage == 3)
			return 60;
		else if (storage == 4)
			return 40;
		else
			return 20;
	}

	/**
	 * Same country table as getSearchUrl, but it returns the template variant that takes both
	 * keywords and a place. An unlisted or null country gives null.
	 */
	public static String getSearchUrlWithPlace(Context context, String country) {
		String res = null;
		if ("AR".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_AR);
		else if ("AU".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_AU);
		else if ("AT".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_AT);
		else if ("BH".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_BH);
		else if ("BE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_BE);
		else if ("BR".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_BR);
		else if ("CA".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_CA);
		else if ("CL".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_CL);
		else if ("CN".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_CN);
		else if ("CO".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_CO);
		else if ("CZ".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_CZ);
		else if ("DK".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_DK);
		else if ("FI".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_FI);
		else if ("FR".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_FR);
		else if ("ES".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_ES);
		else if ("DE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_DE);
		else if ("GR".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_GR);
		else if ("HK".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_HK);
		else if ("HU".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_HU);
		else if ("IN".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_IN);
		else if ("ID".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_ID);
		else if ("IE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_IE);
		else if ("IL".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_IL);
		else if ("IT".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_IT);
		else if ("JP".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_JP);
		else if ("KR".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_KR);
		else if ("KW".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_KW);
		else if ("LU".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_LU);
		else if ("MY".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_MY);
		else if ("MX".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_MX);
		else if ("NL".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_NL);
		else if ("NZ".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_NZ);
		else if ("NO".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_NO);
		else if ("PK".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_PK);
		else if ("PE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_PE);
		else if ("PH".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_PH);
		else if ("PL".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_PL);
		else if ("PT".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_PT);
		else if ("QA".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_QA);
		else if ("RO".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_RO);
		else if ("RU".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_RU);
		else if ("SA".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_SA);
		else if ("SG".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_SG);
		else if ("ZA".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_ZA);
		else if ("SE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_SE);
		else if ("CH".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_CH);
		else if ("TW".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_TW);
		else if ("TR".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_TR);
		else if ("AE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_AE);
		else if ("GB".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_GB);
		else if ("US".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_US);
		else if ("VE".equals(country))
			res = context.getString(R.string.searchUrlWithWordAndPlace_VE);

		return res;
	}

	/** Capitalizes the first letter after every non-letter character. */
	public static String capitalizeWords(String s) {
		// The whole string is lowercased first (default locale), so only word starts end up
		// uppercase: "mcDONALD" becomes "Mcdonald".
		char[] chars = s.toLowerCase().toCharArray();
		// found is true while inside a run of letters. Any non-letter, including digits,
		// apostrophes and spaces, resets it, so "o'neil 3d" becomes "O'Neil 3D".
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (Character.isLetter(chars[i])) {
				if (!found) {
					chars[i] = Character.toUpperCase(chars[i]);
				}
				found = true;
			} else {
				found = false;
			}
		}
		return String.valueOf(chars);
	}

	/**
	 * Returns one of ten color resources by position. ordinal must be in 0 to 9, otherwise the
	 * array access throws ArrayIndexOutOfBoundsException.
	 */
	public static int getColorRes(int ordinal) {
		int[] colors = new int[] { R.color.green, R.color.red, R.color.blue,
				R.color.brown, R.color.yellow, R.color.violet, R.color.pink,
				R.color.orange, R.color.purple, R.color.magenta };
		return colors[ordinal];
	}
}
