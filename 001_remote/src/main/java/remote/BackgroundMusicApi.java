package remote;

import R5.r_2;

import Y7.f_2;
import Y7.s_2;
import Y7.t_2;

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
    @f_2("/api/background-music-playlist/from-asset/{assetId}")
    r_2<BackgroundMusicAsset> getBackgroundMusicAsset(
            @s_2("assetId") String assetId,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );
}
