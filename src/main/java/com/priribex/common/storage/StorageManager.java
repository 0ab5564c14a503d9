/*
 * Reads and writes files under a per-category folder on device storage, either streamed through
 * pipes on background threads or loaded whole into memory. The category constructor calls init,
 * which picks the base path and creates it. The pipe-based write checks free space, makes the
 * sub-category folder and starts DataReceiveThread to copy pipe data into a file. The pipe-based
 * read starts DataSendThread to copy a file into a pipe. The two-argument read loads a file of at
 * most 20 MiB into one array and posts it through mHandler to the OnDataLoad callback; caught
 * exceptions are printed or logged, not passed to callers.
 */
package com.priribex.common.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * SD카드 또는 내부 메모리의 특정 폴더로 부터 파일 읽기/쓰기에 대한 통합 관리 클래스 입니다.
 */
public class StorageManager {
	
	/**
	 * Receives what read(filePath, Filename) loaded: the file name, the bytes, LOAD_SUCESS and the
	 * full path, delivered from mHandler.
	 */
	public interface OnDataLoad{
		public void onDataCache(String fileName, byte[] data, int ResultCode, String realFilePath);
	}
		
	public static final int LOAD_SUCESS = 1;
	
	private String mMainCategory = "";
	private String mSubCategory = "";
	
	OnDataLoad mOnDataLoad = null;

	/**
	 * 내부메모리 :  "[DataDirectory]/[기본 폴더명]/[MainCategory]".
	 * <br/>폴더명 마지막 '/' 빼고.
	 */
	private String mDefaultDataPath = null;
	
	private static final String mDefaultImageDirName = ".contentstore";
	
	/**
	 * 1024*1024*20 = 20,971,520 bytes, the largest file the two-argument read will load into one
	 * array.
	 */
	private int MAXSIZE_ARRAY = 1024*1024*20;
	
	static StorageManager instance;
	
	public interface StorageSet {
		public void DatareadBySize();
		public void DatareadOnly();
		public void DataWriteBySize();
		public void DataWriteOnly();
	}
	
	public StorageManager(){};
	
	/**
	 * Only this constructor sets the callback; it does not call init, so mDefaultDataPath stays
	 * null here.
	 */
	public StorageManager(Context context, OnDataLoad inter){
		mOnDataLoad = inter;	
	}
	
	/**
	 * Runs init with the categories; mOnDataLoad stays null, so loaded data posted by read reaches
	 * no callback.
	 */
	public StorageManager(Context context, String strMainCategory, String strSubCategory) {	
		mMainCategory = strMainCategory;
		mSubCategory = strSubCategory;
		init();
		
	}
	
