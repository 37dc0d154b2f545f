// Stand-in for com.baidu.location.BDLocation (Baidu Location SDK): a fix that carries
// only the city the app reads. Written from the app's calls.
package com.baidu.location;

public class BDLocation {
	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
