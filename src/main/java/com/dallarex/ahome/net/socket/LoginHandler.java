/*
 * Netty handler for the cloud TCP link: it sends a login frame when the link comes up, sends a
 * heartbeat frame after 30 idle seconds, and publishes each received frame on RxBus as a byte
 * array. When the link drops it schedules a reconnect through TcpClient, which is skipped once
 * TcpClient.close has run.
 */
package com.dallarex.ahome.net.socket;

import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.net.bus.RxBus;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.Logger;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 客户端消息处理器
 */
class LoginHandler extends SimpleChannelInboundHandler<Byte> {

    private Random random = new Random();

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Byte msg) {
        handleByte(ctx, msg);
    }

    protected void handleByte(ChannelHandlerContext ctx, Byte b){
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        super.channelRead(ctx, msg);
        // ByteArrayDecoder earlier in the pipeline has turned each delimited frame into a byte[],
        // so subscribers observe byte[].class to receive it.
        byte[] bytes = (byte[]) msg;
        RxBus.getInstance().post(bytes);
    }

    /**
     * 连接建立后发送登录帧
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // phoneId must have at least 12 characters or substring throws. The 12 hex digits plus 36
        // zeros make 48 characters, which hexToBytes turns into a 24-byte payload.
        String hex = MyApplication.getInstance().phoneId.substring(0,12) + "000000000000000000000000000000000000";
        byte[] bytes = DeviceProtocol.buildFrame((byte) 0x01, ClickUtils.hexToBytes(hex),random.nextInt(1000) );
        ctx.writeAndFlush(bytes);
        Logger.log("login: " + ClickUtils.bytesToHex(bytes));
    }

    /**
     * 连接断开后 2 秒重连，除非客户端已被关闭
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // The retry runs on this channel's event loop 2 seconds later and checks the closed flag
        // only then, so a close made during the wait still stops it.
        ctx.channel().eventLoop().schedule(new Runnable() {
            @Override
            public void run() {
                if (!TcpClient.isClosed()) {
                    TcpClient.connect();
                }
            }
        }, 2, TimeUnit.SECONDS);
        ctx.close();
        Logger.log("socket close ");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        Logger.log("TCP系统异常 " + cause.getLocalizedMessage());
        if (ctx.channel().isActive()) {
            // Writing an empty buffer and closing in its listener lets earlier pending writes
            // flush before the channel shuts.
            ctx.channel().writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * 读写空闲时发送心跳帧
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof io.netty.handler.timeout.IdleStateEvent) {
            io.netty.handler.timeout.IdleStateEvent event = (io.netty.handler.timeout.IdleStateEvent) evt;
            switch (event.state()) {
                case ALL_IDLE:
                    // Frame type 0x02 with an empty payload. Only ALL_IDLE is handled, because it
                    // is the one state that SocketInitializer's IdleStateHandler enables.
                    byte[] bytes = DeviceProtocol.buildFrame((byte) 0x02, new byte[]{},random.nextInt(1000));
                    ctx.writeAndFlush(bytes);
                    break;
            }
        }
    }
}
