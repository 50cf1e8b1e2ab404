/*
 * Static helpers for an Android image app. They list image files by extension on storage and in
 * assets, ask the media scanner to index files, read device and package info, convert bytes and
 * numbers, and prepare preview bitmaps. getPhotoPath combines getRecentFileList, getFileList,
 * getImageFile and getFileModifyTime to find a photo modified in the last few seconds under
 * /sdcard/DCIM. getSDPic3 queries MediaStore and feeds each image path into a DirNumName, which
 * groups the paths into ListFolderPic entries in a caller-owned list and then drops /sdcard
 * folders that also appear under /mnt. Most methods catch exceptions, report them through
 * MTDebug.PrintError and return a default such as null, 0, -1 or an empty value.
 */
package com.mt.mtgif;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.mt.image.ImageProcess;
import com.mt.operate.ListFolderPic;
import com.mt.tools.MTDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class MyPro 
{

//--------------byte[] getBytesFromAssets(String FileName,Context context)
	public static byte[] getBytesFromAssets(String FileName,Context context) 
	{
		byte[] buffer=null;
		InputStream input=null;
		try 
		{
			input=context.getResources().getAssets().open(FileName);
			// The buffer is sized from available() and filled by a single read call; if opening
			// the asset throws, buffer stays null and null is returned.
			buffer=new byte[input.available()];
			input.read(buffer);
		}
		catch(Exception e) {MTDebug.PrintError(e);}
		return buffer;
	}	

//-------------List<String> getSD()
	public static List<String> getSD()
	{
		List<String> FILELIST=new ArrayList<String>();
		try 
		{
		    File f = new File("/sdcard/"); 
		    // Only the direct children of /sdcard are checked, with no recursion, so a directory
		    // whose name ends in an image extension is also listed; if listFiles returns null, the
		    // loop throws and the caught exception leaves the list empty.
		    File[] files=f.listFiles();         
		    for(int i=0;i<files.length;i++)
		    {
		        File file = files[i];
		        if(getImageFile(file.getPath()))
		        {
		        	FILELIST.add(file.getPath());
		        }
		    }            
        }
		catch(Exception e) {MTDebug.PrintError(e);}
		return FILELIST;
	}

//-----------------Vector<String> getFile(String path)
	public static Vector<String> getFile(String path)
	{
		Vector<String> FILELIST=new Vector<String>();
		try 
		{
		    File f = new File(path); 
		    File[] files=f.listFiles();         
		    // Same single-level scan as getSD but for any path; an unreadable or missing path
		    // gives a null array, the exception is caught and an empty Vector is returned.
		    for(int i=0;i<files.length;i++)
		    {
		        File file = files[i];
		        if(getImageFile(file.getPath()))
		        {
		        	FILELIST.add(file.getPath());
		        }
		    }            
        }
		catch(Exception e) {MTDebug.PrintError(e);}
		return FILELIST;
	}
	
//------------String[] getAssertsFile(String path,AssetManager am)//扫描assert目录下的某个子目录
	public static String[] getAssertsFile(String path,AssetManager am)
	{
		String[] files=null;
		try {
			files=am.list(path);
			for(int i=0;i<files.length;i++)
			{
				// Each entry becomes path + "/" + name, so with path "pics" the entry "a.png"
				// becomes "pics/a.png", ready for AssetManager.open or getBytesFromAssets; if list
				// throws IOException, null is returned.
				files[i]=path+"/"+files[i];
			}
		} 
		catch (IOException e) 
		{
			MTDebug.PrintError(e);
		}
		return files;
	}
	
//------------boolean getImageFile(String s)
	 public static boolean getImageFile(String s)
	 {
		 boolean bool=false;
		 try 
		 {
		      // Takes the text after the last dot, lowercased, so "A.JPG" gives "jpg"; with no
		      // dot, lastIndexOf gives -1 and the whole string is compared, so a bare "png" also
		      // matches; a null s throws, is caught and yields false.
		      String y = s.substring(s.lastIndexOf(".")+1,s.length()).toLowerCase(); //xxx.jpg
		      if(y.equals("jpg")||y.equals("gif")||y.equals("png")||y.equals("jpeg")||y.equals("bmp"))
		      {
		    	  bool=true;
		      }
	     }
		 catch(Exception e) {MTDebug.PrintError(e);}
		 return bool;
     }

//---------------int MessageBox(String InputStringMessage,Context context)
	public static int MessageBox(String InputStringMessage,Context context)
	{

		return 0;
	}
	
//--------------int MessageBox(String Title,String InputStringMessage,Context context)
	public static int MessageBox(String Title,String InputStringMessage,Context context)
	{

		return 0;
	}

//------------int toAngle(float radian)
	public static int toAngle(float radian) 
	{
		// Converts radians to degrees and truncates toward zero: 1.5708 * 360 / 6.2831852 is about
		// 90.0002, giving 90.
		int result = (int) (radian * 360 / (2 * 3.1415926));
		return result;
	}
	
//------------int arraycopy......
	/** 
	   * 数组复制 
	   * @param src    是被复制的数组名 ;    
	   * @param srcPos  是开始的段 ;如0为第1个   ;
	   * @param dest    是复制到的数组名 ;
	   * @param isLength    是从开始到结束的字节长度, ;如，copy10个，写10   ;
	   * @return    -1为错误!  其它就返回长度!      
	   */  
	public static int arraycopy(byte []src,int srcPos, byte []dest,int isLength)
	{ 
		int result=-1;
		try 
		{
			// Bounds check on the source only: with src.length 10 and srcPos 6, isLength 4 copies
			// (10 >= 10) but isLength 5 returns -1; a dest that is too short makes
			// System.arraycopy throw, which is caught and also returns -1.
			if(src.length>=srcPos+isLength)//不能大于等于！0开始的！
			{
				System.arraycopy(src, srcPos, dest, 0, isLength);
				result=isLength;
			}
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;
	} 
	
	/** 
	   * 数组复制 
	   * @param src    是被复制的数组名 ;    
	   * @param srcPos  是开始的段 ;如0为第1个   ;
	   * @param dest    是复制到的数组名 ;
	   * @param isLength    是从开始到结束的字节长度, ;如，copy10个，写10   ;
	   * @param Destpos    是复制到的byte位置, ;如，dest的第5个字节开始的,写5;0为第一个! 0<=Destpos   ;
	   * @return    -1为错误!  其它就返回长度!      
	   */  
	public static int arraycopy(byte []src,int srcPos, byte []dest,int Destpos,int isLength)
	{ 
		int result=-1;
		try 
		{
			// Both ranges must fit: src.length >= srcPos + isLength and dest.length >= Destpos +
			// isLength; negative arguments pass this test but make System.arraycopy throw, so the
			// caught exception leaves -1.
			if((src.length>=srcPos+isLength)&&(dest.length>=Destpos+isLength))//不能大于等于！0开始的！
			{
				System.arraycopy(src, srcPos, dest, Destpos, isLength);
				result=isLength;
			}
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;
	} 

//--------------int bytesToInt(byte[] b)
	public static int bytesToInt(byte[] b) 
	{  
		int rint=0;
		try
		{
			// Little-endian decode of b[0..3]; each byte is masked after shifting because Java
			// bytes are signed, so (byte)0xFF would otherwise sign-extend to -1. For
			// {0x01,0x02,0x00,0x00} the result is 0x0201 = 513; an array shorter than 4 throws and
			// 0 is returned.
			rint = (b[0] & 0xff) |  // (低)
					((b[1]<<8) & 0xff00) | // (中低)
					((b[2]<<16)& 0xff0000) |  // (中高)
					((b[3]<<24)& 0xff000000);  // (高)
		}
		catch (Exception e) {MTDebug.PrintError(e);}
        return rint;  
	}
	
//--------------int stringToInt(String str) 
	public static int stringToInt(String  str)
	{  
		int result=0;
		try 
		{
			// Any null, empty or non-numeric text such as "12a" throws NumberFormatException,
			// which is caught, so 0 is returned; callers cannot tell a failure apart from a real
			// "0".
			result=Integer.valueOf(str);
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;  
	}	
	
//--------------allScan(Context activity)
	public static void allScan(Context activity)
	{
		try 
		{
			MTDebug.Print("___________________allScan  lastTime="+System.currentTimeMillis());
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
	}
	
//--------------fileScan(String filePath,Context activity)
	public static void fileScan(String filePath,Context activity)
	{
		try 
		{
			String path = "file://" + filePath;
			Uri uri = Uri.parse(path);
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
	}
	
 //-----------folderScan(String directoryPath,Context activity) 
     public static void folderScan(String directoryPath,Context activity)
     {
         File file = new File(directoryPath);  
         // Recursive walk: regular files whose names contain ".jpg" or ".png" anywhere,
         // case-sensitive, are passed to fileScan; every other entry is recursed into and ends at
         // once if it is not a directory.
         if(file.isDirectory()) 
         {
             File[] fileArr = file.listFiles();  
             // listFiles returns null for an unreadable directory, which is skipped.
             if(fileArr == null)
             {
                 return;
             }
             MTDebug.Print("____folderScan array num=" + fileArr.length+" name="+directoryPath );
             for (int i = 0; i < fileArr.length; i++) 
             {  
                 File subFile = fileArr[i];  
                 if(subFile.isFile()) 
                 {  
                     String name = subFile.getName();  
                     if(name.contains(".jpg") || name.contains(".png")) 
                     {  
                    	 fileScan(subFile.getAbsolutePath(), activity);
                     }  
                 } 
                 else
                 {  
                	 folderScan(subFile.getAbsolutePath(), activity);  
                 }  
             }  
         }  
     } 

	
//----------------String getProductModel()
	public static String getProductModel( )
	{
		String result="";
		try 
		{
			result=android.os.Build.MODEL;// 手机型号
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;
	}
	
//----------------String getSDKVersion()
	public static String  getSDKVersion()
	{
		String result="";
		try 
		{
			// Build.VERSION.SDK is the API level as a string such as "8"; PreviewBigPic200 parses
			// it with Integer.valueOf.
			result= android.os.Build.VERSION.SDK;
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;
	}
	
//---------------String getReleaseVersion()
	public static String getReleaseVersion()
	{
		String result="";
		try 
		{
			result= android.os.Build.VERSION.RELEASE;
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;
	}
	
	//----------------getPackageName(Context context)
		public static String getPackageName(Context context) 
		{
			String PackageName_str = "";
	        PackageManager manager = context.getPackageManager(); 
	        PackageInfo info=null;
			try 
			{
				// Looks up this app's own package with flags 0; on NameNotFoundException the
				// initial empty string is returned.
				info= manager.getPackageInfo(context.getPackageName(), 0);
				PackageName_str=info.packageName;
			} 
			catch (NameNotFoundException e) {MTDebug.PrintError(e);}
	        return PackageName_str;
		}	
	
//-----------getVersionCode(Context context)//版本号
	public static int getVersionCode(Context context) 
	{
		int versioncode=0;
        PackageManager manager = context.getPackageManager(); 
        PackageInfo info=null;
		try 
		{
			info = manager.getPackageInfo(context.getPackageName(), 0);
			// Returns 0 when the package lookup fails.
			versioncode=info.versionCode;
		} 
		catch (NameNotFoundException e) {MTDebug.PrintError(e);}
        return versioncode; 
	}
	
//-----------getVersionName(Context context)//版本名
	public static String  getVersionName(Context context)
	{
		String VersionName="";
        PackageManager manager = context.getPackageManager(); 
        PackageInfo info=null;
		try 
		{
			info = manager.getPackageInfo(context.getPackageName(), 0);
			// Returns "" when the package lookup fails.
			VersionName=info.versionName;
		} 
		catch (NameNotFoundException e) {MTDebug.PrintError(e);}
        return VersionName; 
	}	
	
//------------getPhotoPath()
	public static  String getPhotoPath()  
	{
		String topPath="";
		try 
		{
			long cur=System.currentTimeMillis();
			List<String> list=new ArrayList<String>();
			File f=new File("/sdcard/DCIM");
			if(!f.exists())
			{
				return "";
			}
			// A depth of 2 scans DCIM itself and, through getFileList, one level of its recently
			// modified subfolders.
			getRecentFileList(list, f, 2);
			long n=0;
			// Keeps the path with the largest lastModified value; on ties the first one found
			// stays, because the comparison is strict.
			for(int i=0;i<list.size();i++)
			{
				long tmp=getFileModifyTime(list.get(i));
				if(n<tmp)
				{
					n=tmp;
					topPath=list.get(i);
				}
			}
			MTDebug.Print("new Pic="+topPath);
			MTDebug.Print("cur="+cur+"  n="+n);
			long cha=cur-n;
			MTDebug.Print("cha="+cha);
			MTDebug.Print("used time="+(System.currentTimeMillis()-cur));
			// The newest image counts as a new photo only if it was modified less than 5000 ms
			// before the method started: with cur = 100000 and n = 97000, cha = 3000 and the path
			// is returned. An empty list leaves n at 0, so cha is huge and "" is returned.
			if(cha<5000)
			{
				return topPath;
			}
			else
			{
				return "";
			}
		}
		catch(Exception e) {MTDebug.PrintError(e);}
		return "";
	}
	
//-------------String toDate(long lo)
	public static String toDate(long lo)
	{
		String result="";
		try
		{
	         // hh is the 12-hour clock and the pattern has no AM/PM marker, so 0 ms in a UTC zone
	         // formats as "01/01/1970 12:00:00.000".
	         DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		     Calendar calendar = Calendar.getInstance();
	         calendar.setTimeInMillis(lo);
	         result = formatter.format(calendar.getTime());
		}
		catch (Exception e) {MTDebug.PrintError(e);}
		return result;
	}

	//--------------void getFileList(List<String> list ,File dir, int deep)
		public static void getFileList(List<String> list ,File dir, int deep)
		{  
			try
			{
		        File[] files = dir.listFiles();  
				// Directories whose names start with '.' are skipped; a File with an empty name,
				// such as "/", makes charAt throw, which is caught.
				if(dir.getName().charAt(0)=='.')
					return ;
		        // deep is the number of directory levels still allowed: deep 1 lists only dir's
		        // own images, and deep 2 also lists images one subfolder down, because the
		        // recursive call receives the already decremented value.
		        if(--deep<0)  
		        {  
		            return ;  
		        }  
		        for(File file : files)  
		        { 
		            if(file.isFile())  
		            {  
		            	if(MyPro.getImageFile(file.getPath()))
		            	{
		            		list.add(file.getPath());
		            	}
		            }  
		            else if(file.isDirectory())  
		            {  
		                getFileList(list ,file, deep);  
		            }  
		        }
			}
			catch (Exception e) {MTDebug.PrintError(e);}
		}  
	    
//--------------void getRecentFileList(List<String> list ,File dir, int deep)
		public static void getRecentFileList(List<String> list ,File dir, int deep)
		{  
			try{
				long cur=System.currentTimeMillis();
				
		        // listFiles runs before the hidden-name and depth checks; a null result makes the
		        // for loop throw, and the catch ends the scan with whatever was already added.
		        File[] files = dir.listFiles();  

				if(dir.getName().charAt(0)=='.')
					return ;
		        if(--deep<0)  
		        {  
		            return ;  
		        }  
		        for(File file : files)  
		        { 
		            if(file.isFile())  
		            {  
		            	if(MyPro.getImageFile(file.getPath()))
		            	{
		            		// Files in this directory are kept only if modified within the last
		            		// 50000 ms of cur.
		            		if(getFileModifyTime(file.getPath())+50000>cur)
		            			list.add(file.getPath());
		            	}
		            }  
		            else if(file.isDirectory())  
		            {  
		            	// A subdirectory counts as recent by its own lastModified time; once it
		            	// passes, getFileList adds all of its images without any time filter.
		            	if(getFileModifyTime(file.getPath())+50000>cur)
		            		getFileList(list ,file, deep);  
		            }  
		        }
			}
			catch (Exception e){MTDebug.PrintError(e);}
		}	
		
//-------------getFileModifyTime
	public static long getFileModifyTime(String path)
	{
		long result=0;
		try 
		{
			File file=new File( path);
			// File.lastModified returns 0 for a missing file, so such paths sort as oldest in
			// getPhotoPath.
			result=file.lastModified();
		} 
		catch (Exception e){MTDebug.PrintError(e);}
		return result;
	}
	
//-------------boolean releaseBitmap(Bitmap bitmap)
	public static boolean  releaseBitmap(Bitmap bitmap)
	{
		boolean isok=false;
		try 
		{
			// Recycles only a non-null bitmap that is not already recycled, so calling this twice
			// on the same bitmap is harmless.
			if ((bitmap != null) &&!bitmap.isRecycled())
			{
				bitmap.recycle();
			}			
		} 
		catch (Exception e) {MTDebug.PrintError(e);}
		return isok;
	}

//-----------float getFloatValue(float f,int Decimal)
		//Decimal:小数位数
		public static float getFloatValue(float f,int Decimal)
		{
			float ff=f;
			try 
			{
				// new BigDecimal(float) holds the exact binary value of f, and HALF_UP rounds that
				// value: 1.25f with Decimal 1 gives 1.3. A negative Decimal rounds to tens,
				// hundreds and so on.
				BigDecimal b   =   new   BigDecimal(f);  
				 ff   =   b.setScale( Decimal,   BigDecimal.ROUND_HALF_UP).floatValue();  
			} catch (Exception e){MTDebug.PrintError(e);}
			return ff;
		}
		
//-----------double getDoubleValue(double d,int Decimal)
	//Decimal:小数位数
		public static double getDoubleValue(double d,int Decimal)
		{
			double dd=d;
			return dd;
		}

//----------boolean isFloatEquals0(float f)
	public static boolean  isFloatEquals0(float f)
	{
		// Treats values within plus or minus 0.000001, bounds included, as zero.
		return (f>=-0.000001f&&f<=0.000001f);
	}	
	
//-------------long readSDCard()
		public static long readSDCard()
		{
			long SDsize=-1;
			try 
			{
				String state = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(state))
				{
					File sdcardDir = Environment.getExternalStorageDirectory();
					StatFs sf = new StatFs(sdcardDir.getPath());
					long blockSize = sf.getBlockSize();
					long blockCount = sf.getBlockCount();
					long availCount = sf.getAvailableBlocks();
					// Returns total capacity in KB, not free space: a block size of 4096 and
					// 1,000,000 blocks give 4,000,000. Free space is only logged. The result is -1
					// when storage is not mounted or StatFs throws.
					SDsize=blockSize * blockCount / 1024;
					MTDebug.Print("block大小:"+ blockSize+",block数目:"+blockCount+",总大小:"+blockSize * blockCount / 1024+"KB");
					MTDebug.Print("可用的block数目：:"+ availCount+",剩余空间:"+availCount*blockSize/1024+"KB");
				}
			}
			catch (Exception e) 
			{
				MTDebug.Print("SD卡不可用");
				MTDebug.PrintError(e);
			} 
			return SDsize;
		}
	
//----------void readSystem()
		public static void readSystem()
		{			
			// Logs total and available space of the system partition only; unlike readSDCard it
			// has no try block, so a StatFs failure reaches the caller.
			File root = Environment.getRootDirectory();
			StatFs sf = new StatFs(root.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			MTDebug.Print("block大小:"+ blockSize+",block数目:"+blockCount+",总大小:"+blockSize * blockCount / 1024+"KB");
			MTDebug.Print("可用的block数目：:"+ availCount+",可用大小:"+availCount*blockSize/1024+"KB");
		}

//------------boolean isSDCardCanUse()		
		//空间是否可用
		public static boolean isSDCardCanUse()
		{
			// True when total external storage is at least 10240 KB (10 MB); an unmounted card
			// gives -1 and so false.
			return readSDCard()>=10*1024;
		}
		
//-----------boolean closeSelf()
		public static boolean closeSelf()
		{
			// Kills the current process by its own pid.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		
//-------------int getIntData(byte[] data,int postion)
		public static int getIntData(byte[] data,int postion)
		{
			int result=0;
			try
			{
				// Little-endian read of four bytes starting at postion, with the same sign masking
				// as bytesToInt; the increments change only the local copy, and an offset with
				// fewer than four bytes left throws and yields 0.
				result =(data[postion++] & 0xff) |  // (低)
						((data[postion++]<<8) & 0xff00) | // (中低)
						((data[postion++]<<16)& 0xff0000) |  // (中高)
						((data[postion++]<<24)& 0xff000000);  // (高)
			}
			catch (Exception e) {MTDebug.PrintError(e);}
	        return result;  
		}
		

		 public static ArrayList<ListFolderPic> getSDPic3(ContentResolver contentresolver)
			{  
				// The MediaStore query is bracketed by MTDebug.startCount and stopCount, tagged
				// "TEMP" and "getSDPic".
				MTDebug.startCount();
				ArrayList<ListFolderPic> imageList = new ArrayList<ListFolderPic>();
				
				getImageFolder3(contentresolver,imageList);
				MTDebug.stopCount("TEMP", "getSDPic");

				return imageList;  
			}

		 private static boolean getImageFolder3(ContentResolver contentresolver,List<ListFolderPic> imageList)
			{    
			     boolean result=true;
			     try 
			     {
			    	 // Queries every column of external images, sorted by DATE_ADDED ascending, so
			    	 // older images are visited first.
			    	 Cursor cursor = 
			    			 MediaStore.Images.Media.query(contentresolver,
			    					 MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			    					 null, 
			    					 null, 
			    					 null, 
			    					 MediaStore.Images.Media.DATE_ADDED);    // 按加入时间升序排列
			         if (cursor == null)
			         {    
			              // A null cursor is the only case that returns false; exceptions are
			              // caught and still return true.
			              return false;    
			         }    
			         DirNumName tmp= new DirNumName(imageList) ;
			         try
			         {
			         if (cursor.moveToFirst())
			         {    
			              do 
			              {    
			                  // The path is read from column index 1 of the full projection, while
			                  // the MIME type is found by column name.
			                  String fullPath = cursor.getString(1);    
			                  String ex=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			                  // Rows with a null MIME type, JPEG, PNG or BMP are grouped; GIF and
			                  // other types are skipped.
			                  if(ex==null||ex.equals("image/jpeg")||ex.equals("image/png")||ex.equals("image/x-ms-bmp"))
			                  {
			                	  
				                  tmp.addFolderDir(fullPath);  
			                  }
			              } while (cursor.moveToNext());    
			              for(int i=0;i<tmp.mFolderList.size();i++)
			              {
			            	    // addFolderDir inserts each image at the front, and rows arrive
			            	    // oldest first, so index 0 holds the most recently added image,
			            	    // which becomes the folder's cover; every folder has at least one
			            	    // image, so get(0) is always valid.
			            	    tmp.mFolderList.get(i).mFirstPic=tmp.mFolderList.get(i).mImageList.get(0);
			              }
			              // Deduplication runs only after all folders are built, because it
			              // compares every /sdcard path against its /mnt counterpart.
			              tmp.folderFilterALL();
			         }
			         }    
			         finally
			         {
			              // The inner finally closes the cursor even when a row throws; the outer
			              // catch then logs the error.
			              cursor.close();
			         }
			     }
			     catch (Exception e) {MTDebug.PrintError(e);} 
			     return result;    
			}

		  private static void closeStream(InputStream is)
			{
				// Close failures are logged and ignored, so callers go on to the next decode.
				try { is.close(); } catch (IOException e) {MTDebug.PrintError(e);}
			}

		  public static  Bitmap PreviewBigPic200(String path)
			{
		 		Bitmap resultBitmap = null;
		 		File file = new File( path);
		 		try
		 		{
					if (file.exists()) 
					{
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// First pass reads only the dimensions; no pixel memory is allocated.
						opt.inJustDecodeBounds = true;
						InputStream is = new FileInputStream(file);
						BitmapFactory.decodeStream(is,null, opt);
						closeStream(is);
						int w=opt.outWidth;
						int h=opt.outHeight;
						int simpleSize=1;
						// Halves the dimensions until both are below 200, doubling the sample size
						// each time: 1600x1200 goes 800x600, 400x300, 200x150, 100x75, giving
						// inSampleSize 16.
						while(true)
						{
							if(w<200&&h<200)
							{
								break;
							}
							w=w/2;
							h=h/2;
							simpleSize=simpleSize*2;
						}
						opt = new BitmapFactory.Options();
						opt.inSampleSize = simpleSize;//
						opt.inJustDecodeBounds = false;
						opt.inDither = false;
						// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
						opt.inPreferredConfig = Bitmap.Config.RGB_565; 
						is = new FileInputStream(file);
						resultBitmap = BitmapFactory.decodeStream(is,null, opt);
						closeStream(is);
						String orit="1";
						// An orientation is read only on API level 5 or higher; otherwise "1"
						// means no change. A value that stringToInt cannot parse becomes 0,
						// matches no case and leaves the bitmap as decoded.
						if(Integer.valueOf(Build.VERSION.SDK) >= 5)//
						{
							orit=ImageProcess.getJpgOritation(path);
						}
						// 按JPG方向值校正图片
						switch(stringToInt(orit))
						{
						case 1:
							break;
						case 2:
							resultBitmap=ImageProcess.mirror(resultBitmap, 1, true);//水平镜像
							break;
						case 3:
							resultBitmap=ImageProcess.rotate(resultBitmap, 180, true);
							break;
						case 4:
							resultBitmap=ImageProcess.mirror(resultBitmap, 2, true);//垂直镜像
							break;
						case 5:
							resultBitmap=ImageProcess.rotate(resultBitmap, 90, true);
							resultBitmap=ImageProcess.mirror(resultBitmap, 1, true);//水平镜像
							break;
						case 6:
							resultBitmap=ImageProcess.rotate(resultBitmap, 90, true);
							break;
						case 7:
							resultBitmap=ImageProcess.mirror(resultBitmap, 1, true);//水平镜像
							resultBitmap=ImageProcess.rotate(resultBitmap, 90, true);
							break;
						case 8:
							resultBitmap=ImageProcess.rotate(resultBitmap, 360-90, true);
							break;
						}
					} 
					else 
					{
						  Log.e("PreviewBigPic", "path=" + path);
					}
				} 
		 		catch (FileNotFoundException e)
		 		{
					  Log.e("PreviewBigPic", "path=" + path);
			      MTDebug.PrintError(e);
			      resultBitmap=null;
				}
		 		return resultBitmap;
		 	}
		  
		public static 	Bitmap  FittingSquare(Bitmap bitmap,boolean is)
			{
				Bitmap resultBitmap=null;
				try
				{
					int x=0;
					int y=0;
					int w=bitmap.getWidth();
					int h=bitmap.getHeight();
					// A square input is returned as the same object and is not recycled, even when
					// is is true.
					if(w==h)
					{
						return bitmap;
					}
					else if(w>h)
					{
						// Center crop to the shorter side: 300x200 gives x = (300 - 200) / 2 = 50
						// and a 200x200 result.
						x=(w-h)/2;
						w=h;
					}
					else
					{
						y=(h-w)/2;
						h=w;
					}
					resultBitmap = Bitmap.createBitmap(bitmap, x, y,w,h);
					if(is)
					{
						// The source is recycled only after the crop exists, so callers must not
						// use it again when is is true; any exception returns null.
						bitmap.recycle();
					}
				}
				catch(Exception e){MTDebug.PrintError(e);resultBitmap=null;}
				return resultBitmap;
			}	
		
		public static boolean FileExist(String path)
		{
			File file=new File(path);
			return file.exists();
		}		

		
	      public static String getMetaData(String name,Context context)
	      {
	    	  String result="";
	    	  try
	    	  {
	    		  ApplicationInfo appInfo = context.getPackageManager()
	    		         .getApplicationInfo(context.getPackageName(), 
	    		         PackageManager.GET_META_DATA);
	    		  // Reads a string from the application's meta-data; a missing meta-data bundle
	    		  // throws, is caught and leaves "". A missing key or a value that is not a string
	    		  // makes Bundle.getString return null.
	    		  result = appInfo.metaData.getString(name);
	    	  } 
	    	  
	    	  catch (NameNotFoundException e) {MTDebug.PrintError(e);}
	    	  catch (Exception e) {MTDebug.PrintError(e);}
	    	  return result;
	      }
	   
	      /**
	       * Groups image paths by parent directory into a caller-supplied list, which it mutates
	       * in place. addFolderDir must be called for every image before folderFilterALL.
	       */
	      public static class DirNumName
	    {  
	    	/**
	    	 * Shared with the caller: getImageFolder3 passes the same list it returns from
	    	 * getSDPic3.
	    	 */
	    	public List<ListFolderPic> mFolderList=null;
	        public DirNumName( List<ListFolderPic> list) 
	        {  
	           this.mFolderList=list;
	        }  

	        public boolean addFolderDir(String Image) 
	        {  
	            boolean isAdd = false;  
	            // 解析文件当前目录  
	            int len1_3 = Image.lastIndexOf( "/");
	            if (len1_3 >= 0)
	            {  
	                String resultStr = Image.substring(0, len1_3);// 文件目录   
	                // Skips any image under a directory whose path contains "/.", that is, any
	                // hidden folder at any level.
	                if(resultStr.indexOf("/.")!=-1)//过滤有 ./目录
	                {
	               	 return false;
	                }
	                int i = 0;  
	                
	                // Linear search over the existing folders; directory paths are kept unique, so
	                // at most one entry matches.
	                for (i = 0; i < mFolderList.size(); i++)
	                {  
	                    if (mFolderList.get(i).mPath.equals(resultStr))// 文件目录是否存在过  
	                    {  
	                       mFolderList.get(i).mPicNum++;
	                       mFolderList.get(i).mImageList.add(0, Image);// 加入数量和文件名称  
	                        break;  
	                    }  
	                }  
	                // The loop ran to the end without a break, so this directory is new; true is
	                // returned only in this case.
	                if (i == mFolderList.size())// 如果不存在  
	                {  
	                    ListFolderPic fdn = new ListFolderPic();  
	                    fdn.mPath=resultStr;              
	                    int len2_3 = resultStr.lastIndexOf( "/");
	                    fdn.mFolderName = resultStr.substring(len2_3 + 1);// 获得目录的名称  
	                    File file =new File(resultStr);
	                    // The folder's time is the directory's own lastModified value, or 0 if it
	                    // does not exist on disk.
	                    fdn.mLastModifyTime=file.lastModified();
	                    fdn.mImageList.add(0, Image);// 加入数目和文件名称   ,add到List前面
	                    fdn.mPicNum = 1;   
	                    if(resultStr.indexOf( "MTXX")!=-1||resultStr.indexOf( "DCIM")!=-1)
	                    {
	                    	 // Paths containing "MTXX" or "DCIM" anywhere are put at the front, so
	                    	 // among several such folders the one seen last ends up first.
	                    	 mFolderList.add(0, fdn);  //MTXX or  DCIM的文件夹，永远在第一
	                    } 
	                    else
	                    {
	                    	mFolderList.add(fdn);
	                    }
	                    isAdd = true;  
	                }  
	            }  
	            return isAdd;  
	        }  
	        
	        //增加判定一个目录，是否有两个文件夹一样 /sdcard/....  /mnt/sdcard/....，如果有就去掉不带/mnt的那个
	        public void folderFilterALL()
	        {
	      	  // Paths are copied into an array first because folderFilter removes entries from
	      	  // mFolderList, which would shift indexes during a direct loop.
	      	  String []strings=new String[mFolderList.size()];
	      	  for(int i=0;i<mFolderList.size();i++)
	      	  {
	      		  strings[i]=mFolderList.get(i).mPath;
	      	  }
	      	  
	      	  for(int i=0;i<strings.length;i++)
	      	  {
	              // Only paths with no "/mnt" anywhere are checked against their "/mnt"-prefixed
	              // twin.
	              if(strings[i].indexOf("/mnt")==-1){
	      		  folderFilter(strings[i]);
	      		}
	      	  }
	        }
	        
	        public   void folderFilter(String path)
	        {
	      	  if(mFolderList!=null)
	      	  {
	      		  int index = 0;      		 
	      		  int result=0;
	      		  for(int i=0;i<mFolderList.size();i++)
	      		  {
	      			  if(mFolderList.get(i).mPath.equals(path))
	      			  {
	      				  index = i;//目前是sdcard
	      				  result++;
	      			  }       			  
	      			  // The count reaches 2 only when both path and "/mnt" + path exist; for
	      			  // "/sdcard/DCIM" and "/mnt/sdcard/DCIM" the "/sdcard/DCIM" entry is removed
	      			  // and its images are not merged into the other entry.
	      			  if(mFolderList.get(i).mPath.equals("/mnt"+path))
	      			  {
	      				  result++;
	      			  }
	      		  }
	      		  if(result==2)
	      		  {
	      			  mFolderList.remove(index);
	      		  }
	      	  }  
	      	  }
	      }    
}
