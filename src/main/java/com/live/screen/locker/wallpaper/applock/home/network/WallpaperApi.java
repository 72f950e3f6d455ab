/*
 * Declares the Retrofit calls for the wallpaper content server, with paths resolved against the
 * base URL that RetrofitClient sets. Each endpoint comes in a pair. One variant sends
 * Cache-Control max-age=86400, so OkHttp's cache may answer with a stored response up to a day
 * old. The NoCache variant sends no-cache, so the cache must revalidate with the server first.
 */
package com.live.screen.locker.wallpaper.applock.home.network;

import com.live.screen.locker.wallpaper.applock.home.data.HomeData;
import com.live.screen.locker.wallpaper.applock.home.data.ServerResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperGroupData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface WallpaperApi {
    public static final String GROUP = "Material_library/public/V1/ScreenLocker/getWallpaperGroup?statue=2&gid=10";

    public static final String GROUP_11 = "Material_library/public/V1/ScreenLocker/getWallpaperGroup?statue=2&gid=11";

    public static final String HOME = "Material_library/public/V1/ScreenLocker/getWallpaperHome";

    public static final String SUBGROUP = "Material_library/public/V1/ScreenLocker/getSubGroup";

    @GET(GROUP)
    @Headers("Cache-Control: public, max-age=86400")
    Call<ServerResource> fetchWallpaperGroup();

    /**
     * statue, lang and version become query parameters appended after the path, with the int
     * arguments sent as decimal text.
     */
    @GET(HOME)
    @Headers("Cache-Control: public, max-age=86400")
    Call<HomeData> fetchWallpaperHome(@Query("statue") int status, @Query("lang") String lang,
                                      @Query("version") int version);

    @GET(SUBGROUP)
    @Headers("Cache-Control: public, max-age=86400")
    Call<WallPaperGroupData> fetchSubGroup(@Query("statue") int status, @Query("lang") String lang,
                                           @Query("version") int version, @Query("sid") int sid);


    @GET(GROUP)
    @Headers("Cache-Control: no-cache")
    Call<ServerResource> fetchWallpaperGroupNoCache();

    @GET(HOME)
    @Headers("Cache-Control: no-cache")
    Call<HomeData> fetchWallpaperHomeNoCache(@Query("statue") int status, @Query("lang") String lang,
                                             @Query("version") int version);

    @GET(SUBGROUP)
    @Headers("Cache-Control: no-cache")
    Call<WallPaperGroupData> fetchSubGroupNoCache(@Query("statue") int status, @Query("lang") String lang,
                                                  @Query("version") int version, @Query("sid") int sid);


    @GET(GROUP_11)
    @Headers("Cache-Control: public, max-age=86400")
    Call<ServerResource> fetchWallpaperGroup11();

    @GET(GROUP_11)
    @Headers("Cache-Control: no-cache")
    Call<ServerResource> fetchWallpaperGroup11NoCache();

}
