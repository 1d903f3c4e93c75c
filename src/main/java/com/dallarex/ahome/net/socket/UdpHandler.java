package com.dallarex.ahome.net.socket;

import com.dallarex.ahome.net.bus.RxBus;
import com.dallarex.ahome.util.Logger;

import io.netty.buffer.ag;
import io.netty.channel.av;
import io.netty.channel.i;
import io.netty.channel.j;
import io.netty.channel.l;
import io.netty.util.f;

/**
 * 描述: Udp网络处理器
 */
@j.a
public class UdpHandler extends av {

    @Override
    protected void c(l ctx, Object msg) {
        io.netty.channel.b.d packet = (io.netty.channel.b.d) msg;
        handleDatagram(ctx, packet);
    }

    /**
     * 以 "地址%端口%内容" 的形式发布收到的数据
     */
    protected void handleDatagram(l ctx, io.netty.channel.b.d packet) {
        String data = packet.d().getAddress().getHostAddress()
                + "%" + packet.d().getPort()
                + "%" + packet.b().a(f.d_3);
        RxBus.getInstance().post(data);
    }

    @Override
    public void a(l ctx, Throwable cause) {
        super.a(ctx, cause);
        Logger.log("UDP系统异常 " + cause.getLocalizedMessage());
        if (ctx.a().F()) {
            ctx.a().a(ag.c).a(i.f);
        }
    }
}
