package remote;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.melrizo.player.vo.OptiSoundV2Playlist;

import java.util.List;

/**
 * Retrofit interface for the OptiSound (v2) playlist endpoint.
 *
 * <p>One signed GET returning the playlist for a {@code {playlistId}} path
 * segment, with the signature query parameters
 * ({@code AccessKeyId, Signature, Expires}).
 */
public interface OptiSoundPlaylistApi {
    /** Builds {@code GET /api/v5.0/playlists/{playlistId}}. */
    @GET("/api/v5.0/playlists/{playlistId}")
    Single<List<OptiSoundV2Playlist>> getOptiSoundPlaylist(
            @Path("playlistId") String playlistId,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );
}
