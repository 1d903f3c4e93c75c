/*
 * Shared Netty handler for the UDP channel: it turns every received datagram into a text event on
 * RxBus and closes the channel on errors.
 */
package com.dallarex.ahome.net.socket;

import com.dallarex.ahome.net.bus.RxBus;
import com.dallarex.ahome.util.Logger;

import io.netty.buffer.Unpooled;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.CharsetUtil;

/**
 * 描述: Udp网络处理器
 */
@ChannelHandler.Sharable
public class UdpHandler extends SimpleChannelInboundHandler<io.netty.channel.socket.DatagramPacket> {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, io.netty.channel.socket.DatagramPacket msg) {
        handleDatagram(ctx, msg);
    }

    /**
     * 以 "地址%端口%内容" 的形式发布收到的数据
     */
    protected void handleDatagram(ChannelHandlerContext ctx, io.netty.channel.socket.DatagramPacket packet) {
        // The content must be read here, because the superclass releases the packet after
        // channelRead0 returns. A packet from port 5000 carrying ok posts the sender's IP text
        // followed by %5000%ok; if the content itself holds %, subscribers must split only on the
        // first two.
        String data = packet.sender().getAddress().getHostAddress()
                + "%" + packet.sender().getPort()
                + "%" + packet.content().toString(CharsetUtil.UTF_8);
        RxBus.getInstance().post(data);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        Logger.log("UDP系统异常 " + cause.getLocalizedMessage());
        if (ctx.channel().isActive()) {
            ctx.channel().writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
