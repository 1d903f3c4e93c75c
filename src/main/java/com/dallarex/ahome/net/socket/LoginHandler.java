package com.dallarex.ahome.net.socket;

import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.net.bus.RxBus;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.Logger;

import io.netty.buffer.ag;
import io.netty.channel.av;
import io.netty.channel.i;
import io.netty.channel.l;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 客户端消息处理器
 */
class LoginHandler extends av {

    private Random random = new Random();

    @Override
    protected void c(l ctx, Object msg) {
        handleByte(ctx, (Byte) msg);
    }

    protected void handleByte(l ctx, Byte b){
    }

    @Override
    public void a(l ctx, Object msg) {
        super.a(ctx, msg);
        byte[] bytes = (byte[]) msg;
        RxBus.getInstance().post(bytes);
    }

    /**
     * 连接建立后发送登录帧
     */
    @Override
    public void a(l ctx) {
        String hex = MyApplication.getInstance().appVersion.substring(0,12) + "000000000000000000000000000000000000";
        byte[] bytes = DeviceProtocol.buildFrame((byte) 0x01, ClickUtils.hexToBytes(hex),random.nextInt(1000) );
        ctx.a(bytes);
        Logger.log("login: " + ClickUtils.bytesToHex(bytes));
    }

    /**
     * 连接断开后 2 秒重连
     */
    @Override
    public void b(l ctx) {
        super.b(ctx);
        ctx.a().f().a(new Runnable() {
            @Override
            public void run() {
                TcpClient.connect();
            }
        }, 2, TimeUnit.SECONDS);
        ctx.j();
        Logger.log("socket close ");
    }

    @Override
    public void a(l ctx, Throwable cause) {
        super.a(ctx, cause);
        Logger.log("TCP系统异常 " + cause.getLocalizedMessage());
        if (ctx.a().F()) {
            ctx.a().a(ag.c).a(i.f);
        }
    }

    /**
     * 读写空闲时发送心跳帧
     */
    @Override
    public void b(l ctx, Object evt) {
        if (evt instanceof io.netty.handler.timeout.a) {
            io.netty.handler.timeout.a event = (io.netty.handler.timeout.a) evt;
            switch (event.a()) {
                case ALL_IDLE:
                    byte[] bytes = DeviceProtocol.buildFrame((byte) 0x02, new byte[]{},random.nextInt(1000));
                    ctx.a(bytes);
                    break;
            }
        }
    }
}
