/*
 * Static helpers that fetch background music playlists and assets through the remote service held
 * by the app instance.
 */
package app.audio.route;

import com.melrizo.player.App;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import io.reactivex.Single;

import java.util.List;

/**
 * The backend's two background music lookups, through the app's remote service.
 */
final class BackgroundMusicApi {
    /**
     * Only static methods; no instance is made.
     */
    private BackgroundMusicApi() {
    }

    static Single<List<OptiSoundV2Playlist>> getOptiSoundV2Playlist(String playlistId) {
        // Needs App.onCreate to have set the instance and its remote component.
        return App.getInstance().remote.deviceRemoteService().findOptiSoundPlaylist(playlistId);
    }

    static Single<BackgroundMusicAsset> getBackgroundMusicAsset(String assetId) {
        return App.getInstance().remote.deviceRemoteService().findBackgroundMusic(assetId);
    }
}
