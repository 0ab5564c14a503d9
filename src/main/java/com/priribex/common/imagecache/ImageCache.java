/*
 * Caches bytes downloaded from URLs as files on external storage, laid out as
 * root/category/date-directory/file. start() first looks the URL up in the cache. On a miss it
 * starts a DownloadThread, whose ImageDownListener saves the bytes on that thread and posts a
 * Bundle to mHandler. mHandler hands the URL, bytes, result code and saved path to the registered
 * data and/or bitmap callbacks on the Looper thread the instance was created on. A delayed message
 * to mDownThreadRemoveHandler then drops the finished thread from mDownloadList, and close() stops
 * and forgets any threads still listed.
 */
package com.priribex.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.priribex.common.utility.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The two Handler fields are created with the no-argument constructor as the instance is built, so
 * an instance must be constructed on a thread with a Looper, and that thread receives every
 * callback.
 */
public class ImageCache {
	
	/**
	 * Result codes passed as resultCode to both callbacks; negative values report a failure.
	 */
	public static final int IMAGE_UNKNOWN				= 0;
	public static final int IMAGE_CACHED				= 1;
	public static final int IMAGE_DOWNLOADED			= 2;
	public static final int IMAGE_CACHED_FAIL			= -1;
	public static final int IMAGE_DOWNLOADED_FAIL		= -2;
	public static final int IMAGE_BITMAPCONVERT_FAIL	= -3;
	public static final int IMAGE_SAVE_FAIL				= -4;
	public static final int IMAGE_URL_INVALID			= -5;
	public static final int IMAGE_MAXFILESIZE_OVER		= -6;

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; the read loop aborts once the buffered body grows past
	 * this.
	 */
	public static final int DOWNLOAD_MAX_FILE_SIZE 	= 1024*1024*5;
	/**
	 * Resolved against the external storage root in init().
	 */
	private static final String mDefaultImageDirName = ".examplevendor/cache";

	/**
	 * Set once by init(); removeDirFiles refuses any path that does not start with it.
	 */
	private String mDefaultImagePath = null;
	/**
	 * Subdirectory under the root, so each category keeps its own date directories and cleanup.
	 */
	private String mImageCategory = "";

	/**
	 * Read by mHandler when each message is handled, so a listener set later still receives
	 * results already queued.
	 */
	OnDataCacheLoad mOnDataCacheLoad = null;
	OnImageCacheLoad mOnImageCacheLoad = null;

	/**
	 * Threads started by start(), removed by removeTransaction() via the delayed handler message,
	 * or all at once by close().
	 */
	private ArrayList<DownloadThread> mDownloadList = new ArrayList<ImageCache.DownloadThread>();
	
	
	
    public interface OnDataCacheLoad {
		void onDataCache(String url, byte[] data, int resultCode, String cachedFilePath);
	}
    
    public interface OnImageCacheLoad {
		void onImageCache(String url, Bitmap imageBitmap, int resultCode, String cachedFilePath);
	}
    
    

	/**
	 * The category must be assigned before init(), because init() builds and cleans paths under
	 * it.
	 */
	public ImageCache(Context context, String imageCategory){
		mImageCategory = imageCategory;
		
		init();
	}
	
	public ImageCache(Context context, String imageCategory, OnDataCacheLoad inter){
		mImageCategory = imageCategory;
		mOnDataCacheLoad = inter;
		
		init();
	}
	
	public ImageCache(Context context, String imageCategory, OnImageCacheLoad inter){
		mImageCategory = imageCategory;
		mOnImageCacheLoad = inter;
		
		init();
	}
	
	/**
	 * 콜백 설정.
	 * @param inter
	 */
	public void setInterface(OnDataCacheLoad inter){
		mOnDataCacheLoad = inter;
	}
	
