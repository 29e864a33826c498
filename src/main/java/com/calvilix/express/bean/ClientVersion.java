package com.calvilix.express.bean;

/**
 * Server version info: VERSION_ID, VERSION_SIZE, VERSION_MESSAGE and DOWN_URL.
 */
public class ClientVersion {
	private String version;
	private String fileSize;
	private String message;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
