/*
 * Declares Retrofit form-POST calls that list a user's gateways, add one and rename one, each
 * answered as a raw String body once the returned Observable is subscribed. All three send uid,
 * token and the mac, version, rtime, platform and sign fields; only add and rename also send
 * company_id.
 */
package com.dallarex.ahome.net.api;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述: Retrofit api接口 定义
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("gateway/get_user_gateway_list")
    Observable<String> getGatewayList(@Field("uid") String uid, @Field("token") String token,
                             @Field("mac") String s03, @Field("version") String s04,
                             @Field("rtime") int s05, @Field("platform") int s06,
                             @Field("sign") String s08);

    /**
     * device_mac is sent separately from the mac field that every signed request carries, and
     * address_id and type_id go as ints.
     */
    @FormUrlEncoded
    @POST("gateway/add")
    Observable<String> addGateway(@Field("uid") String uid,
                         @Field("token") String token,
                         @Field("device_mac") String mac,
                         @Field("device_name") String deviceName,
                         @Field("address_id") int addressId,
                         @Field("type_id") int typeId,
                         @Field("mac") String s03,
                         @Field("version") String s04,
                         @Field("rtime") int s05,
                         @Field("platform") int s06,
                         @Field("sign") String s08,
                         @Field("company_id") String companyId);

    /**
     * The gateway id goes in the id field as a String, and the new name goes in device_name.
     */
    @FormUrlEncoded
    @POST("gateway/modify_user_gateway_name")
    Observable<String> modifyGatewayName(@Field("uid") String uid,
                                @Field("token") String token,
                                @Field("id") String deviceId,
                                @Field("device_name") String name,
                                @Field("mac") String s03,
                                @Field("version") String s04,
                                @Field("rtime") int s05,
                                @Field("platform") int s06,
                                @Field("sign") String s08,
                                @Field("company_id") String companyId);

}
