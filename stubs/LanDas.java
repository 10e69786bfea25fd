// Stand-in for a LAN-DAS device, for the stand-in LAN of stubs/lan.sh; not part of the program.
// Run in the device's own network namespace: java stubs/LanDas.java <address> <host> <group>
// It answers search requests on UDP 14675 with its address, host name and group, and on a
// set-address request meant for it moves its network interface to the new address with `ip`.
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

public class LanDas {
  public static void main(String[] args) throws Exception {
    InetAddress address = InetAddress.getByName(args[0]);
    String host = args[1];
    String group = args[2];
    DatagramSocket ds = new DatagramSocket(14675);
    ds.setBroadcast(true);
    byte[] buf = new byte[72];
    DatagramPacket packet = new DatagramPacket(buf, buf.length);
    System.out.println("listening " + address.getHostAddress() + " " + host + " " + group);
    while (true) {
      packet.setLength(buf.length);
      ds.receive(packet);
      if (packet.getLength() < 40 || buf[0] != 1) {
        continue;
      }
      if (buf[2] == 0) {
        byte[] answer = new byte[72];
        answer[0] = 1;
        answer[2] = 1;
        System.arraycopy(address.getAddress(), 0, answer, 4, 4);
        put(answer, 8, host);
        put(answer, 24, group);
        ds.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
        System.out.println("answered " + packet.getSocketAddress());
      } else if (buf[2] == 2 && host.equals(text(buf, 8)) && group.equals(text(buf, 24))) {
        byte[] octets = new byte[4];
        System.arraycopy(buf, 4, octets, 0, 4);
        InetAddress moved = InetAddress.getByAddress(octets);
        String dev = NetworkInterface.getByInetAddress(address).getName();
        // The new address goes on first, so the interface keeps its routes.
        ip("addr", "add", moved.getHostAddress() + "/24", "dev", dev);
        ip("addr", "del", address.getHostAddress() + "/24", "dev", dev);
        System.out.println("moved " + address.getHostAddress() + " -> " + moved.getHostAddress());
        address = moved;
      }
    }
  }

  static void put(byte[] packet, int offset, String value) {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(bytes, 0, packet, offset, Math.min(bytes.length, 16));
  }

  static String text(byte[] packet, int offset) {
    return new String(packet, offset, 16, StandardCharsets.UTF_8).trim();
  }

  static void ip(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = "ip";
    System.arraycopy(args, 0, command, 1, args.length);
    new ProcessBuilder(command).inheritIO().start().waitFor();
  }
}
