package drarolin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class network {

    public NetworkInterface ni;
    public Inet4Address iaddr;
    public DatagramSocket ds;
    public DatagramPacket packet;
    public DatagramPacket packetr;

    private byte[] buf = new byte[72];
    private byte[] bufr = new byte[72];

    public network() {

        int PPPoE_flag = 0;

        packet = new DatagramPacket(buf, buf.length);
        packetr = new DatagramPacket(bufr, bufr.length);

        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {

                NetworkInterface ni_temp = (NetworkInterface) interfaces.nextElement();

                if ((ni_temp.isLoopback()) || (!ni_temp.isUp())) {
                    continue;
                } else {
                    if (ni_temp.isPointToPoint()) {
                        PPPoE_flag = 1; // PPPoE
                        continue;
                    } else {
                        // The last up, non-loopback, non-point-to-point interface wins.
                        ni = ni_temp;
                        System.out.println(ni);
                    }
                }


            }
        } catch (Exception ex) {
            System.out.println(ex);
        }

        try {
            Enumeration inetaddrs = ni.getInetAddresses();

            while (inetaddrs.hasMoreElements()) {
                InetAddress iaddr_temp = (InetAddress) inetaddrs.nextElement();
                if (!(iaddr_temp instanceof Inet6Address)) {
                    iaddr = (Inet4Address) iaddr_temp;
                    break;
                } else {
                    continue;
                }

            }
        } catch (Exception ex) {
            System.out.println(ex);
        }

        try {
            // With a point-to-point link present, bind to the chosen interface's IPv4 address.
            // Otherwise bind to the wildcard address.
            // The port may be bound again while a closed predecessor is still held elsewhere
            // (a browser started by Connect briefly holds a copy of it).
            ds = new DatagramSocket(null);
            ds.setReuseAddress(true);
            if (PPPoE_flag != 0) {
                ds.bind(new InetSocketAddress(iaddr, 14675));
            } else {
                ds.bind(new InetSocketAddress(14675));
            }
            ds.setBroadcast(true);
            // The broadcast goes to the same port the socket binds, so the socket also receives
            // its own requests; getresponse skips them.
            packet.setAddress(InetAddress.getByName("255.255.255.255"));
            packet.setPort(14675);
        } catch (Exception ex) {
            System.out.println(ex);
            // A socket left unbound would still send, with no address set; closed, every request
            // and receive fails with an IOException.
            ds.close();
        }
    }

    public boolean request() {

        for (short i = 0; i < buf.length; i++) {
            buf[i] = 0;
            bufr[i] = 0;
        }

        buf[0] = 0x01;
        buf[2] = 0x00;

        try {
            ds.setSoTimeout(333);
            ds.send(packet);
            return true;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return false;

    }

    public boolean getresponse() {
        try {
            // Each receive waits at most 333 ms. A timeout is an IOException, so the method
            // returns false.
            ds.setSoTimeout(333);
            // skip our own broadcast requests (search and set-IP) echoed back
            do {
                ds.receive(packetr);
            } while ((bufr[0] == 1) && ((bufr[2] == 0) || (bufr[2] == 2)));
            return true;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return false;

    }

    public boolean setIP_request(String ip, String name, String group) {
        StringTokenizer st = new StringTokenizer(ip, ".");
        byte[] temp;
        short i;

        for (i = 0; i < buf.length; i++) {
            buf[i] = 0;
            bufr[i] = 0;
        }

        buf[0] = 0x01;
        buf[2] = 0x02;
        // Each octet is parsed as a short and then narrowed to a byte with the same bits, so "192"
        // is stored as -64 (0xC0). Fewer than four tokens or a non-numeric token throws, and that
        // is not caught here.
        short a = Short.parseShort(st.nextToken());
        buf[4] = (byte) a;
        short b = Short.parseShort(st.nextToken());
        buf[5] = (byte) b;
        short c = Short.parseShort(st.nextToken());
        buf[6] = (byte) c;
        short d = Short.parseShort(st.nextToken());
        buf[7] = (byte) d;

        // Name bytes start at offset 8 and group bytes at offset 24. Name bytes past 16 are
        // overwritten by the group, and a group longer than 48 bytes throws out of bounds.
        temp = name.getBytes();
        for (i = 0; i < temp.length; i++) {
            buf[8 + i] = temp[i];
        }

        temp = group.getBytes();
        for (i = 0; i < temp.length; i++) {
            buf[24 + i] = temp[i];
        }

        try {
            ds.setSoTimeout(333);
            ds.send(packet);
            return true;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return false;
    }

    /**
     * This is the live reply buffer. The next request or receive overwrites it.
     */
    public byte[] getBuf() {
        return bufr;
    }
}
