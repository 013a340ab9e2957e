package com.bribetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.os.Environment;
import android.util.Base64;

/**
 * 文件工具：应用在外部存储上的目录（下载的附件、头像、应用图标等）及文件的保存、删除、Base64 编码。
 */
public class FileHelper {

	/** 应用文件目录 */
	public static final String FILE_DIR = Environment.getExternalStorageDirectory() + File.separator + "zwnma";

	/** 手写签批图片目录，其下按任务id分子目录 */
	public static final String SIGN_PATH = Environment.getExternalStorageDirectory() + File.separator + "nmafiles"
			+ File.separator + "sign";

	/**
	 * 创建应用文件目录
	 */
	public static void initDir() {
		File dir = new File(FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * @return 应用文件目录下指定文件名的完整路径
	 */
	public static String getFilePath(String fileName) {
		return FILE_DIR + File.separator + fileName;
	}

	/**
	 * @return 应用文件目录下是否存在该文件
	 */
	public static boolean existFile(String fileName) {
		return new File(getFilePath(fileName)).exists();
	}

	/**
	 * 把输入流保存为应用文件目录下的文件，完成后关闭输入流
	 */
	public static void saveFile(InputStream is, String fileName) throws IOException {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(getFilePath(fileName));
		} catch (IOException e) {
			is.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
			is.close();
		}
	}

	/**
	 * 删除文件（完整路径）
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除目录及其下的全部内容
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * 把文件内容编码成 Base64 字符串（上传签批图片用）
	 */
	public static String encodeBase64File(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[(int) file.length()];
			int off = 0;
			while (off < buffer.length) {
				int n = in.read(buffer, off, buffer.length - off);
				if (n == -1) {
					break;
				}
				off += n;
			}
			return Base64.encodeToString(buffer, 0, off, Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
