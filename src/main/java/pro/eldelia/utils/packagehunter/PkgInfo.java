package pro.eldelia.utils.packagehunter;

/**
 * One installed app as the app list shows it.
 */
public class PkgInfo {
    public String appName;
    public String packageName;
    public int versionCode;
    public String versionName;
    public long lastUpdateTime;
    public long firstInstallTime;
}
