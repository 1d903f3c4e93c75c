/*
 * Static UDP endpoint bound to an ephemeral port with broadcast enabled: received datagrams go to
 * UdpHandler, and send writes byte arrays to any host and port. init does nothing while group is
 * set, and close clears both fields so that init can build a fresh channel.
 */
package com.dallarex.ahome.net.socket;

import com.dallarex.ahome.util.Logger;

import io.netty.buffer.Unpooled;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ChannelOption;

import java.net.InetSocketAddress;

/**
 * 描述: Udp 发送客户端
 */
public class UdpSender {

    private static EventLoopGroup group;
    private static io.netty.channel.Channel channel;

    public static void init() {
        if (group == null) {
            group = new io.netty.channel.nio.NioEventLoopGroup();
            io.netty.bootstrap.Bootstrap bootstrap = new io.netty.bootstrap.Bootstrap();
            bootstrap.group(group)
                    .channel(io.netty.channel.socket.nio.NioDatagramChannel.class)
                    .option(ChannelOption.SO_BROADCAST, true)
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .handler(new UdpHandler());
            try {
                // Port 0 lets the operating system pick a free local port.
                channel = bootstrap.bind(0).sync().channel();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void send(byte[] data, String host, int port) {
        if (channel != null) {
            if (channel.isActive()) {
                try {
                    // sync blocks the caller until the write completes. The data is copied into a
                    // new buffer, and a send while the channel is missing or inactive is skipped
                    // without notice.
                    channel.writeAndFlush(new io.netty.channel.socket.DatagramPacket(Unpooled.copiedBuffer(data), new InetSocketAddress(host, port))).sync();
                    Logger.log("UDP write: " + new String(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void close() {
        if (channel != null) {
            channel.disconnect();
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
    }
}
