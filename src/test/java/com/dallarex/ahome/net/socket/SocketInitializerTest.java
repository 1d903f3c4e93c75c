/*
 * Checks, over a real loopback TCP connection, that SocketInitializer's pipeline turns one frame
 * sent by a server into a single byte array on RxBus. A ServerSocket plays the cloud and a Netty
 * client built on SocketInitializer plays the app. RxBus is observed before connecting so that the
 * event cannot be missed.
 */
package com.dallarex.ahome.net.socket;

import static org.junit.Assert.assertArrayEquals;

import com.dallarex.ahome.net.bus.RxBus;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud link on loopback: a frame read by the TCP pipeline reaches RxBus as bytes, cut at its "{{" end. */
@RunWith(RobolectricTestRunner.class)
public class SocketInitializerTest {

    @Test
    public void receivedFrameReachesRxBusAsBytes() throws Exception {
        TestObserver<byte[]> bus = RxBus.getInstance().observe(byte[].class).test();
        EventLoopGroup group = new NioEventLoopGroup(1);
        // Port 0 lets the system pick a free port; connect(...).sync() waits until the client is
        // connected, so accept returns at once.
        try (ServerSocket cloud = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new SocketInitializer())
                    .connect(cloud.getLocalSocketAddress()).sync();
            try (Socket link = cloud.accept()) {
                byte[] frame = {0x7A, 0x7A, 0x00, 0x0D, 0x03, 0x01, 0x02, 0x00, 0x07, 0x12, 0x34, 0x7B, 0x7B};
                link.getOutputStream().write(frame);
                bus.awaitCount(1).assertValueCount(1);
                // Thirteen bytes are written and the expected array is their first eleven.
                assertArrayEquals(Arrays.copyOf(frame, frame.length - 2), bus.values().get(0));
            }
        } finally {
            bus.dispose();
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync();
        }
    }
}
