// Stand-in for com.baidu.location.BDLocationListener (Baidu Location SDK): the callback
// LocationClient hands each fix to. Written from the app's calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
