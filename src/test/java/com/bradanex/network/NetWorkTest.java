/*
 * Checks that NetWork.GetNetworkType tells the game script about the active connection. Each case
 * sets the active network on the shadow ConnectivityManager, queries the type, and finally
 * compares the ordered script calls. Wi-Fi, LTE, UMTS and GPRS map to WIFI, 4G, 3G and 2G, and no
 * active network maps to an empty string.
 */
package com.bradanex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bratato.GameScript;
import com.bratato.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
    @Test
    public void theGameGetsTheNetworkType() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        report(manager, ConnectivityManager.TYPE_WIFI, 0);
        report(manager, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        report(manager, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        report(manager, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        // A null active network is the no-connection case.
        shadowOf(manager).setActiveNetworkInfo(null);
        NetWork.GetNetworkType();

        // evaluated() first runs what was queued on the GL thread, so every call GetNetworkType
        // posted is logged before the comparison.
        String call = "cc.vv.anysdkMgr.onGetNetWorkStatus";
        assertEquals(List.of(call + "('WIFI')", call + "('4G')", call + "('3G')", call + "('2G')", call + "('')"),
                GameScript.evaluated());
    }

    private static void report(ConnectivityManager manager, int type, int subtype) {
        shadowOf(manager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true));
        NetWork.GetNetworkType();
    }
}