	/**
	 * Free bytes on the data partition, from available blocks times block size; e.g. 1,000 blocks
	 * of 4,096 bytes give 4,096,000.
	 */
	private static long GetAvailableInternalMemorySize() {   
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * byte[] 형 데이터를 쓰기 위한 메모리 여유 공간을 확인합니다.
	 * @param Filename : 파일명
	 * @param Data : 바이트 데이터
	 */
	public void write(String Filename, byte[] Data){
		if(GetAvailableInternalMemorySize() < Data.length) {
			try {
				throw new IOException("Memory_Shortage");
			} catch (IOException e) {	e.printStackTrace();}
		}
	}
	
	/**
	 * PipedInputStream 스트림을 이용한 쓰기 입니다.
	 * @param Filename : 파일명
	 * @param Size : 받을 데이터 사이즈
	 * @param pipe : 받기위한 스트림
	 * @param TotalSize : 전체 데이터 사이즈
	 */
	public void write(String Filename, int Size, PipedInputStream pipe, long TotalSize){
		
		// Free space is compared with TotalSize, not Size, and always on the data partition.
		if(GetAvailableInternalMemorySize() < TotalSize) {
			try {
				// Nothing is written: closing the pipe makes the sender's writes fail.
				pipe.close();
				throw new IOException("Memory_Shortage");
			} catch (IOException e) {
				e.printStackTrace();}
			return;
		}
		
		String filePath;
		// The sub-category path ends with '/' because DataReceiveThread appends Filename to it
		// directly.
		if(null == mSubCategory) // 서브 카테고리 구분이 없는 경우.
			filePath = mDefaultDataPath;
		else // 서브 카테고리가 있는 경우
			filePath = mDefaultDataPath + "/" + mSubCategory + "/";
		
		// makeDirectory uses mkdir, so only the last level is created and its parent must already
		// exist; a result of 0 (already there) counts as success.
		if(makeDirectory(filePath) == -1)
			try {
				pipe.close();
				throw new IOException("MakeDirectory_Fail");
			} catch (IOException e) { e.printStackTrace(); }
		else{
			// Returns at once; the thread writes the file until the sending side closes its pipe.
			DataReceiveThread thread = new DataReceiveThread(filePath, Filename, Size, pipe);
			thread.start();
		}
	}
	
	/**
	 * 파일을 읽어들입니다.
	 * @param filePath : 파일 주소
	 * @param Filename : 파일명
	 * @param size : 사이즈
	 * @param pipe : 출력 스트림
	 */
	public void read(String filePath, String Filename, int size, PipedOutputStream pipe){
		// Path is filePath + Filename, so filePath must end with a separator; the thread closes
		// the pipe when done, which the reader sees as end of stream.
		DataSendThread thread = new DataSendThread(filePath, Filename, size, pipe);
		thread.start();
	}
	
	/**
	 * 파일을 읽어들입니다.
	 * @param filePath : 파일 주소
	 * @param Filename : 파일명
	 */
	public void read(String filePath, String Filename){
		String path = filePath + Filename;
		
		File file = new File(path);
		if(!file.exists())
			try {
				throw new IOException("File_NotFound");
			} catch (IOException e) { e.printStackTrace(); }
		else {
			long fileSize = file.length();
			
			if(fileSize > MAXSIZE_ARRAY)
				try {
					throw new IOException("MaxSize_Over");
				} catch (IOException e) { e.printStackTrace(); }	
			else if(file.exists()) {
				FileInputStream fis = null;
				try {
					// fileSize is at most MAXSIZE_ARRAY here, so the length fits in an int.
					byte[] data = new byte[(int)file.length()];
					fis = new FileInputStream(file);
					// With an empty file the array has length 0, read returns 0 and no message is
					// posted; otherwise a message is posted for each read that returns more than 0
					// bytes.
					while(fis.read(data) > 0) {
						Bundle bundle = new Bundle();
						bundle.putString("filename", Filename);
						bundle.putInt("RESULT", LOAD_SUCESS);
						bundle.putString("ImageSavePath", path);
						bundle.putByteArray("DATA", data);
						
						// The message is handled on mHandler's looper thread, so the callback runs
						// there, not in the caller's thread.
						Message msg = mHandler.obtainMessage(0);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}	
				try {
					throw new IOException("File_Empty");
				} catch (IOException e) {e.printStackTrace();
				}
				fis.close();
				
				} catch (Exception e) {
					// A failed read skips the close above.
					try { if (fis != null) fis.close(); } catch (IOException e1) { e1.printStackTrace(); }
				}
			}
		}
	}
	
	private void init(){
		
		// The /sdcard branch is taken only when the data directory path has five characters or
		// fewer; a path of "/data" is exactly five, so it selects /sdcard.
		String InternalPath = Environment.getDataDirectory().getPath();
	
		if(InternalPath.length() > 5)
			mDefaultDataPath = InternalPath + "/" + mDefaultImageDirName + "/" + mMainCategory;
		else
			mDefaultDataPath = "/sdcard/" + mDefaultImageDirName + "/" + mMainCategory;
		Log.i("DefaultImagePath", "Default Image Path : " + mDefaultDataPath);
		
		File file = new File(mDefaultDataPath);

		// A plain file at the target path is removed so a folder can be created in its place.
		if (file.isFile() && file.exists()) {
			if (file.delete() == false)
				Log.i("StorageManager", "Unable to remove file : "
						+ file.getName());
		}

		if (!file.exists()) {
			// mkdirs also creates missing parents, unlike makeDirectory.
			if (file.mkdirs() == false)
				Log.i("StorageManager", "Unable to mkdir : " + file.getName());
		}			

	}
	
	/**
	 * Returns 1 when the folder is created, 0 when it already exists and -1 when mkdir fails; a
	 * plain file at the path is deleted first.
	 */
	private int makeDirectory(String path){
		File file = new File(path);

		if (file.exists() && file.isFile()) {
			if (file.delete() == false) 
				Log.i("StorageManager", "Unable to remove file : " + file.getName());
		}

		if (!file.exists()) {
			if (file.mkdir() == false) 
				return -1;
			else 
				return 1;
		} else {
			return 0;
		}					
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs StorageManager, so
	 * that thread needs a Looper.
	 */
	private Handler mHandler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		Log.i(getClass().getName(), "handleMessage !!!");
		Bundle bundle = msg.getData();
		if (bundle != null) {
			String strFILENAME = bundle.getString("filename");
			byte[] data = bundle.getByteArray("DATA");
			int ResultCode = bundle.getInt("RESULT");
			String savePath = bundle.getString("ImageSavePath");
			
			if (mOnDataLoad != null) {
				synchronized(mOnDataLoad){
					mOnDataLoad.onDataCache(strFILENAME, data, ResultCode, savePath);
				}
			}
		}
	}};
	
