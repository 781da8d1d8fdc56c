package com.wellebex.mobile.tool;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/** assets目录文件*/
	public static final String ASSETS_FILE_PREFIX = "assets://";
	
	/**
	 * Joined directly in front of every name. It is empty until initSDRootPath runs, so names are
	 * used as given before that; afterwards it ends with "/" and names need no leading slash.
	 */
	private String SDPATH = "";
	/**
	 * Copy buffer size for write2SDFromInput, 4096 bytes.
	 */
	private int FILESIZE = 4 * 1024;

	public boolean isSDExist() {
		return Environment.getExternalStorageState() != null
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
	}

	/**
	 * 设置SDcard根目录路径
	 * 
	 */
	public void initSDRootPath() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public String getSDPath() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// Any existing file is removed first, so the returned file always starts empty. The parent
		// directory must already exist, or createNewFile throws.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;

	}

	/**
	 * 删除SD卡上的文件
	 * 
	 * @throws IOException
	 */
	public boolean deleteSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		return file.delete();
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last level and its result is ignored, so an existing directory is
		// returned unchanged.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param fileName
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个inputstream里面的数据写入到SDcard中
	 * 
	 * @param path
	 *            path 是文件的路径
	 * @param fileName
	 *            fileName 是文件的名称
	 * @param input
	 *            input InputStream
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// 创建文件前先创建目录
			createSDDir(path);
			file = createSDFile(path + fileName);
			// 创建输出流
			output = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int len;
			// The input is read to its end but never closed here; the caller still owns it.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != output){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	public static InputStream getInputStream(Context ct , String filepath) throws FileNotFoundException, IOException{
		InputStream is = null;
		if (filepath.startsWith(ASSETS_FILE_PREFIX)) {
			is = ct.getAssets().open(filepath.substring(ASSETS_FILE_PREFIX.length()));
		} else {
			is = new FileInputStream(filepath);
		}
		return is;
	}
	
	public static byte[] getBytesFromPath(Context ct ,String filepath){
		InputStream iStream = null;
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		try {
			iStream = getInputStream(ct , filepath);
			int len = 0;
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (-1 != (len = iStream.read(buffer))) {
				baos.write(buffer, 0, len);
			}
			buffer = null;
			result = baos.toByteArray();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the path cannot be opened or read, because both exceptions are caught without
		// setting result.
		return result;
	}
	
	/**
	 * 处理文件名的工具方法。
	 * 
	 * @param filePath
	 */
	public static String getFileName(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		// "/sdcard/a/b.txt" gives "b.txt"; with no separator the index is -1 and the whole string
		// is returned.
		int index = filePath.lastIndexOf(File.separator);
		return filePath.substring(index + 1);
	}
	
}
