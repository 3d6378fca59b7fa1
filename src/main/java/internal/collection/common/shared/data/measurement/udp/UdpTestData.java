package internal.collection.common.shared.data.measurement.udp;

/**
 * One UDP test: its settings, the provider it used, and what the exchange recorded. Times are ms
 * since the test began, one per datagram, comma-separated; a datagram without an echo has -1.
 */
public class UdpTestData {
    public String name;
    public int packetsSent;
    public int payloadSize;
    public int targetSendKbps;
    public float echoFactor;
    public String providerName;
    public String ip;
    public String host;
    public String sentTimes;
    public String receivedTimes;
    public String traffic;
    public boolean networkChanged;
    public String events;
}
