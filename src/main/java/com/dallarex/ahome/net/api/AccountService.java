/*
 * Declares Retrofit form-POST calls that send a verification code, reset a password and register
 * an account. Each call returns the raw response body as an Observable<String>. Every call also
 * carries the mac, version, rtime, platform and sign fields; the last three are named like the
 * entries RequestSigner.buildSignedParams adds.
 */
package com.dallarex.ahome.net.api;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述: Retrofit账户管理
 */
public interface AccountService {


    /**
     * Unlike the other two calls, no company_id field is sent here.
     */
    @FormUrlEncoded
    @POST("user/send_vcode")
    Observable<String> sendVcode(@Field("username") String mobile, @Field("type") int type,
                        @Field("mac") String s03, @Field("version") String s04,
                        @Field("rtime") int s05, @Field("platform") int s06,
                        @Field("sign") String s08);

    /**
     * The request runs only when the returned Observable is subscribed.
     */
    @FormUrlEncoded
    @POST("user/reset_password")
    Observable<String> resetPassword(@Field("username") String mobile, @Field("password") String password,
                            @Field("vcode") String vcode, @Field("mac") String s03, @Field("version") String s04,
                            @Field("rtime") int s05, @Field("platform") int s06,
                            @Field("sign") String s08, @Field("company_id") String companyId);

    @FormUrlEncoded
    @POST("user/register")
    Observable<String> register(@Field("username") String mobile, @Field("password") String password,
                       @Field("vcode") String vcode, @Field("nickname") String nickName,
                       @Field("mac") String s03, @Field("version") String s04, @Field("rtime") int s05,
                       @Field("platform") int s06, @Field("sign") String s08, @Field("company_id") String companyId);
}
