// Stand-in for LitePal's org.litepal.LitePalApplication (not served here): a plain Application for the
// app's CleanOdApplication to extend. The app calls nothing of LitePal's database API.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
}
