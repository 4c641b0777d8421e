/*
 * Keeps one location listener that feeds the best known position to native code. The private
 * constructor creates a Handler on the main looper, so startRefreshLocation and
 * stopRefreshLocation can be called from any thread while registration happens on the main thread.
 * Calls must run in this order: getInstance, then init (which stores the activity and
 * LocationManager and seeds mOldLoc), then start. Each update is compared with isBetterLocation,
 * and the winner is kept in mOldLoc and pushed through setLocation. A flag records that data
 * arrived, and updateRefreshingState reports it.
 */
package com.mivetia.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

public class AnI2dLocationManager implements LocationListener
{
    /**
     * Message codes for m_Handler, mapped to openGPSSearch and closeGPSSearch.
     */
    public static final int Handler_StartRefreshLocation = 0;
    public static final int Handler_StopRefreshLocation = 1;

    public static Criteria criteria;
    public static LocationManager mLocMgr;

    public static Activity mActivity;
    /**
     * Set at the end of init; openGPSSearch and closeGPSSearch do nothing before that.
     */
    public static boolean mInitialized= false;

    public static int mLocationState = 0;
    /**
     * Milliseconds after openGPSSearch before waitSearch ends the search.
     */
    private static final int WAIT_TIME = 8000;
    /**
     * 120000 ms, the age gap isBetterLocation treats as decisive.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    public static String Tag = "LocationMgr";
    public static String provider;

    private static long sStartTimer=0;
    private static long sCurTimer=0;


    /**
     * mOldLoc holds the best fix so far, seeded from the last known location in init; mLoc holds
     * the latest candidate.
     */
    public static Location mOldLoc;
    public static Location mLoc; //try to optimize location service.

    /**
     * Returned by the getters until setLocation overwrites them.
     */
    public static double mLongitude = 113.92954;
    public static double mLatitude = 22.54335;


    /**
     * sRefreshingLocation is true from openGPSSearch until closeGPSSearch; sGetLocationInfo
     * becomes true on each update and is cleared by start and stop.
     */
    public static boolean sRefreshingLocation = false;
    public static boolean sGetLocationInfo = false;

    /**
     * Clears the data flag before posting, so updateRefreshingState reports locating until a fresh
     * update arrives.
     */
    public static void startRefreshLocation() 
    {
        Log.d(Tag, "glm start!");
        sGetLocationInfo = false;
        Message ms = new Message();
        ms.what = Handler_StartRefreshLocation;
        m_Handler.sendMessage(ms);
    }


    public static void stopRefreshLocation()
    {
        Log.d(Tag, "");
        sGetLocationInfo = false;
        Message ms = new Message();
        ms.what = Handler_StopRefreshLocation;
        m_Handler.sendMessage(ms);
    }

    public static final int LOCATION_STATE_NONE = 0;
    public static final int LOCATION_STATE_LOCATING = 1;
    public static final int LOCATION_STATE_END_LOCATING = 2;
    public static final int LOCATION_STATE_FINISH_WITH_NEW_DATA = 3;
    public static final int LOCATION_STATE_FINISH_WITHOUT_NEW_DATA = 4;

    /**
     * Returns 3 once an update has arrived since the last start or stop, and 1 otherwise; no other
     * state value comes back.
     */
    public static int updateRefreshingState()
    {
        int state = LOCATION_STATE_LOCATING;
        if ( updateBestChoiceLocationState() )
        {
            state = LOCATION_STATE_FINISH_WITH_NEW_DATA;
        }
        else
        {
            state = LOCATION_STATE_LOCATING;
        }

        return state;
    }


    private static AnI2dLocationManager _instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances, and so two handlers.
     */
    public static synchronized AnI2dLocationManager getInstance()
    {
        if ( _instance == null )
            _instance = new AnI2dLocationManager();

        return _instance;
    }

