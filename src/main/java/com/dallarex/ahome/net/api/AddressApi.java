/*
 * Declares Retrofit form-POST calls for regions, saved addresses and user info, each authenticated
 * by the uid and token fields and answered as a raw String body. Every call except getRegionList
 * also carries the mac, version, rtime, platform, sign and company_id fields, which match the
 * common fields that RequestSigner.buildSignedParams produces.
 */
package com.dallarex.ahome.net.api;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述: 区域服务接口
 */
public interface AddressApi {

    /**
     * Sends only uid and token: no signature, timestamp or company fields are attached to this
     * request.
     */
    @FormUrlEncoded
    @POST("region/get_list")
    Observable<String> getRegionList(@Field("uid") String uid,
                            @Field("token") String token);

    /**
     * page is sent as a plain form integer, and the client checks no bounds on it.
     */
    @FormUrlEncoded
    @POST("address/get_list")
    Observable<String> getAddressList(@Field("uid") String uid,
                             @Field("token") String token,
                             @Field("page") int page,
                             @Field("mac") String s03,
                             @Field("version") String s04,
                             @Field("rtime") int s05,
                             @Field("platform") int s06,
                             @Field("sign") String s08,
                             @Field("company_id") String companyId);

    /**
     * Fetches user info with the same signed field set as the address calls, though its path lies
     * under user/.
     */
    @FormUrlEncoded
    @POST("user/get_user_info")
    Observable<String> getUserInfo(@Field("uid") String uid,
                          @Field("token") String token,
                          @Field("mac") String s03,
                          @Field("version") String s04,
                          @Field("rtime") int s05,
                          @Field("platform") int s06,
                          @Field("sign") String s08,
                          @Field("company_id") String companyId);


    /**
     * Location is sent as separate province, city and district codes plus area_id. Longitude and
     * latitude travel as strings, so the caller decides their formatting and precision.
     */
    @FormUrlEncoded
    @POST("address/add")
    Observable<String> addAddress(@Field("uid") String uid,
                         @Field("token") String token,
                         @Field("name") String name,
                         @Field("province_code") String province,
                         @Field("city_code") String city,
                         @Field("district_code") String area,
                         @Field("area_id") String areaCode,
                         @Field("detailed_address") String address,
                         @Field("longitude") String longitude,
                         @Field("latitude") String latitude,
                         @Field("mac") String s03,
                         @Field("version") String s04,
                         @Field("rtime") int s05,
                         @Field("platform") int s06,
                         @Field("sign") String s08,
                         @Field("company_id") String companyId);

    /**
     * Deletion is keyed by the address id as an int, unlike modifyGatewayName in ApiService, which
     * sends its id as a String.
     */
    @FormUrlEncoded
    @POST("address/del")
    Observable<String> deleteAddress(@Field("uid") String uid,
                            @Field("token") String token,
                            @Field("id") int id,
                            @Field("mac") String s03,
                            @Field("version") String s04,
                            @Field("rtime") int s05,
                            @Field("platform") int s06,
                            @Field("sign") String s08,
                            @Field("company_id") String companyId);
}
