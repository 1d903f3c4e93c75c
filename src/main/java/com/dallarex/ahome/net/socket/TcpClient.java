/*
 * Static holder for the single TCP connection to the cloud service: init builds the bootstrap and
 * the connect listener, connect dials the configured host on port 6978, and send writes byte
 * arrays through the stored channel. Failed connects and dropped links retry every 2 seconds until
 * close sets the closed flag, which connect clears again. init must run before connect.
 */
package com.dallarex.ahome.net.socket;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;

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

    private static io.netty.bootstrap.Bootstrap bootstrap;
    private static io.netty.channel.Channel channel;
    private static ChannelFutureListener connectListener;
    /** Set by close and cleared by connect: a closed client is not connected again on its own. */
    private static volatile boolean closed;

    /**
     * 初始化 TCP 客户端
     */
    public static void init() {
        io.netty.channel.nio.NioEventLoopGroup group = new io.netty.channel.nio.NioEventLoopGroup();
        bootstrap = new io.netty.bootstrap.Bootstrap();
        bootstrap.group(group);
        bootstrap.channel(io.netty.channel.socket.nio.NioSocketChannel.class);
        bootstrap.handler(new SocketInitializer());
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_TIMEOUT, 3000);
        bootstrap.option(ChannelOption.SO_BACKLOG, 1024);

        // 连接失败时 2 秒后重连（客户端已关闭时不再重连）
        connectListener = new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                // Cleared first, so after a failed attempt send drops data instead of writing to
                // an older channel.
                channel = null;
                if (future.isSuccess()) {
                    channel = future.channel();
                } else {
                    future.channel().eventLoop().schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (!closed) {
                                TcpClient.connect();
                            }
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
        // Resetting the flag re-enables automatic retries after an earlier close. If init has not
        // run, bootstrap is null, the resulting exception is caught and printed, and nothing
        // connects.
        closed = false;
        try {
            bootstrap.connect(PrefsUtils.getServerHost(MyApplication.getInstance()), 6978)
                    .addListener(connectListener);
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
        // Data is silently dropped until a connection has succeeded.
        if (channel != null) {
            channel.writeAndFlush(bytes);
        }
    }

    /**
     * 关闭客户端
     */
    public static void close() {
        // Set before the channel closes so that the retry LoginHandler schedules in
        // channelInactive sees it and does not reconnect.
        closed = true;
        if (channel != null) {
            channel.disconnect();
            channel.close();
        }
    }

    public static boolean isClosed() {
        return closed;
    }
}
