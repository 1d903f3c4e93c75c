/*
 * Builds each TCP channel's pipeline in inbound order: idle detection, delimiter framing, byte[]
 * decoding and encoding, then LoginHandler.
 */
package com.dallarex.ahome.net.socket;

import io.netty.buffer.Unpooled;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;

/**
 * 描述: 客户端通道初始化
 */
public class SocketInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel socketChannel) {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // The reader and writer timeouts are 0, which turns them off; 30 is the all-idle time in
        // seconds that triggers LoginHandler's heartbeat.
        pipeline.addLast(new ChannelHandler[]{new io.netty.handler.timeout.IdleStateHandler(0, 0, 30)});

        final io.netty.buffer.ByteBuf delimiter = Unpooled.copiedBuffer(new byte[]{123, 123});
        // Frames are split on the two-byte delimiter, which is stripped from each frame. Reaching
        // 1024 bytes without a delimiter raises TooLongFrameException.
        pipeline.addLast(new ChannelHandler[]{new io.netty.handler.codec.DelimiterBasedFrameDecoder(1024, delimiter)});
        pipeline.addLast("decoder", new io.netty.handler.codec.bytes.ByteArrayDecoder());
        pipeline.addLast("encoder", new io.netty.handler.codec.bytes.ByteArrayEncoder());
        pipeline.addLast("handler", new LoginHandler());
    }
}
