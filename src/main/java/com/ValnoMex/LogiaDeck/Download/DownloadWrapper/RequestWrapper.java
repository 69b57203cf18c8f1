/*
 * Collects download settings once and turns them into a request for either back end:
 * createNativeRequest builds a system DownloadManager.Request, and createThinRequest builds a thin
 * DownloadRequest. Every setter except setAllowedNetworkTypes returns this for chaining. Headers
 * are kept as Pair<String, String> entries; they are copied one by one into the native request, or
 * handed to the thin request as the same list.
 */
package com.ValnoMex.LogiaDeck.Download.DownloadWrapper;

import android.net.Uri;
import android.util.Pair;

import com.ValnoMex.LogiaDeck.Download.ThinDownloadManager.DownloadRequest;

import java.io.File;
import java.util.ArrayList;

public class RequestWrapper {

    public Uri uri = null;
    public String destinationDirectory;
    public String destinationFileName;
    /**
     * Defaults to Wi-Fi plus mobile networks.
     */
    public int allowedNetworkTypes = android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE;
    public String mimeType;
    public boolean visibleInDownloadsUi = true;
    public int notificationVisibility = android.app.DownloadManager.Request.VISIBILITY_VISIBLE;
    /**
     * Raw list; addRequestHeader only ever adds Pair<String, String>, which the casts in
     * createNativeRequest rely on.
     */
    public ArrayList headers = new ArrayList();

    public RequestWrapper(Uri uri){
        this.uri = uri;
    }

    public android.app.DownloadManager.Request createNativeRequest(boolean allowedOverRoaming){
        android.app.DownloadManager.Request nativeRequest = new android.app.DownloadManager.Request(this.uri);
        nativeRequest.setAllowedNetworkTypes(this.allowedNetworkTypes);

        // Both directory and name must be set to get a public external destination; otherwise the
        // system manager keeps its default location.
        if (this.destinationDirectory != null && this.destinationFileName != null) {
            nativeRequest.setDestinationInExternalPublicDir(this.destinationDirectory, this.destinationFileName);
        }
        nativeRequest.setMimeType(this.mimeType);
        nativeRequest.setVisibleInDownloadsUi(this.visibleInDownloadsUi);
        nativeRequest.setNotificationVisibility(this.notificationVisibility);
        nativeRequest.setAllowedOverRoaming(allowedOverRoaming);

        for(int i=0; i<this.headers.size(); i++){
            nativeRequest.addRequestHeader(((Pair<String, String>) this.headers.get(i)).first, ((Pair<String, String>) this.headers.get(i)).second);
        }

        return nativeRequest;
    }

    public DownloadRequest createThinRequest() {
        DownloadRequest thinRequest = new DownloadRequest(this.uri);
        thinRequest.setAllowedNetworks(this.allowedNetworkTypes);

        // DownloadRequest.setDestinationURI resolves the name under the app storage directory, so
        // only a file name is passed here.
        if (this.destinationFileName != null )
            thinRequest.setDestinationURI(this.destinationFileName);
        else {
            String lastSegment = this.uri.getLastPathSegment();
            thinRequest.setDestinationURI(lastSegment == null ? null : new File(lastSegment).getName());
        }


        thinRequest.setMimeType(mimeType);
        thinRequest.setVisibleInDownloadsUi(this.visibleInDownloadsUi);
        thinRequest.setNotificationVisibility(this.notificationVisibility);
        // The same list object is handed over, so headers added to this wrapper afterwards also
        // reach the thin request.
        thinRequest.setHeaders(this.headers);

        return thinRequest;
    }

    public void setAllowedNetworkTypes(int allowedNetworkTypes) {
        this.allowedNetworkTypes = allowedNetworkTypes;
    }

    public RequestWrapper setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public RequestWrapper setNotificationVisibility(int notificationVisibility) {
        this.notificationVisibility = notificationVisibility;
        return this;
    }

    public RequestWrapper setVisibleInDownloadsUi(boolean visibleInDownloadsUi) {
        this.visibleInDownloadsUi = visibleInDownloadsUi;
        return this;
    }

    public RequestWrapper addRequestHeader(String header, String value){
        Pair<String, String> pair = new Pair<>(header, value);
        this.headers.add(pair);
        return this;
    }
}
