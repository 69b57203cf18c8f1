package com.welsavel.ignite.network;

import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.Networking.NetworkHelper;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens download connections on the device's default network (the normal network helper), never
 * on the carrier APN, for downloads that must not use the carrier's data bucket.
 */
public class DefaultApnConnectionController implements Downloader.ConnectionController {

    private NetworkHelper helper() {
        return AppDataManager.Companion.getInstance().getNormalNetworkHelper();
    }

    @Override
    public HttpsURLConnection open(URL url) throws Downloader.NetworkIOException {
        try {
            HttpsURLConnection connection = helper().openUrlConnection(url, url.toString());
            if (connection == null) {
                throw new IOException("no connection to " + url);
            }
            return connection;
        } catch (IOException e) {
            throw new Downloader.NetworkIOException(e);
        }
    }

    @Override
    public void close(HttpsURLConnection connection, String sourceURL) {
        helper().requestCloseUrlConnection(sourceURL);
        connection.disconnect();
    }
}
