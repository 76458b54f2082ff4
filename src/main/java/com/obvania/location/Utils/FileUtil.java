/*
 * Android file and image helpers: they check that external storage is mounted, create folders and
 * name files by the current time. They also write or append GB2312 text, copy files through
 * channels, list subfolders, read GBK text line by line, and decode bitmaps from a local file or
 * an HTTP URL. Most methods catch their own exceptions and report failure only through a return
 * value (false, an empty string, null or an empty list) or a log. Callers must check results
 * rather than expect exceptions.
 */
package com.obvania.location.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtil {
	public static final String TAG = "FileUtil";
	
	/**
	 * 判断是否存在SDCard
	 * @return 是否存在SDCard
	 */
	public static boolean isExistSDCard() {
        boolean sdCardExist = false;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            sdCardExist = true;
        }
        return sdCardExist;
    }

	/**
	 * 验证文件夹是否存在，不存在则创建
	 * @param strPath	文件夹路径
	 * @return	文件夹是否存在（含所缺的上级文件夹，一并创建）
	 */
	public static boolean IsExistOrCreateFolder(String strPath) {
		boolean r = false;
		try {
			File file = new File(strPath);  
			// mkdirs also creates missing parent folders. Its result is ignored and isDirectory
			// decides the return, so a path that exists as a plain file gives false.
			if (!file.exists()) {
				file.mkdirs();
			}
			r = file.isDirectory();
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * 获取文件名
	 * @return	以当前时间命名的文件名
	 */
	public static String GetFileName(){
		String r = "";
		try {		
			// Names have one-second resolution, so two calls in the same second give the same
			// name.
			Date dt = new Date();
			// No colons: storage file systems such as FAT refuse them in file names.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");//日期格式
			r = sdf.format(dt);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * 添加内容到文件
	 * @param res	内容
	 * @param filename   文件名
	 * @param FolderPath	文件夹路径
	 * @return	文件路径
	 */
	public static String AppendWrite(String res, String filename, String FolderPath) {
		String r = "";
		try
		{
			FileUtil.IsExistOrCreateFolder(FolderPath);
			// FolderPath and filename are joined with no separator, so FolderPath must end with
			// one: folder "logs/" and name "run" give "logs/run.txt". The true flag appends to an
			// existing file.
			FileOutputStream outStream = new FileOutputStream(FolderPath + filename + ".txt",true);
			// Text is written as GB2312; ReadFile reads GBK, a superset of it, so the written text
			// reads back.
			OutputStreamWriter writer = new OutputStreamWriter(outStream, "gb2312");
			writer.write(res);
			writer.flush();
			writer.close();
			outStream.close();
			r = FolderPath + filename + ".txt";
		}
		catch(Exception e)
		{
			Log.e(TAG, "无法写入。异常：" + e.toString());
		}
		return r;
	}

	public static String Write(String res, String filename, String FolderPath) {
		String r = "";
		try
		{
			// Unlike AppendWrite, the folder is not created first, and false truncates any
			// existing file.
			FileOutputStream outStream = new FileOutputStream(FolderPath + filename + ".txt",false);
			OutputStreamWriter writer = new OutputStreamWriter(outStream, "gb2312");
			writer.write(res);
			writer.flush();
			writer.close();
			outStream.close();
			r = FolderPath + filename + ".txt";
		}
		catch(Exception e)
		{
			Log.e(TAG, "无法写入。异常：" + e.toString());
		}
		return r;
	}

	/**
	 * 复制文件
	 * @param src   原路径
	 * @param dst	目标路径
	 */
	public static void Copy(File src, File dst) {
		FileInputStream inStream = null;
	    FileOutputStream outStream = null;
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;
	    try {
	        // An existing destination is truncated. Errors are only printed, so the caller cannot
	        // tell a failed copy from a finished one.
	        inStream = new FileInputStream(src);
	        outStream = new FileOutputStream(dst);
	        inChannel = inStream.getChannel();
	        outChannel = outStream.getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } 
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    finally{
	        try {
	            if (inStream != null) inStream.close();
	            if (inChannel != null) inChannel.close();
	            if (outStream != null) outStream.close();
	            if (outChannel != null) outChannel.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * 获取文件夹列表
	 * @param path	查询路径
	 * @return	文件夹列表
	 */
	public static List<String> GetFolderList(String path){
		List<String> l = new ArrayList<String>();
		try {
			File f = new File(path);
			// listFiles returns null when the path is not a directory. The sort then throws, and
			// an empty list is returned.
			File[] files=f.listFiles(); 
			// listFiles gives no set order. Sorted by name length, then name, numbered folders come
			// in numeric order (0, 1, 2 … 10), which MapManager takes as level positions.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File left, File right) {
					int r = left.getName().length() - right.getName().length();
					return r != 0 ? r : left.getName().compareTo(right.getName());
				}
			});

			// Only directories are kept; plain files are dropped after the sort, and names keep
			// the sorted order.
			for(int i=0;i<files.length;i++)           
			{             
				if(files[i].isDirectory())          
				{            
					l.add(files[i].getName());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "GetFolderList:" + e.toString());
		}
		return l;
	}

	/**
	 * 读文件
	 * @param path	文件路径
	 * @return	文件内容
	 */
	public static List<String> ReadFile(String path){
		List<String> r = null;
		try {
			File file=new File(path);      
			// A path that is not an existing regular file returns null rather than an empty list;
			// an empty file gives an empty list.
			if(file.isFile() && file.exists()){   
				InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "GBK");  //考虑到编码格式  
				BufferedReader bufferedReader = new BufferedReader(isr);  
				String lineTxt = null;  
				r = new ArrayList<String>();
				// readLine strips line terminators, so the list holds line contents only.
				while((lineTxt = bufferedReader.readLine()) != null){  
					r.add(lineTxt);
				}
				isr.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "ReadFile:" + e.toString());
			r = null;
		}
		return r;
	}
	
	/**
     * 加载本地图片 
     * @param url	本地文件路径
     * @return	图片，失败时为null
     */  
	public static Bitmap GetLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try  {  
			FileInputStream fis = new FileInputStream(url);  
			// decodeStream returns null for data it cannot decode. A missing file throws
			// FileNotFoundException, an IOException, so it also ends in null.
			bitmap  = BitmapFactory.decodeStream(fis);  
			fis.close();
		} catch (IOException e)  {  
			e.printStackTrace();
		}
		return bitmap;  
	}
	
		/** 
	     * 从服务器取图片 
	     * @param url	图片地址
	     * @return	图片，失败时为null
	     */  
	public static Bitmap getHttpBitmap(String url) {  
		Bitmap bitmap = null;
		URL myFileUrl = null;  
		Log.d(TAG, url);
		try {  
			myFileUrl = new URL(url);  
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
			return bitmap;
		}  
		try {  
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
			// A timeout of 0 means the connect waits with no limit.
			conn.setConnectTimeout(0);  
			conn.setDoInput(true);  
			conn.connect();  
			InputStream is = conn.getInputStream();  
			bitmap = BitmapFactory.decodeStream(is);  
			is.close();
		} catch (IOException e) {  
			e.printStackTrace();
		}     
		return bitmap;  
	} 

}
