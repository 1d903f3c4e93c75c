package com.dallarex.ahome.net.socket;

import io.netty.buffer.ag;
import io.netty.channel.b.h;
import io.netty.channel.j;
import io.netty.channel.o;
import io.netty.channel.v;

/**
 * 描述: 客户端通道初始化
 */
public class SocketInitializer extends o<h> {

    @Override
    protected void a(h socketChannel) {
        v pipeline = socketChannel.d();
        pipeline.a(new j[]{new io.netty.handler.timeout.b(0, 0, 30)});

        final io.netty.buffer.j delimiter = ag.b(new byte[]{123, 123});
        pipeline.a(new j[]{new io.netty.handler.codec.d(1024, delimiter)});
        pipeline.a("decoder", new io.netty.handler.codec.a.a());
        pipeline.a("encoder", new io.netty.handler.codec.a.b());
        pipeline.a("handler", new LoginHandler());
    }
}
