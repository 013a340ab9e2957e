package com.bribetor.zwnma.domain;

import java.io.Serializable;

import android.app.Notification;

/**
 * 一个文件下载任务（由 FileDownloadActivity 交给 NmaDownloadService）：地址、文件名、大小、
 * 已下载字节数、完成后是否打开，以及下载中的通知。
 */
public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private static int taskCount = 0;

	/** 任务id，也用作通知id */
	public int taksId;
	public String fileUrl;
	public String fileName;
	public int fileSize;
	public int downloadSize;
	/** 下载完成后打开文件 */
	public boolean isOpen;
	/** 失败原因 */
	public String message;
	public Notification notification;

	public DownloadInfo(String fileUrl, String fileName, int fileSize, boolean isOpen) {
		synchronized (DownloadInfo.class) {
			this.taksId = ++taskCount;
		}
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.isOpen = isOpen;
	}

	/**
	 * @return 下载进度百分比
	 */
	public int getProgress() {
		return (int) ((long) downloadSize * 100 / fileSize);
	}
}
