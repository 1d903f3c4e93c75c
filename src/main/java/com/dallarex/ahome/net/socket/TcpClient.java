package com.dallarex.ahome.net.socket;

import io.netty.channel.h;
import io.netty.channel.i;
import io.netty.channel.q;

import java.util.concurrent.TimeUnit;

import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.util.PrefsUtils;

/**
 * 描述: TCP 客户端
 * 1. 初始化 TCP 客户端
 * 2. 连接云服务
 * 3. 发送数据
 * 4. 关闭TCP 客户端
 */
public class TcpClient {

    private static io.netty.a.c bootstrap;
    private static io.netty.channel.d channel;
    private static i connectListener;

    /**
     * 初始化 TCP 客户端
     */
    public static void init() {
        io.netty.channel.a.e group = new io.netty.channel.a.e();
        bootstrap = new io.netty.a.c();
        bootstrap.a(group);
        bootstrap.a(io.netty.channel.b.a.c.class);
        bootstrap.a(new SocketInitializer());
        bootstrap.a(q.n, true);
        bootstrap.a(q.z, true);
        bootstrap.a(q.t, 3000);
        bootstrap.a(q.s, 1024);

        // 连接失败时 2 秒后重连
        connectListener = new i() {
            @Override
            public void a(h future) {
                channel = null;
                if (future.k()) {
                    channel = future.e();
                } else {
                    future.e().f().a(new Runnable() {
                        @Override
                        public void run() {
                            TcpClient.connect();
                        }
                    }, 2, TimeUnit.SECONDS);
                }
            }
        };
    }

    /**
     * 连接服务器
     */
    public static void connect() {
        try {
            bootstrap.a(PrefsUtils.getServerHost(MyApplication.getInstance()), 6978)
                    .a(connectListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     *
     * @param bytes 待发送的数据
     */
    public static void send(byte[] bytes) {
        if (channel != null) {
            channel.a(bytes);
        }
    }

    /**
     * 关闭客户端
     */
    public static void close() {
        if (channel != null) {
            channel.n();
            channel.j();
        }
    }
}
