package app.audio.route;

import android.text.TextUtils;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import java.util.Objects;

/**
 * Snapshot of audio background music configuration from a {@link Device} payload.
 */
public class BackgroundMusicSettings {
    /** True when background music takes priority. */
    public final boolean priorityBackgroundMusic;
    /** Playlist ID to fetch (V1: backgroundMusicAssetId, or V2: playlistId). */
    public final String assetId;
    /** True to use a synchronized playlist timeline. */
    public final boolean syncPlay;
    /** True to shuffle the song order. */
    public final boolean shuffle;
    /** True to fade between consecutive songs. */
    public final boolean crossFade;
    /** Duration of the fade in/out in milliseconds. */
    public final long crossFadeDurationMs;
    /** True when the remote stream can be used (no local download). */
    public final Boolean enableStream;

    /** True when this settings instance represents an OptiSoundV2 playlist. */
    public final boolean isV2;
    /** V2 station ID. */
    public final String stationId;
    public final String stationName;
    public final String accountId;
    public final String massiveMusicUserId;
    /** V2 timestamp of last playlist update — used for change detection. */
    public final String lastUpdateDate;
    public final boolean allowExplicit; // V2

    public BackgroundMusicSettings(boolean priorityBackgroundMusic, String assetId,
                                   boolean syncPlay, boolean shuffle, boolean crossFade,
                                   long crossFadeDurationMs, boolean enableStream) {
        this(priorityBackgroundMusic, assetId, syncPlay, shuffle, crossFade, crossFadeDurationMs, enableStream,
                false, null, null, null, null, null, false);
    }

    public BackgroundMusicSettings(boolean priorityBackgroundMusic, String assetId,
                                   boolean syncPlay, boolean shuffle, boolean crossFade,
                                   long crossFadeDurationMs, boolean enableStream,
                                   boolean isV2, String stationId, String stationName,
                                   String accountId, String massiveMusicUserId, String lastUpdateDate,
                                   boolean allowExplicit) {
        this.priorityBackgroundMusic = priorityBackgroundMusic;
        this.assetId = assetId;
        this.syncPlay = syncPlay;
        this.shuffle = shuffle;
        this.crossFade = crossFade;
        this.crossFadeDurationMs = crossFadeDurationMs;
        // Unboxed from the boolean constructor parameter, so it is never null here.
        this.enableStream = enableStream;
        this.isV2 = isV2;
        this.stationId = stationId;
        this.stationName = stationName;
        this.accountId = accountId;
        this.massiveMusicUserId = massiveMusicUserId;
        this.lastUpdateDate = lastUpdateDate;
        this.allowExplicit = allowExplicit;
    }

    /**
     * Extract background music settings from a host Device payload.
     * Returns null when audio background music is not applicable.
     *
     * <ul>
     *   <li>V1 (legacy): {@code feature.backgroundMusic=true} + {@code feature.backgroundMusicAssetId}</li>
     *   <li>V2 (OptiSoundV2): {@code feature.optisoundV2.enabled=true} + {@code feature.optisoundV2.playlistId}</li>
     * </ul>
     */
    static BackgroundMusicSettings fromDevice(Device device, boolean isOptiSoundBgm) {
        // Null means no background music; the controller then calls reset.
        if (!isOptiSoundBgm || device == null) return null;
        FeatureRest feature = device.feature;
        if (feature == null) return null;

        // V2: OptiSoundV2 API
        FeatureRest.OptiSoundV2 v2 = feature.optisoundV2;
        // V2 takes precedence: when it is enabled, the V1 fields are ignored even if they are set.
        if (v2 != null && v2.enabled) {
            // An enabled V2 feature without a playlist id disables music instead of falling back
            // to V1.
            if (TextUtils.isEmpty(v2.playlistId)) {
                return null;
            }
            return new BackgroundMusicSettings(
                    device.priorityBackgroundMusic(),
                    v2.playlistId,
                    false, // v2 has no sync mode
                    v2.shuffle,
                    v2.crossFade,
                    3000L, // default cross-fade duration
                    device.feature.backgroundMusicEnableStream,
                    true,
                    v2.stationId,
                    v2.stationName,
                    v2.accountId,
                    v2.massiveMusicUserId,
                    v2.lastUpdateDate,
                    v2.allowExplicit  // V2
            );
        }

        // V1: legacy API
        if (!feature.backgroundMusic || TextUtils.isEmpty(feature.backgroundMusicAssetId)) return null;

        return new BackgroundMusicSettings(
                device.priorityBackgroundMusic(),
                feature.backgroundMusicAssetId,
                device.syncPlay,
                feature.backgroundMusicShuffle,
                feature.backgroundMusicCrossFade,
                3000L, // default cross-fade duration
                device.feature.backgroundMusicEnableStream
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackgroundMusicSettings other = (BackgroundMusicSettings) o;
        return priorityBackgroundMusic == other.priorityBackgroundMusic
                && syncPlay == other.syncPlay
                && shuffle == other.shuffle
                && crossFade == other.crossFade
                && crossFadeDurationMs == other.crossFadeDurationMs
                && isV2 == other.isV2
                && Objects.equals(assetId, other.assetId)
                && Objects.equals(lastUpdateDate, other.lastUpdateDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priorityBackgroundMusic, assetId, syncPlay, shuffle, crossFade, crossFadeDurationMs, isV2, lastUpdateDate);
    }

    @Override
    public String toString() {
        return "BackgroundMusicDevice{" +
                "priorityBackgroundMusic=" + priorityBackgroundMusic +
                ", assetId='" + assetId + '\'' +
                ", syncPlay=" + syncPlay +
                ", shuffle=" + shuffle +
                ", crossFade=" + crossFade +
                ", crossFadeDuration=" + crossFadeDurationMs +
                ", isV2=" + isV2 +
                ", stationId='" + stationId + '\'' +
                '}';
    }
}
