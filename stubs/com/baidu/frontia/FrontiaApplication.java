/*
 * Stand-in for the Application base class of Baidu's push and share SDK (Frontia), which is not
 * served by any public registry. It is a plain android.app.Application so that the app's
 * Application (BuyApp) can run; it initialises no push or share service.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
