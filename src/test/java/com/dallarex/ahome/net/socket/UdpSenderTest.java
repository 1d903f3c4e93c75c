/*
 * Checks both directions of UdpSender on loopback: its datagram arrives unchanged at a socket
 * standing in for a device, and the device's answer is posted to RxBus prefixed with the sender's
 * address.
 */
package com.dallarex.ahome.net.socket;

import static org.junit.Assert.assertEquals;

import com.dallarex.ahome.net.bus.RxBus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

/** The LAN path on loopback: UdpSender's datagram reaches a device, whose reply comes onto RxBus as "ip%port%text". */
public class UdpSenderTest {

    @Test
    public void deviceReplyReachesRxBusAsIpPortText() throws Exception {
        TestObserver<String> bus = RxBus.getInstance().observe(String.class).test();
        // UdpSender is used through static methods, so init comes before send, and close runs in
        // finally.
        UdpSender.init();
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // receive fails after five seconds instead of hanging when nothing arrives.
            device.setSoTimeout(5000);
            UdpSender.send("Cmd%Search%End".getBytes(StandardCharsets.US_ASCII), "127.0.0.1", device.getLocalPort());
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            device.receive(request);
            assertEquals("Cmd%Search%End", new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII));

            byte[] reply = "Rsp%Search%A0B1C2D3E4F5%1%Lamp%PC086_A%1.0%End".getBytes(StandardCharsets.US_ASCII);
            // Answering the request's source address sends the reply back to UdpSender's own
            // socket.
            device.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            bus.awaitCount(1);
            // Expected: the IP, the device's port, then the raw text, joined by "%".
            bus.assertValue("127.0.0.1%" + device.getLocalPort() + "%Rsp%Search%A0B1C2D3E4F5%1%Lamp%PC086_A%1.0%End");
        } finally {
            bus.dispose();
            UdpSender.close();
        }
    }
}
