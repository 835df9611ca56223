/*
 * Finds a server on the local network over mDNS and hands its URL back through a Callback on the
 * UI thread. doInBackground builds the phone's Wi-Fi IPv4 address, binds a JmDNS instance to it
 * and looks up the service type "ggm.server" with the instance name given as the first parameter.
 * onPostExecute then reports either the first URL or the stored error. The JmDNS instance is
 * closed only by destroy.
 */
package com.nortedor.software.ggm.Server;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class GetIpMdnsTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void getIp(String s);
        void getIpError(Exception e);
    }

    private WifiManager wifi;
    private Callback mCallback;
    private Exception mException;
    private JmDNS mJmDNS;

    /**
     * Closes the JmDNS instance on a new thread so the caller does not wait for shutdown; does
     * nothing if no lookup has created one.
     */
    public void destroy() {
        if (mJmDNS != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mJmDNS.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
    }

    public GetIpMdnsTask(Context context, Callback mCallback) {
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.mCallback = mCallback;
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            int ipAddress = wifi.getConnectionInfo().getIpAddress();

            // WifiManager gives the address with the first octet in the low byte, so bytes are
            // taken low to high: 0x0101A8C0 becomes C0, A8, 01, 01, that is 192.168.1.1.
            byte[] ipByteArray = new byte[]{
                    (byte) (ipAddress & 0xff),
                    (byte) ((ipAddress >> 8) & 0xff),
                    (byte) ((ipAddress >> 16) & 0xff),
                    (byte) ((ipAddress >> 24) & 0xff)};
            InetAddress address = InetAddress.getByAddress(ipByteArray); //Ip do smartphone


            //Bind ao IP
            mJmDNS = JmDNS.create(address);

            // Waits up to 3000 ms for the service to resolve; a null result means nothing answered
            // in time.
            ServiceInfo serviceInfo = mJmDNS.getServiceInfo("ggm.server", params[0], 3000);

            if (serviceInfo != null) {
                return serviceInfo.getURLs()[0];
            } else {
                // A missing service is marked with a NullPointerException so onPostExecute takes
                // the error path and does not pass a null URL on.
                mException = new NullPointerException();
            }

        } catch (IOException e) {
            mException = e;
        }


        return null;
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);

        // A stored error takes priority, so getIp is only called when the lookup found a service.
        if (mException != null) {
            mCallback.getIpError(mException);
            return;
        }

        mCallback.getIp(url);
    }
}
