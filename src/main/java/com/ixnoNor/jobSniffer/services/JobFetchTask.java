/*
 * Updates stored jobs in the background, for one filter or for all of them. For each filter it
 * builds the feed URL, downloads and parses the RSS, and saves items whose guid is new. It can
 * also post a notification. It works through JobSnifferDBService fields (database, filterId,
 * background, wakeLock) and holds the service's static lock for the whole run. It broadcasts
 * NEW_JOBS with start true at the beginning, and finishFetch broadcasts start false, releases the
 * wake lock and stops the service.
 */
package com.ixnoNor.jobSniffer.services;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ixnoNor.jobSniffer.utils.Filter;
import com.ixnoNor.jobSniffer.utils.Job;
import com.ixnoNor.jobSniffer.utils.JobUtils;
import com.ixnoNor.jobSniffer.utils.JobDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This task fetches the RSS feed of each filter and stores the new jobs in the database
 *
 */
class JobFetchTask extends AsyncTask<Void, Integer, Void> {
  final JobSnifferDBService service;

  JobFetchTask(JobSnifferDBService service) {
    this.service = service;
  }

  @Override
  protected Void doInBackground(Void... arg) {
    // Synchronizing on the shared static lock makes runs in this process take turns rather than
    // overlap.
    synchronized (JobSnifferDBService.sLock) {
      // Opens a new database connection for each run; finishFetch closes it.
      service.database = new JobDatabase(service);
      service.database.openDatabase();
      Intent newJobsStartIntent = new Intent("NEW_JOBS");
      newJobsStartIntent.putExtra("start", true);
      service.sendBroadcast(newJobsStartIntent);
      long[] filterIds = null;
      // Get filterIds to proccess
      if (service.filterId == -1) {
        Cursor cursor = service.database.queryFilterIds();

        // With no stored filters, filterIds stays null and the loop below does nothing.
        if (cursor.moveToFirst()) {
          int index = 0;
          filterIds = new long[cursor.getCount()];
          do {
            filterIds[index++] = cursor.getLong(0);
          } while ((cursor.moveToNext()));
        }
        cursor.close();
      } else {
        filterIds = new long[1];
        filterIds[0] = service.filterId;
      }

      // Process filterIds
      for (int i = 0; filterIds != null && i < filterIds.length; i++) {
        ArrayList<Job> jobs = new ArrayList<Job>();
        long currentFilterId = filterIds[i];
        Filter filter = service.database.getFilter(currentFilterId);
        InputStream inputStream = null;
        try {
          String keywordEncoded;
          String locationEncoded;
          // If UTF-8 encoding is not available, the raw keyword and location are used.
          try {
            keywordEncoded = URLEncoder.encode(filter.getKeyword(), "UTF-8");
            locationEncoded = URLEncoder.encode(filter.getLocation(), "UTF-8");
          } catch (UnsupportedEncodingException e) {
            keywordEncoded = filter.getKeyword();
            locationEncoded = filter.getLocation();
          }
          // Create the template variable depending on the filter properties
          String template = "";
          // An empty location picks the keyword-only template, which takes one argument; otherwise
          // the template takes the keyword, then the location.
          if ("".equals(filter.getLocation())) {
            template = String.format(JobUtils.getSearchUrl(service, filter.getCountry()), keywordEncoded);
          } else {
            template = String.format(JobUtils.getSearchUrlWithPlace(service, filter.getCountry()), keywordEncoded, locationEncoded);
          }
          // fetch job list
          URL url = new URL(template);
          URLConnection con = url.openConnection();
          // Only the read timeout is set, 15 seconds; connecting uses the default.
          con.setReadTimeout(15000 /* milliseconds */);
          HttpURLConnection httpCon = (HttpURLConnection) con;

          // Any response other than 200 skips this filter without saving or deleting anything.
          if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
            inputStream = httpCon.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.parse(inputStream);
            Element rootElement = doc.getDocumentElement();

            NodeList items = rootElement.getElementsByTagName("item");
            // A feed with no items skips saveJobs, the notification and deleteOldJobs for this
            // filter.
            if (items != null && items.getLength() > 0) {
              for (int j = 0; j < items.getLength(); j++) {
                Element item = (Element) items.item(j);

                Element guidElement = (Element) item.getElementsByTagName("guid").item(0);
                // The guid is the job id; only items whose id is not already in the database are
                // built and saved.
                String id = new String(guidElement.getFirstChild().getNodeValue().getBytes());
                // Check if job exists
                if (!service.database.hasJob(id)) {
                  Element titleElement = (Element) item.getElementsByTagName("title").item(0);
                  Element urlElement = (Element) item.getElementsByTagName("link").item(0);
                  Element pubDateElement = (Element) item.getElementsByTagName("pubDate").item(0);
                  Element georssElement = (Element) item.getElementsByTagName("georss:point").item(0);

                  String title = new String(titleElement.getFirstChild().getNodeValue().getBytes());
                  String link = new String(urlElement.getFirstChild().getNodeValue().getBytes());
                  String pubDate = new String(pubDateElement.getFirstChild().getNodeValue().getBytes());
                  long pubDateInt = JobUtils.parseDate(pubDate);
                  Job newJob = new Job(id, title, link, pubDateInt);
                  newJob.setFilterId(currentFilterId);
                  if (georssElement != null) {
                    String georssStringData = new String(georssElement.getFirstChild().getNodeValue().getBytes());
                    // The georss point holds "latitude longitude" separated by a space. For
                    // example, "40.5 -3.25" is stored as 40500000 and -3250000 after multiplying
                    // by 1e6 and truncating to int.
                    String[] geoData = georssStringData.split(" ");
                    int latitude = (int) (Double.parseDouble(geoData[0]) * 1e6);
                    int longitude = (int) (Double.parseDouble(geoData[1]) * 1e6);
                    newJob.setLatitude(latitude);
                    newJob.setLongitude(longitude);
                  }
                  jobs.add(newJob);
                }
              }
              // The count saveJobs returns decides the notification, which is shown only for
              // background runs with at least one new job.
              int newJobs = service.database.saveJobs(jobs, filter, service);
              // background is read from the service for each filter, so a later start command that
              // changes it affects the filters still to come.
              if (service.background && newJobs > 0) {
                // Show notification
                service.showNewJobsNotification(filter, newJobs);
              }
              service.database.deleteOldJobs();
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }


    }

    return null;
  }

  /**
   * Runs on the main thread after doInBackground returns. It releases the wake lock taken in
   * onStartCommand and stops the service, so each completed fetch ends the service.
   */
  protected void finishFetch(Void result) {
    service.database.close();
    service.wakeLock.release();
    Intent newJobsIntent = new Intent("NEW_JOBS");
    newJobsIntent.putExtra("start", false);
    service.sendBroadcast(newJobsIntent);
    service.stopSelf();
    super.onPostExecute(result);

  }

  @Override
  protected void onPostExecute(Void result) {
    finishFetch(result);
  }
}
