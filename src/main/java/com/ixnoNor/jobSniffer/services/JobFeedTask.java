/*
 * Fetches a job RSS feed in the background for the keyword, location and country held on a
 * JobSnifferService. loadJobs runs on the worker thread from doInBackground. It clears and refills
 * the service's jobs list and sets its loadFailed flag. deliverResult then runs on the main thread
 * from onPostExecute and reads that flag to hand the listener either the list or null. The service
 * object is the only state the two phases share.
 */
package com.ixnoNor.jobSniffer.services;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixnoNor.jobSniffer.R;
import com.ixnoNor.jobSniffer.utils.Job;
import com.ixnoNor.jobSniffer.utils.JobUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// AsyncTask Class to get incoming jobs
class JobFeedTask extends AsyncTask<Void, Void, Void> {

	final JobSnifferService service;

	JobFeedTask(JobSnifferService service) {
		this.service = service;
	}
	
	protected Void loadJobs(Void... voids) {
		Log.i("JS", "doInBackground");
		InputStream in = null;
		// Reset before every load so a flag or results left over from an earlier run are not
		// reported again.
		service.loadFailed = false;
		service.jobs.clear();
		try {
			String feedUrl;
			// An empty location picks the template that takes only the keyword; otherwise the
			// template is filled with the keyword, then the location.
			if ("".equals(service.location)) {
				feedUrl = String.format(
						JobUtils.getSearchUrl(service, service.country),
						service.keyword);
			} else {
				feedUrl = String.format(
						JobUtils
								.getSearchUrlWithPlace(service, service.country),
						service.keyword, service.location);
			}
			Job job;
			URL indeedFeed = new URL(feedUrl);
			URLConnection urlC = indeedFeed.openConnection();
			// A read that stalls for 15 seconds throws, which the catch below reports as a failed
			// load.
			urlC.setReadTimeout(15000);
			HttpURLConnection connection = (HttpURLConnection) urlC;
			// on recupere le flux RSS de maniere asynchrone
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document domo = db.parse(in);
				Element racine = domo.getDocumentElement();
				NodeList racineNoeuds = racine.getElementsByTagName("item");
				// Every item needs guid, title, link and pubDate with text. If one is missing, the
				// null dereference lands in the catch, leaving earlier items in jobs and
				// loadFailed set to true.
				if (racineNoeuds != null && racineNoeuds.getLength() > 0) {
					for (int i = 0; i < racineNoeuds.getLength(); i++) {
						Element couverture = (Element) racineNoeuds.item(i);
						Element guid = (Element) couverture.getElementsByTagName(
								"guid").item(0);
						Element titre = (Element) couverture.getElementsByTagName(
								"title").item(0);
						Element link = (Element) couverture.getElementsByTagName(
								"link").item(0);
						Element date = (Element) couverture.getElementsByTagName(
								"pubDate").item(0);

						String idIndeed = new String(guid.getFirstChild()
								.getNodeValue().getBytes());
						String titreIndeed = new String(titre.getFirstChild()
								.getNodeValue().getBytes());
						String urlIndeed = new String(link.getFirstChild()
								.getNodeValue().getBytes());
						long dateIndeed = JobUtils.parseDate(new String(date
								.getFirstChild().getNodeValue().getBytes()));

						job = new Job(idIndeed, titreIndeed, urlIndeed,
								dateIndeed);
						service.jobs.add(job);
					}
				}
			} else {
				service.loadFailed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			service.loadFailed = true;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	protected void deliverResult(Void result) {
		Log.i("JS", "onPostExecute");
		if (service.loadFailed) {
			Toast.makeText(service.getApplicationContext(), service.getString(R.string.internetProblem), Toast.LENGTH_LONG).show();
			// On failure the listener gets null, never the partly filled list.
			service.listener.onJobsLoaded(null);
		} else {
			service.listener.onJobsLoaded(service.jobs);
		}
	}

	@Override
	protected Void doInBackground(Void...params) {
		return loadJobs(params);
	}

	@Override
	protected void onPostExecute(Void arg0) {
		deliverResult(arg0);
	}
}
