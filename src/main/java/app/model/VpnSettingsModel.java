/*
 * Serializable bag of VPN settings as public fields with defaults: remote port 443, SOCKS 10808,
 * HTTP 10809, DNS 1053, both IP versions on, sniffing off, no bypass list.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VpnSettingsModel implements Serializable {

    public ArrayList bypassList = null;
    public String localAddress = "";
    public int remotePort =443;
    public int socksPort =10808;
    public int httpPort =10809;
    public int dnsPort =1053;
    public boolean ipv4Enabled = true;
    public boolean ipv6Enabled = true;
    public boolean sniffingEnabled = false;

}