    /**
     * requestLocationUpdates with a listener delivers on the calling thread's looper, so routing
     * through a main-looper handler gives the listener a looper and keeps its callbacks on the
     * main thread.
     */
    private AnI2dLocationManager()
    {
        m_Handler = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message message)
            {
                switch (message.what)
                {
                case Handler_StartRefreshLocation:
                    AnI2dLocationManager.getInstance().openGPSSearch();
                    break;
                case Handler_StopRefreshLocation:
                    AnI2dLocationManager.getInstance().closeGPSSearch();
                    break;
                }
            }
        };
    }

    public static void init(Activity ac)
    {
        mActivity = ac;

        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE) ;
        criteria.setAltitudeRequired(false) ;
        criteria.setBearingRequired(false) ;
        criteria.setCostAllowed(true) ;
        criteria.setPowerRequirement(Criteria.POWER_LOW) ;

        mLocMgr = (LocationManager)ac.getSystemService(Context.LOCATION_SERVICE);	  
        // Seeds the best fix from the last known location, which may be null.
        mOldLoc = AnI2dLocationManager.getLocation(ac);   

        mInitialized = true;
    }

    public void openGPSSearch()
    {
        if(mInitialized)
        {
            isNetworkOrGpsOpen();

            /////////////////
            //  use gps first
            /////////////////
            Log.d(Tag, "glm openGPS!");
            mLocMgr  = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            // Only one provider is registered: GPS when enabled, else network, with updates no
            // more often than every 1000 ms or 50 m. If neither is enabled, nothing is registered,
            // but the flag and timer below are still set.
            if (mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, this); 
            }
            else if (mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) //GPS_PROVIDER is slow
            {
                mLocMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 50, this);
            }

             // Start time that waitSearch measures against.
             sStartTimer = System.currentTimeMillis(); 
             sRefreshingLocation = true;
        }
    }

    public void closeGPSSearch()
    {
      if (mInitialized)
      {
        Log.d(Tag, "glm closeGPS!");
        mLocMgr.removeUpdates(this);      
        sRefreshingLocation = false;
      }
    }

    public static boolean isRefreshingLocation()
    {
        return sRefreshingLocation;
    }

    /**
     * Needs mLocMgr, so it only works after init or getLocation.
     */
    public static boolean isNetworkOrGpsOpen()
    {
        //net work or gps is open?
        return mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
        mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ;
    }
    
    public static void setLocation(double longitude, double latitude)
    {
        setLongitude(longitude);
        setLatitude(latitude);

        AnI2dActivity.nativeSetLocation(latitude, longitude);
    }
    
    public static boolean updateBestChoiceLocationState()
    {
        return sGetLocationInfo;
    }

    public static double getLongitude()
    {
        return mLongitude;
    }

    public static void setLongitude(double mLongitude)
    {
        AnI2dLocationManager.mLongitude = mLongitude;
    }

    public static double getLatitude()
    {
        return mLatitude;
    }
    
    public static void setLatitude(double mLatitude)
    {
        AnI2dLocationManager.mLatitude = mLatitude;
    }
    
    /**
     * Prefers the last GPS fix when GPS is enabled and falls back to network; returns null if
     * neither gives one. It also replaces the shared mLocMgr.
     */
    public static Location getLocation(Context context)
    {
        Location ret = null;

        mLocMgr  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            ret = mLocMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
 
        if (ret == null)
        {
            if ( mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
            {
                ret = mLocMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        
        return ret;
    }
    
    public void endSearch()
    {
        closeGPSSearch();
    }
    
    /**
     * Example: opened at time t and called at t plus 9000 ms, the gap of 9000 is at least 8000, so
     * the search closes; at t plus 5000 it keeps running.
     */
    public void waitSearch()
    {
        sCurTimer = System.currentTimeMillis(); 
        if (sCurTimer - sStartTimer >= WAIT_TIME)
        {
            endSearch();
        }
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
        // The candidate is the last known fix re-read through getLocation, GPS first and then
        // network.
        AnI2dLocationManager.mLoc = AnI2dLocationManager.getLocation(AnI2dLocationManager.mActivity);
        
        if (isBetterLocation(mLoc, mOldLoc))
        {
            mOldLoc = mLoc;
        }
        
        // mOldLoc can still be null when no provider has ever produced a fix, so nothing is
        // pushed.
        if (mOldLoc != null )
        {
            AnI2dLocationManager.setLocation(mOldLoc.getLongitude(), mOldLoc.getLatitude());
        }

        // Set even when no position was pushed.
        sGetLocationInfo = true;
    }


    @Override
    public void onProviderDisabled(String provider)
    {
    }
    
    
    @Override
    public void onProviderEnabled(String provider)
    {
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }


    /**
     * Returns true when there is no current fix. Otherwise a fix more than two minutes newer wins,
     * and one more than two minutes older loses. Within that window it wins when it is more
     * accurate, or newer and no less accurate, or newer, at most 200 m worse and from the same
     * provider. Example: 10 s newer, accuracy 300 against 50 gives a delta of 250, so it loses.
     */
    protected static boolean isBetterLocation(Location location,Location currentBestLocation)
    {
        // Determine whether one Location reading is better than the
        // current Location fix
        // @param location The new Location that you want to evaluate
        // @param currentBestLocation  The current Location fix,to which You want to compare the new one
        // @return the new Location is better than the current one

        if (currentBestLocation == null)
        {
            // A new location is always better than no location
            // 如果当前还没有位置信息，新的位置信息总是更好
            return true;
        }
        else if (location == null)
        {
            return false;
        }
       
        // Check whether the new location fix is newer or older
        // 检查新位置是否比现有的最佳位置新
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
       
        // If it's been more than two minutes since the current location,use the new location
        // If the new location is more than two minutes older,it must be worse
        // 如果新的位置比默认的位置信息至少超过了两分钟,那么返回(更好)true
        if (isSignificantlyNewer)
        {
            return true;
        }
        else if (isSignificantlyOlder)
        {
            // If the new location is more than two minute older,it must
            // be worse
            // 如果当前位置信息比已知的最好定位的位置信息大超过两分钟
            // 我们就认为新的位置信息比已知的位置信息差
            return false;
        }
       
        // Check whether the new location fix is more or less accurate
        // 检查新的Location信息的准确性
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
       
        // Check if the old and new location are from the same provider
        // 检查当前位置信息和默认位置信息的数据是否同一个provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
       
        // Determine location quality using a combination of timeliness and
        // accuracy
        // 确定(是否是)更好的位置信息  
        if (isMoreAccurate)
        {
            return true;
        }
        else if (isNewer && !isLessAccurate)
        {
            return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            return true;
        }
        return false;
    }
   
    // Checks whether two providers are the same
     private static boolean isSameProvider(String provider1,String provider2)
     {
         if (provider1 == null)
         {
             return provider2 == null;
         }
         return provider1.equals(provider2);
     }
     
     //////////////////////////////Dialog
     protected void openlocationDialog() 
     {
         AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
         builder.setMessage("");
         builder.setTitle("");

         builder.setPositiveButton("",
                 new android.content.DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                         openLocationSetting();
                         AnI2dActivity.exit2();
                     }

                 });

         builder.setNegativeButton("",
                 new android.content.DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) 
                     {
                         dialog.dismiss();
                     }

                 });

         builder.create().show();
     }

     protected void openLocationSetting()
     {
         Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
         mActivity.startActivity(intent);
     }
     
     /**
      * Created by the private constructor; it stays null until getInstance has run, which start
      * and stop need.
      */
     private static Handler m_Handler;
}
