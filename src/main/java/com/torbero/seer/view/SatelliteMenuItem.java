package com.torbero.seer.view;

/**
 * One item of a {@link SatelliteMenu}: the id reported when it is tapped and the image it shows.
 */
public class SatelliteMenuItem {
	private int id;
	private int imgResourceId;

	/**
	 * The id is what the menu reports on a tap, and imgResourceId is the image shown. The getters
	 * are package-private, so only classes in com.torbero.seer.view read them.
	 */
	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}

	int getId() {
		return id;
	}

	int getImgResourceId() {
		return imgResourceId;
	}
}
