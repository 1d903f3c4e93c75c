package com.dallarex.ahome.net.socket;

import com.dallarex.ahome.util.Logger;

import io.netty.buffer.ag;
import io.netty.channel.ak;
import io.netty.channel.q;

import java.net.InetSocketAddress;

/**
 * 描述: Udp 发送客户端
 */
public class UdpSender {

    private static ak group;
    private static io.netty.channel.d channel;

    public static void init() {
        if (group == null) {
            group = new io.netty.channel.a.e();
            io.netty.a.c bootstrap = new io.netty.a.c();
            bootstrap.a(group)
                    .a(io.netty.channel.b.a.a.class)
                    .a(q.m, true)
                    .a(q.s, 128)
                    .a(new UdpHandler());
            try {
                channel = bootstrap.a(0).f().e();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void send(byte[] data, String host, int port) {
        if (channel != null) {
            if (channel.E()) {
                try {
                    channel.a(new io.netty.channel.b.d(ag.b(data), new InetSocketAddress(host, port))).f();
                    Logger.log("UDP write: " + new String(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void close() {
        if (channel != null) {
            channel.n();
            channel.j();
            channel = null;
        }
        if (group != null) {
            group.l();
            group = null;
        }
    }
}
