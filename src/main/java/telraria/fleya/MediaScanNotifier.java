package telraria.fleya;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * A class to notify the media scanner that a new media file has finished writing out
 *
 */
class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient
{
    private MediaScannerConnection connection;
    private String mediaPath;
    private String mimeType;

    /**
     * Construction only prepares the connection. Nothing is scanned until connect() is called.
     */
    MediaScanNotifier(Context appContext, String imagePath, String mimeType)
    {
        this.mediaPath = imagePath;
        this.mimeType = mimeType;
        connection = new MediaScannerConnection(appContext, this);
    }

    void connect()
    {
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected()
    {
        // The connection is closed as soon as the one file is submitted, so each notifier serves a
        // single file.
        connection.scanFile(mediaPath, mimeType);
        connection.disconnect();
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        // We don't need to do anything here, but the interface requires the presence of this method
    }
}
