/*
 * Carries a photo URL together with a site name as one serializable pair; both fields start null
 * and change only through their setters.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class BillPhotoBean implements Serializable {
	private static final long serialVersionUID = 2461990510366121492L;
	private String photoUrl;
	private String siteName;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

}
