/*
 * Debug helpers whose logging methods mostly have empty bodies, so Print, PrintD, PrintPT,
 * memeryUsed and PrintError(String) produce no output. Only PrintError(Exception) and
 * printConfig's catch print stack traces. The remaining methods report heap and native memory
 * figures and the current time, and provide a single stopwatch kept in nLastTime.
 */
package com.mt.tools;

import android.graphics.Bitmap;
import android.os.Debug;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MTDebug {
  
  /**
   * Start time shared by every caller of startCount and stopCount, so overlapping timings
   * overwrite each other.
   */
  private  static long nLastTime = 0;
  public final static  String mLogPath = "/sdcard/MTGIF/test.log";
  
  private  static final boolean IS_DEBUG_LOG = false;
  private  static final boolean IS_DEBUG_LOG_FILE = false;
  
  public static boolean createLogFile()
  {
    return true;
  }
  
  public static void PrintError(Exception e) {
	  e.printStackTrace();
  }
  
  public static void Print(String strTag,String strMsg) {
  }

  public static void Print(String strMsg) {
	    Print("log",strMsg);
	  }
  
  public static void PrintPT(String strMsg) {
	    Print("log",strMsg);
	  }
  
  public static void memeryUsed(String strTag,String strMsg)
  {
   }
  
  public static void memeryUsed(String strMsg)
  {
	  memeryUsed("log",strMsg);
  }
  
  /**
   * Divides byte counts by 1048576 to get MiB and formats them with three decimals. "used" is Java
   * heap total minus free, and "totalUsed" adds the native heap, so 64 MiB total, 16 MiB free and
   * 10 MiB native give used=48.000 and totalUsed=58.000.
   */
  public static String getMemState()
  {
	  	double maxMem = 0;
	    double allocatedMem = 0;
	    double freeMem = 0;
	    double nativeHeap = 0;
	    double allMem =0;

		// 计算已分配内存
		allocatedMem = Runtime.getRuntime().totalMemory() / (1024.0 * 1024.0);
	
		// 计算可用内存
		freeMem = Runtime.getRuntime().freeMemory() / (1024.0 * 1024.0);

		// 计算最大内存
		maxMem = Runtime.getRuntime().maxMemory() / (1024.0 * 1024.0);
		
	    // 计算外部内存
		nativeHeap = Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0;
		
		DecimalFormat dFormat = new DecimalFormat("0.000");
		
		return "[Memery State] [used]=" + dFormat.format(allocatedMem - freeMem) + "[exernalMem]=" + dFormat.format(nativeHeap) + " [totalUsed]=" + dFormat.format(allocatedMem - freeMem + nativeHeap) + " [maxMem]=" + dFormat.format(maxMem);		
  }


  
  public static void startCount()
  {
    nLastTime = System.currentTimeMillis();
  }
  
  
  /**
   * Computes the time elapsed since startCount but reports nothing and always returns true;
   * without an earlier startCount the difference is measured from 0, the epoch.
   */
  public static boolean stopCount(String strTag)
  {
	  long	nNowTime = System.currentTimeMillis();
	  long nTime = nNowTime - nLastTime;

	  return true;
  }
  
  public static boolean stopCount(String strTag,String strMsg)
  {
    long	nNowTime = System.currentTimeMillis();
    long nTime = nNowTime - nLastTime;
    return true;
  }
  
  /**
   * Reports only ARGB_8888 and RGB_565 through the empty Print; a null bitmap throws
   * NullPointerException, which is caught and printed.
   */
  public static void printConfig(Bitmap bitmap,String strTag)
  {
	try { 
		  if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
			  Print("["+strTag+"] printConfig=ARGB_8888");
		  } else if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
			  Print("["+strTag+"] printConfig=RGB_565");
		  }
	} catch (Exception e) {
		e.printStackTrace();
	}

    return ;
  }

  /**
   * Integer division truncates, so a limit of 200,000,000 bytes gives "190".
   */
  public static String getMaxMem() {
	  long maxMemory = Runtime.getRuntime().maxMemory();
	  return "" + maxMemory / (1024 * 1024);
  }
  
  public static String getCurrentDate() {
	  // Two-digit year and 24-hour clock, in the default locale and time zone.
	  SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss");
	  Date curDate = new Date(System.currentTimeMillis());
	  String date = formatter.format(curDate);
	  return date;
  }
  
  public static void PrintD(String strTag,String strMsg) {
	  Print(strTag,strMsg);
  }
  
  public static void PrintError(String strMsg)
  {
  }
  
  public static void printAvilableMemery2(String strMsg)
  {
	  Print("log",strMsg);
  }

}
