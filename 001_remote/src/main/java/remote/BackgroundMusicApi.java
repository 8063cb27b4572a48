package remote;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.melrizo.player.vo.BackgroundMusicAsset;

/**
 * Retrofit interface for the background-music endpoint.
 *
 * <p>The {@code assetId} path segment identifies the asset, and the three
 * signature query parameters ({@code AccessKeyId, Signature, Expires}) carry
 * the signed credentials.
 */
public interface BackgroundMusicApi {
    /** Builds {@code GET /api/background-music-playlist/from-asset/{assetId}}. */
    @GET("/api/background-music-playlist/from-asset/{assetId}")
    Single<BackgroundMusicAsset> getBackgroundMusicAsset(
            @Path("assetId") String assetId,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );
}
