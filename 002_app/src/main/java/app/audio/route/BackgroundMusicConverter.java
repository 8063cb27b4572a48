package app.audio.route;

import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class for converting {@link OptiSoundV2Playlist} data into {@link BackgroundMusicAsset}
 * structures.
 *
 * <p>It maps {@link OptiSoundV2Playlist.PlaylistAsset} models into
 * {@link BackgroundMusicAsset.Item} models. It also applies
 * filtering logic based on explicit content metadata if requested.
 */
public abstract class BackgroundMusicConverter {

    /**
     * Converts a v2 {@link OptiSoundV2Playlist} into a {@link BackgroundMusicAsset}.
     *
     * <p>If {@code explicitAllowed} is false, tracks with explicit metadata are skipped.
     *
     * @param playlist        The source playlist.
     * @param explicitAllowed Whether to include tracks marked as explicit.
     * @return A converted playlist.
     */
    public static BackgroundMusicAsset toBackgroundMusic(OptiSoundV2Playlist playlist, boolean explicitAllowed) {
        BackgroundMusicAsset bgm = new BackgroundMusicAsset();
        bgm.assetId = playlist._id;
        bgm.playlistName = playlist.name;
        bgm.songs = new ArrayList<>();
        List<OptiSoundV2Playlist.PlaylistAsset> assets = playlist.assets;
        if (assets != null) {
            for (OptiSoundV2Playlist.PlaylistAsset playlistAsset : assets) {
                // Only an explicit flag equal to true excludes a track; a missing meta or a null
                // flag keeps it.
                if (!explicitAllowed && playlistAsset.meta != null && Boolean.TRUE.equals(playlistAsset.meta.explicit)) {
                    continue;
                }
                BackgroundMusicAsset.Item item = new BackgroundMusicAsset.Item();
                // The track path is taken from AWSS3ID without any check, so a null value is
                // copied through unchanged.
                item.path = playlistAsset.AWSS3ID;
                item.trackAssetId = playlistAsset._id;
                item.meta = playlistAsset.meta;
                item.metadata = new BackgroundMusicAsset.ItemMeta();
                // Only the duration is copied into metadata; the other fields are carried over
                // through item.meta.
                item.metadata.length = playlistAsset.duration;
                bgm.songs.add(item);
            }
        }
        return bgm;
    }
}