	/**
	 * 콜백 설정.
	 * @param inter
	 */
	public void setInterface(OnImageCacheLoad inter){
		mOnImageCacheLoad = inter;
	}
	
	
	/**
	 * 반드시 항상 호출.
	 * 다운로드 쓰레드 삭제.
	 */
	public void close() {
		// Pending delayed removals are dropped because the list is cleared below anyway.
		mDownThreadRemoveHandler.removeMessages(0);
		
		for(int n = 0;n < mDownloadList.size(); n ++) {
			try {
				DownloadThread imgDownTrans = mDownloadList.get(n);
				try {
					// mStoped is polled by run() after each chunk it reads; a thread stopped here
					// reports IMAGE_UNKNOWN through its listener.
					imgDownTrans.mStoped = true;
					imgDownTrans.interrupt();
					// Waits at most 100 ms per thread, so threads may still finish after close()
					// returns.
					imgDownTrans.join(100);
				}
				catch (Exception e) {
					LogUtils.i(getClass().getName(), "Thread destroy fail." + e.toString());
				}
			}
			catch(Exception ee) {
				
			}
		}
		
		mDownloadList.clear();
	}

	
	/**
	 * URL의 이미지가 이미 캐시에 저장되어 있는지 확인.
	 * @param url
	 */
	public boolean isDownloaded(String url) {
		// Checks every date directory, oldest name first, and returns on the first match.
		String strFileName = getMD5FileName(url);
		
		try {
			
			ArrayList<File> lstDateFiles = getDateDirectoryList();
			for(int n = 0;n < lstDateFiles.size(); n ++) {
			
				String savedName = lstDateFiles.get(n).getAbsolutePath() + "/" + strFileName;
				File file = new File(savedName);
				if(file.exists()) {
					return true;
				}
			}	
		}
		catch(Exception e) {
			LogUtils.i("getFilesList", "getFileslist fail : " + e.toString());
		}
		
		return false;
	}
	
	
	/**
	 * 
	 * 이미지 다운로드 
	 * URL을 셋팅. 
	 * --
	 * @param url
	 */
	@SuppressWarnings("unchecked")
	public boolean start(String url) {
		
		// A null result or a thrown exception both mean the URL is not cached and falls through to
		// a download.
		String strFileName = getMD5FileName(url);
		ArrayList<Object> imageData = null;
		try{
			imageData = loadFile(strFileName);
		}
		catch(Exception e){
			
		}
		
		if(imageData != null){
			
			try{
				// If the file was found but its bytes could not be read, the list holds only the
				// path, get(1) throws, and the catch below falls through to a download.
				String rtSavedName = (String)imageData.get(0);
				byte[] imageByte = (byte[])imageData.get(1);
				
				LogUtils.i("ImageDownload", "ImageDownload Alredy Image Downloaded !!! - " + rtSavedName);

				Bundle bundle = new Bundle();
				bundle.putString("URL", url);
				// A cache hit is reported with IMAGE_DOWNLOADED, the same code as a fresh
				// download, and always asynchronously through mHandler.
				bundle.putInt("RESULT", IMAGE_DOWNLOADED);
				bundle.putString("ImageSavePath", rtSavedName);
				bundle.putByteArray("DATA", imageByte);
				
				Message msg = mHandler.obtainMessage(0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);	
				return true;
				
			}
			catch(Exception e){
				LogUtils.i("ImageDownload", " array exception");
			}
			
		}
		
		
		LogUtils.i("ImageDownload", "ImageDownload Start !!!");

		// The listener keeps the thread so it can report IMAGE_UNKNOWN for a stopped thread and
		// schedule the thread's removal.
		DownloadThread thread = new DownloadThread(url);
		ImageDownListener interfaceUrl = new ImageDownListener(thread);
		thread.setInterface(interfaceUrl);
		thread.start();
		mDownloadList.add(thread);
		
		// false means a download was started and its result will arrive later through the
		// callbacks.
		return false;
	}
	
	
	/**
	 * 이미 다운로드 되어있는 경우 이미지를 가져옴.
	 * -- 
	 * @param url
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Bitmap getCachedImage(String url) {
		// Reads and decodes synchronously on the calling thread; no download is started on a miss.
		String strFileName = getMD5FileName(url);
		
		ArrayList<Object> imageData = null;
		try{
			imageData = loadFile(strFileName);
		}
		catch(Exception e){
			
		}
		
		Bitmap bitmap = null;
		if(imageData != null) {

			try{
				byte[] imageByte = (byte[])imageData.get(1);
				if (imageByte != null && imageByte.length > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					LogUtils.i("gggg", "URL > " + url + " >>img size >> " +imageByte.length);
					// A sample size of 1 decodes at full resolution.
					options.inSampleSize = 1;
					bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
				}
			}
			catch(Exception e){
			}
		}
		
		// null when not cached, when the file is empty or unreadable, or when decoding fails.
		return bitmap;
	}
	
	/**
	 * 지정한 날 수보다 생성일이 오래되었으면 캐쉬 삭제.
	 * @param nDay
	 */
	public void imageFilesCleanup(int nDay){
		
		// Ages are measured against this single instant for all directories.
		long curTime = System.currentTimeMillis();

		ArrayList<File> lstFiles = getDateDirectoryList();
		
		for(int n = 0;n < lstFiles.size(); n ++) {
			File file = lstFiles.get(n);
			
			if(file == null || !file.exists()){
				continue;
			}

			try{
			
				Time time = new Time();
				// A yyyyMMdd directory name becomes a midnight UTC timestamp, since the trailing Z
				// makes Time parse it as UTC.
				String stringTime = file.getName() + "T000000Z";
				if(time.parse(stringTime))
				{
					long timeMilly = time.normalize(false);//밀리세컨드
				
					Time timeCur = new Time();
					timeCur.set(curTime);
					LogUtils.i("imageFilesCleanup", "TIME CHECK : " + time.format2445() + " : " + timeCur.format2445());
					
					long overTime = curTime - timeMilly;
					
					// The 24L keeps the product in long arithmetic: 25 days is 2,160,000,000 ms,
					// which would overflow an int.
					if(overTime >= (nDay * 24L * 60 * 60 * 1000 ) )
					{	
						LogUtils.i("imageFilesCleanup", "Image Files Cleanup :: file.getAbsolutePath() :: " +file.getAbsolutePath());
						removeDirFiles(file.getAbsolutePath());
					}
				}
			}
			catch(Exception e){
				LogUtils.i("imageFilesCleanup", "Exception :: " + file.getName() + " : " + e.toString());
			}
		}
	}
	
