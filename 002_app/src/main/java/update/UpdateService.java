/*
 * Compares the version named in the stored device configuration's auto-update entry with the
 * installed package's version name, and streams an update package over HTTP into the cache folder.
 * checkForUpdate runs wherever it is subscribed; download moves its blocking work to the io
 * scheduler and reports progress as a percentage.
 */
package update;

import android.content.Context;

import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.DeviceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import repository.PlayerRepository;

/**
 * Finds app updates and downloads their packages.
 */
public class UpdateService {
    private final Context context;
    private final PlayerRepository repository;
    private final OkHttpClient client = new OkHttpClient();

    public UpdateService(Context context, PlayerRepository repository) {
        this.context = context;
        this.repository = repository;
    }

    /**
     * The update the backend's app configuration offers, or empty when the installed version is
     * the one it names.
     */
    public Maybe<AutoUpdate> checkForUpdate() {
        return Maybe.fromCallable(() -> {
            // Reads the configuration already saved through PlayerRepository; no network call is
            // made here.
            AutoUpdate update = repository.getDeviceConfig().autoUpdate;
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Any differing version counts as an update, older or newer; returning null makes the
            // Maybe complete empty.
            return update == null || update.version.equals(installed) ? null : update;
        });
    }

    /**
     * Downloads the update's package into the cache folder, emitting the percent done; on
     * completion the update's file is set.
     */
    public Observable<Integer> download(AutoUpdate update) {
        return Observable.<Integer>create(emitter -> {
            // Always the same name, so each download overwrites the previous package.
            File file = new File(context.getCacheDir(), "update.apk");
            try (Response response = client.newCall(new Request.Builder().url(update.url).build()).execute()) {
                if (!response.isSuccessful()) {
                    // Thrown inside create, so subscribers receive it through onError.
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // Stops early if the subscriber disposes; the file is then left partial and
                    // neither the update's file nor completion is set.
                    for (int n; (n = in.read(buffer)) != -1 && !emitter.isDisposed(); ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // With an unknown length, contentLength is -1 and only completion is sent.
                        // 4096 of 8192 bytes gives 50; done * 100 is a long, so large files don't
                        // overflow before the division.
                        if (total > 0) {
                            emitter.onNext((int) (done * 100 / total));
                        }
                    }
                }
            }
            if (!emitter.isDisposed()) {
                update.file = file;
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }
}
