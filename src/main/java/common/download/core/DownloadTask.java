package common.download.core;

/** One file being downloaded; progress is in percent. */
public class DownloadTask {
    private final String url;
    private float progress;

    public DownloadTask(String url) { this.url = url; }

    public String getUrl() { return url; }

    public float getProgress() { return progress; }

    public void setProgress(float progress) { this.progress = progress; }
}
