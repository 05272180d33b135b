package app.adapters;

// Holds the "notes download finished" flag and notifies a listener whenever it is set.
public class DownloadState {
    public OnDownloadChangeListener listener;
    public boolean downloadFinished = true;

    /**
     * The listener is called on every set, even when the value does not change.
     */
    public void setDownloadFinished(boolean downloadFinished) {
        this.downloadFinished = downloadFinished;
        if (listener!= null)
            listener.onDownloadChanged();
    }

    public interface OnDownloadChangeListener{
        void onDownloadChanged();
    }
}