	/** 스레드 입니다. 파일의 데이터 전송을 위한... */
	class DataSendThread extends Thread{

		private String Path = null;
		private byte[] data = null;
		private FileInputStream fis = null;
		private PipedOutputStream readOutputData;		//출력스트림
		private int Size;
		private int read;
		
		public DataSendThread(String filepath, String filename, int size, PipedOutputStream pipe){
			
			readOutputData = pipe;
			Path = filepath + filename;
		
			Size = size;
		}
		
		public void run(){
			synchronized(this){		
				File file = new File(Path);
				
				if(file.exists()) {
					try {
						// Size is the chunk size: with Size 4096, a 10,000-byte file is sent as
						// 4096, 4096 and 1808 bytes.
						data = new byte[Size];
						
						fis = new FileInputStream(file);
						
						long datasize = file.length();
						Log.i("send tread call", Path+datasize);
						//파일을 읽는다.
						while((read = fis.read(data, 0, Size)) != -1){
							try {
								readOutputData.write(data, 0, read);
								readOutputData.flush();
							} catch (IOException ex){throw ex;}
						}
						Log.i("Data 전송 완료", "call");
					}catch (Exception ee) {ee.printStackTrace();}
					
					data = null;
					try {
						// The pipe is closed after success or failure so the reading thread sees
						// end of stream instead of blocking.
						readOutputData.close();
						if (fis != null) fis.close();
					} catch (IOException e1) {e1.printStackTrace();}
		
					} else
					Log.i("StorageManager DataSendThread Error :", "FileNotFound");
			}
	}
		
};
	
	class DataReceiveThread extends Thread{
		private String path;

		private PipedInputStream readInputData;
		private int Size;

		DataReceiveThread(String filepath, String filename, int size, PipedInputStream readInputData){
			this.readInputData = readInputData;
			path = filepath + filename;
			Size = size;
		}
		
		@Override
		public void run() {
			synchronized(this) {
				int readSize;
				// Each read blocks until the sender writes or closes its end, and returns -1 once
				// it has closed.
				byte[] data = new byte[Size];
				FileOutputStream fos  = null;
				File f = new File(path);
				try {
					// FileOutputStream replaces any existing file at this path.
					fos  =new FileOutputStream(f);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// Nothing is read: closing the pipe makes the sender's writes fail.
					try { readInputData.close(); } catch (IOException e) { e.printStackTrace(); }
					return;
				}
				try {
					while((readSize = readInputData.read(data)) != -1){
						try {
							fos.write(data, 0, readSize);
							fos.flush();
						} catch (IOException ee){throw ee;}
					}
					Log.i("데이터 수신 완료", "call");
					fos.close();
					readInputData.close();
				} catch (IOException e) {e.printStackTrace();
					// A failed read or write skips the closes above.
					try { fos.close(); readInputData.close(); } catch (IOException e1) { e1.printStackTrace(); }
				}
			}
		}
	}
	
	/**
	 * 데이터를 내부 스토리지의 파일로 저장합니다.
	 * @param onlyName : 사용자가 파일 이름.
	 * @param data : 파일에 대한 데이터.
	 * @return 저장된 파일 경로, 디렉토리 생성 실패 시 null, 오류 시 빈 문자열.
	 */
	private String saveFile(String onlyName, byte[] data){
		
		File file = null;
		FileOutputStream fos = null;
		String strName = null;
		
		try {
			String strDir = "";
			// No trailing slash here, unlike write, so the separator is added when strName is
			// built.
			if(null == mSubCategory) { // 서브 카테고리 구분이 없는 경우.
				strDir = mDefaultDataPath;
			} else { // 서브 카테고리가 있는 경우
				strDir = mDefaultDataPath + "/" + mSubCategory;
			}
			
			// Returns the saved path on success, null when the folder cannot be made and an empty
			// string when writing throws.
			if(makeDirectory(strDir) == -1)
				try {
					throw new IOException("MakeDirectory_Fail");
				} catch (IOException e) { e.printStackTrace(); }
			else{
				strName = strDir + "/" + onlyName;
				
				file = new File(strName);
				
				fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
				return strName;
			}
			
			// Reached only after makeDirectory returned -1.
			return null;
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
	
}
