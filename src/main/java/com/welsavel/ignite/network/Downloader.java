/*
 * Downloads a remote HTTPS resource into a local file, and resumes from the existing partial file
 * with a Range request when possible. The synchronized download entry tags the thread's traffic
 * statistics and runs performDownload. On failure it closes the connection and, if bytes were
 * already received, sleeps and tries once more before marking FAILED and rethrowing.
 * performDownload makes up to ten attempts: it opens a connection through the
 * ConnectionController, follows redirects, validates the answer with checkResponse, then streams
 * the body with transferStream. The volatile status field is shared by these loops and by cancel
 * and setWaiting, which stop the transfer at its next check.
 */
package com.welsavel.ignite.network;

import android.net.TrafficStats;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.Networking.DataBucket;
import com.ValnoMex.LogiaDeck.Networking.DataBucketHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Downloader {
  /**
   * Holds the most recently opened connection; the catch and finally blocks of download close it
   * when it is still set, so performDownload must keep it pointing at the live connection.
   */
  public HttpsURLConnection connection = null;
  public ConnectionController connectionController;
  /**
   * Volatile so that cancel and setWaiting, which are not synchronized, are seen by the loops in
   * performDownload and transferStream that run under the download lock.
   */
  public volatile int status = INIT;
  /**
   * Counts redirects followed; once it exceeds MAX_REDIRECTS the redirect loop throws. Nothing in
   * this class resets it, so it accumulates across attempts on one instance.
   */
  public int redirectCount;
  /**
   * Counts the attempts of the current performDownload run; it is reset to zero at the start of
   * the run and capped at 10.
   */
  public int retryAttempts;
  public int retryDelayMillis = 15000; //15 seconds
  /**
   * Set by transferStream as soon as any bytes arrive; download uses it to decide whether a
   * failure earns one delayed resume.
   */
  public boolean receivedData = false;
  /**
   * Counts the delayed resumes taken by download; because the check is ++resumeAttempts < 2, only
   * one resume is ever allowed.
   */
  public int resumeAttempts = 0;
  public static final String TAG = "[" + Downloader.class.getSimpleName() + "] ";

  /**
   * INIT comes before a run and RUNNING holds during performDownload; COMPLETE, FAILED, CANCELLED
   * and WAITING are stop states that end the attempt loop.
   */
  @Status
  public static final int INIT = 0, RUNNING = 1, COMPLETE = 2, FAILED = 3, CANCELLED = 4, WAITING = 5;

  public interface Callback {
    void updateProgress(long downloadedBytes, long totalBytes);
  }

  /**
   * Lets callers choose how connections are opened and closed; close receives the name the
   * connection was opened under, so the implementation can release the matching resources.
   */
  public interface ConnectionController {
    HttpsURLConnection open(URL url) throws NetworkIOException;
    void close(HttpsURLConnection connection, String sourceURL);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Status {
  }

  public Downloader(@NonNull ConnectionController connectionController) {
    this.connectionController = connectionController;
  }

  public Downloader() {
    this(new DefaultConnectionController());
  }

  /**
   * These convenience overloads reorder or convert their arguments and all lead to the
   * synchronized URL-based download; a null listener turns off progress callbacks.
   */
  public void download(URL remoteFile, File localFile, Callback updateListener, Map<String, String> headers) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    download(remoteFile, localFile, headers, updateListener);
  }

  public void download(String remoteFileUrl, String localFilePath, Map<String, String> headers, Downloader.Callback updateListener) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    download(remoteFileUrl, new File(localFilePath), headers, updateListener);
  }

  public void download(String remoteFileUrl, String localFilePath, Map<String, String> headers) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    download(remoteFileUrl, new File(localFilePath), headers, null);
  }

  public void download(String remoteFileUrl, File localFile, Map<String, String> headers, Downloader.Callback updateListener) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    download(new URL(remoteFileUrl), localFile, headers, updateListener);
  }

  public void download(String remoteFileUrl, File localFile, Map<String, String> headers) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    download(new URL(remoteFileUrl), localFile, headers, null);
  }

  /**
   * Runs under the instance lock, so only one download per Downloader can run at a time, while the
   * unsynchronized cancel and setWaiting stay callable from other threads.
   */
  public synchronized void download(URL remoteFile, File localFile, Map<String, String> headers, Callback processListener) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    try {
      DataBucket downloadbucket = DataBucketHelper.getDownloadBucket();
      // Tags the sockets opened on this thread with the download bucket id for traffic accounting;
      // the finally block clears the tag.
      TrafficStats.setThreadStatsTag(downloadbucket.id);
      Logger.d(TAG + "tagging thread for: " + downloadbucket.bucketName);
      performDownload(remoteFile, localFile, headers, processListener); //Finally, perform the download.
    } catch (Exception e) {
      Logger.d("Downloader: a download error has occurred " + e.getMessage());
      //====================if we have made a connection and the connection is not null ===========
      if (connection != null) {
        //=========then we can go ahead and close it ==========================
        connectionController.close(connection, connection.getURL().toString()); // Close the connection prior to rethrowing and/or retrying.
        // Setting it to null stops the finally block from closing the same connection a second
        // time.
        connection = null; //Mark the connection for nulification!
      }

      //=======Check if we could try the download again================
      if (receivedData && (++resumeAttempts < 2)) {
        //============if it has been long enough let's try again ====================
        Logger.d("Downloader: the download error may be recoverable, we will retry the download in: " + 10000 + "ms");
        SystemClock.sleep(10000);
        //========if we are still running then let's run ===============

        if (status == RUNNING) {
          receivedData = false;
          setStatus(INIT);
          download(remoteFile, localFile, headers, processListener);
          return;
          //============if we cancelled, then don't proceed===============
        } else if (status == CANCELLED) {
          return;
          //===========if we are waiting, then don't proceed============
        } else if (status == WAITING) {
          return;
        }
      }
      Logger.d("Downloader: Max allowable resume attempts have been reached. This Downloader attempt has failed.");
      //========mark the status as failed ============
      setStatus(FAILED);
      //=========rethrow the exception ===================
      throw e;
    } finally {
      // On the success path the connection is still set, so it is closed here.
      if (connection != null) {
        connectionController.close(connection, connection.getURL().toString());
      }
      clearTrafficTag();
    }
  }

  public final void performDownload(URL remoteFile, File localFile, Map<String, String> headers, Callback processListener) throws InsufficientStorageSpaceException, TooManyAttemptsException, TooManyRedirectsException, UnrecognizedHttpCodeException, IOException {
    boolean resumePreviousAttempt;
    //===============this check ensures we don't run more than once ===========
    if (status == RUNNING) {
      Logger.d("Downloader: _download() was called while a download was already in progress");
      return;
    }
    status = RUNNING;
    retryAttempts = 0;
    while (true) {
      //==================check if there's been a problem or if we are canceled =======================
      if (status == FAILED || status == CANCELLED || status == COMPLETE || status == Downloader.WAITING) {
        return;
      }

      // The pre-increment lets attempts 1 through 10 go ahead and makes the eleventh throw.
      if ((++retryAttempts) > 10) {
        throw new TooManyAttemptsException();
      }
      // The resume offset is one byte before the end of the partial file. Example: a 500-byte file
      // gives startingIndex 499 and a Range of bytes=499-, while an empty or 1-byte file gives 0
      // and a full request.
      long startingIndex = (localFile.exists() && (localFile.length() > 0)) ? localFile.length() - 1 : 0;
      // ensure the first startingIndex is 0 not -1
      resumePreviousAttempt = startingIndex > 0;
      //=========Open a connection on every attempt =====================
      if (connection != null) {
        connectionController.close(connection, remoteFile.toString());
        connection = null;
      }
      connection = connectionController.open(remoteFile);
      applyRequestHeaders(connection, headers, startingIndex);
      //=======override the standard java connection and force it to hit the apn cellular connection========
      connection = AppDataManager.Companion.getInstance().preferApnNetworkHelper().pinConnection(connection);

      /*
      We must retrieve the response code
      before reading any content information.
      Response code retrieval is what
      actually sends the request to the server.
      */
      int responseCode;
      try {
        responseCode = connection.getResponseCode();
      } catch (IOException ex) {
        // Wrapping the exception marks a failure to get a response as a network error rather than
        // a file error.
        throw new NetworkIOException(ex);
      }
      // Follows 301, 302, 303 and 307 by hand and reopens each new Location with the same headers
      // and Range. remoteFile is reassigned, so later close names and log lines use the final URL.
      // With MAX_REDIRECTS at 5, the sixth redirect throws.
      while (responseCode == HttpsURLConnection.HTTP_MOVED_PERM
          || responseCode == HttpsURLConnection.HTTP_MOVED_TEMP
          || responseCode == HttpsURLConnection.HTTP_SEE_OTHER
          || responseCode == 307) {
        String newLocation = connection.getHeaderField("Location");
        connectionController.close(connection, remoteFile.toString()); //call close on old connection
        remoteFile = new URL(newLocation);
        if ((++redirectCount) > MAX_REDIRECTS) {
          throw new TooManyRedirectsException(redirectCount);
        }
        //===========Open a connection to the redirected url===============
        connection = connectionController.open(remoteFile);
        applyRequestHeaders(connection, headers, startingIndex);
        responseCode = connection.getResponseCode();
      }

      ContentInfo info = new ContentInfo(connection);

      if (info.getContentLength() > 0) {

        // If the reported length equals the resume offset, the run is marked COMPLETE without
        // reading the body.
        if (info.getContentLength() == startingIndex) {

          setStatus(COMPLETE);

          return;
        }
      } else {

        Logger.e("content length is returning 0 at this URL: " + remoteFile);

      }

      final long free = getUsableSpace(localFile);
      //====check if we have enough space =========
      if (free < (info.getContentLength() - startingIndex)) {
        FileUtil.safeDelete(localFile);

        throw new InsufficientStorageSpaceException("Not enough space for requested download: " + free + " bytes.");
      }

      // A true result means the server ignored the Range and sent the whole body, so the partial
      // file is discarded and, after retryDelayMillis, the next attempt starts from zero.
      if (checkResponse(connection, resumePreviousAttempt, responseCode, info)) {
        FileUtil.safeDelete(localFile);
        sleepMillis(retryDelayMillis);
        continue;
      }
      //===============Here's where we actually stream the download======================================
      final RandomAccessFile raFile = openRandomAccessFile(localFile, info.getRangeStart());
      InputStream input = null;
      try {
        try {
          input = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
          throw new NetworkIOException(e);
        }
        transferStream(input, raFile, info.getRangeStart(), info.getContentLength(), processListener);
      } finally {
        // Syncing before closing puts the written bytes on storage, so the length check below and
        // the next attempt's resume offset see them; failures during cleanup are only logged.
        try {
          if (raFile != null) {
            raFile.getFD().sync();
            raFile.close();
          }
          if (input != null) {
            input.close();
          }
        } catch (IOException e) {
          Logger.d("Downloader was unable to properly clean up I/O Streams", e);
        }
      }
      //check if we have completed successfully
      if (info.getContentLength() == localFile.length() || (info.getContentLength() <= 0 && status == RUNNING)) {
        setStatus(COMPLETE);
      }
    }
  }

  public final void clearTrafficTag() {
    TrafficStats.clearThreadStatsTag();
    Logger.d(TAG + "clearing thread tag");
  }

  public long getUsableSpace(File localFile) {
    return FileUtil.getUsableSpace(localFile);
  }

  /**
   * Only sets the flag: transferStream stops before its next read, and performDownload returns at
   * its next loop check.
   */
  public void cancel() {
    status = CANCELLED;
  }

  /**
   * Creates the file when it is missing, only logging if creation reports false, then opens it
   * read-write at filePosition; any IOException is wrapped as FileIOException.
   */
  public RandomAccessFile openRandomAccessFile(File localFile, long filePosition) throws FileIOException {
    try {
      if (!localFile.exists()) {
        if (!localFile.createNewFile()) {
          Logger.e("could not create new file: " + localFile);
        }
      }
      RandomAccessFile raFile = new RandomAccessFile(localFile, "rw");
      raFile.seek(filePosition);
      return raFile;
    } catch (IOException e) {
      throw new FileIOException(e);
    }
  }

  public void transferStream(InputStream input, RandomAccessFile raFile, long downloadedBytes, long totalBytes, Callback processListener) throws FileIOException, NetworkIOException {
    // Each read fills at most 1 MiB, which bounds every write and every progress step.
    final byte[] buffer = new byte[1024 * 1024]; // 1 megabyte
    int read;
    // Reports the starting offset first, so listeners see the resumed position before any new
    // bytes arrive.
    notifyProgress(processListener, downloadedBytes, totalBytes);
    // RUNNING and COMPLETE keep the loop going; only FAILED, CANCELLED or WAITING stop it between
    // reads.
    while (status != FAILED && status != CANCELLED && status != WAITING) {
      try {
        read = input.read(buffer);
        if (read == -1) {
          break;
        } else if (read > 0) {
          receivedData = true; //Set to true so in case of any network errors, we know we can resume the download later from this point
        }
      } catch (IOException e) {
        throw new NetworkIOException(e);
      }
      try {
        raFile.write(buffer, 0, read);
      /*
      Flush Java and C's file descriptor buffer list
      so that the application will have real-time updates
      and other threads can access file changes.
      */
        raFile.getFD().sync();
      } catch (IOException e) {
        throw new FileIOException(e);
      }
      // downloadedBytes starts at the range start, so progress is cumulative. Example: resuming at
      // 499 and reading 1024 bytes reports 1523.
      downloadedBytes += read;
      notifyProgress(processListener, downloadedBytes, totalBytes);
    }
  }

  /**
   * Caller headers are added first. Accept is then set with setRequestProperty, which replaces any
   * caller value, and Range is added only when resuming.
   */
  public final void applyRequestHeaders(HttpsURLConnection connection, Map<String, String> headers, long startingIndex) {
    if (headers != null) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        connection.addRequestProperty(entry.getKey(), entry.getValue());
      }
    }
    connection.setRequestProperty("Accept", "*/*");
    if (startingIndex > 0) {
      connection.addRequestProperty("Range", "bytes=" + startingIndex + "-");
    }
  }

  /**
   * Returns true only for a 200 answer to a resumed request, which tells performDownload to
   * discard the file and start again from zero; false means the body should be streamed. A 206
   * without range support, a 416 and any other code all throw.
   */
  public boolean checkResponse(HttpsURLConnection connection, boolean resumePreviousAttempt, int responseCode, ContentInfo info) throws UnrecognizedHttpCodeException, ResumeNotSupportedException {

    switch (responseCode) {
      case HttpsURLConnection.HTTP_OK:
        return resumePreviousAttempt; //no partial downloads but we are assuming attempting to download from scratch
      case HttpsURLConnection.HTTP_PARTIAL:
        if (!info.isRangeSupported()) {
          throw new ResumeNotSupportedException();
        } else {
          return false;
        }
      case 416: //HTTP code 416 RANGE NOT SATISFIABLE
        throw new ResumeNotSupportedException();
      default: {
        String responseMessage;
        try {
          // The response message is fetched only for the error text; if fetching it fails, the
          // local exception's message is used instead.
          responseMessage = connection.getResponseMessage();
        } catch (Exception e) {
          responseMessage = "Local exception:\n" + e.getMessage();
        }
        throw new UnrecognizedHttpCodeException("Unhandled HTTP response: " + responseCode + " message:" + responseMessage, responseCode);
      }
    }
  }

  /**
   * Wraps failures of local file I/O so callers can tell them apart from NetworkIOException, while
   * both remain IOExceptions.
   */
  public static class FileIOException extends IOException {
    public FileIOException(IOException e) {
      super(e);
    }
  }

  public static class NetworkIOException extends IOException {
    public NetworkIOException(IOException e) {
      super(e);
    }
  }

  public static class TooManyAttemptsException extends Exception {
  }

  public static class UnrecognizedHttpCodeException extends Exception {
    public int statusCode;

    public UnrecognizedHttpCodeException(String message, int statusCode) {
      super(message);
      this.statusCode = statusCode;
    }

    public int getCode() {
      return statusCode;
    }
  }

  /**
   * Extends IOException, so it passes through the IOException declarations of performDownload and
   * download.
   */
  public static class ResumeNotSupportedException extends IOException {
  }

  public static class TooManyRedirectsException extends Exception {
    public TooManyRedirectsException(int redirectCount) {
      super(String.valueOf(redirectCount));
    }
  }

  public static class InsufficientStorageSpaceException extends Exception {
    public InsufficientStorageSpaceException(String message) {
      super(message);
    }
  }

  public int getNumberOfRetryAttempts() {
    return retryAttempts;
  }

  public int getStatus() {
    return status;
  }

  /**
   * An interrupt is logged and swallowed, and the caller then goes on with its next attempt.
   */
  public final void sleepMillis(long downloadRetryMillis) {
    try {
      Thread.sleep(downloadRetryMillis);
    } catch (InterruptedException e) {
      Logger.d(TAG, e);
    }
  }

  public final void notifyProgress(Callback processListener, long downloadedBytes, long totalBytes) {
    if (processListener != null) {
      processListener.updateProgress(downloadedBytes, totalBytes);
    }
  }

  /**
   * Opens connections through the APN-preferring network helper, names each one by its URL string,
   * and keeps the latest in lastConnection.
   */
  public static class DefaultConnectionController implements ConnectionController {
    public HttpsURLConnection lastConnection;

    public DefaultConnectionController() {
    }

    @Override
    public HttpsURLConnection open(URL url) throws NetworkIOException {
      try {
        lastConnection = AppDataManager.Companion.getInstance().preferApnNetworkHelper().openUrlConnection(url, url.toString());
        return lastConnection;
      } catch (IOException ex) {
        throw new NetworkIOException(ex);
      }
    }

    @Override
    public void close(HttpsURLConnection connection, String connectionName) {
      AppDataManager.Companion.getInstance().preferApnNetworkHelper().requestCloseUrlConnection(connectionName);
      connection.disconnect();
    }
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  /**
   * Synchronized on the same lock as download, so the controller cannot be swapped in the middle
   * of a download.
   */
  public synchronized void setConnectionController(DefaultApnConnectionController connectionController) {
    this.connectionController = connectionController;
  }

  public static final int MAX_REDIRECTS = 5;

  /**
   * Sets the wait used after checkResponse forces a restart; the delayed resume in download always
   * waits a fixed 10 seconds instead.
   */
  public void setMilliseconds_until_next_retry(int downloadRetryMillis) {
    this.retryDelayMillis = downloadRetryMillis;
  }

  /**
   * Like cancel, this only sets status; during the resume path of download, WAITING ends the call
   * quietly.
   */
  public void setWaiting() {
    status = WAITING;
  }

}
