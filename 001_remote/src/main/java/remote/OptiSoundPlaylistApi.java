package remote;

import R5.r_2;

import Y7.f_2;
import Y7.s_2;
import Y7.t_2;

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
    @f_2("/api/v5.0/playlists/{playlistId}")
    r_2<List<OptiSoundV2Playlist>> getOptiSoundPlaylist(
            @s_2("playlistId") String playlistId,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );
}
