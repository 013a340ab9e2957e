package com.bribetor.zwnma.domain;

import java.io.Serializable;

/**
 * 附件信息：附件id、文件名、类型、大小和下载地址。
 * 由各模块附件列表（*_FILE_ID、*_FILE_NAME 等）或上传界面填写，在界面之间以 Serializable 传递。
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private String fileName;
	private String fileType;
	private String fileSize;
	private String aUrl;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getaUrl() {
		return aUrl;
	}

	public void setaUrl(String aUrl) {
		this.aUrl = aUrl;
	}
}
