/*
 * Application subclass that sets up the shared image loader singleton once per process, before the
 * Frontia base setup in super.onCreate runs, so any screen can load images through it.
 */
package com.pelvoto.bbbuy.app;

import android.content.Context;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BuyApp extends FrontiaApplication
{

    @Override
    public void onCreate()
    {
        initImageLoader(this);

        super.onCreate();
    }

    private void initImageLoader(Context context)
    {
        // Disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes and memory cache at one
        // eighth of the max heap (a 256 MB heap gives 32 MB); LIFO loads the most recently
        // requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.MAX_PRIORITY).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024)
                .memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8)).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

}
