/*
 * Builds the remote layer's objects lazily and shares one instance of each. The base URL store
 * feeds the OkHttp interceptors and Retrofit's default URL. Retrofit creates the three service
 * interfaces behind DeviceRemoteServiceImpl, and that service and the store make the
 * RestDataDomain, which RequestProxy uses beside PlayerApi. The constructor builds only the config
 * and identity checker and sets static configuration. Everything else is built by the chain of
 * get() calls that the first call to a public accessor starts.
 */
package remote;

import android.content.Context;

import com.melrizo.player.data.DeviceRegistrar;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.ApiConfig;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.SignatureUtil;

import R4.AppSettings;
import api.PlayerApi;
import identity.IdentityChecker;
import identity.UuidGenerator;
import javax.inject.Provider;
import logging.CrashLogger;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The remote layer's wiring, written by hand in the shape of a Dagger component: one scoped
 * provider per object, each built on first use. One instance per app.
 */
public class RemoteComponent {
    private final Provider<BaseUrlStore> baseUrlStoreProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<Retrofit> retrofitProvider;
    private final Provider<DeviceRemoteService> deviceRemoteServiceProvider;
    private final Provider<RestDataDomain> restDataDomainProvider;
    private final Provider<PlayerApi> playerApiProvider;
    private final Provider<RequestProxy> requestProxyProvider;

    @SuppressWarnings("unchecked")
    public RemoteComponent(Context context) {
        Context app = context.getApplicationContext();
        ApiConfig apiConfig = new ApiConfig(app);
        IdentityChecker identityChecker = new IdentityChecker(app);
        // These are static setters, so each new component, as the tests make, replaces the
        // process-wide config.
        SignatureUtil.setConfig(apiConfig);
        NetworkUtils.setContext(app);
        baseUrlStoreProvider = scoped(() -> new BaseUrlStore(app));
        // OkHttp runs application interceptors in the order they are added, and both base URL
        // interceptors share the one store.
        okHttpClientProvider = scoped(() -> new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlInterceptor(baseUrlStore()))
                .addInterceptor(new BaseUrlHealthInterceptor(baseUrlStore()))
                .addInterceptor(new JsonHeaderInterceptor())
                .build());
        retrofitProvider = scoped(() -> new Retrofit.Builder()
                .baseUrl(baseUrlStore().defaultBaseUrl())
                .client(okHttpClientProvider.get())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build());
        // All three interfaces come from the one scoped Retrofit, so they share its client and
        // interceptors.
        deviceRemoteServiceProvider = scoped(() -> new DeviceRemoteServiceImpl(
                apiConfig,
                retrofitProvider.get().create(DeviceRetrofitApi.class),
                retrofitProvider.get().create(BackgroundMusicApi.class),
                retrofitProvider.get().create(OptiSoundPlaylistApi.class),
                new AppSettings(app)));
        // The raw parameter of scoped lets it wrap the Provider that RestDataDomainProvider.create
        // returns, not only lambdas.
        restDataDomainProvider = scoped(RestDataDomainProvider.create(deviceRemoteServiceProvider, baseUrlStoreProvider));
        playerApiProvider = scoped(() -> new PlayerApi(okHttpClientProvider.get(), baseUrlStore(), apiConfig, identityChecker));
        // uuidGenerator() runs inside this lambda on the first requestProxy() call, not in the
        // constructor, so a subclass override is already in effect.
        requestProxyProvider = scoped(() -> new RequestProxy(
                app,
                restDataDomainProvider.get(),
                playerApiProvider.get(),
                uuidGenerator(),
                identityChecker,
                new DeviceRegistrar(identityChecker),
                new CrashLogger()));
    }

    /** Makes the uuids a registration moves on to when its uuid is held by another device. */
    protected UuidGenerator uuidGenerator() {
        return new UuidGenerator();
    }

    public DeviceRemoteService deviceRemoteService() {
        return deviceRemoteServiceProvider.get();
    }

    public RequestProxy requestProxy() {
        return requestProxyProvider.get();
    }

    public BaseUrlStore baseUrlStore() {
        return baseUrlStoreProvider.get();
    }

    /** Builds once, on first use, like Dagger's DoubleCheck. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> Provider<T> scoped(Provider provider) {
        return new Provider<T>() {
            // Null marks a value not yet built, so a provider that yields null is called again on
            // each get().
            private T value;

            // Synchronized, so concurrent first calls build the value once.
            @Override
            public synchronized T get() {
                if (value == null) {
                    value = (T) provider.get();
                }
                return value;
            }
        };
    }
}
