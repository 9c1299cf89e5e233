/*
 * Looks up the icons of installed packages through the package manager, and uses a system help
 * icon when a package cannot be found.
 */
package pro.eldelia.utils.packagehunter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class PackageHunter {

    public final PackageManager packageManager;
    public final Context context;

    public PackageHunter(Context context) {
        packageManager = context.getPackageManager();
        this.context = context;
    }

    public Drawable getIconForPkg(String packageName) {
        Drawable appIcon;
        try {
            appIcon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageHunter", "Error", e);
            appIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_help, context.getTheme());
        }
        return appIcon;
    }

}
