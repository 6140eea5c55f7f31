package com.callavex.beard.photo.editor.beardphotomaker.api;

import com.callavex.beard.photo.editor.beardphotomaker.model.ApiResponse;
import com.callavex.beard.photo.editor.beardphotomaker.model.RemoteResponse;
import com.callavex.beard.photo.editor.beardphotomaker.models.StickerResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * The app server's calls. AppHelper builds it on Constants.baseUrl, or on the URL stored under
 * "BeardPhotoEditor".
 */
public interface ApiService {

    @GET("getAppUrl")
    Call<ApiResponse> getAppUrl(@QueryMap HashMap<String, String> params);

    @GET("getAppData")
    Call<RemoteResponse> getAppData();

    /**
     * The emoji pack zip, read as a stream while it is written to disk.
     */
    @Streaming
    @GET("fetchAssetPack")
    Call<ResponseBody> fetchAssetPack();

    @GET("getStickers")
    Call<StickerResponse> getStickers();
}
