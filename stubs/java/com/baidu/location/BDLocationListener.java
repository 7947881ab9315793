// Stand-in for the Baidu location SDK's BDLocationListener (the SDK can't be had): receives the
// fixes that the stand-in LocationClient hands out.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