	/**
	 * Deletes the whole category directory and everything under it; the next save recreates it.
	 */
	public void imageAllRemove(){
		if(mDefaultImagePath.length() > 5) {
			removeDirFiles(mDefaultImagePath + "/" + mImageCategory);
		}
	}
	
	
	/**
	 * Builds a full instance, so init() runs, which may delete old directories and recreate the
	 * root. The Handler fields make a Looper thread necessary.
	 */
	public static void imageAllRemove(Context context, String category) {
		ImageCache imageCache =  new ImageCache(context, category);
		imageCache.imageAllRemove();
	}
	
	/**
	 * MD5 16진수 문자열 생성.
	 * @param param
	 * @return
	 */
	private static String makeMD5(String param) {
		StringBuffer md5 = null;
		try {
		    md5 = new StringBuffer();
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    // getBytes() uses the platform default charset, so the hash depends on that charset
		    // for non-ASCII URLs.
		    md.update(param.getBytes());
		    byte[] digest = md.digest();
		    for (int i = 0; i < digest.length; i++) {
		    	// Each byte becomes two lowercase hex digits, keeping leading zeros. Byte 0x0A
		    	// gives "0a" and byte -1 gives "ff", since the masks strip sign extension, so the
		    	// result is always 32 characters.
		    	md5.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));  // High 4 비트 읽기
		    	md5.append(Integer.toString(digest[i] & 0xf, 16));  // Low  4 비트 읽기
		    }
		}
		catch(NoSuchAlgorithmException ne) {
			ne.printStackTrace();
			// With no MD5 provider the caller concatenates null, giving names that start with
			// "null_".
			return null;
		}
		
		return md5.toString();
	}
	
	
	/**
	 * 정해진 규칙대로 파일네임 생성.
	 * @param url
	 * @return
	 */
	private static String getMD5FileName(String url) {
		String fileName = null;
		
		// null is returned for a null or empty URL.
		if (url == null || url.length() == 0) {
			return null;
		}
		
        Uri uri = Uri.parse(url);
        fileName = uri.getLastPathSegment();

		String fileMD5 = makeMD5(url);
		// The hash covers the full URL including the query, so URLs differing only in query get
		// different files, while the suffix keeps the original name and extension.
		fileName = fileMD5 + "_" + fileName;
		
		return fileName;
	}
	
	
	/**
	 * 정해진 규칙대로 파일네임 생성.
	 * @param url
	 * @return
	 */
	public static String getUniqueFileName(String url) {
		return getMD5FileName(url);
	}
	
	
	// /////////////////////////////////////////////////
	// PRIVATE METHOD
	// /////////////////////////////////////////////////
	
	/**
	 * 기본 디렉토리 셋팅 및 파일 클리너
	 */
	private void init(){
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		
		// Falls back to /sdcard when the reported external path is empty or very short.
		if(externalPath.length() > 5) {
			mDefaultImagePath = externalPath + "/" + mDefaultImageDirName;
		}
		else {
			mDefaultImagePath = "/sdcard" + "/" + mDefaultImageDirName;
		}	
		
		LogUtils.i("DefaultImagePath", "Default Image Path : " + mDefaultImagePath);
		
		// Cleanup runs only once the category holds 10 or more date directories, and then removes
		// those at least 20 days old.
		ArrayList<File> lstDateFiles = getDateDirectoryList();
		if(lstDateFiles.size() >= 10) {
			imageFilesCleanup(20);
		}
		
		File file = new File(mDefaultImagePath);
		// A regular file sitting at the root path would block directory creation, so it is deleted
		// first.
		if(file.isFile() && file.exists()) {
			if (!file.delete()) {
				LogUtils.i(ImageCache.class.getSimpleName(), "Unable to remove file : " + file.getName());
			}
		}
		
		if(!file.exists()) {
			// mkdirs creates missing parents, unlike the single-level mkdir used by makeDirectory
			// and getDateDirectoryList, which rely on this root existing.
			if(!file.mkdirs()) {
				LogUtils.i(ImageCache.class.getSimpleName(), "Unable to mkdir : " + file.getName());
			}
		}
	}
	
	/**
	 * @param strPath
	 * @return -1: error, 0: no create, 1: create folder.
	 */
	private int makeDirectory(String strPath) {
		// A regular file at the path is deleted so a directory can take its place.
		File file = new File(strPath);
		if(file.exists() && file.isFile()) {
			if (!file.delete()) {
				LogUtils.i(ImageCache.class.getSimpleName(), "Unable to remove file : " + file.getName());
			}
		}
		
		if(!file.exists()) {
			// mkdir creates only the last component, so the category directory must already exist.
			if(file.mkdir()) {
				return 1;
			}
			
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * @return 오늘 날짜의 저장 디렉토리 경로 (실패 시 null)
	 */
	private String getSaveDirectory(int lastname){
		// Today's directory is used until it holds 10 entries. Then "_1", "_2" and so on are tried
		// in turn, e.g. 10 entries in both the plain and "_1" directories leads to the "_2" one.
		Time time = new Time();
		time.setToNow();
		String strCurDate = time.format("%Y%m%d");
		String strSaveDate = mDefaultImagePath + "/" + mImageCategory + "/" + strCurDate;
		
		if(lastname > 0) {
			strSaveDate += "_" + lastname;
		}
		int nRt = makeDirectory(strSaveDate);
		
		if(nRt == -1) {
			// Error
			return null;
		}
		else if(nRt == 0) {
			// Directory already exists.
			File file = new File(strSaveDate);
			int nCount = file.listFiles().length;
			
			if(nCount >= 10) {
				// Recursion continues until a suffix with fewer than 10 entries or a newly created
				// directory is found.
				return getSaveDirectory(lastname+1);
			}
		}
		
		return strSaveDate;
	}
	
    /**
     * @return 오늘 날짜의 저장 디렉토리 경로 (실패 시 null)
     */
    private String getSaveDirectoryAndFileStackCheck(){
        // Uses only today's directory and caps it near 500 files by deleting one oldest file per
        // call, instead of rolling over to suffixed directories.
        Time time = new Time();
        time.setToNow();
        String strCurDate = time.format("%Y%m%d");
        String strSaveDate = mDefaultImagePath + "/" + mImageCategory + "/" + strCurDate;
        
        int nRt = makeDirectory(strSaveDate);
        
        if(nRt == -1) {
            // Error
            strSaveDate = null;
        }
        else if(nRt == 0) {

            // Directory already exists.
            File file = new File(strSaveDate);
            // The count includes subdirectories, while only regular files are candidates for
            // deletion.
            int nCount = file.listFiles().length;
            
            // 일자별 디렉토리 내 파일 갯수가 500개 이상일 때 처리.
            if(nCount >= 500) {
                
                // 디렉토리 내 모든 파일 리스트 가져온다.
                ArrayList<File> arrFiles = new ArrayList<File>();
                File[] dateFiles = file.listFiles();
                if(dateFiles != null) {
    
                    for (int n = 0; n < dateFiles.length; n++) {
                        if (dateFiles[n].isFile()) {
                            arrFiles.add(dateFiles[n]);
                        }
                    }
                }
                
                // Ascending by lastModified, so index 0 is the least recently modified file.
                class DateCompare implements Comparator<File>{
                    @Override
                    public int compare(File object1, File object2) {
                        long lastModefied1 = object1.lastModified();
                        long lastModefied2 = object2.lastModified();
                        if (lastModefied1 > lastModefied2) {
                            return 1;
                        } else if (lastModefied1 < lastModefied2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
                DateCompare fileCompare = new DateCompare();
                Collections.sort(arrFiles, fileCompare);
                
                // 소팅된 파일중 가장 오래전에 수정된 파일을 삭제한다.
                File removeFile = arrFiles.get(0);
                
                // Exactly one file is removed per save, so a directory already above 500 shrinks
                // by one only when other files are also removed.
                if(removeFile.exists()){
                    if (!removeFile.delete()) {
                        LogUtils.i(ImageCache.class.getSimpleName(), "Unable to remove : " + removeFile.getName());
                    }
                }
            }
            
            
        }
        
        // null only when today's directory could not be created.
        return strSaveDate;
    }
	
	/**
	 * @return 카테고리 디렉토리 아래의 날짜 디렉토리 목록 (이름순)
	 */
	private ArrayList<File> getDateDirectoryList(){
		// The category directory is created here if missing, so every caller can list it without
		// checking.
		File file = new File(mDefaultImagePath + "/" + mImageCategory);
		if(file.isFile() && file.exists()) {
			if (!file.delete()) {
				LogUtils.i(ImageCache.class.getSimpleName(), "Unable to file " + file.getName());
			}
		}
		
		if(!file.exists()) {
			if (!file.mkdir()) {
				LogUtils.i(ImageCache.class.getSimpleName(), "Unable to mkdir " + file.getName());
			}
		}
		
		ArrayList<File> arrFiles = new ArrayList<File>();
		File[] dateFiles = file.listFiles();
		
		if(dateFiles != null) {

			for (int n = 0; n < dateFiles.length; n++) {
				// Only directories are kept; loose files at the category level are ignored.
				if (dateFiles[n].isDirectory()) {
					arrFiles.add(dateFiles[n]);
				}
			}
		}
		
		class NameCompare implements Comparator<File>{
			@Override
			public int compare(File object1, File object2) {
				return object1.getName().compareTo(object2.getName());
			}
		}
		NameCompare fileCompare = new NameCompare();
		// yyyyMMdd names sort lexicographically in date order, and "name_1" sorts after "name", so
		// lookups visit older directories first.
		Collections.sort(arrFiles, fileCompare);
		
		return arrFiles;
	}
	
	/*
	 * @param fileName
	 * @return 0 : imageName, 1 : byte
	 */
	private ArrayList<Object> loadFile(String fileName) throws Exception{
		File savedFile = null;
		
		ArrayList<Object> rtLstData = new ArrayList<Object>();
		try {
			ArrayList<File> lstDateFiles = getDateDirectoryList();
			for (int n = 0; n < lstDateFiles.size(); n++) {
				String savedName = lstDateFiles.get(n).getAbsolutePath() + "/" + fileName;
				
				LogUtils.i("savedNlstDateFiles.get(n)ame", "lstDateFiles.get(n) :: " + lstDateFiles.get(n).getAbsolutePath());
				
				File file = new File(savedName);
				// The first directory holding the name wins, even if a newer copy exists in a
				// later directory.
				if (file.exists()) {
					savedFile = file;
					rtLstData.add(savedName);
					break;
				}
			}
		} 
		catch (Exception e) {
			LogUtils.i("getFilesList", "getFileslist first fail : " + e.toString());
		}
		
		if (savedFile != null) {
			byte[] imageData = null;
			
			try {
				// The buffer is sized to the file length; a zero-length file yields an empty
				// array, since read() then returns 0, not -1.
				imageData = new byte[(int)savedFile.length()];
				FileInputStream fis = new FileInputStream(savedFile);
				int numOfread = fis.read(imageData);
				// A -1 read is treated as failure; the catch below then leaves only the path in
				// the list.
				if(numOfread == -1) {
					fis.close();
					throw new Exception("File loading failure. - " + savedFile);
				}
				
				fis.close();
				
				rtLstData.add(imageData);
				
			} 
			catch (Exception e) {
				LogUtils.i("getFilesList", "getFileslist second fail : " + e.toString());
			}
			imageData = null;
			// Returned with size 2 on success, or size 1 (path only) when reading failed.
			return rtLstData;
		}
		
		// null means no date directory contains the name.
		return null;
	}
	
	
	/**
	 * @param onlyName
	 * @param data
	 * @return ""(fail) or saved full path-name(success)
	 */
	private String saveFile(String onlyName, byte[] data) {
		try {
			
            // May delete the oldest file in today's directory before this one is written.
            String strSaveDate = getSaveDirectoryAndFileStackCheck();
            if (strSaveDate == null) {
                return "";
            } else {

                String saveName = strSaveDate + "/" + onlyName;

                File f = new File(saveName);
                FileOutputStream f1 = new FileOutputStream(f);
                try {
                    f1.write(data);
                } catch (IOException e) {
                    // A partial file would later be read back as cached.
                    f1.close();
                    // The partial file is deleted and the exception rethrown to the outer catch,
                    // which returns "".
                    f.delete();
                    throw e;
                }
                f1.close();

                // The full path is what callbacks receive as cachedFilePath.
                return saveName;
            }

		} catch (Exception e) {
		    e.printStackTrace();
			return "";
		}
		
	}
	
	
	/**
	 * @param strPath:full path
	 * @return true(success) or false(fail)
	 */
	private boolean removeDirFiles(String strPath) {
		boolean bRt = false;
		
		
		// The prefix check limits every deletion, including recursive ones, to paths under the
		// cache root.
		if(strPath != null && strPath.startsWith(this.mDefaultImagePath)) {

			File file = new File(strPath);
			
			if (file.exists()) {
				if (file.isFile()) {
					if (!file.delete()) {
						LogUtils.i(ImageCache.class.getSimpleName(), "Unable to remove : " + file.getName());
					}
					bRt = true;
				} else if (file.isDirectory()) {
					File[] files = file.listFiles();
					// Children are removed first so the directory is empty when it is deleted
					// below.
					for (int i = 0; i < files.length; i++) {
						if (files[i].exists()) {
							removeDirFiles(files[i].getAbsolutePath());
						}
					}
					if (!file.delete()) {
						LogUtils.i(ImageCache.class.getSimpleName(), "Unable to remove : " + file.getName());
					}
				}
				
				// true once the path existed, even when a delete call failed.
				bRt = true;
			}
			
			return bRt;
		}
		else {
			LogUtils.i("removeDirFiles", "Not remove directory : " + strPath);
		}
		
		return bRt;
	}
	

	/**
	 * 다운로드 목록에서 쓰레드를 제거하고 중지.
	 * @param imgDownTrans
	 */
	private void removeTransaction(DownloadThread imgDownTrans) {
		
		try{
			synchronized (mDownloadList) {
				
				// A thread already removed gives -1, so a repeated removal request does nothing.
				int nIndex = mDownloadList.indexOf(imgDownTrans);
				if(nIndex > -1) {
					mDownloadList.remove(nIndex);
					try {
						imgDownTrans.interrupt();
						// Runs on the handler's thread, not the download thread, so a thread never
						// joins itself; the wait is capped at 300 ms.
						imgDownTrans.join(300);
					}
					catch(InterruptedException e) {
						LogUtils.i("ImageCache", e.toString());
					}
					catch(Exception e) {
						LogUtils.i("ImageCache", e.toString());
					}
				}
			}	
		}
		catch(Exception e){
            String errorMessage = "Transaction Remove Fail :: " + e.toString();
			LogUtils.i("Transaction", errorMessage);			
		}
		
	}
	
	
	
	// ///////////////////////////////////////////// //
	//                                             //
	//                 Handler                     //
	//                                             //
	// ///////////////////////////////////////////// // 
	
	private Handler mHandler = new Handler() {
		
		// Runs on the Looper thread the instance was created on, so callbacks may touch that
		// thread's UI objects.
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i(getClass().getName(), "handleMessage !!!");
			
			Bundle bundle = msg.getData();
			if(bundle != null) {
				String strURL 	= bundle.getString("URL");
				byte[] data = bundle.getByteArray("DATA");
				// Holds any result code, success included, despite the variable name.
				int imageFailType = bundle.getInt("RESULT");
				String savePath = bundle.getString("ImageSavePath");
				
				if(mOnDataCacheLoad != null){
					// The data callback is invoked before the bitmap callback when both are set.
					synchronized (mOnDataCacheLoad) {
						mOnDataCacheLoad.onDataCache(strURL, data, imageFailType, savePath);
					}
				}
				
				if(mOnImageCacheLoad != null){
					Bitmap bitmap = null;
					if (data != null && data.length > 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						// Decoded here, once per message, so callers of the bitmap callback get
						// null when the bytes are absent or undecodable.
						bitmap = BitmapFactory.decodeByteArray(data , 0, data.length, options);
					}
					
					synchronized (mOnImageCacheLoad) {
						mOnImageCacheLoad.onImageCache(strURL, bitmap, imageFailType, savePath);
					}
				}
			}	
		}
	};
	
	private Handler mDownThreadRemoveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// msg.obj carries the DownloadThread set by ImageDownListener.
			if(msg.obj != null) {
				try{
					DownloadThread service = (DownloadThread)msg.obj;
					if(service != null) {
						removeTransaction(service);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	// ///////////////////////////////////////////// //
	//                                             //
	//                 DownloadThread              //
	//                                             //
	// ///////////////////////////////////////////// //
	private interface OnUrlDownComplite {
		/**
		 * Called on the download thread, at most once per run(), with null data for every failure.
		 */
		void onDownComplite(String url, byte[] data, int nErrNumber);
	}
	
	/**
	 * URL에서 이미지를 내려받는 쓰레드.
	 */
	private static class DownloadThread extends Thread {
		
		/**
		 * Both timeouts are in seconds and multiplied by 1000 in run().
		 */
		int mTimeout = 10; //second
		int mReadTimeout = 10; //second
		String mUrl = null;
		String mEncodeUrl = null;
		
		OnUrlDownComplite mInterComplite = null;
		
		/**
		 * Written by close() on another thread and read by the read loop.
		 */
		public boolean mStoped = false;
		
		// ////////////////////////////////////
		//          public - method
		// ////////////////////////////////////
		public DownloadThread(String url){
			StringBuffer SB = new StringBuffer();
			String encodeName = "";
			
			if (url == null) {
				if(mInterComplite != null) {
					mInterComplite.onDownComplite(mUrl,null, IMAGE_URL_INVALID);
				}
				return;
			}
			
			char[] ch = url.toCharArray();
			
			int i =0;
			if (ch.length != 0) {
				for (i = ch.length - 1; i != 0; --i) {
					if (ch[i] == '/') {
						i++;
						break;
					}
				}
				
				for (int j = i; j < ch.length; j++) {
					SB.append(ch[j]);
				}
				
				String fileName = SB.toString();
				
				SB = new StringBuffer();
				for (int k = 0; k < i; k++) {
					SB.append(ch[k]);
				}
				
				String addr = SB.toString();
				
				// 마지막 경로(파일명)만 URL 인코딩한다. A space becomes %20, and the query's ?, = and &
				// and existing % escapes are kept as given.
				try {
					// Existing escapes survive: "%20" first encodes to "%2520", and the "%25"
					// replacement turns it back into "%20". new String(getBytes("UTF-8")) decodes
					// with the platform default charset.
					encodeName = URLEncoder.encode(new String(fileName.getBytes("UTF-8"))).replace("+", "%20")
							.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// The encoded form is only used to connect. mUrl keeps the original so the
				// listener derives the same file name that start() looks up.
				mEncodeUrl = addr + encodeName;
				mUrl = url;
			}
			else {
				if(mInterComplite != null) {
					mInterComplite.onDownComplite(mUrl, null, IMAGE_URL_INVALID);
				}
			}
			
			
		}
		
		/**
		 * Must be set before start(); otherwise run() has no listener to report to.
		 */
		public void setInterface(OnUrlDownComplite inter){
			mInterComplite = inter;
		}
		
		public void run() {
			boolean bRt = false;
			
			URL url = null;
			try {
				url = new URL(mEncodeUrl);
				if (url != null) {
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					if (conn != null) {
						// Without these timeouts a stalled connection could keep the thread alive
						// indefinitely.
						conn.setConnectTimeout(mTimeout * 1000);
						conn.setReadTimeout(mReadTimeout * 1000);
						conn.setUseCaches(false);

						// Only HTTP 200 is accepted; any other status is reported as
						// IMAGE_DOWNLOADED_FAIL.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream inputStream = conn.getInputStream();

							ByteArrayOutputStream baos = new ByteArrayOutputStream();

							try {

								// The body is read in chunks of at most 10,000 bytes.
								byte readDataTmp[] = new byte[10000];

								int size = 0;
								boolean bStop = false;
								while ((size = inputStream.read(readDataTmp)) != -1) {
									ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(size);
									byteArrayBuffer.append(readDataTmp, 0, size);
									baos.write(byteArrayBuffer.toByteArray());

									// The stop flag is checked after each chunk has been buffered,
									// so a stop is noticed only when a read returns.
									if (mStoped) {
										bStop = true;
										break;
									}

									// The limit is tested on the running total, so the body is
									// abandoned as soon as it passes 5 MiB; the return still runs
									// the finally block.
									if (baos.size() > DOWNLOAD_MAX_FILE_SIZE) {

										LogUtils.i(getClass().getName(), "URL Download Result : IMAGE_MAXFILESIZE_OVER : " + baos.size());

										bStop = true;
										mInterComplite.onDownComplite(mUrl, null, IMAGE_MAXFILESIZE_OVER);
										return;
									}
								}

								readDataTmp = null;

								// A stopped read or an empty body falls to the else branch. For a
								// stopped thread the listener then replaces the failure code with
								// IMAGE_UNKNOWN.
								if (!bStop && mInterComplite != null && (baos.size() <= DOWNLOAD_MAX_FILE_SIZE) && (baos.size() > 0)) {
									bRt = true;

									LogUtils.i(getClass().getName(), "URL Download Result : Success");
									// The listener receives its own array, separate from the
									// stream's buffer.
									mInterComplite.onDownComplite(mUrl, baos.toByteArray().clone(), IMAGE_DOWNLOADED);
								} 
								else {
									mInterComplite.onDownComplite(mUrl, null, IMAGE_DOWNLOADED_FAIL);
									return;
								}
								
							} catch (Exception ex) {
								// A read error leaves bRt false, so the fallback at the end
								// reports IMAGE_DOWNLOADED_FAIL.
								LogUtils.i(getClass().getName(), "Exception :: " + ex.toString());
								ex.printStackTrace();
							} finally {
								try {
									baos.close();
									inputStream.close();
								} 
								catch (IOException e) {
									LogUtils.i(getClass().getName(), "Error closing input stream: " + e.getMessage());
									e.printStackTrace();
								}

								conn.disconnect();
							}
						} else {
							LogUtils.i(getClass().getName(), "URL Download fail. -- " + conn.getResponseCode());
							conn.disconnect();

							if (mInterComplite != null) {
								mInterComplite.onDownComplite(mUrl, null, IMAGE_DOWNLOADED_FAIL);
							}
							return;
						}

					} 
					else {
						LogUtils.i(getClass().getName(), "URL Download fail.");

						if (mInterComplite != null) {
							mInterComplite.onDownComplite(mUrl, null, IMAGE_URL_INVALID);
						}
						return;
					}

				} else {
					if (mInterComplite != null) {
						mInterComplite.onDownComplite(mUrl, null, IMAGE_URL_INVALID);
						return;
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();

				if (mInterComplite != null) {
					mInterComplite.onDownComplite(mUrl, null, IMAGE_URL_INVALID);
				}
				return;
			}
			
			catch(Exception e) {
				LogUtils.i(getClass().getName(), "URL Download fail : " + url + " : " + e.toString());
				e.printStackTrace();
			}
				
			// Reports failure for exceptions caught above that did not return; a success sets bRt,
			// so nothing is reported twice.
			if(bRt == false && mInterComplite != null) {
				
				LogUtils.i(getClass().getName(), "URL Download Result : FAIL");
				mInterComplite.onDownComplite(mUrl, null, IMAGE_DOWNLOADED_FAIL);
			}
		}
		
		
	}
	
	// ///////////////////////////////////////////// //
	//                                             //
	//                 Interface                   //
	//                                             //
	// ///////////////////////////////////////////// //
	
	/**
	 * 다운로드 완료 시 파일을 저장하고 결과를 핸들러로 전달.
	 */
	private class ImageDownListener implements OnUrlDownComplite {
		
		/**
		 * The thread this listener reports for; used to detect a stop and to schedule removal.
		 */
		DownloadThread mDownThread = null;
		
		ImageDownListener(DownloadThread downThread){
			mDownThread = downThread;
		}
		
		@Override
		public void onDownComplite(String url, byte[] data, int nErrNumber) {
			
			if(data != null){
				LogUtils.i(getClass().getName() , "ImageDownListener :: DATA LENGTH : " + data.length + url );
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("URL", url);
			
			// Only a successful download is written to disk; failures carry just the URL and code.
			if(nErrNumber == IMAGE_DOWNLOADED){
				
				// Uses the original URL, matching the name that start(), isDownloaded() and
				// getCachedImage() look up.
				String strFileName = getMD5FileName(url);
				String saveFileName = saveFile(strFileName, data);
				
				// 저장 실패 시 한 번 더 시도.
				if(saveFileName.equals("")){
					saveFileName = saveFile(strFileName, data);
				}
				
				if(saveFileName != null && saveFileName.length() > 0) {
					bundle.putInt("RESULT", IMAGE_DOWNLOADED);
					bundle.putString("ImageSavePath", saveFileName);
					bundle.putByteArray("DATA", data);
				}
				else {
					// The bytes are still delivered, so callers can show the image even though it
					// was not stored.
					bundle.putInt("RESULT", IMAGE_SAVE_FAIL);
					bundle.putByteArray("DATA", data);
				}
			}
			else{
				bundle.putInt("RESULT", nErrNumber);
			}

			// A stopped or interrupted thread still posts its bundle, but with IMAGE_UNKNOWN; any
			// saved path and data stay in it.
			if(mDownThread == null || mDownThread.isInterrupted() || mDownThread.mStoped) {
				bundle.putInt("RESULT", IMAGE_UNKNOWN);
				
				Message msg = mHandler.obtainMessage(0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			else {
				Message msg = mHandler.obtainMessage(0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			
			Message removeHandlerMsg = mDownThreadRemoveHandler.obtainMessage(0);
			removeHandlerMsg.obj = mDownThread;
			// Removal is deferred by 500 ms to the handler's thread, where removeTransaction
			// interrupts and joins this thread.
			mDownThreadRemoveHandler.sendMessageDelayed(removeHandlerMsg, 500);
		}
	}
	
	
}
